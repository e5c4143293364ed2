package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TestType;

/** 
 * A HTTP transfer test reflecting the download (or upload)
 * of an entity via HTTP(s).
 * 
 */
public final class DataTransferEvent extends Task2 {

	/** The transfer direction */
	public NetDirection server;
	/** The listing of download/upload targets */
	public String[] urls;
	
	/** The intended number of parallel connections */
	public int connections;
	/** The number of retries */
	public int retries;
	/** The read/write buffer size */
	public int bufferSize;
	/** The timeout for individual connections */
	public long timeout;	
	/** The user-agent string to be presented to the web server */
	public String userAgent;
	/** <b>false</b> for normal object download/upload tests,
     * <b>true</b> for streaming data transfer tests */
	public boolean streaming;

	@Override public final TestType getType() {
		// One spec class covers both modes; the streaming flag alone picks the test type, and both
		// run on the HTTP task.
		return streaming ? TestType.HttpStreams : TestType.Http;
	}
}
