package ch.dorlevan.nxdroid.core.stats;

import android.net.TrafficStats;
import android.os.Process;

import ch.dorlevan.util.LruCache;
import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.NetworkType;
import ch.dorlevan.nxdroid.core.types.ServiceStatus;
import ch.dorlevan.nxdroid.core.types.SimState;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.util.SampleAverager;

import java.util.LinkedList;
import java.util.List;

/**
 * The collector gathers the statistics into buckets. Each completed bucket
 * becomes the previous bucket and a new one is taken from a pool of recycled
 * buckets.
 */
public final class TrafficStatsCollector {

	/**
	 * Null-safe equality: two nulls are equal, one null is not. Setters use it to skip the copy
	 * when the value is unchanged.
	 */
	private static boolean valuesEqual(Object a, Object b) {
		if (a == null && b == null) {
			return true;
		} else if (a == null || b == null) {
			return false;
		} else {
			return a.equals(b);
		}
	}

	private final int bucketCapacity = 10;

	/**
	 * Pool of recycled buckets.
	 */
	private LruCache bucketPool = new LruCache(bucketCapacity);

	/**
	 * This is the current bucket filled in by this collector.
	 */
	private Bucket currentBucket = new Bucket();

	/**
	 * The most recently completed bucket.
	 */
	public volatile Bucket previousBucket;

	/**
	 * If this is true then currentBucket only has a reference to the stable
	 * data of previousBucket. It should not be modified.
	 */
	private boolean bucketShared = true;

	/**
	 * Rolling histories, flags and connection details updated by this
	 * collector.
	 */
	public volatile Counters counters;

	/**
	 * Last client id seen; a different one resets the current account.
	 */
	private String lastAccountName;

	/**
	 * This is the accumulator for the download throughput. Needed to compute
	 * the average from the partial updates.
	 */
	private SampleAverager downloadSampler = new SampleAverager();

	/**
	 * This is the accumulator for the upload throughput. Needed to compute the
	 * average from the partial updates.
	 */
	private SampleAverager uploadSampler = new SampleAverager();

	private NxCore coreManager = NxCore.getInstance();

	public TrafficStatsCollector() {

		// The first bucket gets its own stable data and listener so that rotateBucket has
		// something to share. After construction, previousBucket is this bucket and currentBucket
		// references its stable data.
		currentBucket.stable = new StableData();
		currentBucket.listener = new StateListener();

		counters = new Counters();

		// Initializing the flags
		rotateBucket();

	}

	/**
	 * This updates the counters and flags that accumulate the number of samples
	 * in which the upload was above the threshold.
	 */
	private synchronized void updateUploadHistory(long seconds) {
		int uploadThreshold = -1; // inactive by default
		long rate = 0;

		Client user = coreManager.persistence.persistenceDao.getCurrentClient();

		if (user != null) {
			Config instanceConfig = coreManager.persistence.settingsStore.getOrCreateConfig(user.getInstallId());
			ConnectivityType connectivityType = coreManager.utilities.connectivityMonitor.getConnectivityType();
			if (connectivityType == ConnectivityType.Mobile) {
				// Divided by 8 before it is compared with the bytes-per-second rate; for example,
				// 80000 gives 10000. Values below 8 give 0, which the > 0 check treats as
				// inactive, the same as the -1 kept for non-mobile connections.
				uploadThreshold = instanceConfig.getActivityIpUploadThreshold() / 8;
			}

			if (seconds > 0) {
				// Reads downloadBytes, which updateDownloadRate stores just before calling this.
				// For example, 30000 bytes over 3 s gives 10000.
				rate = currentBucket.downloadBytes / seconds;
			}

			// The flag queue has two slots, and uploadFlagCount stays between 0 and 2. A full
			// queue shifts and writes the last slot; otherwise the flag is appended. uploadStreak
			// counts consecutive above-threshold samples only until it reaches 2, and after that
			// uploadStreakMark keeps counting.
			if (counters.uploadStreak < 2) {
				// Not yet far in a streak.
				if ((uploadThreshold > 0) && (rate > uploadThreshold)) {
					// there is a streak.. continue
					if (counters.uploadFlagCount == 2) {
						for (int i = 1; i < 2; i++) {
							counters.uploadFlags[0] = counters.uploadFlags[1];
						}
						counters.uploadFlags[counters.uploadFlagCount - 1] = true;
					} else {
						counters.uploadFlags[counters.uploadFlagCount] = true;
						counters.uploadFlagCount++;
					}
					counters.uploadStreak++;
					counters.uploadStreakMark = counters.uploadStreak;
				} else {
					// end of streak
					for (int count = 0; count < counters.uploadStreak; count++) {
						int offending = counters.uploadFlagCount - (count + 1);
						counters.uploadFlags[offending] = false;
					}

					if (counters.uploadFlagCount == 2) {
						for (int i = 1; i < 2; i++) {
							counters.uploadFlags[i - 1] = counters.uploadFlags[i];
						}

						counters.uploadFlags[counters.uploadFlagCount - 1] = false;
					} else {
						counters.uploadFlags[counters.uploadFlagCount] = false;
						counters.uploadFlagCount++;
					}
					counters.uploadStreak = 0;
					counters.uploadStreakMark = 0;
				}
			} else if ((uploadThreshold > 0) && (rate > uploadThreshold)) {
				// farther in a streak and continues to be active
				if (counters.uploadFlagCount == 2) {
					for (int i = 1; i < 2; i++) {
						counters.uploadFlags[0] = counters.uploadFlags[1];
					}
					counters.uploadFlags[counters.uploadFlagCount - 1] = true;
				} else {
					counters.uploadFlags[counters.uploadFlagCount] = true;
					counters.uploadFlagCount++;
				}
				counters.uploadStreakMark++;
			} else {
				// Once a streak has reached 2, its flags stay set. Only uploadStreak resets, and
				// uploadStreakMark keeps the length for drainUploadFlags.
				if (counters.uploadFlagCount == 2) {
					for (int i = 1; i < 2; i++) {
						counters.uploadFlags[i - 1] = counters.uploadFlags[i];
					}

					counters.uploadFlags[counters.uploadFlagCount - 1] = false;
				} else {
					counters.uploadFlags[counters.uploadFlagCount] = false;
					counters.uploadFlagCount++;
				}
				counters.uploadStreak = 0;
			}
		}
	}

