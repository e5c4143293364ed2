/*
 * Persists the app's settings as typed key/value pairs in one private SharedPreferences file. Most
 * named getters and setters bind a fixed key, and for reads a default, to a private read or write
 * helper. Overloads without a Context use the application context of the NxCore singleton. Every
 * helper first calls ensurePrefs, which opens the file once and caches it in the static prefs
 * field. Writes block on commit, except for the four GPS quota and clock setters, which use
 * writeIntAsync. setPassiveModule is the only setter that does more than store: it also posts a
 * message to the background monitoring subscriber.
 */
package ch.dorlevan.nxdroid.core;

import java.net.HttpURLConnection;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import ch.dorlevan.nxdroid.core.subscribers.BackgroundMonitoringSubscriber;

/**
 * Holds no instance state: everything lives in the static prefs cache and in the preferences file
 * behind it.
 */
public final class NxSettings {
	
	/**
	 * Null until the first ensurePrefs call and never reset afterwards, so every later call reuses
	 * the same handle whatever context it passes.
	 */
	private static SharedPreferences prefs = null;
	/**
	 * Used only by ensurePrefs, to guard the lazy opening of the preferences file.
	 */
	private static Object lock = new Object();
	
	//=== FIRST RUN ===
	
	public static String getLastKnownVersion() {
		// Like every no-Context accessor here, this evaluates NxCore.getInstance().appContext even
		// when prefs is already open, so the NxCore singleton must exist; the result stays null
		// until setLastKnownVersion stores a value.
		return readString("last_known_version", null, NxCore.getInstance().appContext);
	}
	
	public static Integer getTriggerPreconditionBatteryLevel(Context context) {
		return readInt("trigger_precondition_battery_level", 15, context);
	}

	public static void setLastKnownVersion(String version) {
		writeString("last_known_version", version, NxCore.getInstance().appContext);
	}

	public static Boolean getTriggerPreconditionCancelJobs(Context context) {
		return readBoolean("trigger_precondition_cancel_jobs", true, context);
	}

	public static String getLastFirmwareVersion() {
		return readString("last_known_firmware_version", null, NxCore.getInstance().appContext);
	}

	public static void setLastFirmwareVersion(String firmwareVersion) {
		writeString("last_known_firmware_version", firmwareVersion, NxCore.getInstance().appContext);
	}

	public static String getLastOsVersion() {
		return readString("last_known_os_version", null, NxCore.getInstance().appContext);
	}

	public static void setLastOsVersion(String osVersion) {
		writeString("last_known_os_version", osVersion, NxCore.getInstance().appContext);
	}

	public static String getLastApn() {
		return readString("last_known_apn", null, NxCore.getInstance().appContext);
	}

	public static void setLastApn(String apn) {
		writeString("last_known_apn", apn, NxCore.getInstance().appContext);
	}

	public static Integer getLastKnownSimStatus() {
		// Returns 0 when no SIM status was ever stored.
		return readInt("last_known_sim_status", 0, NxCore.getInstance().appContext);
	}

	public static void setLastKnownSimStatus(Integer simStatus) {
		// The Integer is unboxed into writeInt's int parameter, so passing null throws
		// NullPointerException before anything is written.
		writeInt("last_known_sim_status", simStatus, NxCore.getInstance().appContext);
	}

	// AUTHENTICATION
	
	public static Boolean getUseSamsungKnoxSdk(Context context) {
		return readBoolean("use_samsung_knox_sdk", false, context);
	}

	public static Integer getLastServerTimezoneOffset() {
		ensurePrefs(NxCore.getInstance().appContext);
		// readInt cannot tell an absent key from a stored 0, so this checks contains first: it
		// returns null when no offset was ever written and 0 when 0 was stored.
		return prefs.contains("last_server_timezone_offset") ? prefs.getInt("last_server_timezone_offset", 0) : null;
	}

	public static void setLastServerTimezoneOffset(int timezoneOffset) {
		writeInt("last_server_timezone_offset", timezoneOffset, NxCore.getInstance().appContext);
	}
	       
	public static Boolean getStartServiceWithBackgroundPriority(Context context) {
    	return readBoolean("start_service_with_background_priority", true, context);
    }
	
