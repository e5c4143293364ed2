/*
 * Describes one persisted row of per-process usage data: a string primary key, uid, session and
 * elapsed-seconds values, per-network up and down byte counts, foreground and background traffic
 * for wifi and cellular, and CPU, RAM and disk figures. Each column is declared by a @Column
 * annotation on a private static Object token, and every getter or setter passes that token to the
 * inherited get or set, so the token is the only link between an accessor and its column. Getters
 * cast the stored value to the boxed type that matches the column's declared Column.Type. The
 * primary key has no plain setter; setKey builds it from uid, session and elapsed seconds, and
 * those three columns must still be set separately.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

/**
 * Declares no instance fields of its own; every value is reached through the inherited get and
 * set.
 */
public class LogProcessTraffic extends Entity {

	/**
	 * Marked primary, so this value identifies the row; only setKey writes it, deriving it from
	 * three other columns.
	 */
	@Column(primary = true, name = "process_key", type = Column.Type.String)
	private final static Object PROCESS_KEY = new Object();

	/**
	 * Elapsed seconds form the third part of the key, but setting this column does not update the
	 * key, and setKey does not update this column.
	 */
	@Column(name = "secs_elapsed", type = Column.Type.Integer)
	private final static Object SECS_ELAPSED = new Object();

	/**
	 * Second part of the key string, with the same independence from setKey as the elapsed-seconds
	 * column.
	 */
	@Column(name = "session_id", type = Column.Type.Integer)
	private final static Object SESSION_ID = new Object();

	/**
	 * First part of the key string; setUid and setKey must be given the same value for the key to
	 * match this column.
	 */
	@Column(name = "uid", type = Column.Type.Integer)
	private final static Object UID = new Object();

	@Column(name = "package_name", type = Column.Type.String)
	private final static Object PACKAGE_NAME = new Object();

	/**
	 * Per-network traffic is split into an up and a down column, each declared Long, for wifi, 3G,
	 * 2G and 4G.
	 */
	@Column(name = "wifi_up", type = Column.Type.Long)
	private final static Object WIFI_UP = new Object();

	@Column(name = "wifi_down", type = Column.Type.Long)
	private final static Object WIFI_DOWN = new Object();

	@Column(name = "_3g_up", type = Column.Type.Long)
	private final static Object _3G_UP = new Object();

	@Column(name = "_3g_down", type = Column.Type.Long)
	private final static Object _3G_DOWN = new Object();

	@Column(name = "_2g_up", type = Column.Type.Long)
	private final static Object _2G_UP = new Object();

	@Column(name = "_2g_down", type = Column.Type.Long)
	private final static Object _2G_DOWN = new Object();
	
	@Column(name = "_4g_up", type = Column.Type.Long)
	private final static Object _4G_UP = new Object();

	@Column(name = "_4g_down", type = Column.Type.Long)
	private final static Object _4G_DOWN = new Object();
	
	/**
	 * The wifi group here and the cellular group below each have a foreground-seconds column
	 * (Integer) and four byte columns (Long) for up and down in foreground and background.
	 */
	@Column(name = "secs_foreground_wifi", type = Column.Type.Integer)
	private final static Object SECS_FOREGROUND_WIFI = new Object();

	@Column(name = "bytes_down_foreground_wifi", type = Column.Type.Long)
	private final static Object BYTES_DOWN_FOREGROUND_WIFI = new Object();

	@Column(name = "bytes_up_foreground_wifi", type = Column.Type.Long)
	private final static Object BYTES_UP_FOREGROUND_WIFI = new Object();

	@Column(name = "bytes_down_background_wifi", type = Column.Type.Long)
	private final static Object BYTES_DOWN_BACKGROUND_WIFI = new Object();

	@Column(name = "bytes_up_background_wifi", type = Column.Type.Long)
	private final static Object BYTES_UP_BACKGROUND_WIFI = new Object();

	@Column(name = "secs_foreground_cellular", type = Column.Type.Integer)
	private final static Object SECS_FOREGROUND_CELLULAR = new Object();

	@Column(name = "bytes_down_foreground_cellular", type = Column.Type.Long)
	private final static Object BYTES_DOWN_FOREGROUND_CELLULAR = new Object();

	@Column(name = "bytes_up_foreground_cellular", type = Column.Type.Long)
	private final static Object BYTES_UP_FOREGROUND_CELLULAR = new Object();

	@Column(name = "bytes_down_background_cellular", type = Column.Type.Long)
	private final static Object BYTES_DOWN_BACKGROUND_CELLULAR = new Object();

	@Column(name = "bytes_up_background_cellular", type = Column.Type.Long)
	private final static Object BYTES_UP_BACKGROUND_CELLULAR = new Object();

	/**
	 * Declared Double, so the CPU sum and peak getters cast to Double while the count beside them
	 * is Long; if a declared type and a getter's cast disagree, reading the value throws
	 * ClassCastException.
	 */
	@Column(name = "cpu_usage_sum", type = Column.Type.Double)
	private final static Object CPU_USAGE_SUM = new Object();

