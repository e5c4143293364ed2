package ch.dorlevan.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import ch.dorlevan.logging.loggers.MemoryLogger;
import ch.dorlevan.logging.loggers.NamedLogger;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoggersTest {

	@Test
	public void namedLoggerWritesEachLineToLogcatUnderItsTag() {
		new NamedLogger("QcDiagLayer3").log("layer 3 message");
		assertEquals("layer 3 message", ShadowLog.getLogsForTag("QcDiagLayer3").get(0).msg);
	}

	@Test
	public void memoryLoggerKeepsOnlyTheNewestEntries() {
		MemoryLogger memory = new MemoryLogger();
		for (int i = 0; i <= MemoryLogger.CAPACITY; i++) {
			memory.log("line " + i);
		}
		String kept = memory.toString();
		assertTrue(kept.startsWith("line 1\n"));
		assertTrue(kept.endsWith("line " + MemoryLogger.CAPACITY + "\n"));
	}
}
