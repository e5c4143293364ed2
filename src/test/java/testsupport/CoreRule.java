package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.lib.service.NxDroidService;
import standin.BackendServer;

/**
 * Starts the core as the program does: the backend stand-in on 127.0.0.1, the endpoint setting
 * pointing at it, shadowed telephony and location, then NxDroidService created and started. The
 * service's 1 s poll is captured instead of scheduled: tick() advances the clock by a second and runs it.
 */
public class CoreRule extends ExternalResource {
	public static final String IMSI = "222881234567890";
	public static final String OPERATOR = "22288";

	public final TemporaryFolder folder = new TemporaryFolder();
	public BackendServer backend;
	public ServiceController<NxDroidService> service;
	public NxCore core;
	private Runnable poll;

	@Override
	protected void before() throws Throwable {
		folder.create();
		resetStatics();
		backend = BackendServer.start(folder.newFolder("uploads"));
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, "android.permission.READ_PRECISE_PHONE_STATE",
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(IMSI);
		shadowOf(tm).setDeviceId("356938035643809");
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		shadowOf(tm).setSimOperator(OPERATOR);
		shadowOf(tm).setSimOperatorName("Test SIM");
		shadowOf(tm).setNetworkOperator(OPERATOR);
		shadowOf(tm).setNetworkOperatorName("Test Net");
		shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		shadowOf(tm).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		// mobile data on, read through the default data subscription
		ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
		shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
		shadowOf(tm).setDataEnabled(true);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// the endpoint is the setting; an empty NxConfig endpoint leaves the stored one in place
		NxConfig.ServerEndPoint = "";
		app.getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE).edit()
				.putString("server_end_point", backend.endpoint()).commit();
	}

	/** Creates and starts NxDroidService; its poll is kept for tick(). */
	public NxCore start() throws Exception {
		service = Robolectric.buildService(NxDroidService.class);
		Field f = NxDroidService.class.getDeclaredField("executor");
		f.setAccessible(true);
		((java.util.concurrent.ExecutorService) f.get(service.get())).shutdown();
		f.set(service.get(), new ScheduledThreadPoolExecutor(1) {
			@Override
			public ScheduledFuture<?> scheduleAtFixedRate(Runnable r, long delay, long period, TimeUnit unit) {
				poll = r;
				return null;
			}
		});
		service.create().startCommand(0, 1);
		ShadowLooper.idleMainLooper();
		core = NxCore.getInstance();
		// a static copy of the core taken when the class is first used
		Field dt = Class.forName("ch.dorlevan.nxdroid.core.util.DataTechnologyClient").getDeclaredField("core");
		dt.setAccessible(true);
		dt.set(null, core);
		return core;
	}

	/** n polls of the service, one clock second apart. */
	public void tick(int n) {
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			poll.run();
			ShadowLooper.idleMainLooper();
		}
	}

	/** Delivers a fix from the given provider to the location listeners. */
	public void setLocation(String provider, double lat, double lon) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(l);
		ShadowLooper.idleMainLooper();
	}

	/** Waits (up to 60 s, idling the main looper) until the condition holds. */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 60 s");
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Override
	protected void after() {
		try {
			if (service != null && core != null && core.runtime != null && core.runtime.serviceLogic != null) {
				final NxCore c = core;
				await(new Callable<Boolean>() {
					public Boolean call() {
						return !c.runtime.serviceLogic.isServerCommActive() && !c.runtime.serviceLogic.isLogWritingAgentRunning()
								&& !c.runtime.serviceLogic.isSendingLog();
					}
				});
				// screens still open finish their pending work while the core runs
				ShadowLooper.idleMainLooper();
				service.destroy();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			backend.stop();
			folder.delete();
			try {
				// later tests without this rule find no core left from this one
				resetStatics();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The core is a process singleton: a new test starts from a fresh one. */
	private static void resetStatics() throws Exception {
		String[][] fields = { { "ch.dorlevan.nxdroid.core.NxCore", "instance" },
				{ "ch.dorlevan.nxdroid.core.datastore.PassiveDataManager", "instance" },
				{ "ch.dorlevan.nxdroid.core.datastore.ActiveDataStore", "instance" },
				{ "ch.dorlevan.nxdroid.core.datastore.PcapDataStore", "instance" },
				{ "ch.dorlevan.nxdroid.core.datastore.PcapDataManager", "instance" },
				{ "ch.dorlevan.nxdroid.core.service.location.HighAccuracyTracker", "instance" },
				{ "ch.dorlevan.nxdroid.core.service.location.LocationTracker", "objref" },
				{ "ch.dorlevan.nxdroid.core.NxSettings", "prefs" },
				{ "ch.dorlevan.nxdroid.lib.NxDroid", "instance" },
				{ "ch.dorlevan.nxdroid.lib.NxDroid", "initTask" } };
		for (String[] cf : fields) {
			Field f = Class.forName(cf[0]).getDeclaredField(cf[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		NxCore.initialized = NxCore.connected = NxCore.networkReady = NxCore.sessionActive = false;
		NxCore.outOfService = NxCore.powerOff = NxCore.loaded = NxCore.shutdown = NxCore.testMode = false;
		NxCore.running.set(false);
		NxCore.testRunning.set(false);
	}
}
