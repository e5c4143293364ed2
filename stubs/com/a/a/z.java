package com.a.a;

import java.net.HttpURLConnection;
import java.net.URL;

import com.squareup.okhttp.OkUrlFactory;

/**
 * Stand-in for the obfuscated URL factory of the app's bundled OkHttp, handed on to OkHttp
 * 2.7.5's OkUrlFactory.
 */
public class z {
	private final OkUrlFactory factory;

	public z(x client) {
		factory = new OkUrlFactory(client);
	}

	/** open */
	public HttpURLConnection a(URL url) {
		return factory.open(url);
	}
}