	/**
	 * This updates the counters and flags that accumulate the number of samples
	 * in which the download was above the threshold.
	 */
	private synchronized void updateDownloadHistory(long seconds) {
		int downloadThreshold = -1; // inactive by default
		long rate = 0;

		Client user = coreManager.persistence.persistenceDao.getCurrentClient();

		if (user != null) {
			Config instanceConfig = coreManager.persistence.settingsStore.getOrCreateConfig(user.getInstallId());

			ConnectivityType connectivityType = coreManager.utilities.connectivityMonitor.getConnectivityType();
			if (connectivityType == ConnectivityType.Mobile) {
				downloadThreshold = instanceConfig.getActivityIpDownloadThreshold() / 8;
			}

			if (seconds > 0) {
				// Same queue and streak rules as updateUploadHistory, applied to downloadFlags.
				// Reads uploadBytes, which updateUploadRate stores before updateRates calls this.
				rate = currentBucket.uploadBytes / seconds;
			}

			if (counters.downloadStreak < 2) {
				// Not yet far in a streak.
				if ((downloadThreshold > 0) && (rate > downloadThreshold)) {
					// there is a streak.. continue
					if (counters.downloadFlagCount == 2) {
						for (int i = 1; i < 2; i++) {
							counters.downloadFlags[0] = counters.downloadFlags[1];
						}
						counters.downloadFlags[counters.downloadFlagCount - 1] = true;
					} else {
						counters.downloadFlags[counters.downloadFlagCount] = true;
						counters.downloadFlagCount++;
					}
					counters.downloadStreak++;
					counters.downloadStreakMark = counters.downloadStreak;
				} else {
					// end of streak
					for (int count = 0; count < counters.downloadStreak; count++) {
						int offending = counters.downloadFlagCount - (count + 1);
						counters.downloadFlags[offending] = false;
					}

					if (counters.downloadFlagCount == 2) {
						for (int i = 1; i < 2; i++) {
							counters.downloadFlags[i - 1] = counters.downloadFlags[i];
						}

						counters.downloadFlags[counters.downloadFlagCount - 1] = false;
					} else {
						counters.downloadFlags[counters.downloadFlagCount] = false;
						counters.downloadFlagCount++;
					}
					counters.downloadStreak = 0;
					counters.downloadStreakMark = 0;
				}
			} else if ((downloadThreshold > 0) && (rate > downloadThreshold)) {
				// farther in a streak and continues to be active
				if (counters.downloadFlagCount == 2) {
					for (int i = 1; i < 2; i++) {
						counters.downloadFlags[0] = counters.downloadFlags[1];
					}
					counters.downloadFlags[counters.downloadFlagCount - 1] = true;
				} else {
					counters.downloadFlags[counters.downloadFlagCount] = true;
					counters.downloadFlagCount++;
				}
				counters.downloadStreakMark++;
			} else {
				if (counters.downloadFlagCount == 2) {
					for (int i = 1; i < 2; i++) {
						counters.downloadFlags[i - 1] = counters.downloadFlags[i];
					}

					counters.downloadFlags[counters.downloadFlagCount - 1] = false;
				} else {
					counters.downloadFlags[counters.downloadFlagCount] = false;
					counters.downloadFlagCount++;
				}
				counters.downloadStreak = 0;
			}
		}
	}

