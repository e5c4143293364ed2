package ch.dorlevan.nxdroid.core.types;

import ch.dorlevan.nxdroid.core.persistence.entities.Config;

import java.util.List;

/**
 * Plain holder. Every field is public and boxed, so any may be null. The two lists are raw, so
 * their element type is not checked.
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
	
	public Config.HeatMapRequest heatMapRequest;
	
	public Integer startHour;
	public Integer endHour;
	public Integer minLevel;
	public @SuppressWarnings("rawtypes") List allowedApps;
	public @SuppressWarnings("rawtypes") List blockedApps;
	
}
