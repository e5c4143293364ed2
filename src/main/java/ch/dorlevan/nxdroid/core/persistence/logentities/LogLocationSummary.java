/*
 * Maps one stored summary row onto the persistence library's Entity base, using annotated static
 * Object handles instead of ordinary instance fields. Each handle's @Column annotation supplies
 * the stored column name, its type and, for KEY alone, the primary-key flag. The handle itself is
 * what the inherited get and set receive. Every getter casts the result of get to the boxed type
 * matching its column's declared type, and every setter hands its boxed argument straight to set.
 * Most counters come in groups per network generation, pairing Integer columns with Long totals.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

/**
 * Holds no value fields of its own: all values live in the Entity base and are reached through the
 * handles below. Adding a column therefore takes an annotated handle plus a getter and setter
 * whose boxed type agrees with the annotation's type.
 */
public class LogLocationSummary extends Entity {

	/**
	 * The only column marked primary = true, so a row's identity rests on this String alone; every
	 * other column, PART included, is an ordinary value column.
	 */
	@Column(name = "key", type = Column.Type.String, primary = true)
	public static final Object KEY = new Object();

	/**
	 * Each handle is a distinct new Object, so handles differ by identity even when their column
	 * types match, and being final that identity is fixed once the class loads. The handles are
	 * public, so other classes can name a column directly.
	 */
	@Column(name = "part", type = Column.Type.Integer)
	public static final Object PART = new Object();

	/**
	 * sec2g begins the 2G signal group: one Integer column followed by two Long totals, one
	 * suffixed Linear and one suffixed Db. The 3G group (sec3g, RSCP) and the 4G group (sec4g,
	 * RSRP) below repeat exactly this three-column shape.
	 */
	@Column(name = "sec2g", type = Column.Type.Integer)
	public static final Object SEC_2G = new Object();

	/**
	 * Totals are Long rather than Integer because an Integer tops out at 2,147,483,647 while a
	 * Long reaches about 9.2 × 10^18. For example, 1,000,000 values of 3,000 each already sum to
	 * 3,000,000,000, past the Integer limit.
	 */
	@Column(name = "totalRxLevLinear", type = Column.Type.Long)
	public static final Object TOTAL_RXLEV_LINEAR = new Object();

	@Column(name = "totalRxLevDb", type = Column.Type.Long)
	public static final Object TOTAL_RXLEV_DB = new Object();

	@Column(name = "sec3g", type = Column.Type.Integer)
	public static final Object SEC_3G = new Object();

	@Column(name = "totalRscpLinear", type = Column.Type.Long)
	public static final Object TOTAL_RSCP_LINEAR = new Object();

	@Column(name = "totalRscpDb", type = Column.Type.Long)
	public static final Object TOTAL_RSCP_DB = new Object();

	@Column(name = "sec4g", type = Column.Type.Integer)
	public static final Object SEC_4G = new Object();

	@Column(name = "totalRsrpLinear", type = Column.Type.Long)
	public static final Object TOTAL_RSRP_LINEAR = new Object();

	@Column(name = "totalRsrpDb", type = Column.Type.Long)
	public static final Object TOTAL_RSRP_DB = new Object();

	/**
	 * sec2gTraffic begins the 2G traffic group: an Integer column followed by Long ipUp and ipDown
	 * columns; the 3G and 4G traffic groups below keep the same order and types.
	 */
	@Column(name = "sec2gTraffic", type = Column.Type.Integer)
	public static final Object SEC_2G_TRAFFIC = new Object();

	@Column(name = "ipUp2g", type = Column.Type.Long)
	public static final Object IP_UP_2G = new Object();

	@Column(name = "ipDown2g", type = Column.Type.Long)
	public static final Object IP_DOWN_2G = new Object();

	@Column(name = "sec3gTraffic", type = Column.Type.Integer)
	public static final Object SEC_3G_TRAFFIC = new Object();

	@Column(name = "ipUp3g", type = Column.Type.Long)
	public static final Object IP_UP_3G = new Object();

	@Column(name = "ipDown3g", type = Column.Type.Long)
	public static final Object IP_DOWN_3G = new Object();

	@Column(name = "sec4gTraffic", type = Column.Type.Integer)
	public static final Object SEC_4G_TRAFFIC = new Object();