	/**
	 * Upload rate in bits per second.
	 */
	private synchronized void updateUploadRate(long totalBytes, long seconds) {

		// With seconds of 0 or less nothing is recorded, so the divisions below never divide by
		// zero.
		if (seconds > 0) {
			currentBucket.uploadBytes = totalBytes;

			// Check if we got above the given threshold
			if ((currentBucket.stable.serverPolicy != null)
					&& (totalBytes > currentBucket.stable.serverPolicy.getMaxUplinkBps())) {
				// special path for above-threshold rates...
				currentBucket.uploadAvg = null;
				// Above the policy maximum, the seconds are still passed to the sampler but with 0
				// bytes. uploadAvg stays null, so the peak recorded below is 0.
				uploadSampler.average(currentBucket.stable.connection, (int) seconds, 0);
			} else {
				currentBucket.uploadAvg = uploadSampler.average(currentBucket.stable.connection, (int) seconds, (int) totalBytes);
			}

			// Computed in long, then cast: 125000 bytes over 2 s gives 500000 bits per second.
			// Only results up to Integer.MAX_VALUE fit the int.
			int rate = (int) ((totalBytes * 8) / seconds);
			currentBucket.uploadRate = rate;

			// Removing before adding keeps the rolling window at a constant length.
			counters.uploadBitsHistory.removeFirst();
			counters.uploadBitsHistory.add(rate); // upload rate, in bits

			int peak = 0;
			if (currentBucket.uploadAvg != null) {
				peak = (int) (currentBucket.uploadAvg * 8 / seconds);
			}
			counters.uploadPeakHistory.removeFirst();
			counters.uploadPeakHistory.add(peak);
		}
	}

	/**
	 * Creates a new bucket to work with. This procedure needs to be as
	 * efficient as possible.
	 */
	private synchronized void rotateBucket() {
		// Store the last bucket in previousBucket
		previousBucket = currentBucket;

		// The pool can hand back the bucket that has just become previousBucket. Reusing it would
		// overwrite the completed data, so a new Bucket is created instead.
		currentBucket = (Bucket) bucketPool.get();

		if (currentBucket == previousBucket) {
			// previousBucket is the only free... can't send it back
			currentBucket = null;
		}
		if (currentBucket != null) {
			// Recycled buckets are not cleared, clearing them here
			currentBucket.stable = null;
			// Every per-bucket field a setter writes must be reset here. A field left out would
			// carry values from an older bucket into this one.
			currentBucket.statusFlagA = false;
			currentBucket.statusFlagB = false;
			currentBucket.flushedA = false;
			currentBucket.flushedB = false;
			currentBucket.extraFlagA = false;
			currentBucket.extraFlagB = false;
			currentBucket.extraFlagC = false;
			currentBucket.extraFlagD = false;
			currentBucket.slot = null;
			currentBucket.secondarySlot = null;
			currentBucket.extraSlot = null;
			currentBucket.tertiarySlot = null;
			currentBucket.openCount = null;
			currentBucket.closeCount = null;
			currentBucket.quota = null;
			currentBucket.errorCount = null;
			currentBucket.session = null;
			currentBucket.tag = null;
			currentBucket.listener = null;
			currentBucket.rate = 0;
			currentBucket.uploadRate = 0;
			currentBucket.downloadRate = 0;
			currentBucket.uploadSampleRate = 0;
			currentBucket.downloadSampleRate = 0;
			currentBucket.sampleCount = 0;
			currentBucket.downloadBytes = 0;
			currentBucket.uploadBytes = 0;
			currentBucket.sentBytes = 0;
			currentBucket.recvBytes = 0;
			currentBucket.endTime = 0;
			currentBucket.startTime = 0;
			currentBucket.rangeEnd = 0;
			currentBucket.rangeStart = 0;
			currentBucket.downloadAvg = null;
			currentBucket.uploadAvg = null;
			currentBucket.flagged = false;
			currentBucket.historyEntry = null;
			currentBucket.currentSlot = null;
			currentBucket.pendingSlot = null;
			currentBucket.regionCode = null;
			currentBucket.samples = null;
			currentBucket.recvSamples = null;
			currentBucket.timingSamples = null;
			currentBucket.extraSamples = null;
			currentBucket.latencies = null;
			currentBucket.recvLatencies = null;
			currentBucket.timings = null;
			currentBucket.extraTimings = null;
			currentBucket.timeout = null;
			currentBucket.window = null;
			currentBucket.retryCount = 0;
			currentBucket.clientId = null;
		} else {
			currentBucket = new Bucket();
		}

		// Reference the same stable data object
		if (previousBucket.stable != null) {
			// Sharing by reference is cheap. Setting bucketShared makes the first changing setter
			// copy the data first, so writes through copyOnWriteBucket leave previousBucket's
			// stable data untouched.
			currentBucket.stable = previousBucket.stable; // Reference it
		} else {
			coreManager.config.logger.log("StableData was null for the last bucket");
		}
		bucketShared = true;

		currentBucket.listener = previousBucket.listener;
		// The listener carries over as is. Session data is created only when the stable flag is on
		// at rotation, and the setters' stable branches write into it.
		if (isStable()) {
			currentBucket.session = new SessionData();
		}
	}

