package ch.dorlevan.nxdroid.core.logging;

import android.content.Context;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogIpPcap;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogL3Info;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogProcessTraffic;
import ch.dorlevan.nxdroid.core.util.SessionFiles;
import ch.dorlevan.persistence.WhereClause;
import ch.dorlevan.persistence.Criterion;
import ch.dorlevan.persistence.DataAccess;
import ch.dorlevan.persistence.ReflectiveDefinition;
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
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lzma.sdk.lzma.Encoder;

// Writes the log entries of a session part into a zip archive.
public class LogExporter {
	protected NxCore app;
	protected SimpleDateFormat dateFormat;
	protected DecimalFormat decimalFormat;

	@SuppressWarnings("unchecked")
	protected final void writeProcessInfo(DatabaseHelper databaseHelper, ZipOutputStream zipOut, PartInfo partInfo) throws IOException {
		zipOut.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", partInfo.sessionId, partInfo.partId, "process_info.csv")));
		zipOut.write("date,process_name,bytes_up_wifi,bytes_down_wifi,bytes_up_3g,bytes_down_3g,bytes_up_2g,bytes_down_2g,bytes_up_4g,bytes_down_4g,secs_foreground_wifi,bytes_up_foreground_wifi,bytes_down_foreground_wifi,bytes_up_background_wifi,bytes_down_background_wifi,secs_foreground_cellular,bytes_up_foreground_cellular,bytes_down_foreground_cellular,bytes_up_background_cellular,bytes_down_background_cellular,starts,exits,age,cpu_usage_avg,cpu_usage_peak,ram_usage_avg,disk_usage,cpu_usage_seconds\r\n\r\n".getBytes());
		StringBuilder sb = new StringBuilder();
		for (LogProcessTraffic trafficData : (List <LogProcessTraffic>)selectProcessTraffic(databaseHelper, partInfo)) {
			sb.setLength(0);
			// Only processes with some traffic in any network, or at least one CPU or RAM sample,
			// get a row. All-zero or all-null entries are dropped.
			if ((trafficData.get2gDown() != null && trafficData.get2gDown() > 0) 
					|| (trafficData.get2gUp() != null && trafficData.get2gUp() > 0)
					|| (trafficData.get3gDown() != null && trafficData.get3gDown() > 0)
					|| (trafficData.get3gUp() != null && trafficData.get3gUp() > 0)
					|| (trafficData.get4gDown() != null && trafficData.get4gDown() > 0)
					|| (trafficData.get4gUp() != null && trafficData.get4gUp() > 0)
					|| (trafficData.getWifiDown() != null && trafficData.getWifiDown() > 0)
					|| (trafficData.getWifiUp() != null && trafficData.getWifiUp() > 0)
					|| (trafficData.getCpuUsageSampleCount() != null && trafficData.getCpuUsageSampleCount() > 0)
					|| (trafficData.getRamUsageSampleCount() != null && trafficData.getRamUsageSampleCount() > 0)) {
				app.formats.dateFormat.format(new java.util.Date(1));
				// Every row carries the session start time, not a time of its own.
				sb.append(app.formats.dateFormat.format(new java.util.Date(partInfo.sessionStartMs)));
				sb.append(",");
				if (trafficData.getPackageName() != null) {
					sb.append(trafficData.getPackageName());
				}
				sb.append(",");
				if (trafficData.getWifiUp() != null) {
					sb.append(trafficData.getWifiUp().toString());
				}
				sb.append(",");
				if (trafficData.getWifiDown() != null) {
					sb.append(trafficData.getWifiDown().toString());
				}
				sb.append(",");
				if (trafficData.get3gUp() != null) {
					sb.append(trafficData.get3gUp().toString());
				}
				sb.append(",");
				if (trafficData.get3gDown() != null) {
					sb.append(trafficData.get3gDown().toString());
				}
				sb.append(",");
				if (trafficData.get2gUp() != null) {
					sb.append(trafficData.get2gUp().toString());
				}
				sb.append(",");
				if (trafficData.get2gDown() != null) {
					sb.append(trafficData.get2gDown().toString());
				}
				sb.append(",");
				if (trafficData.get4gUp() != null) {
					sb.append(trafficData.get4gUp().toString());
				}
				sb.append(",");
				if (trafficData.get4gDown() != null) {
					sb.append(trafficData.get4gDown().toString());
				}
				sb.append(",");
				if (trafficData.getSecsForegroundWifi() != null) {
					sb.append(trafficData.getSecsForegroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getBytesUpForegroundWifi() != null) {
					sb.append(trafficData.getBytesUpForegroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getBytesDownForegroundWifi() != null) {
					sb.append(trafficData.getBytesDownForegroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getBytesUpBackgroundWifi() != null) {
					sb.append(trafficData.getBytesUpBackgroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getBytesDownBackgroundWifi() != null) {
					sb.append(trafficData.getBytesDownBackgroundWifi().toString());
				}
				sb.append(",");
				if (trafficData.getSecsForegroundCellular() != null) {
					sb.append(trafficData.getSecsForegroundCellular().toString());
				}
				sb.append(",");
				if (trafficData.getBytesUpForegroundCellular() != null) {
					sb.append(trafficData.getBytesUpForegroundCellular().toString());
				}
				sb.append(",");
				if (trafficData.getBytesDownForegroundCellular() != null) {
					sb.append(trafficData.getBytesDownForegroundCellular().toString());
				}
				sb.append(",");
				if (trafficData.getBytesUpBackgroundCellular() != null) {
					sb.append(trafficData.getBytesUpBackgroundCellular().toString());
				}
				sb.append(",");
				if (trafficData.getBytesDownBackgroundCellular() != null) {
					sb.append(trafficData.getBytesDownBackgroundCellular().toString());
				}
				// The starts, exits and age columns are always left empty. The commas still have
				// to be written to keep the later columns aligned.
				sb.append(",");
				// Starts
				sb.append(",");
				// Exits
				sb.append(",");
				// Age
				sb.append(",");
				// CPU%
				if (trafficData.getCpuUsageSampleCount() != null && trafficData.getCpuUsageSampleCount() > 0
						&& trafficData.getCpuUsageSampleSum() != null) {
					// This is the mean over all samples, e.g. a sum of 150 over 4 samples formats
					// 37.5. With no samples the column is 0 rather than empty.
					sb.append(decimalFormat.format(trafficData.getCpuUsageSampleSum().doubleValue() / trafficData.getCpuUsageSampleCount()));
				} else {
					sb.append("0");
				}
				sb.append(",");
				if (trafficData.getCpuUsagePeak() != null) {
					sb.append(decimalFormat.format(trafficData.getCpuUsagePeak()));
				}
				sb.append(",");
				// RAM
				if (trafficData.getRamUsageSampleCount() != null && trafficData.getRamUsageSampleCount() > 0
						&& trafficData.getRamUsageSampleSum() != null) {
					sb.append(trafficData.getRamUsageSampleSum() / trafficData.getRamUsageSampleCount());
				} else {
					sb.append("0");
				}
				sb.append(",");
				// Disk usage
				if (trafficData.getDiskSpace() != null) {
					sb.append(trafficData.getDiskSpace()).toString();
				}
				sb.append(",");
				// CPU total
				if (trafficData.getCpuUsageMillis() != null) {
					// Milliseconds are truncated to whole seconds, e.g. 2500 gives 2.
					sb.append((int) (trafficData.getCpuUsageMillis() / 1000.0));
				}

				sb.append("\r\n");
				zipOut.write(sb.toString().getBytes());
			}
		}
		zipOut.closeEntry();
	}

	/**
	 * Copies the session pcap bytes of this part into a fresh capture file and stores that file
	 * LZMA-compressed as ip.pcap.7z. If the session file is missing, no entry is written at all.
	 */
	protected final void writeIpPcap(DatabaseHelper dbh, ZipOutputStream zipOut, PartInfo partInfo) {
		try {
			// pcap global header (little endian, version 2.4, snaplen 65535, raw IP link type)
			byte[] pcapHeader = {(byte)0xd4, (byte)0xc3, (byte)0xb2, (byte)0xa1,
					(byte)0x02, (byte)0x00, (byte)0x04, (byte)0x00,
					(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
					(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
					(byte)0xff, (byte)0xff, (byte)0x00, (byte)0x00,
					(byte)0x65, (byte)0x00, (byte)0x00, (byte)0x00
			};
			LogIpPcap ipPcapStart = findIpPcap(dbh, partInfo.sessionId, partInfo.startSec);
			long startOffset = 0;
			long startSec = 0;
			if (ipPcapStart != null) {
				startOffset = ipPcapStart.getOffset();
				startSec = ipPcapStart.getSecsElapsed();
			}
			BufferedInputStream inputStream = null;
			try {
				String filePath = SessionFiles.getIpPcapPath(partInfo.installId, partInfo.sessionId);
				inputStream = new BufferedInputStream(new FileInputStream(filePath));
			} catch (FileNotFoundException ioe) {
				app.services.logger.log("IP PCAP file not found");
			}
			if (inputStream != null) {
				// The entry is opened before the copy. If the copy or the compression fails, the
				// archive still gets an empty entry.
				zipOut.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", partInfo.sessionId, partInfo.partId, "ip.pcap.7z")));
				File rootDir = app.context.getDir("zips", Context.MODE_PRIVATE);
				File ipPcapFile = new File(rootDir, "ip.pcap.tmp");
				byte[] buffer = new byte[8192];
				long outputLength = 0;
				boolean success = true;
				try {
					// The search uses endSec + 1 so that the packets logged in endSec fall inside
					// the slice. Without a later index entry, the slice runs to the end of the
					// file.
					LogIpPcap ipPcapEnd = findIpPcap(dbh, partInfo.sessionId, partInfo.endSec + 1);
					long endOffset;
					long endSec;
					if (ipPcapEnd != null) {
						endOffset = ipPcapEnd.getOffset();
						endSec = ipPcapEnd.getSecsElapsed();
					} else {
						endOffset = inputStream.available();
						endSec = -1;
					}
					app.services.logger.log(StringUtils.format("IP PCAP file from second (%d - %d) offset (%d - %d)", startSec, endSec, startOffset, endOffset));
					inputStream.skip(startOffset);
					BufferedOutputStream ipPcapBos = new BufferedOutputStream(new FileOutputStream(ipPcapFile), buffer.length);
					ipPcapBos.write(pcapHeader);
					int length;
					int bytesToRead = (int) (endOffset - startOffset);
					// The expected size is fixed before copying: the 24 header bytes plus the
					// slice. This value, not the temp file length, goes into the LZMA size field.
					outputLength += pcapHeader.length + bytesToRead;
					while (bytesToRead > 0) {
						length = inputStream.read(buffer);
						// A short file ends the copy early and skips compression for this part.
						if (length <= 0) {
							success = false;
							break;
						}
						if (length > bytesToRead) {
							length = bytesToRead;
						}
						ipPcapBos.write(buffer, 0, length);
						bytesToRead -= length;
					}
					ipPcapBos.close();
					inputStream.close();
				} catch (IOException ioe) {
					success = false;
				}
				if (success) {
					File ipPcapLzma = new File(rootDir, "ip.pcap.7z");
					int dictionarySizes[] = {64 * 1024, 8 * 1024, 1 * 1024, 256, 16, 4};
					// Falls back to smaller dictionaries when memory runs out
					for (int dictionarySize : dictionarySizes) {
						try {
							Encoder encoder = new Encoder();
							BufferedOutputStream compressedBos = new BufferedOutputStream(new FileOutputStream(ipPcapLzma));
							BufferedInputStream topBis = new BufferedInputStream(new FileInputStream(ipPcapFile));

							encoder.setDictionarySize(dictionarySize);
							// The end marker is written as well, so a decoder can also stop on the
							// stream itself.
							encoder.setEndMarkerMode(true);
							encoder.setMatchFinder(1);
							encoder.setNumFastBytes(32);
							encoder.writeCoderProperties(compressedBos);

							long uncompressedSize = topBis.available();
							if (uncompressedSize != outputLength){
								app.services.logger.log("WARNING: size discrepance: " + uncompressedSize + " vs " + outputLength);
							}
							// Writes the uncompressed size as 8 little-endian bytes after the
							// coder properties, e.g. 1024 gives 00 04 00 00 00 00 00 00.
							for (int i = 0; i < 8; i++) {
								compressedBos.write((int) (outputLength >>> (8 * i)) & 0xFF);		
							}
							encoder.code(topBis, compressedBos, -1, -1, null);
							compressedBos.flush();
							compressedBos.close();
							topBis.close();
							app.services.logger.log("Success creating LZMA with dictionary size: " + dictionarySize);
							success = true;
							break;
						} catch (OutOfMemoryError err) {
							app.services.logger.log("OutOfMemory creating LZMA with dictionary size: " + dictionarySize);
							success = false;
						} catch (IOException ioe) {
							app.services.logger.log(ioe);
							success = false;
							break;
						}
					}
					if (success) {
						try {
							BufferedInputStream compressedBis = new BufferedInputStream(new FileInputStream(ipPcapLzma));
							int length;
							long compressedLength = 0;
							while ((length = compressedBis.read(buffer)) > 0) {
								zipOut.write(buffer, 0, length);
								compressedLength += length;
							}
							compressedBis.close();
							// Logs the compressed size as a percentage of the original, e.g. 300
							// of 1200 bytes gives 25. The 24 header bytes keep the divisor above
							// zero.
							app.services.logger.log("ip.pcap original: " + outputLength + ", compressed: " + compressedLength + " (deflated: " + ((int) (((float) (((float) compressedLength) / outputLength)) * 100)) + "%)");					
						} catch (IOException ioe) {
							app.services.logger.log(ioe);
						}
					}
					ipPcapLzma.delete();
					ipPcapFile.delete();
				}
				zipOut.closeEntry();
			}
		} catch (Throwable undeclared) {
			throw sneakyRethrow(undeclared);
		}
	}

	/**
	 * Writes layer3info.csv for the part. Each row holds the whole-second time, the millisecond
	 * remainder, a count among equal timestamps, and the key/value pair.
	 */
	protected final void writeLayer3Info(DatabaseHelper databaseHelper, ZipOutputStream zipOut, PartInfo partInfo) throws IOException {
		zipOut.putNextEntry(new ZipEntry(StringUtils.format("%d.%d/%s", partInfo.sessionId, partInfo.partId, "layer3info.csv")));
		zipOut.write("timestamp,millisecs,count,key,value\r\n\r\n".getBytes());
		StringBuilder sb = new StringBuilder();
		Long prevTimestamp = -1l;
		Long counter = 0l;
		DataAccess layer3InfoTable = new SqliteTable(databaseHelper, new ReflectiveDefinition(LogL3Info.class));
		LinkedList <LogL3Info> l3InfoList = new LinkedList <LogL3Info>();
		// Later parts first take one entry from before startSec. Its elapsed seconds are moved to
		// startSec, but the row still shows its own message timestamp.
		if (partInfo.partId > 1) {
			WhereClause layer3WhereClause = new WhereClause();
			Criterion layer3InfoCriterion = layer3InfoTable.createCriterion();
			layer3WhereClause.addAnd(layer3InfoCriterion.equalTo(LogL3Info.SESSION_ID, partInfo.sessionId));
			layer3WhereClause.addAnd(layer3InfoCriterion.lessThan(LogL3Info.SECS_ELAPSED, partInfo.startSec));
			layer3WhereClause.disable();
			layer3WhereClause.setKey(1);
			List aux = layer3InfoTable.findAll(layer3WhereClause);
			if (aux.size() > 0) {
				LogL3Info l3Info = (LogL3Info) layer3InfoTable.getEntry(aux.get(0));
				l3Info.setSecsElapsed(partInfo.startSec);
				l3InfoList.add(l3Info);
			}
		}
		WhereClause layer3WhereClause = new WhereClause();
		Criterion layer3InfoCriterion = layer3InfoTable.createCriterion();
		layer3WhereClause.addAnd(layer3InfoCriterion.equalTo(LogL3Info.SESSION_ID, partInfo.sessionId));
		layer3WhereClause.addAnd(layer3InfoCriterion.greaterOrEqual(LogL3Info.SECS_ELAPSED, partInfo.startSec));
		layer3WhereClause.addAnd(layer3InfoCriterion.lessOrEqual(LogL3Info.SECS_ELAPSED, partInfo.endSec));
		l3InfoList.addAll(layer3InfoTable.findAll(layer3WhereClause));

		boolean reset;
		for (LogL3Info l3Info : l3InfoList) {
			Long messageTimestamp = l3Info.getMessageTimestamp();
			// Entries without a timestamp are skipped and leave the counter untouched.
			if (messageTimestamp != null) {
				sb.setLength(0);
				// Splits the timestamp, e.g. 1234567 ms gives second 1234 and millis 567.
				long seconds = messageTimestamp / 1000;
				long millis = (messageTimestamp % 1000); 
				reset = false;
				// Rows with equal timestamps are numbered 0, 1, 2 and so on, and a later timestamp
				// restarts at 0. An earlier timestamp keeps counting and is logged as out of
				// order. The start value of -1 makes the first non-negative timestamp count 0.
				if (messageTimestamp > prevTimestamp) {
					counter = 0l;
				} else if (messageTimestamp < prevTimestamp) {
					counter++;
					reset = true;
				} else {
					counter++;
				}
				dateFormat.format(new java.util.Date(1));
				sb.append(dateFormat.format(new java.util.Date(seconds * 1000)));
				sb.append(",");
				sb.append(millis);
				sb.append(",");
				sb.append(counter);
				sb.append(",");
				if (l3Info.getInfoKey() != null) {
					sb.append(l3Info.getInfoKey());	
				}
				sb.append(",");
				if (l3Info.getInfoValue() != null) {
					sb.append(l3Info.getInfoValue());	
				}
				sb.append("\r\n");
				zipOut.write(sb.toString().getBytes());
				if (reset) {
					app.services.logger.log("Warning: L3 Message out of order: " + sb.toString());
				}
				prevTimestamp = messageTimestamp;
			}
		}
		zipOut.closeEntry();		
	}

}