	@Column(name = "ipUp4g", type = Column.Type.Long)
	public static final Object IP_UP_4G = new Object();

	@Column(name = "ipDown4g", type = Column.Type.Long)
	public static final Object IP_DOWN_4G = new Object();

	/**
	 * From here column names switch from camelCase to snake_case. The stored name comes from the
	 * annotation's name string, not from the Java field name, so editing the string changes which
	 * column the handle refers to while renaming the field does not.
	 */
	@Column(name = "sec2g_traffic_activity", type = Column.Type.Integer)
	public static final Object SEC_2G_TRAFFIC_ACTIVITY = new Object();

	@Column(name = "sec3g_traffic_activity", type = Column.Type.Integer)
	public static final Object SEC_3G_TRAFFIC_ACTIVITY = new Object();

	@Column(name = "sec4g_traffic_activity", type = Column.Type.Integer)
	public static final Object SEC_4G_TRAFFIC_ACTIVITY = new Object();

	/**
	 * These three handles spell the generation with a lower-case g (TOTAL_2g_…), unlike
	 * SEC_2G_TRAFFIC_ACTIVITY and its siblings. Their column names also write trafficDown in
	 * camelCase inside an otherwise snake_case name.
	 */
	@Column(name = "total2g_trafficDown_activity", type = Column.Type.Long)
	public static final Object TOTAL_2g_TRAFFIC_DOWN_ACTIVITY = new Object();

	@Column(name = "total3g_trafficDown_activity", type = Column.Type.Long)
	public static final Object TOTAL_3g_TRAFFIC_DOWN_ACTIVITY = new Object();

	@Column(name = "total4g_trafficDown_activity", type = Column.Type.Long)
	public static final Object TOTAL_4g_TRAFFIC_DOWN_ACTIVITY = new Object();

	/**
	 * Event and call counters from here on come in pairs: a plain Integer column and a matching
	 * _precise Integer column, each with its own getter and setter.
	 */
	@Column(name = "located_events", type = Column.Type.Integer)
	public static final Object LOCATED_EVENTS = new Object();

	@Column(name = "located_events_precise", type = Column.Type.Integer)
	public static final Object LOCATED_EVENTS_PRECISE = new Object();

	@Column(name = "user_events", type = Column.Type.Integer)
	public static final Object USER_EVENTS = new Object();

	@Column(name = "user_events_precise", type = Column.Type.Integer)
	public static final Object USER_EVENTS_PRECISE = new Object();

	/**
	 * The stored names place precise differently by group: started columns put it before the
	 * direction (calls_started_precise_moc), ended columns put it last (calls_ended_moc_precise).
	 * The Java fields put PRECISE last in both cases, so a column's stored name can't be rebuilt
	 * from its field name; read the annotation.
	 */
	@Column(name = "calls_started_moc", type = Column.Type.Integer)
	public static final Object CALLS_STARTED_MOC = new Object();

	@Column(name = "calls_started_precise_moc", type = Column.Type.Integer)
	public static final Object CALLS_STARTED_MOC_PRECISE = new Object();

	@Column(name = "calls_started_ok_moc", type = Column.Type.Integer)
	public static final Object CALLS_STARTED_OK_MOC = new Object();

	@Column(name = "calls_started_ok_precise_moc", type = Column.Type.Integer)
	public static final Object CALLS_STARTED_OK_MOC_PRECISE = new Object();

	@Column(name = "calls_started_mtc", type = Column.Type.Integer)
	public static final Object CALLS_STARTED_MTC = new Object();

	@Column(name = "calls_started_precise_mtc", type = Column.Type.Integer)
	public static final Object CALLS_STARTED_MTC_PRECISE = new Object();

	@Column(name = "calls_started_ok_mtc", type = Column.Type.Integer)
	public static final Object CALLS_STARTED_OK_MTC = new Object();

	@Column(name = "calls_started_ok_precise_mtc", type = Column.Type.Integer)
	public static final Object CALLS_STARTED_OK_MTC_PRECISE = new Object();

	@Column(name = "calls_ended_moc", type = Column.Type.Integer)
	public static final Object CALLS_ENDED_MOC = new Object();

