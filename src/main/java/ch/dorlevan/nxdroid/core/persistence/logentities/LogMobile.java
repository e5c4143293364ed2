/*
 * Maps one stored row of identifier strings onto the persistence library's Entity base, keyed by
 * an Integer session_id marked primary. Private static Object handles carry the @Column metadata
 * and are the keys given to the inherited get and set.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class LogMobile extends Entity {

	/**
	 * These handles are private, unlike LogLocationSummary's public ones, so outside code reaches
	 * these columns only through the getters and setters here.
	 */
	@Column(name = "session_id", type = Column.Type.Integer, primary = true)
	private static final Object SESSION_ID = new Object();

	@Column(name = "imsi", type = Column.Type.String)
	private static final Object IMSI = new Object();

	@Column(name = "imei", type = Column.Type.String)
	private static final Object IMEI = new Object();

	@Column(name = "udid", type = Column.Type.String)
	private static final Object UDID = new Object();

	public String getImei() {
		return (String) get(IMEI);
	}

	public String getImsi() {
		return (String) get(IMSI);
	}

	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}

	public String getUdid() {
		return (String) get(UDID);
	}

	public void setImei(String value) {
		set(IMEI, value);
	}

	public void setImsi(String value) {
		set(IMSI, value);
	}

	public void setSessionId(Integer value) {
		set(SESSION_ID, value);
	}

	public void setUdid(String value) {
		set(UDID, value);
	}
}