	public static int getLastServerResponseCode() {
		// With no stored code this returns HttpURLConnection.HTTP_OK, that is 200.
		return readInt("last_server_response_code", HttpURLConnection.HTTP_OK, NxCore.getInstance().appContext);
	}
	
	public static String getServerVersionTag() {
		return readString("server_version_tag", null, NxCore.getInstance().appContext);
	}
	
	// MODULES
	
	public static Boolean getEmlAccepted(Context context) {
		return readBoolean("eml_accepted", false, context);
	}
	
	public static void setEmlAccepted(boolean emlAccepted, Context context) {
		writeBoolean("eml_accepted", emlAccepted, context);
	}
	
	public static boolean isTriggersEnabled() {
		// Same lookup as the Context overload below, using the NxCore application context.
		return isTriggersEnabled(NxCore.getInstance().appContext);
	}
	
	public static boolean isPassiveModule() {
		return isPassiveModule(NxCore.getInstance().appContext);
	}
	
	public static boolean isTriggersEnabled(Context context) {
		// When the key was never written, the default comes from
		// NxConfig.TriggersEnabledOnPassiveByDefault.
		return readBoolean("triggers_enabled", NxConfig.TriggersEnabledOnPassiveByDefault, context);
	}
	
	public static void setPassiveModule(boolean passiveModule, Context context) {
		writeBoolean("passive_module", passiveModule, context);
		// The monitoring toggle: listeners (service foreground, background monitor) follow it.
		NxCore core = NxCore.getInstance();
		// The flag is committed before the post, so it is already stored when the message goes
		// out; without an NxCore instance the write still happens but no message is posted.
		if (core != null) {
			// true maps to the enabled message and false to the disabled one.
			core.subscribers.backgroundMonitoringSubscriber.post(passiveModule
					? BackgroundMonitoringSubscriber.Message.MSG_BACKGROUND_MONITORING_ENABLED
					: BackgroundMonitoringSubscriber.Message.MSG_BACKGROUND_MONITORIN_DISABLED);
		}
	}
	
	public static boolean isPassiveModule(Context context) {
		ensurePrefs(context);
		// without a stored passive module flag, the EULA flag decides
		if(prefs.contains("passive_module")) {
			return prefs.getBoolean("passive_module", false);
		} else {
			// A device that accepted the EULA therefore counts as passive until setPassiveModule
			// stores an explicit value; with neither key present the result is false.
			return prefs.getBoolean("eula_accepted", false);
		}
	}
	
	public static void setTriggersEnabled(boolean triggersEnabled, Context context) {
		writeBoolean("triggers_enabled", triggersEnabled, context);
	}
	
	public static String getServerEndPoint() {
		return readString("server_end_point", null, NxCore.getInstance().appContext);
	}
	
	public static int getServerCompanyId() {
		return readInt("server_company_id", 0, NxCore.getInstance().appContext);
	}
	
	//=== PASSIVE MODE ===

	public static long getRandomSendSeconds() {
		return readLong("random_send_seconds", 0, NxCore.getInstance().appContext);
	}
	
	public static void setRandomSendSeconds(long randomSendSeconds) {
		writeLong("random_send_seconds", randomSendSeconds, NxCore.getInstance().appContext);
	}

	public static boolean isSaveRadioLog() {
		return readBoolean("save_radio_log", false, NxCore.getInstance().appContext);
	}
	
	public static void setSaveRadioLog(boolean saveRadioLog) {
		writeBoolean("save_radio_log", saveRadioLog, NxCore.getInstance().appContext);
	}

	public static boolean isPassiveIpPcap() {
		return readBoolean("passive_ip_pcap", false, NxCore.getInstance().appContext);
	}

	public static boolean isPassiveL3Pcap() {
		return readBoolean("passive_l3_pcap", false, NxCore.getInstance().appContext);
	}
	
	public static void setZipUnderWifi(boolean zipWifiModeOn) {
		writeBoolean("zip_under_wifi", zipWifiModeOn, NxCore.getInstance().appContext);
	}
	
	public static boolean isZipUnderWifi() {
		return readBoolean("zip_under_wifi", false, NxCore.getInstance().appContext);
	}
	
