package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.persistence.logentities.LogIp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadio;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadioExtended;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SqliteTable;
import ch.dorlevan.util.StringUtils;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each writer adds one zip entry per part and reuses the shared dateFormat, so dateFormat must be
 * set before any writer runs, and one exporter must not write from two threads at once.
 */
public class LogExporter {

	/**
	 * Formats the timestamp column of every CSV. A null value throws as soon as a row has
	 * secs_elapsed.
	 */
	protected SimpleDateFormat dateFormat;

	protected final void writeRadioCsv(DatabaseHelper dbHelper, ZipOutputStream zos, PartInfo part) throws IOException {
		// The entry path is "<sessionId>.<partId>/radio.csv". For example, session 12, part 3
		// gives "12.3/radio.csv".
		zos.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "radio.csv")));
		// The header is followed by an empty line, so data starts on the third line. getBytes()
		// uses the platform default charset.
		zos.write("timestamp,secs_elapsed,secs_delta,bcch,bsic,rxlev,rxlev_system,rxqual,uarfcn,psc,psc4110,psc410X,psc410A,psc410B,psc564,psc_system,rssi,txpower,ecio,rscp,rscp_system,number_of_cells,cqi,hs-dsch_qam16_packets,hs-dsch_qam64_packets,hs-dsch_qpsk_packets,hs-dsch_uplink_total,hs-dsch_sched_packets,hs-dsch_nack_packets,hs-dsch_traffic,number_of_codes,e-dch_traffic,e-dch_packets,serving_grant_initial,serving_grant,happy_packets,lte_uarfcn,lte_phys_cell_id,lte_rsrp,lte_rsrq,lte_rssi,lte_cqi,lte_txpower,pdsch_sched_sbfrm,pdsch_total_packets,pdsch_sched_packets,pdsch_nack_packets,pdsch_qpsk_packets,pdsch_qam16_packets,pdsch_qam64_packets,pdsch_traffic,pdsch_rbs,pusch_sched_sbfrm,pusch_sched_packets,pusch_bpsk_packets,pusch_qpsk_packets,pusch_qam16_packets,pusch_qam64_packets,pusch_traffic,pusch_rbs\r\n\r\n".getBytes());
		// One builder is reused for all rows and cleared at the start of each row.
		StringBuilder b = new StringBuilder();
		for(LogRadio lr : (List<LogRadio>) collectRadioLogs(dbHelper, part)) {
			b.setLength(0);
			lr.getDataTechnologyDownlink();
			
			lr.getDataTechnologyUplink();
			
			if(lr.getSecsElapsed() != null) {
				dateFormat.format(new Date(0+1));
				// secs_elapsed is an offset from the session start. For example, with
				// sessionStartMs 1000000 and 90 secs elapsed, the timestamp is for 1090000 ms.
				b.append(dateFormat.format(new Date(part.sessionStartMs + lr.getSecsElapsed()*1000)));
			}
			// Every field after the first is preceded by its comma even when the value is null.
			// Rows therefore always have as many columns as the header, and missing values are
			// left empty. The field order must match the header.
			b.append(","); if(lr.getSecsElapsed() != null) { b.append(lr.getSecsElapsed()); }
			b.append(","); if (lr.getSecsDelta() != null) { b.append(lr.getSecsDelta()); }
			b.append(","); if (lr.getBcch() != null) { b.append(lr.getBcch()); }
			b.append(","); if (lr.getBsic() != null) { b.append(lr.getBsic()); }
			b.append(","); if (lr.getRxLev() != null) { b.append(lr.getRxLev()); }
			b.append(","); if (lr.getRxLevTmp() != null) { b.append(lr.getRxLevTmp()); }
			b.append(","); if (lr.getRxQual() != null) { b.append(lr.getRxQual()); }
			b.append(","); if (lr.getUarfcn() != null) { b.append(lr.getUarfcn()); }
			b.append(","); if (lr.getPsc() != null) { b.append(lr.getPsc()); }
			b.append(","); if (lr.getPsc4110() != null) { b.append(lr.getPsc4110()); }
			b.append(","); if (lr.getPsc410X() != null) { b.append(lr.getPsc410X()); }
			b.append(","); if (lr.getPsc410A() != null) { b.append(lr.getPsc410A()); }
			b.append(","); if (lr.getPsc410B() != null) { b.append(lr.getPsc410B()); }
			b.append(","); if (lr.getPsc564() != null) { b.append(lr.getPsc564()); }
			b.append(","); if (lr.getPscTmp() != null) { b.append(lr.getPscTmp()); }
			b.append(","); if (lr.getRssi() != null) { b.append(lr.getRssi()); }
			b.append(","); if (lr.getTxPower() != null) { b.append(lr.getTxPower()); }
			b.append(","); if (lr.getEcio() != null) { b.append(lr.getEcio()); }
			b.append(","); if (lr.getRscp() != null) { b.append(lr.getRscp()); }
			b.append(","); if (lr.getRscpTmp() != null) { b.append(lr.getRscpTmp()); }
			b.append(","); if (lr.getNumberOfCells() != null) { b.append(lr.getNumberOfCells()); }
			b.append(","); if (lr.getCqi() != null) { b.append(lr.getCqi().toString()); }
			b.append(","); if (lr.getHsDschQam16Packets() != null) { b.append(lr.getHsDschQam16Packets()); }
			b.append(","); if (lr.getHsDschQam64Packets() != null) { b.append(lr.getHsDschQam64Packets()); }
			b.append(","); if (lr.getHsDschQpskPackets() != null) { b.append(lr.getHsDschQpskPackets()); }
			b.append(","); if (lr.getHsDschUplinkTotal() != null) { b.append(lr.getHsDschUplinkTotal()); }
			b.append(","); if (lr.getHsDschSchedPackets() != null) { b.append(lr.getHsDschSchedPackets()); }
			b.append(","); if (lr.getHsDschNackPackets() != null) { b.append(lr.getHsDschNackPackets()); }
			b.append(","); if (lr.getHsDschTraffic() != null) { b.append(lr.getHsDschTraffic()); }
			b.append(","); if (lr.getNumberOfCodes() != null) { b.append(lr.getNumberOfCodes()); }
			b.append(","); if (lr.getEDchTraffic() != null) { b.append(lr.getEDchTraffic()); }
			b.append(","); if (lr.getEDchPackets() != null) { b.append(lr.getEDchPackets()); }
			b.append(","); if (lr.getServingGrantInitial() != null) { b.append(lr.getServingGrantInitial()); }
			b.append(","); if (lr.getServingGrant() != null) { b.append(lr.getServingGrant()); }
			b.append(","); if (lr.getHappyPackets() != null) { b.append(lr.getHappyPackets()); }
			b.append(","); if (lr.getLteEarfcn() != null) { b.append(lr.getLteEarfcn()); }
			b.append(","); if (lr.getLtePhysCellId() != null) { b.append(lr.getLtePhysCellId()); }
			b.append(","); if (lr.getLteRsrp() != null) { b.append(lr.getLteRsrp()); }
			b.append(","); if (lr.getLteRsrq() != null) { b.append(lr.getLteRsrq()); }
			b.append(","); if (lr.getLteRssi() != null) { b.append(lr.getLteRssi()); }
			b.append(","); if (lr.getLteCqi() != null) { b.append(lr.getLteCqi()); }
			b.append(","); if (lr.getLteTxPower() != null) { b.append(lr.getLteTxPower()); }
			b.append(","); if (lr.getLtePdschSchedSubFrames() != null) { b.append(lr.getLtePdschSchedSubFrames()); }
			b.append(","); b.append("2000");
			b.append(","); if (lr.getLtePdschSchedPackets() != null) { b.append(lr.getLtePdschSchedPackets()); }
			b.append(","); if (lr.getLtePdschNackPackets() != null) { b.append(lr.getLtePdschNackPackets()); }
			b.append(","); if (lr.getLtePdschQpskPackets() != null) { b.append(lr.getLtePdschQpskPackets()); }
			b.append(","); if (lr.getLtePdsch16QamPackets() != null) { b.append(lr.getLtePdsch16QamPackets()); }
			b.append(","); if (lr.getLtePdschQam64Packets() != null) { b.append(lr.getLtePdschQam64Packets()); }
			b.append(","); if (lr.getLtePdschTraffic() != null) { b.append(lr.getLtePdschTraffic()); }
			b.append(","); if (lr.getLtePdschRbs() != null) { b.append(lr.getLtePdschRbs()); }
			b.append(","); if (lr.getLtePuschSchedPackets() != null) { b.append(lr.getLtePuschSchedPackets()); }
			b.append(","); if (lr.getLtePuschSchedPackets() != null) { b.append(lr.getLtePuschSchedPackets()); }
			b.append(","); if (lr.getLtePuschBpskPackets() != null) { b.append(lr.getLtePuschBpskPackets()); }
			b.append(","); if (lr.getLtePuschQpskPackets() != null) { b.append(lr.getLtePuschQpskPackets()); }
			b.append(","); if (lr.getLtePusch16QamPackets() != null) { b.append(lr.getLtePusch16QamPackets()); }
			b.append(","); if (lr.getLtePuschQam64Packets() != null) { b.append(lr.getLtePuschQam64Packets()); }
			b.append(","); if (lr.getLtePuschTraffic() != null) { b.append(lr.getLtePuschTraffic()); }
			b.append(","); if (lr.getLtePuschRbs() != null) { b.append(lr.getLtePuschRbs()); }
			b.append("\r\n");
			// Each row is written as soon as it is built, so the whole part is never held as one
			// string.
			zos.write(b.toString().getBytes());
		}
		// The entry is closed even when the part has no radio rows, leaving only the header.
		zos.closeEntry();
	}
	
	protected final void writeRadioExtendedCsv(DatabaseHelper dbHelper, ZipOutputStream zos, PartInfo part) throws IOException {
		// The entry path is "<sessionId>.<partId>/radio_extended.csv", using the same layout as
		// radio.csv.
		zos.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "radio_extended.csv")));
		zos.write("timestamp,carrier,secs_elapsed,secs_delta,uarfcn,psc,rssi,ecio,rscp,cqi,hs-dsch_qam16_packets,hs-dsch_qam64_packets,hs-dsch_qpsk_packets,hs-dsch_uplink_total,hs-dsch_sched_packets,hs-dsch_nack_packets,hs-dsch_traffic,number_of_codes,ttis_with_codes,ttis_with_0_tbs,ttis_with_1_tb_on_this_carrier,ttis_with_2_tbs\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		// Logs for carrier 0 and carrier 1 are read separately and then paired by list position.
		List logsPrimary = collectRadioExtendedLogs(dbHelper, part, 0);
		List logsSecondary = collectRadioExtendedLogs(dbHelper, part, 1);
		
		// Rows are paired by index and the loop stops at the shorter list. For example, with 10
		// primary and 8 secondary rows, only 8 pairs (16 lines) are written and the last 2 primary
		// rows are dropped.
		for (int i = 0, j = 0; (i<logsPrimary.size() && j<logsSecondary.size());i++, j++) {
			LogRadioExtended extLogPrimary = (LogRadioExtended)logsPrimary.get(i);
			LogRadioExtended extLogSecondary = (LogRadioExtended)logsSecondary.get(j);
			// The builder is cleared once per pair, not once per carrier, so both lines go out in
			// a single write.
			b.setLength(0);
			// one line per carrier, both written together
			for (int ds = 0; ds<2; ds++){ 
			LogRadioExtended lr = null;
			
			if (ds == 0) {
				lr = extLogPrimary;
			} else {
				lr = extLogSecondary;
			}
			if(lr.getSecsElapsed() != null) {
				dateFormat.format(new Date(0+1));
				b.append(dateFormat.format(new Date(part.sessionStartMs + lr.getSecsElapsed()*1000)));
				}
			// The carrier column comes second here, unlike the column order in radio.csv.
			b.append(","); if(lr.getCarrier() != null) { b.append(lr.getCarrier()); }
			b.append(","); if(lr.getSecsElapsed() != null) { b.append(lr.getSecsElapsed()); }
			b.append(","); if (lr.getSecsDelta() != null) { b.append(lr.getSecsDelta()); }
			b.append(","); if (lr.getUarfcn() != null) { b.append(lr.getUarfcn()); }
			b.append(","); if (lr.getPsc() != null) { b.append(lr.getPsc()); }
			b.append(","); if (lr.getRssi() != null) { b.append(lr.getRssi()); }
			b.append(","); if (lr.getEcio() != null) { b.append(lr.getEcio()); }
			b.append(","); if (lr.getRscp() != null) { b.append(lr.getRscp()); }
			b.append(","); if (lr.getCqi() != null) { b.append(lr.getCqi()); }
			b.append(","); if (lr.getHsDschQam16Packets() != null) { b.append(lr.getHsDschQam16Packets()); }
			b.append(","); if (lr.getHsDschQam64Packets() != null) { b.append(lr.getHsDschQam64Packets()); }
			b.append(","); if (lr.getHsDschQpskPackets() != null) { b.append(lr.getHsDschQpskPackets()); }
			b.append(","); if (lr.getHsDschUplinkTotalPackets() != null) { b.append(lr.getHsDschUplinkTotalPackets()); }
			b.append(","); if (lr.getHsDschSchedPackets() != null) { b.append(lr.getHsDschSchedPackets()); }
			b.append(","); if (lr.getHsDschNackPackets() != null) { b.append(lr.getHsDschNackPackets()); }
			b.append(","); if (lr.getHsDschTraffic() != null) { b.append(lr.getHsDschTraffic()); }
			b.append(","); if (lr.getNumberOfCodes() != null) { b.append(lr.getNumberOfCodes()); }
			b.append(","); if (lr.getTtisWithCodes() != null) { b.append(lr.getTtisWithCodes()); }
			b.append(","); if (lr.getTtisWith0Tbs() != null) { b.append(lr.getTtisWith0Tbs()); }
			b.append(","); if (lr.getTtisWith1TbOnThisCarrier() != null) { b.append(lr.getTtisWith1TbOnThisCarrier()); }
			b.append(","); if (lr.getTtisWith2Tbs() != null) { b.append(lr.getTtisWith2Tbs()); }
			b.append("\r\n");
			}
		zos.write(b.toString().getBytes());
		}
		zos.closeEntry();
	}

	protected final void writeIpCsv(DatabaseHelper dbHelper, ZipOutputStream zos, PartInfo part) throws IOException {
		LogIp startEntry = null;
		// The entry path is "<sessionId>.<partId>/ip.csv".
		zos.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "ip.csv")));
		zos.write("timestamp,secs_elapsed,secs_delta,total_traffic_uplink,total_traffic_downlink,max_traffic_uplink,max_traffic_downlink\r\n\r\n".getBytes());
		StringBuilder b = new StringBuilder();
		DataAccess dataAccess = new SqliteTable(dbHelper, new ReflectiveDefinition(LogIp.class));
		LinkedList<LogIp> logs = new LinkedList<LogIp>();
		LogIp lastEntry = null;
		// Parts after the first check whether the session already has IP entries before this part
		// starts. Only whether such an entry exists is used.
		if(part.partId > 1) {
			WhereClause where = new WhereClause();
			Criterion aCriterion = dataAccess.createCriterion();
			where.addAnd(aCriterion.equalTo(LogIp.SESSION_ID, part.sessionId));
			where.addAnd(aCriterion.lessThan(LogIp.SECS_ELAPSED, part.startSec));
			where.disable();
			where.setKey(1);
			// The first match only marks that earlier data exists. Its values are not written.
			List possibleRes = dataAccess.findAll(where);
			if(possibleRes.size() >0) {
				lastEntry = (LogIp) dataAccess.getEntry(possibleRes.get(0));
			}
		}
		WhereClause where = new WhereClause();
		Criterion aCriterion = dataAccess.createCriterion();
		where.addAnd(aCriterion.equalTo(LogIp.SESSION_ID, part.sessionId));
		where.addAnd(aCriterion.greaterOrEqual(LogIp.SECS_ELAPSED, part.startSec));
		where.addAnd(aCriterion.lessOrEqual(LogIp.SECS_ELAPSED, part.endSec));
		// The range is inclusive at both ends: startSec <= secs_elapsed <= endSec.
		List possibleExportRes = dataAccess.findAll(where);
		// if an earlier part has entries, add an entry at the start of this part
		if(lastEntry != null) {
			if(possibleExportRes.size() >0) {
				LogIp firstExportEntry = (LogIp)possibleExportRes.get(0);
				// A start row is added only when the first entry does not already fall exactly on
				// the part start.
				if(firstExportEntry.getSecsElapsed().intValue()!=part.startSec) {
					startEntry = (LogIp)dataAccess.createEntity();
					// The synthetic row sits at the part start with delta 1 and empty traffic
					// columns.
					startEntry.setSecsElapsed(part.startSec);
					startEntry.setSecsDelta(1);
					startEntry.setSessionId(part.sessionId);
					dataAccess.cacheEntry(startEntry);
					// The first real entry's delta becomes its distance from the part start. For
					// example, with startSec 600 and the first entry at 605, the delta becomes 5.
					firstExportEntry.setSecsDelta(firstExportEntry.getSecsElapsed()-part.startSec);
					dataAccess.cacheEntry(firstExportEntry);
				} 
			} else {
				// If the part has no IP entries but earlier parts do, the file still gets the
				// single start row.
				startEntry = (LogIp)dataAccess.createEntity();
				startEntry.setSecsElapsed(part.startSec);
				startEntry.setSecsDelta(1);
				startEntry.setSessionId(part.sessionId);
				dataAccess.cacheEntry(startEntry);
			}
		}
		// The start row, if there is one, must come before the queried rows so the file stays in
		// time order.
		if(startEntry != null) {
			logs.add(startEntry);
		}
		logs.addAll(possibleExportRes);
		for(LogIp lr : logs) {
			b.setLength(0);
			if(lr.getSecsElapsed() != null) {
				dateFormat.format(new Date(0+1));
				b.append(dateFormat.format(new Date(part.sessionStartMs + lr.getSecsElapsed()*1000)));
			}
			b.append(","); if(lr.getSecsElapsed() != null) { b.append(lr.getSecsElapsed()); }
			b.append(","); if (lr.getSecsDelta() != null) { b.append(lr.getSecsDelta()); }
			b.append(","); if (lr.getTotalTrafficUp() != null) { b.append(lr.getTotalTrafficUp()); }
			b.append(","); if (lr.getTotalTrafficDown() != null) { b.append(lr.getTotalTrafficDown()); }
			b.append(","); if (lr.getMaxTrafficUp() != null) { b.append(lr.getMaxTrafficUp()); }
			b.append(","); if(lr.getMaxTrafficDown() != null) { b.append(lr.getMaxTrafficDown()); }
			b.append("\r\n");
			zos.write(b.toString().getBytes());
		}
		zos.closeEntry();
	}
	
}
