/*
 * Holds one session log row as an Entity, keyed by secs_elapsed, session_id and status together.
 * Most columns are plain Integer or String values read and written under per-column token objects
 * through the inherited get/set. The status column instead converts between SessionEvent and its
 * integer code on each access. Several tokens are private, so other code reaches those columns
 * only through the accessors.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class LogSession extends Entity {
	
	@Column(name="secs_elapsed", type=Type.Integer, primary=true)
	public static final Object SECS_ELAPSED = new Object();
	public Integer getSecsElapsed() { return (Integer) get(SECS_ELAPSED); }
	public void setSecsElapsed(Integer value) { set(SECS_ELAPSED, value); }
	
	@Column(name="session_id", type=Type.Integer, primary=true)
	private static final Object SESSION_ID = new Object();
	public Integer getSessionId() { return (Integer) get(SESSION_ID); }
	public void setSessionId(Integer value) { set(SESSION_ID, value); }
	
	/**
	 * status is part of the key, so one session can log several different events at the same
	 * elapsed second. For example, the same session and second with two different status codes
	 * give two distinct rows.
	 */
	@Column(name="status", type=Type.Integer, primary=true)
	public static final Object STATUS = new Object();
	/**
	 * The column holds the integer from SessionEvent.toCode, and the getter maps it back with
	 * fromCode on every call. What an unset or unknown code returns is therefore up to fromCode.
	 */
	public SessionEvent getStatus() { return SessionEvent.fromCode((Integer) get(STATUS)); }
	public void setStatus(SessionEvent status) { set(STATUS, SessionEvent.toCode(status)); }
	
	/**
	 * The timestamp is kept as text, and no format is applied or checked here.
	 */
	@Column(name="timestamp", type=Type.String)
	private static final Object TIMESTAMP = new Object();
	public String getTimestamp() { return (String) get(TIMESTAMP); }
	public void setTimestamp(String value) { set(TIMESTAMP, value); }
	
	@Column(name="apn", type=Type.String)
	private static final Object APN = new Object();
	public String getApn() { return (String) get(APN); }
	public void setApn(String value) { set(APN, value); }
	
	@Column(name="ip_address", type=Type.String)
	private static final Object IP_ADDRESS = new Object();
	public String getIpAddress() { return (String) get(IP_ADDRESS); }
	public void setIpAddress(String value) { set(IP_ADDRESS, value); }
	
	@Column(name="subnet_mask", type=Type.String)
	private static final Object SUBNET_MASK = new Object();
	public String getSubnetMask() { return (String) get(SUBNET_MASK); }
	public void setSubnetMask(String value) { set(SUBNET_MASK, value); }
	
	@Column(name="default_gateway", type=Type.String)
	private static final Object DEFAULT_GATEWAY = new Object();
	public String getDefaultGateway() { return (String) get(DEFAULT_GATEWAY); }
	public void setDefaultGateway(String value) { set(DEFAULT_GATEWAY, value); }
	
	@Column(name="connection_delay", type=Type.Integer)
	private static final Object CONNECTION_DELAY = new Object();
	public Integer getConnectionDelay() { return (Integer) get(CONNECTION_DELAY); }
	public void setConnectionDelay(Integer value) { set(CONNECTION_DELAY, value); }
}
