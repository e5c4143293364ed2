/*
 * Streams a file to an output stream in 8192-byte chunks while reporting to the owning
 * HttpRequester's listener. It signals start with the content length, progress after each chunk,
 * and done once the input is closed, even when writing fails.
 */
package ch.dorlevan.nxdroid.core.http;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

final class ProgressFileEntity extends FileEntity
{	private final HttpRequester requester;

	public ProgressFileEntity(HttpRequester requester, File file, String contentType)
	{	super(file, contentType);
		this.requester = requester;
	}

	@Override
	public final void writeTo(final OutputStream outstream) throws IOException
	{	if (outstream == null)
			throw new IllegalArgumentException("Output stream may not be null");
		if (requester.listener != null)
			requester.listener.start((int)super.getContentLength());
		InputStream instream = super.getContent();
		try
		{
			byte[] buffer = new byte[8192];
			int l;
			while ((l = instream.read(buffer)) != -1)
			{
				outstream.write(buffer, 0, l);
				if (requester.listener != null)
					requester.listener.progress(l);
			}
			outstream.flush();
		}
		finally
		{
			instream.close();
			// The listener is read again at each step, so clearListener() during an upload stops
			// the remaining callbacks.
			if (requester.listener != null)
				requester.listener.done();
		}
	}
}
