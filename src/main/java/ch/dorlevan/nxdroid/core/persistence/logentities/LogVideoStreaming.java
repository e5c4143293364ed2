/*
 * Holds one row of a video streaming task log as an Entity. Each private static Object is a key
 * for one column, and every accessor goes through the inherited get and set. The annotations mark
 * both secs_elapsed and session_id primary, so the pair identifies a row. The access and transfer
 * statuses are stored as integer codes: setters convert a TaskStatus with TaskStatus.toCode, and
 * getters turn the code back with TaskStatus.fromCode. All other fields are stored and returned as
 * given.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class LogVideoStreaming extends Entity {

	/**
	 * secs_elapsed and session_id are both marked primary, forming a composite key.
	 */
	@Column(primary = true, name = "secs_elapsed", type = Column.Type.Integer)
	private final static Object SECS_ELAPSED = new Object();

	@Column(primary = true, name = "session_id", type = Column.Type.Integer)
	private final static Object SESSION_ID = new Object();

	/**
	 * The keys are private, so outside code reaches these columns only through the typed accessors
	 * below.
	 */
	@Column(name = "task_id", type = Column.Type.Integer)
	private final static Object TASK_ID = new Object();

	/**
	 * repetition and repetitions are separate columns with separate accessors.
	 */
	@Column(name = "repetition", type = Column.Type.Integer)
	private final static Object REPETITION = new Object();

	@Column(name = "video_id", type = Column.Type.String)
	private final static Object VIDEO_ID = new Object();

	/**
	 * The column is named acces_status while the key is ACCESS_STATUS. Anything that names the
	 * column directly must use the column's spelling.
	 */
	@Column(name = "acces_status", type = Column.Type.Integer)
	private final static Object ACCESS_STATUS = new Object();

	@Column(name = "access_time", type = Column.Type.Integer)
	private final static Object ACCESS_TIME = new Object();

	@Column(name = "transfer_status", type = Column.Type.Integer)
	private final static Object TRANSFER_STATUS = new Object();

	@Column(name = "transfer_duration", type = Column.Type.Integer)
	private final static Object TRANSFER_DURATION = new Object();

	@Column(name = "initial_buffering", type = Column.Type.Integer)
	private final static Object INITIAL_BUFFERING = new Object();

	@Column(name = "video_playing_time", type = Column.Type.Integer)
	private final static Object VIDEO_PLAYING_TIME = new Object();

	@Column(name = "number_of_buffering_periods", type = Column.Type.Integer)
	private final static Object NUM_BUFFERING_PERIODS = new Object();

	/**
	 * Buffering time and timestamps are String columns, while the buffering period count is an
	 * Integer. Their accessors pass the text through without parsing.
	 */
	@Column(name = "buffering_time", type = Column.Type.String)
	private final static Object BUFFERING_TIME = new Object();

	@Column(name = "buffering_timestamps", type = Column.Type.String)
	private final static Object BUFFERING_TIMESTAMPS = new Object();

	@Column(name = "error_cause", type = Column.Type.String)
	private final static Object ERROR_CAUSE = new Object();

	@Column(name = "repetitions", type = Column.Type.Integer)
	private final static Object REPETITIONS = new Object();

	@Column(name = "activity_starts", type = Column.Type.Integer)
	private final static Object ACTIVITY_STARTS = new Object();

	@Column(name = "activity_ends", type = Column.Type.Integer)
	private final static Object ACTIVITY_ENDS = new Object();

	@Column(name = "task_group", type = Column.Type.Integer)
	private final static Object TASK_GROUP = new Object();

	/**
	 * The stored integer code is cast to Integer and mapped by TaskStatus.fromCode; how a missing
	 * code maps is decided there.
	 */
	public TaskStatus getAccessStatus() {
		return TaskStatus.fromCode((Integer) get(ACCESS_STATUS));
	}

	public Integer getAccessTime() {
		return (Integer) get(ACCESS_TIME);
	}

	public Integer getActivityEnds() {
		return (Integer) get(ACTIVITY_ENDS);
	}

	public Integer getActivityStarts() {
		return (Integer) get(ACTIVITY_STARTS);
	}

	public String getBufferingTime() {
		return (String) get(BUFFERING_TIME);
	}

	public String getBufferingTimestamps() {
		return (String) get(BUFFERING_TIMESTAMPS);
	}

	public String getErrorCause() {
		return (String) get(ERROR_CAUSE);
	}

	public Integer getInitialBuffering() {
		return (Integer) get(INITIAL_BUFFERING);
	}

	public Integer getNumBufferingPeriods() {
		return (Integer) get(NUM_BUFFERING_PERIODS);
	}

	/**
	 * Reads the single repetition column, not the repetitions column.
	 */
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
	 * Converts the stored transfer code back with TaskStatus.fromCode, like getAccessStatus.
	 */
	public TaskStatus getTransferStatus() {
		return TaskStatus.fromCode((Integer) get(TRANSFER_STATUS));
	}

	public String getVideoID() {
		return (String) get(VIDEO_ID);
	}

	public Integer getVideoPlayingTime() {
		return (Integer) get(VIDEO_PLAYING_TIME);
	}

	/**
	 * Stores TaskStatus.toCode(status) rather than the TaskStatus itself, which is why
	 * getAccessStatus converts it back.
	 */
	public void setAccessStatus(TaskStatus status) {
		set(ACCESS_STATUS, TaskStatus.toCode(status));
	}

	public void setAccessTime(Integer time) {
		set(ACCESS_TIME, time);
	}

	public void setActivityEnds(Integer time) {
		set(ACTIVITY_ENDS, time);
	}

	public void setActivityStarts(Integer time) {
		set(ACTIVITY_STARTS, time);
	}

	public void setBufferingTime(String bufferingTime) {
		set(BUFFERING_TIME, bufferingTime);
	}

	public void setBufferingTimestamps(String timestamps) {
		set(BUFFERING_TIMESTAMPS, timestamps);
	}

	public void setErrorCause(String errorCause) {
		set(ERROR_CAUSE, errorCause);
	}

	public void setInitialBuffering(Integer time) {
		set(INITIAL_BUFFERING, time);
	}

	public void setNumBufferingPeriods(Integer value) {
		set(NUM_BUFFERING_PERIODS, value);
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

	public void setTaskGroup(Integer group) {
		set(TASK_GROUP, group);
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

	public void setVideoID(String id) {
		set(VIDEO_ID, id);
	}

	public void setVideoPlayingTime(Integer time) {
		set(VIDEO_PLAYING_TIME, time);
	}

}
