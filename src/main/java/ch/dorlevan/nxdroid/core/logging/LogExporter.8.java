package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.types.TestType;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActiveCall;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogFtp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogHttp;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogPing;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogVideoStreaming;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogWebBrowsing;
import ch.dorlevan.persistence.cache.DatabaseHelper;
import ch.dorlevan.util.StringUtils;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Writes the ping, FTP, call test, HTTP, HTTP streams, web browsing and
// video streaming logs of a session part as CSV entries of a zip archive.
public class LogExporter {

	private static final String PING_FILE_NAME = "ping.csv";
	private static final String PING_HEADER = "timestamp,task_id,repetition,host,packet_size,hs_ping,rtt,status,jitter,jitterRepetitions";

	private static final String FTP_FILE_NAME = "ftp.csv";
	private static final String FTP_HEADER = "timestamp,task_id,repetition,host,file_size,direction,active_ftp,connection_delay,connection_status,transfer_duration,transfer_status,jitter,jitterRepetitions";

	private static final String CALL_FILE_NAME = "calltest.csv";
	private static final String CALL_HEADER = "timestamp,task_id,repetition,number,direction,access_status,access_time,retainability_status,duration,total_call_duration,configured_call_duration";

	private static final String HTTP_FILE_NAME = "httptransfer.csv";
	private static final String HTTP_HEADER = "timestamp,task_id,repetition,host,transfer_size,method,access_time,access_status,transfer_time,transfer_status,jitter,jitterRepetitions,sustained_window_traffic,sustained_window_time";

	private static final String HTTP_STREAMS_FILE_NAME = "httpstreams.csv";
	private static final String HTTP_STREAMS_HEADER = "timestamp,task_id,repetition,hosts,hosts_alias,method,access_time,access_status,active_streams,transfer_size,transfer_time,transfer_status,sustained_window_traffic,sustained_window_time";

	private static final String WEB_BROWSING_FILE_NAME = "webbrowsing.csv";
	private static final String WEB_BROWSING_HEADER = "timestamp,task_id,repetition,url,connection_status,transfer_status,transfer_duration,jitter,jitterRepetitions";

	private static final String VIDEO_STREAMING_FILE_NAME = "videostreaming.csv";
	private static final String VIDEO_STREAMING_HEADER = "timestamp,task_id,repetition,video_id,access_status,access_time,transfer_status,transfer_duration,initial_buffering_time,video_playing_time,number_of_buffering_periods,buffering_time,buffering_timestamps,error_cause";

	/**
	 * Must be set before any write method runs, since every row with a non-null elapsed time
	 * formats through it. SimpleDateFormat keeps state between calls, so these writers should not
	 * share one exporter across threads.
	 */
	protected SimpleDateFormat dateFormat2;

