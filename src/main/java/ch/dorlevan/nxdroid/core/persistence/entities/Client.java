/*
 * Holds one client row as an Entity whose values are read and written through the inherited get
 * and set, each keyed by one of the static Object fields below. The @Column annotation on each key
 * gives its column name and type, with user_id marked primary. Getters cast what get returns to
 * the declared type. The status column stores an Integer that ClientStatus converts in both
 * directions.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

public class Client extends Entity {

	// Keys
	public static final int USER_ID_KEY = 0;
	public static final int INSTALL_MODE_ID_KEY = 1;

	// Fields
	@Column(primary = true, type = Column.Type.String, name = "user_id")
	private static final Object USER_ID = new Object();

	/**
	 * Each key is a fresh Object, so keys are told apart by identity and never collide. INSTALL_ID
	 * is public while the other keys are private, so code outside the class can pass it to get or
	 * set directly.
	 */
	@Column(type = Column.Type.String, name = "install_id")
	public static final Object INSTALL_ID = new Object();

	@Column(type = Column.Type.Integer, name = "next_session_id")
	private static final Object NEXT_SESSION_ID = new Object();

	@Column(type = Column.Type.Integer, name = "next_packet_id")
	private static final Object NEXT_PACKET_ID = new Object();

	@Column(type = Column.Type.Integer, name = "expected_packet_id")
	private static final Object EXPECTED_PACKET_ID = new Object();

	@Column(type = Column.Type.Integer, name = "secured_packet_id")
	private static final Object SECURED_PACKET_ID = new Object();

	@Column(type = Column.Type.Integer, name = "status")
	private static final Object STATUS = new Object();

	@Column(type = Column.Type.String, name = "es_hosting_ws_url")
	private static final Object ES_HOSTING_WS_URL = new Object();

	@Column(type = Column.Type.String, name = "es_process_ws_url")
	private static final Object ES_PROCESS_WS_URL = new Object();

	@Column(type = Column.Type.Integer, name = "next_db_id")
	private static final Object NEXT_DB_ID = new Object();

	@Column(type = Column.Type.Integer, name = "server_timezone_offset")
	private static final Object SERVER_TIMEZONE_OFFSET = new Object();

	@Column(type = Column.Type.Boolean, name = "last_operator_supported")
	private static final Object LAST_OPERATOR_SUPPORTED = new Object();

	// Getters
	public String getEsHostingWsUrl() {
		// Each getter only casts the stored value. A null value passes through the cast as null,
		// and a value of another type under the key ends in a ClassCastException.
		return (String) get(ES_HOSTING_WS_URL);
	}

	public String getEsProcessWsUrl() {
		return (String) get(ES_PROCESS_WS_URL);
	}

	public Integer getExpectedPacketId() {
		return (Integer) get(EXPECTED_PACKET_ID);
	}

	public String getInstallId() {
		return (String) get(INSTALL_ID);
	}

	public Boolean getLastOperatorSupported() {
		return (Boolean) get(LAST_OPERATOR_SUPPORTED);
	}

	public Integer getNextDbId() {
		return (Integer) get(NEXT_DB_ID);
	}

	public Integer getNextPacketId() {
		return (Integer) get(NEXT_PACKET_ID);
	}

	public Integer getNextSessionId() {
		return (Integer) get(NEXT_SESSION_ID);
	}

	public Integer getSecuredPacketId() {
		return (Integer) get(SECURED_PACKET_ID);
	}

	public Integer getServerTimezoneOffset() {
		return (Integer) get(SERVER_TIMEZONE_OFFSET);
	}

	public ClientStatus getStatus() {
		// Converts the stored Integer back, so 2 becomes Registered and a null value returns null.
		// Any value outside 1 to 4 makes fromParcelValue throw IllegalStateException.
		return ClientStatus.fromParcelValue((Integer) get(STATUS));
	}

	public String getUserId() {
		return (String) get(USER_ID);
	}

	// Setters
	public void setEsHostingWsUrl(String esHostingWsUrl) {
		set(ES_HOSTING_WS_URL, esHostingWsUrl);
	}

	public void setEsProcessWsUrl(String esProcessWsUrl) {
		set(ES_PROCESS_WS_URL, esProcessWsUrl);
	}

	public void setExpectedPacketId(Integer expectedPacketId) {
		set(EXPECTED_PACKET_ID, expectedPacketId);
	}

	public void setInstallId(String installId) {
		set(INSTALL_ID, installId);
	}

	public void setLastOperatorSupported(Boolean lastOperatorSupported) {
		set(LAST_OPERATOR_SUPPORTED, lastOperatorSupported);
	}

	public void setNextDbId(Integer nextDbId) {
		set(NEXT_DB_ID, nextDbId);
	}

	public void setNextPacketId(Integer nextPacketId) {
		set(NEXT_PACKET_ID, nextPacketId);
	}

	/**
	 * Writes the next_session_id column that getNextSessionId reads back.
	 */
	public void setNextessionId(Integer nextSessionId) {
		set(NEXT_SESSION_ID, nextSessionId);
	}

	public void setSecuredPacketId(Integer securedPacketId) {
		set(SECURED_PACKET_ID, securedPacketId);
	}

	public void setServerTimezoneOffset(Integer serverTimezoneOffset) {
		set(SERVER_TIMEZONE_OFFSET, serverTimezoneOffset);
	}

	/**
	 * Stores the enum as its parcel Integer, so Blacklisted becomes 3. A null status makes the
	 * switch in toParcelValue throw NullPointerException, so callers must pass a value.
	 */
	public void setStatus(ClientStatus status) {
		set(STATUS, ClientStatus.toParcelValue(status));
	}

	public void setUserId(String userId) {
		set(USER_ID, userId);
	}
}
