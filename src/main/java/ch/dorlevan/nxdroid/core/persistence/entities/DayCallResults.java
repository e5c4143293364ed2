/*
 * Maps one stored call-result row onto typed accessors. Each static constant is a column key
 * annotated with its name and type, and each getter or setter passes that key to the inherited get
 * or set, casting what get returns to the column's Java type. Direction, access status and
 * retainability status are kept as integer codes. The two status codes are converted through the
 * currently stored direction, so the direction must be set before either status is written or
 * read.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class DayCallResults extends Entity {
	/**
	 * INSTALL_ID and INIT_TIMESTAMP are both marked primary, so a row is identified by the pair,
	 * not by either value alone. Each constant is its own new Object(), so no two columns share a
	 * key.
	 */
	@Column(name = "install_id", type = Type.String, primary = true)
	public final static Object INSTALL_ID = new Object();

	@Column(name = "init_timestamp", type = Type.Long, primary = true)
	public final static Object INIT_TIMESTAMP = new Object();

	@Column(name = "day_id", type = Type.Integer)
	public final static Object DAY_ID = new Object();

	@Column(name = "latitude", type = Type.Double)
	public final static Object LATITUDE = new Object();

	@Column(name = "longitude", type = Type.Double)
	public final static Object LONGITUDE = new Object();

	/**
	 * Holds the integer from CallDirection.toCode, not the enum itself; getDirection turns it back
	 * with CallDirection.fromCode.
	 */
	@Column(name = "direction", type = Type.Integer)
	public final static Object DIRECTION = new Object();

	/**
	 * The stored integer only has meaning together with DIRECTION, since both conversions of this
	 * column take the direction as an argument; the same holds for RET_STATUS.
	 */
	@Column(name = "access_status", type = Type.Integer)
	public final static Object ACCESS_STATUS = new Object();

	@Column(name = "access_time", type = Type.Integer)
	public final static Object ACCESS_TIME = new Object();

	@Column(name = "active_time", type = Type.Integer)
	public final static Object ACTIVE_TIME = new Object();

	@Column(name = "ret_status", type = Type.Integer)
	public final static Object RET_STATUS = new Object();

	@Column(name = "ret_duration", type = Type.Integer)
	public final static Object RET_DURATION = new Object();

	@Column(name = "ret_duration_for_my_usage", type = Type.Integer)
	public final static Object RET_DURATION_FOR_MY_USAGE = new Object();

	@Column(name = "roaming", type = Type.Boolean)
	public final static Object ROAMING = new Object();

	@Column(name = "horizontalAccuracy", type = Type.Double)
	public final static Object HORIZONTAL_ACCURACY = new Object();

	/**
	 * Decodes with whatever direction is stored now. If DIRECTION was changed after
	 * setAccessStatus, the code is read under a different direction than the one it was written
	 * with.
	 */
	public AccessStatus getAccessStatus() {
		return AccessStatus.fromParcelValue(getDirection(), (Integer) get(ACCESS_STATUS));
	}

	public Integer getAccessTime() {
		return (Integer) get(ACCESS_TIME);
	}

	public Integer getActiveTime() {
		return (Integer) get(ACTIVE_TIME);
	}

	public Integer getDayId() {
		return (Integer) get(DAY_ID);
	}

	public CallDirection getDirection() {
		return CallDirection.fromCode((Integer) get(DIRECTION));
	}

	public Double getHorizontalAccuracy() {
		return (Double) get(HORIZONTAL_ACCURACY);
	}

	public Long getInitTimestamp() {
		return (Long) get(INIT_TIMESTAMP);
	}

	public String getInstallId() {
		return (String) get(INSTALL_ID);
	}

	public Double getLatitude() {
		return (Double) get(LATITUDE);
	}

	public Double getLongitude() {
		return (Double) get(LONGITUDE);
	}

	public Integer getRetDuration() {
		return (Integer) get(RET_DURATION);
	}

	public Integer getRetDurationForMyUsage() {
		return (Integer) get(RET_DURATION_FOR_MY_USAGE);
	}

	public RetainabilityStatus getRetStatus() {
		return RetainabilityStatus.fromParcelValue(getDirection(), (Integer) get(RET_STATUS));
	}

	public Boolean getRoaming() {
		return (Boolean) get(ROAMING);
	}

	/**
	 * Encodes status through the direction currently stored, so call setDirection first; writing
	 * the status before the direction encodes it under whatever getDirection returned at that
	 * moment.
	 */
	public void setAccessStatus(AccessStatus status) {
		set(ACCESS_STATUS, AccessStatus.toParcelValue(getDirection(), status));
	}

	public void setAccessTime(Integer accessTime) {
		set(ACCESS_TIME, accessTime);
	}

	public void setActiveTime(Integer activeTime) {
		set(ACTIVE_TIME, activeTime);
	}

	public void setDayId(Integer dayId) {
		set(DAY_ID, dayId);
	}

	/**
	 * Changing the direction does not re-encode ACCESS_STATUS or RET_STATUS, so rewrite both
	 * statuses afterwards if they were already set.
	 */
	public void setDirection(CallDirection direction) {
		set(DIRECTION, CallDirection.toCode(direction));
	}

	public void setHorizontalAccuracy(Double horizontalAccuracy) {
		set(HORIZONTAL_ACCURACY, horizontalAccuracy);
	}

	public void setInitTimestamp(Long initTimestamp) {
		set(INIT_TIMESTAMP, initTimestamp);
	}

	public void setInstallId(String installId) {
		set(INSTALL_ID, installId);
	}

	public void setLatitude(Double latitude) {
		set(LATITUDE, latitude);
	}

	public void setLongitude(Double longitude) {
		set(LONGITUDE, longitude);
	}

	public void setRetDuration(Integer retDuration) {
		set(RET_DURATION, retDuration);
	}

	public void setRetDurationForMyUsage(Integer retDurationForMyUsage) {
		set(RET_DURATION_FOR_MY_USAGE, retDurationForMyUsage);
	}

	/**
	 * Same ordering rule as setAccessStatus: the direction must already be stored.
	 */
	public void setRetStatus(RetainabilityStatus retStatus) {
		set(RET_STATUS, RetainabilityStatus.toParcelValue(getDirection(), retStatus));
	}

	public void setRoaming(Boolean roaming) {
		set(ROAMING, roaming);
	}

}
