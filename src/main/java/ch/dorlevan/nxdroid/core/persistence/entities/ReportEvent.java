/*
 * Maps one stored event row onto typed accessors over the inherited get and set, with public
 * static marker objects as column keys. A row is identified by three primary columns together,
 * user_id, type and timestamp, so two events of the same type for one user differ only by their
 * timestamp string. The event type is held as an Issue code: setType writes the code of
 * Issue.Unknown in place of null, and getType decodes the stored code with Issue.fromCode. The
 * remaining columns are plain values of Integer, Long, String and Boolean types, which the getters
 * cast to.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.types.Issue;

/**
 * ORM entity for a reported event.
 */
public class ReportEvent extends ch.dorlevan.persistence.Entity {
	
	@ch.dorlevan.persistence.Column(name = "user_id",
			primary = true,
			type = ch.dorlevan.persistence.Column.Type.String)
	public final static Object USER_ID = new Object();

	/**
	 * Part of the primary key and stored as an integer Issue code, which is why setType never
	 * passes null here.
	 */
	@ch.dorlevan.persistence.Column(name = "type",
			primary = true,
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object TYPE = new Object();	
	
	/**
	 * Third primary-key column, held as a String; equality of the key depends on the exact text
	 * stored here.
	 */
	@ch.dorlevan.persistence.Column(name = "timestamp",
			primary = true,
			type = ch.dorlevan.persistence.Column.Type.String)
	public final static Object TIMESTAMP = new Object();
		
	@ch.dorlevan.persistence.Column(name = "battery_level",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object BATTERY_LEVEL = new Object();
				 					  
	@ch.dorlevan.persistence.Column(name = "cpu",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object CPU = new Object();
				
	@ch.dorlevan.persistence.Column(name = "used_app",
			type = ch.dorlevan.persistence.Column.Type.String)
	public final static Object USED_APP = new Object();
				
	@ch.dorlevan.persistence.Column(name = "init_battery",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object INIT_BATTERY = new Object();
				
	@ch.dorlevan.persistence.Column(name = "drainage_period",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object DRAINAGE_PERIOD = new Object();
				
	/**
	 * Declared Long, like the free_storage, total_storage, data_consumed and data_plan columns, so
	 * getUptimeMillis casts to Long; storing an Integer under it would make that cast throw.
	 */
	@ch.dorlevan.persistence.Column(name = "uptime_millis",
			type = ch.dorlevan.persistence.Column.Type.Long)
	public final static Object UPTIME_MILLIS = new Object();
				
	@ch.dorlevan.persistence.Column(name = "data_enabled",
			type = ch.dorlevan.persistence.Column.Type.Boolean)
	public final static Object DATA_ENABLED = new Object();
				
	@ch.dorlevan.persistence.Column(name = "pdp_cause",
			type = ch.dorlevan.persistence.Column.Type.String)
	public final static Object PDP_CAUSE = new Object();
				
	@ch.dorlevan.persistence.Column(name = "read",
			type = ch.dorlevan.persistence.Column.Type.Boolean)
	public final static Object READ = new Object();
				
	@ch.dorlevan.persistence.Column(name = "free_storage",
			type = ch.dorlevan.persistence.Column.Type.Long)
	public final static Object FREE_STORAGE = new Object();
				
	@ch.dorlevan.persistence.Column(name = "total_storage",
			type = ch.dorlevan.persistence.Column.Type.Long)
	public final static Object TOTAL_STORAGE = new Object();
				
	@ch.dorlevan.persistence.Column(name = "data_consumed",
			type = ch.dorlevan.persistence.Column.Type.Long)
	public final static Object DATA_CONSUMED = new Object();
	
	/**
	 * String column read by getAPN and written by setAPN, whose names keep the upper-case
	 * spelling.
	 */
	@ch.dorlevan.persistence.Column(name = "apn",
			type = ch.dorlevan.persistence.Column.Type.String)
	public final static Object APN = new Object();
	
	@ch.dorlevan.persistence.Column(name = "data_plan",
			type = ch.dorlevan.persistence.Column.Type.Long)
	public final static Object DATA_PLAN = new Object();

	public String getAPN() {
		return (String)get(APN);
	}
	
	public Integer getBatteryLevel() {
		return (Integer)get(BATTERY_LEVEL);
	}
	
	public Integer getCpu() {
		return (Integer)get(CPU);
	}
	
	public Long getDataConsumed() {
		return (Long)get(DATA_CONSUMED);
	}
	
	public Boolean getDataEnabled() {
		return (Boolean)get(DATA_ENABLED);
	}
	
	public Long getDataPlan() {
		return (Long)get(DATA_PLAN);
	}
	
	public Integer getDrainagePeriod() {
		return (Integer)get(DRAINAGE_PERIOD);
	}
	
	public Long getFreeStorage() {
		return (Long)get(FREE_STORAGE);
	}
	
	public Integer getInitBattery() {
		return (Integer)get(INIT_BATTERY);
	}
	
	public String getPdpCause() {
		return (String)get(PDP_CAUSE);
	}
	
	public String getTimestamp() {
		return (String)get(TIMESTAMP);
	}
	
	public Long getTotalStorage() {
		return (Long)get(TOTAL_STORAGE);
	}
	
	/**
	 * Reads the integer code and returns Issue.fromCode of it; a row written through setType
	 * always holds a code, possibly that of Issue.Unknown.
	 */
	public Issue getType() {
		return Issue.fromCode((Integer)get(TYPE));		
	}
	
	public Long getUptimeMillis() {
		return (Long)get(UPTIME_MILLIS);
	}
	
	public String getUsedApp() {
		return (String)get(USED_APP);
	}
	
	public String getUserId() {
		return (String)get(USER_ID);
	}
	
	/**
	 * Returns the Boolean wrapper, so a caller that tests it in a condition unboxes it and would
	 * throw on a null value.
	 */
	public Boolean isRead() {
		return (Boolean)get(READ);
	}
	
	public void setAPN(String aPN) {
		set(APN, aPN);
	}
	
	public void setBatteryLevel(Integer batteryLevel) {
		set(BATTERY_LEVEL, batteryLevel);
	}
	
	public void setCpu(Integer cpu) {
		set(CPU, cpu);
	}
	
	public void setDataConsumed(Long dataConsumed) {
		set(DATA_CONSUMED, dataConsumed);
	}
	
	public void setDataEnabled(Boolean dataEnabled) {
		set(DATA_ENABLED, dataEnabled);
	}
	
	public void setDataPlan(Long dataPlan) {
		set(DATA_PLAN, dataPlan);
	}
	
	public void setDrainagePeriod(Integer drainagePeriod) {
		set(DRAINAGE_PERIOD, drainagePeriod);
	}
	
	public void setFreeStorage(Long freeStorage) {
		set(FREE_STORAGE, freeStorage);
	}
	
	public void setInitBattery(Integer initBattery) {
		set(INIT_BATTERY, initBattery);
	}
	
	public void setPdpCause(String pdpCause) {
		set(PDP_CAUSE, pdpCause);
	}
	
	public void setRead(Boolean read) {
		set(READ, read);
	}
	
	public void setTimestamp(String timestamp) {
		set(TIMESTAMP, timestamp);
	}
	
	public void setTotalStorage(Long totalStorage) {
		set(TOTAL_STORAGE, totalStorage);
	}
	
	/**
	 * A null type is stored as the code of Issue.Unknown, so this key column gets a code on every
	 * call; for a non-null type the code comes from Issue.toCode.
	 */
	public void setType(Issue type) {
		set(TYPE, (type != null) ? Issue.toCode(type) : Issue.toCode(Issue.Unknown));
	}
	
	public void setUptimeMillis(Long uptimeMillis) {
		set(UPTIME_MILLIS, uptimeMillis);
	}
	
	public void setUsedApp(String usedApp) {
		set(USED_APP, usedApp);
	}
	
	public void setUserId(String userId) {
		set(USER_ID, userId);
	}
}
