package ch.dorlevan.nxdroid.core.http;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.apache.http.Header;

/**
 * This class makes synchronous 'get', 'post' and 'put' HTTP requests.
 */
@SuppressWarnings("deprecation")
public final class HttpRequester
{	TransferListener listener;

	/**
	 * @param url
	 *            may not be <code>null</code>
	 * @param clientHeaders
	 *            may be <code>null</code>
	 * @param version
	 *            sent as the User-Agent
	 * @return a {@link HttpResult}, filled as far as the request got
	 */
	public static HttpResult get(URL url, Header[] clientHeaders, String version) throws IOException
	{	HttpURLConnection response = (HttpURLConnection)url.openConnection();
		// Any exception in the request block returns this partly filled result instead of
		// propagating. statusCode stays 0 and body null if no response arrived.
		HttpResult result = new HttpResult();
		InputStream is = null;
		try
		{
			try
			{
				// The caller's version string becomes the User-Agent. Client headers set
				// afterwards with the same name replace it.
				response.setRequestProperty("User-Agent", version);
				// set headers...
				if (clientHeaders != null)
				{
					for (Header h : clientHeaders)
						response.setRequestProperty(h.getName(), h.getValue());
				}
				// get the response
				result.statusCode = response.getResponseCode();
				is = new BufferedInputStream(response.getInputStream());
				result.body = StringUtils.readStream(is);
				is.close();
			}
			catch (Exception e)
			{
				// HttpURLConnection throws from getInputStream() on error statuses. So a 404
				// returns with statusCode 404 and a null body, and the TTL is never read.
				return result;
			}
			// A missing or non-numeric TTL header makes parseInt throw, which leaves ttl at 0.
			try
			{
				// analyze response headers...
				result.ttl = Integer.parseInt(response.getHeaderField("TTL"));
			}
			catch (Exception e)
			{
			}
		}
		finally
		{
			try
			{
				// Runs on every path, including the early returns above.
				response.disconnect();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * @param url
	 *            may not be <code>null</code>
	 * @param clientHeaders
	 *            may be <code>null</code>
	 * @param body
	 *            may be <code>null</code>
	 * @return a {@link HttpResult}, filled as far as the request got
	 */
	public static HttpResult post(URL url, Header[] clientHeaders, String body) throws IOException
	{	HttpURLConnection response = (HttpURLConnection)url.openConnection();
		HttpResult result = new HttpResult();
		InputStream is = null;
		try
		{
			try
			{
				response.setRequestProperty("User-Agent", NxCore.mode.getName() + "/" + NxCore.getFullVersion());
				response.setRequestProperty("Host", url.getPort() != -1 ? url.getHost() + ":" + url.getPort() : url.getHost());
				// set headers...
				if (clientHeaders != null)
				{
					// Client headers are applied after User-Agent and Host, so they can override
					// either one.
					for (Header h : clientHeaders)
						response.setRequestProperty(h.getName(), h.getValue());
				}
				// Setting doOutput makes HttpURLConnection use POST here. It must be set before
				// getOutputStream() or getResponseCode() opens the connection.
				response.setDoOutput(true);
				if (body != null)
				{
					// The body is written as UTF-8. Closing the writer finishes the request body
					// before the response is read.
					BufferedWriter out = new BufferedWriter(new OutputStreamWriter(response.getOutputStream(), "UTF-8"));
					out.write(body);
					out.flush();
					out.close();
				}
				// get the response
				result.statusCode = response.getResponseCode();
				is = new BufferedInputStream(response.getInputStream());
				result.body = StringUtils.readStream(is);
				is.close();
			}
			catch (Exception e)
			{
				return result;
			}
			try
			{
				// analyze response headers...
				result.ttl = Integer.parseInt(response.getHeaderField("TTL"));
			}
			catch (Exception e)
			{
			}
		}
		finally
		{
			try
			{
				response.disconnect();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * @param url
	 *            may not be <code>null</code>
	 * @param clientHeaders
	 *            may be <code>null</code>
	 * @param contentType
	 *            if <code>null</code>, nothing is sent
	 * @param body
	 *            the file to upload; if <code>null</code>, nothing is sent
	 * @return a {@link HttpResult}, filled as far as the request got
	 */
	public final HttpResult put(URL url, Header[] clientHeaders, String contentType, File body) throws IOException
	{	HttpURLConnection response = (HttpURLConnection)url.openConnection();
		HttpResult result = new HttpResult();
		InputStream is = null;
		try
		{
			try
			{
				// The method and doOutput must be set before the connection opens. Later calls to
				// getOutputStream() or getResponseCode() open it.
				response.setRequestMethod("PUT");
				response.setDoOutput(true);
				response.setRequestProperty("User-Agent", NxCore.mode.getName() + "/" + NxCore.getFullVersion());
				response.setRequestProperty("Host", url.getPort() != -1 ? url.getHost() + ":" + url.getPort() : url.getHost());
				// set headers...
				if (clientHeaders != null)
				{
					for (Header h : clientHeaders)
						response.setRequestProperty(h.getName(), h.getValue());
				}
				// Without a file or a content type, the result is returned before anything is
				// sent. statusCode stays 0, and the finally block still disconnects.
				if (body == null || contentType == null)
					return result;
				// add the body
				MessageDigest md = MessageDigest.getInstance("MD5");
				byte[] data = new byte[8192];
				BufferedInputStream fis = null;
				try
				{
					fis = new BufferedInputStream(new FileInputStream(body), 8192);
					while (fis.available() > 0)
						md.update(data, 0, fis.read(data));
				}
				finally
				{
					if (fis != null)
						try
						{
							fis.close();
						}
						catch (Exception e)
						{
						}
				}
				// digest of the whole file, sent as Content-MD5
				response.setRequestProperty("Content-MD5", StringUtils.toHex(md.digest()));
				// The entity reports progress to this requester's listener.
				ProgressFileEntity entity = new ProgressFileEntity(this, body, contentType);
				entity.writeTo(response.getOutputStream());

				// get the response
				result.statusCode = response.getResponseCode();
				is = new BufferedInputStream(response.getInputStream());
				result.body = StringUtils.readStream(is);
				is.close();
			}
			catch (Exception e)
			{
				return result;
			}
			try
			{
				// analyze response headers...
				result.ttl = Integer.parseInt(response.getHeaderField("TTL"));
			}
			catch (Exception e)
			{
			}
		}
		finally
		{
			try
			{
				response.disconnect();
			}
			catch (Exception e)
			{
			}
		}
		return result;
	}

	/**
	 * Only put() reports to the listener. get() and post() are static and never use it.
	 */
	public final void setListener(TransferListener listener)
	{	this.listener = listener;
	}

	/**
	 * Transfers started after this call report no progress.
	 */
	public final void clearListener()
	{	listener = null;
	}
}
