/*
 * Maps one row of a radio-measurement log table onto an object whose values live in the Entity
 * base class. Each column is a public static Object used as the key for Entity's get and set. The
 * @Column annotation on that same field gives the column name, the Integer column type and whether
 * the column belongs to the primary key. Every getter casts the stored value back to Integer, and
 * every setter writes under the matching key. The two data-technology columns are handled
 * differently: their accessors turn a NetworkType into an integer bitmask and back, so the stored
 * value is still an Integer. The class keeps no fields of its own and needs no particular order of
 * calls.
 */
package ch.dorlevan.nxdroid.core.persistence.logentities;

import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.persistence.Column;
import ch.dorlevan.persistence.Entity;

/**
 * Entity is extended without type arguments, so the rawtypes warning is suppressed for the whole
 * class rather than on each get and set call.
 */
@SuppressWarnings({ "rawtypes" })
public class LogRadio extends Entity {
	
	// Each key is a fresh new Object(), so no two keys are equal by identity even where column
	// names look alike. Renaming the Java field leaves the stored column name unchanged, because
	// that name comes only from the annotation.
	@Column(name="secs_elapsed", type=Column.Type.Integer, primary=true)
	public static final Object SECS_ELAPSED = new Object();
	// The cast runs on whatever get returns under this key. A null passes through the cast
	// unchanged, but any stored value that is not an Integer fails here with a ClassCastException.
	public Integer getSecsElapsed() {
		return (Integer) get(SECS_ELAPSED);
	}
	// The value is forwarded as given, null included. Because this column is marked primary,
	// changing it changes the row's key, not just one of its data values.
	public void setSecsElapsed(Integer secsElapsed) {
		set(SECS_ELAPSED, secsElapsed);
	}
	
	// This column is not part of the key. Its value comes only from whatever the caller sets;
	// nothing in this class derives it from secs_elapsed.
	@Column(name="secs_delta", type=Column.Type.Integer)
	public static final Object SECS_DELTA = new Object();
	public Integer getSecsDelta() {
		return (Integer) get(SECS_DELTA);
	}
	public void setSecsDelta(Integer secsDelta) {
		set(SECS_DELTA, secsDelta);
	}
	
	// Together with secs_elapsed, this is the second of the two columns flagged primary, so a row
	// is identified by the pair. Two entries with the same seconds value but different session ids
	// are therefore distinct rows.
	@Column(name="session_id", type=Column.Type.Integer, primary=true)
	public static final Object SESSION_ID = new Object();
	public Integer getSessionId() {
		return (Integer) get(SESSION_ID);
	}
	public void setSessionId(Integer sessionId) {
		set(SESSION_ID, sessionId);
	}
	
	// The column is declared as Integer even though the accessors deal in NetworkType. Only the
	// bitmask form produced by NetworkType.toBitmask is ever written under this key.
	@Column(name="data_technology_downlink", type=Column.Type.Integer)
	public static final Object DATA_TECHNOLOGY_DOWNLINK = new Object();
	// The raw value is cast to Integer before NetworkType.fromBitmask sees it. A non-Integer value
	// therefore fails on the cast, and what a null or an unknown bitmask turns into is decided by
	// fromBitmask.
	public NetworkType getDataTechnologyDownlink() {
		return NetworkType.fromBitmask((Integer) get(DATA_TECHNOLOGY_DOWNLINK));
	}
	// The conversion to a bitmask happens before set, so the stored value and the getter's input
	// use the same integer form. Writing a raw Integer here would need a different path than this
	// setter.
	public void setDataTechnologyDownlink(NetworkType networkType) {
		set(DATA_TECHNOLOGY_DOWNLINK, NetworkType.toBitmask(networkType));
	}
	
	// This column uses the same NetworkType-to-bitmask mapping as the downlink column. Each
	// direction is stored independently, so the two columns may hold different technologies for
	// the same row.
	@Column(name="data_technology_uplink", type=Column.Type.Integer)
	public static final Object DATA_TECHNOLOGY_UPLINK = new Object();
	public NetworkType getDataTechnologyUplink() {
		return NetworkType.fromBitmask((Integer) get(DATA_TECHNOLOGY_UPLINK));
	}
	public void setDataTechnologyUplink(NetworkType networkType) {
		set(DATA_TECHNOLOGY_UPLINK, NetworkType.toBitmask(networkType));
	}


