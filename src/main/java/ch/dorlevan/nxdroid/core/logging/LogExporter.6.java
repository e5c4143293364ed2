package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadio;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSession;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogSystem;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SqliteTable;
import ch.dorlevan.util.StringUtils;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the system, session and radio logs of one session part as CSV entries in a zip archive.
 * dateFormat must be set before any write method runs, because each row's timestamp is formatted
 * with it.
 */
public class LogExporter {

	private Integer[] values;
	protected SimpleDateFormat dateFormat;
	protected SimpleDateFormat dateFormat2;
	protected DecimalFormat decimalFormat;

	/**
	 * Writes "<sessionId>.<partId>/system.csv"; for example, session 7, part 2 gives
	 * "7.2/system.csv". Starting a new zip entry ends the previous one, so each write method
	 * produces one complete entry.
	 */
	protected final void writeSystemLog(DatabaseHelper databaseHelper, ZipOutputStream zipOutputStream, PartInfo part) throws IOException {
		LogSystem leadingLog = null;

		zipOutputStream.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "system.csv")));
		// The header is followed by an empty line before the data rows. Lines end in CRLF, and
		// bytes use the platform default charset.
		zipOutputStream.write("timestamp,secs_elapsed,secs_delta,cpu_load,ram_usage,foreground_process\r\n\r\n".getBytes());
		StringBuilder sb = new StringBuilder();

		DataAccess<LogSystem> dataAccess = new SqliteTable<LogSystem>(databaseHelper, new ReflectiveDefinition<LogSystem>(LogSystem.class));

		List<LogSystem> logs = new LinkedList<LogSystem>();

		// Only parts after the first look back, for at most one row that falls before startSec.
		if (part.partId > 1) {
			// look up the last entry before this part starts
			WhereClause c = new WhereClause();
			Criterion crit = dataAccess.createCriterion();
			c.addAnd(crit.equalTo(LogSystem.SESSION_ID, part.sessionId));
			c.addAnd(crit.lessThan(LogSystem.SECS_ELAPSED, part.startSec));
			c.disable();
			c.setLimit(1);
			List ids = dataAccess.findAll(c);

			if (ids.size() > 0) {
				leadingLog = dataAccess.getEntry(ids.get(0));
			}
		}

		WhereClause c2 = new WhereClause();
		Criterion crit2 = dataAccess.createCriterion();
		c2.addAnd(crit2.equalTo(LogSystem.SESSION_ID, part.sessionId));
		// Both bounds are inclusive, so a row at exactly startSec or endSec belongs to this part.
		c2.addAnd(crit2.greaterOrEqual(LogSystem.SECS_ELAPSED, part.startSec));
		c2.addAnd(crit2.lessOrEqual(LogSystem.SECS_ELAPSED, part.endSec));
		List<LogSystem> entries = dataAccess.findAll(c2);

		// A row from before the part only matters when a later part has one. If no row in the
		// range falls exactly on startSec, a synthetic row is added at startSec so the part's
		// timeline starts at its boundary. If a row already sits on startSec, nothing is added.
		if (leadingLog != null) {
			if (entries.size() > 0) {
				LogSystem l = entries.get(0);
				if (l.getSecsElapsed().intValue() != part.startSec) {
					// insert an entry at the start of the part
					leadingLog = dataAccess.createEntity();
					leadingLog.setSecsElapsed(part.startSec);
					leadingLog.setSecsDelta(1);
					leadingLog.setSessionId(part.sessionId);
					dataAccess.cacheEntry(leadingLog);

					// adjust delta 
					l.setSecsDelta(l.getSecsElapsed() - part.startSec);
					dataAccess.cacheEntry(l);
				} else {
					leadingLog = null;
				}
			} else {
				// fill with empty entry log until end
				leadingLog = dataAccess.createEntity();
				leadingLog.setSecsElapsed(part.startSec);
				leadingLog.setSecsDelta(1);
				leadingLog.setSessionId(part.sessionId);
				dataAccess.cacheEntry(leadingLog);
			}
		}

		if (leadingLog != null) {
			logs.add(leadingLog);
		}

		logs.addAll(entries);

		for (LogSystem l : logs) {
			sb.setLength(0);
			// A null field leaves its cell empty, but the comma is still written, so every row
			// keeps the header's column count.
			if (l.getSecsElapsed() != null) {
				dateFormat.format(new Date(1));
				// The timestamp is the absolute time derived from the session start. For example,
				// sessionStartMs 1,000,000 plus secsElapsed 30 gives 1,030,000 ms.
				sb.append(dateFormat.format(new Date(part.sessionStartMs + l.getSecsElapsed() * 1000)));
			}
			sb.append(",");
			if (l.getSecsElapsed() != null) {
				sb.append(l.getSecsElapsed());
			}
			sb.append(",");
			if (l.getSecsDelta() != null) {
				sb.append(l.getSecsDelta());
			}
			sb.append(",");
			if (l.getCpuLoad() != null) {
				sb.append(l.getCpuLoad());
			}
			sb.append(",");
			if (l.getRamUsage() != null) {
				sb.append(l.getRamUsage());
			}
			sb.append(",");
			if (l.getForegroundProcess() != null) {
				sb.append(l.getForegroundProcess());
			}
			sb.append("\r\n");
			zipOutputStream.write(sb.toString().getBytes());
		}

		zipOutputStream.closeEntry();
	}

	/**
	 * Writes "<sessionId>.<partId>/session.csv" with the same header, blank line and CRLF layout
	 * as the system log.
	 */
	protected final void writeSessionLog(DatabaseHelper databaseHelper, ZipOutputStream zipOutputStream, PartInfo part) throws IOException {
		zipOutputStream.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "session.csv")));
		zipOutputStream.write("timestamp,status,apn,ip_address,subnet_mask,default_gateway,connection_delay\r\n\r\n".getBytes());
		StringBuilder sb = new StringBuilder();

		List<LogSession> logs = collectSessionLogs(databaseHelper, part);

		for (LogSession l : logs) {
			sb.setLength(0);
			if (l.getSecsElapsed() != null) {
				dateFormat.format(new Date(1));
				sb.append(dateFormat.format(new Date(part.sessionStartMs + l.getSecsElapsed() * 1000)));
			}
			sb.append(",");
			if (l.getStatus() != null) {
				sb.append(l.getStatus().toString());
			}
			sb.append(",");
			// The APN is the only field that gets sanitized here. A comma or line break in it
			// would shift the columns or split the row.
			String apn = l.getApn();
			if (apn != null) {
				// filter commas and newlines
				apn = apn.replace(",", " ").replace("\r", " ").replace("\n", " ");
				sb.append(apn);
			}
			sb.append(",");
			if (l.getIpAddress() != null) {
				sb.append(l.getIpAddress());
			}
			sb.append(",");
			if (l.getSubnetMask() != null) {
				sb.append(l.getSubnetMask());
			}
			sb.append(",");

			if (l.getDefaultGateway() != null) {
				sb.append(l.getDefaultGateway());
			}
			sb.append(",");
			if (l.getConnectionDelay() != null) {
				sb.append(l.getConnectionDelay());
			}
			sb.append("\r\n");
			zipOutputStream.write(sb.toString().getBytes());
		}

		zipOutputStream.closeEntry();
	}

	/**
	 * Writes "<sessionId>.<partId>/radio.csv". The order of the appends below must follow the
	 * header's column order, because cells are matched by position only.
	 */
	protected final void writeRadioLog(DatabaseHelper databaseHelper, ZipOutputStream zipOutputStream, PartInfo part) throws IOException {
		zipOutputStream.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "radio.csv")));
		zipOutputStream
				.write("timestamp,secs_elapsed,secs_delta,bcch,bsic,rxlev,rxqual,uarfcn,psc,rssi,txpower,ecio,rscp,number_of_cells,cqi,hs-dsch_qam16_packets,hs-dsch_qam64_packets,hs-dsch_qpsk_packets,hs-dsch_uplink_total,hs-dsch_sched_packets,hs-dsch_nack_packets,hs-dsch_traffic,number_of_codes,e-dch_traffic,e-dch_packets,serving_grant_initial,serving_grant,happy_packets,lte_uarfcn,lte_phys_cell_id,lte_rsrp,lte_rsrq,lte_rssi,lte_cqi,lte_txpower,pdsch_sched_sbfrm,pdsch_total_packets,pdsch_sched_packets,pdsch_nack_packets,pdsch_qpsk_packets,pdsch_qam16_packets,pdsch_qam64_packets,pdsch_traffic,pdsch_rbs,pusch_sched_sbfrm,pusch_sched_packets,pusch_bpsk_packets,pusch_qpsk_packets,pusch_qam16_packets,pusch_qam64_packets,pusch_traffic,pusch_rbs\r\n\r\n"
						.getBytes());
		StringBuilder sb = new StringBuilder();

		List<LogRadio> logs = collectRadioLogs(databaseHelper, part);

		for (LogRadio l : logs) {
			sb.setLength(0);
			l.getDataTechnologyDownlink();
			l.getDataTechnologyUplink();
			if (l.getSecsElapsed() != null) {
				dateFormat.format(new Date(1));
				sb.append(dateFormat.format(new Date(part.sessionStartMs + l.getSecsElapsed() * 1000)));
			}
			sb.append(",");
			if (l.getSecsElapsed() != null) {
				sb.append(l.getSecsElapsed());
			}
			sb.append(",");
			if (l.getSecsDelta() != null) {
				sb.append(l.getSecsDelta());
			}
			sb.append(",");
			if (l.getBcch() != null) {
				sb.append(l.getBcch());
			}
			sb.append(",");
			if (l.getBsic() != null) {
				sb.append(l.getBsic());
			}
			sb.append(",");
			if (l.getRxLev() != null) {
				sb.append(l.getRxLev());
			}
			sb.append(",");
			if (l.getRxQual() != null) {
				sb.append(l.getRxQual());
			}
			sb.append(",");
			if (l.getUarfcn() != null) {
				sb.append(l.getUarfcn());
			}
			sb.append(",");
			if (l.getPsc() != null) {
				sb.append(l.getPsc());
			}
			sb.append(",");
			if (l.getRssi() != null) {
				sb.append(l.getRssi());
			}
			sb.append(",");
			if (l.getTxPower() != null) {
				sb.append(l.getTxPower());
			}
			sb.append(",");
			if (l.getEcio() != null) {
				sb.append(l.getEcio());
			}
			sb.append(",");
			if (l.getRscp() != null) {
				sb.append(l.getRscp());
			}
			sb.append(",");
			if (l.getNumberOfCells() != null) {
				sb.append(l.getNumberOfCells());
			}
			sb.append(",");
			if (l.getCqi() != null) {
				sb.append(l.getCqi().toString());
			}
			sb.append(",");
			if (l.getHsDschQam16Packets() != null) {
				sb.append(l.getHsDschQam16Packets());
			}
			sb.append(",");
			if (l.getHsDschQam64Packets() != null) {
				sb.append(l.getHsDschQam64Packets());
			}
			sb.append(",");
			if (l.getHsDschQpskPackets() != null) {
				sb.append(l.getHsDschQpskPackets());
			}
			sb.append(",");
			if (l.getHsDschUplinkTotal() != null) {
				sb.append(l.getHsDschUplinkTotal());
			}
			sb.append(",");
			if (l.getHsDschSchedPackets() != null) {
				sb.append(l.getHsDschSchedPackets());
			}
			sb.append(",");
			if (l.getHsDschNackPackets() != null) {
				sb.append(l.getHsDschNackPackets());
			}
			sb.append(",");
			if (l.getHsDschTraffic() != null) {
				sb.append(l.getHsDschTraffic());
			}
			sb.append(",");
			if (l.getNumberOfCodes() != null) {
				sb.append(l.getNumberOfCodes());
			}
			sb.append(",");
			if (l.getEDchTraffic() != null) {
				sb.append(l.getEDchTraffic());
			}
			sb.append(",");
			if (l.getEDchPackets() != null) {
				sb.append(l.getEDchPackets());
			}
			sb.append(",");
			if (l.getServingGrantInitial() != null) {
				sb.append(l.getServingGrantInitial());
			}
			sb.append(",");
			if (l.getServingGrant() != null) {
				sb.append(l.getServingGrant());
			}
			sb.append(",");
			if (l.getHappyPackets() != null) {
				sb.append(l.getHappyPackets());
			}
			sb.append(",");
			if (l.getLteEarfcn() != null) {
				sb.append(l.getLteEarfcn());
			}
			sb.append(",");
			if (l.getLtePhysCellId() != null) {
				sb.append(l.getLtePhysCellId());
			}
			sb.append(",");
			if (l.getLteRsrp() != null) {
				sb.append(l.getLteRsrp());
			}
			sb.append(",");
			if (l.getLteRsrq() != null) {
				sb.append(l.getLteRsrq());
			}
			sb.append(",");
			if (l.getLteRssi() != null) {
				sb.append(l.getLteRssi());
			}
			sb.append(",");
			if (l.getLteCqi() != null) {
				sb.append(l.getLteCqi());
			}
			sb.append(",");
			if (l.getLteTxPower() != null) {
				sb.append(l.getLteTxPower());
			}
			sb.append(",");
			if (l.getLtePdschSchedSubFrames() != null) {
				sb.append(l.getLtePdschSchedSubFrames());
			}
			sb.append(",");
			// pdsch_total_packets is written as a fixed value
			sb.append("2000");
			sb.append(",");
			if (l.getLtePdschSchedPackets() != null) {
				sb.append(l.getLtePdschSchedPackets());
			}
			sb.append(",");
			if (l.getLtePdschNackPackets() != null) {
				sb.append(l.getLtePdschNackPackets());
			}
			sb.append(",");
			if (l.getLtePdschQpskPackets() != null) {
				sb.append(l.getLtePdschQpskPackets());
			}
			sb.append(",");
			if (l.getLtePdsch16QamPackets() != null) {
				sb.append(l.getLtePdsch16QamPackets());
			}
			sb.append(",");
			if (l.getLtePdschQam64Packets() != null) {
				sb.append(l.getLtePdschQam64Packets());
			}
			sb.append(",");
			if (l.getLtePdschTraffic() != null) {
				sb.append(l.getLtePdschTraffic());
			}
			sb.append(",");
			if (l.getLtePdschRbs() != null) {
				sb.append(l.getLtePdschRbs());
			}
			sb.append(",");
			if (l.getLtePuschSchedPackets() != null) {
				sb.append(l.getLtePuschSchedPackets());
			}
			sb.append(",");
			if (l.getLtePuschSchedPackets() != null) {
				sb.append(l.getLtePuschSchedPackets());
			}
			sb.append(",");
			if (l.getLtePuschBpskPackets() != null) {
				sb.append(l.getLtePuschBpskPackets());
			}
			sb.append(",");
			if (l.getLtePuschQpskPackets() != null) {
				sb.append(l.getLtePuschQpskPackets());
			}
			sb.append(",");
			if (l.getLtePusch16QamPackets() != null) {
				sb.append(l.getLtePusch16QamPackets());
			}
			sb.append(",");
			if (l.getLtePuschQam64Packets() != null) {
				sb.append(l.getLtePuschQam64Packets());
			}
			sb.append(",");
			if (l.getLtePuschTraffic() != null) {
				sb.append(l.getLtePuschTraffic());
			}
			sb.append(",");
			if (l.getLtePuschRbs() != null) {
				sb.append(l.getLtePuschRbs());
			}
			sb.append("\r\n");
			zipOutputStream.write(sb.toString().getBytes());
		}
		zipOutputStream.closeEntry();
	}

}
