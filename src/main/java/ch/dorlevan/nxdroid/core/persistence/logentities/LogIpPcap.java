package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

/**
 * Index into the session's IP capture file (ip.pcap): the byte offset the file had reached at a given second
 * of the session. PcapDumper writes a row per record; LogExporter looks up the offsets that bound
 * a part.
 */
public class LogIpPcap extends Entity {

	@Column(name="session_id", type=Type.Integer, primary=true)
	public static final Object SESSION_ID = new Object();
	public Integer getSessionId() { return (Integer) get(SESSION_ID); }
	public void setSessionId(Integer value) { set(SESSION_ID, value); }

	@Column(name="secs_elapsed", type=Type.Long, primary=true)
	public static final Object SECS_ELAPSED = new Object();
	public Long getSecsElapsed() { return (Long) get(SECS_ELAPSED); }
	public void setSecsElapsed(Long value) { set(SECS_ELAPSED, value); }

	@Column(name="offset", type=Type.Long)
	public static final Object OFFSET = new Object();
	public Long getOffset() { return (Long) get(OFFSET); }
	public void setOffset(Long value) { set(OFFSET, value); }
}
