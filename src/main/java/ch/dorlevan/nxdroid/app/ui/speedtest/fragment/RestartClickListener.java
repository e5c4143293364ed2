/*
 * Handles the restart button of JobExecutionFragment. When no job is running and the connectivity
 * check raises no error, it runs the fragment's job again through NxDroid and records a restart
 * analytics event.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.ui.speedtest.SpeedTestActivity;
import ch.dorlevan.nxdroid.lib.NxDroid;
import ch.dorlevan.nxdroid.lib.test.RunningJob;

import com.google.android.gms.analytics.HitBuilders;

final class RestartClickListener implements View.OnClickListener {

    final JobExecutionFragment fragment;

    RestartClickListener(JobExecutionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        NxDroid nxdroid = NxDroid.sharedInstance();

        RunningJob runningJob = nxdroid.getRunningJob();
        boolean runRequested = runningJob == null;

        // A click while a job is still running does nothing.
        if (runRequested) {

            // A true result from checkConnectivity stops the restart. The cast requires the
            // fragment's activity to be an ActionBarActivity.
            boolean errorDisplayed = SpeedTestActivity.checkConnectivity((ActionBarActivity) fragment.getActivity());

            if (!errorDisplayed) {
                nxdroid.run(fragment.job);

                HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Speed Test", "restart");
                NxDroidApp.trackEvent("Speed Test_Result", builder.build());
            }

        }

    }

}
