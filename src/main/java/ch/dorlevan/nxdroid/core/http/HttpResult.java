package ch.dorlevan.nxdroid.core.http;

/**
 * Contains the result of an HTTP request.
 */
public final class HttpResult
{	public int statusCode;

	/** The entire returned HTTP body */
	public String body;

	/** The TTL of this result, 0 unless specified otherwise */
	public int ttl = 0;
}
