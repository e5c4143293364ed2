package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * A video streaming test specification.
 * 
 */
public final class VideoStreamingTask extends TaskDefinition {

	/** The id of the video */
	public String videoId;
    
	/** The transfer time */
	public int transferTime;
	
	/**
	 * Run by the video streaming task; duration comes from the inherited repetitions field.
	 */
	@Override public final TestType getTestType() {
		return TestType.VideoStreaming;
	}
}
