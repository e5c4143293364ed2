/*
 * Maps one active-call log row to typed Java values on top of Entity. Each static Object field is
 * a key passed to the inherited get and set. Its @Column annotation gives the column name, its
 * storage type and whether it belongs to the primary key. Most accessors cast or pass values
 * straight through. Direction, access status and retainability status are stored as integers and
 * converted through CallDirection and the CallStatus enums. Both statuses are encoded against the
 * direction currently stored, so direction has to be set before either of them.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class LogActiveCall extends Entity {

	/**
	 * SECS_ELAPSED and SESSION_ID are the two columns marked primary, so a row is identified by
	 * the pair of session and elapsed seconds.
	 */
	@Column(name = "SECS_ELAPSED", type = Type.Integer, primary = true)
	private static final Object SECS_ELAPSED = new Object();

	@Column(name = "session_id", type = Type.Integer, primary = true)
	private static final Object SESSION_ID = new Object();

	/**
	 * Holds the integer from CallDirection.toCode. The status getters and setters read it back to
	 * encode and decode their own columns.
	 */
	@Column(name = "direction", type = Type.Integer)
	private static final Object DIRECTION = new Object();

	/**
	 * Holds the integer that AccessStatus.toParcelValue produced for the direction stored at the
	 * moment of setting, so read it only through getAccessStatus.
	 */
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

	@Column(name = "task_id", type = Type.Integer)
	private static final Object TASK_ID = new Object();

	@Column(name = "repetition", type = Type.Integer)
	private static final Object REPETITION = new Object();

	@Column(name = "jitter", type = Type.Integer)
	private static final Object JITTER = new Object();

	@Column(name = "jitterRepetitions", type = Type.Integer)
	private static final Object JITTER_REPETITIONS = new Object();

	@Column(name = "repetitions", type = Type.Integer)
	private static final Object REPETITIONS = new Object();

	@Column(name = "activity_starts", type = Type.Integer)
	private static final Object ACTIVITY_STARTS = new Object();

	@Column(name = "activity_ends", type = Type.Integer)
	private static final Object ACTIVITY_ENDS = new Object();

	@Column(name = "task_group", type = Type.Integer)
	private static final Object TASK_GROUP = new Object();

	/**
	 * This is the only String column in this entity; every other column here is declared Integer.
	 */
	@Column(name = "phoneNumber", type = Type.String)
	private static final Object PHONE_NUMBER = new Object();

	@Column(name = "total_call_duration", type = Type.Integer)
	private static final Object TOTAL_CALL_DURATION = new Object();

	@Column(name = "configured_call_duration", type = Type.Integer)
	private static final Object CONFIGURED_CALL_DURATION = new Object();

	/**
	 * Decodes with the direction stored now. If the direction was changed after the status was
	 * set, the same stored number can decode to a different status.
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

	public Integer getActivityEnds() {
		return (Integer) get(ACTIVITY_ENDS);
	}

	public Integer getActivityStarts() {
		return (Integer) get(ACTIVITY_STARTS);
	}

	public Integer getConfiguredCallDuration() {
		return (Integer) get(CONFIGURED_CALL_DURATION);
	}

	/**
	 * The cast means the column must hold an Integer or null, otherwise ClassCastException is
	 * thrown; the number-to-enum mapping is left to fromCode.
	 */
	public CallDirection getDirection() {
		return CallDirection.fromCode((Integer) get(DIRECTION));
	}

	public Integer getJitter() {
		return (Integer) get(JITTER);
	}

	public Integer getJitterRepetitions() {
		return (Integer) get(JITTER_REPETITIONS);
	}

	public String getPhoneNumber() {
		return (String) get(PHONE_NUMBER);
	}

	public Integer getRepetition() {
		return (Integer) get(REPETITION);
	}

	public Integer getRepetitions() {
		return (Integer) get(REPETITIONS);
	}

	public Integer getRetDuration() {
		return (Integer) get(RET_DURATION);
	}

	public RetainabilityStatus getRetStatus() {
		return RetainabilityStatus.fromParcelValue(getDirection(),
				(Integer) get(RET_STATUS));
	}

	public Integer getSecsElapsed() {
		return (Integer) get(SECS_ELAPSED);
	}

	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}

	public Integer getTaskGroup() {
		return (Integer) get(TASK_GROUP);
	}

	public Integer getTaskId() {
		return (Integer) get(TASK_ID);
	}

	public Integer getTotalCallDuration() {
		return (Integer) get(TOTAL_CALL_DURATION);
	}

	/**
	 * Encodes with getDirection(), so call setDirection first. A status set before the direction
	 * is encoded against whatever direction was stored at that time.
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

	public void setActivityEnds(Integer activityEnds) {
		set(ACTIVITY_ENDS, activityEnds);
	}

	public void setActivityStarts(Integer activityStarts) {
		set(ACTIVITY_STARTS, activityStarts);
	}

	public void setConfiguredCallDuration(Integer configuredCallDuration) {
		set(CONFIGURED_CALL_DURATION, configuredCallDuration);
	}

	/**
	 * Changing the direction does not re-encode an access or retainability status already stored.
	 */
	public void setDirection(CallDirection direction) {
		set(DIRECTION, CallDirection.toCode(direction));
	}

	public void setJitter(Integer jitter) {
		set(JITTER, jitter);
	}

	public void setJitterRepetitions(Integer jitterRepetitions) {
		set(JITTER_REPETITIONS, jitterRepetitions);
	}

	public void setPhoneNumber(String phoneNumber) {
		set(PHONE_NUMBER, phoneNumber);
	}

	public void setRepetition(Integer repetition) {
		set(REPETITION, repetition);
	}

	public void setRepetitions(Integer repetitions) {
		set(REPETITIONS, repetitions);
	}

	public void setRetDuration(Integer retDuration) {
		set(RET_DURATION, retDuration);
	}

	/**
	 * The same ordering rule as setAccessStatus applies, because the encoding depends on the
	 * direction read at this moment.
	 */
	public void setRetStatus(RetainabilityStatus retStatus) {
		set(RET_STATUS,
				RetainabilityStatus.toParcelValue(getDirection(), retStatus));
	}

	public void setSecsElapsed(Integer secsElapsed) {
		set(SECS_ELAPSED, secsElapsed);
	}

	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}

	public void setTaskGroup(Integer taskGroup) {
		set(TASK_GROUP, taskGroup);
	}

	public void setTaskId(Integer taskId) {
		set(TASK_ID, taskId);
	}

	public void setTotalCallDuration(Integer totalCallDuration) {
		set(TOTAL_CALL_DURATION, totalCallDuration);
	}
}
