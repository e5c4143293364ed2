/*
 * Holds one session's operating-system and device snapshot as a column-keyed entity, with
 * session_id the only primary column. Each setter stores its argument unchanged under the field's
 * token. Each getter casts the value back to the Java type that matches the column's declared
 * type. The setter parameter types keep each stored value consistent with that cast.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class LogOs extends Entity {
    @Column(name = "session_id", type = Column.Type.Integer, primary = true)
    private static final Object SESSION_ID = new Object();

    @Column(name = "name", type = Column.Type.String)
    private static final Object NAME = new Object();

    @Column(name = "version", type = Column.Type.String)
    private static final Object VERSION = new Object();

    @Column(name = "kernel_version", type = Column.Type.String)
    private static final Object KERNEL_VERSION = new Object();

    @Column(name = "build_number", type = Column.Type.String)
    private static final Object BUILD_NUMBER = new Object();

    @Column(name = "default_web_browser", type = Column.Type.String)
    private static final Object DEFAULT_WEB_BROWSER = new Object();

    /**
     * Declared Boolean, so getTcpWindowScalingEnabled casts to Boolean; a null result unboxed into
     * a boolean would throw NullPointerException.
     */
    @Column(name = "tcp_window_scaling_enabled", type = Column.Type.Boolean)
    private static final Object TCP_WINDOW_SCALING_ENABLED = new Object();

    @Column(name = "tcp_max_window_size", type = Column.Type.Integer)
    private static final Object TCP_MAX_WINDOW_SIZE = new Object();

    @Column(name = "mtu", type = Column.Type.Integer)
    private static final Object MTU = new Object();

    /**
     * ac_power is an Integer column rather than a Boolean, and it is stored as given with no
     * mapping.
     */
    @Column(name = "ac_power", type = Column.Type.Integer)
    private static final Object AC_POWER = new Object();

    @Column(name = "battery_level", type = Column.Type.Integer)
    private static final Object BATTERY_LEVEL = new Object();

    /**
     * The storage columns use Long, so values above Integer.MAX_VALUE (2147483647) fit, and their
     * getters cast to Long rather than Integer.
     */
    @Column(name = "free_int_storage", type = Column.Type.Long)
    private static final Object FREE_INT_STORAGE = new Object();

    @Column(name = "total_int_storage", type = Column.Type.Long)
    private static final Object TOTAL_INT_STORAGE = new Object();

    public Integer getAcPower() {
        return (Integer) get(AC_POWER);
    }

    public Integer getBatteryLevel() {
        return (Integer) get(BATTERY_LEVEL);
    }

    public String getBuildNumber() {
        return (String) get(BUILD_NUMBER);
    }

    public String getDefaultWebBrowser() {
        return (String) get(DEFAULT_WEB_BROWSER);
    }

    public Long getFreeIntStorage() {
        return (Long) get(FREE_INT_STORAGE);
    }

    public String getKernelVersion() {
        return (String) get(KERNEL_VERSION);
    }

    public Integer getMtu() {
        return (Integer) get(MTU);
    }

    public String getName() {
        return (String) get(NAME);
    }

    public Integer getSessionId() {
        return (Integer) get(SESSION_ID);
    }

    public Integer getTcpMaxWindowSize() {
        return (Integer) get(TCP_MAX_WINDOW_SIZE);
    }

    public Boolean getTcpWindowScalingEnabled() {
        return (Boolean) get(TCP_WINDOW_SCALING_ENABLED);
    }

    public Long getTotalIntStorage() {
        return (Long) get(TOTAL_INT_STORAGE);
    }

    public String getVersion() {
        return (String) get(VERSION);
    }

    /**
     * Setters do no validation, so battery level, MTU and window size keep whatever integer the
     * caller passes, including negative values.
     */
    public void setAcPower(Integer acPower) {
        this.set(AC_POWER, acPower);       
    }

    public void setBatteryLevel(Integer batteryLevel) {
        this.set(BATTERY_LEVEL, batteryLevel);
    }

    public void setBuildNumber(String buildNumber) {
        this.set(BUILD_NUMBER, buildNumber);        
    }

    public void setDefaultWebBrowser(String defaultWebBrowser) {
        this.set(DEFAULT_WEB_BROWSER, defaultWebBrowser);
    }

    public void setFreeIntStorage(Long freeIntStorage) {
        this.set(FREE_INT_STORAGE, freeIntStorage);
    }

    public void setKernelVersion(String kernelVersion) {
        this.set(KERNEL_VERSION, kernelVersion);
    }

    public void setMtu(Integer mtu) {
        this.set(MTU, mtu);
    }

    public void setName(String name) {
        this.set(NAME, name);
    }

    public void setSessionId(Integer sessionId) {
        this.set(SESSION_ID, sessionId);
    }

    public void setTcpMaxWindowSize(Integer tcpMaxWindowSize) {
        this.set(TCP_MAX_WINDOW_SIZE, tcpMaxWindowSize);
    }

    public void setTcpWindowScalingEnabled(Boolean tcpWindowScalingEnabled) {
        this.set(TCP_WINDOW_SCALING_ENABLED, tcpWindowScalingEnabled);
    }

    public void setTotalIntStorage(Long totalIntStorage) {
        this.set(TOTAL_INT_STORAGE, totalIntStorage);
    }

    public void setVersion(String version) {
        this.set(VERSION, version);        
    }
}
