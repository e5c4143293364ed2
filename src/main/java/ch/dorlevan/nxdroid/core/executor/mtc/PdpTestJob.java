package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.Task;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.specs.CycleEvent;
import ch.dorlevan.nxdroid.core.logging.SessionReporter;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.core.types.JobStatus;
import ch.dorlevan.nxdroid.core.types.MobileGeneration;
import ch.dorlevan.nxdroid.core.util.DataTechnologyClient;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs job.cycles cycles, optionally forcing a radio technology first. onProgress drives
 * the cycle timing and the session records.
 */
public final class PdpTestJob extends Task {
	NxCore context = NxCore.getInstance();
	Object lock = new Object();
	private Object pauseLock = new Object();
	Object notifyLock = new Object();
	private long lastCount;
	private long lastTimestamp;
	private long elapsed;
	boolean busy;
	private boolean paused;
	AgentTask task;
	private Thread cycleThread;
	private long lastCycleTime = -1;
	CycleState state = CycleState.Idle;
	int cycleIndex;

	public  PdpTestJob() {
		paused = false;
	}

	private void log(String text, CycleEvent job) {
		context.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_STARTED, job, text + "\n", cycleIndex, null);
		context.config.logger.log(text);
	}

	// Checks the current connection to the data network

	private boolean checkConnectivity(AgentTask task) {
		// We will try 10 times, waiting a second each try.
		URL url;
		HttpURLConnection connection;
		// Returns false after 10 failed attempts or on cancellation.
		int tryContador = 0;
		while (tryContador < 10) {
			try {
				url = new URL("http://www.google.com");
				connection = (HttpURLConnection)url.openConnection();
				connection.setUseCaches(false);
				connection.setRequestProperty("connection","close");
				connection.setDoInput(true);
				connection.setDoOutput(false);
				connection.setRequestMethod("HEAD");
				connection.connect();
				context.config.logger.log("GET content length: " + connection.getContentLength());
				connection.disconnect();
				break;
			} catch (Exception exception) {
				context.config.logger.log("Error in HEAD method: " + exception.toString());
				tryContador ++;
				if (task.spec.task.isCancelled()) {
					context.config.logger.log("Job Cancelled.");
					return false;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ie) {
					if (task.spec.task.isCancelled()) {
						context.config.logger.log("Job Cancelled.");
						return false;
					}
				}
			}

		}
		// A successful attempt breaks out with the counter below 10, so 10 means every attempt
		// failed.
		if (tryContador == 10) {
			return false;
		} else {
			return true;
		}

	}

	@Override
	public final void execute(AgentTask task) {
		MobileGeneration requestedTecnology = null;
		// 0 marks an unrecognised technology string. It aborts the job only when the device is not
		// on Wi-Fi.
		int technology = 0;
		CycleEvent job = (CycleEvent)task.spec;

		// Get the RAT
		if (job.technology != null) {
			// Get the technology
			if (job.technology.toUpperCase().equals("2G")) {
				requestedTecnology = MobileGeneration._2g;
				technology = 1;
			} else if (job.technology.toUpperCase().equals("3G")) {
				requestedTecnology = MobileGeneration._3g;
				technology = 2;
			} else if (job.technology.toUpperCase().equals("4G")) {
				requestedTecnology = MobileGeneration._4g;
				technology = 11;
			} else if (job.technology.toUpperCase().equals("AUTO")) {
				requestedTecnology = null;
				technology = 9;
			}


			// Any technology value, even an unrecognised one, aborts the job unless the edition is
			// NxDroidPlus.
			if (NxCore.mode != Edition.NxDroidPlus) {
				log("Aborting job. Force technology is not supported on NxDroid", job);
				return;
			}

			// Check We are on Wi-Fi
			if (context.utilities.connectivityMonitor.getConnectivityType() != ConnectivityType.Wifi) {
				// We are not in Wi-Fi, so we will try to force the technology
				if (technology == 0) {
					log("Error. Unknown Technology",job);
					return;
				}
				log("Setting technology : " + job.technology + " ... ", job);
				int intent = DataTechnologyClient.setDataTechnology(technology);
				if ( intent == -1) {
					log("Aborting job. Could not force the technology to " + job.technology,job);
					return;
				}
			} else {
				log("Will not force technology as the device is on WiFi", job);
			}

			// Now the Cycle will wait till the data connection works with the new technology
			// First try will be just after changing the technology, after that we will try again each second

			// Just to be sure, wait 5 second
			try {
				Thread.sleep(5000);
			} catch (InterruptedException ie) {
				if (task.spec.task.isCancelled()) {
					log("Job Cancelled.", job);
					return;
				}
			}

			context.config.logger.log("Starting a FWO test to check the PDP");
			// Counts down from 25. A failed try aborts once it has reached 0, so there are at most
			// 26 checks.
			int TryNumber = 25;
			// On Wi-Fi the loop ends at once, and the cycles run without any check.
			while (context.utilities.connectivityMonitor.getConnectivityType() != ConnectivityType.Wifi) {
				log("Awaiting for PDP changed - try: " + (25 - TryNumber + 1) + " of 26", job);
				MobileGeneration currentRat = context.utilities.connectivityMonitor.currentGeneration();
				context.config.logger.log("Checking Current RAT and Conectivity. Current RAT: " + currentRat.toString());
				// If current RAT is the requested one (any of 2G/3G/4G when none is requested) and on Mobile
				if ( ( ( (requestedTecnology == null) && (  ( currentRat == MobileGeneration._2g ) || ( currentRat == MobileGeneration._3g ) || ( currentRat == MobileGeneration._4g)    )  )  || (  requestedTecnology  == currentRat)    )    &&   (context.utilities.connectivityMonitor.getConnectivityType() == ConnectivityType.Mobile)   ) {
					// The result is only logged, and the cycles start either way.
					if (checkConnectivity(task)) {
						log("Try number: " + (25 - TryNumber + 1) + " has finished successfully", job);
					} else {
						log("Try number: " + (25 - TryNumber + 1) + " has failed", job);
					}
					break;
				} else {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						if (task.spec.task.isCancelled()) {
							log("Job Cancelled.", job);
							return;
						}
					}
					if (TryNumber <= 0) {
						log("Aborting Job. Not possible to get PDP.", job);
						return;
					}
					TryNumber -- ;
				}
			}
		}

		context.config.logger.log("Start Cycles");
		cycleIndex = 1;
		// Cycles are numbered from 1 and stop early on interrupt or cancellation.
		while (cycleIndex <= job.cycles) {
			if (Thread.currentThread().isInterrupted() || task.spec.task.isCancelled()) {
				try {
					context.module.sessionReporter.closeDatabase();
				} catch (IllegalStateException error) {
				}
				break;
			}
			// set each cycle to IDLE before starting
			state = CycleState.Idle;
			paused = false;
			// no task of this cycle has run yet
			job.lastTask = null;
			job.cycleIndex = cycleIndex;
			context.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_STARTED, job, null, cycleIndex, null);
			// Each cycle gets a fresh thread. CycleExecutionTask signals its end through lock and
			// state.
			cycleThread = new Thread(new CycleExecutionTask(this, job, task));
			// start it
			cycleThread.start();
			// Wait till cycle completed
			synchronized (lock) {
				try {
					// The cycle thread may already have closed before this point, and waiting then
					// would never return.
					if (state != CycleState.Close && state != CycleState.Closed) {
						lock.wait();
					}
					// stop cycle execution
					this.task = null;
					job.activeTask = null;
					cycleThread = null;
				} catch (InterruptedException ie) {
					// An interrupt stops the cycle thread, closes the session and database, and
					// leaves the loop. A session already closed is ignored.
					cycleThread.interrupt();
					context.config.logger.log("CycleTask interrupted");
					try {
						SessionReporter sessionReport = context.module.sessionReporter;
						sessionReport.closeSession(elapsed);
						sessionReport.closeDatabase();

					} catch (IllegalStateException error) {
					}
					context.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_ENDED, job, null, cycleIndex, null);
					state = CycleState.Idle;
					break;
				}
			}

			context.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_ENDED, job, null, cycleIndex, null);
			// Wait till "Cycle Gap" passes
			synchronized (pauseLock) {
				try {
					// onProgress clears paused once timeBetweenCycles has passed. The loop re-waits on
					// wakeups that leave paused set.
					paused = true;
					while (paused) {
						pauseLock.wait();
					}
				} catch (InterruptedException ie) {
					try {
						try {
							SessionReporter sessionReport = context.module.sessionReporter;
							sessionReport.closeSession(elapsed);
							sessionReport.closeDatabase();
						} catch (IllegalStateException error) {
						}
						context.config.logger.log(ie);
						break;
					} catch (Exception ignore) {
					}
				}
			}
			// Continue
			cycleIndex ++;
		}

		// the database is closed here only when all cycles have run
		if (cycleIndex > job.cycles) {
			context.module.sessionReporter.closeDatabase();
		}

	}

	@Override
	public final void onProgress(AgentTask task, long timestamp, long bytes) {
		synchronized (pauseLock) {
			// elapsed is measured from lastCount, the timestamp taken when the cycle opened.
			// lastTimestamp holds the byte count.
			elapsed = timestamp - lastCount;
			lastTimestamp = bytes;
			// check cycle status
			if (state == CycleState.Open) {
				// The first update of a cycle resets the time base and opens the session. Its
				// notify leaves busy set, so the task starts on the next update.
				lastCount = timestamp;
				elapsed = 0;
				task.publish(lastCount);
				// open session
				CycleEvent job = (CycleEvent)task.spec;
				SessionReporter sessionReport = context.module.sessionReporter;
				sessionReport.openSession(cycleIndex, job.cycles, elapsed, context.serviceComponents.jobExecutorAgent);
				// change state
				state = CycleState.Opened;
				// notify thread to go on
				synchronized (notifyLock) {
					notifyLock.notify();
				}
			} else if (state == CycleState.Opened) {
				synchronized (notifyLock) {
					// release cycle execution wait
					if (busy) {
						// Clearing busy releases the task waiting on notifyLock in
						// CycleExecutionTask.
						busy = false;
						notifyLock.notify();
					}
					// update
					if (this.task != null) {
						this.task.progress(elapsed, lastTimestamp);
					}
				}

				// update log
				SessionReporter sessionReport = context.module.sessionReporter;
				sessionReport.updateDataTechnologies(elapsed, lastTimestamp);
				sessionReport.updateOperatorStatus();
			} else if (state == CycleState.Close || state == CycleState.Closed) {
				if (state == CycleState.Close) {
					// close session
					SessionReporter sessionReport = context.module.sessionReporter;
					sessionReport.updateDataTechnologies(elapsed, lastTimestamp);
					sessionReport.updateOperatorStatus();
					// The cycle length is kept so that the gap is counted from the cycle end.
					lastCycleTime = elapsed;
					context.config.logger.log("Cycle ended: " + lastCycleTime);
					sessionReport.setJobStatus(JobStatus.Ok);
					sessionReport.closeSession(elapsed);
					state = CycleState.Closed;
				}
				if (state == CycleState.Closed) {

					CycleEvent job = (CycleEvent)task.spec;

					// For example, a cycle ended at elapsed 30000 with timeBetweenCycles 5000 releases the
					// next cycle once elapsed reaches 35000 and execute is waiting.
					if ((elapsed - lastCycleTime) >= job.timeBetweenCycles && paused) {
						paused = false;
						pauseLock.notify();
						lastCycleTime = -1;
						context.config.logger.log("Time between cycles ended: " + elapsed);
						state = CycleState.Idle;
					}
				}
			}
		}
	}
}
