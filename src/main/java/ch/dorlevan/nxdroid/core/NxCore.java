/*
 * Holds the process-wide singleton that builds the shared component holders and picks the
 * edition's module and runtime. create must run first, because getInstance returns null before it.
 * create fills the instance, the static device flags and the edition. start builds a fresh
 * ServiceComponents, picks a location tracker, reconciles the stored server endpoint with
 * NxConfig, opens the database and then sets up the module and runtime. stop takes the service
 * side down again. The static volatile flags are shared across threads, and updateConnectionState
 * derives initialized from them.
 */
package ch.dorlevan.nxdroid.core;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.datastore.ActiveDataStore;
import ch.dorlevan.nxdroid.core.datastore.PassiveDataManager;
import ch.dorlevan.nxdroid.core.datastore.PcapDataManager;
import ch.dorlevan.nxdroid.core.datastore.PcapDataStore;
import ch.dorlevan.nxdroid.core.persistence.NxDroidDatabase;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.service.ServiceTiming;
import ch.dorlevan.nxdroid.core.service.location.HighAccuracyTracker;
import ch.dorlevan.nxdroid.core.service.location.LocationTracker;
import ch.dorlevan.nxdroid.core.stats.Measurements;
import ch.dorlevan.nxdroid.core.stats.TrafficStatsCollector;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class NxCore {

	public static Edition mode;
	private static NxCore instance;
	public static volatile boolean initialized = false;
	public static volatile boolean connected = false;
	public static volatile boolean networkReady = false;
	public static volatile boolean sessionActive = false;
	/**
	 * Service state flags kept by the TelephonyTracker's ServiceStateListener.
	 */
	public static volatile boolean outOfService = false;
	public static volatile boolean powerOff = false;
	/**
	 * Set in create: the device has a telephony radio, and whether that radio is data only.
	 */
	public static boolean telephonyPresent = false;
	public static boolean dataOnly = false;
	public static boolean testMode = false;
	/**
	 * Held by ConnectivityTestRunner while a connectivity test runs.
	 */
	public static AtomicBoolean testRunning = new AtomicBoolean(false);
	/**
	 * Monitor held by the endpoint reconciliation in start; runSynchronized takes the same
	 * monitor, so work passed to it never overlaps that block.
	 */
	public static Object lock = new Object();
	public static boolean googleMapsAvailable = false;
	
	/**
	 * Set by {@link #initDatabases()}; false when no client could be obtained.
	 */
	public static boolean loaded = false;
	
	public static AtomicBoolean running = new AtomicBoolean(false);

	public static boolean shutdown = false;

	public LogManager config;
	public Context appContext;
	public TrafficStatsCollector trafficStats;
	public Measurements monitor;
	public ServiceTiming timing;
	/** What the events read of the settings; nothing sets a description, so events carry none of their own. */
	public final EventSettings settings = new EventSettings();

	public static final class EventSettings {
		public String eventDescription;
	}
	public PersistenceComponents persistence;
	public SubscriberRegistry subscribers;
	public UtilityComponents utilities;
	public ServiceComponents serviceComponents;

	public NxDroidDatabase database = null;

	/**
	 * Assigned in create from the edition: both Plus editions get the pcap store and manager, and
	 * NxDroidPassive gets the active store with the passive manager.
	 */
	public AbstractNxCoreModule module = null;
	public AbstractNxCoreRuntime runtime = null;

	private NxCore() {
	}

	public static NxCore getInstance() {
		return instance;
	}

	public static NxCore create(Context pContext, Edition pMode) {
		synchronized (NxCore.class) {
			// The class lock makes construction happen once; later create calls return the same
			// instance and ignore their context and edition.
			if (instance == null) {
				instance = new NxCore();
				instance.appContext = pContext.getApplicationContext();
				mode = pMode;
				instance.config = new LogManager(pContext, pMode);
				telephonyPresent = instance.appContext.getPackageManager()
						.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
				// The && short-circuits, so without the telephony feature the TelephonyManager is
				// not queried and dataOnly stays false; with it, dataOnly is true only for phone
				// type NONE.
				dataOnly = telephonyPresent && ((TelephonyManager) instance.appContext
						.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
				instance.database = new NxDroidDatabase();
				instance.trafficStats = new TrafficStatsCollector();
				instance.monitor = new Measurements(instance);
				instance.timing = new ServiceTiming();
				instance.persistence = new PersistenceComponents(instance);
				instance.subscribers = new SubscriberRegistry(instance);

				// Below API 8 utilities stays null; its constructor reads appContext, which is
				// already set at this point.
				if (isSdkSupported())
					instance.utilities = new UtilityComponents(instance);
				
				switch (pMode) {
				case NxDroidPlus:
				case NxDroidPlusDebug:
					instance.module = PcapDataStore.getInstance();
					instance.runtime = PcapDataManager.getInstance();
					break;
				case NxDroidPassive:
					instance.module = ActiveDataStore.getInstance();
					instance.runtime = PassiveDataManager.getInstance();
					break;
				default:
					break;
				}
				
				// The Plus editions also switch off trigger preconditions and probe for the maps
				// class by reflection; if the class is missing, the code only logs a warning and
				// googleMapsAvailable stays false.
				if (mode == Edition.NxDroidPlus || mode == Edition.NxDroidPlusDebug) {
					NxConfig.useTriggerPreconditions = false;
					try {
						Class.forName("com.google.android.maps.MapView");
						googleMapsAvailable = true;
					} catch (Exception e) {
						instance.config.logger.log("WARNING: GoogleMaps library not available");
					}
				}

				instance.subscribers.executorAgentSubscriber
						.addListener(instance.subscribers.executorListenerCache);
			}
		}
		return instance;
	}

	public final void start(Service pService) {
		this.serviceComponents = new ServiceComponents(this);
		this.serviceComponents.service = pService;

		this.config.logger.log("NxDroid version number: "
				+ buildVersionString(NxSettings.getServerVersionTag()));

		// If true - use only standard provider
		boolean ignoreGoogleGmsServices = (mode == Edition.NxDroidPlus || mode == Edition.NxDroidPlusDebug);
		if (!ignoreGoogleGmsServices) {
			ConnectionResult cr = new ConnectionResult(GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(appContext), null);
			// SUCCESS selects HighAccuracyTracker. Any other code falls back to LocationTracker and
			// logs the result.
			if (cr.getErrorCode() == ConnectionResult.SUCCESS) {
				serviceComponents.locationControl = HighAccuracyTracker
						.getInstance();
				this.config.logger
						.log("Google Services available: using fused location");
			} else {
				serviceComponents.locationControl = LocationTracker
						.getInstance();
				this.config.logger
						.log("Google Services not available ("
								+ cr.toString()
								+ "): using standard location");
			}
		} else {
			serviceComponents.locationControl = LocationTracker.getInstance();
			this.config.logger.log("NxDroid+ use standard location");
		}
		serviceComponents.locationControl.startProviders();

		synchronized (lock) {
			// check if endpoint has not changed by user!
			SharedPreferences prefs = serviceComponents.service.getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = prefs.edit(); 

			// if the endpoint is set in nxconfig by the user
			boolean backup = !NxConfig.ServerEndPoint.equals("");
			
			// endpoint and company stored in the preferences, or null/0 if not present
			String lastEndpoint = prefs.getString("server_end_point", null);
			int lastCompany = prefs.getInt("server_company_id", 0);
			
			// check that the endpoint has not changed - if detected delete db 
			String settingsEndpoint = NxConfig.ServerEndPoint;
			// changed is true only when an earlier NxConfig endpoint was recorded and differs from
			// the current one, so on first run nothing is deleted. Example: stored "A" and current
			// "B" clears both directories, while stored "" and current "" does not.
			boolean changed = false;
			String configEndpoint = prefs.getString("last_server_end_point_in_nxconfig", null);
			if (configEndpoint == null || configEndpoint.equals(settingsEndpoint)) changed = false;
			else changed = true;

			if (changed) {
				// delete zips and db
				this.config.logger.log("Universal NxCore: EndPoint change detected. The databases will be deleted.");
				// The app's databases folder sits beside the files directory; the deletion runs
				// before initDatabases opens the database.
				File zipDir = serviceComponents.service.getDir("zips", 0);
				File dbDir = new File(serviceComponents.service.getFilesDir().getParent()+"/databases");
				deleteContents(zipDir);
				deleteContents(dbDir);
				NxSettings.removeLegacyKeys(edit);
			}
			
			// A non-empty NxConfig endpoint and its company id overwrite the stored pair;
			// otherwise the previously stored values are written back, which are null and 0 when
			// none existed.
			if (backup) {
				// only backup endpoint
				edit.putString("server_end_point", NxConfig.ServerEndPoint);
				edit.putInt("server_company_id", NxConfig.ServerCompanyId);
			} else {
				// restore previous endpoint
				edit.putString("server_end_point", lastEndpoint);
				edit.putInt("server_company_id", lastCompany);
			}
			// The current NxConfig endpoint is always recorded, empty or not, so the next start
			// compares against it; commit writes synchronously while the lock is still held.
			edit.putString("last_server_end_point_in_nxconfig", NxConfig.ServerEndPoint);
			edit.commit();
		}

		// open database
		initDatabases();
		
		// The module's onSetup builds its TriggerScheduler from the current client, so it must
		// follow initDatabases; the runtime is set up after the module.
		module.onSetup();
		runtime.onSetup();
	}

	/**
	 * Removes only the direct entries of dir. A missing dir or a non-directory gives a null
	 * listing whose iteration throws; that exception is caught and logged like any other failure.
	 */
	private void deleteContents(File dir) {
		try {
			File[] files = dir.listFiles();
			for (File file : files) {
				file.delete();
			}
		} catch (Exception e) {
			config.logger.log("Error removing: " + dir.getAbsolutePath());
		}
	}
	
	/**
	 * Tries to open the database up to five times, stops at the first success and logs each
	 * failure. The result then depends only on the client lookup. SQLite and illegal-state errors
	 * count as no client, and loaded is cleared only if getClient also returns null. Example: two
	 * failed opens, then success, with getCurrentClient null and getClient non-null, returns true.
	 */
	public final synchronized boolean initDatabases() {
		boolean success = false;
		for (int i = 0; (!success) && (i < 5); i++) {
			try {
				database.open();
				success = true;
			} catch (Exception e) {
				config.logger.log(e);
			}
		}

		loaded = true;

		Client client = null;
		try {
			client = persistence.persistenceDao.getCurrentClient();
		} catch (SQLiteException ex) {
			/** Handle problems with database. */
		} catch (IllegalStateException ex) {
			/** Handle problems with current client. */
		}

		if (client == null) {
			config.logger.log("Generating clients...");
			if (persistence.persistenceDao.getClient() == null)
				loaded = false;
		}

		if (loaded == false) {
			this.config.logger.log("IMSI not ready");
		}
		return loaded;
	}

	/**
	 * The runtime is torn down first, then the screen, signal and telephony monitors and the
	 * location providers stop. serviceComponents is nulled last, so start must run again before
	 * anything reads it.
	 */
	public final synchronized void stop() {
		
		runtime.onTeardown();
		
		serviceComponents.subcomponents.screenMonitor.unregister();
		serviceComponents.subcomponents.signalMonitor.stop();
		serviceComponents.subcomponents.telephonyTracker.stop();

		serviceComponents.locationControl.stopProviders();
		serviceComponents.locationControl = null;

		serviceComponents = null;

	}

	public static void runSynchronized(Runnable r) {
		synchronized (lock) {
			r.run();
		}
	}

	/**
	 * Splits using "/" as a regex; trailing empty parts are dropped, but a leading slash yields an
	 * empty first element. Example: "/a/b/" gives ["", "a", "b"].
	 */
	public static String[] splitPath(String pPath) {
		String[] parts = pPath.split("/");
		return parts;
	}

	/**
	 * Appends "-" and the tag only for a non-null, non-empty tag. Example: prefix "3.1.7" with tag
	 * "x" gives "3.1.7-x", and with null or "" it gives "3.1.7".
	 */
	public static String buildVersionString(String serverVerTag) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getVersionPrefix());
		if (serverVerTag != null && !serverVerTag.equals("")) {
			stringBuilder.append("-");
			stringBuilder.append(serverVerTag);
		}
		return stringBuilder.toString();
	}

	/**
	 * Under the serviceLogic monitor, initialized becomes true if a call is active, else if
	 * connected is set, else if a job runs, and false otherwise. Nothing changes while runtime or
	 * its serviceLogic is null, and the call check is skipped while serviceComponents is null, as
	 * it is after stop.
	 */
	public static void updateConnectionState() {
		NxCore core = NxCore.instance;
		if (core.runtime != null
				&& core.runtime.serviceLogic != null) {
			synchronized (core.runtime.serviceLogic) {
				if (core.serviceComponents != null && core.serviceComponents.callDetector.isCallActive()) {
					NxCore.initialized = true;
				} else if (connected) {
					NxCore.initialized = true;
				} else if (core.runtime.serviceLogic.isJobRunning()) {
					NxCore.initialized = true;
				} else {
					NxCore.initialized = false;
				}
			}
		}
	}
	
	/**
	 * True from API level 8 (FROYO) upward; create skips UtilityComponents below that level.
	 */
	public static boolean isSdkSupported() {
	    int sdkVersion = Build.VERSION.SDK_INT;
	    return sdkVersion >= Build.VERSION_CODES.FROYO;
	}
	
	public static String getVersionPrefix() {
		return NxConfig.appVersion + "."
				+ NxConfig.revisionVersion + "."
				+ NxConfig.buildVersion;
	}
	
	public static String getFullVersion() {
		return buildVersionString(NxSettings.getServerVersionTag());
	}
	
}
