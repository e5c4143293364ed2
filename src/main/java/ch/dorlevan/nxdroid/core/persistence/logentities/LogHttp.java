/*
 * Holds one HTTP test result row in the Entity key/value store. Each private static token carries
 * its column's name and type and is the key its typed getter and setter pass to the inherited get
 * and set. Most values are stored as given. The method column and the access and transfer status
 * columns are converted to integers on write and back on read, through NetDirection and
 * TaskStatus. Beyond the fields shared with LogFtp, the row carries columns for a transfer window,
 * streams and a hosts alias.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

/**
 * Uses the same index-flagged pair, repetition and jitter columns and TaskStatus handling as
 * LogFtp. Its direction-like value sits in a column named method, and it adds window, stream and
 * alias columns.
 */
public class LogHttp extends Entity {

    /**
     * secs_elapsed and session_id are the two columns flagged setToIndexColumn = true. Both are
     * Integers set through their own setters.
     */
    @Column(name = "secs_elapsed", type = Column.Type.Integer, setToIndexColumn = true)
    private static final Object SECS_ELAPSED = new Object();
	@Column(name = "session_id", type = Column.Type.Integer, setToIndexColumn = true)
    private static final Object SESSION_ID = new Object();
    @Column(name = "task_id", type = Column.Type.Integer)
    private static final Object TASK_ID = new Object();
    /**
     * repetition and repetitions are separate columns with separate tokens, as are jitter and
     * jitterRepetitions. jitterRepetitions is the only camel case column name here.
     */
    @Column(name = "repetition", type = Column.Type.Integer)
    private static final Object REPETITION = new Object();
    @Column(name = "host", type = Column.Type.String)
    private static final Object HOST = new Object();
    /**
     * transfer_size and transfer_bytes_window are the two Long columns in this class. Their
     * setters take Long and their getters cast to Long, so the three declarations must change
     * together.
     */
    @Column(name = "transfer_size", type = Column.Type.Long)
    private static final Object TRANSFER_SIZE = new Object();
    /**
     * Declared Integer because setMethod stores a NetDirection parcel value. getMethod returns a
     * NetDirection, not any other request-method type.
     */
    @Column(name = "method", type = Column.Type.Integer)
    private static final Object METHOD = new Object();
    @Column(name = "rtt", type = Column.Type.Integer)
    private static final Object RTT = new Object();
    @Column(name = "access_time", type = Column.Type.Integer)
    private static final Object ACCESS_TIME = new Object();
    /**
     * access_status and transfer_status both hold TaskStatus codes as Integer.
     */
    @Column(name = "access_status", type = Column.Type.Integer)
    private static final Object ACCESS_STATUS = new Object();
    @Column(name = "transfer_time", type = Column.Type.Integer)
    private static final Object TRANSFER_TIME = new Object();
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
     * transfer_bytes_window is Long while window_size is Integer, so the two use different casts.
     */
    @Column(name = "transfer_bytes_window", type = Column.Type.Long)
    private static final Object TRANSFER_BYTES_WINDOW = new Object();
    @Column(name = "window_size", type = Column.Type.Integer)
    private static final Object WINDOW_SIZE = new Object();
    /**
     * is_streams is Boolean, hosts_alias is String and active_streams is Integer, and each
     * accessor pair uses the matching wrapper type.
     */
    @Column(name = "is_streams", type = Column.Type.Boolean)
    private static final Object IS_STREAMS = new Object();
    @Column(name = "hosts_alias", type = Column.Type.String)
    private static final Object HOSTS_ALIAS = new Object();
    @Column(name = "active_streams", type = Column.Type.Integer)
    private static final Object ACTIVE_STREAMS = new Object();

    /**
     * Reads the integer code and maps it back with TaskStatus.fromCode. getTransferStatus follows
     * the same pattern.
     */
    public TaskStatus getAccessStatus() {
        return TaskStatus.fromCode((Integer)this.get(ACCESS_STATUS));
    }

