/*
 * Holds one configuration row keyed by install_id as an Entity, with each column read and written
 * through the inherited get and set using the static Object keys below. Most accessors just cast
 * the stored value to the declared type. Heat map permission is kept as an Integer and converted
 * by HeatMapRequest. Four Boolean getters have no column of their own: they are derived from the
 * qoeStatus and qosStatus integers through the FlagSet and FlagMask helpers, so writing those
 * integers changes them.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.types.FlagMask;
import ch.dorlevan.nxdroid.core.types.FlagSet;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class Config extends Entity{

	// Fields
	@Column(primary = true, type = Column.Type.String, name = "install_id")
	private static final Object INSTALL_ID = new Object();
	
	@Column(type = Column.Type.String, name = "client_id")
	private static final Object CLIENT_ID = new Object();

	/**
	 * Refresh periods are stored as plain Integers, with no unit or range enforced here.
	 */
	@Column(type = Column.Type.Integer, name = "dynamic_refresh_period")
	private static final Object DYNAMIC_REFRESH_PERIOD = new Object();
	
	@Column(type = Column.Type.Integer, name = "static_refresh_period")
	private static final Object STATIC_REFRESH_PERIOD = new Object();

	/**
	 * The four activity thresholds are independent Integer columns: radio and IP each have an
	 * upload value and a download value.
	 */
	@Column(type = Column.Type.Integer, name = "activity_radio_upload_threshold")
	private static final Object ACTIVITY_RADIO_UPLOAD_THRESHOLD = new Object();

	@Column(type = Column.Type.Integer, name = "activity_radio_download_threshold")
	private static final Object ACTIVITY_RADIO_DOWNLOAD_THRESHOLD = new Object();

	@Column(type = Column.Type.Integer, name = "activity_ip_upload_threshold")
	private static final Object ACTIVITY_IP_UPLOAD_THRESHOLD = new Object();

	@Column(type = Column.Type.Integer, name = "activity_ip_download_threshold")
	private static final Object ACTIVITY_IP_DOWNLOAD_THRESHOLD = new Object();
	
	/**
	 * Refresh timestamps are kept as Strings, so any parsing or comparison happens in the caller.
	 */
	@Column(type = Column.Type.String, name = "last_dynamic_refresh_timestamp")
	private static final Object LAST_DYNAMIC_REFRESH_TIMESTAMP = new Object();
	
	@Column(type = Column.Type.String, name = "last_static_refresh_timestamp")
	private static final Object LAST_STATIC_REFRESH_TIMESTAMP = new Object();
	
	@Column(type = Column.Type.String, name = "user_profile_url")
	private static final Object USER_PROFILE_URL = new Object();
	
	/**
	 * These reload flags are Boolean columns. A null from get stays null after the cast, so a
	 * caller that unboxes them to boolean gets a NullPointerException while they are unset.
	 */
	@Column(type = Column.Type.Boolean, name = "reload_dynamic_config")
	private static final Object RELOAD_DYNAMIC_CONFIG = new Object();
	
	@Column(type = Column.Type.Boolean, name = "reload_static_config")
	private static final Object RELOAD_STATIC_CONFIG = new Object();

	@Column(type = Column.Type.Boolean, name = "activeLicense")
	private static final Object ACTIVE_LICENSE = new Object();

	@Column(type = Column.Type.Boolean, name = "activeLayer3Pcap")
	private static final Object ACTIVE_LAYER3_PCAP = new Object();

	@Column(type = Column.Type.Boolean, name = "activeIpPcap")
	private static final Object ACTIVE_IP_PCAP = new Object();

	@Column(type = Column.Type.Boolean, name = "passiveLicense")
	private static final Object PASSIVE_LICENSE = new Object();

	@Column(type = Column.Type.Boolean, name = "automaticUpdate")
	private static final Object AUTOMATIC_UPDATE = new Object();

	@Column(type = Column.Type.String, name = "versionFileURL")
	private static final Object VERSION_FILE_URL = new Object();

	@Column(type = Column.Type.String, name = "versionNumber")
	private static final Object VERSION_NUMBER = new Object();

	@Column(type = Column.Type.String, name = "versionMetadata")
	private static final Object VERSION_METADATA = new Object();

	@Column(type = Column.Type.Boolean, name = "operatorWhiteListEnabled")
	private static final Object OPERATOR_WHITE_LIST_ENABLED = new Object();
	
	@Column(type = Column.Type.Boolean, name = "gpsQuotaEnabled")
	private static final Object GPS_QUOTA_ENABLED = new Object();
	
	@Column(type = Column.Type.Integer, name = "gpsHourQuota")
	private static final Object GPS_HOUR_QUOTA = new Object();
	
	@Column(type = Column.Type.Integer, name = "gpsDayQuota")
	private static final Object GPS_DAY_QUOTA = new Object();
	
	@Column(type = Column.Type.Integer, name = "gpsLowBatteryValue")
	private static final Object GPS_LOW_BATTERY_VALUE = new Object();

	/**
	 * This is an Integer column holding a HeatMapRequest parcel value from 0 to 2, not a Boolean.
	 */
	@Column(type = Column.Type.Integer, name = "allowHeatMapRequests")
	private static final Object ALLOW_HEATMAP_REQUESTS = new Object();
	
	/**
	 * Packs several permissions into one Integer. getPassiveSessionsAllowed,
	 * getOneButtonTestAllowed and getFeedbackSessionsAllowed each test one flag of it.
	 */
	@Column(type = Column.Type.Integer, name = "qoeStatus")
	private static final Object QOE_STATUS = new Object();
	
	/**
	 * getActiveTestAllowed tests this integer through FlagMask rather than FlagSet.
	 */
	@Column(type = Column.Type.Integer, name = "qosStatus")
	private static final Object QOS_STATUS = new Object();
	
	/**
	 * The profile string and its URL are separate columns, so setting one leaves the other
	 * unchanged.
	 */
	@Column(type = Column.Type.String, name = "user_profile")
	private static final Object USER_PROFILE = new Object();
	
	@Column(type = Column.Type.Integer, name = "batteryDrainageEventPercentage")
	private static final Object BATTERY_DRAINAGE_EVENT_PERCENTEAGE = new Object();
	
	@Column(type = Column.Type.Integer, name = "batteryDrainageEventPeriod")
	private static final Object BATTERY_DRAINAGE_EVENT_PERIOD = new Object();
	
	// Getters
	public Boolean getActiveIpPcap() {
		return (Boolean) get(ACTIVE_IP_PCAP);
	}

	public Boolean getActiveLayer3Pcap() {
		return (Boolean) get(ACTIVE_LAYER3_PCAP);
	}

	public Boolean getActiveLicense() {
		return (Boolean) get(ACTIVE_LICENSE);
	}

	public Boolean getActiveTestAllowed() {
		// Derived, not stored: it has no setter and changes only through setQosStatus.
		return FlagMask.hasFlag1((Integer) get(QOS_STATUS));
	}

	public Integer getActivityIpDownloadThreshold() {
		return (Integer) get(ACTIVITY_IP_DOWNLOAD_THRESHOLD);
	}

	public Integer getActivityIpUploadThreshold() {
		return (Integer) get(ACTIVITY_IP_UPLOAD_THRESHOLD);
	}

	public Integer getActivityRadioDownloadThreshold() {
		return (Integer) get(ACTIVITY_RADIO_DOWNLOAD_THRESHOLD);
	}

	public Integer getActivityRadioUploadThreshold() {
		return (Integer) get(ACTIVITY_RADIO_UPLOAD_THRESHOLD);
	}

	public HeatMapRequest getAllowHeatMapRequests() {
		// Converts the stored Integer: 0 gives NotAllowed, 1 gives ActualValue, 2 gives ColorCode
		// and null gives null. Any other value throws IllegalStateException.
		return HeatMapRequest.fromParcelValue((Integer) get(ALLOW_HEATMAP_REQUESTS));
	}

	public Boolean getAutomaticUpdate() {
		return (Boolean) get(AUTOMATIC_UPDATE);
	}

	public Integer getBatteryDrainageEventPercentage() {
		return (Integer) get(BATTERY_DRAINAGE_EVENT_PERCENTEAGE);
	}

	public Integer getBatteryDrainageEventPeriod() {
		return (Integer) get(BATTERY_DRAINAGE_EVENT_PERIOD);
	}

	public String getClientId() {
		return (String) get(CLIENT_ID);
	}

	public Integer getDynamicRefreshPeriod() {
		return (Integer) get(DYNAMIC_REFRESH_PERIOD);
	}

	public Boolean getFeedbackSessionsAllowed() {
		// Reads the same QOE_STATUS integer as getOneButtonTestAllowed and
		// getPassiveSessionsAllowed but tests a different flag. setQoeStatus is the only way to
		// change all three.
		return FlagSet.hasFlag8((Integer) get(QOE_STATUS));
	}

	public Integer getGpsDayQuota() {
		return (Integer) get(GPS_DAY_QUOTA);
	}

	public Integer getGpsHourQuota() {
		return (Integer) get(GPS_HOUR_QUOTA);
	}

	public Integer getGpsLowBatteryValue() {
		return (Integer) get(GPS_LOW_BATTERY_VALUE);
	}

	public Boolean getGpsQuotaEnabled() {
		return (Boolean) get(GPS_QUOTA_ENABLED);
	}	

	public String getInstallId() {
		return (String) get(INSTALL_ID);
	}

	public String getLastDynamicRefreshTimestamp () {
		return (String) get(LAST_DYNAMIC_REFRESH_TIMESTAMP);
	}
	
	public String getLastStaticRefreshTimestamp () {
		return (String) get(LAST_STATIC_REFRESH_TIMESTAMP);
	}
	
	public Boolean getOneButtonTestAllowed() {
		return FlagSet.hasFlag4((Integer) get(QOE_STATUS));
	}

	public Boolean getOperatorWhiteListEnabled() {
		return (Boolean) get(OPERATOR_WHITE_LIST_ENABLED);
	}

	public Boolean getPassiveLicense() {
		return (Boolean) get(PASSIVE_LICENSE);
	}

	public Boolean getPassiveSessionsAllowed() {
		return FlagSet.hasFlag2((Integer) get(QOE_STATUS));
	}
	
	/**
	 * Returns the raw packed integer that the flag getters decode.
	 */
	public Integer getQoeStatus() {
		return (Integer) get(QOE_STATUS);
	}
	
	public Integer getQosStatus() {
		return (Integer) get(QOS_STATUS);
	}
	
	public Boolean getReloadDynamicConfig() {
		return (Boolean) get(RELOAD_DYNAMIC_CONFIG);
	}

	public Boolean getReloadStaticConfig() {
		return (Boolean) get(RELOAD_STATIC_CONFIG);
	}

	public Integer getStaticRefreshPeriod() {
		return (Integer) get(STATIC_REFRESH_PERIOD);
	}
	
	public String getUserProfile () {
		return (String) get(USER_PROFILE);
	}
	
	public String getUserProfileUrl () {
		return (String) get(USER_PROFILE_URL);
	}

	public String getVersionFileUrl() {
		return (String) get(VERSION_FILE_URL);
	}

	public String getVersionMetadata() {
		return (String) get(VERSION_METADATA);
	}

	public String getVersionNumber() {
		return (String) get(VERSION_NUMBER);
	}
	
	// Setters
	public void setActiveIpPcap(Boolean activeIpPcap) {
		set(ACTIVE_IP_PCAP, activeIpPcap);
	}

	public void setActiveLayer3Pcap(Boolean activeLayer3Pcap) {
		set(ACTIVE_LAYER3_PCAP, activeLayer3Pcap);
	}
	
	public void setActiveLicense(Boolean activeLicense) {
		set(ACTIVE_LICENSE, activeLicense);
	}

	public void setActivityIpDownloadThreshold(Integer activityIpDownloadThreshold) {
		set(ACTIVITY_IP_DOWNLOAD_THRESHOLD, activityIpDownloadThreshold);
	}

	public void setActivityIpUploadThreshold(Integer activityIpUploadThreshold) {
		set(ACTIVITY_IP_UPLOAD_THRESHOLD, activityIpUploadThreshold);
	}

	public void setActivityRadioDownloadThreshold(Integer activityRadioDownloadThreshold) {
		set(ACTIVITY_RADIO_DOWNLOAD_THRESHOLD, activityRadioDownloadThreshold);
	}
	
	public void setActivityRadioUploadThreshold(Integer activityRadioUploadThreshold) {
		set(ACTIVITY_RADIO_UPLOAD_THRESHOLD, activityRadioUploadThreshold);
	}

	/**
	 * Stores the parcel value, so ColorCode becomes 2. A null argument makes the switch in
	 * toParcelValue throw NullPointerException.
	 */
	public void setAllowHeatMapRequests(HeatMapRequest allowHeatMapRequests) {
		set(ALLOW_HEATMAP_REQUESTS, HeatMapRequest.toParcelValue(allowHeatMapRequests));
	}

	public void setAutomaticUpdate(Boolean automaticUpdate) {
		set(AUTOMATIC_UPDATE, automaticUpdate);
	}	
	
	public void setBatteryDrainageEventPercentage(Integer batteryDrainageEventPercentage) {
		set(BATTERY_DRAINAGE_EVENT_PERCENTEAGE, batteryDrainageEventPercentage);
	}

	public void setBatteryDrainageEventPeriod(Integer batteryDrainageEventPeriod) {
		set(BATTERY_DRAINAGE_EVENT_PERIOD, batteryDrainageEventPeriod);
	}

	public void setClientId(String clientId) {
		set(CLIENT_ID, clientId);
	}

	public void setDynamicRefreshPeriod(Integer dynamicRefreshPeriod) {
		set(DYNAMIC_REFRESH_PERIOD, dynamicRefreshPeriod);
	}

	public void setGpsDayQuota(Integer gpsDayQuota) {
		set(GPS_DAY_QUOTA, gpsDayQuota);
	}

	public void setGpsHourQuota(Integer gpsHourQuota) {
		set(GPS_HOUR_QUOTA, gpsHourQuota);
	}

	public void setGpsLowBatteryValue(Integer gpsLowBatteryValue) {
		set(GPS_LOW_BATTERY_VALUE, gpsLowBatteryValue);
	}

	public void setGpsQuotaEnabled(Boolean gpsQuotaEnabled) {
		set(GPS_QUOTA_ENABLED, gpsQuotaEnabled);
	}

	/**
	 * install_id is the column marked primary for this entity.
	 */
	public void setInstallId(String installId) {
		set(INSTALL_ID, installId);
	}

	/**
	 * The timestamp is stored as given, with no format check.
	 */
	public void setLastDynamicRefreshTimestamp(String lastDynamicRefreshTimestamp) {
		set(LAST_DYNAMIC_REFRESH_TIMESTAMP, lastDynamicRefreshTimestamp);
	}
	
	public void setLastStaticRefreshTimestamp(String lastStaticRefreshTimestamp) {
		set(LAST_STATIC_REFRESH_TIMESTAMP, lastStaticRefreshTimestamp);
	}

	public void setOperatorWhiteListEnabled(Boolean operatorWhiteListEnabled) {
		set(OPERATOR_WHITE_LIST_ENABLED, operatorWhiteListEnabled);
	}

	public void setPassiveLicense(Boolean passiveLicense) {
		set(PASSIVE_LICENSE, passiveLicense);
	}

	/**
	 * Replaces the whole packed integer at once, so every flag the getters derive from it changes
	 * together; there is no setter for a single flag.
	 */
	public void setQoeStatus(Integer qoeStatus) {
		set(QOE_STATUS, qoeStatus);
	}

	/**
	 * Setting this changes the result of getActiveTestAllowed.
	 */
	public void setQosStatus(Integer qosStatus) {
		set(QOS_STATUS, qosStatus);
	}

	public void setReloadDynamicConfig(Boolean reloadDynamicConfig) {
		set(RELOAD_DYNAMIC_CONFIG, reloadDynamicConfig);
	}

	public void setReloadStaticConfig(Boolean reloadStaticConfig) {
		set(RELOAD_STATIC_CONFIG, reloadStaticConfig);
	}

	public void setStaticRefreshPeriod(Integer staticRefreshPeriod) {
		set(STATIC_REFRESH_PERIOD, staticRefreshPeriod);
	}

	public void setUserProfile(String userProfile) {
		set(USER_PROFILE, userProfile);
	}

	public void setUserProfileUrl(String userProfileUrl) {
		set(USER_PROFILE_URL, userProfileUrl);
	}
	
	public void setVersionFileUrl(String versionFileUrl) {
		set(VERSION_FILE_URL, versionFileUrl);
	}

	public void setVersionMetadata(String versionMetadata) {
		set(VERSION_METADATA, versionMetadata);
	}

	public void setVersionNumber(String versionNumber) {
		set(VERSION_NUMBER, versionNumber);
	}
}