	@Column(name = "cpu_usage_peak", type = Column.Type.Double)
	private final static Object CPU_USAGE_PEAK = new Object();

	@Column(name = "cpu_usage_count", type = Column.Type.Long)
	private final static Object CPU_USAGE_COUNT = new Object();
	
	/**
	 * Unlike the CPU sum, the RAM sum is declared Long, so its getter and setter use Long.
	 */
	@Column(name = "ram_usage_sum", type = Column.Type.Long)
	private final static Object RAM_USAGE_SUM = new Object();

	/**
	 * The stored column name is ram_usage_cout; anything that addresses this column by name must
	 * use that spelling, while code in this class reaches it only through the RAM_USAGE_COUNT
	 * token.
	 */
	@Column(name = "ram_usage_cout", type = Column.Type.Long)
	private final static Object RAM_USAGE_COUNT = new Object();
	
	@Column(name = "disk_space", type = Column.Type.Long)
	private final static Object DISK_SPACE = new Object();
	
	@Column(name = "cpu_usage_millis", type = Column.Type.Long)
	private final static Object CPU_USAGE_MILLIS = new Object();

	/**
	 * Each getter casts whatever get returns; a null passes through the cast, so a caller unboxing
	 * into a primitive, as in long x = get2gDown(), throws NullPointerException when get returns
	 * null.
	 */
	public Long get2gDown() {
		return (Long) get(_2G_DOWN);
	}

	public Long get2gUp() {
		return (Long) get(_2G_UP);
	}

	public Long get3gDown() {
		return (Long) get(_3G_DOWN);
	}

	public Long get3gUp() {
		return (Long) get(_3G_UP);
	}
	
	public Long get4gDown() {
		return (Long) get(_4G_DOWN);
	}

	public Long get4gUp() {
		return (Long) get(_4G_UP);
	}

	public Long getBytesDownBackgroundCellular() {
		return (Long) get(BYTES_DOWN_BACKGROUND_CELLULAR);
	}

	public Long getBytesDownBackgroundWifi() {
		return (Long) get(BYTES_DOWN_BACKGROUND_WIFI);
	}

	public Long getBytesDownForegroundCellular() {
		return (Long) get(BYTES_DOWN_FOREGROUND_CELLULAR);
	}

	public Long getBytesDownForegroundWifi() {
		return (Long) get(BYTES_DOWN_FOREGROUND_WIFI);
	}

	public Long getBytesUpBackgroundCellular() {
		return (Long) get(BYTES_UP_BACKGROUND_CELLULAR);
	}

	public Long getBytesUpBackgroundWifi() {
		return (Long) get(BYTES_UP_BACKGROUND_WIFI);
	}

	public Long getBytesUpForegroundCellular() {
		return (Long) get(BYTES_UP_FOREGROUND_CELLULAR);
	}

	public Long getBytesUpForegroundWifi() {
		return (Long) get(BYTES_UP_FOREGROUND_WIFI);
	}

	public Long getCpuUsageMillis() {
		return (Long) get(CPU_USAGE_MILLIS);
	}

	public Double getCpuUsagePeak() {
		return (Double) get(CPU_USAGE_PEAK);
	}

	public Long getCpuUsageSampleCount() {
		return (Long) get(CPU_USAGE_COUNT);
	}

	public Double getCpuUsageSampleSum() {
		return (Double) get(CPU_USAGE_SUM);
	}

	public Long getDiskSpace() {
		return (Long) get(DISK_SPACE);
	}

	/**
	 * Returns the value under the primary-key column, which setKey writes in the form
	 * uid_session_secs.
	 */
	public String getKey() {
		return (String) get(PROCESS_KEY);
	}

	public String getPackageName() {
		return (String) get(PACKAGE_NAME);
	}

	public Long getRamUsageSampleCount() {
		return (Long) get(RAM_USAGE_COUNT);
	}

	public Long getRamUsageSampleSum() {
		return (Long) get(RAM_USAGE_SUM);
	}

	/**
	 * Cast to Integer to match the column's Integer type; changing either one alone breaks the
	 * read.
	 */
	public Integer getSecsElapsed() {
		return (Integer) get(SECS_ELAPSED);
	}

	public Integer getSecsForegroundCellular() {
		return (Integer) get(SECS_FOREGROUND_CELLULAR);
	}