	@Column(name = "calls_ended_moc_precise", type = Column.Type.Integer)
	public static final Object CALLS_ENDED_MOC_PRECISE = new Object();

	@Column(name = "calls_ended_ok_moc", type = Column.Type.Integer)
	public static final Object CALLS_ENDED_OK_MOC = new Object();

	@Column(name = "calls_ended_ok_moc_precise", type = Column.Type.Integer)
	public static final Object CALLS_ENDED_OK_MOC_PRECISE = new Object();

	@Column(name = "calls_ended_mtc", type = Column.Type.Integer)
	public static final Object CALLS_ENDED_MTC = new Object();

	@Column(name = "calls_ended_mtc_precise", type = Column.Type.Integer)
	public static final Object CALLS_ENDED_MTC_PRECISE = new Object();

	@Column(name = "calls_ended_ok_mtc", type = Column.Type.Integer)
	public static final Object CALLS_ENDED_OK_MTC = new Object();

	@Column(name = "calls_ended_ok_mtc_precise", type = Column.Type.Integer)
	public static final Object CALLS_ENDED_OK_MTC_PRECISE = new Object();

	/**
	 * Unlike the Long totals above, both call-setup totals are Integer columns, so each is bounded
	 * at 2,147,483,647 and its getter casts to Integer.
	 */
	@Column(name = "total_call_setup", type = Column.Type.Integer)
	public static final Object TOTAL_CALL_SETUP = new Object();

	@Column(name = "total_call_setup_precise", type = Column.Type.Integer)
	public static final Object TOTAL_CALL_SETUP_PRECISE = new Object();

	/**
	 * A Long total paired with the Integer throughput_down_tasks count that follows it.
	 */
	@Column(name = "total_throughput_down", type = Column.Type.Long)
	public static final Object TOTAL_THROUGHPUT_DOWN = new Object();

	@Column(name = "throughput_down_tasks", type = Column.Type.Integer)
	public static final Object THROUGHPUT_DOWN_TASKS = new Object();
	
	/**
	 * The sec3g_ecio and sec4g_rsrq groups each pair one Integer column with a single Long linear
	 * total; unlike the RxLev, RSCP and RSRP groups they have no Db column.
	 */
	@Column(name = "sec3g_ecio", type = Column.Type.Integer)
	public static final Object SEC_3G_ECIO = new Object();

	@Column(name = "total_ecio_linear", type = Column.Type.Long)
	public static final Object TOTAL_ECIO_LINEAR = new Object();
	
	@Column(name = "sec4g_rsrq", type = Column.Type.Integer)
	public static final Object SEC_4G_RSRQ = new Object();

	@Column(name = "total_rsrq_linear", type = Column.Type.Long)
	public static final Object TOTAL_RSRQ_LINEAR = new Object();

	public static final int MCC_KEY = 1;
	public static final int MNC_KEY = 2;
	public static final int PRECISION_KEY = 3;
	public static final int LATITUDE_KEY = 4;
	public static final int LONGITUDE_KEY = 5;
	public static final int PART_KEY = 6;
	public static final int DATE_KEY = 0;

	/**
	 * Casts the stored value to String: a null result passes through the cast unchanged, while a
	 * stored value of any other type throws ClassCastException here rather than at the caller's
	 * later use.
	 */
	public String getKey() {
		return (String) get(KEY);
	}

	public void setKey(String value) {
		set(KEY, value);
	}

	/**
	 * Stored as an ordinary Integer column; the PART_KEY int constant is a separate value, not
	 * this handle.
	 */
	public Integer getPart() {
		return (Integer) get(PART);
	}

	public void setPart(Integer value) {
		set(PART, value);
	}

	/**
	 * Returns a boxed Integer, so a caller that unboxes into an int gets a NullPointerException
	 * when the stored value is null. The same holds for every Integer and Long getter below.
	 */
	public Integer getSec2g() {
		return (Integer) get(SEC_2G);
	}

	public void setSec2g(Integer value) {
		set(SEC_2G, value);
	}

	/**
	 * The cast must stay Long to match Column.Type.Long on TOTAL_RXLEV_LINEAR; a Long object is
	 * never an Integer, so casting it to Integer would throw.
	 */
	public Long getTotalRxLevLinear() {
		return (Long) get(TOTAL_RXLEV_LINEAR);
	}

