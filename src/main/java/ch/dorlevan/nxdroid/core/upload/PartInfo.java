package ch.dorlevan.nxdroid.core.upload;

import ch.dorlevan.nxdroid.core.types.LicenseType;

/**
 * A plain holder; callers set the public fields, and nothing checks them.
 */
public final class PartInfo {
	public int sessionId;
	public String path;
	public LicenseType trigger;
	public String sessionName;
}
