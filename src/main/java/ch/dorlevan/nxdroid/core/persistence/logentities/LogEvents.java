/*
 * Maps one log-event row onto the Entity key/value store. Every column is an annotated static
 * token, and each typed getter or setter passes that same token to the inherited get or set,
 * casting the stored value back to the column's Java type. fillParameters copies a BaseEvent's
 * readings into most columns in one call. The two primary-flagged columns, name and trackParams
 * are filled only through their own setters. The radio technology column is the one value
 * converted on both write and read, through MobileGeneration.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.event.BaseEvent;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

/**
 * Entity with log event values. It contains signal information and
 * information about the user's activity.
 */
public class LogEvents extends Entity {

    /**
     * Each key is a distinct new Object, so a value is found only by passing the very same token
     * to get and set; the annotation supplies the column name and storage type. This token and
     * SESSION_ID are the two columns with primary = true. The tokens are public, so other code can
     * reach a column through get and set without the typed accessors, and then bypasses the
     * MobileGeneration conversion done in setRat and getRat.
     */
    @Column(name = "milisecs_elapsed", type = Column.Type.Integer, primary = true)
    public static final Object MILISECS_ELAPSED = new Object();
	@Column(name = "session_id", type = Column.Type.Integer, primary = true)
    public static final Object SESSION_ID = new Object();
    @Column(name = "name", type = Column.Type.String)
    public static final Object NAME = new Object();
    @Column(name = "params", type = Column.Type.String)
    public static final Object PARAMS = new Object();
    @Column(name = "trackParams", type = Column.Type.String)
    public static final Object TRACK_PARAMS = new Object();
    @Column(name = "user_activity", type = Column.Type.Boolean)
    public static final Object USER_ACTIVITY = new Object();
    @Column(name = "rat", type = Column.Type.Integer)
    public static final Object RAT = new Object();
    @Column(name = "lac", type = Column.Type.Integer)
    public static final Object LAC = new Object();
    @Column(name = "cell_id", type = Column.Type.Integer)
    public static final Object CELL_ID = new Object();
    @Column(name = "rxlev", type = Column.Type.Integer)
    public static final Object RXLEV = new Object();
    @Column(name = "rscp", type = Column.Type.Integer)
    public static final Object RSCP = new Object();
    @Column(name = "rsrp", type = Column.Type.Integer)
    public static final Object RSRP = new Object();
    @Column(name = "ecio", type = Column.Type.Integer)
    public static final Object ECIO = new Object();
    /**
     * Traffic is the only Long column in this class, speed the only Double, and the two Boolean
     * columns are user_activity and ac_power. Each accessor's parameter and cast must match these
     * declared types.
     */
    @Column(name = "traffic", type = Column.Type.Long)
    public static final Object TRAFFIC = new Object();
    @Column(name = "battery_level", type = Column.Type.Integer)
    public static final Object BATTERY_LEVEL = new Object();
    @Column(name = "ac_power", type = Column.Type.Boolean)
    public static final Object AC_POWER = new Object();
    @Column(name = "ram", type = Column.Type.Integer)
    public static final Object RAM = new Object();
    @Column(name = "cpu", type = Column.Type.Integer)
    public static final Object CPU = new Object();
    @Column(name = "foreground_process", type = Column.Type.String)
    public static final Object FOREGROUND_PROCESS = new Object();
    @Column(name = "speed", type = Column.Type.Double)
    public static final Object SPEED = new Object();
    
    /**
     * Writes sixteen of the twenty columns from the event, each from one event getter, in a fixed
     * mapping. milisecs_elapsed, session_id, name and trackParams are not touched, so a caller
     * sets them separately, before or after this call, and values already set there are kept.
     * Calling it twice with different events overwrites the sixteen columns with the second
     * event's values.
     */
    public void fillParameters(BaseEvent event) {
    	setParams(event.getSummary());
    	// user_activity is filled from the event's getEnabled value.
    	setUserActivity(event.getEnabled());
    	// The radio technology goes through setRat, so the column receives the integer from
    	// MobileGeneration.toLevel rather than the enum.
    	setRat(event.getRadioTech());
    	setLac(event.getLac());
    	setCellId(event.getCellId());
    	setRxLev(event.getRxLevel());
    	setRscp(event.getRscp());
    	setRsrp(event.getRsrp());
    	// Several columns take values from event getters with other names. ecio takes
    	// getSecondarySignal, traffic getCallDuration, ram getRssi, cpu getMnc, foreground_process
    	// getOperatorName and speed getAccuracy. What lands in each column is decided by these
    	// lines, so code reading those columns must follow this mapping.
    	setEcio(event.getSecondarySignal());
    	setTraffic(event.getCallDuration());
    	setBatteryLevel(event.getBatteryLevel());
    	setAcPower(event.getCharging());
    	setRam(event.getRssi());
    	setCpu(event.getMnc());
    	setForegroundProcess(event.getOperatorName());
    	setSpeed(event.getAccuracy());
    }
	