	// GSM
	@Column(name="bcch", type=Column.Type.Integer)
	public static final Object BCCH = new Object();
	// From here on, each accessor pair is the plain Integer pattern with no conversion. The getter
	// casts, and the setter forwards the argument unchanged under its own key.
	public Integer getBcch() {
		return (Integer) get(BCCH);
	}
	public void setBcch(Integer bcch) {
		set(BCCH, bcch);
	}

	@Column(name="bsic", type=Column.Type.Integer)
	public static final Object BSIC = new Object();
	public Integer getBsic() {
		return (Integer) get(BSIC);
	}
	public void setBsic(Integer bsic) {
		set(BSIC, bsic);
	}

	@Column(name="rxlev", type=Column.Type.Integer)
	public static final Object RXLEV = new Object();
	public Integer getRxLev() {
		return (Integer) get(RXLEV);
	}
	public void setRxLev(Integer rxlev) {
		set(RXLEV, rxlev);
	}

	// This column sits next to rxlev but has its own key. Setting one never changes the other; any
	// relation between them is up to the caller that fills both.
	@Column(name="rxlev_tmp", type=Column.Type.Integer)
	public static final Object RXLEV_TMP = new Object();
	// The getter returns only what was stored under RXLEV_TMP. It does not fall back to RXLEV when
	// this column is empty.
	public Integer getRxLevTmp() {
		return (Integer) get(RXLEV_TMP);
	}
	public void setRxLevTmp(Integer rxlevTmp) {
		set(RXLEV_TMP, rxlevTmp);
	}

	@Column(name="rxqual", type=Column.Type.Integer)
	public static final Object RXQUAL = new Object();
	public Integer getRxQual() {
		return (Integer) get(RXQUAL);
	}
	public void setRxQual(Integer rxqual) {
		set(RXQUAL, rxqual);
	}


	// UMTS
	@Column(name="uarfcn", type=Column.Type.Integer)
	public static final Object UARFCN = new Object();
	public Integer getUarfcn() {
		return (Integer) get(UARFCN);
	}
	public void setUarfcn(Integer uarfcn) {
		set(UARFCN, uarfcn);
	}

	@Column(name="psc", type=Column.Type.Integer)
	public static final Object PSC = new Object();
	public Integer getPsc() {
		return (Integer) get(PSC);
	}
	public void setPsc(Integer psc) {
		set(PSC, psc);
	}

	// The psc4110, psc410X, psc410A, psc410B and psc564 columns are separate keys that all share
	// the same Integer handling. Each setter touches only its own column.
	@Column(name="psc4110", type=Column.Type.Integer)
	public static final Object PSC4110 = new Object();
	public Integer getPsc4110() {
		return (Integer) get(PSC4110);
	}
	public void setPsc4110(Integer psc4110) {
		set(PSC4110, psc4110);
	}

	// The column name keeps the uppercase X exactly as written, and the same goes for A and B
	// below. Any query that refers to these columns must use that exact spelling.
	@Column(name="psc410X", type=Column.Type.Integer)
	public static final Object PSC410X = new Object();
	public Integer getPsc410X() {
		return (Integer) get(PSC410X);
	}
	public void setPsc410X(Integer psc410X) {
		set(PSC410X, psc410X);
	}

	@Column(name="psc410A", type=Column.Type.Integer)
	public static final Object PSC410A = new Object();
	public Integer getPsc410A() {
		return (Integer) get(PSC410A);
	}
	public void setPsc410A(Integer psc410a) {
		set(PSC410A, psc410a);
	}
	
	@Column(name="psc410B", type=Column.Type.Integer)
	public static final Object PSC410B = new Object();
	public Integer getPsc410B() {
		return (Integer) get(PSC410B);
	}
	public void setPsc410B(Integer psc410b) {
		set(PSC410B, psc410b);
	}
	
	@Column(name="psc564", type=Column.Type.Integer)
	public static final Object PSC564 = new Object();
	public Integer getPsc564() {
		return (Integer) get(PSC564);
	}
	public void setPsc564(Integer psc564) {
		set(PSC564, psc564);
	}
	
	// This column is stored independently of psc and the numbered psc columns. Nothing here copies
	// or merges their values.
	@Column(name="psc_tmp", type=Column.Type.Integer)
	public static final Object PSC_TMP = new Object();
	public Integer getPscTmp() {
		return (Integer) get(PSC_TMP);
	}
	public void setPscTmp(Integer pscTmp) {
		set(PSC_TMP, pscTmp);
	}
	
