/*
 * Runs one YouTube streaming measurement and writes its LogVideoStreaming entry. runTask resets
 * the per-run state and arms a 60-second LoadingTimeoutTask that interrupts the worker. It waits
 * on the service components' timeoutSignal and readySignal for a player, attaches PlaybackListener
 * and StateListener, and loads the video. It then blocks on loadedSignal and endedSignal while the
 * listeners and executeRepetition fill in timings and release endedSignal. runTask classifies
 * unfinished runs, and its finally block stops playback and finishes the log. The package-private
 * fields are the state shared with the listeners.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import android.os.Handler;
import android.os.Looper;

import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.specs.VideoStreamingTask;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogVideoStreaming;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.util.concurrent.BlockingValue;

import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayer.ErrorReason;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.Timer;

/**
 * Agent to access YouTube streams.
 * 
 */
public final class YouTubeStreamAgent extends AbstractJobTask {

	/**
	 * CTOR.
	 */
	public YouTubeStreamAgent() {
		ready = false;
	}

	YouTubePlayerView playerView = null;
	/**
	 * Set from readySignal in runTask. It is nulled by ReleasePlayerTask on the main thread, or by
	 * onError after a service disconnection.
	 */
	YouTubePlayer player = null;

	/**
	 * loadingTimer is armed in onLoading and timeoutTimer in runTask. stopPlayback cancels and
	 * nulls both under timerLock.
	 */
	Timer loadingTimer;
	Timer timeoutTimer;

	PlaybackListener playbackListener;
	StateListener stateListener;

	/**
	 * The player phase, separate from the TaskState held in super.status.
	 */
	PlayerState status;

	/**
	 * Wall-clock ms of the last phase change. Each handler adds time minus lastStatusTime to the
	 * phase being left.
	 */
	long lastStatusTime;

	/**
	 * Sum in ms of stalls after initial buffering, reported to trafficStats when the run stops.
	 */
	long totalBufferingTime = 0;
	long transferStart = 0;
	/**
	 * Set at the first buffering after loading. Stall timestamps are offsets from this moment.
	 */
	long bufferingStart = 0;

	/**
	 * finished is set once the end of the video or the time limit is reached, and runTask then
	 * skips its failure checks. timedOut is set by LoadingTimeoutTask before it interrupts the
	 * worker.
	 */
	boolean finished;
	boolean timedOut;
	/**
	 * Both builders hold semicolon-separated millisecond values and are recreated for each run.
	 */
	StringBuilder bufferingTimestamps;
	StringBuilder bufferingTimes;
	/**
	 * Empty means no error. Otherwise it holds the string from timeoutSignal or the ErrorReason
	 * name stored by onError.
	 */
	String errorReason = "";
	/**
	 * A limit in seconds taken from streamTask.transferTime. 0 means the whole video is played.
	 */
	private int durationLimit = 0;
	/**
	 * Stays true from the start of the run until the first onPlaying.
	 */
	boolean initialBuffering;

	/**
	 * runTask blocks on these two; the listeners and executeRepetition release them.
	 */
	BlockingValue endedSignal = new BlockingValue();
	BlockingValue loadedSignal = new BlockingValue();
	/**
	 * Guards loadingTimer and timeoutTimer.
	 */
	Object timerLock = new Object();
	/**
	 * Taken only by runTask, around its classification of unfinished runs.
	 */
	private Object statusLock = new Object();
	AgentTask agentTask;
	VideoStreamingTask streamTask = null;
	LogVideoStreaming log = null;
	private final boolean ready;

	private void logTimings() {
		if (log != null) {
			String initBuffer = "--------------initialBufferingTime: "
					+ log.getInitialBuffering();
			String playing = "--------------playingTime: "
					+ log.getVideoPlayingTime();
			String access = "--------------startupTime: " + log.getAccessTime();
			String transfer = "--------------transferTime: "
					+ log.getTransferDuration();

			String time = "--------------bufferingTime: "
					+ log.getBufferingTime();
			String numbuf = "--------------numBuffering periods: "
					+ log.getNumBufferingPeriods();
			String stamps = "--------------bufferingTimestamps: "
					+ log.getBufferingTimestamps();
			String error = "--------------errorCause: " + log.getErrorCause();
			String accessS = "--------------accessStatus "
					+ log.getAccessStatus();
			String transferS = "--------------transferStatus "
					+ log.getTransferStatus();
		}
	}

