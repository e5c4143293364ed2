/*
 * Stores one ping measurement per session and elapsed second, using the same token-and-annotation
 * scheme as the other log entities. session_id and secs_elapsed are both primary, so the key is
 * their pair. Values pass straight through set and get, except status, which is stored as an
 * integer code via TaskStatus.toCode and read back via TaskStatus.fromCode.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class LogPing extends Entity {
    /**
     * Because the key is (secs_elapsed, session_id), two rows of the same session must differ in
     * secs_elapsed.
     */
    @Column(name = "secs_elapsed", type = Column.Type.Integer, primary = true)
    private static final Object SECS_ELAPSED = new Object();

    @Column(name = "session_id", type = Column.Type.Integer, primary = true)
    private static final Object SESSION_ID = new Object();

    @Column(name = "task_id", type = Column.Type.Integer)
    private static final Object TASK_ID = new Object();

    /**
     * repetition and repetitions are separate columns with their own getters and setters; the
     * names differ by one letter, so swapping them still compiles.
     */
    @Column(name = "repetition", type = Column.Type.Integer)
    private static final Object REPETITION = new Object();

    @Column(name = "host", type = Column.Type.String)
    private static final Object HOST = new Object();

    @Column(name = "packet_size", type = Column.Type.Integer)
    private static final Object PACKET_SIZE = new Object();

    @Column(name = "rtt", type = Column.Type.Integer)
    private static final Object RTT = new Object();

    @Column(name = "status", type = Column.Type.Integer)
    private static final Object STATUS = new Object();

    @Column(name = "jitter", type = Column.Type.Integer)
    private static final Object JITTER = new Object();

    /**
     * This column is named jitterRepetitions exactly as written, unlike the snake_case names of
     * the other columns, so anything that addresses it by name must use that spelling.
     */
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
     * hs_ping is a Boolean column; getHsPing casts to Boolean, so unboxing a null result into a
     * boolean would throw NullPointerException.
     */
    @Column(name = "hs_ping", type = Column.Type.Boolean)
    private static final Object HS_PING = new Object();

    public Integer getActivityEnds() {
        return (Integer) get(ACTIVITY_ENDS);
    }

    public Integer getActivityStarts() {
        return (Integer) get(ACTIVITY_STARTS);
    }

    public String getHost() {
        return (String) get(HOST);
    }

    public Boolean getHsPing() {
        return (Boolean) get(HS_PING);
    }

    public Integer getJitter() {
        return (Integer) get(JITTER);
    }

    public Integer getJitterRepetitions() {
        return (Integer) get(JITTER_REPETITIONS);
    }

    public Integer getPacketSize() {
        return (Integer) get(PACKET_SIZE);
    }

    public Integer getRepetition() {
        return (Integer) get(REPETITION);
    }

    public Integer getRepetitions() {
        return (Integer) get(REPETITIONS);
    }

    public Integer getRtt() {
        return (Integer) get(RTT);
    }

    public Integer getSecsElapsed() {
        return (Integer) get(SECS_ELAPSED);
    }

    public Integer getSessionId() {
        return (Integer) get(SESSION_ID);
    }

    /**
     * fromCode receives the stored Integer as is, so the value must be one that TaskStatus.toCode
     * produced through setStatus for the status to round-trip.
     */
    public TaskStatus getStatus() {
        return TaskStatus.fromCode((Integer) get(STATUS));
    }

    public Integer getTaskGroup() {
        return (Integer) get(TASK_GROUP);
    }

    public Integer getTaskId() {
        return (Integer) get(TASK_ID);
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

    public void setHsPing(Boolean hsPing) {
        this.set(HS_PING, hsPing);
    }

    public void setJitter(Integer jitter) {
        this.set(JITTER, jitter);
    }

    public void setJitterRepetitions(Integer jitterRepetitions) {
        this.set(JITTER_REPETITIONS, jitterRepetitions);
    }

    public void setPacketSize(Integer packetSize) {
        this.set(PACKET_SIZE, packetSize);
    }

    public void setRepetition(Integer repetition) {
        this.set(REPETITION, repetition);
    }

    public void setRepetitions(Integer repetitions) {
        this.set(REPETITIONS, repetitions);
    }

    public void setRtt(Integer rtt) {
        this.set(RTT, rtt);
    }

    public void setSecsElapsed(Integer secsElapsed) {
        this.set(SECS_ELAPSED, secsElapsed);
    }

    public void setSessionId(Integer sessionId) {
        this.set(SESSION_ID, sessionId);
    }

    /**
     * Stores the integer code rather than the TaskStatus object, which matches the Integer type
     * declared for the status column.
     */
    public void setStatus(TaskStatus status) {
        this.set(STATUS, TaskStatus.toCode(status));
    }

    public void setTaskGroup(Integer taskGroup) {
        this.set(TASK_GROUP, taskGroup);
    }

    public void setTaskId(Integer taskId) {
        this.set(TASK_ID, taskId);
    }
}
