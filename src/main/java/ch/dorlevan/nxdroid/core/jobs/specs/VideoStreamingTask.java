package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * A video streaming test specification.
 * 
 */
public final class VideoStreamingTask extends Task2 {

	/** The address of the video content */
	public String url;
    
	/** The bitrate of the video content */
	public int bitrate;
	
	/**
	 * Run by the video streaming task; duration comes from the inherited duration field.
	 */
	@Override public final TestType getType() {
		return TestType.VideoStreaming;
	}
}