	/**
	 * Takes a Long, so an int literal such as 5 won't compile as the argument; Java doesn't widen
	 * and then box in one step, so callers write 5L. The same applies to every Long setter.
	 */
	public void setTotalRxLevLinear(Long value) {
		set(TOTAL_RXLEV_LINEAR, value);
	}

	public Long getTotalRxLevDb() {
		return (Long) get(TOTAL_RXLEV_DB);
	}

	public void setTotalRxLevDb(Long value) {
		set(TOTAL_RXLEV_DB, value);
	}

	public Integer getSec3g() {
		return (Integer) get(SEC_3G);
	}

	public void setSec3g(Integer value) {
		set(SEC_3G, value);
	}

	public Long getTotalRscpLinear() {
		return (Long) get(TOTAL_RSCP_LINEAR);
	}

	public void setTotalRscpLinear(Long value) {
		set(TOTAL_RSCP_LINEAR, value);
	}

	public Long getTotalRscpDb() {
		return (Long) get(TOTAL_RSCP_DB);
	}

	public void setTotalRscpDb(Long value) {
		set(TOTAL_RSCP_DB, value);
	}

	public Integer getSec4g() {
		return (Integer) get(SEC_4G);
	}

	public void setSec4g(Integer value) {
		set(SEC_4G, value);
	}

	public Long getTotalRsrpLinear() {
		return (Long) get(TOTAL_RSRP_LINEAR);
	}

	public void setTotalRsrpLinear(Long value) {
		set(TOTAL_RSRP_LINEAR, value);
	}

	public Long getTotalRsrpDb() {
		return (Long) get(TOTAL_RSRP_DB);
	}

	public void setTotalRsrpDb(Long value) {
		set(TOTAL_RSRP_DB, value);
	}

	public Integer getSec2gTraffic() {
		return (Integer) get(SEC_2G_TRAFFIC);
	}

	public void setSec2gTraffic(Integer value) {
		set(SEC_2G_TRAFFIC, value);
	}

	public Long getIpUp2g() {
		return (Long) get(IP_UP_2G);
	}

	public void setIpUp2g(Long value) {
		set(IP_UP_2G, value);
	}

	public Long getIpDown2g() {
		return (Long) get(IP_DOWN_2G);
	}

	public void setIpDown2g(Long value) {
		set(IP_DOWN_2G, value);
	}

	public Integer getSec3gTraffic() {
		return (Integer) get(SEC_3G_TRAFFIC);
	}

	public void setSec3gTraffic(Integer value) {
		set(SEC_3G_TRAFFIC, value);
	}

	public Long getIpUp3g() {
		return (Long) get(IP_UP_3G);
	}

	public void setIpUp3g(Long value) {
		set(IP_UP_3G, value);
	}

	public Long getIpDown3g() {
		return (Long) get(IP_DOWN_3G);
	}

	public void setIpDown3g(Long value) {
		set(IP_DOWN_3G, value);
	}

	public Integer getSec4gTraffic() {
		return (Integer) get(SEC_4G_TRAFFIC);
	}

	public void setSec4gTraffic(Integer value) {
		set(SEC_4G_TRAFFIC, value);
	}

	public Long getIpUp4g() {
		return (Long) get(IP_UP_4G);
	}

	public void setIpUp4g(Long value) {
		set(IP_UP_4G, value);
	}

	public Long getIpDown4g() {
		return (Long) get(IP_DOWN_4G);
	}

	public void setIpDown4g(Long value) {
		set(IP_DOWN_4G, value);
	}

	public Integer getSec2gTrafficActivity() {
		return (Integer) get(SEC_2G_TRAFFIC_ACTIVITY);
	}

	public void setSec2gTrafficActivity(Integer value) {
		set(SEC_2G_TRAFFIC_ACTIVITY, value);
	}

	public Integer getSec3gTrafficActivity() {
		return (Integer) get(SEC_3G_TRAFFIC_ACTIVITY);
	}

	public void setSec3gTrafficActivity(Integer value) {
		set(SEC_3G_TRAFFIC_ACTIVITY, value);
	}

	public Integer getSec4gTrafficActivity() {
		return (Integer) get(SEC_4G_TRAFFIC_ACTIVITY);
	}