	@Column(name="rssi", type=Column.Type.Integer)
	public static final Object RSSI = new Object();
	public Integer getRssi() {
		return (Integer) get(RSSI);
	}
	public void setRssi(Integer rssi) {
		set(RSSI, rssi);
	}
	
	@Column(name="txpower", type=Column.Type.Integer)
	public static final Object TXPOWER = new Object();
	public Integer getTxPower() {
		return (Integer) get(TXPOWER);
	}
	// Unlike most setters here, this one names its parameter value; the behavior is the same plain
	// forward under TXPOWER.
	public void setTxPower(Integer value) {
		set(TXPOWER, value);
	}
	
	@Column(name="ecio", type=Column.Type.Integer)
	public static final Object ECIO = new Object();
	public Integer getEcio() {
		return (Integer) get(ECIO);
	}
	public void setEcio(Integer ecio) {
		set(ECIO, ecio);
	}
	
	@Column(name="rscp", type=Column.Type.Integer)
	public static final Object RSCP = new Object();
	public Integer getRscp() {
		return (Integer) get(RSCP);
	}
	public void setRscp(Integer rscp) {
		set(RSCP, rscp);
	}
	
	@Column(name="rscp_tmp", type=Column.Type.Integer)
	public static final Object RSCP_TMP = new Object();
	public Integer getRscpTmp() {
		return (Integer) get(RSCP_TMP);
	}
	public void setRscpTmp(Integer rscpTmp) {
		set(RSCP_TMP, rscpTmp);
	}
	
	// This is stored as a plain Integer. Nothing in this class checks it against the number of
	// cell-specific values actually set on the row.
	@Column(name="number_of_cells", type=Column.Type.Integer)
	public static final Object NUMBER_OF_CELLS = new Object();
	public Integer getNumberOfCells() {
		return (Integer) get(NUMBER_OF_CELLS);
	}
	public void setNumberOfCells(Integer value) {
		set(NUMBER_OF_CELLS, value);
	}
	
	
	// HSDPA 
	@Column(name="cqi", type=Column.Type.Integer)
	public static final Object CQI = new Object();
	public Integer getCqi() {
		return (Integer) get(CQI);
	}
	public void setCqi(Integer cqi) {
		set(CQI, cqi);
	}
	
	// The packet-count columns in this group are independent Integers, so nothing enforces that
	// they add up to the sched or total columns. Any such consistency has to be maintained by
	// whoever fills them.
	@Column(name="hs_dsch_qam16_packets", type=Column.Type.Integer)
	public static final Object HS_DSCH_QAM16_PACKETS = new Object();
	public Integer getHsDschQam16Packets() {
		return (Integer) get(HS_DSCH_QAM16_PACKETS);
	}
	public void setHsDschQam16Packets(Integer value) {
		set(HS_DSCH_QAM16_PACKETS, value);
	}
	
	@Column(name="hs_dsch_qam64_packets", type=Column.Type.Integer)
	public static final Object HS_DSCH_QAM64_PACKETS = new Object();
	public Integer getHsDschQam64Packets() {
		return (Integer) get(HS_DSCH_QAM64_PACKETS);
	}
	public void setHsDschQam64Packets(Integer value) {
		set(HS_DSCH_QAM64_PACKETS, value);
	}
	
	@Column(name="hs_dsch_qpsk_packets", type=Column.Type.Integer)
	public static final Object HS_DSCH_QPSK_PACKETS = new Object();
	public Integer getHsDschQpskPackets() {
		return (Integer) get(HS_DSCH_QPSK_PACKETS);
	}
	public void setHsDschQpskPackets(Integer value) {
		set(HS_DSCH_QPSK_PACKETS, value);
	}
	
	@Column(name="hs_dsch_uplink_total", type=Column.Type.Integer)
	public static final Object HS_DSCH_UPLINK_TOTAL = new Object();
	public Integer getHsDschUplinkTotal() {
		return (Integer) get(HS_DSCH_UPLINK_TOTAL);
	}
	public void setHsDschUplinkTotal(Integer value) {
		set(HS_DSCH_UPLINK_TOTAL, value);
	}
	
	@Column(name="hs_dsch_sched_packets", type=Column.Type.Integer)
	public static final Object HS_DSCH_SCHED_PACKETS = new Object();
	public Integer getHsDschSchedPackets() {
		return (Integer) get(HS_DSCH_SCHED_PACKETS);
	}
	public void setHsDschSchedPackets(Integer value) {
		set(HS_DSCH_SCHED_PACKETS, value);
	}
	
