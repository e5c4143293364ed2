/*
 * Turns stored feedback and cycle reports into cluster items for the map, keeping only reports
 * that have both latitude and longitude. getFeedbackMarkers labels each feedback report with
 * localized type and category strings, and hasMissingLocation checks the same query for reports
 * that lack coordinates. getCycleItems folds each cycle's task reports into per-type sums and
 * counts on a CycleReportItem. All three methods are synchronized on this instance, so loads
 * started by several ReportLoadTasks run one at a time. Both marker methods throw
 * IllegalStateException when NxDroid has no client id, which ReportLoadTask treats as a failed
 * load.
 */
package ch.dorlevan.nxdroid.app.ui.map.cluster;

import android.content.Context;
import android.content.res.Resources;

import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.reports.CycleReport;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.reports.UserFeedbackReport;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.List;

public final class ReportDataSource {
    private Context context;

    public ReportDataSource(Context context) {
        this.context = context;
    }

    public synchronized List getFeedbackMarkers() {
        final List<UserFeedbackMarker> result = new ArrayList<>();
        if(NxDroid.sharedInstance().getServerConfiguration().getClientId() == null){
            throw new IllegalStateException("Client null");
        }

        // Runs the same findAll(100, false) query as hasMissingLocation, so the two results
        // describe the same reports when nothing changes in between.
        final List<UserFeedbackReport> feedbackReports = UserFeedbackReport.findAll(100, false);
        for (final UserFeedbackReport report : feedbackReports) {
            final Double latitude = report.getLocation().getLatitude();
            final Double longitude = report.getLocation().getLongitude();
            // Reports without a full coordinate pair get no marker; hasMissingLocation lets the
            // host warn about them.
            if (latitude != null && longitude != null) {
                String userFeedbackTypeString = "";
                String userFeedbackCategoryString = "";
                Types.UserFeedbackType userFeedbackType = report.getUserFeedbackType();
                final Resources resources = context.getResources();
                // Switching on a null type or category throws NullPointerException, which
                // ReportLoadTask records as a failed load; a value with no case here keeps the
                // empty label.
                switch (userFeedbackType) {
                    case DropCall:
                        userFeedbackTypeString = resources.getString(R.string.drop_call);
                        break;
                    case EchoInCall:
                        userFeedbackTypeString = resources.getString(R.string.echo_in_call);
                        break;
                    case ImpossibleToHear:
                        userFeedbackTypeString = resources.getString(R.string.impossible_to_hear_call);
                        break;
                    case ImpossibleToCall:
                        userFeedbackTypeString = resources.getString(R.string.impossible_to_call);
                        break;
                    case SlowConnection:
                        userFeedbackTypeString = resources.getString(R.string.slow_connection);
                        break;
                    case ImpossibleToConnect:
                        userFeedbackTypeString = resources.getString(R.string.impossible_to_connect);
                        break;
                    case DataConnectionDropped:
                        userFeedbackTypeString = resources.getString(R.string.data_connection_dropped);
                        break;
                    case BadVideoQuality:
                        userFeedbackTypeString = resources.getString(R.string.bad_video_quality);
                        break;
                }

                Types.UserFeedbackCategory userFeedbackCategory = report.getUserFeedbackCategory();
                switch (userFeedbackCategory) {
                    case Data:
                        userFeedbackCategoryString = resources.getString(R.string.data);
                        break;
                    case Voice:
                        userFeedbackCategoryString = resources.getString(R.string.telephony);
                        break;
                }

                // The type label becomes the marker title and the category label its snippet.
                UserFeedbackMarker userFeedbackMarker = new UserFeedbackMarker(userFeedbackTypeString, userFeedbackCategoryString, report);
                result.add(userFeedbackMarker);
            }
        }

        return result;
    }


    public synchronized boolean hasMissingLocation() {
        final List<UserFeedbackReport> feedbackReports = UserFeedbackReport.findAll(100, false);
        for (UserFeedbackReport report : feedbackReports) {
            final Double latitude = report.getLocation().getLatitude();
            final Double longitude = report.getLocation().getLongitude();
            // Stops at the first report missing either coordinate; an empty query result gives
            // false.
            if(latitude == null || longitude == null) return (true);
        }
        return (false);
    }
    
