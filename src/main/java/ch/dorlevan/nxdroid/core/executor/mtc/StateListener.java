/*
 * Handles the player's load and error lifecycle for the owner agent. onLoading enters LOADING,
 * stamps the time and swaps runTask's overall timeout for a fresh 60-second loading timer.
 * onLoaded releases loadedSignal so runTask can go on waiting for the end. onError records the
 * cause, sorts the failure into an access or transfer status by phase, closes the open timing
 * interval, cancels the loading timer and releases endedSignal. The timer fields are guarded by
 * owner.timerLock, which stopPlayback also takes.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.TaskStatus;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;

import java.util.Timer;

final class StateListener implements
		YouTubePlayer.PlayerStateChangeListener {

	final YouTubeStreamAgent owner;

	StateListener(YouTubeStreamAgent owner) {
		this.owner = owner;
	}

	@Override
	public final void onAdStarted() {

	}

	@Override
	public final void onError(ErrorReason reason) {
		long time = System.currentTimeMillis();
		String ui = "UI - onError - lastStatus = " + owner.status;

		// The enum name is stored so that runTask can turn it back with ErrorReason.valueOf to
		// detect UNAUTHORIZED_OVERLAY.
		owner.errorReason = reason.name();
		owner.log.setErrorCause(owner.errorReason);

		// Both figures are reported as -1 to mark the run as failed.
		owner.app.trafficStats.current.rttFinal = -1;
		owner.app.trafficStats.reportBufferingTime(-1);

		// Drop the player after an unexpected service disconnection
		if (reason == ErrorReason.UNEXPECTED_SERVICE_DISCONNECTION
				&& owner.player != null) {

			owner.player = null;

		}

		// After a service disconnection the player was dropped above, so no progress is reported.
		// Otherwise progress is set to the full duration.
		if (owner.player != null)
			owner.app.serviceComponents.jobExecutorAgent.update(owner.player.getDurationMillis(),
					owner.player.getDurationMillis());
		// LOADING or UNKNOWN means the error came before playback, so it is an access failure; any
		// later phase is a transfer failure. UNAUTHORIZED_OVERLAY maps to Invalidate, and every
		// other reason maps to UnknownError.
		if (owner.status == PlayerState.LOADING
				|| owner.status == PlayerState.UNKNOWN) {
			if (reason == ErrorReason.UNAUTHORIZED_OVERLAY) {
				owner.log.setAccessStatus(TaskStatus.Invalidate);
			} else {
				owner.log.setAccessStatus(TaskStatus.UnknownError);
			}
		} else {
			if (reason == ErrorReason.UNAUTHORIZED_OVERLAY) {
				owner.log.setTransferStatus(TaskStatus.Invalidate);
			} else {
				owner.log.setTransferStatus(TaskStatus.UnknownError);
			}
		}

		if (owner.status == PlayerState.PLAYING) {
			owner.log.setVideoPlayingTime(owner.log.getVideoPlayingTime()
					+ (int) (time - owner.lastStatusTime));
			String timing = "Adding videoPlayingTime: "
					+ owner.log.getVideoPlayingTime();
			owner.log
					.setTransferDuration((int) (time - owner.transferStart));

		} else if (owner.status == PlayerState.BUFFERING) {
			owner.log
					.setTransferDuration((int) (time - owner.transferStart));

			if (owner.initialBuffering) {
				owner.log.setInitialBuffering(owner.log.getInitialBuffering()
						+ (int) (time - owner.lastStatusTime));
				String timing = "Adding initialBufferingTime: "
						+ owner.log.getInitialBuffering();
			} else {
				owner.totalBufferingTime += time - owner.lastStatusTime;
				if (owner.bufferingTimes.length() > 0) {
					owner.bufferingTimes.append(";");
				}
				owner.bufferingTimes.append(time - owner.lastStatusTime);
				owner.log.setBufferingTime(owner.bufferingTimes.toString());
				String timing = "Adding bufferingTime: "
						+ owner.log.getBufferingTime();
			}

		} else if (owner.status == PlayerState.LOADING) {
			// The access time runs from onLoading's stamp. loadedSignal is released with false so
			// that runTask's first wait returns; status stays LOADING, so runTask re-derives the
			// access status afterwards.
			owner.log.setAccessTime((int) (time - owner.lastStatusTime));
			String timing = "Adding accessTime: " + owner.log.getAccessTime();
			owner.loadedSignal.setValue(false);

		}
		// Taken because onLoading and stopPlayback replace or null the same timer field under this
		// lock.
		synchronized (owner.timerLock) {
			if (owner.loadingTimer != null) {
				owner.loadingTimer.cancel();
			}

		}

		// status is left unchanged, so runTask's checks after this release see the phase in which
		// the error happened.
		owner.endedSignal.setValue(true);
		owner.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_YOUTUBE_ENDED, owner.streamTask, null, null, null);
		owner.lastStatusTime = time;

	}

	@Override
	public final void onLoaded(String arg0) {

		owner.loadedSignal.setValue(true);

	}

	@Override
	public final void onLoading() {
		// The access time is later measured from this stamp.
		owner.status = PlayerState.LOADING;
		owner.lastStatusTime = System.currentTimeMillis();
		// The worker thread is passed to the timer task scheduled below.
		Thread curr = owner.worker;

		synchronized (owner.timerLock) {
			// runTask's overall 60 s timeout is cancelled and replaced by a new 60 s window that
			// starts at loading. Any earlier loading timer is cancelled first, so only one stays
			// armed.
			if (owner.timeoutTimer != null) {
				owner.timeoutTimer.cancel();
				owner.timeoutTimer = null;
			}
			if (owner.loadingTimer != null) {
				owner.loadingTimer.cancel();
			}
			owner.loadingTimer = new Timer();
			owner.loadingTimer.schedule(new LoadTimeoutTask(
					this, curr), 60000L);
		}

	}

	@Override
	public final void onVideoEnded() {

	}

	@Override
	public final void onVideoStarted() {

	}

}
