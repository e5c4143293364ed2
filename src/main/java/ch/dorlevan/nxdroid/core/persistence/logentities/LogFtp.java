/*
 * Holds one FTP test result row in the Entity key/value store. Each private static token,
 * annotated with its column name and type, is the key its typed getter and setter pass to the
 * inherited get and set. Plain values are stored as given. Direction and the two status columns
 * are turned into integers on write, through NetDirection.toParcelValue and TaskStatus.toCode, and
 * back on read, through fromParcelValue and fromCode. Because the tokens are private, other
 * classes cannot name them and reach the columns through these accessors.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

/**
 * Entity used to define the log structure that is used to save ftp log values.
 */
public class LogFtp extends Entity {
    /**
     * secs_elapsed and session_id carry setToIndexColumn = true, while LogEvents marks its
     * matching pair primary = true. Both are plain Integers set only through their own setters.
     */
    @Column(name = "secs_elapsed", type = Column.Type.Integer, setToIndexColumn = true)
    private static final Object SECS_ELAPSED = new Object();
	@Column(name = "session_id", type = Column.Type.Integer, setToIndexColumn = true)
	private static final Object SESSION_ID = new Object();
    @Column(name = "task_id", type = Column.Type.Integer)
    private static final Object TASK_ID = new Object();
    /**
     * repetition and the later repetitions are separate columns with separate tokens, as are
     * jitter and jitterRepetitions. jitterRepetitions is the one column name written in camel
     * case. Mixing up the tokens writes into the wrong column.
     */
    @Column(name = "repetition", type = Column.Type.Integer)
    private static final Object REPETITION = new Object();
    @Column(name = "host", type = Column.Type.String)
    private static final Object HOST = new Object();
    /**
     * file_size is the only Long column in this class, so setFileSize takes a Long and getFileSize
     * casts to Long.
     */
    @Column(name = "file_size", type = Column.Type.Long)
    private static final Object FILE_SIZE = new Object();
    /**
     * Declared Integer because the setter stores the NetDirection parcel value, not the enum.
     */
    @Column(name = "direction", type = Column.Type.Integer)
    private static final Object DIRECTION = new Object();
    @Column(name = "active_ftp", type = Column.Type.Boolean)
    private static final Object ACTIVE_FTP = new Object();
    @Column(name = "connection_delay", type = Column.Type.Integer)
    private static final Object CONNECTION_DELAY = new Object();
    /**
     * Both status columns hold TaskStatus codes as Integer, written with toCode and read with
     * fromCode.
     */
    @Column(name = "connection_status", type = Column.Type.Integer)
    private static final Object CONNECTION_STATUS = new Object();
    @Column(name = "transfer_duration", type = Column.Type.Integer)
    private static final Object TRANSFER_DURATION = new Object();
    @Column(name = "transfer_status", type = Column.Type.Integer)
    private static final Object TRANSFER_STATUS = new Object();
    @Column(name = "jitter", type = Column.Type.Integer)
    private static final Object JITTER = new Object();
    @Column(name = "jitterRepetitions", type = Column.Type.Integer)
    private static final Object JITTER_REPETITIONS = new Object();
    @Column(name = "repetitions", type = Column.Type.Integer)
    private static final Object REPETITIONS = new Object();
    @Column(name = "activity_starts", type = Column.Type.Integer)
    private static final Object ACTIVITY_STARTS = new Object();
    @Column(name = "activity_ends", type = Column.Type.Integer)
    private static final Object ACTIVITY_ENDS = new Object();
    @Column(name = "task_group", type = Column.Type.Integer)
    private static final Object TASK_GROUP = new Object();

    /**
     * Each plain getter returns the stored object cast to its column type. A null stays null, and
     * a value of another type under the same token makes the cast throw ClassCastException.
     */
    public Boolean getActiveFtp() {
        return (Boolean)this.get(ACTIVE_FTP);
    }

    public Integer getActivityEnds() {
        return (Integer)this.get(ACTIVITY_ENDS);
    }

    public Integer getActivityStarts() {
        return (Integer)this.get(ACTIVITY_STARTS);
    }

    public Integer getConnectionDelay() {
        return (Integer)this.get(CONNECTION_DELAY);
    }

