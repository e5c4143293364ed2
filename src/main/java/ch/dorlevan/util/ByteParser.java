package ch.dorlevan.util;

/**
 * Finds keys and reads ASCII decimal numbers in byte buffers, such as those read from /proc files,
 * without building strings.
 */
public final class ByteParser {

	private ByteParser() {
	}

	/**
	 * Returns the index where key starts in buf at or after from, or -1 when it is absent.
	 */
	public static int findKey(final byte[] buf, final byte[] key, final int from) {
		for (int i = Math.max(from, 0); i <= buf.length - key.length; i++) {
			int j = 0;
			while (j < key.length && buf[i + j] == key[j])
				j++;
			if (j == key.length)
				return i;
		}
		return -1;
	}

	/**
	 * Returns the index just after the first match of find in buf at or after from, or -1 when it
	 * is absent.
	 */
	public static int indexOf(final byte[] buf, final byte[] find, final int from) {
		final int start = findKey(buf, find, from);
		return start == -1 ? -1 : start + find.length;
	}

	/**
	 * Reads the first number at or after offsets[0] and sets offsets[1] to the index just after its
	 * last digit. Throws NumberFormatException when no digit follows.
	 */
	public static long parseValue(final byte[] buf, final int[] offsets) {
		int start = offsets[0];
		while (start < buf.length && (buf[start] < '0' || buf[start] > '9'))
			start++;
		int end = start;
		while (end < buf.length && buf[end] >= '0' && buf[end] <= '9')
			end++;
		offsets[1] = end;
		return parseLong(buf, start, end);
	}

	/**
	 * Parses the ASCII decimal number in buf from start (inclusive) to end (exclusive), with an
	 * optional leading '-'. Throws NumberFormatException when the range holds no digit or any other
	 * character.
	 */
	public static long parseLong(final byte[] buf, final int start, final int end) {
		int i = start;
		final boolean negative = i < end && buf[i] == '-';
		if (negative)
			i++;
		if (i >= end)
			throw new NumberFormatException("No digits");
		long value = 0;
		for (; i < end; i++) {
			final int digit = buf[i] - '0';
			if (digit < 0 || digit > 9)
				throw new NumberFormatException("Not a digit: " + (char) buf[i]);
			value = value * 10 + digit;
		}
		return negative ? -value : value;
	}
}
