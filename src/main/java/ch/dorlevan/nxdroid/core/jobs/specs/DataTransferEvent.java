package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TestType;

/** 
 * A HTTP transfer test reflecting the download (or upload)
 * of an entity via HTTP(s).
 * 
 */
public final class DataTransferEvent extends TaskDefinition {

	/** The transfer direction */
	public NetDirection direction;
	/** The listing of download/upload targets */
	public String[] hosts;
	
	/** The intended number of parallel connections */
	public int connections;
	/** The transfer time limit (0: none) */
	public int durationSeconds;
	/** The sustained window */
	public int sustainedWindow;
	/** The size of the uploaded file */
	public long fileSize;	
	/** The alias of the hosts */
	public String hostsAlias;
	/** <b>false</b> for normal object download/upload tests,
     * <b>true</b> for streaming data transfer tests */
	public boolean isStreams;

	@Override public final TestType getTestType() {
		// One spec class covers both modes; the isStreams flag alone picks the test type, and both
		// run on the HTTP task.
		return isStreams ? TestType.HttpStreams : TestType.Http;
	}
}