	public static boolean isAutomaticallyUploadLogs(Context context) {
		return readBoolean("automatically_upload_logs", true, context);
	}

	public static boolean isAutomaticallyUploadLogs() {
		return readBoolean("automatically_upload_logs", true, NxCore.getInstance().appContext);
	}
	
	public static void setAutomaticallyUploadLogs(boolean automaticallyUploadLogs, Context context) {
		writeBoolean("automatically_upload_logs", automaticallyUploadLogs, context);
	}


	// DATA PLANS
	
	
	public static boolean isDataPlanLimitReached() {
		return readBoolean("data_plan_limit_reached", false, NxCore.getInstance().appContext);
	}

	public static void setDataPlanLimitReached(boolean value) {
		writeBoolean("data_plan_limit_reached", value, NxCore.getInstance().appContext);
	}

	public static long getDataPlan(Context context) {
		// 500 * 1024 * 1024 is computed in int arithmetic as 524,288,000 and then widened to long;
		// a product above 2,147,483,647 would wrap before widening, so larger defaults need a long
		// operand.
		return readLong("data_plan", 500 * 1024 * 1024, context);
	}
	
	public static long getDataPlan() {
		return readLong("data_plan", 500 * 1024 * 1024, NxCore.getInstance().appContext);
	}
	
	public static int getDataPlanStartDay() {
		return readInt("data_plan_start_day", 1, NxCore.getInstance().appContext);
	}
	
	public static int getDataPlanStartDay(Context context) {
		return readInt("data_plan_start_day", 1, context);
	}

	public static void setDataPlanThresholdReached(boolean value) {
		writeBoolean("data_plan_threshold_reached", value, NxCore.getInstance().appContext);
	}

	public static boolean isDataPlanThresholdReached() {
		return readBoolean("data_plan_threshold_reached", false, NxCore.getInstance().appContext);
	}
	
	public static void setCellularDayDataPlan(long bytes, Context context) {
		writeLong("cellular_day_data_plan", bytes, context);
	}
	
	public static long getDataPlanWarningThreshold() {
		return readLong("data_plan_warning_threshold", 90, NxCore.getInstance().appContext);
	}
	
	public static long getDataPlanWarningThreshold(Context context) {
		return readLong("data_plan_warning_threshold", 90, context);
	}
	
	public static void setDataPlanWarningThreshold(long warningThreshold, Context context) {
		writeLong("data_plan_warning_threshold", warningThreshold, context);
	}
	
	public static long getCellularDayDataPlan(Context context) {
		// 16 * 1024 * 1024 gives a default of 16,777,216 bytes when nothing is stored.
		return readLong("cellular_day_data_plan", 16 * 1024 * 1024, context);
	}
	
	public static void setRoamingMonthCellDataPlan(long bytes) {
		writeLong("roaming_month_cell_data_plan", bytes, NxCore.getInstance().appContext);
	}
	
	public static void setRoamingMonthCellDataPlan(long bytes, Context context) {
		writeLong("roaming_month_cell_data_plan", bytes, context);
	}
	
	public static boolean isLowStorageModeOn() {
		return readBoolean("low_storage_mode_on", false, NxCore.getInstance().appContext);
	}

	public static void setLowStorageModeOn(boolean value) {
		writeBoolean("low_storage_mode_on", value, NxCore.getInstance().appContext);
	}

	public static void setDataPlan(long bytes) {
		writeLong("data_plan", bytes, NxCore.getInstance().appContext);
	}
	
	public static void setDataPlan(long bytes, Context context) {
		writeLong("data_plan", bytes, context);
	}
	
	public static void setDataPlanStartDay(int value) {
		writeInt("data_plan_start_day", value, NxCore.getInstance().appContext);
	}
	
	public static void setDataPlanStartDay(int value, Context context) {
		writeInt("data_plan_start_day", value, context);
	}
	
	public static void setLastServerResponseCode(int value) {
		writeInt("last_server_response_code", value, NxCore.getInstance().appContext);
	}

	public static boolean isAllowDataTransferRoaming() {
		return readBoolean("allow_data_transfer_roaming", false, NxCore.getInstance().appContext);
	}

