/*
 * Receives upload progress: total bytes first, each written chunk, then done.
 */
package ch.dorlevan.nxdroid.core.http;

public interface TransferListener
{	void start(int total);

	void done();

	void progress(int chunk);
}
