/*
 * Measures free and total space on the data partition in units of 1000 bytes; the getters return 0
 * until refresh runs, and each refresh logs both values.
 */
package ch.dorlevan.nxdroid.core.util;

import android.os.Environment;
import android.os.StatFs;

import ch.dorlevan.nxdroid.core.NxCore;

public final class StorageInfo {

	private long freeSpace = 0;
	private long totalSpace = 0;

	private NxCore app;

	public StorageInfo() {
		this.app = NxCore.getInstance();
	}
	
	final public void refresh(){
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		// Block size is cast to long before multiplying so large partitions do not overflow int;
		// for example, 4096-byte blocks times 1,000,000 available gives 4,096,000.
		long bytesAvailable = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();
		long bytesTotal = (long) stat.getBlockSize()
				* (long) stat.getBlockCount();
		freeSpace = bytesAvailable / 1000;
		totalSpace = bytesTotal / 1000;
		app.config.logger.log("Internal space available (free/total): "
				+ freeSpace + "/" + totalSpace);
	}

	final public long getFreeSpace() {
		return freeSpace;
	}

	final public long getTotalSpace() {
		return totalSpace;
	}
}