	public static long getRoamingMonthCellDataPlan(Context context) {
		// 20 * 1024 * 1024 gives a default of 20,971,520 bytes when nothing is stored.
		return readLong("roaming_month_cell_data_plan", 20 * 1024 * 1024, context);
	}

	// GPS
	
	public static void setGpsAllowed(boolean allowed, Context context) {
		writeBoolean("gps_allowed", allowed, context);
	}

	public static boolean isGpsAllowed(Context context) {
		return readBoolean("gps_allowed", true, context);
	}
	
	public static boolean isGpsAllowed() {
		return readBoolean("gps_allowed", true, NxCore.getInstance().appContext);
	}
	
	public static void setGpsDailyQuota(int quota) {
		// Because of writeIntAsync, this returns before the disk write on API 9 and later, while
		// reads made right after still see the new value in memory.
		writeIntAsync("gps_daily_quota", quota, NxCore.getInstance().appContext);
	}

	public static void setGpsHourlyQuota(int quota) {
		writeIntAsync("gps_hourly_quota", quota, NxCore.getInstance().appContext);
	}

	public static void setGpsCurrentDay(int day) {
		writeIntAsync("gps_current_day", day, NxCore.getInstance().appContext);
	}

	public static void setGpsCurrentHour(int hour) {
		writeIntAsync("gps_current_hour", hour, NxCore.getInstance().appContext);
	}

	public static String getServerExpirationDate(Context context) {
		return readString("server_expiration_date", null, context);
	}

	public static int getGpsDailyQuota() {
		return readInt("gps_daily_quota", 0, NxCore.getInstance().appContext);
	}

	public static int getGpsHourlyQuota() {
		return readInt("gps_hourly_quota", 0, NxCore.getInstance().appContext);
	}

	public static int getGpsCurrentDay() {
		// Returns -1 when never written, so callers can tell an unset day from a stored 0;
		// getGpsCurrentHour below does the same.
		return readInt("gps_current_day", -1, NxCore.getInstance().appContext);
	}

	public static int getGpsCurrentHour() {
		return readInt("gps_current_hour", -1, NxCore.getInstance().appContext);
	}
	
    public static void setTriggerPreconditionBatteryLevel(int value, Context ctx) {
		writeInt("trigger_precondition_battery_level", value, ctx);
	}

	public static void setTriggerPreconditionCancelJobs(boolean value, Context ctx) {
		writeBoolean("trigger_precondition_cancel_jobs", value, ctx);
	}
	    	
	// DEBUG
	    
	public static boolean isDebugGpsQuotaWhilePlugged() {
		return readBoolean("debug_gps_quota_while_plugged", false, NxCore.getInstance().appContext);
	}

	public static void setDebugGpsQuotaWhilePlugged(boolean quotaWhilePlugged) {
		writeBoolean("debug_gps_quota_while_plugged", quotaWhilePlugged, NxCore.getInstance().appContext);
	}
	
	public static String getSkipVersion() {
		return readString("skip_version", "", NxCore.getInstance().appContext);
	}
	
	public static void setSkipVersion(String s) {
		writeString("skip_version", s, NxCore.getInstance().appContext);
	}

	public static Boolean getDebugLogs() {
		return getDebugLogs(NxCore.getInstance().appContext);
	}
	
	public static Boolean getDebugLogs(Context context) {
		return readBoolean("debug_logs", false, context);
	}
	
	public static void setDebugLogs(Boolean debugLogs, Context context) {
		// The Boolean is unboxed into writeBoolean's boolean parameter, so a null argument throws
		// NullPointerException.
		writeBoolean("debug_logs", debugLogs, context);
	}

	public static void setDebugLogs(Boolean debugLogs) {
		setDebugLogs(debugLogs, NxCore.getInstance().appContext);
	}
	
	public static Long getDebugLogsResetSeconds(Context context) {
		// The default is evaluated on each call, so while the key is unset every call returns the
		// current System.currentTimeMillis() value and the result changes between calls.
		return readLong("debug_logs_reset_seconds", System.currentTimeMillis(), context);
	}
	
	public static Boolean getTriggerPreconditionCancelJobs() {
		return getTriggerPreconditionCancelJobs(NxCore.getInstance().appContext);
	}
	
