package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActiveCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogDevice;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogLocatedEvents;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogMobile;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOperator;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogOs;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogProcessTraffic;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRadio;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.cache.CachedRepository;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SizedCachedDao;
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

public class LogExporter {
    /**
     * The header ends in two CRLFs, so an empty line separates it from the data rows. The row
     * writes ten values plus a trailing comma, which leaves sim_supports_4g empty.
     */
    protected static final String CSV_DEVICE_HEADER = "manufacturer,model,hardware_version,firmware_version,driver_version,connection_type,hsupa_ue_category,hsdpa_ue_category,rooted,total_ram,sim_supports_4g\r\n\r\n";

    protected static final String CSV_LOCATEDEVENTS_HEADER = "timestamp,latitude,longitude,horizontalAccuracy,provider,enabledProviders,imsi,mcc,mnc,lac,cell_id,carriers,name,parameters,activity_user,rat,rxlev,rscp,rsrp,ecio,traffic,battery_level,ac_power,ram,cpu,foreground_process,speed\r\n\r\n";

    protected static final String CSV_OS_HEADER = "family,version,kernel_version,build_number,default_web_browser,tcp_window_scaling,tcp_window_size,mtu,ac_power,battery_level,free_int_storage,total_int_storage\r\n\r\n";
    protected static final String CSV_MOBILE_HEADER = "imsi,imei,iccid\r\n\r\n";
    
    private Integer[] cycleNumbers;

    protected static final String FILE_DEVICE = "device.csv";
    protected static final String FILE_OS = "os.csv";
    protected static final String FILE_MOBILE = "mobile.csv";
    protected static final String FILE_LOCATEDEVENTS = "located_events.csv";

    protected DecimalFormat decimalFormat;
    protected SimpleDateFormat dateFormat;
    protected SimpleDateFormat dateFormat2;
    protected NxCore app;

