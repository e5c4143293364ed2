package ch.dorlevan.nxdroid.core.logging;

import android.content.Context;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.LogDatabase;
import ch.dorlevan.nxdroid.core.persistence.LogDatabase2;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogL3Pcap;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogRwinZero;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogTcpReport;
import ch.dorlevan.nxdroid.core.persistence.records.SessionRecorder;
import ch.dorlevan.nxdroid.core.logging3.RotatingFileLog;
import ch.dorlevan.nxdroid.core.types.SessionEvent;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.util.SessionFiles;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.ReflectiveDefinition;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.persistence.cache.SqliteTable;
import ch.dorlevan.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lzma.sdk.lzma.Encoder;

/**
 * Writes the pieces of a session export into a zip. Every entry is named
 * "sessionId.partId/fileName", so each part of a session gets its own folder inside the archive.
 */
public class LogExporter {

    protected NxCore app;

    protected SimpleDateFormat dateFormat;

    protected final void writeLayer3Pcap(DatabaseHelper dbHelper, ZipOutputStream outputStream, PartInfo partInfo) {
        // checked exceptions are passed on undeclared
        try {
            // Fixed 24-byte prefix written uncompressed to the temp file ahead of the copied
            // capture bytes. Its length is counted in outOriginalSize, so the size stored in the
            // compressed header covers the prefix plus the data.
            byte lzmaHeader[] = new byte[] { (byte) -44, (byte) -61, (byte) -78,
                    (byte) -95, (byte) 2, (byte) 0, (byte) 4, (byte) 0, (byte) 0,
                    (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                    (byte) 0, (byte) -1, (byte) -1, (byte) 0, (byte) 0, (byte) -99,
                    (byte) 0, (byte) 0, (byte) 0 };

            // get boundary seconds
            LogL3Pcap pcapStart = this.findL3Pcap(dbHelper, partInfo.sessionId, partInfo.startSec);
            // With no index row for startSec, the copy starts at byte 0 of the capture file.
            long startSeconds = 0;
            long startOffset = 0;
            if (pcapStart != null) {
                startOffset = pcapStart.getOffset();
                startSeconds = pcapStart.getSecsElapsed();
            }

            // A missing capture file only logs a line, and no layer3 entry is added to the zip.
            BufferedInputStream layer3Input = null;
            try {
                String pcapFile = SessionFiles.getL3PcapPath(partInfo.installId, partInfo.sessionId);
                layer3Input = new BufferedInputStream(new FileInputStream(pcapFile));
            } catch (FileNotFoundException e) {
                app.config.logger.writeLine("LAYER3 PCAP file not found");
            }
            if (layer3Input != null) {
                // Write Layer3 pcap
                outputStream
                        .putNextEntry(new ZipEntry(StringUtils.format(
                                "%d.%d/%s", partInfo.sessionId,
                                partInfo.partId, "layer3.pcap.7z")));

                File zipFolder = app.appContext.getDir("zips", 0);
                File tempFile = new File(zipFolder,
                        "layer3.pcap.tmp");

                // A copy failure leaves this false, but the entry is still closed below, so the
                // zip then holds an empty layer3.pcap.7z.
                boolean pcapCreationSuccess = true;
                long outOriginalSize = 0;
                byte buffer[] = new byte[8192];
                try {
                    // The end is looked up at endSec + 1 so that records of second endSec are
                    // included. The copy stops at the first offset of the following second.
                    LogL3Pcap pcapEnd = this.findL3Pcap(dbHelper, partInfo.sessionId, partInfo.endSec + 1);
                    long endSeconds = -1;
                    long endOffset;
                    if (pcapEnd != null) {
                        endOffset = pcapEnd.getOffset();
                        endSeconds = pcapEnd.getSecsElapsed();
                    } else {
                        // With no later index row, the end is the readable byte count taken before
                        // the skip, which reaches to the end of the file.
                        endOffset = layer3Input.available();
                    }

                    app.config.logger
                            .writeLine(StringUtils
                                    .format("LAYER3 PCAP file from second (%d - %d) offset (%d - %d)",
                                            startSeconds, endSeconds,
                                            startOffset, endOffset));
                    layer3Input.skip(startOffset);
                    // Example: start offset 1000 and end offset 5000 copy 4000 bytes.
                    int pcapSize = (int) (endOffset - startOffset);
                    // Store tempfile
                    BufferedOutputStream tempOut = new BufferedOutputStream(
                            new FileOutputStream(tempFile), buffer.length);
                    // Write uncompressed header
                    tempOut.write(lzmaHeader);
                    // Example: 4000 capture bytes + 24 prefix bytes = 4024.
                    outOriginalSize = pcapSize + lzmaHeader.length;
                    while (pcapSize > 0) {
                        // Math.min keeps the last buffer from running past the end offset. A -1
                        // from read (end of file before the end offset) also comes out of min and
                        // is treated as a failure below.
                        int readBytes = Math.min(pcapSize,
                                layer3Input.read(buffer));
                        if (readBytes > 0) {
                            tempOut.write(buffer, 0, readBytes);
                            pcapSize -= readBytes;
                        } else {
                            tempOut.close();
                            layer3Input.close();
                            throw new IOException();
                        }
                    }
                    tempOut.close();
                    layer3Input.close();
                } catch (IOException e) {
                    pcapCreationSuccess = false;
                }

                if (pcapCreationSuccess) {
                    boolean lzmaCreationFinished = false;
                    File lzmaFile = new File(zipFolder,
                            "layer3.pcap.7z");
                    // Dictionary sizes are tried largest first. Only OutOfMemoryError moves on to
                    // the next smaller size. An IOException ends the attempts.
                    int dictionaryBytes[] = new int[] { 65536, 8192, 1024, 256,
                            16, 4 };
                    for (int dictionarySize : dictionaryBytes) {
                        try {
                            Encoder encoder = new Encoder();
                            // Both files have fixed names in the "zips" folder, so each attempt
                            // and each call overwrites the previous output.
                            BufferedOutputStream lzmaOutput = new BufferedOutputStream(
                                    new FileOutputStream(lzmaFile));
                            BufferedInputStream lzmaInput = new BufferedInputStream(
                                    new FileInputStream(tempFile));
                            encoder.setDictionarySize(dictionarySize);
                            encoder.setEndMarkerMode(true);
                            encoder.setMatchFinder(1);
                            encoder.setNumFastBytes(32);
                            // File layout: coder properties, then an 8-byte little-endian
                            // uncompressed size, then the compressed stream. Decoders read in this
                            // same order.
                            encoder.writeCoderProperties(lzmaOutput);
                            int tempFileSize = lzmaInput.available();
                            // Only a warning. The size written below is always outOriginalSize,
                            // not the temp file's length.
                            if (tempFileSize != outOriginalSize) {
                                app.config.logger.writeLine("WARNING: size discrepance: "
                                        + tempFileSize + " vs " + outOriginalSize);
                            }
                            // Little-endian, lowest byte first. Example: 4024 = 0x0FB8 is written
                            // as B8 0F 00 00 00 00 00 00.
                            for (int i = 0; i < 8; i++) {
                                lzmaOutput
                                        .write((int) (outOriginalSize >>> (8 * i)) & 0xFF);
                            }
                            // Sizes of -1 encode until the input ends. The end marker set above
                            // closes the stream.
                            encoder.code(lzmaInput, lzmaOutput, -1, -1, null);
                            lzmaOutput.flush();
                            lzmaOutput.close();
                            lzmaInput.close();
                            app.config.logger.writeLine("Success creating LZMA with dictionary size: "
                                    + dictionarySize);
                            lzmaCreationFinished = true;
                            break;
                        } catch (OutOfMemoryError e) {
                            app.config.logger.writeLine("OutOfMemory creating LZMA with dictionary size: "
                                    + dictionarySize);
                            continue;
                        } catch (IOException e) {
                            app.config.logger
                                    .writeThrowable(e);
                            break;
                        }
                    }
                    // If every dictionary size failed, nothing is written, and the entry stays
                    // empty.
                    if (lzmaCreationFinished) {
                        try {
                            BufferedInputStream lzmaInput = new BufferedInputStream(
                                    new FileInputStream(lzmaFile));
                            long outFinalSize = 0;
                            while (true) {
                                int readBytes = lzmaInput.read(buffer);
                                if (readBytes <= 0) {
                                    break;
                                }
                                outputStream.write(buffer, 0, readBytes);
                                outFinalSize += readBytes;
                            }
                            lzmaInput.close();
                            // Example: 4024 original and 1006 compressed log "25%". The value is
                            // truncated, not rounded.
                            app.config.logger.writeLine("l3.pcap original: "
                                    + outOriginalSize + ", compressed: "
                                    + outFinalSize + " (deflated: "
                                    + (int) (outFinalSize / (float) outOriginalSize * 100)
                                    + "%)");
                        } catch (IOException e) {
                            app.config.logger.writeThrowable(e);
                        }
                    }
                    // Both temp files are removed whatever the outcome.
                    lzmaFile.delete();
                    tempFile.delete();
                }
                outputStream.closeEntry();
            }
        } catch (Throwable undeclared) {
            // Checked exceptions from inside the block leave the method unwrapped, even though it
            // declares none.
            throw rethrow(undeclared);
        }
    }

    /**
     * Writes ipinfo.csv only for sessions that have a SessionEnd event. Otherwise no entry is
     * added at all.
     */
    protected final void writeIpInfoCsv(DatabaseHelper dbHelper, ZipOutputStream outputStream, PartInfo partInfo) throws IOException {
        SessionRecorder sessionRecorder = app.persistence.sessionRecorder;

        boolean tryReport = false;
        if (sessionRecorder.findFirstSession(dbHelper, partInfo.sessionId,
                SessionEvent.SessionEnd) != null) {
            tryReport = true;
        }

        if (tryReport) {
            outputStream
                    .putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", partInfo.sessionId,
                            partInfo.partId, "ipinfo.csv")));
            // The header row is followed by an empty line before the data rows.
            outputStream.write(("timestamp,millisecs,count,key,value\r\n\r\n")
                    .getBytes());

