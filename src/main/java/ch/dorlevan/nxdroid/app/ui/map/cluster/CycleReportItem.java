/*
 * Wraps one cycle report as a timestamped map cluster item whose popup text is built from public
 * counters. The constructor takes position and time from the report and keeps a context for string
 * resources. getTitle formats the timestamp. getSnippet turns the sum and count fields into
 * per-category average lines, and falls back to a fixed line chosen by taskType when no average
 * line results.
 */
package ch.dorlevan.nxdroid.app.ui.map.cluster;

import android.content.Context;

import ch.dorlevan.nxdroid.lib.Types.TaskType;
import ch.dorlevan.nxdroid.lib.reports.CycleReport;

import it.wind.windnet.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class CycleReportItem
    extends TimedClusterItem {
  // ------------------------------------------- Attributes
  // ------------------------------------------
  public CycleReport report;

  /**
   * Selects the fallback snippet; when this is null, the fallback reads "All tasks failed".
   */
  public TaskType    taskType;

  public int         errorCount = 0;

  /**
   * Each ...Sum holds a running total that getSnippet divides by the matching ...Count; ftpCount,
   * httpCount and pingCount only decide whether that category's line is shown.
   */
  public int         ftpDownloadSum = 0;
  public int         ftpDownloadCount = 0;
  public int         ftpUploadSum = 0;
  public int         ftpUploadCount = 0;
  public int         ftpCount = 0;

  public int         httpDownloadSum = 0;
  public int         httpDownloadCount = 0;
  public int         httpUploadSum = 0;
  public int         httpUploadCount = 0;
  public int         httpCount = 0;

  public int         pingRttSum = 0;
  public int         pingRttCount = 0;
  public int         pingFailed = 0;
  public int         pingCount = 0;

  /**
   * browsingTime and videoTime are totals averaged over browsingCount and videoCount, while
   * browsingTotal and videoTotal only decide whether those lines are shown.
   */
  public int         browsingTime = 0;
  public int         browsingTotal = 0;
  public int         browsingCount = 0;

  public int         videoTime = 0;
  public int         videoTotal = 0;
  public int         videoCount = 0;

  /**
   * failedAccess and failedRetainable are each printed as a fraction of failedCalls.
   */
  public int         failedCalls = 0;
  public int         failedAccess = 0;
  public int         failedRetainable = 0;

  public int         totalCount = 0;

  private Context    context;

  // --------------------------------------- Constructors
  // ----------------------------------------
  public CycleReportItem(final CycleReport report, final Context context) {
    super(report.getLocation().getLatitude(), report.getLocation().getLongitude(), report.getTimestamp());
    this.report = report;
    this.context = context;
  }

  // --------------------------------------- Methods
  // -------------------------------------------

  public String getTitle() {
    String title = "";

    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
    DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
    // Date and time use the default locale's short styles, joined by one space, and both come from
    // the same timestamp.
    String dateString = dateFormat.format(new Date(timestamp)) + " " + timeFormat.format(new Date(timestamp));

    title += dateString;

    return title;
  }

  public String getSnippet() {
    String snippet = null;

    if (taskType != null) {
      switch (taskType) {
        case Ftp:
          snippet = "Ftp: " + "-";
          break;
        case Http:
          snippet = "Http: " + "-";
          break;
        case HttpStreams:
          snippet = "Http: " + "-";
          break;
        case Ping:
          snippet = "Ping RTT: " + "-" + ", Failed: " + pingFailed;
          break;
        case Browsing:
          snippet = "Web Browsing: " + "-";
          break;
        case MocCall:
        case MtcCall:
          snippet = "Call: " + "-";
          break;
        case VideoStreaming:
          snippet = "Videostreaming: " + "-";
          break;
        // Task types not listed leave snippet null, so getSnippet returns null when no average
        // line is built either.
        default:
          break;
      }
    } else {
      snippet = "All tasks failed";
    }

    // turn the accumulated sums into averages, in locals so the sums stay for the next redraw
    int ftpUploadSum = this.ftpUploadSum, ftpDownloadSum = this.ftpDownloadSum;
    int httpUploadSum = this.httpUploadSum, httpDownloadSum = this.httpDownloadSum;
    int pingRttSum = this.pingRttSum, browsingTime = this.browsingTime, videoTime = this.videoTime;
    if (ftpUploadCount > 0) {
      // Integer division: a sum of 9000 over 4 uploads becomes 2250, and the later / 1000 turns
      // that into 2, dropping the fraction.
      ftpUploadSum = ftpUploadSum / ftpUploadCount;
    }
    if (ftpDownloadCount > 0) {
      ftpDownloadSum = ftpDownloadSum / ftpDownloadCount;
    }

    if (httpUploadCount > 0) {
      httpUploadSum = httpUploadSum / httpUploadCount;
    }
    if (httpDownloadCount > 0) {
      httpDownloadSum = httpDownloadSum / httpDownloadCount;
    }

    // Ping RTT is averaged but never scaled by 1000, unlike the transfer and timing figures.
    if (pingRttCount > 0) {
      pingRttSum = pingRttSum / pingRttCount;
    }

    if (browsingCount > 0) {
      browsingTime = browsingTime / browsingCount;
    }

    if (videoCount > 0) {
      videoTime = videoTime / videoCount;

    }

    StringBuilder s = new StringBuilder();

    if (ftpCount > 0) {
      if ((ftpDownloadCount > 0) || (ftpUploadCount > 0)) {
        s.append(String.format(context.getString(R.string.ftp_avg), ftpDownloadSum / 1000,
            ftpUploadSum / 1000));
      }
    }

    if (httpCount > 0) {
      // Once text exists, a newline goes in before each later category, so categories appear one
      // per line in a fixed order: FTP, HTTP, ping, browsing, failed calls, video.
      if (s.length() > 0) {
        s.append("\n");
      }
      if ((httpDownloadCount > 0) || (httpUploadCount > 0)) {
        s.append(String.format(context.getString(R.string.http_avg), httpDownloadSum / 1000,
            httpUploadSum / 1000));
      }
    }

    if (pingCount > 0) {
      if (s.length() > 0) {
        s.append("\n");
      }
      s.append(String.format(context.getString(R.string.ping_avg), pingRttSum, pingFailed));
    }

    if (browsingTotal > 0) {
      if (s.length() > 0) {
        s.append("\n");
      }
      if (browsingCount > 0) {
        // Float division keeps the fraction: an average browsingTime of 3500 prints as 3.5 through
        // the webbrowsing_avg format.
        s.append(String.format(context.getString(R.string.webbrowsing_avg), (float) browsingTime
            / 1000));
      }
    }

    if (failedCalls > 0) {
      if (s.length() > 0) {
        s.append("\n");
      }
      s.append(context.getString(R.string.failed_calls_access) + failedAccess + "/" + failedCalls
          + "\n" + context.getString(R.string.failed_calls_retainable) + failedRetainable + "/"
          + failedCalls);
    }

    if (videoTotal > 0) {
      if (s.length() > 0) {
        s.append("\n");
      }
      if (videoCount > 0) {
        s.append(String.format(context.getString(R.string.video_streaming_avg),
            (double) videoTime / 1000));
      }
    }
    // The per-category text wins whenever it holds anything; the task-type fallback shows only
    // when nothing above was appended.
    if (s.length() > 0) {
      return s.toString();
    } else {
      return snippet;
    }
  }

}
