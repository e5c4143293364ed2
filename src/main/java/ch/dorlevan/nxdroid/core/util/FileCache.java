package ch.dorlevan.nxdroid.core.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Keeps small counter files (such as those under /proc) open between reads, so a periodic scan
 * rereads them from the start instead of opening them again. release closes a file that is no
 * longer read.
 */
public final class FileCache {
	private final HashMap<String, RandomAccessFile> files = new HashMap<String, RandomAccessFile>();

	/**
	 * Reads the file from its start into buffer, at most buffer.length bytes.
	 * @return the number of bytes read, 0 when nothing could be read
	 * @throws FileNotFoundException if the file does not exist
	 */
	public final synchronized int read(byte[] buffer, String path) throws FileNotFoundException {
		RandomAccessFile file = files.get(path);
		if (file == null) {
			file = new RandomAccessFile(path, "r");
			files.put(path, file);
		}
		int length = 0;
		try {
			file.seek(0);
			int n;
			while (length < buffer.length && (n = file.read(buffer, length, buffer.length - length)) > 0) {
				length += n;
			}
		} catch (IOException e) {
			release(path);
		}
		return length;
	}

	public final synchronized void release(String path) {
		RandomAccessFile file = files.remove(path);
		if (file != null) {
			try {
				file.close();
			} catch (IOException e) {
			}
		}
	}
}
