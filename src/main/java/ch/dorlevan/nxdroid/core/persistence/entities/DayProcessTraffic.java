/*
 * Maps one stored row of per-uid usage figures onto typed accessors, with one static key constant
 * per annotated column. Each value is read with the inherited get and a cast, and written with the
 * inherited set. The row carries its own string KEY as its only primary column, alongside install
 * id, day id, uid and package name. It then holds traffic counters split by radio kind and by
 * foreground or background use, CPU and RAM sample sums and counts, disk space and version data.
 * No accessor converts or combines values, so any totals or averages are formed by callers.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class DayProcessTraffic extends Entity {
	/**
	 * Only KEY is marked primary, so row identity rests on this string alone rather than on
	 * install_id, day_id and uid.
	 */
	@Column(name = "key", type = Type.String, primary = true)
	public final static Object KEY = new Object();

	/**
	 * INSTALL_ID, DAY_ID and UID carry the same defaultValue annotation string; the other columns
	 * set none.
	 */
	@Column(name = "install_id", type = Type.String, defaultValue = "index1")
	public final static Object INSTALL_ID = new Object();

	@Column(name = "day_id", type = Type.Integer, defaultValue = "index1")
	public final static Object DAY_ID = new Object();

	@Column(name = "uid", type = Type.Integer, defaultValue = "index1")
	public final static Object UID = new Object();

	/**
	 * Stored as an Integer here, whereas DayCallResults keeps roaming as a Boolean, so values
	 * copied between the two need converting.
	 */
	@Column(name = "roaming", type = Type.Integer)
	public final static Object ROAMING = new Object();

	@Column(name = "package_name", type = Type.String)
	public final static Object PACKAGE_NAME = new Object();

	/**
	 * Each radio kind has separate up and down columns and no combined column exists. A two-way
	 * figure is the sum of both, for example 1200 + 800 = 2000.
	 */
	@Column(name = "wifi_up", type = Type.Long)
	public final static Object WIFI_UP = new Object();

	@Column(name = "wifi_down", type = Type.Long)
	public final static Object WIFI_DOWN = new Object();

	/**
	 * Java identifiers cannot start with a digit, hence the leading underscore on these constants
	 * and their column names; the accessors drop it, as in get3gUp.
	 */
	@Column(name = "_3g_up", type = Type.Long)
	public final static Object _3G_UP = new Object();

	@Column(name = "_3g_down", type = Type.Long)
	public final static Object _3G_DOWN = new Object();

	@Column(name = "_2g_up", type = Type.Long)
	public final static Object _2G_UP = new Object();

	@Column(name = "_2g_down", type = Type.Long)
	public final static Object _2G_DOWN = new Object();

	@Column(name = "_4g_up", type = Type.Long)
	public final static Object _4G_UP = new Object();

	@Column(name = "_4g_down", type = Type.Long)
	public final static Object _4G_DOWN = new Object();

	/**
	 * CPU usage is kept as a sum (Double) and a sample count (Long) rather than as a mean. A mean
	 * is the sum divided by the count, for example 150.0 / 3 = 50.0; with a count of zero there is
	 * no mean to take.
	 */
	@Column(name = "cpu_usage_sum", type = Type.Double)
	public final static Object CPU_USAGE_SUM = new Object();

	@Column(name = "cpu_usage_count", type = Type.Long)
	public final static Object CPU_USAGE_COUNT = new Object();

	/**
	 * RAM is kept the same way as CPU, but its sum is a Long, so dividing it by the Long count in
	 * Java drops the fraction, for example 1000 / 3 = 333.
	 */
	@Column(name = "ram_usage_sum", type = Type.Long)
	public final static Object RAM_USAGE_SUM = new Object();

	/**
	 * Queries by column name must use the string in the annotation, not a name derived from the
	 * constant.
	 */
	@Column(name = "ram_usage_cout", type = Type.Long)
	public final static Object RAM_USAGE_COUNT = new Object();

	@Column(name = "disk_space", type = Type.Long)
	public final static Object DISK_SPACE = new Object();

	/**
	 * These four cellular columns and the four wifi ones further down split traffic by foreground
	 * or background and by direction, apart from the per-radio up and down counters above; nothing
	 * here keeps the two sets consistent.
	 */
	@Column(name = "bytes_down_foreground_cellular", type = Type.Long)
	public final static Object BYTES_DOWN_FOREGROUND_CELLULAR = new Object();

	@Column(name = "bytes_up_foreground_cellular", type = Type.Long)
	public final static Object BYTES_UP_FOREGROUND_CELLULAR = new Object();

	@Column(name = "bytes_down_background_cellular", type = Type.Long)
	public final static Object BYTES_DOWN_BACKGROUND_CELLULAR = new Object();

	@Column(name = "bytes_up_background_cellular", type = Type.Long)
	public final static Object BYTES_UP_BACKGROUND_CELLULAR = new Object();

	@Column(name = "version_name", type = Type.String)
	public final static Object VERSION_NAME = new Object();

	@Column(name = "first_installation_notified", type = Type.Boolean)
	public final static Object FIRST_INSTALLATION_NOTIFIED = new Object();

	@Column(name = "bytes_down_foreground_wifi", type = Type.Long)
	public final static Object BYTES_DOWN_FOREGROUND_WIFI = new Object();

	@Column(name = "bytes_up_foreground_wifi", type = Type.Long)
	public final static Object BYTES_UP_FOREGROUND_WIFI = new Object();

	@Column(name = "bytes_down_background_wifi", type = Type.Long)
	public final static Object BYTES_DOWN_BACKGROUND_WIFI = new Object();

	@Column(name = "bytes_up_background_wifi", type = Type.Long)
	public final static Object BYTES_UP_BACKGROUND_WIFI = new Object();

	/**
	 * CPU_USAGE_MILLIS is a separate Long column from the CPU sum and count; no accessor derives
	 * one from the others.
	 */
	@Column(name = "cpu_usage_millis", type = Type.Long)
	public final static Object CPU_USAGE_MILLIS = new Object();

	/**
	 * Every getter casts the raw value from get to the column's declared type; a stored value of
	 * any other type makes the cast throw ClassCastException.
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

	/**
	 * The accessor says SampleCount while the column is cpu_usage_count; both refer to
	 * CPU_USAGE_COUNT.
	 */
	public Long getCpuUsageSampleCount() {
		return (Long) get(CPU_USAGE_COUNT);
	}

	public Double getCpuUsageSampleSum() {
		return (Double) get(CPU_USAGE_SUM);
	}

	public Integer getDayId() {
		return (Integer) get(DAY_ID);
	}

	public Long getDiskSpace() {
		return (Long) get(DISK_SPACE);
	}

	public Boolean getFirstInstallationNotified() {
		return (Boolean) get(FIRST_INSTALLATION_NOTIFIED);
	}

	public String getInstallId() {
		return (String) get(INSTALL_ID);
	}

	public String getKey() {
		return (String) get(KEY);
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

	public Integer getRoaming() {
		return (Integer) get(ROAMING);
	}


	public Integer getUid() {
		return (Integer) get(UID);
	}


	public String getVersionName() {
		return (String) get(VERSION_NAME);
	}

	public Long getWifiDown() {
		return (Long) get(WIFI_DOWN);
	}

	public Long getWifiUp() {
		return (Long) get(WIFI_UP);
	}

	/**
	 * Setters store the argument as given, with no range check or accumulation. Adding to a
	 * counter therefore means reading it, adding, and setting the sum back.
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

	public void setBytesUpBackgroundCellular(Long bytesUpBackgroundCellular) {
		set(BYTES_UP_BACKGROUND_CELLULAR, bytesUpBackgroundCellular);
	}

	public void setBytesUpBackgroundWifi(Long bytesUpBackgroundWifi) {
		set(BYTES_UP_BACKGROUND_WIFI, bytesUpBackgroundWifi);
	}

	public void setBytesUpForegroundCellular(Long bytesUpForegroundCellular) {
		set(BYTES_UP_FOREGROUND_CELLULAR, bytesUpForegroundCellular);
	}

	public void setBytesUpForegroundWifi(Long bytesUpForegroundWifi) {
		set(BYTES_UP_FOREGROUND_WIFI, bytesUpForegroundWifi);
	}

	public void setCpuUsageMillis(Long cpuUsageMillis) {
		set(CPU_USAGE_MILLIS, cpuUsageMillis);
	}

	public void setCpuUsageSampleCount(Long cpuUsageSampleCount) {
		set(CPU_USAGE_COUNT, cpuUsageSampleCount);
	}

	public void setCpuUsageSampleSum(Double cpuUsageSampleSum) {
		set(CPU_USAGE_SUM, cpuUsageSampleSum);
	}

	public void setDayId(Integer dayId) {
		set(DAY_ID, dayId);
	}

	public void setDiskSpace(Long diskSpace) {
		set(DISK_SPACE, diskSpace);
	}

	public void setFirstInstallationNotified(Boolean firstInstallationNotified) {
		set(FIRST_INSTALLATION_NOTIFIED, firstInstallationNotified);
	}

	public void setInstallId(String installId) {
		set(INSTALL_ID, installId);
	}

	/**
	 * setKey changes the value that identifies the row, since KEY is the only primary column.
	 */
	public void setKey(String key) {
		set(KEY, key);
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

	public void setRoaming(Integer roaming) {
		set(ROAMING, roaming);
	}

	public void setUid(Integer uid) {
		set(UID, uid);
	}

	public void setVersionName(String versionName) {
		set(VERSION_NAME, versionName);
	}

	public void setWifiDown(Long wifiDown) {
		set(WIFI_DOWN, wifiDown);
	}

	public void setWifiUp(Long wifiUp) {
		set(WIFI_UP, wifiUp);
	}

}
