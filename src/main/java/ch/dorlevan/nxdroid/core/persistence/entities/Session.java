/*
 * Holds one session row, keyed by install_id and session_id, with its trigger, license, status,
 * retry count, version details and flush bookkeeping, read and written through the inherited get
 * and set under the annotated key objects. Enum values are stored as integer codes: the trigger
 * via Status, the license via License2, and the status via the nested SessionStatus. SessionStatus
 * keeps its mapping in toCode and fromCode, which SessionPart also uses. The USER_PROFILE and
 * LAST_TIME_FLUSHED keys are private, so other code reaches those columns only through their
 * accessors.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class Session extends Entity {

	@Column (name = "install_id", type = Column.Type.String, primary = true)
	public final static Object INSTALL_ID = new Object();
	@Column (name = "session_id", type = Column.Type.Integer, primary = true)
	public final static Object SESSION_ID = new Object();
	@Column (name = "session_trigger", type = Column.Type.Integer)
	public final static Object SESSION_TRIGGER = new Object();
	@Column (name = "db_id", type = Column.Type.Integer)
	public final static Object DB_ID = new Object();
	/**
	 * Holds the SessionStatus code produced by SessionStatus.toCode; getStatus throws for any
	 * stored value outside 1 to 4.
	 */
	@Column (name = "status", type = Column.Type.Integer)
	public final static Object STATUS = new Object();
	/**
	 * Holds the License2 code; getLicense and setLicense convert between the enum and this
	 * integer.
	 */
	@Column (name = "license", type = Column.Type.Integer)
	public final static Object LICENSE = new Object();
	@Column (name = "invalidated", type = Column.Type.Boolean)
	public final static Object INVALIDATED = new Object();
	@Column (name = "tries", type = Column.Type.Integer)
	public final static Object TRIES = new Object();
	@Column (name = "data_technologies", type = Column.Type.Integer)
	public final static Object DATA_TECHNOLOGIES = new Object();
	/**
	 * Daily timestamp is text, like ReportTask's timestamp, while part_end_secs next to it is an
	 * Integer.
	 */
	@Column (name = "daily_timestamp", type = Column.Type.String)
	public final static Object DAILY_TIMESTAMP = new Object();
	@Column (name = "part_end_secs", type = Column.Type.Integer)
	public final static Object PART_END_SECS = new Object();
	@Column (name = "part_count", type = Column.Type.Integer)
	public final static Object PART_COUNT = new Object();
	@Column (name = "only_call_task", type = Column.Type.Boolean)
	public final static Object ONLY_CALL_TASK = new Object();
	@Column (name = "power_on_detected", type = Column.Type.Boolean)
	public final static Object POWER_ON_DETECTED = new Object();
	@Column (name = "update_version_detected", type = Column.Type.Boolean)
	public final static Object UPDATE_VERSION_DETECTED = new Object();
	@Column (name = "nxdroid_version", type = Column.Type.String)
	public final static Object NXDROID_VERSION = new Object();
	@Column (name = "old_version", type = Column.Type.String)
	public final static Object OLD_VERSION = new Object();
	@Column (name = "new_version", type = Column.Type.String)
	public final static Object NEW_VERSION = new Object();
	@Column (name = "user_profile", type = Column.Type.String)
	private final static Object USER_PROFILE = new Object();
	@Column (name = "last_time_flushed", type = Column.Type.Long)
	private final static Object LAST_TIME_FLUSHED = new Object();

	public String getDailyTimestamp() {
		return get(DAILY_TIMESTAMP);
	}

	public Integer getDataTechnologies() {
		return get(DATA_TECHNOLOGIES);
	}

	public Integer getDbId() {
		return get(DB_ID);
	}

	public String getInstallId() {
		return get(INSTALL_ID);
	}

	public Boolean getInvalidated() {
		return get(INVALIDATED);
	}
	public Long getLastTimeFlushed() {
		return get(LAST_TIME_FLUSHED);
	}

	public License2 getLicense() {
		return License2.fromCode(get(LICENSE));
	}

	public String getNewVersion() {
		return get(NEW_VERSION);
	}

	public String getNxDroidVersion() {
		return get(NXDROID_VERSION);
	}

	public String getOldVersion() {
		return get(OLD_VERSION);
	}

	public Boolean getOnlyCallTask() {
		return get(ONLY_CALL_TASK);
	}

	public Integer getPartCount() {
		return get(PART_COUNT);
	}

	public Boolean getPowerOnDetected() {
		return get(POWER_ON_DETECTED);
	}

	public Integer getSessionId() {
		return get(SESSION_ID);
	}

	public Status getSessionTrigger() {
		return Status.fromCode(get(SESSION_TRIGGER));
	}

	/**
	 * Converts through SessionStatus.fromCode, so a null column gives a null status, and a code
	 * outside 1 to 4 raises IllegalStateException when read.
	 */
	public SessionStatus getStatus() {
		return SessionStatus.fromCode(get(STATUS));
	}

	public Integer getTries() {
		return get(TRIES);
	}

	public Boolean getUpdateVersionDetected() {
		return get(UPDATE_VERSION_DETECTED);
	}

	public String getUserProfile() {
		return get(USER_PROFILE);
	}

	public void setDailyTimestamp(String dailyTimestamp) {
		set(DAILY_TIMESTAMP, dailyTimestamp);
	}

	public void setDataTechnologies(Integer dataTechnologies) {
		set(DATA_TECHNOLOGIES, dataTechnologies);
	}

	public void setDbId(Integer dbId) {
		set(DB_ID, dbId);
	}

	public void setInstallId(String installId) {
		set(INSTALL_ID, installId);
	}

	public void setInvalidated(Boolean invalidated) {
		set(INVALIDATED, invalidated);
	}

	public void setLastTimeFlushed(Long lastTime) {
		set(LAST_TIME_FLUSHED, lastTime);
	}

	public void setLicense(License2 license) {
		set(LICENSE, License2.toCode(license));
	}

	public void setNewVersion(String newVersion) {
		set(NEW_VERSION, newVersion);
	}

	public void setNxDroidVersion(String nxDroidVersion) {
		set(NXDROID_VERSION, nxDroidVersion);
	}

	public void setOldVersion(String oldVersion) {
		set(OLD_VERSION, oldVersion);
	}

	public void setOnlyCallTask(Boolean onlyCallTask) {
		set(ONLY_CALL_TASK, onlyCallTask);
	}

	public void setPartCount(Integer partCount) {
		set(PART_COUNT, partCount);
	}

	public void setPowerOnDetected(Boolean powerOnDetected) {
		set(POWER_ON_DETECTED, powerOnDetected);
	}

	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}

	public void setSessionTrigger(Status trigger) {
		set(SESSION_TRIGGER, Status.toCode(trigger));
	}

	/**
	 * Converts before storing, so the column receives the integer from SessionStatus.toCode, never
	 * the enum itself.
	 */
	public void setStatus(SessionStatus status) {
		set(STATUS, SessionStatus.toCode(status));
	}

	public void setTries(Integer tries) {
		set(TRIES, tries);
	}

	public void setUpdateVersionDetected(Boolean updateVersionDetected) {
		set(UPDATE_VERSION_DETECTED, updateVersionDetected);
	}

	public void setUserProfile(String profile) {
		set(USER_PROFILE, profile);
	}

	/**
	 * States persisted as the explicit integer codes below, not as ordinal or name. Reordering the
	 * constants leaves stored rows readable, but changing a case number in either method would
	 * not.
	 */
	public enum SessionStatus {

		Logging,
		WaitingFlush,
		Flushed,
		Closing;

		// Maps a status to the integer value stored in the status column.
		public static int toCode(SessionStatus pStatus) {
			int status;
			// A null pStatus throws NullPointerException here, because switching on a null enum
			// does so before any case is tried.
			switch (pStatus) {
			case Logging:
				status = 1;
				break;
			case WaitingFlush:
				status = 2;
				break;
			case Flushed:
				status = 3;
				break;
			case Closing:
				status = 4;
				break;
			// Returned only for a constant without its own case; with the four listed it is not
			// reached. fromCode would throw on 99, so a new constant needs a case in both methods.
			default:
				status = 99;
				break;
			}
			return status;
		}

		// Maps a stored status column value back to a status; null stays null.
		public static SessionStatus fromCode(Integer type) {
			// Starts as null so that a null code skips the switch and returns null, since
			// switching on a null Integer would unbox it and throw.
			SessionStatus sessionStatus = null;
			if (type != null) {
				switch (type) {
				case 1:
					sessionStatus = SessionStatus.Logging;
					break;
				case 2:
					sessionStatus = SessionStatus.WaitingFlush;
					break;
				case 3:
					sessionStatus = SessionStatus.Flushed;
					break;
				case 4:
					sessionStatus = SessionStatus.Closing;
					break;
				default:
					// Any code other than 1 to 4 ends here. For example, a stored 99 from the
					// default branch of toCode raises this exception rather than yielding a value.
					throw new IllegalStateException("Unknown Status parcel value " + type);
				}
			}
			return sessionStatus;
		}
	}
}
