/*
 * Holds one session's job-run log record as a column-keyed entity. Each static Object field is an
 * identity token whose @Column annotation gives the column name, type and primary flag, and every
 * accessor reads or writes through the inherited get and set with that token. Numbers and strings
 * pass through unchanged. Job status, license and session trigger are kept as integer codes and
 * converted with their types' fromCode and toCode on each access. session_id is the only column
 * marked primary.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class LogNxRay extends Entity {
    /**
     * Each token is a distinct new Object(), so the tokens differ by identity alone; two fields
     * sharing one instance would read and write the same value.
     */
    @Column(name = "session_id", type = Column.Type.Integer, primary = true)
    private static final Object SESSION_ID = new Object();

    @Column(name = "install_id", type = Column.Type.String)
    private static final Object INSTALL_ID = new Object();

    @Column(name = "version", type = Column.Type.String)
    private static final Object VERSION = new Object();

    @Column(name = "license", type = Column.Type.Integer)
    private static final Object LICENSE = new Object();

    @Column(name = "job_id", type = Column.Type.Integer)
    private static final Object JOB_ID = new Object();

    @Column(name = "job_name", type = Column.Type.String)
    private static final Object JOB_NAME = new Object();

    @Column(name = "secs_elapsed", type = Column.Type.Integer)
    private static final Object SECS_ELAPSED = new Object();

    @Column(name = "job_cycle", type = Column.Type.Integer)
    private static final Object JOB_CYCLE = new Object();

    @Column(name = "total_cycles", type = Column.Type.Integer)
    private static final Object TOTAL_CYCLES = new Object();

    @Column(name = "job_status", type = Column.Type.Integer)
    private static final Object JOB_STATUS = new Object();

    @Column(name = "session_trigger", type = Column.Type.Integer)
    private static final Object SESSION_TRIGGER = new Object();

    @Column(name = "user_profile", type = Column.Type.String)
    private static final Object USER_PROFILE = new Object();

    /**
     * The four activity thresholds are stored as plain Integers, with no conversion or range check
     * in their getters or setters.
     */
    @Column(name = "activity_radio_upload_threshold", type = Column.Type.Integer)
    private static final Object ACTIVITY_RADIO_UPLOAD_THRESHOLD = new Object();

    @Column(name = "activity_radio_download_threshold", type = Column.Type.Integer)
    private static final Object ACTIVITY_RADIO_DOWNLOAD_THRESHOLD = new Object();

    @Column(name = "activity_ip_upload_threshold", type = Column.Type.Integer)
    private static final Object ACTIVITY_IP_UPLOAD_THRESHOLD = new Object();

    @Column(name = "activity_ip_download_threshold", type = Column.Type.Integer)
    private static final Object ACTIVITY_IP_DOWNLOAD_THRESHOLD = new Object();

    /**
     * Getters cast the stored value to the column's Java type, so a value of another type stored
     * under this key would fail here with a ClassCastException.
     */
    public Integer getActivityIpDownloadThreshold() {
        return (Integer) get(ACTIVITY_IP_DOWNLOAD_THRESHOLD);
    }

    public Integer getActivityIpUploadThreshold() {
        return (Integer) get(ACTIVITY_IP_UPLOAD_THRESHOLD);
    }

    public Integer getActivityRadioDownloadThreshold() {
        return (Integer) get(ACTIVITY_RADIO_DOWNLOAD_THRESHOLD);
    }

    public Integer getActivityRadioUploadThreshold() {
        return (Integer) get(ACTIVITY_RADIO_UPLOAD_THRESHOLD);
    }

    public String getInstallId() {
        return (String) get(INSTALL_ID);
    }

    public Integer getJobCycle() {
        return (Integer) get(JOB_CYCLE);
    }

    public Integer getJobId() {
        return (Integer) get(JOB_ID);
    }

    public String getJobName() {
        return (String) get(JOB_NAME);
    }

    /**
     * The column holds the integer from JobStatus.toCode, so fromCode must map back every code
     * setJobStatus can write for a status to round-trip unchanged; getLicense and
     * getSessionTrigger depend on their types in the same way.
     */
    public JobStatus getJobStatus() {
        return JobStatus.fromCode((Integer) get(JOB_STATUS));
    }

    public License2 getLicense() {
        return License2.fromCode((Integer) get(LICENSE));
    }

    public Integer getSecsElapsed() {
        return (Integer) get(SECS_ELAPSED);
    }

    public Integer getSessionId() {
        return (Integer) get(SESSION_ID);
    }

    public Status getSessionTrigger() {
        return Status.fromCode((Integer) get(SESSION_TRIGGER));
    }

    public Integer getTotalCycles() {
        return (Integer) get(TOTAL_CYCLES);
    }

    public String getUserProfile() {
        return (String) get(USER_PROFILE);
    }

    public String getVersion() {
        return (String) get(VERSION);
    }

    public void setActivityIpDownloadThreshold(Integer value) {
        set(ACTIVITY_IP_DOWNLOAD_THRESHOLD, value);
    }

    public void setActivityIpUploadThreshold(Integer value) {
        set(ACTIVITY_IP_UPLOAD_THRESHOLD, value);
    }

    public void setActivityRadioDownloadThreshold(Integer value) {
        set(ACTIVITY_RADIO_DOWNLOAD_THRESHOLD, value);
    }

    public void setActivityRadioUploadThreshold(Integer value) {
        set(ACTIVITY_RADIO_UPLOAD_THRESHOLD, value);
    }

    /**
     * Writes the same version column as setVersion, so whichever of the two runs last decides what
     * getVersion returns.
     */
    public void setDriverVersion(String value) {
        set(VERSION, value);
    }

    public void setInstallId(String value) {
        set(INSTALL_ID, value);
    }

    public void setJobCycle(Integer value) {
        set(JOB_CYCLE, value);
    }

    public void setJobId(Integer value) {
        set(JOB_ID, value);
    }

    public void setJobName(String value) {
        set(JOB_NAME, value);
    }

    /**
     * Stores JobStatus.toCode(jobStatus) rather than the object itself, which matches the Integer
     * type declared for job_status.
     */
    public void setJobStatus(JobStatus jobStatus) {
        set(JOB_STATUS, JobStatus.toCode(jobStatus));
    }

    public void setLicense(License2 license) {
        set(LICENSE, License2.toCode(license));
    }

    public void setSecsElapsed(Integer value) {
        set(SECS_ELAPSED, value);
    }

    public void setSessionId(Integer value) {
        set(SESSION_ID, value);
    }

    public void setSessionTrigger(Status sessionTrigger) {
        set(SESSION_TRIGGER, Status.toCode(sessionTrigger));
    }

    public void setTotalCycles(Integer value) {
        set(TOTAL_CYCLES, value);
    }

    public void setUserProfile(String value) {
        set(USER_PROFILE, value);
    }

    public void setVersion(String value) {
        set(VERSION, value);
    }
}
