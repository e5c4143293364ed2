/*
 * Runs on the handler thread when NxDroid reports a started job, and moves the JobTestFragment to
 * that job's execution view.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.lib.test.RunningJob;

final class JobStartRunnable implements Runnable {

    final HandlerJobExecutionListener owner;
    final RunningJob job;

    JobStartRunnable(HandlerJobExecutionListener owner, RunningJob job) {
        this.owner = owner;
        this.job = job;
    }

    @Override
    public void run() {

        // The view switches only if no execution fragment exists or the existing one is not
        // visible; a visible one is left in place. Stored reports are cleared first, so the new
        // view does not replay the previous run.
        boolean allowPush = owner.fragment.jobFragment == null;

        if (!allowPush) {
            allowPush = owner.fragment.jobFragment != null
                    && !owner.fragment.jobFragment.isVisible();
        }

        if (allowPush) {

            if (job != null && job.getJob() != null) {

                ((NxDroidApp) owner.fragment.getActivity().getApplication()).speedTestStore
                        .clearReports();

                owner.fragment.startJob(this.job.getJob(), true);
            }
        }
    }
}
