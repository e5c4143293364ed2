/*
 * Accepts directory entries whose whole name is digits, so listUids parses only the per-UID
 * entries of /proc/uid_stat.
 */
package ch.dorlevan.nxdroid.core.service.traffic.uid;

import java.io.File;
import java.io.FilenameFilter;

final class UidDirFilter implements FilenameFilter {
	
	final UidStatTracker owner;
	final String pattern;
	
	UidDirFilter(UidStatTracker owner){
		this.owner = owner;
		pattern = "\\d+";
	}

	@Override
	public boolean accept(File dir, String name) {
		return name.matches(pattern);
	}
}