    /**
     * Each plain getter returns the stored object cast to its column type. A null stays null, and
     * a value of another type under the token makes the cast throw ClassCastException.
     */
    public Integer getAccessTime() {
        return (Integer)this.get(ACCESS_TIME);
    }

    public Integer getActiveStreams() {
        return (Integer)this.get(ACTIVE_STREAMS);
    }

    public Integer getActivityEnds() {
        return (Integer)this.get(ACTIVITY_ENDS);
    }

    public Integer getActivityStarts() {
        return (Integer)this.get(ACTIVITY_STARTS);
    }

    public String getHost() {
        return (String)this.get(HOST);
    }

    public String getHostsAlias() {
        return (String)this.get(HOSTS_ALIAS);
    }

    public Boolean getIsStreams() {
        return (Boolean)this.get(IS_STREAMS);
    }

    public Integer getJitter() {
        return (Integer)this.get(JITTER);
    }

    public Integer getJitterRepetitions() {
        return (Integer)this.get(JITTER_REPETITIONS);
    }

    /**
     * Turns the stored integer back into a NetDirection with fromParcelValue, the counterpart of
     * toParcelValue in setMethod.
     */
    public NetDirection getMethod() {
        return NetDirection.fromParcelValue((Integer)this.get(METHOD));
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

    public Long getTransferBytesWindow() {
        return (Long)this.get(TRANSFER_BYTES_WINDOW);
    }

    public Long getTransferSize() {
        return (Long)this.get(TRANSFER_SIZE);
    }

    public TaskStatus getTransferStatus() {
        return TaskStatus.fromCode((Integer)this.get(TRANSFER_STATUS));
    }

    public Integer getTransferTime() {
        return (Integer)this.get(TRANSFER_TIME);
    }

    public Integer getWindowSize() {
        return (Integer)this.get(WINDOW_SIZE);
    }

    /**
     * Stores TaskStatus.toCode of the argument, so the column receives an integer code.
     * setTransferStatus does the same.
     */
    public void setAccessStatus(TaskStatus accessStatus) {
        this.set(ACCESS_STATUS, TaskStatus.toCode(accessStatus));
    }

    public void setAccessTime(Integer accessTime) {
        this.set(ACCESS_TIME, accessTime);
    }

    public void setActiveStreams(Integer activeStreams) {
        this.set(ACTIVE_STREAMS, activeStreams);
    }

    public void setActivityEnds(Integer activityEnds) {
        this.set(ACTIVITY_ENDS, activityEnds);
    }

    public void setActivityStarts(Integer activityStarts) {
        this.set(ACTIVITY_STARTS, activityStarts);
    }

    public void setHost(String host) {
        this.set(HOST, host);
    }

    public void setHostsAlias(String hostsAlias) {
        this.set(HOSTS_ALIAS, hostsAlias);
    }

    public void setIsStreams(Boolean isStreams) {
        this.set(IS_STREAMS, isStreams);
    }

    public void setJitter(Integer jitter) {
        this.set(JITTER, jitter);
    }

    public void setJitterRepetitions(Integer jitterRepetitions) {
        this.set(JITTER_REPETITIONS, jitterRepetitions);
    }

    /**
     * Stores NetDirection.toParcelValue of the argument in the Integer method column.
     */
    public void setMethod(NetDirection method) {
        this.set(METHOD, NetDirection.toParcelValue(method));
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

    public void setTransferBytesWindow(Long transferBytesWindow) {
        this.set(TRANSFER_BYTES_WINDOW, transferBytesWindow);
    }

    public void setTransferSize(Long transferSize) {
        this.set(TRANSFER_SIZE, transferSize);
    }

    public void setTransferStatus(TaskStatus transferStatus) {
        this.set(TRANSFER_STATUS, TaskStatus.toCode(transferStatus));
    }

    public void setTransferTime(Integer transferTime) {
        this.set(TRANSFER_TIME, transferTime);
    }

    public void setWindowSize(Integer windowSize) {
        this.set(WINDOW_SIZE, windowSize);
    }
}
