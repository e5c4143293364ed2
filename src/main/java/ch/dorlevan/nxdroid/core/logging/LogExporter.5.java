package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivity;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActivityPlus;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogNxRay;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOperator;
import ch.dorlevan.nxdroid.core.logging3.RotatingFileLog;
import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SqliteTable;
import ch.dorlevan.util.StringUtils;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes the per-part files of a session into a zip archive. Every entry is named
 * "sessionId.partId/file", e.g. session 12, part 3 gives "12.3/nxray.csv". Each writer opens one
 * entry and closes it before returning, so the caller can chain writers on the same stream.
 */
public class LogExporter {

    protected NxCore app;
    protected SimpleDateFormat dateFormat;
    protected SimpleDateFormat dateFormat2;
    protected DecimalFormat decimalFormat;
    private Integer[] cycleNumbers;

    protected final void writeNxRayCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(
                StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "nxray.csv")));
        // The header ends with an empty line, so readers see a blank row between the header and
        // the data. The header lists 21 columns, and the row below must emit exactly 20 separators
        // in the same order.
        out.write("install_id,version,session_id,packet_id,license,platform,network_interface,job_id,job_name,job_timestamp,job_cycle,total_cycles,cycle_status,session_trigger,user_profile,operation_mode,activity_radio_upload_threshold,activity_radio_download_threshold,activity_ip_upload_threshold,activity_ip_download_threshold,part_trigger\r\n\r\n".getBytes());

        // Query nxRay log by session_id
        DataAccess da = new SqliteTable(helper, new ReflectiveDefinition(LogNxRay.class));
        LogNxRay where = (LogNxRay) da.createEntity();
        where.setSessionId(part.sessionId);
        LogNxRay e = (LogNxRay) da.findById(where);
        // With no nxRay row for the session, the entry still exists but holds only the header.
        if (e == null) {
            out.closeEntry();
            return;
        }

        StringBuilder sb = new StringBuilder();

        // install_id
        if (e.getInstallId() != null) sb.append(e.getInstallId());
        sb.append(",");

        // version
        if (e.getVersion() != null) sb.append(e.getVersion().replace(",", " "));
        sb.append(",");

        // session_id
        if (e.getSessionId() != null) sb.append(e.getSessionId());
        sb.append(",");

        // packet_id
        sb.append(part.packetId).append(",");

        // license
        if (e.getLicense() != null) sb.append(e.getLicense().toString());
        sb.append(",");

        // platform
        sb.append(NxCore.mode.getPlatformName()).append(",");

        // network_interface
        sb.append(",");

        // if trigger Manual, Onebutton or Scheduled
        if (e.getSessionTrigger() == Status.Manual || e.getSessionTrigger() == Status.Onebutton || e.getSessionTrigger() == Status.Scheduled) {
            // job_id
            if (e.getJobId() != null) sb.append(e.getJobId());
            sb.append(",");

            // job_name
            if (e.getJobName() != null) sb.append(e.getJobName());
            sb.append(",");

            // job_timestamp
            if (e.getSecsElapsed() != null) {
                dateFormat.format(new Date(1L));
                // The absolute time is the session start plus the elapsed seconds. For example,
                // sessionStartMs 1,000,000 and secsElapsed 90 give 1,090,000 ms.
                sb.append(dateFormat.format(new Date(part.sessionStartMs + e.getSecsElapsed() * 1000)));
            }
            sb.append(",");

            // cycle
            if (e.getJobCycle() != null) sb.append(e.getJobCycle());
            sb.append(",");

            // total_cycles
            if (e.getTotalCycles() != null) sb.append(e.getTotalCycles());
            sb.append(",");
        } else {
            // One comma each for job_id, job_name, job_timestamp, job_cycle and total_cycles.
            sb.append(",").append(",").append(",").append(",").append(",");
        }

        // cycle status
        if (e.getJobStatus() != null) sb.append(e.getJobStatus().getLabel()).append(",");
        else if (e.getSessionTrigger() != null
                && (e.getSessionTrigger() == Status.Manual || e.getSessionTrigger() == Status.Onebutton || e.getSessionTrigger() == Status.Scheduled)) {
            sb.append(JobStatus.UnknownError).append(",");
        } else {
            sb.append(",");
        }

        // session trigger
        if (e.getSessionTrigger() != null) sb.append(Status.toLabel(e.getSessionTrigger()));
        sb.append(",");

        // user profile
        if (e.getUserProfile() != null) sb.append(e.getUserProfile());
        sb.append(",");

        // operation mode
        sb.append(",");

        // threshold (radio ul, radio dl, ip ul, ip dl)
        if (e.getActivityRadioUploadThreshold() != null) sb.append(e.getActivityRadioUploadThreshold());
        sb.append(",");
        if (e.getActivityRadioDownloadThreshold() != null) sb.append(e.getActivityRadioDownloadThreshold());
        sb.append(",");
        if (e.getActivityIpUploadThreshold() != null) sb.append(e.getActivityIpUploadThreshold());
        sb.append(",");
        if (e.getActivityIpDownloadThreshold() != null) sb.append(e.getActivityIpDownloadThreshold());
        sb.append(",");

        // part trigger
        if (part.partTrigger != null) {
            sb.append(NotificationReason.toLabel(part.partTrigger));
        }

        sb.append("\r\n");
        out.write(sb.toString().getBytes());
        out.closeEntry();
    }

    /**
     * Copies the current QcDiag log file verbatim into the part's folder. If the log has no file,
     * no entry is created at all.
     */
    protected final void writeQcDiagLog(ZipOutputStream out, PartInfo part) throws IOException {
        RotatingFileLog qcDiagLog = (RotatingFileLog) app.config.qcDiagLog;
        File file = qcDiagLog.getFile();
        if (file == null)
            return;
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s",
                part.sessionId, part.partId, "QcDiag.log")));
        // Reading under the log object's monitor keeps this copy from interleaving with other code
        // that locks the same object.
        synchronized (app.config.qcDiagLog) {
            // Any IOException inside this block, from reading or from writing to the zip, is only
            // printed. The entry is still closed and may hold a partial copy.
            try {
                RandomAccessFile reader = new RandomAccessFile(file, "r");
                byte[] buff = new byte[8192];
                int bytes = 0;
                // Reading stops when read returns -1 at end of file. With a non-empty buffer it
                // never returns 0.
                while ((bytes = reader.read(buff)) > 0) {
                    out.write(buff, 0, bytes);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        out.closeEntry();
    }

    /**
     * Writes activity.csv for one part: the carried-over row, if any, then every row with startSec
     * <= secsElapsed <= endSec. Rows are written in the order the two queries return them.
     */
    protected final void writeActivityCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "activity.csv")));
        out.write("timestamp,activity_radio_up,activity_radio_down,activity_ip_up,activity_ip_down,activity_user\r\n\r\n".getBytes());

        StringBuilder sb = new StringBuilder();

        // Query log-activity by session_id for this part
        DataAccess da = new SqliteTable(helper, new ReflectiveDefinition(LogActivity.class));
        List<LogActivity> entries = new LinkedList<LogActivity>();

        // For later parts, take the latest entry before the part start and move it to the part start
        if (part.partId > 1) {
            WhereClause wc = new WhereClause();
            Criterion c = da.createCriterion();
            wc.addAnd(c.equalTo(LogActivity.SESSION_ID, part.sessionId));
            // The bound is strict so a row logged exactly at startSec is not carried over; the
            // range query below picks that row up itself with its inclusive lower bound.
            wc.addAnd(c.lessThan(LogActivity.SECS_ELAPSED, part.startSec));
            wc.disable();
            wc.setKey(1);

            List result = da.findAll(wc);
            if (result.size() > 0) {
                LogActivity lastPolled = (LogActivity) da.getEntry(result.get(0));
                lastPolled.setSecsElapsed(part.startSec);
                entries.add(lastPolled);
            }
        }

        // Add all queried activities within the range of part.start/endSec
        WhereClause wc = new WhereClause();
        Criterion c = da.createCriterion();
        wc.addAnd(c.equalTo(LogActivity.SESSION_ID, part.sessionId));
        wc.addAnd(c.greaterOrEqual(LogActivity.SECS_ELAPSED, part.startSec));
        wc.addAnd(c.lessOrEqual(LogActivity.SECS_ELAPSED, part.endSec));

        entries.addAll(da.findAll(wc));

        // Don't write duplicates: (lastAdded != currentEntry)
        LogActivity last = null;
        // Only consecutive equal entries are collapsed. An entry equal to an earlier, non-adjacent
        // one is written again.
        for (LogActivity curEntry : entries) {
            if (last == null || !last.equals(curEntry)) {
                sb.setLength(0);

                if (curEntry.getSecsElapsed() != null) {
                    dateFormat.format(new Date(1L));
                    sb.append(dateFormat.format(new Date(part.sessionStartMs + curEntry.getSecsElapsed() * 1000)));
                }
                sb.append(",");

                // Booleans are written as 1 or 0, and a null value leaves the field empty.
                if (curEntry.getActivityRadioUp() != null) sb.append(curEntry.getActivityRadioUp() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityRadioDown() != null) sb.append(curEntry.getActivityRadioDown() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityIpUp() != null) sb.append(curEntry.getActivityIpUp() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityIpDown() != null) sb.append(curEntry.getActivityIpDown() ? 1 : 0);
                sb.append(",");
                if (curEntry.getUserActivity() != null) sb.append(curEntry.getUserActivity() ? 1 : 0);

                sb.append("\r\n");
                out.write(sb.toString().getBytes());
                last = curEntry;
            }
        }

        out.closeEntry();
    }

    /**
     * Same verbatim copy as the QcDiag log, for the decoder log. A missing file means no entry.
     */
    protected final void writeQcDiagDecoderLog(ZipOutputStream out, PartInfo part) throws IOException {
        RotatingFileLog qcDiagLog = (RotatingFileLog) app.config.qcDiagDecoderLog;
        File file = qcDiagLog.getFile();
        if (file == null)
            return;
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s",
                part.sessionId, part.partId, "QcDiagDecoder.log")));

        synchronized (app.config.qcDiagDecoderLog) {
            try {
                RandomAccessFile reader = new RandomAccessFile(file, "r");
                byte[] buff = new byte[8192];
                int bytes = 0;
                while ((bytes = reader.read(buff)) > 0) {
                    out.write(buff, 0, bytes);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        out.closeEntry();
    }

    /**
     * Same output format and entry name as writeActivityCsv, but read from the LogActivityPlus
     * table.
     */
    protected final void writeActivityPlusCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "activity.csv")));
        out.write("timestamp,activity_radio_up,activity_radio_down,activity_ip_up,activity_ip_down,activity_user\r\n\r\n".getBytes());

        StringBuilder sb = new StringBuilder();

        // Query log-activityPlus by session_id for this part
        DataAccess da = new SqliteTable(helper, new ReflectiveDefinition(LogActivityPlus.class));
        List<LogActivityPlus> entries = new LinkedList<LogActivityPlus>();

        // For later parts, take the latest entry before the part start and move it to the part start
        if (part.partId > 1) {
            WhereClause wc = new WhereClause();
            Criterion c = da.createCriterion();
            wc.addAnd(c.equalTo(LogActivityPlus.SESSION_ID, part.sessionId));
            wc.addAnd(c.lessThan(LogActivityPlus.SECS_ELAPSED, part.startSec));
            wc.disable();
            wc.setKey(1);

            List result = da.findAll(wc);
            if (result.size() > 0) {
                LogActivityPlus lastPolled = (LogActivityPlus) da.getEntry(result.get(0));
                lastPolled.setSecsElapsed(part.startSec);
                entries.add(lastPolled);
            }
        }

        // Add all queried activities within the range of part.start/endSec
        WhereClause wc = new WhereClause();
        Criterion c = da.createCriterion();
        wc.addAnd(c.equalTo(LogActivityPlus.SESSION_ID, part.sessionId));
        wc.addAnd(c.greaterOrEqual(LogActivityPlus.SECS_ELAPSED, part.startSec));
        wc.addAnd(c.lessOrEqual(LogActivityPlus.SECS_ELAPSED, part.endSec));


        entries.addAll(da.findAll(wc));

        // Don't write duplicates: (lastAdded != currentEntry)
        LogActivityPlus last = null;
        for (LogActivityPlus curEntry : entries) {
            if (last == null || !last.equals(curEntry)) {
                sb.setLength(0);

                if (curEntry.getSecsElapsed() != null) {
                    dateFormat.format(new Date(1L));
                    sb.append(dateFormat.format(new Date(part.sessionStartMs + curEntry.getSecsElapsed() * 1000)));
                }
                sb.append(",");

                if (curEntry.getActivityRadioUp() != null) sb.append(curEntry.getActivityRadioUp() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityRadioDown() != null) sb.append(curEntry.getActivityRadioDown() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityIpUp() != null) sb.append(curEntry.getActivityIpUp() ? 1 : 0);
                sb.append(",");
                if (curEntry.getActivityIpDown() != null) sb.append(curEntry.getActivityIpDown() ? 1 : 0);
                sb.append(",");
                if (curEntry.getUserActivity() != null) sb.append(curEntry.getUserActivity() ? 1 : 0);

                sb.append("\r\n");
                out.write(sb.toString().getBytes());
                last = curEntry;
            }
        }

        out.closeEntry();
    }

    /**
     * Writes operator.csv with 9 columns. The row below must keep the same column order as this
     * header.
     */
    protected final void writeOperatorCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "operator.csv")));
        out.write("timestamp,name,mcc,mnc,lac,cell_id,rat,data_technology_downlink,data_technology_uplink\r\n\r\n".getBytes());

        StringBuilder sb = new StringBuilder();

        // Get all logged operator entries in this part
        if (NxCore.mode == Edition.NxDroidPlus)
            backfillOperatorCells(helper, part);
        List<LogOperator> entries = collectOperatorLogs(helper, part);

        LogOperator last = null;
        for (LogOperator curEntry : entries) {
            if (last == null || !last.equals(curEntry)) {
                sb.setLength(0);

                // timestamp
                if (curEntry.getSecsElapsed() != null) {
                    dateFormat.format(new Date(1L));
                    sb.append(dateFormat.format(new Date(part.sessionStartMs + curEntry.getSecsElapsed() * 1000)));
                }
                sb.append(",");

                // name
                if (curEntry.getName() != null) sb.append(curEntry.getName().replace(",", " "));
                sb.append(",");

                // mcc
                if (curEntry.getMcc() != null) sb.append(StringUtils.format("%03d", curEntry.getMcc().intValue()));
                sb.append(",");

                // mnc
                if (curEntry.getMnc() != null) sb.append(StringUtils.format("%03d", curEntry.getMnc().intValue()));
                sb.append(",");

                // lac
                if (curEntry.getLac() != null) sb.append(StringUtils.format("%d", curEntry.getLac().intValue()));
                sb.append(",");

                // cellId
                if (curEntry.getCellId() != null) sb.append(StringUtils.format("%d", curEntry.getCellId().intValue()));
                sb.append(",");

                // rat
                if (curEntry.getRat() != null) sb.append(curEntry.getRat().toString());
                sb.append(",");

                // data_techonology downlink
                sb.append(curEntry.getDataTechnologyDownlink().toString());
                sb.append(",");

                // data_technology uplink
                sb.append(curEntry.getDataTechnologyUplink().toString());

                sb.append("\r\n");
                out.write(sb.toString().getBytes());
                last = curEntry;
            }
        }

        out.closeEntry();
    }

    /**
     * Copies the current Pcap log file verbatim into the part's folder. If the log has no file, no
     * entry is created.
     */
    protected final void writePcapLog(ZipOutputStream out, PartInfo part) throws IOException {
        RotatingFileLog pcapLog = (RotatingFileLog) app.config.pcapLog;
        File file = pcapLog.getFile();
        if (file == null)
            return;
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s",
                part.sessionId, part.partId, "Pcap.log")));

        synchronized (app.config.qcDiagDecoderLog) {
            try {
                RandomAccessFile reader = new RandomAccessFile(file, "r");
                byte[] buff = new byte[8192];
                int bytes = 0;
                while ((bytes = reader.read(buff)) > 0) {
                    out.write(buff, 0, bytes);
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        out.closeEntry();
    }

    /**
     * Writes operator.csv with 14 columns. Each value is followed by its "system" counterpart, and
     * the row must emit 13 separators in header order.
     */
    protected final void writeOperatorExtendedCsv(DatabaseHelper helper, ZipOutputStream out, PartInfo part) throws IOException {
        out.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId, part.partId, "operator.csv")));
        out.write("timestamp,name,mcc,mnc,lac,lac_system,cell_id,cell_id_system,rat,rat_system,data_technology_downlink,DTD_system,data_technology_uplink,DTU_system\r\n\r\n".getBytes());

        StringBuilder sb = new StringBuilder();

        // Get all logged operator entries in this part
        if (NxCore.mode == Edition.NxDroidPlus)
            backfillOperatorCells(helper, part);
        List<LogOperator> entries = collectOperatorLogs(helper, part);

        LogOperator last = null;
        for (LogOperator curEntry : entries) {
            if (last == null || !last.equals(curEntry)) {
                sb.setLength(0);

                // timestamp
                if (curEntry.getSecsElapsed() != null) {
                    dateFormat.format(new Date(1L));
                    sb.append(dateFormat.format(new Date(part.sessionStartMs + curEntry.getSecsElapsed() * 1000)));
                }
                sb.append(",");

                // name
                if (curEntry.getName() != null) sb.append(curEntry.getName().replace(",", " "));
                sb.append(",");

                // mcc
                if (curEntry.getMcc() != null) sb.append(StringUtils.format("%03d", curEntry.getMcc().intValue()));
                sb.append(",");

                // mnc
                if (curEntry.getMnc() != null) sb.append(StringUtils.format("%03d", curEntry.getMnc().intValue()));
                sb.append(",");

                // lac
                if (curEntry.getLac() != null) sb.append(StringUtils.format("%d", curEntry.getLac().intValue()));
                sb.append(",");

                // lac system
                if (curEntry.getLacSystem() != null) sb.append(StringUtils.format("%d", curEntry.getLacSystem().intValue()));
                sb.append(",");

                // cellId
                if (curEntry.getCellId() != null) sb.append(StringUtils.format("%d", curEntry.getCellId().intValue()));
                sb.append(",");

                // cell id system
                if (curEntry.getCellIdSystem() != null) sb.append(StringUtils.format("%d", curEntry.getCellIdSystem().intValue()));
                sb.append(",");

                // rat
                if (curEntry.getRat() != null) sb.append(curEntry.getRat().toString());
                sb.append(",");

                // rat system
                if (curEntry.getRatTmp() != null) sb.append(curEntry.getRatTmp().toString());
                sb.append(",");

                // data_techonology downlink
                sb.append(curEntry.getDataTechnologyDownlink().toString());
                sb.append(",");

                // dtdtmp system
                if (curEntry.getDataTechnologyDownlinkTmp() != null) sb.append(curEntry.getDataTechnologyDownlinkTmp().toString());
                sb.append(",");

                // data_technology uplink
                sb.append(curEntry.getDataTechnologyUplink().toString());
                sb.append(",");

                // data technology uplink system
                if (curEntry.getDataTechnologyUplinkTmp() != null) sb.append(curEntry.getDataTechnologyUplinkTmp().toString());

                sb.append("\r\n");
                out.write(sb.toString().getBytes());
                last = curEntry;
            }
        }

        out.closeEntry();
    }

}
