/*
 * Pairs a response status code with the stream holding its body.
 */
package ch.dorlevan.nxdroid.core.heatmap.source.server;

import java.io.InputStream;

final class HttpResponse
{
	public int statusCode;
	public InputStream body;
}