    public synchronized List getCycleItems() {
        final List<CycleReportItem> result = new ArrayList<CycleReportItem>();

        if(NxDroid.sharedInstance().getServerConfiguration().getClientId() == null){
            throw new IllegalStateException("Client null");
        }
        final List<CycleReport> cyclesReports = CycleReport.findAll(100, true);
        for (final CycleReport report : cyclesReports) {
            Double latitude = report.getLocation().getLatitude();
            Double longitude = report.getLocation().getLongitude();

            if (latitude != null && longitude != null) {
                CycleReportItem item = new CycleReportItem(report, context);
                final List<TaskReport> taskReports = report.getTaskReportList();
                final int numTasks = taskReports.size();
                // The task type is recorded only when the cycle holds exactly one task; cycles
                // with several tasks leave it unset.
                if(numTasks==1) item.taskType = taskReports.get(0).getType();
                // Tasks are walked from last to first; the result is the same either way, because
                // every step only adds to counters.
                for (int i = numTasks - 1; i >= 0; i--) {
                    final TaskReport taskReport = taskReports.get(i);
                    // A NullPointerException, for example from a null task type, abandons the rest
                    // of that task only, keeping whatever it had already added, and the loop moves
                    // on to the next task.
                    try {
                        switch (taskReport.getType()) {
                            case Ftp:
                                final Integer ftpAverage = taskReport.getAverage();
                                // Only positive averages enter the sums, while ftpCount counts
                                // every FTP task; downloads averaging 800 and 0 give
                                // ftpDownloadSum 800, ftpDownloadCount 1 and ftpCount 2.
                                if (ftpAverage != null && ftpAverage > 0) {
                                    if (taskReport.getNetDirection() == Types.NetDirection.Upload) {
                                        item.ftpUploadSum += ftpAverage;
                                        item.ftpUploadCount++;
                                    } else {
                                        item.ftpDownloadSum += ftpAverage;
                                        item.ftpDownloadCount++;
                                    }
                                }
                                item.ftpCount++;
                                break;
                            // HTTP and HTTP-stream tasks share the same counters.
                            case Http:
                            case HttpStreams:
                                final Integer httpAverage = taskReport.getAverage();
                                if (httpAverage != null && httpAverage > 0) {
                                    if (taskReport.getNetDirection() == Types.NetDirection.Upload) {
                                        item.httpUploadSum += httpAverage;
                                        item.httpUploadCount++;
                                    } else {
                                        item.httpDownloadSum += httpAverage;
                                        item.httpDownloadCount++;
                                    }
                                }
                                item.httpCount++;
                                break;
                            // Both call types share these counters; null failure figures are
                            // skipped, and each call task adds its executed repetitions to
                            // failedCalls.
                            case MocCall:
                            case MtcCall:
                                if (taskReport.getFailedAccessibility() != null)
                                    item.failedAccess += taskReport.getFailedAccessibility();
                                if (taskReport.getFailedRetainability() != null)
                                    item.failedRetainable += taskReport.getFailedRetainability();
                                item.failedCalls += taskReport.getExecutedRepetitions();
                                break;
                            case Ping:
                                final Integer pingRtt = taskReport.getAverage();
                                // Only positive round-trip times enter the RTT sum, but executed
                                // and failed repetitions count for every ping task.
                                if (pingRtt != null && pingRtt > 0) {
                                    item.pingRttSum += pingRtt;
                                    item.pingRttCount++;
                                }
                                item.pingCount += taskReport.getExecutedRepetitions();
                                item.pingFailed += taskReport.getFailedRepetitions();
                                break;
                            case Browsing:
                                final Integer browse = taskReport.getTransferDuration();
                                // Browsing uses the transfer duration rather than the average; a
                                // zero or missing duration counts only toward browsingTotal.
                                if (browse != null && browse > 0) {
                                    item.browsingTime += browse;
                                    item.browsingCount++;
                                }
                                item.browsingTotal++;
                                break;
                            case VideoStreaming:
                                final Integer streaming = taskReport.getAverage();
                                // Unlike the other types, a zero video average is accepted;
                                // videoCount grows only when the task also had a successful
                                // repetition.
                                if (streaming != null && streaming >= 0) {
                                    item.videoTime += streaming;
                                    if (taskReport.getSuccessfulRepetitions() > 0)
                                        item.videoCount++;
                                }
                                item.videoTotal++;
                                break;
                        }
                        // Every task, whatever its type, adds to the overall executed and failed
                        // totals.
                        item.totalCount += taskReport.getExecutedRepetitions();
                        item.errorCount += taskReport.getFailedRepetitions();
                    } catch (NullPointerException ignore) {
                    }
                }
                // Added even when the cycle has no tasks, in which case no counter is changed.
                result.add(item);
            }
        }

        return result;
    }
}