            boolean isMessageOutOfOrder;
            StringBuilder rwinLine = new StringBuilder();

            // count numbers rows that share or trail the previous timestamp. Example: timestamps
            // 5000, 5000, 5200 give counts 0, 1, 0.
            Long lastMessageTimestamp = -1L;
            Long count = 0L;
            {
                DataAccess table = new SqliteTable<LogRwinZero>(dbHelper, new ReflectiveDefinition<LogRwinZero>(LogRwinZero.class));
                LinkedList<LogRwinZero> rwinInfo = new LinkedList<LogRwinZero>();
                WhereClause where = new WhereClause();
                Criterion criterion = table.createCriterion();
                where.addAnd(criterion.equalTo(LogRwinZero.SESSION_ID,
                        partInfo.sessionId));
                where.addAnd(criterion.greaterOrEqual(LogRwinZero.SECS_ELAPSED,
                        partInfo.startSec));
                where.addAnd(criterion.lessOrEqual(LogRwinZero.SECS_ELAPSED,
                        partInfo.endSec));
                // The seconds range is inclusive at both ends, matching startSec..endSec of the
                // part.
                rwinInfo.addAll(table.findAll(where));

                for (LogRwinZero rwin : rwinInfo) {
                    Long msgTimestamp = rwin.getMessageTimestamp();
                    // Rows without a timestamp are skipped and leave count and the last timestamp
                    // unchanged.
                    if (msgTimestamp == null) {
                        continue;
                    }
                    rwinLine.setLength(0);
                    isMessageOutOfOrder = false;
                    // Example: 1234567 ms becomes second 1234 (formatted as a date) and millis 567
                    // in its own column.
                    long seconds = (msgTimestamp / 1000L);
                    long milis = (msgTimestamp % 1000L);
                    if (msgTimestamp > lastMessageTimestamp) {
                        count = 0L;
                    } else if (msgTimestamp < lastMessageTimestamp) {
                        count += 1;
                        isMessageOutOfOrder = true;
                    } else {
                        count += 1;
                    }
                    dateFormat.format(new Date(1));

                    rwinLine.append(dateFormat.format(new Date(seconds * 1000)));
                    rwinLine.append(",");
                    rwinLine.append(milis);
                    rwinLine.append(",");
                    rwinLine.append(count);
                    rwinLine.append(",");
                    if (rwin.getInfoKey() != null) {
                        rwinLine.append(rwin.getInfoKey());
                    }
                    rwinLine.append(",");
                    if (rwin.getInfoValue() != null) {
                        rwinLine.append(rwin.getInfoValue());
                    }

                    String rwinLineString = rwinLine.toString();
                    // The row is logged without its line ending. The CRLF is appended only for the
                    // file.
                    app.config.logger.writeLine(rwinLineString);
                    rwinLine.append("\r\n");
                    outputStream.write(rwinLine.toString().getBytes());
                    if (isMessageOutOfOrder) {
                        app.config.logger
                                .writeLine("Warning: RWinZero Message out of order: "
                                        + rwinLine.toString());
                    }
                    lastMessageTimestamp = msgTimestamp;
                }
            }

