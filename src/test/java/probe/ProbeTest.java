package probe;

import ch.dorlevan.nxdroid.core.NxCore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.CoreRule;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Rule public CoreRule rule = new CoreRule();
	@Test public void probe() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		NxCore core = rule.start();
		rule.tick(5);
		Thread.sleep(3000);
		rule.tick(5);
		System.out.println("PROBE requests=" + rule.backend.requests());
		System.out.println("PROBE sessions=" + core.database.sessions.loadAll());
		System.out.println("PROBE packets=" + core.database.logPackets.loadAll());
	}
}
