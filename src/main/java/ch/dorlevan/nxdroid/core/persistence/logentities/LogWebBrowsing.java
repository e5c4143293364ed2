/*
 * Holds one row of a web browsing task log as an Entity, keyed by private static Object fields.
 * Each field is annotated with its column, and accessors read and write through the inherited get
 * and set. secs_elapsed and session_id are both marked primary. Connection and transfer statuses
 * go in as TaskStatus.toCode integers and come back through TaskStatus.fromCode. Every other field
 * is an Integer or the String URL, stored and returned unchanged.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class LogWebBrowsing extends Entity {
	
	/**
	 * secs_elapsed together with session_id forms the composite primary key.
	 */
	@Column(primary = true, name = "secs_elapsed", type = Column.Type.Integer)
	private final static Object SECS_ELAPSED = new Object();
	
	@Column(primary = true, name = "session_id", type = Column.Type.Integer)
	private final static Object SESSION_ID = new Object();
	
	/**
	 * The keys are private, so these columns are reachable only through the accessors below.
	 */
	@Column(name = "task_id", type = Column.Type.Integer)
	private final static Object TASK_ID = new Object();
	
	@Column(name = "repetition", type = Column.Type.Integer)
	private final static Object REPETITION = new Object();
	
	@Column(name = "url", type = Column.Type.String)
	private final static Object URL = new Object();
	
	@Column(name = "connection_status", type = Column.Type.Integer)
	private final static Object CONNECTION_STATUS = new Object();
	
	@Column(name = "connection_delay", type = Column.Type.Integer)
	private final static Object CONNECTION_DELAY = new Object();
	
	@Column(name = "transfer_status", type = Column.Type.Integer)
	private final static Object TRANSFER_STATUS = new Object();
	
	@Column(name = "transfer_duration", type = Column.Type.Integer)
	private final static Object TRANSFER_DURATION = new Object();
	
	/**
	 * jitter and jitterRepetitions are separate Integer columns. Their setters store whatever is
	 * passed, with no averaging or accumulation.
	 */
	@Column(name = "jitter", type = Column.Type.Integer)
	private final static Object JITTER = new Object();
	
	@Column(name = "jitterRepetitions", type = Column.Type.Integer)
	private final static Object JITTER_REPETITIONS = new Object();
	
	/**
	 * repetitions is a separate column from repetition; each has its own accessors.
	 */
	@Column(name = "repetitions", type = Column.Type.Integer)
	private final static Object REPETITIONS = new Object();
	
	@Column(name = "activity_starts", type = Column.Type.Integer)
	private final static Object ACTIVITY_STARTS = new Object();
	
	@Column(name = "activity_ends", type = Column.Type.Integer)
	private final static Object ACTIVITY_ENDS = new Object();
	
	@Column(name = "task_group", type = Column.Type.Integer)
	private final static Object TASK_GROUP = new Object();
	
	public Integer getActivityEnds() {
		return (Integer) get(ACTIVITY_ENDS);
	}
	
	public Integer getActivityStarts() {
		return (Integer) get(ACTIVITY_STARTS);
	}

	public Integer getConnectionDelay() {
		return (Integer) get(CONNECTION_DELAY);
	}

	/**
	 * The stored integer code is cast to Integer and mapped back by TaskStatus.fromCode.
	 */
	public TaskStatus getConnectionStatus() {
		return TaskStatus.fromCode((Integer) get(CONNECTION_STATUS));
	}

	public Integer getJitter() {
		return (Integer) get(JITTER);
	}
	
	public Integer getJitterRepetitions() {
		return (Integer) get(JITTER_REPETITIONS);
	}
	
	public Integer getRepetition() {
		return (Integer) get(REPETITION);
	}
	
	public Integer getRepetitions() {
		return (Integer) get(REPETITIONS);
	}
	
	public Integer getSecsElapsed() {
		return (Integer) get(SECS_ELAPSED);
	}

	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}

	public Integer getTaskGroup() {
		return (Integer) get(TASK_GROUP);
	}
	
	public Integer getTaskId() {
		return (Integer) get(TASK_ID);
	}
	
	public Integer getTransferDuration() {
		return (Integer) get(TRANSFER_DURATION);
	}
	
	/**
	 * Converts the stored transfer code back the same way as getConnectionStatus.
	 */
	public TaskStatus getTransferStatus() {
		return TaskStatus.fromCode((Integer) get(TRANSFER_STATUS));
	}

	public String getUrl() {
		return (String) get(URL);
	}
	
	public void setActivityEnds(Integer time) {
		set(ACTIVITY_ENDS, time);
	}

	public void setActivityStarts(Integer time) {
		set(ACTIVITY_STARTS, time);
	}

	public void setConnectionDelay(Integer time) {
		set(CONNECTION_DELAY, time);
	}

	/**
	 * Stores the integer code from TaskStatus.toCode, which getConnectionStatus converts back.
	 */
	public void setConnectionStatus(TaskStatus status) {
		set(CONNECTION_STATUS, TaskStatus.toCode(status));
	}

	public void setJitter(Integer value) {
		set(JITTER, value);
	}
	
	public void setJitterRepetitions(Integer repetitions) {
		set(JITTER_REPETITIONS, repetitions);
	}
	
	public void setRepetition(Integer repetition) {
		set(REPETITION, repetition);
	}
	
	public void setRepetitions(Integer repetitions) {
		set(REPETITIONS, repetitions);
	}
	
	/**
	 * Writes one half of the composite primary key.
	 */
	public void setSecsElapsed(Integer seconds) {
		set(SECS_ELAPSED, seconds);
	}

	/**
	 * Writes the other half of the composite primary key.
	 */
	public void setSessionId(Integer id) {
		set(SESSION_ID, id);
	}

	public void setTaskGroup(Integer groupId) {
		set(TASK_GROUP, groupId);
	}
	
	public void setTaskId(Integer id) {
		set(TASK_ID, id);
	}
	
	public void setTransferDuration(Integer time) {
		set(TRANSFER_DURATION, time);
	}

	/**
	 * Stores the integer code of the status, matching getTransferStatus.
	 */
	public void setTransferStatus(TaskStatus status) {
		set(TRANSFER_STATUS, TaskStatus.toCode(status));
	}

	/**
	 * Stores the URL string as given, with no checking or normalising.
	 */
	public void setUrl(String url) {
		set(URL, url);
	}
}
