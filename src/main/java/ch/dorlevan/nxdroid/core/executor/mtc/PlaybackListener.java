/*
 * Turns the player's playback callbacks into timing figures in the owner's log entry. Each
 * callback takes the time elapsed since owner.lastStatusTime and adds it to the phase named by
 * owner.status: access time for LOADING, playing time for PLAYING, and initial or later buffering
 * for BUFFERING. It then stamps lastStatusTime and moves status to the new phase. All state lives
 * in the owner agent's fields, which runTask resets before each run. onStopped closes the run: it
 * posts the ended message, releases endedSignal for runTask and stops playback.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.TaskStatus;

import com.google.android.youtube.player.YouTubePlayer;

final class PlaybackListener implements
		YouTubePlayer.PlaybackEventListener {



	final YouTubeStreamAgent owner;

	PlaybackListener(YouTubeStreamAgent owner) {
		this.owner = owner;
	}

	@Override
	public final void onBuffering(boolean arg0) {

		String ui = "UI - onBuffering - lastStatus = " + owner.status;
		long time = System.currentTimeMillis();

		// The first buffering callback after loading ends the access phase. The gap since
		// onLoading's stamp becomes the startup time, transfer and buffering clocks start here,
		// and the loading watchdog is cancelled.
		if (owner.status == PlayerState.LOADING) {
			owner.transferStart = time;
			// Truncated to int. For example, lastStatusTime 1000 and time 3500 give an access time
			// of 2500 ms.
			owner.log.setAccessTime((int) (time - owner.lastStatusTime));
			String timing = "Adding accessTime: " + owner.log.getAccessTime();
			owner.log.setTransferStatus(TaskStatus.Ok);
			owner.bufferingStart = System.currentTimeMillis();
			// loadingTimer is null if onLoading never ran for this player.
			if (owner.loadingTimer != null) {
				owner.loadingTimer.cancel();

			}
		} else if (owner.status == PlayerState.PLAYING) {
			// Buffering while PLAYING counts as a stall. The stall count grows, its offset from
			// bufferingStart is appended, and the time played up to now is added to playing time.
			owner.log.setTransferStatus(TaskStatus.Buffering);

			owner.log.setNumBufferingPeriods(owner.log
					.getNumBufferingPeriods() + 1);
			// The separator goes only between entries. Stalls at 4000 and 9500 ms give "4000;9500"
			// with no leading ';'.
			if (owner.bufferingTimestamps.length() > 0) {
				owner.bufferingTimestamps.append(";");
			}
			owner.bufferingTimestamps.append(time - owner.bufferingStart);
			owner.log.setBufferingTimestamps(owner.bufferingTimestamps
					.toString());
			String timing = "Adding Timestamp: "
					+ owner.log.getBufferingTimestamps();
			owner.log.setVideoPlayingTime(owner.log.getVideoPlayingTime()
					+ (int) (time - owner.lastStatusTime));
			timing = "Adding videoPlayingTime: "
					+ owner.log.getVideoPlayingTime();

		} else if (owner.status == PlayerState.BUFFERING) {

			// A second buffering callback while already BUFFERING closes a buffering interval.
			// Before the first onPlaying it counts as initial buffering. After that it goes into
			// totalBufferingTime and the semicolon-separated bufferingTimes list.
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

		} else if (owner.status == PlayerState.STOPPED) {

		}
		// Stamped only after the branches above, because each of them reads the previous
		// lastStatusTime.
		owner.lastStatusTime = time;

		// true means buffering began. false keeps BUFFERING until onPlaying clears
		// initialBuffering, so startup buffering is not counted as playing time.
		if (arg0) {
			owner.status = PlayerState.BUFFERING;
		} else {
			if (owner.initialBuffering)
				owner.status = PlayerState.BUFFERING;
			else
				owner.status = PlayerState.PLAYING;
		}

	}

	@Override
	public final void onPaused() {

	}

	@Override
	public final void onPlaying() {
		owner.app.config.logger.log("UI - onPlaying");

		long time = System.currentTimeMillis();
		// Leaving BUFFERING for playback closes the buffering interval with the same split between
		// initial and later buffering as onBuffering.
		if (owner.status == PlayerState.BUFFERING) {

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

		} else if (owner.status == PlayerState.STOPPED) {

		}
		// From here on, every buffering period is recorded as a stall rather than initial
		// buffering.
		owner.initialBuffering = false;
		owner.lastStatusTime = time;

		owner.status = PlayerState.PLAYING;

	}

	@Override
	public final void onSeekTo(int arg0) {

	}

	@Override
	public final void onStopped() {

		String ui = "UI - onStopped. lastStatus = " + owner.status;

		long time = System.currentTimeMillis();
		// With a network still present, a stop counts as an unknown error in the current phase.
		// Without a network, the status is left for runTask's checks after endedSignal.
		if (owner.hasNetwork()) {
			if (owner.status == PlayerState.LOADING) {
				owner.log
						.setAccessStatus(TaskStatus.UnknownError);
			} else {
				owner.log
						.setTransferStatus(TaskStatus.UnknownError);
			}

		}
		// Stopping while PLAYING closes the playing interval and records the whole transfer time
		// measured from transferStart.
		if (owner.status == PlayerState.PLAYING) {
			owner.log.setVideoPlayingTime(owner.log.getVideoPlayingTime()
					+ (int) (time - owner.lastStatusTime));
			String timing = "Adding videoPlayingTime: "
					+ owner.log.getVideoPlayingTime();
			owner.log
					.setTransferDuration((int) (time - owner.transferStart));
			// Reaching the full duration marks the run finished, so runTask skips its checks for
			// unfinished runs.
			if (owner.player != null
					&& owner.player.getCurrentTimeMillis() >= owner.player
							.getDurationMillis())
				owner.finished = true;
			// Progress is reported as complete, with position equal to duration.
			if (owner.player != null)
				owner.app.serviceComponents.jobExecutorAgent.update(
						owner.player.getDurationMillis(),
						owner.player.getDurationMillis());

		} else if (owner.status == PlayerState.BUFFERING) {

			if (owner.initialBuffering) {
				owner.log.setInitialBuffering(owner.log.getInitialBuffering()
						+ (int) (time - owner.lastStatusTime));
				String timing = "Adding initialBufferingTime: "
						+ owner.log.getInitialBuffering();
			} else {

				if (owner.bufferingTimes.length() > 0) {
					owner.bufferingTimes.append(";");
				}
				owner.bufferingTimes.append(time - owner.lastStatusTime);
				owner.log.setBufferingTime(owner.bufferingTimes.toString());
				String timing = "Adding bufferingTime: "
						+ owner.log.getBufferingTime();
				owner.totalBufferingTime += time - owner.lastStatusTime;

			}
			// The transfer duration is recorded whether or not the run was still in initial
			// buffering.
			owner.log.setTransferDuration((int) (time - owner.transferStart));
		}

		// Signal task end
		owner.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_YOUTUBE_ENDED, owner.streamTask, null, null, null);
		// Releases runTask's wait on endedSignal. The phase is then set to STOPPED before the
		// player release is posted.
		owner.endedSignal.setValue(true);
		owner.lastStatusTime = time;
		owner.status = PlayerState.STOPPED;

		// stopPlayback cancels both timers and schedules the player release. The run's stall total
		// is then reported to the traffic statistics.
		owner.stopPlayback();
		owner.app.trafficStats
				.reportBufferingTime((int) owner.totalBufferingTime);

	}
}