	public static Integer getTriggerPreconditionBatteryLevel() {
		return getTriggerPreconditionBatteryLevel(NxCore.getInstance().appContext);
	}

	public static void setDebugLogsResetSeconds(Long debugLogsResetSeconds) {
		// Unboxing into writeLong's long parameter means a null argument throws
		// NullPointerException.
		writeLong("debug_logs_reset_seconds", debugLogsResetSeconds, NxCore.getInstance().appContext);
	}
	
	public static Boolean getUseSamsungKnoxSdk() {
		return getUseSamsungKnoxSdk(NxCore.getInstance().appContext);
	}

	public static void removeSetting(String key, Context context) {
		// Commits synchronously; removing an absent key leaves the file unchanged, and after
		// removal the getters for that key return their defaults.
		ensurePrefs(context);
		Editor editor = prefs.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * SharedPreferences.getInt throws ClassCastException if the key holds another type, so each
	 * key must be read and written with the same type; data_plan, for example, goes only through
	 * the long helpers.
	 */
	public static int readInt(String key, int defaultValue, Context context) {
		ensurePrefs(context);
		return prefs.getInt(key, defaultValue);
	}

	public static long readLong(String key, long defaultValue, Context context) {
		ensurePrefs(context);
		return prefs.getLong(key, defaultValue);
	}

	private static String readString(String key, String defaultValue, Context context) {
		ensurePrefs(context);
		return prefs.getString(key, defaultValue);
	}

	private static boolean readBoolean(String key, boolean defaultValue, Context context) {
		ensurePrefs(context);
		return prefs.getBoolean(key, defaultValue);
	}

	private static void writeInt(String key, int newValue, Context context) {
		ensurePrefs(context);
		Editor editor = prefs.edit();
		editor.putInt(key, newValue);
		// commit blocks until the change is written; its success flag is not passed back to the
		// caller, and the other write helpers do the same.
		editor.commit();
	}

	private static void writeLong(String key, long newValue, Context context) {
		ensurePrefs(context);
		Editor editor = prefs.edit();
		editor.putLong(key, newValue);
		editor.commit();
	}

	private static void writeString(String key, String newValue, Context context) {
		ensurePrefs(context);
		Editor editor = prefs.edit();
		editor.putString(key, newValue);
		editor.commit();
	}
	
	private static void writeBoolean(String key, boolean newValue, Context context) {
		ensurePrefs(context);
		Editor editor = prefs.edit();
		editor.putBoolean(key, newValue);
		editor.commit();
	}
	
	// writes in the background where apply() is available, synchronously otherwise
	@SuppressLint("NewApi")
	private static void writeIntAsync(String key, int newValue, Context context) {
		ensurePrefs(context);
		Editor editor = prefs.edit();
		editor.putInt(key, newValue);
		// GINGERBREAD is API 9, where Editor.apply first appeared; older releases fall back to the
		// blocking commit, and @SuppressLint("NewApi") silences the lint check that this guard
		// already handles.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
	private static void ensurePrefs(Context context) {
		// The null check and the assignment both sit inside the lock, so threads that arrive
		// together open the file only once; the first caller's context is the one used.
		synchronized (lock) {
			if(prefs == null) {
				// MODE_PRIVATE limits the file to the calling app.
				prefs = context.getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE);
			}
		}
	}
	
	/**
	 * Removes the keys from whichever preferences file the given editor belongs to, and commits
	 * that editor, so any other pending changes the caller put in it are committed too. If the
	 * editor is for this class's file, the getters for these keys then fall back to their
	 * defaults: getLastServerTimezoneOffset returns null, getLastServerResponseCode returns 200
	 * and getSkipVersion returns an empty string.
	 */
	public static void removeLegacyKeys(Editor editor) {
		editor.remove("is_first_launch");
		editor.remove("save_radio_log");
		editor.remove("passive_ip_pcap");
		editor.remove("passive_l3_pcap");
		editor.remove("skip_version");
		editor.remove("random_send_seconds");
		editor.remove("last_server_response_code");
		editor.remove("last_server_timezone_offset");
		editor.commit();
	}
	
}
