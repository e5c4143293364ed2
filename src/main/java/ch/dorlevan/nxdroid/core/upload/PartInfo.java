/*
 * Plain holder for a session id, a path, a License2 trigger and a session name.
 */
package ch.dorlevan.nxdroid.core.upload;

import ch.dorlevan.nxdroid.core.types.License2;

public final class PartInfo {
	public int sessionId;
	public String path;
	public License2 trigger;
	public String sessionName;
}