	/**
	 * Copy on write the stable data if it was shared with the previousBucket.
	 */
	private void copyOnWriteBucket() {
		// Only the first write after a rotation copies; later writes go to the private copy.
		// Requires currentBucket.stable to be non-null.
		if (bucketShared) {
			bucketShared = false;
			currentBucket.stable = currentBucket.stable.copy();
		}
	}

	/**
	 * This method, setStatusFlags and the merge methods act on previousBucket, the last completed
	 * bucket, not the one being filled.
	 */
	public final synchronized void markFlushed() {
		previousBucket.flushedA = true;
		previousBucket.flushedB = true;
	}

	public final synchronized void setSampleCount(int sampleCount) {
		currentBucket.sampleCount = sampleCount;
	}

	public final synchronized void addBytes(int sentBytes, int recvBytes) {
		currentBucket.sentBytes += sentBytes;
		currentBucket.recvBytes += recvBytes;
		receivedSinceRead += recvBytes;
	}

	/**
	 * The bytes the job workers received since the previous call (addBytes' second argument).
	 */
	public final synchronized int getReceivedBytes() {
		int bytes = receivedSinceRead;
		receivedSinceRead = 0;
		return bytes;
	}

	public final synchronized void finishBucket(long elapsed) {
		// With elapsed of 0 or less the bucket stays open and is not rotated.
		if (elapsed > 0) {
			int bits = 0;
			// Sent bytes are used when any were sent, otherwise received bytes. For example, 5000
			// sent over 2 s gives 20000 bits per second.
			if (currentBucket.sentBytes > 0)
				bits = currentBucket.sentBytes * 8;
			else
				if (currentBucket.recvBytes > 0)
					bits = currentBucket.recvBytes * 8;
			currentBucket.rate = (int) (bits / elapsed);

			if (NxCore.mode != Edition.NxDroidPassive) {
				// Update the sampleCount history.
				for (int count = 0; count < elapsed; count++) {
					// One entry per elapsed second: an elapsed of 3 pushes the same count three
					// times. The passive edition skips this.
					counters.sampleCounts.removeFirst();
					counters.sampleCounts.add(currentBucket.sampleCount);
				}
			}
			// Rotation comes before the flush, so subscribers see the finished bucket as
			// previousBucket.
			rotateBucket();
			coreManager.monitor.publish(elapsed);
		}
	}

	public final synchronized void setTimestamps(long startTime, long endTime) {
		currentBucket.startTime = startTime;
		currentBucket.endTime = endTime;
	}

	public final synchronized void setRangeInfo(long rangeStart, long rangeEnd, long rangeLen) {
		if (rangeLen > 0) {
			currentBucket.rangeStart = rangeStart;
			currentBucket.rangeEnd = rangeEnd;
		}
	}

	public final synchronized void recycleBucket(Bucket bucket) {
		bucketPool.put(bucket);
	}

	public final synchronized void setStateListener(StateListener stateListener) {
		currentBucket.listener = stateListener;
	}

	public final synchronized void setNetworkType(ConnectivityType connectivityType) {
		if (connectivityType != null) {
			copyOnWriteBucket();
			currentBucket.stable.connectivity = connectivityType;
		}
	}

	/**
	 * While not stable, the value goes into the stable data, which is copied first only if the
	 * value differs. Once stable, it goes into the session and the shared data is left alone.
	 */
	public final synchronized void setServerPolicy(NetworkType serverPolicy) {
		if (!isStable()) {
			if (!valuesEqual(currentBucket.stable.serverPolicy, serverPolicy)) {
				copyOnWriteBucket();
				currentBucket.stable.serverPolicy = serverPolicy;
			}
		} else {
			currentBucket.session.serverPolicy = serverPolicy;
		}
	}

	public final synchronized void setConnectionInfo(MobileGeneration connection) {
		if (!isStable()) {
			if (!valuesEqual(currentBucket.stable.connection, connection)) {
				copyOnWriteBucket();
				currentBucket.stable.connection = connection;
			}
		} else {
			currentBucket.session.connection = connection;
		}
	}

	public final synchronized void setLinkType(ServiceStatus serviceState) {
		copyOnWriteBucket();
		currentBucket.stable.serviceState = serviceState;
	}

	public final synchronized void setRoaming(Boolean roaming) {
		counters.roaming = roaming;
	}

	public final synchronized void setRetries(Integer retries) {
		if (!valuesEqual(currentBucket.stable.retries, retries)) {
			copyOnWriteBucket();
			currentBucket.stable.retries = retries;
		}
	}

	public final synchronized void setTimeout(Long timeoutMillis) {
		currentBucket.timeout = timeoutMillis;
	}

	public final synchronized void setLabel(String label) {
		counters.label = label;
	}

	public final synchronized void addRtt(int rtt) {
		if (currentBucket.latencies == null) {
			currentBucket.latencies = new LinkedList();
		}
		currentBucket.latencies.add(rtt);
		if (trackingRtt) {
			pendingRtt = rtt;
			lastRtt = rtt;
		}
	}

