package ch.dorlevan.nxdroid.core.jobs.specs;

/**
 * A high-speed PING test specification.
 * 
 */
public final class HsPingJob extends PingTask {

	/** The server target FQDN/IP to ping */
	public String httpGetUrl;

}
