package ch.dorlevan.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public final class StringUtils {

	/**
	 * Reads lines with the platform default charset and rejoins them with '\n', so "\r\n" endings
	 * become "\n" and every line, including the last, ends with '\n'. An empty stream gives an
	 * empty string. The stream is not closed here.
	 */
	public static String readStream(final InputStream stream) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		StringBuilder builder = new StringBuilder();
		String temp;
		while ((temp = br.readLine()) != null)
			builder.append(temp).append('\n');
		return builder.toString();
	}
	
	/**
	 * Format the message using the US locale.
	 * @param message
	 * @param args
	 * @return
	 */
	public static final String format(final String message, final Object... args) {
		return String.format(Locale.US, message, args);
	}
	
	/**
	 * Returns the stack trace of a throwable as string.
	 * @param throwable
	 * the throwable which stack trace should be returned.
	 * @return
	 * the string representation of the stack trace.
	 */
	public static String stackTraceOf(final Throwable throwable) {
		StringWriter sw = null;
		PrintWriter pw = null;
		try {
			sw = new StringWriter();
			pw = new PrintWriter(sw);
			throwable.printStackTrace(pw);
			// The text is taken before the writers are closed in the finally block.
			return sw.toString();
		} finally {
			// StringWriter.close only declares IOException; the empty catch satisfies the
			// compiler.
			try {
				if(pw != null)
					pw.close();
				if(sw != null)
					sw.close();
			} catch(IOException e) {
			}
		}
	}
	
	/**
	 * Converts the byte array into an hex string
	 * @param array
	 * the byte array to be converted.
	 * @return
	 * A string that contains the byte array in hex format.
	 */
	public static String toHex(final byte[] array) {
		StringBuilder hexString = new StringBuilder();
		for (byte value : array) {
			// Masking with 0xff turns negative bytes into 0..255, e.g. -1 becomes "ff". Values
			// below 16 get a leading zero, e.g. 10 becomes "0a".
			String hex = Integer.toHexString(0xff & value);
			if(hex.length() < 2)
				hex = "0" + hex;
			hexString.append(hex);
		}
	    return hexString.toString();
	}
	

	/**
	 * Reads two hex digits per byte: "0aff" gives {10, -1}. An odd length ignores the last
	 * character, and a non-hex digit throws NumberFormatException.
	 */
	public static byte[] fromHex(final String str) {
		byte [] buffer = new byte[str.length() / 2];
		for(int i = 0; i < buffer.length; i++) {
			byte val = (byte)Integer.parseInt(str.substring(i * 2, i * 2 + 2), 16);
			buffer[i] = val;
		}
		return buffer;
	}
	
	/**
	 * Left-pads the given number with zeros up to a length of 15 characters.
	 * @param number
	 * @return
	 */
	public static String padLeftZeros(final String number) {
		if(number == null)
			return null;
		StringBuilder builder = new StringBuilder();
		// Strings of 15 or more characters come back unchanged; "123" becomes "000000000000123".
		for(int i = number.length(); i < 15; i++)
			builder.append('0');
		return builder.toString() + number;
	}
	
}
