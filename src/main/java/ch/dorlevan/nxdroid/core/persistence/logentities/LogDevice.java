/*
 * Maps one device-description row, keyed by session_id, the only column marked primary. The row
 * holds manufacturer, model, and hardware, firmware and driver version strings, plus connection
 * type, HSUPA and HSDPA categories, a rooted flag and total RAM. Each static Object field is a key
 * for the inherited get and set, and @Column gives its name, type and primary flag. Connection
 * type is the one column converted on the way in and out, through ConnectionType.toParcel and
 * fromParcel; every other accessor passes its value through or casts it.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.ConnectionType;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class LogDevice extends Entity {

	@Column(name = "session_id", type = Type.Integer, primary = true)
	private static final Object SESSION_ID = new Object();

	@Column(name = "manufacturer", type = Type.String)
	private static final Object MANUFACTURER = new Object();

	@Column(name = "model", type = Type.String)
	private static final Object MODEL = new Object();

	@Column(name = "hardware_version", type = Type.String)
	private static final Object HARDWARE_VERSION = new Object();

	@Column(name = "firmware_version", type = Type.String)
	private static final Object FIRMWARE_VERSION = new Object();

	@Column(name = "driver_version", type = Type.String)
	private static final Object DRIVER_VERSION = new Object();

	/**
	 * Stores the integer from ConnectionType.toParcel rather than the enum, so readers must go
	 * through getConnectionType to get the enum back.
	 */
	@Column(name = "connection_type", type = Type.Integer)
	private static final Object CONNECTION_TYPE = new Object();

	@Column(name = "hsupa_category", type = Type.Integer)
	private static final Object HSUPA_CATEGORY = new Object();

	@Column(name = "hsdpa_category", type = Type.Integer)
	private static final Object HSDPA_CATEGORY = new Object();

	@Column(name = "rooted", type = Type.Boolean)
	private static final Object ROOTED = new Object();

	/**
	 * Declared Long rather than Integer, so values above 2,147,483,647 fit.
	 */
	@Column(name = "total_ram", type = Type.Long)
	private static final Object TOTAL_RAM = new Object();

	/**
	 * The cast requires an Integer or null in the column; how that number maps to a ConnectionType
	 * is left to fromParcel.
	 */
	public ConnectionType getConnectionType() {
		return ConnectionType.fromParcel((Integer) get(CONNECTION_TYPE));
	}

	public String getDriverVersion() {
		return (String) get(DRIVER_VERSION);
	}

	public String getFirmwareVersion() {
		return (String) get(FIRMWARE_VERSION);
	}

	public String getHardwareVersion() {
		return (String) get(HARDWARE_VERSION);
	}

	public Integer getHsdpaCategory() {
		return (Integer) get(HSDPA_CATEGORY);
	}

	public Integer getHsupaCategory() {
		return (Integer) get(HSUPA_CATEGORY);
	}

	public String getManufacturer() {
		return (String) get(MANUFACTURER);
	}

	public String getModel() {
		return (String) get(MODEL);
	}

	public Boolean getRooted() {
		return (Boolean) get(ROOTED);
	}

	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}

	public Long getTotalRam() {
		return (Long) get(TOTAL_RAM);
	}

	public void setConnectionType(ConnectionType connectionType) {
		set(CONNECTION_TYPE, ConnectionType.toParcel(connectionType));
	}

	public void setDriverVersion(String driverVersion) {
		set(DRIVER_VERSION, driverVersion);
	}

	public void setFirmwareVersion(String firmwareVersion) {
		set(FIRMWARE_VERSION, firmwareVersion);
	}

	public void setHardwareVersion(String hardwareVersion) {
		set(HARDWARE_VERSION, hardwareVersion);
	}

	public void setHsdpaCategory(Integer hsdpaCategory) {
		set(HSDPA_CATEGORY, hsdpaCategory);
	}

	public void setHsupaCategory(Integer hsupaCategory) {
		set(HSUPA_CATEGORY, hsupaCategory);
	}

	public void setManufacturer(String manufacturer) {
		set(MANUFACTURER, manufacturer);
	}

	public void setModel(String model) {
		set(MODEL, model);
	}

	public void setRooted(Boolean rooted) {
		set(ROOTED, rooted);
	}

	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}

	public void setTotalRam(Long totalRam) {
		set(TOTAL_RAM, totalRam);
	}
}