	/**
	 * The player is released on the main looper through ReleasePlayerTask, which nulls player
	 * afterwards, so player may still be set briefly after this returns.
	 */
	final void stopPlayback() {
		if (player != null) {
			// Release the player on the main thread
			new Handler(Looper.getMainLooper()).post(new ReleasePlayerTask(this));
		}

		synchronized (timerLock) {
			if (loadingTimer != null) {
				loadingTimer.cancel();
				loadingTimer = null;
			}

			if (timeoutTimer != null) {
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
		}
		// Resets the two service signals that runTask awaits before it gets a player.
		app.serviceComponents.timeoutSignal.reset();
		app.serviceComponents.readySignal.reset();

	}

	/**
	 * Writes a failure entry without playing anything: a fresh entity replaces log, playback
	 * stops, the ended message is posted and the entry is finished. runTask calls this when no
	 * player could be obtained or the player threw IllegalStateException.
	 */
	final void beginTask(AgentTask task) {
		log = (LogVideoStreaming) app.module.logDatabase.videoStreamingTable
				.createEntity();

		streamTask = (VideoStreamingTask) task.spec;
		stopPlayback();
		saveProgressLog(log);
		log.setVideoID("youtube:" + streamTask.videoId);
		log.setTaskId(streamTask.taskId);
		log.setRepetition(streamTask.repetition);
		log.setRepetitions(streamTask.repetitions);
		log.setTaskGroup(repetition);
		// A reason from timeoutSignal gives UnknownError. A timeout with an empty reason gives
		// Invalidate.
		if (errorReason.length() > 0) {
			log.setAccessStatus(TaskStatus.UnknownError);
		} else {
			log.setAccessStatus(TaskStatus.Invalidate);
		}
		log.setErrorCause(errorReason);
		// Signal task end
		app.subscribers.executorAgentSubscriber.post(
				ExecutorAgentSubscriber.Message.MSG_YOUTUBE_ENDED,
				streamTask, null, null, null);

		try {
			finishLog(log);
		} catch (Exception e) {
			app.config.logger.log(e);
		}
	}

	final boolean hasNetwork() {
		return app.utilities.connectivityMonitor
				.isNetworkAvailable();
	}

	@Override
	protected final void executeRepetition(AgentTask task, long millis) {
		// Player calls that throw IllegalStateException end this tick without effect.
		try {
			if (status == PlayerState.PLAYING && player != null) {
				int current = player.getCurrentTimeMillis();
				// Progress is measured against durationLimit*1000 ms when a limit is set, and
				// against the video's own duration otherwise.
				if (durationLimit > 0)
					app.serviceComponents.jobExecutorAgent.update(durationLimit * 1000,
							current);
				else
					app.serviceComponents.jobExecutorAgent
							.update(player.getDurationMillis(), current);
				// With durationLimit 30, a position of 30250 ms ends the run here. Reaching the
				// video's natural end is left to onStopped.
				if (current >= (durationLimit * 1000) && durationLimit > 0) {
					app.serviceComponents.jobExecutorAgent.update(player.getDurationMillis(),
							player.getDurationMillis());

					long time = System.currentTimeMillis();

					log.setTransferDuration((int) (time - transferStart));

					if (status == PlayerState.BUFFERING) {
						totalBufferingTime += time - lastStatusTime;
						if (bufferingTimes.length() > 0) {
							bufferingTimes.append(";");
						}
						bufferingTimes.append(time - lastStatusTime);
						log.setBufferingTime(bufferingTimes.toString());
						String timing = "Adding bufferingTime: "
								+ log.getBufferingTime();
					} else if (status == PlayerState.PLAYING) {
						// Closes the playing interval that started at the last phase change.
						log.setVideoPlayingTime(log.getVideoPlayingTime()
								+ (int) (time - lastStatusTime));
						String timing = "Adding videoPlayingTime: "
								+ log.getVideoPlayingTime();
					}
					// finished is set before endedSignal is released, so runTask, once it wakes,
					// skips its failure checks.
					finished = true;
					endedSignal.setValue(true);
					// Signal task end
					app.subscribers.executorAgentSubscriber.post(
							ExecutorAgentSubscriber.Message.MSG_YOUTUBE_ENDED,
							streamTask, null, null, null);

					// Marked STOPPED before the player release is posted.
					status = PlayerState.STOPPED;
					app.trafficStats
							.reportBufferingTime(
									(int) totalBufferingTime);

					stopPlayback();
				}
			}
		} catch (IllegalStateException e) {
			// ignore
		}
	}

	/**
	 * Runs one repetition and blocks the calling thread until the run ends, fails or is
	 * interrupted.
	 */
	@Override
	protected final void runTask(AgentTask task) throws InterruptedException {
		// Signal task start
		app.subscribers.executorAgentSubscriber.post(
				ExecutorAgentSubscriber.Message.MSG_YOUTUBE_START, streamTask,
				null, null, null);
		// A fresh entity with zeroed counters is created for each run.
		log = (LogVideoStreaming) app.module.logDatabase.videoStreamingTable.createEntity();
		log.setAccessTime(0);
		log.setInitialBuffering(0);
		log.setVideoPlayingTime(0);
		log.setTransferDuration(0);
		log.setNumBufferingPeriods(0);

		transferStart = 0;
		// The UNKNOWN phase is timed from here until onLoading restamps it.
		lastStatusTime = System.currentTimeMillis();

		totalBufferingTime = 0;
		errorReason = "";
		bufferingTimestamps = new StringBuilder();
		bufferingTimes = new StringBuilder();
		initialBuffering = true;

		status = PlayerState.UNKNOWN;
		agentTask = task;
		timedOut = false;
		Thread currentThread = Thread.currentThread();

		// Schedule timeout task
		timeoutTimer = new Timer();
		// After 60000 ms the task sets timedOut and interrupts this thread, which breaks out of
		// the waits below. onLoading later cancels it.
		timeoutTimer.schedule(new LoadingTimeoutTask(
				this, currentThread),
				60000L);

		// Try to acquire resources
		try {
			// An empty string means the resources are available, so the player is then awaited on
			// readySignal.
			errorReason = (String) app.serviceComponents.timeoutSignal
					.awaitValue();
			if (errorReason.length() == 0) {
				// No error - request player
				player = (YouTubePlayer) app.serviceComponents.readySignal
						.awaitValue();
			} else {
				beginTask(task);
			}
		} catch (InterruptedException e) {
			// An interrupt caused by the timeout writes a failure entry. Any other interrupt only
			// stops playback.
			if (timedOut) {
				// Timed out - could not get resources
				beginTask(task);
			} else {
				stopPlayback();
			}
		}

		// Abort if timed out or resources not available
		if (timedOut || errorReason.length() > 0 || player == null) {
			// This return comes before the try/finally below, so in these cases only the beginTask
			// calls above finish a log.
			return;
		}

		try {
			try {
				playbackListener = new PlaybackListener(
						this);

				stateListener = new StateListener(
						this);

				if (player != null) {

					player.setPlaybackEventListener(playbackListener);

					player.setPlayerStateChangeListener(stateListener);

					transferSize = (long) player.getDurationMillis();

				}
				finished = false;
				streamTask = (VideoStreamingTask) task.spec;
				// A limit in seconds; executeRepetition multiplies it by 1000.
				durationLimit = streamTask.transferTime;

				log.setVideoID("youtube:" + streamTask.videoId);
				log.setTaskId(streamTask.taskId);
				log.setRepetition(streamTask.repetition);
				log.setRepetitions(streamTask.repetitions);
				log.setTaskGroup(repetition);
				// Access stays UnknownError until loadedSignal is released.
				log.setAccessStatus(TaskStatus.UnknownError);
				saveProgressLog(log);
				status = PlayerState.LOADING;
				// Reset for each run so that the waits below block on this run's callbacks.
				if (endedSignal == null) {
					endedSignal = new BlockingValue();
				} else {
					endedSignal.reset();
				}
				if (loadedSignal == null) {
					loadedSignal = new BlockingValue();
				} else {
					loadedSignal.reset();
				}

				// DNS gate, first run only. It proceeds only when status is ResolvingDNS, marks it
				// DNSResolved and waits on dnsLock. Later runs skip it because dnsResolved stays
				// true.
				synchronized (dnsLock) {
					if (!dnsResolved) {
						dnsResolved = true;
						// On the first pass, stop unless DNS resolution is pending
						if (super.status != TaskState.ResolvingDNS) {
							// This return still passes through the finally block, which finishes
							// the log with access status UnknownError.
							return;
						}
						super.status = TaskState.DNSResolved;
						dnsLock.wait();
					}

					// Start task
					String url = "Loading video ID :" + streamTask.videoId;

					// loadVideo is issued under dnsLock so that the switch to Started happens
					// together with the load request.
					if (player != null)
						player.loadVideo(streamTask.videoId);
					super.status = TaskState.Started;
				}
				try {

					// Released with true by onLoaded or with false by onError. Ok is set in both
					// cases, and the checks below override it while status is still LOADING.
					loadedSignal.awaitValue();
					log.setAccessStatus(TaskStatus.Ok);

					// Released by onStopped, onError, or executeRepetition reaching the limit.
					endedSignal.awaitValue();
					synchronized (statusLock) {
						if (!finished) {

							if (status == PlayerState.LOADING) {

								// && binds tighter than ||, so the status is Invalidate when there
								// is no error and no network, or when the error is
								// UNAUTHORIZED_OVERLAY.
								if (errorReason.length() == 0 && !hasNetwork()
										|| errorReason.length() > 0
										&& ErrorReason.valueOf(errorReason) == ErrorReason.UNAUTHORIZED_OVERLAY) {
									log.setAccessStatus(TaskStatus.Invalidate);
								} else {
									log.setAccessStatus(TaskStatus.UnknownError);
								}

							} else {
								// Did not finish normally.
								// (1) Invalidate if no network or unauthorized overlay.
								if (errorReason.length() == 0 && !hasNetwork()
										|| errorReason.length() > 0
										&& ErrorReason.valueOf(errorReason) == ErrorReason.UNAUTHORIZED_OVERLAY) {
									log.setTransferStatus(TaskStatus.Invalidate);

								} else {
									// (2) Incomplete, but has network
									log
											.setTransferStatus(TaskStatus.UnknownError);

								}

							}
						}
					}

				} catch (InterruptedException e) {
					// Interrupted
					if (!finished) {
						// finished is checked again under the lock before the partial timings are
						// recorded.
						synchronized (statusLock) {
							if (!finished) {
								finished = true;
								long time = System.currentTimeMillis();
								app.config.logger.log("Last Status was " + status.toString());

								if (status == PlayerState.PLAYING) {

									log.setVideoPlayingTime(log
											.getVideoPlayingTime()
											+ (int) (time - lastStatusTime));
									String timing = "Adding videoPlayingTime: "
											+ log.getVideoPlayingTime();

								} else if (status == PlayerState.BUFFERING) {
									if (initialBuffering) {
										log.setInitialBuffering(log
												.getInitialBuffering()
												+ (int) (time - lastStatusTime));
										String timing = "Adding initialBufferingTime: "
												+ log.getInitialBuffering();
									} else {
										totalBufferingTime += time
												- lastStatusTime;

										if (bufferingTimes.length() > 0) {
											bufferingTimes.append(";");
										}
										bufferingTimes.append(time
												- lastStatusTime);
										log.setBufferingTime(bufferingTimes
												.toString());
										String timing = "Adding bufferingTime: "
												+ log.getBufferingTime();
									}

								}
								// In LOADING, the time since onLoading becomes the access time. In
								// any other phase, the transfer duration from transferStart is
								// recorded.
								if (status != PlayerState.LOADING) {
									log
											.setTransferDuration((int) (time - transferStart));
								} else if (status != PlayerState.UNKNOWN) {
									log.setAccessTime((int) (time - lastStatusTime));
									String timing = "Adding accessTime: "
											+ log.getAccessTime();
								}
							}

							app.trafficStats.reportBufferingTime(-1);
							// Signal task end
							app.subscribers.executorAgentSubscriber
									.post(ExecutorAgentSubscriber.Message.MSG_YOUTUBE_ENDED,
											streamTask, null, null, null);
						}
						// Check if cancelled by user or timed out
						if (app.serviceComponents.jobExecutorAgent.isStopping()) {
							// Cancelled by user
							if (status == PlayerState.LOADING) {
								log.setAccessStatus(TaskStatus.CancelledUser);
							} else {
								log.setTransferStatus(TaskStatus.CancelledUser);
							}

						} else {
							if (status == PlayerState.UNKNOWN) {
								// Something went wrong, thread was interrupted
								// before player
								// was started, so invalidate.
								log.setAccessStatus(TaskStatus.Invalidate);

							} else if (status == PlayerState.LOADING) {
								log.setAccessStatus(TaskStatus.Timeout);
							} else {
								// Player started, so Timed out in the middle of
								// a transfer.
								log.setTransferStatus(TaskStatus.Timeout);
							}
						}
					}
				}

			} catch (IllegalStateException illegal) {
				// Player failed - finish the log entry
				beginTask(task);
			}
		} finally {

			// Runs on every path through the try, including the early return at the DNS gate.
			stopPlayback();
			logTimings();
			try {
				finishLog(log);
			} catch (Exception e) {
				app.config.logger.log(e);
			}
		}
	}

}
