package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

/**
 * One layer 3 message seen during a session, with the same shape as LogRwinZero: keyed by a single
 * Long that SessionLogger packs from the second and the message end time.
 */
public class LogL3Info extends Entity {

	@Column(name="key", type=Type.Long, primary=true)
	private static final Object KEY = new Object();
	public Long getKey() { return (Long) get(KEY); }
	public void setKey(Long value) { set(KEY, value); }

	@Column(name="secs_elapsed", type=Type.Integer)
	public static final Object SECS_ELAPSED = new Object();
	public Integer getSecsElapsed() { return (Integer) get(SECS_ELAPSED); }
	public void setSecsElapsed(Integer value) { set(SECS_ELAPSED, value); }

	@Column(name="session_id", type=Type.Integer)
	public static final Object SESSION_ID = new Object();
	public Integer getSessionId() { return (Integer) get(SESSION_ID); }
	public void setSessionId(Integer value) { set(SESSION_ID, value); }

	@Column(name="message_timestamp", type=Type.Long)
	public static final Object MESSAGE_TIMESTAMP = new Object();
	public Long getMessageTimestamp() { return (Long) get(MESSAGE_TIMESTAMP); }
	public void setMessageTimestamp(Long value) { set(MESSAGE_TIMESTAMP, value); }

	@Column(name="info_key", type=Type.String)
	public static final Object INFO_KEY = new Object();
	public String getInfoKey() { return (String) get(INFO_KEY); }
	public void setInfoKey(String value) { set(INFO_KEY, value); }

	@Column(name="info_value", type=Type.String)
	public static final Object INFO_VALUE = new Object();
	public String getInfoValue() { return (String) get(INFO_VALUE); }
	public void setInfoValue(String value) { set(INFO_VALUE, value); }
}
