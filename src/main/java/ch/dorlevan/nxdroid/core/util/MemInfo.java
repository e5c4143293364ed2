/*
 * Reads /proc/meminfo and keeps the MemTotal, MemFree and Cached values in public fields, which
 * each readMemInfo call refreshes. The file stays open for the object's lifetime and is re-read
 * from offset 0 each time. Only the first 256 bytes are searched, so a key beyond them is not
 * found.
 */
package ch.dorlevan.nxdroid.core.util;

import ch.dorlevan.util.ByteParser;
import ch.dorlevan.nxdroid.core.NxCore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class MemInfo {
	private RandomAccessFile meminfoFile;
	private byte[] buffer = new byte[256];
	private int offsets[] = new int[2];
	private byte[] memTotalKey;
	private byte[] memFreeKey;
	private byte[] cachedKey;
	/**
	 * A field keeps its previous value (initially 0) when its key is not found or parsing throws
	 * NumberFormatException.
	 */
	public long memFree = 0;
	public long memTotal = 0;
	public long cached = 0;

	public MemInfo() {
		memTotalKey = "MemTotal:".getBytes();
		memFreeKey = "MemFree:".getBytes();
		cachedKey = "Cached:".getBytes();
		try {
			meminfoFile = new RandomAccessFile("/proc/meminfo", "r");
		} catch (FileNotFoundException ex) {
			NxCore.getInstance().config.errorLog
					.log("MEM: ERROR /proc/meminfo not found");
		}
		readMemInfo();
	}

	synchronized final public void readMemInfo() {
		try {
			meminfoFile.seek(0);
			meminfoFile.read(buffer);
			// After each parse, offsets[1] is where the next key search begins, so the keys are
			// looked up in file order; resetting it makes every read search from the buffer start.
			offsets[0] = offsets[1] = 0;
			int indexTotal = ByteParser.findKey(buffer, memTotalKey, 0);
			if (indexTotal != -1) {
				offsets[0] = indexTotal;
				memTotal = ByteParser.parseValue(buffer, offsets);
			}
			int indexFree = ByteParser.findKey(buffer, memFreeKey, offsets[1]);
			if (indexFree != -1) {
				offsets[0] = indexFree;
				memFree = ByteParser.parseValue(buffer, offsets);
			}
			int indexCached = ByteParser.findKey(buffer, cachedKey,
					offsets[1]);
			if (indexCached != -1) {
				offsets[0] = indexCached;
				cached = ByteParser.parseValue(buffer, offsets);
			}
		} catch (IOException ex) {
			NxCore.getInstance().config.errorLog
					.log("MEM: ERROR reading /proc/meminfo");
		} catch (NumberFormatException ex) {
		}
	}
}
