/*
 * Holds one per-second system sample as an Entity, keyed by secs_elapsed and session_id together.
 * CPU load and RAM usage are integer columns, and process details are string columns. Each is read
 * and written under a static token through the inherited get/set.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class LogSystem extends Entity {
	
	@Column(name="secs_elapsed", type=Type.Integer, primary=true)
	public static final Object SECS_ELAPSED = new Object();
	public Integer getSecsElapsed() { return (Integer) get(SECS_ELAPSED); }
	public void setSecsElapsed(Integer value) { set(SECS_ELAPSED, value); }
	
	@Column(name="session_id", type=Type.Integer, primary=true)
	public static final Object SESSION_ID = new Object();
	public Integer getSessionId() { return (Integer) get(SESSION_ID); }
	public void setSessionId(Integer value) { set(SESSION_ID, value); }
	
	/**
	 * secs_delta is an ordinary column outside the key, and the class does not derive it from
	 * secs_elapsed.
	 */
	@Column(name="secs_delta", type=Type.Integer)
	public static final Object SECS_DELTA = new Object();
	public Integer getSecsDelta() { return (Integer) get(SECS_DELTA); }
	public void setSecsDelta(Integer value) { set(SECS_DELTA, value); }
	
	@Column(name="cpu_load", type=Type.Integer)
	public static final Object CPU_LOAD = new Object();
	public Integer getCpuLoad() { return (Integer) get(CPU_LOAD); }
	public void setCpuLoad(Integer value) { set(CPU_LOAD, value); }
	
	@Column(name="ram_usage", type=Type.Integer)
	public static final Object RAM_USAGE = new Object();
	public Integer getRamUsage() { return (Integer) get(RAM_USAGE); }
	public void setRamUsage(Integer value) { set(RAM_USAGE, value); }
	
	/**
	 * The process list is stored as a single string, and this class does no joining or splitting
	 * of entries.
	 */
	@Column(name="process_list", type=Type.String)
	public static final Object PROCESS_LIST = new Object();
	public String getProcessList() { return (String) get(PROCESS_LIST); }
	public void setProcessList(String value) { set(PROCESS_LIST, value); }

    @Column(name="foreground_process", type = Type.String)
    public static final Object FOREGROUND_PROCESS = new Object();
    public String getForegroundProcess() { return (String) get(FOREGROUND_PROCESS); }
    public void setForegroundProcess(String value) { set(FOREGROUND_PROCESS, value); }
}
