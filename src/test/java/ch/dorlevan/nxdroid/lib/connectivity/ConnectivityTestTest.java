package ch.dorlevan.nxdroid.lib.connectivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.connectivity.impl.Fix;
import ch.dorlevan.nxdroid.lib.events.listener.ConnectivityTestListener;
import ch.dorlevan.nxdroid.lib.reports.ConnectivityTaskReport;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.CoreRule;
import testsupport.Sdk;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTestTest {
	@Rule public CoreRule rule = new CoreRule();

	/** With airplane mode on the test reports it as user-fixable; its fix opens the airplane mode settings. */
	@Test
	public void airplaneModeIsFoundAndItsFixOpensTheSettings() throws Exception {
		Sdk.home(rule);
		Application app = RuntimeEnvironment.getApplication();
		Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		final List<Object> events = new CopyOnWriteArrayList<Object>();
		NxDroid.sharedInstance().addConnectivityTestListener(new ConnectivityTestListener() {
			public void onStart(Types.ConnectivityType type) {}
			public void onNetworkConditionStatusChanged(Types.ConnectivityType type) {}
			public void onTaskStart(Types.ConnectivityTaskType type) {}
			public void onTaskEnd(ConnectivityTaskReport report) { events.add(report); }
			public void onEnd() { events.add("end"); }
		});

		// the run waits for the measurements of the next polls, so it is started off the main thread, as the app does
		final List<Object> started = new CopyOnWriteArrayList<Object>();
		new Thread(new Runnable() {
			public void run() {
				started.add(NxDroid.sharedInstance().startConnectivityTest());
			}
		}).start();
		// the subscribers' pool may deliver the task reports after the end
		final UserFixableError[] found = new UserFixableError[1];
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				for (Object e : events)
					if (e instanceof ConnectivityTaskReport)
						for (Object error : ((ConnectivityTaskReport) e).getUserFixableErrorList())
							if (((UserFixableError) error).getType() == Types.ConnectivityTestError.ErrorAirplaneMode)
								found[0] = (UserFixableError) error;
				return events.contains("end") && !started.isEmpty() && found[0] != null;
			}
		});
		assertTrue((Boolean) started.get(0));
		UserFixableError airplane = found[0];

		final List<Object> fixed = new CopyOnWriteArrayList<Object>();
		Fix fix = airplane.obtainFix(new FixListener() {
			public void onFixExecuted(Fix f, boolean success) { fixed.add(success); }
		}, new Handler(Looper.getMainLooper()));
		fix.execute();
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				return !fixed.isEmpty();
			}
		});
		assertFalse((Boolean) fixed.get(0));
		assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
	}
}