	/**
	 * Counters of the running job task, read on its progress tick: the bytes the app moved while
	 * a counter ran, the latest RTT passed to addRtt and the buffering time passed to
	 * reportBufferingTime while tracking is on (-1 marks a failed ping or an aborted video).
	 */
	public static final class TaskCounters {
		public int downBytes;
		public int upBytes;
		public long totalBytes;
		public int rttLatest;
		public int rttFinal;
	}

	public final TaskCounters current = new TaskCounters();

	/**
	 * App UID byte counts at startCounter, or -1 while that direction's counter does not run.
	 */
	private long downBase = -1, upBase = -1;
	private boolean trackingRtt, trackingFinal;
	private int pendingRtt, lastRtt, pendingFinal, rttCounter;
	private int receivedSinceRead;

	/**
	 * Starts counting the app's received (down) and sent (up) bytes from now.
	 */
	public final synchronized void startCounter(boolean down, boolean up) {
		int uid = Process.myUid();
		if (down)
			downBase = TrafficStats.getUidRxBytes(uid);
		if (up)
			upBase = TrafficStats.getUidTxBytes(uid);
	}

	/**
	 * Stops the counters of the given directions and puts the bytes counted since startCounter
	 * into current (0 where the counter did not run).
	 */
	public final synchronized void resetCounter(boolean down, boolean up) {
		int uid = Process.myUid();
		if (down) {
			current.downBytes = downBase < 0 ? 0 : (int) Math.max(0, TrafficStats.getUidRxBytes(uid) - downBase);
			downBase = -1;
		}
		if (up) {
			current.upBytes = upBase < 0 ? 0 : (int) Math.max(0, TrafficStats.getUidTxBytes(uid) - upBase);
			upBase = -1;
		}
		current.totalBytes = (long) current.downBytes + current.upBytes;
	}

	/**
	 * Chooses what refresh takes into current: the RTTs passed to addRtt, the buffering time
	 * passed to reportBufferingTime.
	 */
	public final synchronized void startTracking(boolean rtt, boolean finalRtt) {
		trackingRtt = rtt;
		trackingFinal = finalRtt;
	}

	/**
	 * Moves what was reported since the last refresh into current (0 when nothing was).
	 */
	public final synchronized void refresh() {
		current.rttLatest = trackingRtt ? pendingRtt : 0;
		current.rttFinal = trackingFinal ? pendingFinal : 0;
		pendingRtt = 0;
		pendingFinal = 0;
	}

	/**
	 * The last RTT passed to addRtt while tracking.
	 */
	public final synchronized int latestRtt() {
		return lastRtt;
	}

	/**
	 * The last buffering time reported, until setRttCounter replaces it.
	 */
	public final synchronized int latestRttFinal() {
		return rttCounter;
	}

	public final synchronized void setRttCounter(int value) {
		rttCounter = value;
	}

	/**
	 * The buffering time of a video run in ms, -1 for an aborted run.
	 */
	public final synchronized void reportBufferingTime(int bufferingTime) {
		if (trackingFinal)
			pendingFinal = bufferingTime;
		rttCounter = bufferingTime;
	}

	public final synchronized void appendSamples(List samples) {
		if (samples != null) {
			if (currentBucket.samples == null) {
				currentBucket.samples = new LinkedList();
			}
			currentBucket.samples.addAll(samples);
		}
	}

	public final synchronized void setFlagged(boolean flag) {
		currentBucket.flagged = flag;
	}

	public final synchronized void setStatusFlags(boolean statusFlagA, boolean statusFlagB) {
		previousBucket.statusFlagA = statusFlagA;
		previousBucket.statusFlagB = statusFlagB;
	}

	public final synchronized void setRetryCount(int retryCount) {
		currentBucket.retryCount = retryCount;
	}

	public final synchronized void setLastRate(long lastRate) {
		counters.lastRate = lastRate;
	}

	/**
	 * Download rate in bits per second.
	 */
	public final synchronized void updateDownloadRate(long totalBytes, long seconds) {

		if (seconds > 0) {
			currentBucket.downloadBytes = totalBytes;

			// Check if we got above the given threshold
			if (currentBucket.stable.serverPolicy != null
					&& totalBytes > currentBucket.stable.serverPolicy.getMaxDownlinkBps()) {
				// special path for above-threshold rates...
				currentBucket.downloadAvg = null;
				// Same handling as the upload side: the seconds are still passed with 0 bytes, and
				// downloadAvg stays null so the peak is 0.
				downloadSampler.average(currentBucket.stable.connection, (int) seconds, 0);
			} else {
				currentBucket.downloadAvg = downloadSampler.average(currentBucket.stable.connection, (int) seconds, (int) totalBytes);
			}

			int rate = (int) ((totalBytes * 8) / seconds);
			currentBucket.downloadRate = rate;

			counters.downloadBitsHistory.removeFirst();
			counters.downloadBitsHistory.add(rate); // download rate, in bits

			int peak = 0;
			if (currentBucket.downloadAvg != null) {
				peak = (int) (currentBucket.downloadAvg * 8 / seconds);
			}

			counters.downloadPeakHistory.removeFirst();
			counters.downloadPeakHistory.add(peak);
		}

		// Runs after downloadBytes is stored above, because updateUploadHistory reads it.
		updateUploadHistory(seconds);
	}

