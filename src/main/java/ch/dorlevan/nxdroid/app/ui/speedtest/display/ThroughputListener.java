/*
 * Turns throughput reports from the job engine into a speedometer angle for SpeedometerFragment.
 * Every other callback is ignored. Each report is converted to kilobits and mapped linearly within
 * the table segment that contains it. The result is written to the fragment's targetRotation, and
 * a ThroughputUpdateRunnable is posted to the handler to start the animation.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.display;

import android.os.Handler;
import android.webkit.WebView;

import ch.dorlevan.nxdroid.lib.events.listener.JobExecutionListener;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;

final class ThroughputListener extends JobExecutionListener {

	final SpeedometerFragment fragment;
	/**
	 * This initial Handler is replaced by the one passed to the constructor.
	 */
	Handler handler = new Handler();

	/**
	 * Angles in degrees, paired by index with the throughput limits below; together they form a
	 * piecewise linear scale from 0 to 180 degrees.
	 */
	private int[] angles = new int[] { 0, 0, 18, 36, 54, 72, 90, 108, 126, 144, 162, 180 };

	private float[] throughputs = new float[] { 0.000f, 0.000f, 512.000f, 1000.000f, 2000.000f, 3000.000f, 5000.000f,
			10000.000f, 30000.000f, 50000.000f, 100000.000f, 150000.000f };

	public ThroughputListener(SpeedometerFragment fragment, Handler handler) {
		this.fragment = fragment;
		this.handler = handler;
	}

	@Override
	public void onJobStarted(RunningJob job, float progress, float maximalProgress) {
	}

	@Override
	public void onUpdatedProgress(float progress, float maximalProgress) {
	}

	@Override
	public void onTaskTransferredData(RunningTask task, int newTransferredData) {
	}

	@Override
	public void onTaskRttData(RunningTask task, int newRttData) {
	}

	@Override
	public void onNewThroughputInfo(long bytesPerChunk) {

		// Dividing by 1000 gives the kilobit figure compared against the table.
		float kbps = (float) bytesPerChunk / 1000;

		float range = throughputs[throughputs.length - 1];
		float offset = throughputs[throughputs.length - 1];
		float angle = angles[angles.length - 1];
		boolean found = false;

		if (kbps > 0) {
			// The scan stops at the first limit at or above kbps. Because kbps is positive here,
			// the zero limit at index 1 never matches, so the zero-width first segment never
			// divides by zero. For example, 1500 stops at 2000: range = (54-36)/(2000-1000) =
			// 0.018, giving 54 + (1500-2000) * 0.018 = 45 degrees.
			for (int i = 1; i <= throughputs.length - 1; i++) {
				if (kbps <= throughputs[i]) {
					range = (float) (angles[i] - angles[i - 1]) / (throughputs[i] - throughputs[i - 1]);
					offset = throughputs[i];
					angle = angles[i];
					found = true;
					break;
				}
			}

			// Values above 150000 clamp to the last angle: range 1 and kbps equal to the offset
			// give 180 + 0 = 180.
			if (!found) {
				range = 1f;
				kbps = offset;
			}
		} else {
			// Zero or negative reports give range 0 and angle 0, so the pointer returns to 0
			// degrees.
			range = 0f;
			kbps = 1.f;
			offset = 0;
			angle = angles[0];
		}

		float targetRotation = angle + (kbps - offset) * range;
		fragment.targetRotation = targetRotation;
		// The animation is posted rather than started here, so it runs on the handler's thread.
		handler.post(new ThroughputUpdateRunnable(this));
	}

	@Override
	public void onTaskStarted(RunningTask task, float progress, float maximalProgress) {
	}

	@Override
	public void onTaskEnded(RunningTask task, float progress, float maximalProgress) {
	}

	@Override
	public void onCycleStartedWithJobProgress(float progressLen, float maxProgress) {
	}

	@Override
	public void onCycleEndedWithJobProgress(float progressLen, float maxProgress) {
	}

	@Override
	public void onJobEndedWithJobProgress(float progressLen, float maxProgress) {
	}

	@Override
	public void onCancel(RunningTask task) {
	}

	@Override
	public void onTaskResult(TaskReport report) {
	}

	@Override
	public void onWebViewNeedRefresh(WebView webView) {
	}
}
