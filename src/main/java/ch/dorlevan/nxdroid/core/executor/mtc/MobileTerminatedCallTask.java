/*
 * Waits for an incoming call from one of the job's numbers, answers it, and records access, active
 * and retainability results in a LogActiveCall entry. runTask resets per-run state, registers a
 * phone-state listener and a call-event listener, completes the DNS handshake on dnsLock, starts
 * the access-timeout and duration timers, then blocks until finishCall sets call. Answering needs
 * both the RINGING number and the Incoming event; whichever arrives second calls
 * acceptIncomingCall. Timers, telephony callbacks and call events share callLog under lock, and
 * their terminal cases end through finishCall.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.specs.MobileTerminatedJob;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActiveCall;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber.Listener;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.util.concurrent.BlockingValue;

import java.util.List;
import java.util.Timer;

/**
 * Task that performs a mobile terminated call.
 */
public final class MobileTerminatedCallTask extends AbstractJobTask {
	NxCore app = NxCore.getInstance();

	/**
	 * Set once by finishCall; the timers check it under lock so they write nothing after the call
	 * is finished.
	 */
	boolean finished = false;
	Object lock = new Object();
	MobileTerminatedJob job;
	long callStartMillis;
	LogActiveCall callLog;
	/**
	 * True only once answerCall succeeded for an accepted caller in this run; it gates the reject
	 * and normal disconnect cases.
	 */
	boolean callAllowed;
	private CallEventHandler eventHandler;
	/**
	 * Handoff from finishCall to runTask: finishCall sets true and runTask blocks in awaitValue
	 * until then.
	 */
	private BlockingValue call;
	String incomingNumber = null;
	/**
	 * Seeded from NxCore.outOfService at start and set true by the service-state listener; the
	 * access timeout then reports NoService instead of AccessTimeout.
	 */
	boolean noService = false;
	boolean incomingReceived = false;
	private PhoneStateHandler phoneListener;
	private TelephonyManager telephonyManager;
	private Timer timeoutTimer;

	public MobileTerminatedCallTask() {
		eventHandler = new CallEventHandler();
		phoneListener = new PhoneStateHandler();
	}

	@Override
	protected final void executeRepetition(final AgentTask task,
			final long totalMillis) {
	}

