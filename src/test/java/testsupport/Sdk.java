package testsupport;

import ch.dorlevan.nxdroid.app.MainActivity;
import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.EventCategory;
import ch.dorlevan.nxdroid.core.event.FeedbackType;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.FeedbackReport;

import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.events.listener.InitializationListener;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The core started and registered with the backend stand-in, then the SDK initialised by the home screen. */
public final class Sdk {
	private Sdk() {}

	/** Starts the core, waits for the registration and its profile, and opens the home screen (which initialises the SDK). */
	public static MainActivity home(final CoreRule rule) throws Exception {
		final NxCore core = rule.start();
		CoreRule.await(new Callable<Boolean>() {
			public Boolean call() {
				rule.tick(1);
				Client c = core.persistence.persistenceDao.getCurrentClient();
				return c != null && c.getInstallId() != null && core.persistence.settingsStore.getOrCreateConfig(c.getInstallId()).getQoeStatus() != null;
			}
		});
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		if (!((NxDroidApp) home.getApplication()).sdkInitialized.get())
			throw new AssertionError("SDK not initialised");
		return home;
	}

	/** Starts the core, waits for the backend's job list and initialises the SDK, as the app does before a run. */
	public static NxDroid withJobs(final CoreRule rule) throws Exception {
		final NxCore core = rule.start();
		rule.tick(2);
		CoreRule.await(() -> !core.persistence.clientStore.getAllJobs().isEmpty());
		NxDroid.initialize(RuntimeEnvironment.getApplication(), new InitializationListener() {
			public void onSuccessfulInitialization(NxDroid nx) { }
			public void onFailedInitialization() { }
		});
		return NxDroid.sharedInstance();
	}

	/** Stores a feedback report of the current client in the user reports database, as SessionTracker.logFeedback does. */
	public static void storeFeedback(NxCore core, FeedbackType type, EventCategory category, long time, double lat, double lon) {
		FeedbackReport report = (FeedbackReport) core.runtime.userReportsDatabase.feedbackReports.createEntity();
		report.setTimestamp(String.valueOf(time));
		report.setFeedbackEvent(type);
		report.setFeedbackType(category);
		report.setInstallId(core.persistence.persistenceDao.getCurrentClient().getInstallId());
		report.setLatitude(lat);
		report.setLongitude(lon);
		report.setHorizontalAccuracy(10.0);
		report.setSessionId(1);
		core.runtime.userReportsDatabase.feedbackReports.cacheEntry(report);
		core.runtime.userReportsDatabase.feedbackReports.prepare(report);
	}
}
