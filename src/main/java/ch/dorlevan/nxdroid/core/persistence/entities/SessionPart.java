/*
 * Holds one part of a session, keyed by install_id, session_id and part_id, with start and end
 * seconds, a status and a trigger reason. Status reuses Session.SessionStatus and its integer
 * codes, so both tables share one status numbering. The trigger is stored as a NotificationReason
 * id.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.persistence.entities.Session.SessionStatus;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class SessionPart extends Entity {

	@Column (name = "install_id", type = Column.Type.String, primary = true)
	public final static Object INSTALL_ID = new Object();
	@Column (name = "session_id", type = Column.Type.Integer, primary = true)
	public final static Object SESSION_ID = new Object();
	@Column (name = "part_id", type = Column.Type.Integer, primary = true)
	public final static Object PART_ID = new Object();
	@Column (name = "start_sec", type = Column.Type.Integer)
	public final static Object START_SEC = new Object();
	@Column (name = "end_sec", type = Column.Type.Integer)
	public final static Object END_SEC = new Object();
	@Column (name = "status", type = Column.Type.Integer)
	public final static Object STATUS = new Object();
	@Column (name = "part_trigger", type = Column.Type.Integer)
	private final static Object PART_TRIGGER = new Object();

	public Integer getEndSec() {
		return get(END_SEC);
	}

	public String getInstallId() {
		return get(INSTALL_ID);
	}

	public Integer getPartId() {
		return get(PART_ID);
	}

	public NotificationReason getPartTrigger() {
		// Checks for null before calling fromId, so a row without a trigger reads as
		// NotificationReason.Unknown instead of passing null on.
		return get(PART_TRIGGER) != null ? NotificationReason.fromId(get(PART_TRIGGER)) : NotificationReason.Unknown;
	}

	public Integer getSessionId() {
		return get(SESSION_ID);
	}

	public Integer getStartSec() {
		return get(START_SEC);
	}

	/**
	 * Same mapping as Session.getStatus: null gives null, and a code outside 1 to 4 throws
	 * IllegalStateException.
	 */
	public SessionStatus getStatus() {
		return SessionStatus.fromCode(get(STATUS));
	}

	public void setEndSec(Integer endSec) {
		set(END_SEC, endSec);
	}

	public void setInstallId(String installId) {
		set(INSTALL_ID, installId);
	}

	public void setPartId(Integer partId) {
		set(PART_ID, partId);
	}

	/**
	 * Stores the id from NotificationReason.toId; getPartTrigger reverses it through fromId.
	 */
	public void setPartTrigger(NotificationReason reason) {
		set(PART_TRIGGER, NotificationReason.toId(reason));
	}

	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}

	public void setStartSec(Integer startSec) {
		set(START_SEC, startSec);
	}

	public void setStatus(SessionStatus status) {
		set(STATUS, SessionStatus.toCode(status));
	}
}
