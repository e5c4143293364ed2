package ch.dorlevan.nxdroid.core.jobs.specs;

/**
 * Job categories by the tests a job is composed of.
 * 
 */
public enum JobKind {
	
	/**
	 * Jobs of this kind are never started by the trigger scheduler.
	 */
	EMPTY,
	FTP_ONLY,
	PING_ONLY,
	HTTP_ONLY,
	BROWSER_ONLY,
	MOCALL_ONLY,
	MTCALL_ONLY,
	VIDEOSTREAMING_ONLY,
	COMPLEX,
	UNKNOWN

}