	@Column(name="hs_dsch_nack_packets", type=Column.Type.Integer)
	public static final Object HS_DSCH_NACK_PACKETS = new Object();
	public Integer getHsDschNackPackets() {
		return (Integer) get(HS_DSCH_NACK_PACKETS);
	}
	public void setHsDschNackPackets(Integer value) {
		set(HS_DSCH_NACK_PACKETS, value);
	}
	
	@Column(name="hs_dsch_traffic", type=Column.Type.Integer)
	public static final Object HS_DSCH_TRAFFIC = new Object();
	public Integer getHsDschTraffic() {
		return (Integer) get(HS_DSCH_TRAFFIC);
	}
	public void setHsDschTraffic(Integer value) {
		set(HS_DSCH_TRAFFIC, value);
	}
	
	// This follows the same pattern as the counters above it: one Integer stored under its own
	// key, with no range check on the setter.
	@Column(name="number_of_codes", type=Column.Type.Integer)
	public static final Object NUMBER_OF_CODES = new Object();
	public Integer getNumberOfCodes() {
		return (Integer) get(NUMBER_OF_CODES);
	}
	public void setNumberOfCodes(Integer value) {
		set(NUMBER_OF_CODES, value);
	}
	
	
	// HSUPA
	@Column(name="e_dch_traffic", type=Column.Type.Integer)
	public static final Object E_DCH_TRAFFIC = new Object();
	public Integer getEDchTraffic() {
		return (Integer) get(E_DCH_TRAFFIC);
	}
	public void setEDchTraffic(Integer value) {
		set(E_DCH_TRAFFIC, value);
	}
	
	@Column(name="e_dch_packets", type=Column.Type.Integer)
	public static final Object E_DCH_PACKETS = new Object();
	public Integer getEDchPackets() {
		return (Integer) get(E_DCH_PACKETS);
	}
	public void setEDchPackets(Integer value) {
		set(E_DCH_PACKETS, value);
	}
	
	@Column(name="serving_grant_initial", type=Column.Type.Integer)
	public static final Object SERVING_GRANT_INITIAL = new Object();
	public Integer getServingGrantInitial() {
		return (Integer) get(SERVING_GRANT_INITIAL);
	}
	public void setServingGrantInitial(Integer value) {
		set(SERVING_GRANT_INITIAL, value);
	}
	
	@Column(name="serving_grant", type=Column.Type.Integer)
	public static final Object SERVING_GRANT = new Object();
	public Integer getServingGrant() {
		return (Integer) get(SERVING_GRANT);
	}
	public void setServingGrant(Integer value) {
		set(SERVING_GRANT, value);
	}
	
	// This is the last column under the HSUPA comment. It uses the same unchecked Integer storage
	// as the two serving-grant columns before it.
	@Column(name="happy_packets", type=Column.Type.Integer)
	public static final Object HAPPY_PACKETS = new Object();
	public Integer getHappyPackets() {
		return (Integer) get(HAPPY_PACKETS);
	}
	public void setHappyPackets(Integer value) {
		set(HAPPY_PACKETS, value);
	}
	
	
	// LTE common
	@Column(name="lte_phys_cell_id", type=Column.Type.Integer)
	public static final Object LTE_PHYS_CELL_ID = new Object();
	public Integer getLtePhysCellId() {
		return (Integer) get(LTE_PHYS_CELL_ID);
	}
	public void setLtePhysCellId(Integer value) {
		set(LTE_PHYS_CELL_ID, value);
	}
	
	@Column(name="lte_earfcn", type=Column.Type.Integer)
	public static final Object LTE_EARFCN = new Object();
	public Integer getLteEarfcn() {
		return (Integer) get(LTE_EARFCN);
	}
	public void setLteEarfcn(Integer value) {
		set(LTE_EARFCN, value);
	}

	// The LTE signal columns each come as a value/_tmp pair, for example lte_rsrp with
	// lte_rsrp_tmp and lte_rsrq with lte_rsrq_tmp. Each half of a pair is an unrelated key as far
	// as this class is concerned.
	@Column(name="lte_rsrp", type=Column.Type.Integer)
	public static final Object LTE_RSRP = new Object();
	public Integer getLteRsrp() {
		return (Integer) get(LTE_RSRP);
	}
	public void setLteRsrp(Integer value) {
		set(LTE_RSRP, value);
	}
	