	public final synchronized void setClientPolicy(NetworkType clientPolicy) {
		if (!isStable()) {
			if (!valuesEqual(currentBucket.stable.clientPolicy, clientPolicy)) {
				copyOnWriteBucket();
				currentBucket.stable.clientPolicy = clientPolicy;
			}
		} else {
			currentBucket.session.clientPolicy = clientPolicy;
		}
	}

	public final synchronized void setBacklog(Integer backlog) {
		if (!valuesEqual(currentBucket.stable.backlog, backlog)) {
			copyOnWriteBucket();
			currentBucket.stable.backlog = backlog;
		}
	}

	public final synchronized void setWindow(Long window) {
		currentBucket.window = window;
	}

	public final synchronized void setProfileName(String profileName) {
		counters.profileName = profileName;
	}

	public final synchronized void appendRecvLatencies(LinkedList recvLatencies) {
		if (recvLatencies != null) {
			if (currentBucket.recvLatencies == null) {
				currentBucket.recvLatencies = new LinkedList();
			}
			currentBucket.recvLatencies.addAll(recvLatencies);
		}
	}

	public final synchronized void appendRecvSamples(List recvSamples) {
		if (recvSamples != null) {
			if (currentBucket.recvSamples == null) {
				currentBucket.recvSamples = new LinkedList();
			}
			currentBucket.recvSamples.addAll(recvSamples);
		}
	}

	public final synchronized void mergeStatusFlags(boolean t0, boolean t1) {
		previousBucket.statusFlagA |= t0;
		previousBucket.statusFlagB |= t1;
	}

	public final synchronized boolean isStable() {
		// Returns false while there is no bucket or no stable data.
		return currentBucket != null && currentBucket.stable != null ? currentBucket.stable.stable : false;
	}

	public final synchronized int getSampleCount() {
		return currentBucket.sampleCount;
	}

	public final synchronized void setSeqNumber(long seqNumber) {
		if (!valuesEqual(currentBucket.stable.seqNumber, seqNumber)) {
			copyOnWriteBucket();
			currentBucket.stable.seqNumber = seqNumber;
		}
	}

	/**
	 * Order matters: updateUploadRate stores uploadBytes, which updateDownloadHistory then reads.
	 */
	public final synchronized void updateRates(long sent, long elapsed) {
		updateUploadRate(sent, elapsed);
		updateDownloadHistory(elapsed);
	}

	public final synchronized void setMaxRate(Integer maxRate) {
		if (!isStable()) {
			if (!valuesEqual(currentBucket.stable.maxRate, maxRate)) {
				copyOnWriteBucket();
				currentBucket.stable.maxRate = maxRate;
			}
		} else {
			currentBucket.session.maxRate = maxRate;
		}
	}

	public final synchronized void setHostName(String hostname) {
		counters.hostName = hostname;
	}

	public final synchronized void appendTimings(LinkedList timings) {
		if (timings != null) {
			if (currentBucket.timings == null) {
				currentBucket.timings = new LinkedList();
			}
			currentBucket.timings.addAll(timings);
		}
	}

	public final synchronized void appendTimingSamples(List timingSamples) {
		if (timingSamples != null) {
			if (currentBucket.timingSamples == null) {
				currentBucket.timingSamples = new LinkedList();
			}
			currentBucket.timingSamples.addAll(timingSamples);
		}
	}

	public final synchronized void mergeFlags(boolean flushedA, boolean flushedB) {
		previousBucket.flushedA |= flushedA;
		previousBucket.flushedB |= flushedB;
	}

	public final synchronized int getRetryCount() {
		return currentBucket.retryCount;
	}

	public final synchronized void setLastSeq(long lastSeq) {
		if (!valuesEqual(currentBucket.stable.lastSeq, lastSeq)) {
			copyOnWriteBucket();
			currentBucket.stable.lastSeq = lastSeq;
		}
	}

	/**
	 * This only collects the rolling samples.
	 */
	public final synchronized void recordSample(long totalBytes, long elapsed) {
		if (elapsed > 0) {
			int rate = (int) ((totalBytes * 8) / elapsed);

			currentBucket.downloadSampleRate = rate;

			// Rolling windows update...
			counters.downloadSampleHistory.removeFirst();
			counters.downloadSampleHistory.add(rate); // sample download rate,
			// in bits per second
		}
	}

	public final synchronized void setMinRate(Integer minRate) {
		if (!isStable()) {
			if (!valuesEqual(currentBucket.stable.minRate, minRate)) {
				copyOnWriteBucket();
				currentBucket.stable.minRate = minRate;
			}
		} else {
			currentBucket.session.minRate = minRate;
		}
	}