            {
                SqliteTable<LogTcpReport> table = new SqliteTable<LogTcpReport>(dbHelper, new ReflectiveDefinition<LogTcpReport>(LogTcpReport.class));
                // The report is looked up by session id, so every part of a session exports the
                // same totals.
                LogTcpReport reports = (LogTcpReport) table
                        .findById(partInfo.sessionId);
                if (reports != null) {
                    // All summary rows carry the time of the part's last second. Example:
                    // sessionStartMs 1000000 and endSec 30 give 1030000.
                    long milis = partInfo.sessionStartMs + (partInfo.endSec * 1000);
                    String stringDate = dateFormat.format(new Date(milis));

                    rwinLine.setLength(0);
                    count = 0L;
                    // Summary rows have millis 0 and count 0, 1, 2, … in row order. A value column
                    // stays empty unless the value is positive.
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Lost Packets Uplink,");
                    Long plAccUpValue = reports.getPlAccUpValue();
                    if (plAccUpValue != null && plAccUpValue > 0) {
                        rwinLine.append(plAccUpValue).append(" packets");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Total Packets Uplink,");
                    Long plAccUpTotalPackets = reports.getPlAccUpTotalPackets();
                    if (plAccUpTotalPackets != null && plAccUpTotalPackets > 0) {
                        rwinLine.append(plAccUpTotalPackets).append(" packets");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Lost Packets Downlink,");
                    Long plAccDownValue = reports.getPlAccDownValue();
                    if (plAccDownValue != null && plAccDownValue > 0) {
                        rwinLine.append(plAccDownValue).append(" packets");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Total Packets Downlink,");
                    Long plAccDownTotalPackets = reports
                            .getPlAccDownTotalPackets();
                    if (plAccDownTotalPackets != null
                            && plAccDownTotalPackets > 0) {
                        rwinLine.append(plAccDownTotalPackets).append(
                                " packets");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Minimum RWIN Size Uplink,");
                    Long rwUpMin = reports.getRwUpMin();
                    if (rwUpMin != null && rwUpMin > 0) {
                        rwinLine.append(rwUpMin).append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Maximum RWIN Size Uplink,");
                    Long rwUpMax = reports.getRwUpMax();
                    if (rwUpMax != null && rwUpMax > 0) {
                        rwinLine.append(rwUpMax).append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Average RWIN Size Uplink,");
                    if (reports.getRwAccUpValues() != null
                            && reports.getRwAccUpTotalPackets() != null
                            && reports.getRwAccUpValues() >= 0
                            && reports.getRwAccUpTotalPackets() > 0) {
                        // Averages are rounded up. Example: 1000 over 3 packets gives 334. The
                        // average is omitted when there are no packets, which also avoids dividing
                        // by zero.
                        rwinLine.append(
                                (int) Math.ceil(reports.getRwAccUpValues()
                                        / (double) reports
                                                .getRwAccUpTotalPackets()))
                                .append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Minimum RWIN Size Downlink,");
                    Long rwDownMin = reports.getRwDownMin();
                    if (rwDownMin != null && rwDownMin > 0) {
                        rwinLine.append(rwDownMin).append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Maximum RWIN Size Downlink,");
                    Long rwDownMax = reports.getRwDownMax();
                    if (rwDownMax != null && rwDownMax > 0) {
                        rwinLine.append(rwDownMax).append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Average RWIN Size Downlink,");
                    if (reports.getRwAccDownValues() != null
                            && reports.getRwAccDownTotalPackets() != null
                            && reports.getRwAccDownValues() >= 0
                            && reports.getRwAccDownTotalPackets() > 0) {
                        rwinLine.append(
                                (int) Math.ceil(reports.getRwAccDownValues()
                                        / (double) reports
                                                .getRwAccDownTotalPackets()))
                                .append(" bytes");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Minimum RTT,");
                    Long rttUpMin = reports.getRttUpMin();
                    if (rttUpMin != null && rttUpMin > 0) {
                        rwinLine.append(rttUpMin).append(" ms");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Maximum RTT,");
                    Long rttUpMax = reports.getRttUpMax();
                    if (rttUpMax != null && rttUpMax > 0) {
                        rwinLine.append(rttUpMax).append(" ms");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Average RTT,");
                    if (reports.getRttAccUpValues() != null
                            && reports.getRttUpTotal() != null
                            && reports.getRttAccUpValues() >= 0
                            && reports.getRttUpTotal() > 0) {
                        rwinLine.append(
                                (int) Math.ceil(reports.getRttAccUpValues()
                                        / (double) reports.getRttUpTotal()))
                                .append(" ms");
                    }
                    rwinLine.append("\r\n");
                    count++;
                    rwinLine.append(stringDate).append(",0,").append(count)
                            .append(",");
                    rwinLine.append("Requested MSS,");
                    Long mssReqMaxValue = reports.getMssReqMaxValue();
                    if (mssReqMaxValue != null && mssReqMaxValue > 0) {
                        rwinLine.append(mssReqMaxValue).append(" ms");
                    }
                    rwinLine.append("\r\n");
                    // All summary rows are built in one buffer and written in a single call.
                    outputStream.write(rwinLine.toString().getBytes());
                }
            }

            outputStream.closeEntry();
        }
    }

    protected final DatabaseHelper openDatabase(Session session) {
        String file = SessionFiles.getSessionFileName(session);
        DatabaseHelper dbHelper;
        app.config.logger.writeLine("Opening database: " + file);
        // Passive and Feedback sessions open a LogDatabase2. Every other trigger opens a
        // LogDatabase. Each is upgraded on the session file before it is returned.
        if (session.getSessionTrigger() != Status.Passive && session.getSessionTrigger() != Status.Feedback) {
            dbHelper = new LogDatabase(NxCore.mode);
            ((LogDatabase) dbHelper).upgradeDatabase(file);
        } else {
            dbHelper = new LogDatabase2(NxCore.mode);
            ((LogDatabase2) dbHelper).upgrade(file);
        }
        return dbHelper;
    }

    protected final File getZipFile(Client client, int sessionId) {
        // Name pattern "userId.installId.sessionId.zip" in the private "zips" folder, the same
        // folder the layer3 temp files use.
        String zipFileName = StringUtils.format("%s.%s.%d.zip",
                client.getUserId(), client.getInstallId(), sessionId);
        File zipFolder = app.appContext.getDir("zips",
                Context.MODE_PRIVATE);
        File file = new File(zipFolder, zipFileName);
        return file;
    }

    protected final void writeDebugLog(ZipOutputStream outputStream, PartInfo partInfo) throws IOException {
        RandomAccessFile randomAccessFile = null;
        File logFile = null;
        // The debug log is exported only when the logger is a RotatingFileLog that reports a file.
        // Otherwise no entry is added.
        if (app.config.logger instanceof RotatingFileLog) {
            logFile = ((RotatingFileLog) app.config.logger).getLogFile();
        }
        if (logFile != null) {
            outputStream.putNextEntry(new ZipEntry(StringUtils.format(
                    "%d.%d/%s", partInfo.sessionId,
                    partInfo.partId, "debug.log")));
            // The copy runs while holding the logger's monitor, so any code synchronizing on the
            // logger waits until it ends.
            synchronized (app.config.logger) {
                try {
                    randomAccessFile = new RandomAccessFile(logFile, "r");
                    byte buffer[] = new byte[8192];
                    while (true) {
                        int readLen = randomAccessFile.read(buffer);
                        if (readLen > 0) {
                            outputStream.write(buffer, 0, readLen);
                        } else {
                            break;
                        }
                    }
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            outputStream.closeEntry();
        }
    }
}
