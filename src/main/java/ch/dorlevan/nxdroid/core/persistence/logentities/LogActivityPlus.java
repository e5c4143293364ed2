/*
 * Maps an activity-log row with the same seven columns, the same key fields and the same accessors
 * as LogActivity, but as a separate Entity subclass. The row is keyed by session_id and
 * secs_elapsed, and it carries Boolean flags for IP and radio activity in each direction plus user
 * activity. Equality looks only at those flags.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class LogActivityPlus extends Entity {

	@Column(name = "secs_elapsed", type = Type.Integer, primary = true)
	public static final Object SECS_ELAPSED = new Object();

	@Column(name = "session_id", type = Type.Integer, primary = true)
	public static final Object SESSION_ID = new Object();

	@Column(name = "activity_ip_up", type = Type.Boolean)
	public static final Object ACTIVITY_IP_UP = new Object();

	@Column(name = "activity_ip_down", type = Type.Boolean)
	public static final Object ACTIVITY_IP_DOWN = new Object();

	@Column(name = "activity_radio_up", type = Type.Boolean)
	public static final Object ACTIVITY_RADIO_UP = new Object();

	@Column(name = "activity_radio_down", type = Type.Boolean)
	public static final Object ACTIVITY_RADIO_DOWN = new Object();

	@Column(name = "user_activity", type = Type.Boolean)
	public static final Object USER_ACTIVITY = new Object();

	/**
	 * Compares only the five flags, never the key columns. The cast is to LogActivityPlus, so
	 * passing a LogActivity throws ClassCastException even when every flag matches. Each flag of
	 * this object must be non-null before equals is called.
	 */
	@Override
	public boolean equals(Object o) {
		LogActivityPlus l = (LogActivityPlus) o;
		return getActivityIpUp().equals(l.getActivityIpUp())
				&& getActivityIpDown().equals(l.getActivityIpDown())
				&& getActivityRadioUp().equals(l.getActivityRadioUp())
				&& getActivityRadioDown().equals(l.getActivityRadioDown())
				&& getUserActivity().equals(l.getUserActivity());
	}

	public Boolean getActivityIpDown() {
		return (Boolean) get(ACTIVITY_IP_DOWN);
	}

	public Boolean getActivityIpUp() {
		return (Boolean) get(ACTIVITY_IP_UP);
	}

	public Boolean getActivityRadioDown() {
		return (Boolean) get(ACTIVITY_RADIO_DOWN);
	}

	public Boolean getActivityRadioUp() {
		return (Boolean) get(ACTIVITY_RADIO_UP);
	}

	public Integer getSecsElapsed() {
		return (Integer) get(SECS_ELAPSED);
	}

	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}

	public Boolean getUserActivity() {
		return (Boolean) get(USER_ACTIVITY);
	}

	public void setActivityIpDown(Boolean activityIpDown) {
		set(ACTIVITY_IP_DOWN, activityIpDown);
	}

	public void setActivityIpUp(Boolean activityIpUp) {
		set(ACTIVITY_IP_UP, activityIpUp);
	}

	public void setActivityRadioDown(Boolean activityRadioDown) {
		set(ACTIVITY_RADIO_DOWN, activityRadioDown);
	}

	public void setActivityRadioUp(Boolean activityRadioUp) {
		set(ACTIVITY_RADIO_UP, activityRadioUp);
	}

	public void setSecsElapsed(Integer secsElapsed) {
		set(SECS_ELAPSED, secsElapsed);
	}

	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}

	public void setUserActivity(Boolean userActivity) {
		set(USER_ACTIVITY, userActivity);
	}
}