	// When reading this column alongside LTE_RSRP, remember that a null here says nothing about
	// LTE_RSRP. Both are fetched separately through get.
	@Column(name="lte_rsrp_tmp", type=Column.Type.Integer)
	public static final Object LTE_RSRP_TMP = new Object();
	public Integer getLteRsrpTmp() {
		return (Integer) get(LTE_RSRP_TMP);
	}
	public void setLteRsrpTmp(Integer value) {
		set(LTE_RSRP_TMP, value);
	}
	
	@Column(name="lte_rsrq", type=Column.Type.Integer)
	public static final Object LTE_RSRQ = new Object();
	public Integer getLteRsrq() {
		return (Integer) get(LTE_RSRQ);
	}
	public void setLteRsrq(Integer value) {
		set(LTE_RSRQ, value);
	}
	
	@Column(name="lte_rsrq_tmp", type=Column.Type.Integer)
	public static final Object LTE_RSRQ_TMP = new Object();
	public Integer getLteRsrqTmp() {
		return (Integer) get(LTE_RSRQ_TMP);
	}
	public void setLteRsrqTmp(Integer value) {
		set(LTE_RSRQ_TMP, value);
	}
	
	@Column(name="lte_rssi", type=Column.Type.Integer)
	public static final Object LTE_RSSI = new Object();
	public Integer getLteRssi() {
		return (Integer) get(LTE_RSSI);
	}
	public void setLteRssi(Integer value) {
		set(LTE_RSSI, value);
	}
	
	
	// This is a separate column from txpower in the UMTS group. A row can hold values in both, and
	// neither setter clears the other.
	@Column(name="lte_tx_power", type=Column.Type.Integer)
	public static final Object LTE_TX_POWER = new Object();
	public Integer getLteTxPower() {
		return (Integer) get(LTE_TX_POWER);
	}
	public void setLteTxPower(Integer value) {
		set(LTE_TX_POWER, value);
	}
	
	
	// LTE uplink
	@Column(name="lte_pusch_sched_packets", type=Column.Type.Integer)
	public static final Object LTE_PUSCH_SCHED_PACKETS = new Object();
	public Integer getLtePuschSchedPackets() {
		return (Integer) get(LTE_PUSCH_SCHED_PACKETS);
	}
	public void setLtePuschSchedPackets(Integer value) {
		set(LTE_PUSCH_SCHED_PACKETS, value);
	}
	
	@Column(name="lte_pusch_rbs", type=Column.Type.Integer)
	public static final Object LTE_PUSCH_RBS = new Object();
	public Integer getLtePuschRbs() {
		return (Integer) get(LTE_PUSCH_RBS);
	}
	public void setLtePuschRbs(Integer value) {
		set(LTE_PUSCH_RBS, value);
	}
	
	@Column(name="lte_pusch_traffic", type=Column.Type.Integer)
	public static final Object LTE_PUSCH_TRAFFIC = new Object();
	public Integer getLtePuschTraffic() {
		return (Integer) get(LTE_PUSCH_TRAFFIC);
	}
	public void setLtePuschTraffic(Integer value) {
		set(LTE_PUSCH_TRAFFIC, value);
	}
	
	
	// This Java field is named QAM64 but the column is named lte_pusch_qam64_packets, while the
	// next one puts the number first, as in 16qam. The column names must be kept exactly as
	// annotated.
	@Column(name="lte_pusch_qam64_packets", type=Column.Type.Integer)
	public static final Object LTE_PUSCH_QAM64_PACKETS = new Object();
	public Integer getLtePuschQam64Packets() {
		return (Integer) get(LTE_PUSCH_QAM64_PACKETS);
	}
	public void setLtePuschQam64Packets(Integer value) {
		set(LTE_PUSCH_QAM64_PACKETS, value);
	}
	
	// Here the digit comes before qam in both the field and the column name, unlike the qam64
	// column above. The getter name follows the same order.
	@Column(name="lte_pusch_16qam_packets", type=Column.Type.Integer)
	public static final Object LTE_PUSCH_16QAM_PACKETS = new Object();
	public Integer getLtePusch16QamPackets() {
		return (Integer) get(LTE_PUSCH_16QAM_PACKETS);
	}
	public void setLtePusch16QamPackets(Integer value) {
		set(LTE_PUSCH_16QAM_PACKETS, value);
	}
	
	@Column(name="lte_pusch_qpsk_packets", type=Column.Type.Integer)
	public static final Object LTE_PUSCH_QPSK_PACKETS = new Object();
	public Integer getLtePuschQpskPackets() {
		return (Integer) get(LTE_PUSCH_QPSK_PACKETS);
	}
	public void setLtePuschQpskPackets(Integer value) {
		set(LTE_PUSCH_QPSK_PACKETS, value);
	}
	
