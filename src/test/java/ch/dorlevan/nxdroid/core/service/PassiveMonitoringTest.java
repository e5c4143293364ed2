package ch.dorlevan.nxdroid.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import ch.dorlevan.logging.LogSink;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.SecondsDeviceStats;
import ch.dorlevan.nxdroid.core.service.monitor.LogcatMonitor;
import ch.dorlevan.nxdroid.core.stats.Measurements;
import ch.dorlevan.nxdroid.lib.Cache;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.events.listener.CacheListener;
import ch.dorlevan.nxdroid.lib.events.listener.InitializationListener;
import testsupport.CoreRule;

/**
 * Passive monitoring on the service's polls. The stand-in grants no QoE licence, so the passive
 * session is refused; the measurements of each tick still reach the SDK's cache and its listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class PassiveMonitoringTest {
	@Rule public CoreRule rule = new CoreRule();

	@Test
	public void ticksPublishTheShadowedValuesAndStoreDeviceStatsButTheLicenceRefusesTheSession() throws Exception {
		NxSettings.setPassiveModule(true, RuntimeEnvironment.getApplication());
		final NxCore core = rule.start();
		rule.setLocation("gps", 46.01, 8.96);
		CoreRule.await(() -> {
			rule.tick(1);
			Client c = core.persistence.persistenceDao.getCurrentClient();
			return core.persistence.settingsStore.getOrCreateConfig(c.getInstallId()).getQoeStatus() != null
					&& !core.runtime.serviceLogic.isServerCommActive();
		});
		NxDroid.initialize(RuntimeEnvironment.getApplication(), new InitializationListener() {
			public void onSuccessfulInitialization(NxDroid nxDroid) {
			}

			public void onFailedInitialization() {
				throw new AssertionError("SDK not initialised");
			}
		});
		final List<Cache> published = new ArrayList<Cache>();
		NxDroid.sharedInstance().addCacheListener(new CacheListener() {
			public void onCachePublished(Cache cache) {
				synchronized (published) {
					published.add(cache);
				}
			}
		});

		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		rule.tick(2);

		CoreRule.await(() -> {
			synchronized (published) {
				return published.size() >= 2;
			}
		});
		Cache cache = NxDroid.sharedInstance().getLatestCache();
		assertEquals(Integer.valueOf(222), cache.getMcc());
		assertEquals(Integer.valueOf(88), cache.getMnc());
		assertEquals("Test Net", cache.getOperatorName());
		assertEquals(CoreRule.IMSI, cache.getImsi());
		assertEquals(46.01, cache.getLocation().getLatitude(), 1e-6);
		assertFalse(core.persistence.settingsStore.getOrCreateConfig(core.persistence.persistenceDao.getCurrentClient().getInstallId())
				.getPassiveSessionsAllowed());
		assertTrue(core.database.sessions.loadAll().isEmpty());
		// the device statistics the licence does not guard: the second's row holds the battery level
		boolean battery = false;
		for (SecondsDeviceStats stats : core.runtime.deviceStatsDatabase.secondsStatsDao.loadAll())
			battery |= Integer.valueOf(50).equals(stats.getBatteryLevel());
		assertTrue(battery);
	}
	@Test
	public void mobileTrafficOfAnEarlierTickIsNotRepublishedOnWifi() throws Exception {
		ShadowTrafficStats.setTotalRxBytes(1000);
		ShadowTrafficStats.setTotalTxBytes(1000);
		NxSettings.setPassiveModule(true, RuntimeEnvironment.getApplication());
		final NxCore core = rule.start();
		rule.tick(2);
		ShadowTrafficStats.setTotalRxBytes(5000);
		ShadowTrafficStats.setTotalTxBytes(3000);
		rule.tick(1);
		assertEquals(Long.valueOf(4000), core.monitor.state.mobileTrafficDown);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		rule.tick(3);
		// no traffic since the switch: nothing is booked to mobile in the latest tick
		assertEquals(Long.valueOf(0), core.monitor.state.mobileTrafficDown);
		assertEquals(Long.valueOf(0), core.monitor.state.mobileTrafficUp);
	}

	@Test
	public void theNextTicksRadioValuesDoNotReachTheEntryAlreadyPublished() throws Exception {
		NxCore core = rule.start();
		core.monitor.current.ratSystem.cellIdSystem = 7;
		core.monitor.current.radioInfo = new Measurements.RadioInfo();
		core.monitor.current.radioInfo.carrier0.psc = 7;
		rule.tick(2);
		core.monitor.current.ratSystem.cellIdSystem = 8;
		core.monitor.current.radioInfo.carrier0.psc = 8;
		assertEquals(Integer.valueOf(7), core.monitor.state.ratSystem.cellIdSystem);
		assertEquals(Integer.valueOf(7), core.monitor.state.radioInfo.carrier0.psc);
	}

	private static ActivityManager.RunningAppProcessInfo process(String name, int importance) {
		ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(name, 1000, new String[] { name });
		p.importance = importance;
		return p;
	}

	@Test
	public void theForegroundAppIsTheProcessInTheForegroundNotTheFirstListed() throws Exception {
		NxCore core = rule.start();
		NxCore.connected = true; // screen on
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Arrays.asList(
				process("it.wind.windnet", ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE),
				process("com.example.mail", ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)));
		assertEquals("com.example.mail", core.serviceComponents.packageHelper.getForegroundApp());
	}

	/** A log that keeps its lines in the list. */
	private static LogSink into(final List<String> lines) {
		return new LogSink() {
			public void log(String line) { lines.add(line); }
			public void log(Throwable throwable) {}
		};
	}

	@Test
	public void aLogcatThatCannotBeStartedIsNotStartedAgainAndAgain() throws Exception {
		NxCore core = rule.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_LOGS");
		final List<String> lines = new CopyOnWriteArrayList<String>();
		core.config.logger = into(lines);
		// this host has no logcat command: the reader's start fails at once
		LogcatMonitor monitor = new LogcatMonitor(null, "-v time", "-b radio");
		Thread.sleep(500);
		monitor.stop();
		int readers = 0;
		for (String line : lines)
			readers += line.equals("Logcat radio stopped") ? 1 : 0;
		assertEquals(1, readers);
	}
}
