package com.a.a;

import com.squareup.okhttp.OkHttpClient;

/**
 * Stand-in for the obfuscated HTTP client of the app's bundled OkHttp: OkHttp 2.7.5's
 * OkHttpClient under the name the app uses.
 */
public class x extends OkHttpClient {
}
