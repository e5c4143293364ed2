/*
 * Maps one stored report-session row, keyed by install_id and session_id, onto typed accessors
 * over the inherited get and set, with public static marker objects as column keys. Two
 * enum-valued properties are stored as integer codes: session_trigger through the shared Status
 * type and status through JobStatus, each converted in its setter and decoded in its getter.
 * Location is kept as three Double columns, latitude, longitude and horizontalAccuracy, next to
 * Integer, Boolean and String columns.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.Status;

/**
 * ORM entity for a report session.
 */
public class ReportSession extends ch.dorlevan.persistence.Entity {
	
	@ch.dorlevan.persistence.Column(name = "install_id",
  		primary = true,
  		type = ch.dorlevan.persistence.Column.Type.String)
	public final static Object INSTALL_ID = new Object();

	@ch.dorlevan.persistence.Column(name = "session_id",
			primary = true,
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object SESSION_ID = new Object(); 

	/**
	 * Holds the Status code of the trigger, while the status column holds a JobStatus code; the
	 * two use different conversions and are not interchangeable.
	 */
	@ch.dorlevan.persistence.Column(name = "session_trigger",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object SESSION_TRIGGER = new Object();
        
	@ch.dorlevan.persistence.Column(name = "timestamp",
  		type = ch.dorlevan.persistence.Column.Type.String)
	public final static Object TIMESTAMP = new Object();
	
	@ch.dorlevan.persistence.Column(name = "job_name",
			type = ch.dorlevan.persistence.Column.Type.String)
	public final static Object JOB_NAME = new Object();
				
	/**
	 * An Integer column separate from the primary key pair; the entity does not relate it to
	 * session_id.
	 */
	@ch.dorlevan.persistence.Column(name = "db_id",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object DB_ID = new Object();
				
	@ch.dorlevan.persistence.Column(name = "report_ended",
			type = ch.dorlevan.persistence.Column.Type.Boolean)
	public final static Object REPORT_ENDED = new Object();
				
	@ch.dorlevan.persistence.Column(name = "status",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object STATUS = new Object();
				
	@ch.dorlevan.persistence.Column(name = "latitude",
			type = ch.dorlevan.persistence.Column.Type.Double)
	public final static Object LATITUDE = new Object();
				
	@ch.dorlevan.persistence.Column(name = "longitude",
			type = ch.dorlevan.persistence.Column.Type.Double)
	public final static Object LONGITUDE = new Object();
				
	/**
	 * Integer column read and written unchanged; no decoding is applied to it here.
	 */
	@ch.dorlevan.persistence.Column(name = "data_technologies",
			type = ch.dorlevan.persistence.Column.Type.Integer)
	public final static Object DATA_TECHNOLOGIES = new Object();
				
	/**
	 * Spelled in camel case, unlike the other column names, and read back as a Double by
	 * getHorizontalAccuracy.
	 */
	@ch.dorlevan.persistence.Column(name = "horizontalAccuracy",
			type = ch.dorlevan.persistence.Column.Type.Double)
	public final static Object HORIZONTAL_ACCURACY = new Object();

	public Integer getDataTechnologies() {
		return (Integer)get(DATA_TECHNOLOGIES);
	}
	
	public Integer getDbId() {
		return (Integer)get(DB_ID);
	}
	
	public Double getHorizontalAccuracy() {
		return (Double)get(HORIZONTAL_ACCURACY);
	}
	
	public String getInstallId()
	{
		return (String)get(INSTALL_ID);
	}

	public String getJobName() {
		return (String)get(JOB_NAME);
	}
	
	public Double getLatitude() {
		return (Double)get(LATITUDE);
	}
	
	public Double getLongitude() {
		return (Double)get(LONGITUDE);
	}
	
	public Boolean getReportEnded() {
		return (Boolean)get(REPORT_ENDED);
	}
	
	public Integer getSessionId()
	{
		return (Integer)get(SESSION_ID);
	}

	/**
	 * The trigger is stored as its Status code. An unset column is passed to
	 * Status.fromCode as null.
	 */
	public Status getSessionTrigger()
	{
		return Status.fromCode((Integer)get(SESSION_TRIGGER));
	}

	/**
	 * Decodes the stored integer with JobStatus.fromCode; the column type is Integer, so setStatus
	 * writes the code rather than the enum itself.
	 */
	public JobStatus getStatus() {
		return JobStatus.fromCode((Integer)get(STATUS));
	}
	
	public String getTimestamp()
	{
		return (String)get(TIMESTAMP);
	}
	
	public void setDataTechnologies(Integer dataTechnologies) {
		set(DATA_TECHNOLOGIES, dataTechnologies);
	}
	
	public void setDbId(Integer dbId) {
		set(DB_ID, dbId);
	}
	
	public void setHorizontalAccuracy(Double horizontalAccuracy) {
		set(HORIZONTAL_ACCURACY, horizontalAccuracy);
	}
	
	public void setInstallId(String installId)
	{
		set(INSTALL_ID, installId);
	}

	public void setJobName(String jobName) {
		set(JOB_NAME, jobName);
	}
	
	public void setLatitude(Double latitude) {
		set(LATITUDE, latitude);
	}
	
	public void setLongitude(Double longitude) {
		set(LONGITUDE, longitude);
	}
	
	public void setReportEnded(Boolean reportEnded) {
		set(REPORT_ENDED, reportEnded);
	}
	
	public void setSessionId(Integer sessionId)
	{
		set(SESSION_ID, sessionId);
	}

	/**
	 * Stores Status.toCode of the trigger so getSessionTrigger can decode it with Status.fromCode.
	 */
	public void setSessionTrigger(Status trigger)
	{
		set(SESSION_TRIGGER, Status.toCode(trigger));
	}

	/**
	 * Stores JobStatus.toCode of the given status; how a null status is coded is left to
	 * JobStatus.toCode.
	 */
	public void setStatus(JobStatus status) {
		set(STATUS, JobStatus.toCode(status));
	}
	
	public void setTimestamp(String timestamp)
	{
		set(TIMESTAMP, timestamp);
	}
}
