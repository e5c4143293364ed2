/*
 * Holds one report task row. Each public static Object is a unique key object, and its @Column
 * annotation gives the stored column name, the storage type and whether the column is marked
 * primary. Accessors pass these keys to the inherited get and set. Plain numeric, text, boolean
 * and coordinate values go through unchanged. Test type, trigger, direction, call direction and
 * connectivity are turned into integer codes by helper methods on their own types before storing,
 * and turned back when read. The three columns marked primary are install_id, session_id and
 * timestamp.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.types.TestType;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class ReportTask extends Entity {

	/**
	 * Marked primary together with session_id and timestamp, so all three values together mark out
	 * a row. install_id and session_id carry the same column names and types as in Session.
	 */
	@Column (name = "install_id", type = Column.Type.String, primary = true)
	public final static Object INSTALL_ID = new Object();
	@Column (name = "session_id", type = Column.Type.Integer, primary = true)
	public final static Object SESSION_ID = new Object();
	/**
	 * Stored as text here, while SecondsDeviceStats keeps its timestamp as a Long, so values
	 * cannot be moved between the two without conversion.
	 */
	@Column (name = "timestamp", type = Column.Type.String, primary = true)
	public final static Object TIMESTAMP = new Object();
	/**
	 * Holds the code from TestType.toCode, not the enum itself; getType and setType do the
	 * conversion.
	 */
	@Column (name = "type", type = Column.Type.Integer)
	public final static Object TYPE = new Object();
	/**
	 * Holds the Status code written by setSessionTrigger, the same conversion Session uses for its
	 * own session_trigger column.
	 */
	@Column (name = "session_trigger", type = Column.Type.Integer)
	public final static Object SESSION_TRIGGER = new Object();
	@Column (name = "average", type = Column.Type.Integer)
	public final static Object AVERAGE = new Object();
	@Column (name = "maximum", type = Column.Type.Integer)
	public final static Object MAXIMUM = new Object();
	@Column (name = "transfer_duration", type = Column.Type.Integer)
	public final static Object TRANSFER_DURATION = new Object();
	@Column (name = "direction", type = Column.Type.Integer)
	public final static Object DIRECTION = new Object();
	@Column (name = "repetitions", type = Column.Type.Integer)
	public final static Object REPETITIONS = new Object();
	@Column (name = "exec_repetitions", type = Column.Type.Integer)
	public final static Object EXEC_REPETITIONS = new Object();
	@Column (name = "failed_repetitions", type = Column.Type.Integer)
	public final static Object FAILED_REPETITIONS = new Object();
	@Column (name = "task_ended", type = Column.Type.Boolean)
	public final static Object TASK_ENDED = new Object();
	@Column (name = "latitude", type = Column.Type.Double)
	public final static Object LATITUDE = new Object();
	@Column (name = "longitude", type = Column.Type.Double)
	public final static Object LONGITUDE = new Object();
	@Column (name = "horizontalAccuracy", type = Column.Type.Double)
	public final static Object HORIZONTAL_ACCURACY = new Object();
	@Column (name = "transfer_speed", type = Column.Type.Integer)
	public final static Object TRANSFER_SPEED = new Object();
	@Column (name = "failed_accessibility", type = Column.Type.Integer)
	public final static Object FAILED_ACCESSIBILITY = new Object();
	@Column (name = "failed_retainability", type = Column.Type.Integer)
	public final static Object FAILED_RETAINABILITY = new Object();
	@Column (name = "call_direction", type = Column.Type.Integer)
	public final static Object CALL_DIRECTION = new Object();
	@Column (name = "connectivity_type", type = Column.Type.Integer)
	public final static Object CONNECTIVITY_TYPE = new Object();

	/**
	 * Returns the boxed value as get yields it, with no zero substitution, unlike the counter
	 * getters of SecondsDeviceStats.
	 */
	public Integer getAverage() {
		return get(AVERAGE);
	}

	/**
	 * Reads the stored integer and lets CallDirection.fromCode map it; what an unknown or absent
	 * code becomes is decided there.
	 */
	public CallDirection getCallDirection() {
		return CallDirection.fromCode(get(CALL_DIRECTION));
	}

	/**
	 * Uses the parcel mapping of ConnectivityType, so the column holds whatever
	 * ConnectivityType.toParcel produced in setConnectivityType.
	 */
	public ConnectivityType getConnectivityType() {
		return ConnectivityType.fromParcel(get(CONNECTIVITY_TYPE));
	}

	/**
	 * Reverses setDirection through NetDirection.fromParcelValue. Both sides must agree on the
	 * parcel values, or stored rows will read back as a different direction.
	 */
	public NetDirection getDirection() {
		return NetDirection.fromParcelValue(get(DIRECTION));
	}

	public Integer getExecRepetitions() {
		return get(EXEC_REPETITIONS);
	}

	public Integer getFailedAccessibility() {
		return get(FAILED_ACCESSIBILITY);
	}

	public Integer getFailedRepetitions() {
		return get(FAILED_REPETITIONS);
	}

	public Integer getFailedRetainability() {
		return get(FAILED_RETAINABILITY);
	}

	public Double getHorizontalAccuracy() {
		return get(HORIZONTAL_ACCURACY);
	}

	public String getInstallId() {
		return get(INSTALL_ID);
	}

	public Double getLatitude() {
		return get(LATITUDE);
	}

	public Double getLongitude() {
		return get(LONGITUDE);
	}

	public Integer getMaximum() {
		return get(MAXIMUM);
	}

	public Integer getRepetitions() {
		return get(REPETITIONS);
	}

	public Integer getSessionId() {
		return get(SESSION_ID);
	}

	public Status getSessionTrigger() {
		return Status.fromCode(get(SESSION_TRIGGER));
	}

	public Boolean getTaskEnded() {
		return get(TASK_ENDED);
	}

	public String getTimestamp() {
		return get(TIMESTAMP);
	}

	public Integer getTransferDuration() {
		return get(TRANSFER_DURATION);
	}

	public Integer getTransferSpeed() {
		return get(TRANSFER_SPEED);
	}

	/**
	 * Reverses setType. Only the integer is stored, so if a TestType code is ever reassigned,
	 * older rows would be read with the new meaning.
	 */
	public TestType getType() {
		return TestType.fromCode(get(TYPE));
	}

	public void setAverage(Integer av) {
		set(AVERAGE, av);
	}

	/**
	 * Stores the code from CallDirection.toCode rather than the enum, which keeps the column at
	 * the Integer type declared on CALL_DIRECTION.
	 */
	public void setCallDirection(CallDirection pCallDirection) {
		set(CALL_DIRECTION, CallDirection.toCode(pCallDirection));
	}

	public void setConnectivityType(ConnectivityType connectivityType) {
		set(CONNECTIVITY_TYPE, ConnectivityType.toParcel(connectivityType));
	}

	public void setDirection(NetDirection direction) {
		set(DIRECTION, NetDirection.toParcelValue(direction));
	}

	public void setExecRepetitions(Integer pExecRepetitions) {
		set(EXEC_REPETITIONS, pExecRepetitions);
	}

	public void setFailedAccessibility(Integer pFailedAccessibility) {
		set(FAILED_ACCESSIBILITY, pFailedAccessibility);
	}

	public void setFailedRepetitions(Integer pFailedRepetitions) {
		set(FAILED_REPETITIONS, pFailedRepetitions);
	}

	public void setFailedRetainability(Integer pFailedRetainability) {
		set(FAILED_RETAINABILITY, pFailedRetainability);
	}

	public void setHorizontalAccuracy(Double pHorizontalAccuracy) {
		set(HORIZONTAL_ACCURACY, pHorizontalAccuracy);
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

	public void setMaximum(Integer pMaximum) {
		set(MAXIMUM, pMaximum);
	}

	public void setRepetitions(Integer pRepetitions) {
		set(REPETITIONS, pRepetitions);
	}

	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}

	public void setSessionTrigger(Status sessionTrigger) {
		set(SESSION_TRIGGER, Status.toCode(sessionTrigger));
	}

	public void setTaskEnded(Boolean pTaskEnded) {
		set(TASK_ENDED, pTaskEnded);
	}

	public void setTimestamp(String timeStamp) {
		set(TIMESTAMP, timeStamp);
	}

	public void setTransferDuration(Integer duration) {
		set(TRANSFER_DURATION, duration);
	}

	public void setTransferSpeed(Integer transferSpeed) {
		set(TRANSFER_SPEED, transferSpeed);
	}

	public void setType(TestType type) {
		set(TYPE,  TestType.toCode(type));
	}
}