	@Override
	protected final void runTask(final AgentTask task)
			throws InterruptedException {
		// Every per-run field is reset here rather than in the constructor, so a second runTask on
		// the same instance starts without the previous run's status, number or flags.
		job = (MobileTerminatedJob) task.spec;
		call = new BlockingValue();
		noService = NxCore.outOfService;
		finished = false;
		callAllowed = false;
		incomingNumber = null;
		incomingReceived = false;

		callLog = (LogActiveCall) (NxCore.getInstance().module.logDatabase.activeCallTable
				.createEntity());
		callLog.setTaskId(job.taskId);
		callLog.setRepetition(job.repetition);
		callLog.setRepetitions(job.repetitions);
		callLog.setTaskGroup(repetition);
		callLog.setDirection(CallDirection.Mtc);
		// callDuration is in seconds and stored in milliseconds, e.g. 60 becomes 60000, matching
		// the duration timer below.
		callLog.setConfiguredCallDuration(job.callDuration * 1000);
		String phones = "";
		// Joins the numbers with single spaces and no trailing space, e.g. three entries A, B, C
		// give "A B C".
		for (int i = 0; i < job.phoneNumbers.size(); i++) {
			phones += job.phoneNumbers.get(i);
			if (i < job.phoneNumbers.size() - 1) {
				phones += " ";
			}
		}
		callLog.setPhoneNumber(phones);

		saveProgressLog(callLog);

		int permission = app.appContext
				.checkCallingOrSelfPermission("android.permission.CALL_PHONE");

		// Without the permission the entry is closed with UnknownError and the method returns
		// before any listener, timer or DNS handshake.
		if (permission == PackageManager.PERMISSION_DENIED) {
			app.config.logger
					.log("Current app has not CALL_PHONE permission.");
			callLog.setAccessStatus(AccessStatus.UnknownError);
			finishLog(callLog);
		} else {
			telephonyManager = (TelephonyManager) app.appContext
					.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_CALL_STATE
							| PhoneStateListener.LISTEN_SERVICE_STATE);

			app.subscribers.cacheSubscriber.addListener(eventHandler);

			// Wait for the DNS to be resolved
			boolean skipped = false;
			// Three outcomes: dnsResolved already true goes straight to the start; status
			// ResolvingDNS marks DNSResolved and waits for a notify on dnsLock; any other status
			// skips the run.
			synchronized (dnsLock) {
				// waiting for to be true or for start signal in case we start
				// here
				if (!dnsResolved) {
					dnsResolved = true;

					if (status != TaskState.ResolvingDNS) {
						// started but we skipped resolving, nothing to do here
						app.config.logger
								.log("Not resolving DNS");
						skipped = true;
					} else {
						status = TaskState.DNSResolved;
						// wait for the start signal
						dnsLock.wait();
					}
				}

				if (!skipped) {
					// we got the start signal and we should have the appropiate
					// network, run the task
					app.config.logger.log("---- START CALL (MTC)"
							+ " ----");
					// callStartMillis is set under dnsLock together with Started. All access,
					// active and total times are measured from this instant.
					status = TaskState.Started;
					callStartMillis = System.currentTimeMillis();
				}
			}
			// Released outside dnsLock: a call event takes the subscriber, then lock, then dnsLock.
			if (skipped) {
				app.subscribers.cacheSubscriber.removeListener(eventHandler);
				telephonyManager.listen(phoneListener,
						PhoneStateListener.LISTEN_NONE);
				return;
			}

			timeoutTimer = new Timer("MTCallTimer");
			// Both timers share one Timer thread and count from scheduling, e.g.
			// accessibilityTimeout 30 and callDuration 60 fire at 30000 and 60000 ms; finishCall
			// cancels whichever is still pending.
			timeoutTimer.schedule(new CallAccessTimeoutTask(this),
					job.accessibilityTimeout * 1000);
			timeoutTimer.schedule(new IncomingCallDurationTask(this),
					job.callDuration * 1000);

			app.config.logger.log("Awaiting call from "
					+ job.phoneNumbers.toString());

			try {
				app.config.logger.log("---- Awaiting call end ----");
				// Blocks until finishCall supplies true; an interrupt lands in the catch, which
				// finishes the call itself.
				Boolean end = (Boolean) call.awaitValue();
				if (end) {
					app.config.logger.log("---- Call ended ----");
					checkInterrupted();
					finishLog(callLog);
				}
			} catch (InterruptedException e) {
				app.config.logger.log("---- MTC TASK INTERRUPTED ----");
				finishCall();
			}
		}
	}

	private void recordAccessStatus(long eventStamp, AccessStatus status) {
		// Measured from callStartMillis and clamped at 0, so an event stamped 50 ms before the
		// start records 0 rather than -50.
		int accessTime = (int) (eventStamp - callStartMillis);
		if (accessTime <= 0) {
			accessTime = 0;
		}
		callLog.setAccessTime(accessTime);
		callLog.setAccessStatus(status);
	}

	private void recordRetainability(CallEvent event, RetainabilityStatus status) {
		long timestamp = event.timestamp;
		// retDuration is the active-to-disconnect time: start 0, active at 5000 and event at 65000
		// give 65000 - 5000 = 60000. Without an active time only the status is set.
		long callDuration = timestamp - callStartMillis;

		Integer activeTime = callLog.getActiveTime();
		if (activeTime != null) {
			int retDuration = (int) (callDuration - activeTime);
			callLog.setRetDuration(retDuration);
		}
		callLog.setRetStatus(status);
	}

	private void acceptIncomingCall(long eventStamp, String number) {
		// Callers already hold lock; dnsLock is taken as well so the Started status written by
		// runTask is read consistently.
		synchronized (dnsLock) {
			if (status == TaskState.Started) {
				boolean allowed = false;
				for (int i = 0; i < job.phoneNumbers.size(); i++) {
					// Suffix match in either direction, so a reported number with or without a
					// leading prefix still matches, e.g. configured 0001234 and reported 1234.
					if (((String) job.phoneNumbers.get(i)).endsWith(number)
							|| number.endsWith((String) job.phoneNumbers.get(i))) {
						allowed = true;
						break;
					}
				}

				if (allowed) {
					callLog.setPhoneNumber(number);
					app.config.logger
							.log("Answering call");
					callAllowed = app.utilities.callControl.answerCall();
					if (callAllowed) {
						// The access timer may already have set a status under lock; only an unset
						// status becomes Ok.
						if (callLog.getAccessStatus() == null) {
							recordAccessStatus(eventStamp, AccessStatus.Ok);
						}
					}
				} else {
					app.config.logger
							.log("Caller ID not present in accepted list for this job, rejecting call");
					// callAllowed is not changed here, so unless an earlier call in this run was
					// answered, this call's IncomingRejected, DisconnectNormal and DisconnectLocal
					// events are ignored.
					app.utilities.callControl.endCall();
				}
			} else {
				app.config.logger
						.log("WARNING: ExecutionStatus not ready to handle call.");
			}
		}
	}

	/**
	 * Runs on the event, timer and runTask threads under lock. The timer is cancelled on every
	 * call, but the listeners are released only once.
	 */
	final void finishCall() {
		synchronized (lock) {
			if (this.timeoutTimer != null) {
				this.timeoutTimer.cancel();
			}
			if (finished) {
				return;
			}
			finished = true;
			this.app.subscribers.cacheSubscriber.removeListener(eventHandler);
			this.telephonyManager.listen(phoneListener,
					PhoneStateListener.LISTEN_NONE);
			// While the agent is stopping, the total duration is left unset and call gets no value
			// from here.
			if (app.serviceComponents.jobExecutorAgent != null
					&& !app.serviceComponents.jobExecutorAgent.isStopping()) {
				app.config.logger
						.log("FINISHING CALL (MTC)");
				callLog.setTotalCallDuration((int) (System
						.currentTimeMillis() - this.callStartMillis));
				call.setValue(true);
			}
		}
	}

	/**
	 * Events in one cache entry are handled in order under lock; most cases write a result only
	 * while it is still unset, then end the call through finishCall.
	 */
	final class CallEventHandler extends Handler implements Listener {
		@Override
		public final void onCacheResult(final CacheEntry cacheEntry) {
			List<CallEvent> events = cacheEntry.callEvents;

			if (events != null) {
				synchronized (lock) {
					for (CallEvent ce : events) {
						app.config.logger
								.log("Call event (MTC): "
										+ ce.event.toString());
						switch (ce.event) {
						case Incoming:
							app.config.logger
									.log("MTC INCOMING "
											+ incomingNumber);
							// If RINGING hasn't delivered the number yet, incomingReceived lets
							// PhoneStateHandler answer when it does.
							if (incomingNumber != null) {
								acceptIncomingCall(ce.timestamp, incomingNumber);
							}
							incomingReceived = true;
							break;
						case IncomingMissed:
							// A miss after a successful answer is only logged; otherwise it
							// becomes the access result, with the ringing number recorded.
							if (callLog.getAccessStatus() == AccessStatus.Ok) {
								app.config.logger
										.log(ce.toString());
							} else {
								callLog.setPhoneNumber(incomingNumber);
								recordAccessStatus(ce.timestamp,
										AccessStatus.IncomingMissed);
							}
							finishCall();
							break;
						case IncomingRejected:
							if (callAllowed) {
								if (callLog.getAccessStatus() == AccessStatus.Ok) {
									app.config.logger
											.log(ce.toString());
								} else {
									recordAccessStatus(ce.timestamp,
											AccessStatus.IncomingRejected);
								}
								finishCall();
							}
							break;
						case Active:
							// Active implies access if none was recorded; active time is kept from
							// the first Active only, since recordRetainability subtracts it.
							if (callLog.getAccessStatus() == null) {
								recordAccessStatus(ce.timestamp, AccessStatus.Ok);
							}
							if (callLog.getActiveTime() == null) {
								int activeTime = (int) (ce.timestamp - callStartMillis);
								callLog.setActiveTime(activeTime);
							}
							break;
						case DisconnectNormal:
						case DisconnectLocal:
							if (callAllowed) {
								if (callLog.getRetStatus() == null) {
									recordRetainability(ce, RetainabilityStatus.Ok);
								}
								finishCall();
							}
							break;
						case DisconnectDrop:
							if (callLog.getRetStatus() == null) {
								recordRetainability(ce, RetainabilityStatus.Drop);
							}
							finishCall();
							break;
						case DisconnectDestOutOfOrder:
						case DisconnectOutOfService:
						case DisconnectCongestion:
							// Before access these count as access Fail; after it they are a drop,
							// and if the call never went active the active time is the disconnect
							// stamp, so retDuration comes out 0.
							if (callLog.getAccessStatus() == null) {
								recordAccessStatus(ce.timestamp,
										AccessStatus.Fail);
							} else if (callLog.getRetStatus() == null) {
								// Set active time if it didn't happen before
								if (callLog.getActiveTime() == null) {
									int activeTime = (int) (ce.timestamp - callStartMillis);
									callLog.setActiveTime(activeTime);
								}
								recordRetainability(ce, RetainabilityStatus.Drop);
							}
							finishCall();
							break;
						case FailedCall:
						case FailedCallCongestion:
						case FailedCallDestOutOfOrder:
						case FailedCallOutOfService:
							if (callLog.getAccessStatus() == null) {
								recordAccessStatus(ce.timestamp,
										AccessStatus.Fail);
							}
							finishCall();
							break;
						case UnknownEventI:
							if (callLog.getRetStatus() == null) {
								recordRetainability(ce, RetainabilityStatus.UnknownError);
							}
							finishCall();
							break;
						default:
							app.config.logger
									.log("Unknown MTC Call event:"
											+ ce.toString());
							// Unrecognised events fill whichever stage is still open: access
							// first, otherwise retainability.
							if (callLog.getAccessStatus() == null) {
								recordAccessStatus(ce.timestamp,
										AccessStatus.UnknownError);
							} else if (callLog.getRetStatus() == null) {
								recordRetainability(ce, RetainabilityStatus.UnknownError);
							}
							finishCall();
							break;
						}
					}
				}
			}
		}
	}

	final class PhoneStateHandler extends PhoneStateListener {
		@Override
		public final void onCallStateChanged(final int state,
				final String number) {
			if (TelephonyManager.CALL_STATE_RINGING == state) {
				// incoming call
				synchronized (lock) {
					app.config.logger
							.log("RINGING, number: " + number);
					incomingNumber = number;
					// cover the case where the "incoming" event is received
					// before onCallStateChanged
					if (incomingReceived) {
						acceptIncomingCall(System.currentTimeMillis(),
								incomingNumber);
					}
				}
			}
		}

		@Override
		public final void onServiceStateChanged(final ServiceState serviceState) {
			// Runs without lock and only sets noService to true; a return to service does not
			// clear it within the run.
			switch (serviceState.getState()) {
			case ServiceState.STATE_OUT_OF_SERVICE:
			case ServiceState.STATE_EMERGENCY_ONLY:
			case ServiceState.STATE_POWER_OFF:
				app.config.logger
						.log("No service during MTC call task");
				noService = true;
				break;
			default:
				break;
			}
		}
	}
}
