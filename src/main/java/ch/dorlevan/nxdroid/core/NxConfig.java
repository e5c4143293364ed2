/*
 * Holds application-wide settings as public static fields that other classes read directly,
 * alongside final int codes for the user-id method, verbosity and debug level. The settings are
 * not final, so code can reassign them at runtime and readers see the new values.
 */
package ch.dorlevan.nxdroid.core;

public class NxConfig {

    public static final int USERID_IMSI = 0;
    public static final int USERID_RANDOM = 1;
    public static final int USERID_IMSI_BASED = 2;
    public static final int USERID_IMEI_BASED = 3;
    public static final int USERID_PLATFORM_BASED = 4;

    public static final int VERBOSITY_NONE = 0;
    public static final int VERBOSITY_DEFAULT = 1;

    /**
     * DebugLevel takes one of these codes. LogManager routes sinks to the file logs at QA and to
     * the all-log file at SILENT, and treats END_USER debug logging as time-limited.
     */
    public static final int DEBUG_LEVEL_QA = 0;
    public static final int DEBUG_LEVEL_SILENT = 1;
    public static final int DEBUG_LEVEL_END_USER = 2;
    public static final int DEBUG_LEVEL_NONE = 3;
	
	public static String ServerEndPoint = "https://qoe-server.example/esb";
    public static int ServerCompanyId = 105;
	/**
	 * Holds one of the USERID_ codes above; the default is 2, the IMSI-based method.
	 */
	public static int UserIdMethod = USERID_IMSI_BASED;
	public static int HeatMapGreenThreshold = -92;
	public static int HeatMapRedThreshold = -110;
	public static boolean EnableCrashMonitoring = false;	
	public static boolean UseSuperUserWhenNeeded = false;
	public static boolean TriggersEnabledOnPassiveByDefault = false;
	public static boolean ShowServerErrorDescription = false;
	public static boolean displayGpsWarning = false;
	public static boolean UseSamsungKnoxSdk = false;
	public static boolean StartServiceWithBackgroundPriority = true;
    public static boolean QoS_Allowed = true;
    public static boolean QoE_Allowed = true;
	public static int Verbosity = VERBOSITY_NONE;
	
	public static String CustomerSupportWebsite = "";
	public static String CustomerSupportPhone = "";
	
	public static String CustomPackageIdentifier_passive = "";
	public static String CustomPackageIdentifier_plus = "";
	public static String CustomPackageIdentifier_consumerMeter = "";
	
	public static String appVersion = "5.2";
	public static String revisionVersion = "1";
	public static String versionTag = "";
	public static String buildVersion = "12";	
	public static String AppBuildTargets="";
	public static String LibBuildTargets="NxDroid_API";
	public static boolean IsDebugBuild = false;
	/**
	 * Defaults to 3 (DEBUG_LEVEL_NONE), so LogManager writes file logs only when the persisted
	 * debug-log setting is on, with no expiry check.
	 */
	public static int DebugLevel = DEBUG_LEVEL_NONE;
	/**
	 * 5 * 60 evaluates to 300.
	 */
	public static long SendDebugLogsResetSeconds = 5 * 60;
	public static String expirationDate = "";
	public static int cancelAfterNoAlerting = 10000;
	public static int connectivityTestRSSIThreshold = -85;
	public static int connectivityTestRXLEVThreshold = -100;
	public static int connectivityTestRSCPThreshold = -110;
	public static int connectivityTestRSRPThreshold = -110;
	public static boolean useTriggerPreconditions = true;
	public static boolean operatorDataPlanCountsUpload = true;
	public static boolean enableNotificationsByDefault = false;
	public static boolean zipFilesUnderWifi = false;
	public static int hoursPerPassivePart = 12;
	public static boolean showNxDroidTraffic = true;
}