    private void backfillOperatorCells(DatabaseHelper h, PartInfo part) {
        List<LogOperator> oper = null;
        List<LogRadio> radio;

        Integer lastPSC = null;
        Integer lastUARFCN = null;

        // These carry over from one window to the next. A cell id or LAC seen on a later operator
        // entry can therefore fill an earlier entry, even across a window boundary.
        Integer lastCellId = null;
        Integer lastLAC = null;

        // The walk starts at the part's end and moves toward its start. Information flows from
        // newer entries to older ones.
        Integer maxProcessedTimestamp = part.endSec;
        Integer minProcessedTimestamp;
        final Integer BACK_STEP = 500;

        CachedRepository<LogOperator> daoOper= new SizedCachedDao<LogOperator>(h, new ReflectiveDefinition(LogOperator.class), 100);

        // walk the part backwards in windows of BACK_STEP seconds
        while (maxProcessedTimestamp >= part.startSec) {
            // With startSec 0 and endSec 1200, the windows are 700..1200, 200..700 and -300..200.
            // The loop then stops because -300 is below 0. The last window can reach below the
            // part's start.
            minProcessedTimestamp = maxProcessedTimestamp - BACK_STEP;

            // The sub-part copies the part and only narrows the range. Its packet and part ids are
            // zeroed.
            PartInfo subPart = new PartInfo(this, part);
            subPart.packetId = 0;
            subPart.partId = 0;
            subPart.startSec = minProcessedTimestamp;
            subPart.endSec = maxProcessedTimestamp;

            radio = collectRadioLogs(h, subPart);
            oper = collectOperatorLogs(h, subPart);

            // Both lists are consumed from their last element toward the first.
            int iR = radio.size() - 1;
            int iP = oper.size() - 1;

            LogRadio r = null;
            LogOperator p = null;

            // Integer.MIN_VALUE marks an exhausted list. That list then never wins a comparison,
            // and the other list drains.
            int localCurrSec = Integer.MIN_VALUE;
            if (iR >= 0) {
                r = radio.get(iR);
                localCurrSec = r.getSecsElapsed();
            }
            int localPrevSec = Integer.MIN_VALUE;
            if (iP >= 0) {
                p = (LogOperator) oper.get(iP);
                localPrevSec = p.getSecsElapsed();
            }

            // process radio and operator logs in a sequencial fashion
            // radio logs have precedence
            while (iR >= 0 || iP >= 0) {
                // When both entries share a second, the radio entry goes first. A serving-cell
                // change at that second resets the remembered cell before the operator entry is
                // filled.
                if (localCurrSec >= localPrevSec) {
                    if (iR >= 0) {
                        {
                            Integer nowPSC = r.getPsc();
                            Integer nowUARFCN = r.getUarfcn();

                            // a changed or unknown serving cell invalidates the remembered cell id and LAC
                            if (lastPSC != null && lastUARFCN != null && nowPSC != null && nowUARFCN != null) {
                                if (!lastPSC.equals(nowPSC) || !lastUARFCN.equals(nowUARFCN)) {
                                    lastCellId = null;
                                    lastLAC = null;
                                }
                            } else {
                                lastCellId = null;
                                lastLAC = null;
                            }

                            lastPSC = nowPSC;
                            lastUARFCN = nowUARFCN;
                        }

                        iR--;
                        if (iR >= 0) { //get next array value if available
                            r = radio.get(iR);
                            localCurrSec = r.getSecsElapsed();
                        } else {
                            localCurrSec = Integer.MIN_VALUE;
                        }
                    }
                }

                // operator entries are handled only once they are strictly later than the current radio entry
                if (localPrevSec > localCurrSec) {
                    if (iP >= 0) {
                        boolean needsUpdate = false;

                        // -1 in the log line means that field was left unchanged.
                        Integer oldCellId = -1;
                        Integer oldLac = -1;

                        // Only null fields are filled. A cell id or LAC already present is never
                        // overwritten.
                        if (lastCellId != null && p.getCellId() == null) {
                            needsUpdate = true;
                            oldCellId = p.getCellId();
                            p.setCellId(lastCellId);
                        }

                        if (lastLAC != null && p.getLac() == null) {
                            needsUpdate = true;
                            oldLac = p.getLac();
                            p.setLac(lastLAC);
                        }

                        if (needsUpdate) {
                            // The modified entity is handed to the cached DAO. flushAll after the
                            // walk lets it persist whatever is still held.
                            daoOper.getKeyed(p);
                            String d = dateFormat.format(new Date(
                                    part.sessionStartMs + p.getSecsElapsed() * 1000));

                            app.config.logger.log(StringUtils.format("Updated Operator: %s, cellId: %d->%d, lac: %d->%d", d, oldCellId, p.getCellId(), oldLac,
                                    p.getLac()));
                        }

                        // regardless if it was updated, provide updated
                        // information to the next row.
                        if (p.getCellId() != null) {
                            // A non-null value, whether original or just filled, becomes the
                            // source for the next older entry.
                            lastCellId = p.getCellId();
                        }

                        if (p.getLac() != null) {
                            lastLAC = p.getLac();
                        }

                        iP--;
                        if (iP >= 0) { //get previous value if available
                            p = (LogOperator) oper.get(iP);
                            localPrevSec = p.getSecsElapsed();
                        } else {
                            localPrevSec = Integer.MIN_VALUE;
                        }
                    }
                }
            }

            // The next window ends where this one began.
            maxProcessedTimestamp = minProcessedTimestamp;
        }

        // Runs once after all windows, so buffered updates from every window go out together.
        daoOper.flushAll();
    }

