package ch.dorlevan.nxdroid.core.util;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads the system-wide CPU jiffy counters from the "cpu" line of /proc/stat. read() refills and
 * returns one shared CpuTimes, so callers that keep a sample copy it.
 */
public final class CpuStatReader {

	/**
	 * The first seven counters of the "cpu" line of /proc/stat, in jiffies.
	 */
	public static final class CpuTimes {
		public long user;
		public long nice;
		public long system;
		public long idle;
		public long iowait;
		public long irq;
		public long softirq;

		public CpuTimes() {
		}

		public CpuTimes(CpuTimes source) {
			update(source);
		}

		public final void update(CpuTimes source) {
			user = source.user;
			nice = source.nice;
			system = source.system;
			idle = source.idle;
			iowait = source.iowait;
			irq = source.irq;
			softirq = source.softirq;
		}
	}

	private final String path;
	private final byte[] buffer = new byte[512];
	private final CpuTimes times = new CpuTimes();

	public CpuStatReader() {
		this("/proc/stat");
	}

	CpuStatReader(String path) {
		this.path = path;
	}

	/**
	 * Counters that cannot be read stay at their previous values (0 before the first read).
	 */
	public final synchronized CpuTimes read() {
		int length = 0;
		FileInputStream in = null;
		try {
			in = new FileInputStream(path);
			int n;
			while (length < buffer.length && (n = in.read(buffer, length, buffer.length - length)) > 0) {
				length += n;
			}
		} catch (IOException e) {
			return times;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		// "cpu  user nice system idle iowait irq softirq ...": skip the label, then parse.
		long[] values = new long[7];
		int field = -1;
		int i = 0;
		while (i < length && buffer[i] != '\n' && field < values.length) {
			if (buffer[i] >= '0' && buffer[i] <= '9' && field >= 0) {
				long v = 0;
				while (i < length && buffer[i] >= '0' && buffer[i] <= '9') {
					v = v * 10 + (buffer[i] - '0');
					i++;
				}
				values[field++] = v;
			} else {
				if (buffer[i] == ' ' && field < 0) {
					field = 0;
				}
				i++;
			}
		}
		if (field == values.length) {
			times.user = values[0];
			times.nice = values[1];
			times.system = values[2];
			times.idle = values[3];
			times.iowait = values[4];
			times.irq = values[5];
			times.softirq = values[6];
		}
		return times;
	}
}
