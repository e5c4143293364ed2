package ch.dorlevan.nxdroid.app.ui.util;

import static org.junit.Assert.*;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Byte counts step to the next unit at each 1024, with at most one decimal. */
@RunWith(RobolectricTestRunner.class)
public class ByteFormatterTest {
	@Test
	public void unitsStepBy1024() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals("1023 B", ByteFormatter.formatBytes(1023, c));
		assertEquals("1.5 KB", ByteFormatter.formatBytes(1536, c));
		assertEquals("1 MB", ByteFormatter.formatBytes(1048576, c));
		assertEquals("1,023.5 MB", ByteFormatter.formatBytes(1073217536L, c));
		assertEquals("2 GB", ByteFormatter.formatBytes(2147483648L, c));
	}
}
