package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * A FTP test specification.
 * 
 */
public final class FtpTask extends TaskDefinition {

	public String host;
	public boolean passive;
	public long fileSize;
	public NetDirection direction;
	public String login;
	public String password;
	public String fileName;
	public String directory;
	
	/**
	 * Duration comes from TaskDefinition.getDuration, so the repetitions field must be set.
	 */
	@Override public final TestType getTestType() {
		return TestType.Ftp;
	}
}