	public Integer getSecsForegroundWifi() {
		return (Integer) get(SECS_FOREGROUND_WIFI);
	}

	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}

	public Integer getUid() {
		return (Integer) get(UID);
	}

	public Long getWifiDown() {
		return (Long) get(WIFI_DOWN);
	}

	public Long getWifiUp() {
		return (Long) get(WIFI_UP);
	}

	/**
	 * Each setter passes its argument to set unchanged, with no range or null check in this class.
	 */
	public void set2gDown(Long _2gDown) {
		set(_2G_DOWN, _2gDown);
	}

	public void set2gUp(Long _2gUp) {
		set(_2G_UP, _2gUp);
	}

	public void set3gDown(Long _3gDown) {
		set(_3G_DOWN, _3gDown);
	}

	public void set3gUp(Long _3gUp) {
		set(_3G_UP, _3gUp);
	}
	
	public void set4gDown(Long _4gDown) {
		set(_4G_DOWN, _4gDown);
	}

	public void set4gUp(Long _4gUp) {
		set(_4G_UP, _4gUp);
	}

	/**
	 * Named setByteUp... while the matching getter is getBytesUpBackgroundCellular; both use the
	 * BYTES_UP_BACKGROUND_CELLULAR token, so they read and write the same column.
	 */
	public void setByteUpBackgroundCellular(Long bytesUpBackgroundCellular) {
		set(BYTES_UP_BACKGROUND_CELLULAR, bytesUpBackgroundCellular);
	}


	public void setByteUpBackgroundWifi(Long bytesUpBackgroundWifi) {
		set(BYTES_UP_BACKGROUND_WIFI, bytesUpBackgroundWifi);
	}

	public void setByteUpForegroundCellular(Long bytesUpForegroundCellular) {
		set(BYTES_UP_FOREGROUND_CELLULAR, bytesUpForegroundCellular);
	}

	public void setByteUpForegroundWifi(Long bytesUpForegroundWifi) {
		set(BYTES_UP_FOREGROUND_WIFI, bytesUpForegroundWifi);
	}

	public void setBytesDownBackgroundCellular(Long bytesDownBackgroundCellular) {
		set(BYTES_DOWN_BACKGROUND_CELLULAR, bytesDownBackgroundCellular);
	}

	public void setBytesDownBackgroundWifi(Long bytesDownBackgroundWifi) {
		set(BYTES_DOWN_BACKGROUND_WIFI, bytesDownBackgroundWifi);
	}

	public void setBytesDownForegroundCellular(Long bytesDownForegroundCellular) {
		set(BYTES_DOWN_FOREGROUND_CELLULAR, bytesDownForegroundCellular);
	}

	public void setBytesDownForegroundWifi(Long bytesDownForegroundWifi) {
		set(BYTES_DOWN_FOREGROUND_WIFI, bytesDownForegroundWifi);
	}

	public void setCpuUsageMillis(Long cpuUsageMillis) {
		set(CPU_USAGE_MILLIS, cpuUsageMillis);
	}

	public void setCpuUsagePeak(Double cpuUsagePeak) {
		set(CPU_USAGE_PEAK, cpuUsagePeak);
	}

	public void setCpuUsageSampleCount(Long cpuUsageSampleCount) {
		set(CPU_USAGE_COUNT, cpuUsageSampleCount);
	}

	public void setCpuUsageSampleSum(Double cpuUsageSampleSum) {
		set(CPU_USAGE_SUM, cpuUsageSampleSum);
	}

	public void setDiskSpace(Long diskSpace) {
		set(DISK_SPACE, diskSpace);
	}

	/**
	 * Joins the three values with underscores by string concatenation, e.g. uid 10012, session 3
	 * and 60 seconds give "10012_3_60"; a null argument becomes the text "null", so setKey(null,
	 * 3, 60) stores "null_3_60". It writes only the key column, so call setUid, setSessionId and
	 * setSecsElapsed with the same values to keep the row consistent.
	 */
	public void setKey(Integer uid, Integer sessionId, Integer secsElapsed) {
		this.set(LogProcessTraffic.PROCESS_KEY, uid + "_" + sessionId + "_" + secsElapsed);

	}

	public void setPackageName(String packageName) {
		set(PACKAGE_NAME, packageName);
	}

	public void setRamUsageSampleCount(Long ramUsageSampleCount) {
		set(RAM_USAGE_COUNT, ramUsageSampleCount);
	}

	public void setRamUsageSampleSum(Long ramUsageSampleSum) {
		set(RAM_USAGE_SUM, ramUsageSampleSum);
	}

	/**
	 * Changing elapsed seconds after setKey leaves the key holding the old number until setKey is
	 * called again.
	 */
	public void setSecsElapsed(Integer secsElapsed) {
		set(SECS_ELAPSED, secsElapsed);
	}

	public void setSecsForegroundCellular(Integer secsForegroundCellular) {
		set(SECS_FOREGROUND_CELLULAR, secsForegroundCellular);
	}

	public void setSecsForegroundWifi(Integer secsForegroundWifi) {
		set(SECS_FOREGROUND_WIFI, secsForegroundWifi);
	}

	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}

	public void setUid(Integer uid) {
		set(UID, uid);
	}

	public void setWifiDown(Long wifiDown) {
		set(WIFI_DOWN, wifiDown);
	}

	/**
	 * Sets only the wifi up column; the foreground and background wifi byte columns have their own
	 * setters, and nothing here keeps them in step with this total.
	 */
	public void setWifiUp(Long wifiUp) {
		set(WIFI_UP, wifiUp);
	}
	

}
