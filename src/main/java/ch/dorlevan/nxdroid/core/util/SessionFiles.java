/*
 * Builds the names and paths of per-session files. Database names depend on the session trigger;
 * pcap files go in the app-private "dump" directory.
 */
package ch.dorlevan.nxdroid.core.util;

import android.content.Context;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.types.Status;

import java.io.File;

public final class SessionFiles {

	/**
	 * Manual, Scheduled and Onebutton sessions get job_ names; every other trigger gets a qoe_
	 * name. Example: install id "abc" with dbId 7 gives "job_abc_7.sqlite". A null session throws
	 * IllegalStateException.
	 */
	public static String getSessionFileName(Session session) {
		if (session == null)
			throw new IllegalStateException();
		if ((session.getSessionTrigger() == Status.Manual) || (session.getSessionTrigger() == Status.Scheduled) || (session.getSessionTrigger() == Status.Onebutton))
			return getJobFileName(session.getInstallId(), session.getDbId());
		else
			return getQoeFileName(session.getInstallId(), session.getDbId());
	}

	public static String getQoeFileName(String installID, int sessionID) {
		return "qoe_" + installID + "_" + sessionID + ".sqlite";
	}

	public static String getJobFileName(String installID, int sessionID) {
		return "job_" + installID + "_" + sessionID + ".sqlite";
	}

	/**
	 * The pcap paths are keyed by getSessionId, while the database names above use getDbId.
	 */
	public static String getL3PcapPath(Session session) {
		return getL3PcapPath(session.getInstallId(), session.getSessionId());
	}

	public static String getIpPcapPath(Session session) {
		return getIpPcapPath(session.getInstallId(), session.getSessionId());
	}

	public static String getIpPcapPath(String installID, int sessionID) {
		// getDir creates the private "dump" directory if it is missing. Example: install "abc",
		// session 7 gives ".../abc_7.ip.pcap".
		return NxCore.getInstance().appContext.getDir("dump", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + installID + "_" + sessionID + ".ip.pcap";
	}

	public static String getL3PcapPath(String installID, int sessionID) {
		return NxCore.getInstance().appContext.getDir("dump", Context.MODE_PRIVATE).getAbsolutePath() + File.separator + installID + "_" + sessionID + ".l3.pcap";
	}
}
