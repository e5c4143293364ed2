/*
 * Measures signal strength over a few cached network samples and reports the average, warnings and
 * errors for one connectivity test run. start registers a listener that feeds addSample. execute
 * posts a start message and blocks until sampleCount samples have arrived. It then averages the
 * readings and compares the average with a per-technology threshold from NxConfig. The sample list
 * is shared between the listener and execute, so both touch it under the instance lock; start must
 * run before execute, since nothing in this class releases the wait otherwise.
 */
package ch.dorlevan.nxdroid.core.connectivity2;

import android.os.Bundle;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityError;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityTest;
import ch.dorlevan.nxdroid.core.connectivity.ConnectivityWarning;
import ch.dorlevan.nxdroid.core.connectivity.TestType;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.ConnectivityTestSubscriber;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.types.ServiceStatus;
import ch.dorlevan.util.concurrent.BlockingValue;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public final class SignalLevelTest implements ConnectivityTest {
	NxCore app = NxCore.getInstance();
	ConnectivityListener listener = new ConnectivityListener(this);
	BlockingValue notifier = new BlockingValue();
	/**
	 * Number of samples averaged per run; static, so shared by every instance.
	 */
	public static int sampleCount = 3;
	LinkedList samples = new LinkedList();
	ConnectivityType mode;
	HashSet errors = new HashSet();
	HashSet warnings = new HashSet();

	/**
	 * Keeps only the first sampleCount entries, each stored as a new CacheEntry built from the
	 * delivered one, and releases execute when the list reaches that size; later entries are
	 * dropped.
	 */
	synchronized void addSample(CacheEntry e) {
		if (samples.size() < sampleCount) {
			samples.add(new CacheEntry(e));
			if (samples.size() >= sampleCount) {
				notifier.setValue(true);
			}
		}
	}

	private void addError(ConnectivityError connectivityError) {
		errors.add(connectivityError);
	}

	private void addWarning(ConnectivityWarning connectivityWarning) {
		warnings.add(connectivityWarning);
	}

	@Override
	public final void start() {
		app.subscribers.cacheSubscriber.addListener(listener);
	}

	@Override
	public final void setConnectionType(ConnectivityType m) {
		mode = m;
	}

	@Override
	public final void execute() throws InterruptedException {
		// Announces the test start before the wait for samples begins.
		app.subscribers.connectivityTestSubscriber.postTask(ConnectivityTestSubscriber.Message.MSG_TASK_START, TestType.SignalLevel);

		Bundle b = new Bundle();
		// blocks until enough samples were collected
		notifier.awaitValue();

		MobileGeneration generation = null;
		boolean noService = false;
		int count = 0;
		int sum = 0;

		for (int i = 0; i < sampleCount; i++) {
			CacheEntry sample;

			synchronized (this) {
				sample = (CacheEntry)samples.get(i);
			}

			@SuppressWarnings("unused") ServiceStatus serviceState = sample.network.serviceState;

			if (mode == ConnectivityType.Wifi) {
				// For Wifi the reading comes from the telephony helper on each pass, not from the
				// sample, and values of -200 or lower count as no reading.
				Integer rssi = app.utilities.telephonyHelper.getRssi();
				
				if (rssi != null && rssi <= -200)
					rssi = null;
				
				if (rssi != null) {
					sum += rssi;
					count++;
				}
			}
			else {
				Integer rssi = null;
				MobileGeneration s = sample.network.generation;

				if (s != null) {
					// Picks the reading matching the sample's generation: RXLEV for 2G, RSCP for
					// 3G, RSRP for 4G; any other or missing generation leaves it null.
					switch (s) {
					case _2g:
						rssi = sample.rxLevel;
						break;

					case _3g:
						rssi = sample.rscp;
						break;

					case _4g:
						rssi = sample.rsrp;
						break;
					}
				}

				// errors is a set, so several samples without a reading still yield a single
				// ErrorNoService.
				if (rssi == null) { // no service from operator
					addError(ConnectivityError.ErrorNoService);
				}
				else if (s != null) {
					if (generation != null && generation != s) // generation
																// changed
						addWarning(ConnectivityWarning.WarningRATchanged);

					// Ends as the generation of the last sample that had a reading; it selects the
					// threshold below.
					generation = s;

					if (generation != null || generation == MobileGeneration._2g || generation == MobileGeneration._3g || generation == MobileGeneration._4g) {
						sum += rssi;
						count++;
					}
				}
			}
		}

		if (count > 0) {
			// Integer division truncates toward zero: readings -85, -90 and -96 sum to -271 and
			// give -90, stored as the string "-90".
			int avg = sum / count;
			b.putString("SIGNAL_STRENGTH_KEY", avg + "");

			// Mobile mode compares the average with the threshold of the last seen generation; no
			// generation counts as no service.
			if (mode == ConnectivityType.Mobile) {
				if (generation != null) {
					switch (generation) {
					case _2g:
						if (avg < NxConfig.connectivityTestRXLEVThreshold) {
							addWarning(ConnectivityWarning.WarningPoorCoverage);
						}

						break;

					case _3g:
						if (avg < NxConfig.connectivityTestRSCPThreshold) {
							addWarning(ConnectivityWarning.WarningPoorCoverage);
						}

						break;

					case _4g:
						if (avg < NxConfig.connectivityTestRSRPThreshold) {
							addWarning(ConnectivityWarning.WarningPoorCoverage);
						}

						break;

					default:
						noService = true;
						break;
					}
				}
				else {
					noService = true;
				}
			}
			else if (mode == ConnectivityType.Wifi && avg < NxConfig.connectivityTestRSSIThreshold) {
				addWarning(ConnectivityWarning.WarningPoorCoverage);
			}
		}
		else {
			// No usable reading in any sample means the run reports no service.
			noService = true;
		}

		if (noService) {
			addError(ConnectivityError.ErrorNoService);
		}

		// Warnings and errors are passed as new lists built from the sets, so their order follows
		// set iteration.
		app.subscribers.connectivityTestSubscriber.postTaskEnd(ConnectivityTestSubscriber.Message.MSG_TASK_END, TestType.SignalLevel, new LinkedList(warnings), getResults(), b);
	}

	@Override
	public final void stop() {
		this.app.subscribers.cacheSubscriber.removeListener(listener);
	}

	@Override
	public final List getResults() {
		return new LinkedList(errors);
	}
}