	/**
	 * Each plain getter returns the stored object cast to the column's type. A null passes through
	 * the cast as null, but a value of another type stored under the same token makes the cast
	 * throw ClassCastException.
	 */
	public Boolean getAcPower() {
        return (Boolean)this.get(AC_POWER);
    }

    public Integer getBatteryLevel() {
        return (Integer)this.get(BATTERY_LEVEL);
    }

    public Integer getCellId() {
        return (Integer)this.get(CELL_ID);
    }

    public Integer getCpu() {
        return (Integer)this.get(CPU);
    }

    public Integer getEcio() {
        return (Integer)this.get(ECIO);
    }

    public String getForegroundProcess() {
        return (String)this.get(FOREGROUND_PROCESS);
    }

    public Integer getLac() {
        return (Integer)this.get(LAC);
    }

    public Integer getMilisecsElapsed() {
        return (Integer)this.get(MILISECS_ELAPSED);
    }

    public String getName() {
        return (String)this.get(NAME);
    }

    public String getParams() {
        return (String)this.get(PARAMS);
    }

    public Integer getRam() {
        return (Integer)this.get(RAM);
    }

    /**
     * Reads the stored integer and turns it back into a MobileGeneration with fromValue, the
     * counterpart of the toLevel call in setRat.
     */
    public MobileGeneration getRat() {
        return MobileGeneration.fromValue((Integer)this.get(RAT));
    }

    public Integer getRscp() {
        return (Integer)this.get(RSCP);
    }

    public Integer getRsrp() {
        return (Integer)this.get(RSRP);
    }

    public Integer getRxLev() {
        return (Integer)this.get(RXLEV);
    }

    public Integer getSessionId() {
        return (Integer)this.get(SESSION_ID);
    }

    public Double getSpeed() {
        return (Double)this.get(SPEED);
    }

    public String getTrackParams() {
        return (String)this.get(TRACK_PARAMS);
    }

    public Long getTraffic() {
        return (Long)this.get(TRAFFIC);
    }

    public Boolean getUserActivity() {
        return (Boolean)this.get(USER_ACTIVITY);
    }

    public void setAcPower(Boolean acPower) {
        this.set(AC_POWER, acPower);
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.set(BATTERY_LEVEL, batteryLevel);
    }

    public void setCellId(Integer cellId) {
        this.set(CELL_ID, cellId);
    }

    public void setCpu(Integer cpu) {
        this.set(CPU, cpu);
    }

    public void setEcio(Integer ecio) {
        this.set(ECIO, ecio);
    }

    public void setForegroundProcess(String foregroundProcess) {
        this.set(FOREGROUND_PROCESS, foregroundProcess);
    }

    public void setLac(Integer lac) {
        this.set(LAC, lac);
    }

    public void setMilisecsElapsed(Integer milisecsElapsed) {
        this.set(MILISECS_ELAPSED, milisecsElapsed);
    }

    public void setName(String name) {
        this.set(NAME, name);
    }

    public void setParams(String params) {
        this.set(PARAMS, params);
    }

    public void setRam(Integer ram) {
        this.set(RAM, ram);
    }

    /**
     * Stores MobileGeneration.toLevel of the argument, so the rat column, declared Integer, holds
     * the level number and not the enum.
     */
    public void setRat(MobileGeneration rat) {
        this.set(RAT, MobileGeneration.toLevel(rat));
    }

    public void setRscp(Integer rscp) {
        this.set(RSCP, rscp);
    }

    public void setRsrp(Integer rsrp) {
        this.set(RSRP, rsrp);
    }

    public void setRxLev(Integer rxLev) {
        this.set(RXLEV, rxLev);
    }

    public void setSessionId(Integer sessionId) {
        this.set(SESSION_ID, sessionId);
    }

    public void setSpeed(Double speed) {
        this.set(SPEED, speed);
    }

    public void setTrackParams(String trackParams) {
        this.set(TRACK_PARAMS, trackParams);
    }

    public void setTraffic(Long traffic) {
        this.set(TRAFFIC, traffic);
    }

    public void setUserActivity(Boolean userActivity) {
        this.set(USER_ACTIVITY, userActivity);
    }
}
