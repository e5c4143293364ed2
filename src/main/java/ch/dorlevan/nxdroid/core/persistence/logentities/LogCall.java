/*
 * Maps one call-log row to typed values. These cover call direction, access and retainability
 * status and times, a location (latitude, longitude, horizontal accuracy), a start timestamp and
 * an end offset. Rows are keyed by session_id and milisecs_elapsed, the two columns marked
 * primary. The static Object fields are the keys for the inherited get and set. Direction and both
 * statuses are stored as integers converted through CallDirection and the CallStatus enums, and
 * the status encoding depends on the stored direction.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class LogCall extends Entity {

	/**
	 * As an Integer, this column holds at most Integer.MAX_VALUE, 2,147,483,647 ms, which is about
	 * 24.8 days.
	 */
	@Column(name = "milisecs_elapsed", type = Type.Integer, primary = true)
	private static final Object MILISECS_ELAPSED = new Object();

	@Column(name = "session_id", type = Type.Integer, primary = true)
	private static final Object SESSION_ID = new Object();

	@Column(name = "direction", type = Type.Integer)
	private static final Object DIRECTION = new Object();

	@Column(name = "access_status", type = Type.Integer)
	private static final Object ACCESS_STATUS = new Object();

	@Column(name = "access_time", type = Type.Integer)
	private static final Object ACCESS_TIME = new Object();

	@Column(name = "active_time", type = Type.Integer)
	private static final Object ACTIVE_TIME = new Object();

	@Column(name = "ret_status", type = Type.Integer)
	private static final Object RET_STATUS = new Object();

	@Column(name = "ret_duration", type = Type.Integer)
	private static final Object RET_DURATION = new Object();

	@Column(name = "latitude", type = Type.Double)
	private static final Object LATITUDE = new Object();

	@Column(name = "longitude", type = Type.Double)
	private static final Object LONGITUDE = new Object();

	/**
	 * Unlike the other keys this one is public, so code outside the class can address the accuracy
	 * column directly.
	 */
	@Column(name = "horizontalAccuracy", type = Type.Double)
	public static final Object HORIZONTAL_ACCURACY = new Object();

	/**
	 * This is the only Long column here, and getInitTimestamp casts to Long, so an Integer stored
	 * in it would throw ClassCastException.
	 */
	@Column(name = "init_timestamp", type = Type.Long)
	private static final Object INIT_TIMESTAMP = new Object();

	@Column(name = "end_milisecs_elapsed", type = Type.Integer)
	private static final Object END_MILISECS_ELAPSED = new Object();

	/**
	 * Decodes with the stored direction, so when filling a row, set the direction before the
	 * access status.
	 */
	public AccessStatus getAccessStatus() {
		return AccessStatus.fromParcelValue(getDirection(),
				(Integer) get(ACCESS_STATUS));
	}

	public Integer getAccessTime() {
		return (Integer) get(ACCESS_TIME);
	}

	public Integer getActiveTime() {
		return (Integer) get(ACTIVE_TIME);
	}

	public CallDirection getDirection() {
		return CallDirection.fromCode((Integer) get(DIRECTION));
	}

	public Integer getEndMilisecsElapsed() {
		return (Integer) get(END_MILISECS_ELAPSED);
	}

	public Double getHorizontalAccuracy() {
		return (Double) get(HORIZONTAL_ACCURACY);
	}

	public Long getInitTimestamp() {
		return (Long) get(INIT_TIMESTAMP);
	}

	public Double getLatitude() {
		return (Double) get(LATITUDE);
	}

	public Double getLongitude() {
		return (Double) get(LONGITUDE);
	}

	public Integer getMilisecsElapsed() {
		return (Integer) get(MILISECS_ELAPSED);
	}

	public Integer getRetDuration() {
		return (Integer) get(RET_DURATION);
	}

	/**
	 * The retainability number is decoded together with the stored direction, just like the access
	 * status.
	 */
	public RetainabilityStatus getRetStatus() {
		return RetainabilityStatus.fromParcelValue(getDirection(),
				(Integer) get(RET_STATUS));
	}

	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}

	/**
	 * Reads getDirection() to encode. If direction is not set yet, the value is encoded with
	 * whatever CallDirection.fromCode returns for the empty column.
	 */
	public void setAccessStatus(AccessStatus accessStatus) {
		set(ACCESS_STATUS,
				AccessStatus.toParcelValue(getDirection(), accessStatus));
	}

	public void setAccessTime(Integer accessTime) {
		set(ACCESS_TIME, accessTime);
	}

	public void setActiveTime(Integer activeTime) {
		set(ACTIVE_TIME, activeTime);
	}

	/**
	 * Already stored statuses are not re-encoded when the direction changes.
	 */
	public void setDirection(CallDirection direction) {
		set(DIRECTION, CallDirection.toCode(direction));
	}

	public void setEndMilisecsElapsed(Integer endMilisecsElapsed) {
		set(END_MILISECS_ELAPSED, endMilisecsElapsed);
	}

	public void setHorizontalAccuracy(Double horizontalAccuracy) {
		set(HORIZONTAL_ACCURACY, horizontalAccuracy);
	}

	public void setInitTimestamp(Long initTimestamp) {
		set(INIT_TIMESTAMP, initTimestamp);
	}

	public void setLatitude(Double latitude) {
		set(LATITUDE, latitude);
	}

	public void setLongitude(Double longitude) {
		set(LONGITUDE, longitude);
	}

	public void setMilisecsElapsed(Integer milisecsElapsed) {
		set(MILISECS_ELAPSED, milisecsElapsed);
	}

	public void setRetDuration(Integer retDuration) {
		set(RET_DURATION, retDuration);
	}

	public void setRetStatus(RetainabilityStatus retStatus) {
		set(RET_STATUS,
				RetainabilityStatus.toParcelValue(getDirection(), retStatus));
	}

	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}
}