    protected static void writeDeviceCsv(DatabaseHelper h, ZipOutputStream zip, PartInfo part)
            throws IOException {

        // With sessionId 12 and partId 3, the entry is "12.3/device.csv".
        zip.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId,
                part.partId, FILE_DEVICE)));
        zip.write(CSV_DEVICE_HEADER.getBytes());

        DataAccess<LogDevice> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogDevice.class));

        LogDevice ld = dao.createEntity();
        ld.setSessionId(part.sessionId);
        // The lookup is keyed by session only, so the row is the same for every part of a session.
        // If no record exists, the entry holds just the header.
        ld = dao.findById(ld);

        if (ld != null) {
            StringBuilder str = new StringBuilder();

            if (ld.getManufacturer() != null) {
                // Fields are not quoted, so commas inside values become spaces to keep the column
                // count.
                str.append(ld.getManufacturer().replace(",", " "));
            }
            str.append(",");
            if (ld.getModel() != null) {
                str.append(ld.getModel().replace(",", " "));
            } else if (ld.getManufacturer() != null) {
                str.append("Unknown");
            }
            str.append(",");
            if (ld.getHardwareVersion() != null) {
                str.append(ld.getHardwareVersion().replace(",", " "));
            }
            str.append(",");
            if (ld.getFirmwareVersion() != null) {
                str.append(ld.getFirmwareVersion().replace(",", " "));
            }
            str.append(",");
            if (ld.getDriverVersion() != null) {
                str.append(ld.getDriverVersion().replace(",", " "));
            }
            str.append(",");
            if (ld.getConnectionType() != null) {
                str.append(ld.getConnectionType().toString());
            }
            str.append(",");
            if (ld.getHsupaCategory() != null) {
                str.append(ld.getHsupaCategory());
            }
            str.append(",");
            if (ld.getHsdpaCategory() != null) {
                str.append(ld.getHsdpaCategory());
            }
            str.append(",");
            if (ld.getRooted() != null) {
                str.append(ld.getRooted() ? 1 : 0);
            }
            str.append(",");
            if (ld.getTotalRam() != null) {
                str.append(ld.getTotalRam());
            }
            str.append(",");

            str.append("\r\n");
            zip.write(str.toString().getBytes());
        }
        zip.closeEntry();
    }

    protected static void writeOsCsv(DatabaseHelper h, ZipOutputStream zip, PartInfo part)
            throws IOException {

        zip.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId,
                part.partId, FILE_OS)));
        zip.write(CSV_OS_HEADER.getBytes());

        DataAccess<LogOs> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogOs.class));

        LogOs lo = dao.createEntity();
        lo.setSessionId(part.sessionId);
        lo = dao.findById(lo);

        if (lo != null) {
            StringBuilder str = new StringBuilder();

            if (lo.getName() != null) {
                str.append(lo.getName().replace(",", " "));
            }
            str.append(",");
            if (lo.getVersion() != null) {
                str.append(lo.getVersion().replace(",", " "));
            } else if (lo.getName() != null) {
                str.append("Unknown");
            }
            str.append(",");
            if (lo.getKernelVersion() != null) {
                str.append(lo.getKernelVersion().replace(",", " "));
            }
            str.append(",");
            if (lo.getBuildNumber() != null) {
                str.append(lo.getBuildNumber().replace(",", " "));
            }
            str.append(",");
            if (lo.getDefaultWebBrowser() != null) {
                str.append(lo.getDefaultWebBrowser().replace(",", " "));
            }
            str.append(",");
            if (lo.getTcpWindowScalingEnabled() != null) {
                str.append(lo.getTcpWindowScalingEnabled() ? "1" : "0");
            }
            str.append(",");
            if (lo.getTcpMaxWindowSize() != null) {
                str.append(lo.getTcpMaxWindowSize());
            }
            str.append(",");
            if (lo.getMtu() != null) {
                str.append(lo.getMtu().intValue());
            }
            str.append(",");
            if (lo.getAcPower() != null) {
                str.append(lo.getAcPower().intValue());
            }
            str.append(",");
            if (lo.getBatteryLevel() != null) {
                str.append(lo.getBatteryLevel().intValue());
            }
            str.append(",");
            if (lo.getFreeIntStorage() != null) {
                str.append(lo.getFreeIntStorage());
            }
            str.append(",");
            if (lo.getTotalIntStorage() != null) {
                str.append(lo.getTotalIntStorage());
            }

            str.append("\r\n");
            zip.write(str.toString().getBytes());
        }
        zip.closeEntry();
    }

    protected static void writeMobileCsv(DatabaseHelper h, ZipOutputStream zip, PartInfo part)
            throws IOException {
        zip.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId,
                part.partId, FILE_MOBILE)));
        zip.write(CSV_MOBILE_HEADER.getBytes());

        DataAccess<LogMobile> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogMobile.class));

        LogMobile lo = dao.createEntity();
        lo.setSessionId(part.sessionId);
        lo = dao.findById(lo);

        if (lo != null) {
            StringBuilder str = new StringBuilder();
            if (lo.getImsi() != null) {
                str.append(lo.getImsi());
            }
            str.append(",");
            if (lo.getImei() != null) {
                str.append(lo.getImei());
            }
            str.append(",");

            // The trailing comma leaves the iccid column empty.
            str.append("\r\n");
            zip.write(str.toString().getBytes());
        }
        zip.closeEntry();
    }

    private static List<LogActiveCall> selectActiveCalls(DatabaseHelper h, PartInfo part, int technology) {
        DataAccess<LogActiveCall> dao = new SqliteTable(h, new ReflectiveDefinition(
                LogActiveCall.class));

        LogActiveCall ref = dao.createEntity();
        ref.setSessionId(part.sessionId);
        // Only calls of the given task group are fetched.
        ref.setTaskGroup(technology);

        List<LogActiveCall> active = dao.findRelated(ref);
        List<LogActiveCall> result = new LinkedList<LogActiveCall>();
        for (LogActiveCall log : active) {
            int secsElapsed = log.getSecsElapsed();

			/* check so that the range parts wouldn't compare the same items. */
            if (secsElapsed < part.startSec || secsElapsed >= part.endSec) {
                continue;
            }
            // Calls that hit the job duration limit on access or on retainability are dropped.
            if (log.getAccessStatus() == AccessStatus.JobDurationExceeded) {
                continue;
            }
            if (log.getRetStatus() == RetainabilityStatus.JobDurationExceeded) {
                continue;
            }
            result.add(log);
        }
        return result;
    }

    protected final void writeLocatedEventsCsv(DatabaseHelper h, ZipOutputStream zip, PartInfo part)
            throws IOException {

        zip.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", part.sessionId,
                part.partId, FILE_LOCATEDEVENTS)));
        zip.write(CSV_LOCATEDEVENTS_HEADER.getBytes());

        List<LogLocatedEvents> sample = selectLocatedEvents(h, part);

        StringBuilder str = new StringBuilder();
        for (LogLocatedEvents p : sample) {
            str.setLength(0);

            if (p.getMilisecsElapsed() != null) {
                // Only the next line's output is used.
                dateFormat2.format(new Date(1));
                // Event offsets are already in milliseconds and are added to the session start
                // directly.
                str.append(dateFormat2.format(new Date(part.sessionStartMs + p.getMilisecsElapsed())));
            }
            str.append(",");

            if (p.getLatitude() != null) {
                str.append(p.getLatitude().toString());
            }
            str.append(",");
            if (p.getLongitude() != null) {
                str.append(p.getLongitude().toString());
            }
            str.append(",");
            if (p.getHorizontalAccuracy() != null) {
                str.append(p.getHorizontalAccuracy().toString());
            }
            str.append(",");
            if (p.getProvider() != null) {
                str.append(p.getProvider().toString());
            }
            str.append(",");
            if (p.getEnabledProviders() != null) {
                str.append(p.getEnabledProviders().toString());
            }
            str.append(",");
            // The user id fills the column headed imsi.
            if (p.getUserId() != null) {
                str.append(p.getUserId());
            }
            str.append(",");
            if (p.getMcc() != null) {
                // MCC and MNC are zero-padded to three digits, so 1 becomes "001".
                str.append(StringUtils.format("%03d", p.getMcc().intValue()));
            }
            str.append(",");
            if (p.getMnc() != null) {
                str.append(StringUtils.format("%03d", p.getMnc().intValue()));
            }
            str.append(",");
            if (p.getLac() != null) {
                str.append(StringUtils.format("%d", p.getLac().intValue()));
            }
            str.append(",");
            if (p.getCellId() != null) {
                str.append(StringUtils.format("%d", p.getCellId().intValue()));
            }
            str.append(",");

            // A fixed value fills the carriers column.
            str.append("SC");
            str.append(",");

            if (p.getName() != null) {
                str.append(p.getName());
            }
            str.append(",");
            if (p.getParams() != null) {
                // Params and track params share one column. They are joined by ";" only when both
                // are present.
                str.append(p.getParams());
                if (p.getTrackParams() != null) {
                    str.append(";");
                }
            }
            if (p.getTrackParams() != null) {
                str.append(p.getTrackParams());
            }
            str.append(",");
            if (p.getUserActivity() != null) {
                str.append(p.getUserActivity() ? 1 : 0);
            }
            str.append(",");
            if (p.getRat() != null) {
                str.append(p.getRat());
            }
            str.append(",");
            if (p.getRxLev() != null) {
                str.append(p.getRxLev());
            }
            str.append(",");
            if (p.getRscp() != null) {
                str.append(p.getRscp());
            }
            str.append(",");
            if (p.getRsrp() != null) {
                str.append(p.getRsrp());
            }
            str.append(",");
            if (p.getEcio() != null) {
                str.append(p.getEcio());
            }
            str.append(",");
            if (p.getTraffic() != null) {
                str.append(p.getTraffic());
            }
            str.append(",");
            if (p.getBatteryLevel() != null) {
                str.append(p.getBatteryLevel());
            }
            str.append(",");
            if (p.getAcPower() != null) {
                str.append(p.getAcPower() ? 1 : 0);
            }
            str.append(",");
            if (p.getRam() != null) {
                str.append(p.getRam());
            }
            str.append(",");
            if (p.getCpu() != null) {
                str.append(p.getCpu());
            }
            str.append(",");
            if (p.getForegroundProcess() != null) {
                str.append(p.getForegroundProcess());
            }
            str.append(",");
            if (p.getSpeed() != null) {
                str.append(p.getSpeed());
            }

            str.append("\r\n");
            zip.write(str.toString().getBytes());
        }
        zip.closeEntry();
    }

    private static List<LogLocatedEvents> selectLocatedEvents(DatabaseHelper h, PartInfo part) {
        DataAccess<LogLocatedEvents> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogLocatedEvents.class));

        LogLocatedEvents ref = dao.createEntity();
        ref.setSessionId(part.sessionId);
        List<LogLocatedEvents> located = dao.findRelated(ref);

        List<LogLocatedEvents> result = new LinkedList<LogLocatedEvents>();
        for (LogLocatedEvents log : located) {
            int milisecsElapsed = log.getMilisecsElapsed();

			/* check so that the range parts wouldn't compare the same items. */
            if (milisecsElapsed < part.startSec * 1000 || milisecsElapsed >= part.endSec * 1000) {
                continue;
            }
            result.add(log);
        }
        return result;
    }

    private static List<LogProcessTraffic> selectProcessTraffic(DatabaseHelper h, PartInfo part) {
        DataAccess<LogProcessTraffic> dao = new SqliteTable(
                h, new ReflectiveDefinition(LogProcessTraffic.class));

        LogProcessTraffic ref = dao.createEntity();
        ref.setSessionId(part.sessionId);
        List<LogProcessTraffic> cpu = dao.findRelated(ref);

        List<LogProcessTraffic> cpu2 = new LinkedList<LogProcessTraffic>();
        for (LogProcessTraffic log : cpu) {
            int secsElapsed = log.getSecsElapsed();

			/* check so that the range parts wouldn't compare the same items. */
            if (secsElapsed < part.startSec || secsElapsed >= part.endSec) {
                continue;
            }
            cpu2.add(log);
        }
        return cpu2;
    }
}
