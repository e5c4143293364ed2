/*
 * Holds one row of IP traffic counters in the Entity key/value store. Each annotated static token
 * is the key its typed getter and setter pass to the inherited get and set. Every column is
 * Integer and every accessor stores or casts the value as is, with no conversion or check. The
 * tokens are public, so other code can also reach the columns through get and set directly.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

/**
 * Entity used to define the log structure that is used to save ip log values.
 */
public class LogIp extends Entity {
	
    /**
     * secs_elapsed and session_id carry setToIndexColumn = true. secs_delta sits between them in
     * declaration but is a separate, unflagged column.
     */
    @Column(name = "secs_elapsed", type = Column.Type.Integer, setToIndexColumn = true)
    public static final Object SECS_ELAPSED = new Object();
    @Column(name = "secs_delta", type = Column.Type.Integer)
    public static final Object SECS_DELTA = new Object();
	@Column(name = "session_id", type = Column.Type.Integer, setToIndexColumn = true)
	public static final Object SESSION_ID = new Object();
    /**
     * The traffic counters come in up/down pairs for total, max, app and active traffic, and all
     * are Integer. A Long stored under one of these public tokens through set would fail the
     * Integer cast in the matching getter.
     */
    @Column(name = "total_traffic_up", type = Column.Type.Integer)
    public static final Object TOTAL_TRAFFIC_UP = new Object();
    @Column(name = "total_traffic_down", type = Column.Type.Integer)
    public static final Object TOTAL_TRAFFIC_DOWN = new Object();
    @Column(name = "max_traffic_up", type = Column.Type.Integer)
    public static final Object MAX_TRAFFIC_UP = new Object();
    @Column(name = "max_traffic_down", type = Column.Type.Integer)
    public static final Object MAX_TRAFFIC_DOWN = new Object();
    @Column(name = "app_traffic_up", type = Column.Type.Integer)
    public static final Object APP_TRAFFIC_UP = new Object();
    @Column(name = "app_traffic_down", type = Column.Type.Integer)
    public static final Object APP_TRAFFIC_DOWN = new Object();
    @Column(name = "active_traffic_up", type = Column.Type.Integer)
    public static final Object ACTIVE_TRAFFIC_UP = new Object();
    @Column(name = "active_traffic_down", type = Column.Type.Integer)
    public static final Object ACTIVE_TRAFFIC_DOWN = new Object();

    /**
     * Each getter returns the stored object cast to Integer. A null stays null, and a value of
     * another type makes the cast throw ClassCastException.
     */
    public Integer getActiveTrafficDown() {
        return (Integer)this.get(ACTIVE_TRAFFIC_DOWN);
    }

    public Integer getActiveTrafficUp() {
        return (Integer)this.get(ACTIVE_TRAFFIC_UP);
    }

    public Integer getAppTrafficDown() {
        return (Integer)this.get(APP_TRAFFIC_DOWN);
    }

    public Integer getAppTrafficUp() {
        return (Integer)this.get(APP_TRAFFIC_UP);
    }

    public Integer getMaxTrafficDown() {
        return (Integer)this.get(MAX_TRAFFIC_DOWN);
    }

    public Integer getMaxTrafficUp() {
        return (Integer)this.get(MAX_TRAFFIC_UP);
    }

    public Integer getSecsDelta() {
        return (Integer)this.get(SECS_DELTA);
    }

    public Integer getSecsElapsed() {
        return (Integer)this.get(SECS_ELAPSED);
    }

    public Integer getSessionId() {
        return (Integer)this.get(SESSION_ID);
    }

    public Integer getTotalTrafficDown() {
        return (Integer)this.get(TOTAL_TRAFFIC_DOWN);
    }

    public Integer getTotalTrafficUp() {
        return (Integer)this.get(TOTAL_TRAFFIC_UP);
    }

    /**
     * Each setter stores its argument as given, so null, zero and negative values all reach the
     * column unchanged.
     */
    public void setActiveTrafficDown(Integer activeTrafficDown) {
        this.set(ACTIVE_TRAFFIC_DOWN, activeTrafficDown);
    }

    public void setActiveTrafficUp(Integer activeTrafficUp) {
        this.set(ACTIVE_TRAFFIC_UP, activeTrafficUp);
    }

    public void setAppTrafficDown(Integer appTrafficDown) {
        this.set(APP_TRAFFIC_DOWN, appTrafficDown);
    }

    public void setAppTrafficUp(Integer appTrafficUp) {
        this.set(APP_TRAFFIC_UP, appTrafficUp);
    }

    public void setMaxTrafficDown(Integer maxTrafficDown) {
        this.set(MAX_TRAFFIC_DOWN, maxTrafficDown);
    }

    public void setMaxTrafficUp(Integer maxTrafficUp) {
        this.set(MAX_TRAFFIC_UP, maxTrafficUp);
    }

    public void setSecsDelta(Integer secsDelta) {
        this.set(SECS_DELTA, secsDelta);
    }

    public void setSecsElapsed(Integer secsElapsed) {
        this.set(SECS_ELAPSED, secsElapsed);
    }

    public void setSessionId(Integer sessionId) {
        this.set(SESSION_ID, sessionId);
    }

    public void setTotalTrafficDown(Integer totalTrafficDown) {
        this.set(TOTAL_TRAFFIC_DOWN, totalTrafficDown);
    }

    public void setTotalTrafficUp(Integer totalTrafficUp) {
        this.set(TOTAL_TRAFFIC_UP, totalTrafficUp);
    }
}