	public void setSec4gTrafficActivity(Integer value) {
		set(SEC_4G_TRAFFIC_ACTIVITY, value);
	}

	public Long getTotal2gTrafficDownActivity() {
		return (Long) get(TOTAL_2g_TRAFFIC_DOWN_ACTIVITY);
	}

	public void setTotal2gTrafficDownActivity(Long value) {
		set(TOTAL_2g_TRAFFIC_DOWN_ACTIVITY, value);
	}
	
	public Long getTotal3gTrafficDownActivity() {
		return (Long) get(TOTAL_3g_TRAFFIC_DOWN_ACTIVITY);
	}

	public void setTotal3gTrafficDownActivity(Long value) {
		set(TOTAL_3g_TRAFFIC_DOWN_ACTIVITY, value);
	}
	
	public Long getTotal4gTrafficDownActivity() {
		return (Long) get(TOTAL_4g_TRAFFIC_DOWN_ACTIVITY);
	}

	public void setTotal4gTrafficDownActivity(Long value) {
		set(TOTAL_4g_TRAFFIC_DOWN_ACTIVITY, value);
	}

	public Integer getLocatedEvents() {
		return (Integer) get(LOCATED_EVENTS);
	}

	public void setLocatedEvents(Integer value) {
		set(LOCATED_EVENTS, value);
	}

	public Integer getLocatedEventsPrecise() {
		return (Integer) get(LOCATED_EVENTS_PRECISE);
	}

	public void setLocatedEventsPrecise(Integer value) {
		set(LOCATED_EVENTS_PRECISE, value);
	}

	public Integer getUserEvents() {
		return (Integer) get(USER_EVENTS);
	}

	public void setUserEvents(Integer value) {
		set(USER_EVENTS, value);
	}

	public Integer getUserEventsPrecise() {
		return (Integer) get(USER_EVENTS_PRECISE);
	}

	public void setUserEventsPrecise(Integer value) {
		set(USER_EVENTS_PRECISE, value);
	}

	public Integer getCallsStartedMOC() {
		return (Integer) get(CALLS_STARTED_MOC);
	}

	public void setCallsStartedMOC(Integer value) {
		set(CALLS_STARTED_MOC, value);
	}

	public Integer getCallsStartedMOCPrecise() {
		return (Integer) get(CALLS_STARTED_MOC_PRECISE);
	}

	public void setCallsStartedMOCPrecise(Integer value) {
		set(CALLS_STARTED_MOC_PRECISE, value);
	}

	public Integer getCallsStartedOkMOC() {
		return (Integer) get(CALLS_STARTED_OK_MOC);
	}

	public void setCallsStartedOkMOC(Integer value) {
		set(CALLS_STARTED_OK_MOC, value);
	}

	public Integer getCallsStartedOkMOCPrecise() {
		return (Integer) get(CALLS_STARTED_OK_MOC_PRECISE);
	}

	public void setCallsStartedOkMOCPrecise(Integer value) {
		set(CALLS_STARTED_OK_MOC_PRECISE, value);
	}

	public Integer getCallsStartedMTC() {
		return (Integer) get(CALLS_STARTED_MTC);
	}

	public void setCallsStartedMTC(Integer value) {
		set(CALLS_STARTED_MTC, value);
	}

	public Integer getCallsStartedMTCPrecise() {
		return (Integer) get(CALLS_STARTED_MTC_PRECISE);
	}

	public void setCallsStartedMTCPrecise(Integer value) {
		set(CALLS_STARTED_MTC_PRECISE, value);
	}

	public Integer getCallsStartedOkMTC() {
		return (Integer) get(CALLS_STARTED_OK_MTC);
	}

	public void setCallsStartedOkMTC(Integer value) {
		set(CALLS_STARTED_OK_MTC, value);
	}

	public Integer getCallsStartedOkMTCPrecise() {
		return (Integer) get(CALLS_STARTED_OK_MTC_PRECISE);
	}

	public void setCallsStartedOkMTCPrecise(Integer value) {
		set(CALLS_STARTED_OK_MTC_PRECISE, value);
	}

	public Integer getCallsEndedMOC() {
		return (Integer) get(CALLS_ENDED_MOC);
	}

