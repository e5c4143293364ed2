/*
 * Groups profile settings into plain fields: on/off switches, counts and thresholds, hour bounds,
 * a version file location, a HeatMapRequest value, and lists of PartInfo and ProviderInfo. It has
 * no methods, so it applies no validation or defaults.
 */
package ch.dorlevan.nxdroid.core.types;

import ch.dorlevan.nxdroid.core.persistence.entities.HeatMapRequest;
import ch.dorlevan.nxdroid.core.upload.PartInfo;
import ch.dorlevan.nxdroid.core.upload.ProviderInfo;

import java.util.List;

/**
 * Plain holder. Every field is public and boxed, so any may be null. The settings parsers fill
 * it from the static configuration, and ServerCommunicator stores it.
 */
public final class ProfileSettings {
	
	public Boolean enabled;
	public Boolean wifiOnly;
	public Boolean roaming;
	public Boolean alwaysOn;
	
	public String name;
	public String apn;
	
	public Integer intervalSecs;
	public Integer timeoutSecs;
	public Integer retryCount;
	public Integer batchSize;
	public Integer priority;
	
	public Boolean locationEnabled;
	public Boolean callTracking;
	public Boolean trafficTracking;
	
	public Integer sampleRate;
	public Integer maxRecords;
	public Integer retentionDays;
	
	public HeatMapRequest allowHeatMapRequests;

	public Boolean activeLicense;
	public Boolean activeLayer3Pcap;
	public Boolean activeIpPcap;
	public Boolean passiveLicense;
	public Boolean automaticUpdate;
	public Boolean operatorWhiteListEnabled;
	public Boolean gpsQuotaEnabled;

	public String versionFileUrl;
	public String versionNumber;

	public Integer ttl;
	public Integer activityRadioUploadThreshold;
	public Integer activityRadioDownloadThreshold;
	public Integer activityIpUploadThreshold;
	public Integer activityIpDownloadThreshold;
	public Integer gpsHourQuota;
	public Integer gpsDayQuota;
	public Integer gpsLowBatteryValue;
	public Integer idUserProfile;
	public Integer batteryDrainageEventPercentage;
	public Integer batteryDrainageEventPeriod;

	/**
	 * startHour and endHour are stored exactly as given. Nothing here checks that they lie within
	 * 0 to 23 or that start comes before end.
	 */
	public Integer startHour;
	public Integer endHour;
	public Integer minLevel;
	/**
	 * Both lists are held by reference, so changes made through any other holder of the same list
	 * are visible here.
	 */
	public List<PartInfo> jobs;
	public List<ProviderInfo> operatorWhiteList;
	
}
