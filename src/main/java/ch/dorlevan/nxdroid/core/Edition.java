package ch.dorlevan.nxdroid.core;

/**
 * The build edition the core runs as. NxCore.create receives it and keeps it as NxCore.mode; it
 * picks the runtime, the log routing and the location provider.
 */
public enum Edition {
	NxDroidPlus,
	NxDroidPlusDebug,
	NxDroidPassive;

	/**
	 * Product name sent in the User-Agent header.
	 */
	public String getName() {
		return name();
	}

	/**
	 * Platform name sent in the Platform header.
	 */
	public String getPlatformName() {
		return "Android";
	}

	/**
	 * Folder on external storage that DataBackup copies the databases, zips and logs into.
	 */
	public String createSource() {
		return name();
	}
}