    /**
     * Reads the integer code and maps it back with TaskStatus.fromCode. getTransferStatus does the
     * same for its own column.
     */
    public TaskStatus getConnectionStatus() {
        return TaskStatus.fromCode((Integer)this.get(CONNECTION_STATUS));
    }

    /**
     * Turns the stored integer back into a NetDirection with fromParcelValue, the counterpart of
     * the toParcelValue call in setDirection.
     */
    public NetDirection getDirection() {
        return NetDirection.fromParcelValue((Integer)this.get(DIRECTION));
    }

    public Long getFileSize() {
        return (Long)this.get(FILE_SIZE);
    }

    public String getHost() {
        return (String)this.get(HOST);
    }

    public Integer getJitter() {
        return (Integer)this.get(JITTER);
    }

    public Integer getJitterRepetitions() {
        return (Integer)this.get(JITTER_REPETITIONS);
    }

    public Integer getRepetition() {
        return (Integer)this.get(REPETITION);
    }

    public Integer getRepetitions() {
        return (Integer)this.get(REPETITIONS);
    }

    public Integer getSecsElapsed() {
        return (Integer)this.get(SECS_ELAPSED);
    }

    public Integer getSessionId() {
        return (Integer)this.get(SESSION_ID);
    }

    public Integer getTaskGroup() {
        return (Integer)this.get(TASK_GROUP);
    }

    public Integer getTaskId() {
        return (Integer)this.get(TASK_ID);
    }

    public Integer getTransferDuration() {
        return (Integer)this.get(TRANSFER_DURATION);
    }

    public TaskStatus getTransferStatus() {
        return TaskStatus.fromCode((Integer)this.get(TRANSFER_STATUS));
    }

    public void setActiveFtp(Boolean activeFtp) {
        this.set(ACTIVE_FTP, activeFtp);
    }

    public void setActivityEnds(Integer activityEnds) {
        this.set(ACTIVITY_ENDS, activityEnds);
    }

    public void setActivityStarts(Integer activityStarts) {
        this.set(ACTIVITY_STARTS, activityStarts);
    }

    public void setConnectionDelay(Integer connectionDelay) {
        this.set(CONNECTION_DELAY, connectionDelay);
    }

    /**
     * Stores TaskStatus.toCode of the argument, so the column receives an integer code.
     * setTransferStatus follows the same pattern.
     */
    public void setConnectionStatus(TaskStatus connectionStatus) {
        this.set(CONNECTION_STATUS, TaskStatus.toCode(connectionStatus));
    }

    /**
     * Stores NetDirection.toParcelValue of the argument, matching the Integer type declared for
     * the direction column.
     */
    public void setDirection(NetDirection direction) {
        this.set(DIRECTION, NetDirection.toParcelValue(direction));
    }

    public void setFileSize(Long fileSize) {
        this.set(FILE_SIZE, fileSize);
    }

    public void setHost(String host) {
        this.set(HOST, host);
    }

    public void setJitter(Integer jitter) {
        this.set(JITTER, jitter);
    }

    public void setJitterRepetitions(Integer jitterRepetitions) {
        this.set(JITTER_REPETITIONS, jitterRepetitions);
    }

    public void setRepetition(Integer repetition) {
        this.set(REPETITION, repetition);
    }

    public void setRepetitions(Integer repetitions) {
        this.set(REPETITIONS, repetitions);
    }

    public void setSecsElapsed(Integer secsElapsed) {
        this.set(SECS_ELAPSED, secsElapsed);
    }

    public void setSessionId(Integer sessionId) {
        this.set(SESSION_ID, sessionId);
    }

    public void setTaskGroup(Integer taskGroup) {
        this.set(TASK_GROUP, taskGroup);
    }

    public void setTaskId(Integer taskId) {
        this.set(TASK_ID, taskId);
    }

    public void setTransferDuration(Integer transferDuration) {
        this.set(TRANSFER_DURATION, transferDuration);
    }

    public void setTransferStatus(TaskStatus transferStatus) {
        this.set(TRANSFER_STATUS, TaskStatus.toCode(transferStatus));
    }
}
