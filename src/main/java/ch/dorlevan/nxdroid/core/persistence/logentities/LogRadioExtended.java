/*
 * Holds one stored row of per-carrier radio measurements as an Entity subclass. Each column is
 * declared by a static Object token with a @Column annotation. Each getter and setter pair reads
 * or writes the inherited get/set store under that token, and reads are cast to Integer. The three
 * primary columns, session_id, secs_elapsed and carrier, together form the row key, so a session
 * can hold one row per carrier for each elapsed-seconds value. The other columns are plain integer
 * values, and no accessor checks their range or null.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Column.Type;
import ch.dorlevan.persistence.Entity;

public class LogRadioExtended extends Entity {
	
	/**
	 * Token field: the inherited get and set use this object as the key, and the annotation gives
	 * its column name, type and key role. Each column gets its own new Object(), so no two tokens
	 * are equal.
	 */
	@Column(name="session_id", type=Type.Integer, primary=true)
	public static final Object SESSION_ID = new Object();
	/**
	 * The getter casts whatever is held under the token to Integer, so a value of another type
	 * stored there would fail with ClassCastException at this read.
	 */
	public Integer getSessionId() { return (Integer) get(SESSION_ID); }
	public void setSessionId(Integer value) { set(SESSION_ID, value); }
	
	@Column(name="secs_elapsed", type=Type.Integer, primary=true)
	public static final Object SECS_ELAPSED = new Object();
	public Integer getSecsElapsed() { return (Integer) get(SECS_ELAPSED); }
	public void setSecsElapsed(Integer value) { set(SECS_ELAPSED, value); }
	
	/**
	 * carrier is the third primary column, so two samples for the same session and second stay
	 * separate rows when their carriers differ. For example, keys (7, 30, 0) and (7, 30, 1) are
	 * distinct rows.
	 */
	@Column(name="carrier", type=Type.Integer, primary=true)
	public static final Object CARRIER = new Object();
	public Integer getCarrier() { return (Integer) get(CARRIER); }
	public void setCarrier(Integer value) { set(CARRIER, value); }
	
	/**
	 * secs_delta is not part of the key, so rows are told apart only by the three primary columns,
	 * whatever this value holds.
	 */
	@Column(name="secs_delta", type=Type.Integer)
	public static final Object SECS_DELTA = new Object();
	public Integer getSecsDelta() { return (Integer) get(SECS_DELTA); }
	public void setSecsDelta(Integer value) { set(SECS_DELTA, value); }
	
	/**
	 * Measurements from here on are stored exactly as passed in; the setters do no scaling or unit
	 * conversion, so writers and readers must agree on units.
	 */
	@Column(name="uarfcn", type=Type.Integer)
	public static final Object UARFCN = new Object();
	public Integer getUarfcn() { return (Integer) get(UARFCN); }
	public void setUarfcn(Integer value) { set(UARFCN, value); }
	
	@Column(name="psc", type=Type.Integer)
	public static final Object PSC = new Object();
	public Integer getPsc() { return (Integer) get(PSC); }
	public void setPsc(Integer value) { set(PSC, value); }
	
	@Column(name="rssi", type=Type.Integer)
	public static final Object RSSI = new Object();
	public Integer getRssi() { return (Integer) get(RSSI);}
	public void setRssi(Integer value) { set(RSSI, value); }
	
	@Column(name="ecio", type=Type.Integer)
	public static final Object ECIO = new Object();
	public Integer getEcio() { return (Integer) get(ECIO); }
	public void setEcio(Integer value) { set(ECIO, value); }
	
	@Column(name="rscp", type=Type.Integer)
	public static final Object RSCP = new Object();
	public Integer getRscp() { return (Integer) get(RSCP); }
	public void setRscp(Integer value) { set(RSCP, value); }
	
	@Column(name="cqi", type=Type.Integer)
	public static final Object CQI = new Object();
	public Integer getCqi() { return (Integer) get(CQI); }
	public void setCqi(Integer value) { set(CQI, value); }
	
	/**
	 * The HS-DSCH packet counters are independent columns, and nothing here checks that the
	 * modulation counts add up to the total or the scheduled count.
	 */
	@Column(name="hs_dsch_qam16_packets", type=Type.Integer)
	public static final Object HS_DSCH_QAM16_PACKETS = new Object();
	public Integer getHsDschQam16Packets() { return (Integer) get(HS_DSCH_QAM16_PACKETS); }
	public void setHsDschQam16Packets(Integer value) { set(HS_DSCH_QAM16_PACKETS, value); }
	
	@Column(name="hs_dsch_qam64_packets", type=Type.Integer)
	public static final Object HS_DSCH_QAM64_PACKETS = new Object();
	public Integer getHsDschQam64Packets() { return (Integer) get(HS_DSCH_QAM64_PACKETS); }
	public void setHsDschQam64Packets(Integer value) { set(HS_DSCH_QAM64_PACKETS, value); }
	
	@Column(name="hs_dsch_qpsk_packets", type=Type.Integer)
	public static final Object HS_DSCH_QPSK_PACKETS = new Object();
	public Integer getHsDschQpskPackets() { return (Integer) get(HS_DSCH_QPSK_PACKETS); }
	public void setHsDschQpskPackets(Integer value) { set(HS_DSCH_QPSK_PACKETS, value); }
	
	/**
	 * The annotation names the column hs_dsch_uplink_total_packets, while the field keeps its own
	 * spelling; code that uses the token must use the field name as declared.
	 */
	@Column(name="hs_dsch_uplink_total_packets", type=Type.Integer)
	public static final Object HS_DSCH_UPLINLK_TOTAL_PACKETS = new Object();
	public Integer getHsDschUplinkTotalPackets() { return (Integer) get(HS_DSCH_UPLINLK_TOTAL_PACKETS); }
	public void setHsDschUplinkTotalPackets(Integer value) { set(HS_DSCH_UPLINLK_TOTAL_PACKETS, value); }
	
	@Column(name="hs_dsch_sched_packets", type=Type.Integer)
	public static final Object HS_DSCH_SCHED_PACKETS = new Object();
	public Integer getHsDschSchedPackets() { return (Integer) get(HS_DSCH_SCHED_PACKETS); }
	public void setHsDschSchedPackets(Integer value) { set(HS_DSCH_SCHED_PACKETS, value); }
	
	@Column(name="hs_dsch_nack_packets", type=Type.Integer)
	public static final Object HS_DSCH_NACK_PACKETS = new Object();
	public Integer getHsDschNackPackets() { return (Integer) get(HS_DSCH_NACK_PACKETS);}
	public void setHsDschNackPackets(Integer value) { set(HS_DSCH_NACK_PACKETS, value); }
	
	@Column(name="hs_dsch_traffic", type=Type.Integer)
	public static final Object HS_DSCH_TRAFFIC = new Object();
	public Integer getHsDschTraffic() { return (Integer) get(HS_DSCH_TRAFFIC); }
	public void setHsDschTraffic(Integer value) { set(HS_DSCH_TRAFFIC, value); }
	
	@Column(name="number_of_codes", type=Type.Integer)
	public static final Object NUMBER_OF_CODES = new Object();
	public Integer getNumberOfCodes() { return (Integer) get(NUMBER_OF_CODES); }
	public void setNumberOfCodes(Integer value) { set(NUMBER_OF_CODES, value); }
	
	@Column(name="ttis_with_codes", type=Type.Integer)
	public static final Object TTIS_WITH_CODES = new Object();
	public Integer getTtisWithCodes() { return (Integer) get(TTIS_WITH_CODES); }
	public void setTtisWithCodes(Integer value) { set(TTIS_WITH_CODES, value); }
	
	/**
	 * The TTI counters are separate integer columns; the class does not relate them to
	 * ttis_with_codes or to each other.
	 */
	@Column(name="ttis_with_0_tbs", type=Type.Integer)
	public static final Object TTIS_WITH_0_TBS = new Object();
	public Integer getTtisWith0Tbs() { return (Integer) get(TTIS_WITH_0_TBS); }
	public void setTtisWith0Tbs(Integer value) { set(TTIS_WITH_0_TBS, value); }
	
	@Column(name="ttis_with_1_tb_on_this_carrier", type=Type.Integer)
	public static final Object TTIS_WITH_1_TB_ON_THIS_CARRIER = new Object();
	public Integer getTtisWith1TbOnThisCarrier() { return (Integer) get(TTIS_WITH_1_TB_ON_THIS_CARRIER); }
	public void setTtisWith1TbOnThisCarrier(Integer value) { set(TTIS_WITH_1_TB_ON_THIS_CARRIER, value); }
	
	@Column(name="ttis_with_2_tbs", type=Type.Integer)
	public static final Object TTIS_WITH_2_TBS = new Object();
	public Integer getTtisWith2Tbs() { return (Integer) get(TTIS_WITH_2_TBS); }
	public void setTtisWith2Tbs(Integer value) { set(TTIS_WITH_2_TBS, value); }
}