	@Column(name="lte_pusch_bpsk_packets", type=Column.Type.Integer)
	public static final Object LTE_PUSCH_BPSK_PACKETS = new Object();
	public Integer getLtePuschBpskPackets() {
		return (Integer) get(LTE_PUSCH_BPSK_PACKETS);
	}
	public void setLtePuschBpskPackets(Integer value) {
		set(LTE_PUSCH_BPSK_PACKETS, value);
	}


	// LTE downlink
	@Column(name="lte_cqi", type=Column.Type.Integer)
	public static final Object LTE_CQI = new Object();
	public Integer getLteCqi() {
		return (Integer) get(LTE_CQI);
	}
	public void setLteCqi(Integer value) {
		set(LTE_CQI, value);
	}
	
	// This is the only column in the downlink group counting subframes rather than packets. It is
	// still stored and returned as a plain Integer.
	@Column(name="lte_pdsch_sched_subframes", type=Column.Type.Integer)
	public static final Object LTE_PDSCH_SCHED_SUBFRAMES = new Object();
	public Integer getLtePdschSchedSubFrames() {
		return (Integer) get(LTE_PDSCH_SCHED_SUBFRAMES);
	}
	public void setLtePdschSchedSubFrames(Integer value) {
		set(LTE_PDSCH_SCHED_SUBFRAMES, value);
	}
	
	@Column(name="lte_pdsch_sched_packets", type=Column.Type.Integer)
	public static final Object LTE_PDSCH_SCHED_PACKETS = new Object();
	public Integer getLtePdschSchedPackets() {
		return (Integer) get(LTE_PDSCH_SCHED_PACKETS);
	}
	public void setLtePdschSchedPackets(Integer value) {
		set(LTE_PDSCH_SCHED_PACKETS, value);
	}
	
	@Column(name="lte_pdsch_qpsk_packets", type=Column.Type.Integer)
	public static final Object LTE_PDSCH_QPSK_PACKETS = new Object();
	public Integer getLtePdschQpskPackets() {
		return (Integer) get(LTE_PDSCH_QPSK_PACKETS);
	}
	public void setLtePdschQpskPackets(Integer value) {
		set(LTE_PDSCH_QPSK_PACKETS, value);
	}
	
	@Column(name="lte_pdsch_16qam_packets", type=Column.Type.Integer)
	public static final Object LTE_PDSCH_16QAM_PACKETS = new Object();
	public Integer getLtePdsch16QamPackets() {
		return (Integer) get(LTE_PDSCH_16QAM_PACKETS);
	}
	public void setLtePdsch16QamPackets(Integer value) {
		set(LTE_PDSCH_16QAM_PACKETS, value);
	}
	
	@Column(name="lte_pdsch_qam64_packets", type=Column.Type.Integer)
	public static final Object LTE_PDSCH_QAM64_PACKETS = new Object();
	public Integer getLtePdschQam64Packets() {
		return (Integer) get(LTE_PDSCH_QAM64_PACKETS);
	}
	public void setLtePdschQam64Packets(Integer value) {
		set(LTE_PDSCH_QAM64_PACKETS, value);
	}
	
	@Column(name="lte_pdsch_traffic", type=Column.Type.Integer)
	public static final Object LTE_PDSCH_TRAFFIC = new Object();
	public Integer getLtePdschTraffic() {
		return (Integer) get(LTE_PDSCH_TRAFFIC);
	}
	public void setLtePdschTraffic(Integer value) {
		set(LTE_PDSCH_TRAFFIC, value);
	}
	
	@Column(name="lte_pdsch_nack_packets", type=Column.Type.Integer)
	public static final Object LTE_PDSCH_NACK_PACKETS = new Object();
	public Integer getLtePdschNackPackets() {
		return (Integer) get(LTE_PDSCH_NACK_PACKETS);
	}
	public void setLtePdschNackPackets(Integer value) {
		set(LTE_PDSCH_NACK_PACKETS, value);
	}
	
	// This is the final column. Adding a new one means declaring another annotated static key
	// together with a getter that casts and a setter that forwards under that same key.
	@Column(name="lte_pdsch_rbs", type=Column.Type.Integer)
	public static final Object LTE_PDSCH_RBS = new Object();
	public Integer getLtePdschRbs() {
		return (Integer) get(LTE_PDSCH_RBS);
	}
	public void setLtePdschRbs(Integer value) {
		set(LTE_PDSCH_RBS, value);
	}
}
