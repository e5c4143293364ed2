/*
 * Turns a list of cycle reports into display-ready summaries for the results list.
 * buildCycleSummaries walks each CycleReport and formats its timestamp into short date and time
 * strings. It flags Wi-Fi and cellular technologies, maps the cycle status to a localized string,
 * and converts each task report into a TaskData entry appended to the summary's tasks list. A
 * report that throws anything during conversion is logged and left out of the result. A task that
 * throws IllegalStateException is skipped on its own, and the rest of its report is kept.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.results;

import android.content.Context;
import android.util.Log;

import ch.dorlevan.nxdroid.lib.Types.CycleStatus;
import ch.dorlevan.nxdroid.lib.Types.DataTechnology;
import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types.TaskType;
import ch.dorlevan.nxdroid.lib.reports.CycleReport;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;

import it.wind.windnet.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * One result row's worth of data per cycle report; the public fields are filled by
 * buildCycleSummaries and read directly by ResultsAdapter.
 */
public final class CycleSummary {
	/**
	 * Locale the shared formatters are compared against; buildCycleSummaries checks it by
	 * reference against the current default before formatting each report.
	 */
	private static Locale currentLocale = Locale.getDefault();
	/**
	 * Short-style date formatter shared by every call; it is replaced in place when the locale
	 * check differs.
	 */
	private static DateFormat dateFormat =
		DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	private static DateFormat timeFormat =
		DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());

	public CycleReport report;
	public String date;
	public String time;
	public String jobName;
	public String status;
	public boolean hasWifi;
	public boolean hasCellular;
	/**
	 * Raw list holding TaskData entries in the order their task reports appear; ResultsAdapter
	 * casts it to LinkedList<TaskData>.
	 */
	public LinkedList tasks = new LinkedList();	// of TaskData

    /**
     * Returns a new list, empty when jobInfo is null; every element of jobInfo is expected to be a
     * CycleReport. The Context supplies localized status and task labels.
     */
    public static List buildCycleSummaries(final List jobInfo, final Context ctx)
    {
    	final LinkedList result = new LinkedList();
    	if (jobInfo != null){
    		final int size = jobInfo.size();
	    	for (int j = 0; j < size; j++) {
	    		try {
	    			// A ClassCastException here, or any other failure further down, drops only
	    			// this report through the outer catch.
	    			final CycleReport jobReport = (CycleReport) jobInfo.get(j);
	    			final CycleSummary summary = new CycleSummary();
	    			summary.report = jobReport;
	    			summary.jobName = jobReport.getJobName();
	    			final long timestamp = jobReport.getTimestamp();
	    			if (currentLocale != Locale.getDefault()) {
	    				dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	    				timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
	    			}
	    			// The same timestamp feeds both strings, read by Date as milliseconds since
	    			// the epoch.
	    			summary.date = (dateFormat).format(new Date(timestamp));
	    			summary.time = (timeFormat).format(new Date(timestamp));
	    			final List l = jobReport.getDataTechnologyList();
	    			summary.hasWifi = l.contains(DataTechnology.Wifi);
	    			// hasCellular is true if any of the eight listed cellular technologies
	    			// appears; a report can have both flags set, which the adapter shows as two
	    			// icons.
	    			summary.hasCellular = l.contains(DataTechnology.HspaDC) ||
	    				l.contains(DataTechnology.Edge) ||
	    				l.contains(DataTechnology.Gprs) ||
	    				l.contains(DataTechnology.Hsdpa) ||
	    				l.contains(DataTechnology.HspaPlus) ||
	    				l.contains(DataTechnology.Hsupa) ||
	    				l.contains(DataTechnology.Lte) ||
	    				l.contains(DataTechnology.UmtsR99);
	    			final CycleStatus status = jobReport.getCycleStatus();
	    			// Four known statuses get their own string; any other value, including null,
	    			// falls through to unknown_status.
	    			if (status == CycleStatus.Ok) {
	    				summary.status = ctx.getString(R.string.ok);
	    			} else if (status == CycleStatus.UnknownError) {
	    				summary.status = ctx.getString(R.string.error_);
	    			} else if (status == CycleStatus.CancelledUser) {
	    				summary.status = ctx.getString(R.string.cancelled_by_user);
	    			} else if (status == CycleStatus.JobDurationExceeded) {
	    				summary.status = ctx.getString(R.string.total_job_duration_exceeded);
	    			} else {
	    				summary.status = ctx.getString(R.string.unknown_status);
	    			}
	    			// Each task report becomes at most one TaskData; a null task type throws
	    			// NullPointerException in the switch, which the inner catch does not handle,
	    			// so the whole report is dropped.
	    			for (final TaskReport taskReport : (List<TaskReport>) jobReport.getTaskReportList()) {
	    				try {
							TaskData td = new TaskData(new CycleSummary());
	    					switch (taskReport.getType()) {
	    						case Ping:
	    							td.type = TaskType.Ping;
	    							td.label = "Latency";    //$NON-NLS-1$
	    							break;
	    						case Ftp:
	    							td.type = TaskType.Ftp;
	    							// Any direction other than Upload, including null, is recorded
	    							// as Download.
	    							if (taskReport.getNetDirection() == NetDirection.Upload) {
	    								td.direction = NetDirection.Upload;
	    								td.label = "Ftp Upload"; //$NON-NLS-1$
	    							} else {
	    								td.direction = NetDirection.Download;
	    								td.label = "Ftp Download"; //$NON-NLS-1$
	    							}
	    							break;
	    						case HttpStreams:
	    							td.type = TaskType.HttpStreams;
	    							if (taskReport.getNetDirection() == NetDirection.Upload) {
	    								td.direction = NetDirection.Upload;
	    								td.label = "HttpStreams PUT"; //$NON-NLS-1$
	    							} else {
	    								td.direction = NetDirection.Download;
	    								td.label = "HttpStreams GET"; //$NON-NLS-1$
	    							}
	    							break;
	    						case Http:
	    							td.type = TaskType.Http;
	    							if (taskReport.getNetDirection() == NetDirection.Upload) {
	    								td.direction = NetDirection.Upload;
	    								td.label = "Http PUT"; //$NON-NLS-1$
	    							} else {
	    								td.direction = NetDirection.Download;
	    								td.label = "Http GET"; //$NON-NLS-1$
	    							}
	    							break;
						    	case Browsing:
						    		td.type = TaskType.Browsing;
						    		td.label = ctx.getString(R.string.web_browsing);
	    							break;
						    	case MocCall:
						    		td.type = TaskType.MocCall;
						    		td.label = ctx.getString(R.string.call_task_moc);
	    							break;
						    	case MtcCall:
						    		td.type = TaskType.MtcCall;
						    		td.label = ctx.getString(R.string.call_task_mtc);
	    							break;
						    	case VideoStreaming:
						    		td.type = TaskType.VideoStreaming;
						    		td.label = ctx.getString(R.string.video_streaming);
	    							break;
						    	case Unknown:
						    		td.type = TaskType.Unknown;
						    		td.label = ctx.getString(R.string.unknown);
						    		// falls through: unknown tasks are not kept
	    						default:
	    							td = null;
	    							break;
	    					}
	    					if (td != null) {
	    						if (td.type == null) {
	    							throw new IllegalStateException(
	    							"TaskData incomplete due to cancel before initializing."); //$NON-NLS-1$
								}
	    						// Null counters leave the TaskData defaults in place: 0 for counts
	    						// and average.
	    						if (taskReport.getNumberOfRepetitions() != null){
	    							td.repetitions = taskReport.getNumberOfRepetitions();
	    						}
								if (taskReport.getExecutedRepetitions() != null){
									td.executedRepetitions = taskReport.getExecutedRepetitions();
								}
								if (taskReport.getFailedRepetitions() != null){
									td.failedRepetitions = taskReport.getFailedRepetitions();
								}
								if (taskReport.getAverage() != null){
									td.average = taskReport.getAverage();
								}
	    						// The maximum is raised to at least the average: with an average
	    						// of 120 and a reported maximum of 100, maximum becomes 120; a
	    						// null maximum leaves it at 0.
	    						final Integer max = taskReport.getMaximum();
	    						if (max != null) {
	    							if (td.average > max) {
	    								td.maximum = td.average;
	    							} else {
	    								td.maximum = max;
	    							}
	    						}

	    						final Integer sustainedThroughput = taskReport.getSustainedThroughput();
	    						// When null, the -1 default is kept, which tells ResultsAdapter to
	    						// fall back to the average.
	    						if (sustainedThroughput != null){
	    							td.sustainedThroughput = sustainedThroughput;
	    						}

	    						// Ping tasks keep no transfer duration.
	    						final Integer transferDuration = taskReport.getTransferDuration();
	    						if (transferDuration != null && td.type != TaskType.Ping){
	    							td.transferDuration = transferDuration;
	    						}

	    						td.connectivity = taskReport.getConnectivityType();
	    						summary.tasks.add(td);
	    					}
	    				} catch (IllegalStateException e) {
	    					// Only this task is dropped; the summary keeps the tasks already added
	    					// and continues with the next one.
	    					Log.e("NxDroid", e.toString());		// $NON-NLS-1$
	    				}
	    			}
	    			// The summary is added even when none of its tasks were kept.
	    			result.add(summary);
	    		} catch (Exception e) {
	    			// Any other failure drops the whole report, and the loop carries on with the
	    			// next one.
	    			e.printStackTrace();
	    			Log.e("NxDroid", e.toString()); // $NON-NLS-1$
	    		}
	    	}
    	}
    	return result;
    }
}
