/*
 * Handles the stop button. Each click asks the shared NxDroid instance to cancel its running job
 * and records a stop analytics event, without first checking whether a job is running.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.view.View;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.lib.NxDroid;

import com.google.android.gms.analytics.HitBuilders;

final class StopClickListener implements View.OnClickListener {

    final JobExecutionFragment fragment;

    StopClickListener(JobExecutionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {

        NxDroid.sharedInstance().cancelRunningJob();

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder("Speed Test", "stop");
        NxDroidApp.trackEvent("Speed Test_Testing", builder.build());

    }

}
