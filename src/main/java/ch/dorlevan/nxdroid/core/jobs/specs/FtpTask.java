package ch.dorlevan.nxdroid.core.jobs.specs;

import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TestType;

/**
 * A FTP test specification.
 * 
 */
public final class FtpTask extends Task2 {

	public String host;
	public boolean passive;
	public long timeout;
	public NetDirection credentials;
	public String user;
	public String password;
	public String file;
	public String path;
	
	/**
	 * Duration comes from Task2.getDuration, so the duration field must be set.
	 */
	@Override public final TestType getType() {
		return TestType.Ftp;
	}
}