	public void setCallsEndedMOC(Integer value) {
		set(CALLS_ENDED_MOC, value);
	}

	public Integer getCallsEndedMOCPrecise() {
		return (Integer) get(CALLS_ENDED_MOC_PRECISE);
	}

	public void setCallsEndedMOCPrecise(Integer value) {
		set(CALLS_ENDED_MOC_PRECISE, value);
	}

	public Integer getCallsEndedOkMOC() {
		return (Integer) get(CALLS_ENDED_OK_MOC);
	}

	public void setCallsEndedOkMOC(Integer value) {
		set(CALLS_ENDED_OK_MOC, value);
	}

	public Integer getCallsEndedOkMOCPrecise() {
		return (Integer) get(CALLS_ENDED_OK_MOC_PRECISE);
	}

	public void setCallsEndedOkMOCPrecise(Integer value) {
		set(CALLS_ENDED_OK_MOC_PRECISE, value);
	}

	public Integer getCallsEndedMTC() {
		return (Integer) get(CALLS_ENDED_MTC);
	}

	public void setCallsEndedMTC(Integer value) {
		set(CALLS_ENDED_MTC, value);
	}

	public Integer getCallsEndedMTCPrecise() {
		return (Integer) get(CALLS_ENDED_MTC_PRECISE);
	}

	public void setCallsEndedMTCPrecise(Integer value) {
		set(CALLS_ENDED_MTC_PRECISE, value);
	}

	public Integer getCallsEndedOkMTC() {
		return (Integer) get(CALLS_ENDED_OK_MTC);
	}

	public void setCallsEndedOkMTC(Integer value) {
		set(CALLS_ENDED_OK_MTC, value);
	}

	public Integer getCallsEndedOkMTCPrecise() {
		return (Integer) get(CALLS_ENDED_OK_MTC_PRECISE);
	}

	public void setCallsEndedOkMTCPrecise(Integer value) {
		set(CALLS_ENDED_OK_MTC_PRECISE, value);
	}

	public Integer getTotalCallSetup() {
		return (Integer) get(TOTAL_CALL_SETUP);
	}

	public void setTotalCallSetup(Integer value) {
		set(TOTAL_CALL_SETUP, value);
	}

	public Integer getTotalCallSetupPrecise() {
		return (Integer) get(TOTAL_CALL_SETUP_PRECISE);
	}

	public void setTotalCallSetupPrecise(Integer value) {
		set(TOTAL_CALL_SETUP_PRECISE, value);
	}

	/**
	 * Casts to Long for the total, while the task-count getter below casts to Integer; swapping
	 * the two casts would throw on the first read.
	 */
	public Long getTotalThroughputDown() {
		return (Long) get(TOTAL_THROUGHPUT_DOWN);
	}

	public void setTotalThroughputDown(Long value) {
		set(TOTAL_THROUGHPUT_DOWN, value);
	}

	public Integer getThroughputDownTasks() {
		return (Integer) get(THROUGHPUT_DOWN_TASKS);
	}

	public void setThroughputDownTasks(Integer value) {
		set(THROUGHPUT_DOWN_TASKS, value);
	}
	
	/**
	 * The method names write EcIo, the handle SEC_3G_ECIO and the column sec3g_ecio; a search
	 * needs all three spellings.
	 */
	public Integer getSec3gEcIo() {
		return (Integer) get(SEC_3G_ECIO);
	}

	public void setSec3gEcIo(Integer value) {
		set(SEC_3G_ECIO, value);
	}
	
	public Long getTotalEcIoLinear() {
		return (Long) get(TOTAL_ECIO_LINEAR);
	}

	public void setTotalEcIoLinear(Long value) {
		set(TOTAL_ECIO_LINEAR, value);
	}
	
	public Integer getSec4gRsrq() {
		return (Integer) get(SEC_4G_RSRQ);
	}

	public void setSec4gRsrq(Integer value) {
		set(SEC_4G_RSRQ, value);
	}
	

	public Long getTotalRsrqLinear() {
		return (Long) get(TOTAL_RSRQ_LINEAR);
	}

	public void setTotalRsrqLinear(Long value) {
		set(TOTAL_RSRQ_LINEAR, value);
	}
}
