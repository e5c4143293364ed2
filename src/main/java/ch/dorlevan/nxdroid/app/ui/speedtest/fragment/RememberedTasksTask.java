/*
 * Rebuilds the result summary from reports kept in the app's speed test store. doInBackground runs
 * fetchResult off the main thread, and fetchResult scans the reports for download throughput,
 * upload throughput and ping average. onPostExecute passes the outcome to handleResult, which on
 * success puts a ComparisonFragment built from those values into the drawing container.
 * handleResult also removes any result fragment and swaps the stop button for the restart button.
 * The three values are fields so the background step can hand them to the main-thread step.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.speedtest.comparison.ComparisonFragment;
import ch.dorlevan.nxdroid.app.ui.util.BooleanLoader;
import ch.dorlevan.nxdroid.lib.Types.NetDirection;
import ch.dorlevan.nxdroid.lib.Types.TaskType;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;

import it.wind.windnet.R;

import java.util.List;

final class RememberedTasksTask extends AsyncTask implements BooleanLoader
{
    final JobExecutionFragment fragment;

    /**
     * Null means no usable report of that kind was found; the values are passed to
     * ComparisonFragment as they are, nulls included.
     */
    private Integer downloadThroughput;
	private Integer uploadThroughput;
	private Integer pingAverage;
	
    @Override
    public Boolean fetchResult()
    {
        // When the fragment has no job, the result is false and no values are gathered.
        if (fragment.job == null) {
            return false;
        }

        NxDroidApp app = (NxDroidApp) fragment.context.getApplicationContext();

        // The cheap existence checks run first, so a store with none of these reports returns
        // before the report list is read.
        boolean hasTask = app.speedTestStore.hasHttpDownloadReport() || app.speedTestStore.hasHttpStreamsDownloadReport()
                || app.speedTestStore.hasHttpUploadReport() || app.speedTestStore.hasHttpStreamsUploadReport()
                || app.speedTestStore.hasPingReport();

        if (!hasTask)
        {
            Log.d("NxDroid", "No remembered tasks");
            return false;
        }

        List<TaskReport> data = app.speedTestStore.getReports();

        for (TaskReport taskReport : data)
        {
            // Reports with no successful repetition are skipped, so they cannot overwrite a value.
            if(taskReport.getSuccessfulRepetitions() == 0)
            {
                continue;
            }

            // A later report of the same kind overwrites an earlier one, so the last qualifying
            // report in list order wins.
            if((taskReport.getType() == TaskType.Http || taskReport.getType() == TaskType.HttpStreams) &&
                    taskReport.getNetDirection() == NetDirection.Download)
            {
                // Sustained throughput is used when present, and the average only when it is null.
                downloadThroughput = (taskReport.getSustainedThroughput() != null) ? taskReport.getSustainedThroughput() : taskReport.getAverage();
            }
            else if(taskReport.getType() == TaskType.Http || taskReport.getType() == TaskType.HttpStreams)
            {
                // Any Http or HttpStreams report that is not a download is counted as upload.
                uploadThroughput = (taskReport.getSustainedThroughput() != null) ? taskReport.getSustainedThroughput() : taskReport.getAverage();
            }
            else if(taskReport.getType() == TaskType.Ping)
            {
                pingAverage = taskReport.getAverage();
            }
        }

        // True if at least one value was found. For example, a store holding only a ping report
        // yields true, with both throughputs null.
        return ((downloadThroughput != null) || (uploadThroughput != null) || (pingAverage != null));
    }

    @Override
    public void handleResult(Boolean result) {
        super.onPostExecute(result);

        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();

        // On false no comparison chart is added, but the result fragment is still removed and the
        // buttons still switch.
        if(result)
        {
            fragment.progressChartFragment = ComparisonFragment.newInstance(pingAverage, downloadThroughput, uploadThroughput);
            transaction.replace(R.id.DrawingContainer, fragment.progressChartFragment);
        }

        if (fragment.resultFragment != null) {
            transaction.remove(fragment.resultFragment);
        }

        // commitAllowingStateLoss lets this asynchronous commit go through even if the fragment's
        // state was already saved.
        transaction.commitAllowingStateLoss();

        fragment.stopButton.setVisibility(View.GONE);
        fragment.restartButton.setVisibility(View.VISIBLE);
    }

	RememberedTasksTask(JobExecutionFragment fragment)
	{
		this.fragment = fragment;
	}

    /**
     * Runs on the background thread, so fetchResult reads fragment.job and the store there.
     */
    @Override
    protected Object doInBackground(Object... params) {
        return fetchResult();
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((Boolean) o);
    }
}