	public final synchronized void setAddress(String address) {
		counters.address = address;
	}

	/**
	 * This pops the oldest upload flag in the flag queue and returns it, or
	 * null while the queue is not full.
	 */
	public final synchronized Boolean pollFirstFlag() {
		// Returns null until both slots are full. It then returns the oldest flag and leaves one
		// slot filled, so the next poll returns null until another flag is queued.
		Boolean result = null;
		if (counters.uploadFlagCount == 2) {
			result = counters.uploadFlags[0];

			// Copy the flags to prevent gaps
			for (int i = 1; i < 2; i++) {
				counters.uploadFlags[0] = counters.uploadFlags[1];
			}

			counters.uploadFlagCount--;
		}

		return result;
	}

	public final synchronized void recordUploadSample(long totalBytes, long elapsed) {
		if (elapsed > 0) {
			int rate = (int) ((totalBytes * 8) / elapsed);

			currentBucket.uploadSampleRate = rate;

			// Rolling windows update...
			counters.uploadSampleHistory.removeFirst();
			counters.uploadSampleHistory.add(rate); // sample upload rate, in
			// bits per second
		}
	}

	public final synchronized void setAvgRate(Integer avgRate) {
		if (!isStable()) {
			if (!valuesEqual(currentBucket.stable.avgRate, avgRate)) {
				copyOnWriteBucket();
				currentBucket.stable.avgRate = avgRate;
			}
		} else {
			currentBucket.session.avgRate = avgRate;
		}
	}

	public final synchronized void setPort(final String port) {
		counters.port = port;
	}

	public final synchronized boolean[] drainUploadFlags() {
		boolean[] flags;
		// An empty queue still yields one flag, set to false.
		if (counters.uploadFlagCount > 0) {
			flags = new boolean[counters.uploadFlagCount];
			for (int i = 0; i < counters.uploadFlagCount; i++) {
				flags[i] = counters.uploadFlags[i];
			}
			// Clearing the final flag also shortens uploadStreakMark by one. A mark of 2 becomes
			// 1, and the check below then clears every reported flag.
			if (flags[counters.uploadFlagCount - 1]) {
				// Do not report the final flag
				flags[counters.uploadFlagCount - 1] = false;
				counters.uploadStreakMark--;
			}

			if (counters.uploadStreakMark < 2) {
				// no real streak in this bucket.
				for (int i = 0; i < counters.uploadFlagCount; i++) {
					// ensuring all reported flags are at default value...
					flags[i] = false;
				}
			}
			// Draining empties the queue, and the streak counters below restart from zero.
			counters.uploadFlagCount = 0;
		} else {
			// supposes the sample goes below-threshold by default
			flags = new boolean[1];
		}

		// Reset the streak counters.
		counters.uploadStreak = 0;
		counters.uploadStreakMark = 0;

		return flags;
	}

	public final synchronized void setTimeoutCount(Integer timeoutCount) {
		if (!valuesEqual(currentBucket.stable.timeoutCount, timeoutCount)) {
			copyOnWriteBucket();
			currentBucket.stable.timeoutCount = timeoutCount;
		}
	}

	public final synchronized void setProtocol(String protocol) {
		counters.protocol = protocol;
	}

	public final synchronized void setPeakRate(Integer peakRate) {
		if (!valuesEqual(currentBucket.stable.peakRate, peakRate)) {
			copyOnWriteBucket();
			currentBucket.stable.peakRate = peakRate;
		}
	}

	public final synchronized void setRegion(String region) {
		counters.region = region;
	}

	public final synchronized Boolean pollFirstRecvFlag() {
		Boolean result = null;
		if (counters.downloadFlagCount == 2) {
			result = counters.downloadFlags[0];

			// Copy the flags to prevent gaps
			for (int i = 1; i < 2; i++) {
				counters.downloadFlags[0] = counters.downloadFlags[1];
			}
			counters.downloadFlagCount--;
		}

		return result;
	}

	public final synchronized boolean[] drainDownloadFlags() {
		boolean[] flags;
		if (counters.downloadFlagCount > 0) {
			flags = new boolean[counters.downloadFlagCount];
			for (int i = 0; i < counters.downloadFlagCount; i++) {
				flags[i] = counters.downloadFlags[i];
			}
			// Same rules as drainUploadFlags, applied to the download queue.
			if (flags[counters.downloadFlagCount - 1]) {
				// Do not report the final flag
				flags[counters.downloadFlagCount - 1] = false;
				counters.downloadStreakMark--;
			}

			if (counters.downloadStreakMark < 2) {
				// no real streak in this bucket.
				for (int i = 0; i < counters.downloadFlagCount; i++) {
					// ensuring all reported flags are at default value...
					flags[i] = false;
				}
			}
			counters.downloadFlagCount = 0;
		} else {
			// supposes the sample goes below-threshold by default
			flags = new boolean[1];
		}

		// Reset the streak counters.
		counters.downloadStreak = 0;
		counters.downloadStreakMark = 0;

		return flags;
	}

