package ch.dorlevan.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void formatUsesUsLocaleWhateverTheDefault() {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1,234.5", StringUtils.format("%,.1f", 1234.5));
		} finally {
			Locale.setDefault(saved);
		}
	}

	@Test
	public void hexWritesTwoLowerCaseDigitsPerByteAndReadsThemBack() {
		assertEquals("0aff", StringUtils.toHex(new byte[] { 10, -1 }));
		assertArrayEquals(new byte[] { 10, -1 }, StringUtils.fromHex("0aff"));
	}

	@Test
	public void padLeftZerosFillsToFifteenCharacters() {
		assertEquals("000000000000123", StringUtils.padLeftZeros("123"));
	}

	@Test
	public void readStreamEndsEveryLineWithNewline() throws Exception {
		assertEquals("a\nb\n", StringUtils.readStream(new ByteArrayInputStream("a\r\nb".getBytes())));
	}

	@Test
	public void stackTraceOfNamesTheThrowable() {
		assertTrue(StringUtils.stackTraceOf(new IllegalStateException("boom"))
				.startsWith("java.lang.IllegalStateException: boom"));
	}
}
