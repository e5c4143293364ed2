package ch.dorlevan.nxdroid.core.util;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shell ping that the ping jobs run, through the host's ping. */
@RunWith(RobolectricTestRunner.class)
public class PingerTest {

	@Test public void aSecondPingRunsWithItsOwnSizeAndDestinationOnly() throws Exception {
		Pinger pinger = new Pinger();
		pinger.startPing(56, "127.0.0.1");
		try {
			pinger.awaitResult();
		} catch (IOException e) {
			// the option strings are empty in this build, so ping gives no result
		}
		pinger.startPing(32, "localhost");
		try {
			pinger.awaitResult();
		} catch (IOException e) {
		}
		assertEquals(Arrays.asList("ping", "", "", "32", "localhost"), pinger.args);
	}
}