	public final synchronized void setVersion(Integer version) {
		if (!valuesEqual(currentBucket.stable.version, version)) {
			copyOnWriteBucket();
			currentBucket.stable.version = SimState.fromCode(version);
		}
	}

	public final synchronized void setUserAgent(String userAgent) {
		counters.userAgent = userAgent;
	}

	public final synchronized void recordSlot(Integer slot) {
		// While not stable, the slot also enters the rolling history. Once stable, only the
		// session gets it and the history is unchanged.
		if (!isStable()) {
			currentBucket.slot = slot;
			counters.slotHistory.removeFirst();
			counters.slotHistory.add(slot);
		} else {
			currentBucket.session.slot = slot;
		}
	}

	public final synchronized void setToken(final String token) {
		counters.token = token;
	}

	public final synchronized void recordSecondarySlot(Integer slot) {
		if (!isStable()) {
			currentBucket.secondarySlot = slot;
			counters.secondarySlotHistory.removeFirst();
			counters.secondarySlotHistory.add(slot);
		} else {
			currentBucket.session.secondarySlot = slot;
		}
	}

	public final synchronized void setSessionId(String sessionId) {
		counters.sessionId = sessionId;
	}

	public final synchronized void recordTertiarySlot(Integer slot) {
		if (!isStable()) {
			currentBucket.tertiarySlot = slot;
			counters.tertiarySlotHistory.removeFirst();
			counters.tertiarySlotHistory.add(slot);
		} else {
			currentBucket.session.tertiarySlot = slot;
		}
	}

	public final synchronized void setAccountId(String accountId) {
		if (accountId != null) {
			// An empty id is stored as null, so "" and null compare equal and do not trigger a
			// copy.
			if (accountId.length() == 0) {
				accountId = null;
			}
		}
		if (!valuesEqual(currentBucket.stable.accountId, accountId)) {
			copyOnWriteBucket();
			currentBucket.stable.accountId = accountId;
		}
	}

	public final synchronized void setOpenCount(Integer openCount) {
		// Open and close counts, quota and error count live on the bucket itself rather than in
		// shared stable data, so no copy is needed. rotateBucket clears them.
		if (!isStable()) {
			currentBucket.openCount = openCount;
		} else {
			currentBucket.session.openCount = openCount;
		}
	}

	public final synchronized void setDeviceId(String deviceId) {
		if (!valuesEqual(currentBucket.stable.deviceId, deviceId)) {
			copyOnWriteBucket();
			currentBucket.stable.deviceId = deviceId;
		}
	}

	public final synchronized void setCloseCount(Integer closeCount) {
		if (!isStable()) {
			currentBucket.closeCount = closeCount;
		} else {
			currentBucket.session.closeCount = closeCount;
		}
	}

	public final synchronized void setNetworkName(String networkName) {
		if (!valuesEqual(currentBucket.stable.networkName, networkName)) {
			copyOnWriteBucket();
			currentBucket.stable.networkName = networkName;
		}
	}

	public final synchronized void setQuota(Integer quota) {
		if (!isStable()) {
			currentBucket.quota = quota;
		} else {
			currentBucket.session.quota = quota;
		}
	}

	public final synchronized void setClientId(String clientId) {
		currentBucket.clientId = clientId;

		// A null id never changes lastAccountName. The first non-null id is only remembered; each
		// later different one clears the current account and becomes the new reference.
		if (lastAccountName != null && clientId != null && !lastAccountName.equals(clientId)) {
			// a different client id: reset the current account
			coreManager.persistence.persistenceDao.setCachedUserId((String) null);

			lastAccountName = clientId;
		}
		if (lastAccountName == null && clientId != null) {
			lastAccountName = clientId; // first time the client id is set
		}
	}

	public final synchronized void setErrorCount(Integer errorCount) {
		if (!isStable()) {
			currentBucket.errorCount = errorCount;
		} else {
			currentBucket.session.errorCount = errorCount;
		}
	}

	public final synchronized void setRegionCode(String regionCode) {
		currentBucket.regionCode = regionCode;
	}

	public final synchronized void setPeerCount(Integer peerCount) {
		// A null value keeps the previous count.
		if (peerCount != null) {
			counters.peerCount = peerCount;
		}
	}

	public final synchronized void setLimitCount(Integer limitCount) {
		if (limitCount != null) {
			counters.limitCount = limitCount;
		}
	}

	public final synchronized void recordHistoryEntry(Integer historyEntry) {
		currentBucket.historyEntry = historyEntry;

		// Rolling windows update...
		counters.historyEntries.removeFirst();
		counters.historyEntries.add(historyEntry);
	}

	public final synchronized void setCurrentSlot(Integer currentSlot) {
		currentBucket.currentSlot = currentSlot;
	}

	public final synchronized void setPendingSlot(Integer pendingSlot) {
		currentBucket.pendingSlot = pendingSlot;
	}
}