	protected final void writePingCsv(final DatabaseHelper databaseHelper,
			final ZipOutputStream out, final PartInfo partInfo)
			throws IOException {
		// The entry path groups files by session and part. For example, session 12, part 3 gives
		// "12.3/ping.csv". Two writers using the same file name for the same part would collide
		// inside one archive.
		final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
				partInfo.sessionId, partInfo.partId, PING_FILE_NAME));
		// Each writer opens and closes only its own entry and never closes the stream, which stays
		// owned by the caller. If an IOException escapes partway, closeEntry below is not reached.
		out.putNextEntry(entry);
		// getBytes() without a charset encodes with the platform default charset, and so do all
		// the rows written below.
		out.write(PING_HEADER.getBytes());
		// The header is followed by an empty line before the first data row, so readers of these
		// files see one blank line after the column names.
		out.write("\r\n\r\n".getBytes());

		int pageNumber = 1;
		List checksForPing = null;
		StringBuilder sb = new StringBuilder();
		// Paging goes on until collectTestLogs returns null. An empty page does not end the
		// export; it is skipped and the next page number is tried.
		while ((checksForPing = collectTestLogs(TestType.Ping,
				databaseHelper, partInfo, pageNumber)) != null) {
			final int size = checksForPing.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LogPing lastPing = (LogPing) checksForPing.get(i);
					
					// One builder is reused for every row, so it is cleared before each one.
					sb.setLength(0);

					if (lastPing.getSecsElapsed() != null) {
						dateFormat2.format(new Date(1));
						// A row's time is the session start plus the elapsed seconds scaled to
						// milliseconds. For example, 90 seconds after a start of 1000000 ms gives
						// 1090000 ms.
						sb.append(dateFormat2.format(new Date(partInfo.sessionStartMs
							+ lastPing.getSecsElapsed() * 1000)));
					}

          // A null field leaves an empty cell, but its separator is always written so the column
          // positions stay fixed.
          sb.append(",");
					if (lastPing.getTaskId() != null) {
						sb.append(lastPing.getTaskId());
					}

					sb.append(",");
					if (lastPing.getRepetition() != null) {
						sb.append(lastPing.getRepetition());
					}

					sb.append(",");
					if (lastPing.getHost() != null) {
						// Commas inside the host are turned into spaces. The value is not quoted,
						// so a comma would otherwise shift every later column.
						sb.append(lastPing.getHost().replace(",", " "));
					}
					
          sb.append(",");
          if (lastPing.getPacketSize() != null) {
            sb.append(lastPing.getPacketSize());
          }

          sb.append(",");
          if (lastPing.getHsPing() != null) {
            // Booleans are written as the single characters 1 and 0.
            sb.append(lastPing.getHsPing() ? '1' : '0');
          }

          sb.append(",");
          if (lastPing.getRtt() != null) {
            sb.append(lastPing.getRtt());
          }

					sb.append(",");
					if (lastPing.getStatus() != null) {
						// Enum-like values are exported by their code rather than their name.
						sb.append(lastPing.getStatus().getCode());
					}

					// Every row has exactly ten cells to match PING_HEADER. Either branch below
					// adds one more separator, so the two jitter cells are present even when
					// empty.
					sb.append(",");
					// jitter columns are only filled on the last entry of each page
					if (i == size - 1) {
						if(lastPing.getJitter() != null) sb.append(lastPing.getJitter());
						sb.append(",");
						if(lastPing.getJitterRepetitions() != null) sb.append(lastPing.getJitterRepetitions());
					}
					else {
						sb.append(",");
					}

					sb.append("\r\n");
					out.write(sb.toString().getBytes());
				}
			}

			pageNumber++;
		}

		out.closeEntry();
	}

	protected final void writeFtpCsv(final DatabaseHelper databaseHelper,
			final ZipOutputStream out, final PartInfo partInfo)
			throws IOException {
		final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
				partInfo.sessionId, partInfo.partId, FTP_FILE_NAME));
		out.putNextEntry(entry);
		out.write(FTP_HEADER.getBytes());
		out.write("\r\n\r\n".getBytes());

		int pageNumber = 1;
		List checksForFtp = null;
		StringBuilder sb = new StringBuilder();
		while ((checksForFtp = collectTestLogs(TestType.Ftp,
				databaseHelper, partInfo, pageNumber)) != null) {
			final int size = checksForFtp.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LogFtp lastFtp = (LogFtp) checksForFtp.get(i);
					
					sb.setLength(0);

					if (lastFtp.getSecsElapsed() != null) {
						dateFormat2.format(new Date(1));
						sb.append(dateFormat2.format(new Date(partInfo.sessionStartMs
							+ lastFtp.getSecsElapsed() * 1000)));
					}

          sb.append(",");
					if (lastFtp.getTaskId() != null) {
						sb.append(lastFtp.getTaskId());
					}

					sb.append(",");
					if (lastFtp.getRepetition() != null) {
						sb.append(lastFtp.getRepetition());
					}

					sb.append(",");
					if (lastFtp.getHost() != null) {
						sb.append(lastFtp.getHost().replace(",", " "));
					}
					
          sb.append(",");
          if (lastFtp.getFileSize() != null) {
            sb.append(lastFtp.getFileSize());
          }
          
          sb.append(",");
          if (lastFtp.getDirection() != null) {
            // Direction is written as its code here, while the call test writer uses toString()
            // for its direction.
            sb.append(lastFtp.getDirection().getCode());
          }

          sb.append(",");
          if (lastFtp.getActiveFtp() != null) {
            sb.append(lastFtp.getActiveFtp() ? '1' : '0');
          }

          sb.append(",");
					if (lastFtp.getConnectionDelay() != null) {
            sb.append(lastFtp.getConnectionDelay());
					}

					sb.append(",");
					if (lastFtp.getConnectionStatus() != null) {
						sb.append(lastFtp.getConnectionStatus().getCode());
					}
					
          sb.append(",");
					if (lastFtp.getTransferDuration() != null) {
						sb.append(lastFtp.getTransferDuration());
					}
					
          sb.append(",");
          if (lastFtp.getTransferStatus() != null) {
            sb.append(lastFtp.getTransferStatus().getCode());
          }

					// The FTP row ends with two jitter cells, filled as described for ping, making
					// 13 cells in total.
					sb.append(",");
					if (i == size - 1) {
						if(lastFtp.getJitter() != null) sb.append(lastFtp.getJitter());
						sb.append(",");
						if(lastFtp.getJitterRepetitions() != null) sb.append(lastFtp.getJitterRepetitions());
					}
					else {
						sb.append(",");
					}

					sb.append("\r\n");
					out.write(sb.toString().getBytes());
				}
			}

			pageNumber++;
		}

		out.closeEntry();
	}

	protected final void writeCallTestCsv(final DatabaseHelper databaseHelper,
			final ZipOutputStream out, final PartInfo partInfo)
			throws IOException {
		final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
				partInfo.sessionId, partInfo.partId, CALL_FILE_NAME));
		out.putNextEntry(entry);
		out.write(CALL_HEADER.getBytes());
		out.write("\r\n\r\n".getBytes());

		int pageNumber = 1;
		List activeCalls = null;
		StringBuilder sb = new StringBuilder();
		// Call test rows come from TestType.MOCall logs. They have no jitter columns, so every row
		// is written the same way.
		while ((activeCalls = collectTestLogs(TestType.MOCall,
				databaseHelper, partInfo, pageNumber)) != null) {
			final int size = activeCalls.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LogActiveCall lastAc = (LogActiveCall) activeCalls.get(i);
					
					sb.setLength(0);

          if (lastAc.getSecsElapsed() != null) {
            dateFormat2.format(new Date(1));
            sb.append(dateFormat2.format(new Date(partInfo.sessionStartMs
              + lastAc.getSecsElapsed() * 1000)));
          }

          sb.append(",");
          if (lastAc.getTaskId() != null) {
            sb.append(lastAc.getTaskId());
          }

          sb.append(",");
          if (lastAc.getRepetition() != null) {
            sb.append(lastAc.getRepetition());
          }

					sb.append(",");
					if (lastAc.getPhoneNumber() != null) {
						sb.append(lastAc.getPhoneNumber());
					}

					sb.append(",");
					if (lastAc.getDirection() != null) {
						// This column holds the direction's toString() form, not a code as the
						// status columns do.
						sb.append(lastAc.getDirection().toString());
					}

					sb.append(",");
					if (lastAc.getAccessStatus() != null) {
						sb.append(lastAc.getAccessStatus().getCode());
					}

					sb.append(",");
					if (lastAc.getAccessTime() != null) {
						sb.append(lastAc.getAccessTime());
					}

					sb.append(",");
					if (lastAc.getRetStatus() != null) {
						sb.append(lastAc.getRetStatus().getCode());
					}

          sb.append(",");
          if (lastAc.getRetDuration() != null) {
            sb.append(lastAc.getRetDuration());
          }
					
          sb.append(",");
          if (lastAc.getTotalCallDuration() != null) {
            sb.append(lastAc.getTotalCallDuration());
          }

          sb.append(",");
          if (lastAc.getConfiguredCallDuration() != null) {
            sb.append(lastAc.getConfiguredCallDuration());
          }
          
          sb.append("\r\n");
					out.write(sb.toString().getBytes());
				}
			}

			pageNumber++;
		}

		out.closeEntry();
	}

	protected final void writeHttpCsv(final DatabaseHelper databaseHelper,
			final ZipOutputStream out, final PartInfo partInfo)
			throws IOException {
		final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
				partInfo.sessionId, partInfo.partId, HTTP_FILE_NAME));
		out.putNextEntry(entry);
		out.write(HTTP_HEADER.getBytes());
		out.write("\r\n\r\n".getBytes());

		int pageNumber = 1;
		List httpTransfers = null;
		StringBuilder sb = new StringBuilder();
		while ((httpTransfers = collectTestLogs(TestType.Http,
				databaseHelper, partInfo, pageNumber)) != null) {
			final int size = httpTransfers.size();
			if (size > 0) {
				for (int i = 0; i < size; i++) {
					LogHttp lastHttp = (LogHttp) httpTransfers.get(i);
					
					sb.setLength(0);

					if (lastHttp.getSecsElapsed() != null) {
						dateFormat2.format(new Date(1));
						sb.append(dateFormat2.format(new Date(partInfo.sessionStartMs
            	+ lastHttp.getSecsElapsed() * 1000)));
					}

          sb.append(",");
          if (lastHttp.getTaskId() != null) {
            sb.append(lastHttp.getTaskId());
          }

          sb.append(",");
          if (lastHttp.getRepetition() != null) {
            sb.append(lastHttp.getRepetition());
          }

					sb.append(",");
					if (lastHttp.getHost() != null) {
						sb.append(lastHttp.getHost().replace(",", " "));
					}

					sb.append(",");
					if (lastHttp.getTransferSize() != null) {
						sb.append(lastHttp.getTransferSize());
					}

					sb.append(",");
					if (lastHttp.getMethod() != null) {
						sb.append(lastHttp.getMethod().getLabel());
					}

					sb.append(",");
					if (lastHttp.getAccessTime() != null) {
						sb.append(lastHttp.getAccessTime());
					}

					sb.append(",");
					if (lastHttp.getAccessStatus() != null) {
						sb.append(lastHttp.getAccessStatus().getCode());
					}

					sb.append(",");
					if (lastHttp.getTransferTime() != null) {
            sb.append(lastHttp.getTransferTime());
					}

					sb.append(",");
					if (lastHttp.getTransferStatus() != null) {
						sb.append(lastHttp.getTransferStatus().getCode());
					}

          sb.append(",");
          // Unlike the other writers, both branches end with an extra separator. The two
          // sustained-window cells that follow are filled on every row, not only the last one of a
          // page.
          if (i == size - 1) {
            if(lastHttp.getJitter() != null) sb.append(lastHttp.getJitter());
            sb.append(",");
            if(lastHttp.getJitterRepetitions() != null) sb.append(lastHttp.getJitterRepetitions());
            sb.append(",");
          }
          else {
            sb.append(",");
            sb.append(",");
          }
          
          // The window cells come after the jitter block so the row keeps the 14 columns of
          // HTTP_HEADER.
          if(lastHttp.getTransferBytesWindow() != null) sb.append(lastHttp.getTransferBytesWindow());
					sb.append(",");
          if(lastHttp.getWindowSize() != null) sb.append(lastHttp.getWindowSize());
					
					sb.append("\r\n");
					out.write(sb.toString().getBytes());
				}
			}

			pageNumber++;
		}

		out.closeEntry();
	}

   protected final void writeHttpStreamsCsv(final DatabaseHelper databaseHelper,
         final ZipOutputStream out, final PartInfo partInfo)
         throws IOException {
     final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
         partInfo.sessionId, partInfo.partId, HTTP_STREAMS_FILE_NAME));
     out.putNextEntry(entry);
     out.write(HTTP_STREAMS_HEADER.getBytes());
     out.write("\r\n\r\n".getBytes());

     int pageNumber = 1;
     List httpStreams = null;
     StringBuilder sb = new StringBuilder();
     // HTTP stream logs are read as LogHttp like plain transfers. They have no jitter columns, and
     // the sustained-window cells are written on every row.
     while ((httpStreams = collectTestLogs(TestType.HttpStreams,
           databaseHelper, partInfo, pageNumber)) != null) {
       final int size = httpStreams.size();
       if (size > 0) {
         for (int i = 0; i < size; i++) {
           LogHttp lastHttp = (LogHttp) httpStreams.get(i);
           
           sb.setLength(0);

           if (lastHttp.getSecsElapsed() != null) {
         		dateFormat2.format(new Date(1));
             sb.append(dateFormat2.format(new Date(partInfo.sessionStartMs
                 + lastHttp.getSecsElapsed() * 1000)));
           }

           sb.append(",");
           if (lastHttp.getTaskId() != null) {
             sb.append(lastHttp.getTaskId());
           }

           sb.append(",");
           if (lastHttp.getRepetition() != null) {
             sb.append(lastHttp.getRepetition());
           }

           sb.append(",");
           if (lastHttp.getHost() != null) {
             sb.append(lastHttp.getHost().replace(",", " "));
           }
           
           sb.append(",");
           if (lastHttp.getHostsAlias() != null) {
             // The alias list gets the same comma-to-space treatment as the hosts column.
             sb.append(lastHttp.getHostsAlias().replace(",", " "));
           }

           sb.append(",");
           if (lastHttp.getMethod() != null) {
             sb.append(lastHttp.getMethod().getLabel());
           }

           sb.append(",");
           if (lastHttp.getAccessTime() != null) {
             sb.append(lastHttp.getAccessTime());
           }

           sb.append(",");
           if (lastHttp.getAccessStatus() != null) {
             sb.append(lastHttp.getAccessStatus().getCode());
           }
           
           sb.append(",");
           if (lastHttp.getActiveStreams() != null) {
             sb.append(lastHttp.getActiveStreams());
           }

           sb.append(",");
           if (lastHttp.getTransferSize() != null) {
             sb.append(lastHttp.getTransferSize());
           }
           
           sb.append(",");
           if (lastHttp.getTransferTime() != null) {
             sb.append(lastHttp.getTransferTime());
           }

           sb.append(",");
           if (lastHttp.getTransferStatus() != null) {
             sb.append(lastHttp.getTransferStatus().getCode());
           }
           
           // These are the last two of the 14 stream columns, matching HTTP_STREAMS_HEADER.
           sb.append(",");
           if(lastHttp.getTransferBytesWindow() != null) sb.append(lastHttp.getTransferBytesWindow());
           sb.append(",");
           if(lastHttp.getWindowSize() != null) sb.append(lastHttp.getWindowSize());
           
           sb.append("\r\n");
           out.write(sb.toString().getBytes());
         }
       }

       pageNumber++;
     }

     out.closeEntry();
   }

	   protected final void writeWebBrowsingCsv(final DatabaseHelper databaseHelper,
	         final ZipOutputStream out, final PartInfo partInfo)
	         throws IOException {
	     final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
	         partInfo.sessionId, partInfo.partId, WEB_BROWSING_FILE_NAME));
	     out.putNextEntry(entry);
	     out.write(WEB_BROWSING_HEADER.getBytes());
	     out.write("\r\n\r\n".getBytes());

	     int pageNumber = 1;
	     List browsingTransfers = null;
	     StringBuilder sb = new StringBuilder();
	     while ((browsingTransfers = collectTestLogs(TestType.Browsing,
	           databaseHelper, partInfo, pageNumber)) != null) {
	       final int size = browsingTransfers.size();
	       if (size > 0) {
	         for (int i = 0; i < size; i++) {
	           LogWebBrowsing lastBrowsing = (LogWebBrowsing) browsingTransfers.get(i);
	           
	           sb.setLength(0);

	           if (lastBrowsing.getSecsElapsed() != null) {
	         		dateFormat2.format(new Date(1));
	             sb.append(dateFormat2.format(new Date(partInfo.sessionStartMs
	                 + lastBrowsing.getSecsElapsed() * 1000)));
	           }

	           sb.append(",");
	           if (lastBrowsing.getTaskId() != null) {
	             sb.append(lastBrowsing.getTaskId());
	           }

	           sb.append(",");
	           if (lastBrowsing.getRepetition() != null) {
	             sb.append(lastBrowsing.getRepetition());
	           }

	           sb.append(",");
	           if (lastBrowsing.getUrl() != null) {
	             // URLs can contain commas, so they get the same comma-to-space replacement as
	             // hosts.
	             sb.append(lastBrowsing.getUrl().replace(",", " "));
	           }
	           
	           sb.append(",");
	           if (lastBrowsing.getConnectionStatus() != null) {
	             sb.append(lastBrowsing.getConnectionStatus().getCode());
	           }

	           sb.append(",");
	           if (lastBrowsing.getTransferStatus() != null) {
	             sb.append(lastBrowsing.getTransferStatus().getCode());
	           }
	           
	           sb.append(",");
	           if (lastBrowsing.getTransferDuration() != null) {
	             sb.append(lastBrowsing.getTransferDuration());
	           }

	           sb.append(",");
	           // The two jitter cells follow the same last-row-of-page rule as ping and FTP,
	           // giving nine cells in total.
	           if (i == size - 1) {
	             if(lastBrowsing.getJitter() != null) sb.append(lastBrowsing.getJitter());
	             sb.append(",");
	             if(lastBrowsing.getJitterRepetitions() != null) sb.append(lastBrowsing.getJitterRepetitions());
	           }
	           else {
	             sb.append(",");
	           }
	           
	           sb.append("\r\n");
	           out.write(sb.toString().getBytes());
	         }
	       }

	       pageNumber++;
	     }

	     out.closeEntry();
	   }
	   
	   protected final void writeVideoStreamingCsv(final DatabaseHelper databaseHelper,
	         final ZipOutputStream out, final PartInfo partInfo)
	         throws IOException {
	     final ZipEntry entry = new ZipEntry(StringUtils.format("%d.%d/%s",
	         partInfo.sessionId, partInfo.partId, VIDEO_STREAMING_FILE_NAME));
	     out.putNextEntry(entry);
	     out.write(VIDEO_STREAMING_HEADER.getBytes());
	     out.write("\r\n\r\n".getBytes());

	     int pageNumber = 1;
	     List videoStreamings = null;
	     StringBuilder sb = new StringBuilder();
	     // Video streaming rows have no jitter columns. Each row fills all 14 header columns,
	     // ending with error_cause.
	     while ((videoStreamings = collectTestLogs(TestType.VideoStreaming,
	           databaseHelper, partInfo, pageNumber)) != null) {
	       final int size = videoStreamings.size();
	       if (size > 0) {
	         for (int i = 0; i < size; i++) {
	           LogVideoStreaming lastVideoStr = (LogVideoStreaming) videoStreamings.get(i);
	           
	           sb.setLength(0);

	           if (lastVideoStr.getSecsElapsed() != null) {
	         			this.dateFormat2.format(new Date(1));
	             sb.append(this.dateFormat2.format(new Date(partInfo.sessionStartMs
	                 + lastVideoStr.getSecsElapsed() * 1000)));
	           }

	           sb.append(",");
	           if (lastVideoStr.getTaskId() != null) {
	             sb.append(lastVideoStr.getTaskId());
	           }

	           sb.append(",");
	           if (lastVideoStr.getRepetition() != null) {
	             sb.append(lastVideoStr.getRepetition());
	           }

	           sb.append(",");
	           if (lastVideoStr.getVideoID() != null) {
	             sb.append(lastVideoStr.getVideoID());
	           }
	           
	           sb.append(",");
	           if (lastVideoStr.getAccessStatus() != null) {
	             sb.append(lastVideoStr.getAccessStatus().getCode());
	           }

	           sb.append(",");
	           if (lastVideoStr.getAccessTime() != null) {
	             sb.append(lastVideoStr.getAccessTime());
	           }

	           sb.append(",");
	           if (lastVideoStr.getTransferStatus() != null) {
	             sb.append(lastVideoStr.getTransferStatus().getCode());
	           }
	           
	           sb.append(",");
	           if (lastVideoStr.getTransferDuration() != null) {
	             sb.append(lastVideoStr.getTransferDuration());
	           }

	           sb.append(",");
	           if (lastVideoStr.getInitialBuffering() != null) {
	             sb.append(lastVideoStr.getInitialBuffering());
	           }

	           sb.append(",");
	           if (lastVideoStr.getVideoPlayingTime() != null) {
	             sb.append(lastVideoStr.getVideoPlayingTime());
	           }
	           
	           sb.append(",");
	           if (lastVideoStr.getNumBufferingPeriods() != null) {
	             sb.append(lastVideoStr.getNumBufferingPeriods());
	           }

	           sb.append(",");
	           if (lastVideoStr.getBufferingTime() != null) {
	             sb.append(lastVideoStr.getBufferingTime());
	           }

	           // The buffering timestamps are appended as returned, with no comma replacement.
	           sb.append(",");
	           if (lastVideoStr.getBufferingTimestamps() != null) {
	             sb.append(lastVideoStr.getBufferingTimestamps());
	           }
	           
	           sb.append(",");
	           if (lastVideoStr.getErrorCause() != null) {
	             sb.append(lastVideoStr.getErrorCause());
	           }
	           
	           sb.append("\r\n");
	           out.write(sb.toString().getBytes());
	         }
	       }

	       pageNumber++;
	     }

	     out.closeEntry();
	   }
}
