package ch.dorlevan.nxdroid.core.logging3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.dorlevan.nxdroid.core.LogManagerTest;

/** A file log past its size keeps its newest half, then takes the next line. */
@RunWith(RobolectricTestRunner.class)
public class RotatingFileLogTest {

	@Test
	public void aFilePastItsSizeKeepsItsNewestHalfBeforeTheNextLine() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LogManagerTest.createCore(app);
		RotatingFileLog log = new RotatingFileLog("rotating.log", 1000, null);
		for (int i = 0; i < 12; i++)
			log.log(String.format("line %02d %80s", i, "x"));
		String before = LogManagerTest.fileLog(app, "rotating.log");
		assertTrue(before.length() > 1000);

		log.log("next");
		String after = LogManagerTest.fileLog(app, "rotating.log");
		assertEquals(before.substring(before.length() - 500), after.substring(0, 500));
		assertTrue(after.substring(500).matches("[^\n]*, next\n"));
	}
}
