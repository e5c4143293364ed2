/*
 * Drives one mobile-originated call per runTask. runTask creates and saves an active-call log,
 * takes part in a DNS handshake on dnsLock, starts a timer carrying AccessTimeoutTask, dials, then
 * blocks on callEndFuture. CallEventHandler, AccessTimeoutTask and CallDurationTask fill in
 * results while holding lock, and ServiceStateListener sets noService. Event and timer paths end
 * in stopCall, which sets finished, stops the timer and service listener, and releases the waiting
 * runTask. Access and retainability statuses are each written only while still null, so the first
 * outcome recorded wins.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.PhoneNumberUtils;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.event.CallEvent;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.specs.MoCallTask;
import ch.dorlevan.nxdroid.core.persistence.logentities.LogActiveCall;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;
import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallDirection;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;
import ch.dorlevan.util.concurrent.BlockingValue;

import java.util.List;
import java.util.Timer;

/**
 * Places one outgoing call and records its access and retainability results in activeCallLog.
 * runTask blocks until stopCall releases callEndFuture.
 */
public final class OutgoingCallTask extends AbstractJobTask {
  NxCore core = NxCore.getInstance();
  MoCallTask task;
  private TelephonyManager telephonyManager;
  /**
   * Set only by stopCall, always to true, and read by runTask's awaitValue. A fresh instance each
   * run keeps an earlier run's value from releasing the wait at once.
   */
  private BlockingValue callEndFuture;
  /**
   * Timestamp of the Dialing event. Every duration is measured from it. The timer tasks subtract
   * it from System.currentTimeMillis, so it is treated as epoch milliseconds. While it is null,
   * events still set statuses but record no times.
   */
  Long accessStartTime = null;
  /**
   * Created per run and carries the access-timeout and call-duration tasks. Once stopCall cancels
   * it, any further schedule throws IllegalStateException.
   */
  Timer repetitionTimer;
  /**
   * Taken after the DNS wait, so that waiting is not counted in the total call duration.
   */
  private long startTime;

  LogActiveCall activeCallLog;

  /**
   * Set only inside stopCall, under lock. The timer tasks test it so a deadline that fires after
   * the call ended changes nothing.
   */
  boolean finished = false;
  /**
   * Guards activeCallLog, finished and accessStartTime across the cache-event thread, the timer
   * thread and stopCall.
   */
  Object lock = new Object();

  /**
   * Turned into a NoService access status by stopCall, and only when no other access status was
   * recorded.
   */
  boolean noService = false;

  /**
   * Accepts a number only if every character passes PhoneNumberUtils.isDialable. Null and empty
   * strings are rejected, and so is a number containing a separator, such as "044-123", because of
   * the dash.
   */
  private static boolean isValidPhoneNumber(String numstr) {
    if (numstr == null)
      return false;

    int len = numstr.length();
    if (len == 0)
      return false;

    for (int i = 0; i < len; ++i) {
      if (!PhoneNumberUtils.isDialable(numstr.charAt(i)))
        return false;
    }
    return true;
  }

  /**
   * Can be called more than once: the timer is cancelled on every call, but the finishing steps
   * run only the first time, guarded by finished.
   */
  final void stopCall() {
    synchronized (lock) {
      try {
        // Cancelling first keeps a pending access-timeout or duration task from firing after the
        // call has ended.
        repetitionTimer.cancel();
        if (!finished) {
          finished = true;
          telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
          // When the agent is absent or stopping, the call is still marked finished, but no
          // duration or NoService status is recorded and callEndFuture is not set.
          if (core.serviceComponents.jobExecutorAgent != null
              && !core.serviceComponents.jobExecutorAgent.isStopping()) {
            if (this.noService && (activeCallLog.getAccessStatus() == null)) {
              activeCallLog.setAccessStatus(AccessStatus.NoService);
            }
            // Total duration runs from startTime, taken just before the timer started, to now. For
            // example, a start at 10000 and a stop at 72000 gives 62000 ms.
            activeCallLog.setTotalCallDuration((int) (System.currentTimeMillis() - startTime));
            callEndFuture.setValue(true);
          }
        }
      } catch (Exception e) {
        core.config.logger.log("Error: ");
        core.config.logger.log(e);
      }
    }
  }

  @Override
  protected final void executeRepetition(AgentTask agentTask, long progress) {
    // nothing
  }

  /**
   * Handles one call from start to end. The permission-denied, invalid-number and
   * not-resolving-DNS paths return without dialing. Listeners are registered before dialing, and
   * each exit removes the ones it added. The normal path blocks until stopCall releases it, then
   * closes the log with finishLog.
   */
  @Override
  protected final void runTask(AgentTask jobTask) throws InterruptedException {
    // Per-run fields are reset so nothing set by an earlier runTask carries into this call.
    task = (MoCallTask) jobTask.spec;
    callEndFuture = new BlockingValue();
    finished = false;
    // Seeded from the global no-service flag.
    noService = NxCore.outOfService;
    accessStartTime = null;

    // create log entry object
    activeCallLog = (LogActiveCall) NxCore.getInstance().module.logDatabase.activeCallTable.createEntity();
    activeCallLog.setTaskId(task.taskId);
    activeCallLog.setRepetition(task.repetition);
    activeCallLog.setRepetitions(task.repetitions);
    activeCallLog.setTaskGroup(repetition);
    activeCallLog.setPhoneNumber(task.phoneNumber);
    activeCallLog.setDirection(CallDirection.Moc);
    // The spec gives the call duration in seconds and the log stores milliseconds, so 60 becomes
    // 60000.
    activeCallLog.setConfiguredCallDuration(task.callDuration * 1000);

    // log start
    this.saveProgressLog(activeCallLog);

    // Without CALL_PHONE permission the log is closed at once with UnknownError. No listener is
    // registered and no dial is attempted.
    if (core.appContext.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_DENIED) {
      core.config.logger.log("Current app has not CALL_PHONE permission.");
      activeCallLog.setAccessStatus(AccessStatus.UnknownError);
      this.finishLog(activeCallLog);
    } else {
      telephonyManager = (TelephonyManager) core.appContext
          .getSystemService(Context.TELEPHONY_SERVICE);
      // Registered before dialing, so a loss of service at any point during the call sets
      // noService.
      telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);

      // Registered before the DNS wait so no call event can be missed. Every exit path below
      // removes it again.
      core.subscribers.cacheSubscriber.addListener(callEventListener);

      // Only the first run on this task object enters the DNS handshake, because dnsResolved is
      // then set to true. If status is not ResolvingDNS, the registrations are undone and the
      // method returns without closing the log. Otherwise status becomes DNSResolved and the
      // thread waits on dnsLock until another thread notifies it.
      synchronized (this.dnsLock) {
        if (!this.dnsResolved) {
          this.dnsResolved = true;
          // wait for DNS resolution
          if (this.status != TaskState.ResolvingDNS) {
            core.config.logger.log("Not resolving DNS");
            core.subscribers.cacheSubscriber.removeListener(callEventListener);
            telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
            return;
          }
          status = TaskState.DNSResolved;
          this.dnsLock.wait();
        }

        core.config.logger.log("---- START CALL (MOC) ----");
        status = TaskState.Started;
      }
      startTime = System.currentTimeMillis();

      repetitionTimer = new Timer("MOCallTimer");
      // The access timeout is given in seconds and scheduled in milliseconds, so 30 fires
      // AccessTimeoutTask 30000 ms after this point.
      repetitionTimer.schedule(new AccessTimeoutTask(this), task.accessibilityTimeout * 1000);

      // call
      if (!isValidPhoneNumber(task.phoneNumber)) {
        core.config.logger.log(this.task.phoneNumber + " is not a valid phone number");
        repetitionTimer.cancel();
        core.subscribers.cacheSubscriber.removeListener(callEventListener);
        telephonyManager.listen(serviceStateListener, PhoneStateListener.LISTEN_NONE);
        activeCallLog.setAccessStatus(AccessStatus.UnknownError);
        activeCallLog.setRetStatus(RetainabilityStatus.UnknownError);
        finishLog(activeCallLog);
      } else {
        core.config.logger.log("Calling " + task.phoneNumber);
        // Results arrive on their own through callEventListener and the timer tasks. This thread
        // only waits for stopCall.
        core.utilities.callControl.dial(task.phoneNumber);

        try {
          core.config.logger.log("---- Awaiting call end ----");
          if ((Boolean) callEndFuture.awaitValue()) {
            core.config.logger.log("---- Call ended ----");

            // The cache listener is removed only after the call ended, so later cache entries
            // cannot change the log that finishLog is about to write.
            core.subscribers.cacheSubscriber.removeListener(callEventListener);

            checkInterrupted();
            this.finishLog(activeCallLog);
          }
        } catch (InterruptedException e) {
          // interrupted externally
          core.config.logger.log("---- MOC TASK INTERRUPTED ----");
          // On interruption the call is marked finished through stopCall, but finishLog is not
          // called on this path.
          this.stopCall();
          core.subscribers.cacheSubscriber.removeListener(callEventListener);
        }
      }
    }
  }

  /**
   * Receives cache entries and handles their call events in order, holding the owner's lock.
   * Dialing, Alerting and Active continue the loop. Every other case calls stopCall and returns,
   * so any later events in the same entry are ignored. An entry with null callEvents is skipped.
   */
  static final class CallEventHandler extends Handler implements CacheSubscriber.Listener {
    final OutgoingCallTask owner;

    private CallEventHandler(OutgoingCallTask owner) {
      super();
      this.owner = owner;
    }

    @Override
    public final void onCacheResult(CacheEntry event) {
      List<CallEvent> events = event.callEvents;
      if (events != null) {
        synchronized (this.owner.lock) {
          for (CallEvent e : events) {
            // callback
            this.owner.core.config.logger.log("Call event: " + e.event.toString());
            switch (e.event) {
            case Dialing:
              // Every access, active and retained duration is measured from this time.
              this.owner.accessStartTime = e.timestamp;

              // schedule the end of the call after the configured duration
              try {
                // Uses the run's own timer. If stopCall already cancelled it, for example after an
                // access timeout, schedule throws IllegalStateException, which is only logged.
                owner.repetitionTimer.schedule(new CallDurationTask(this),
                    this.owner.task.callDuration * 1000);
              } catch (IllegalStateException ex) {
                this.owner.core.config.logger.log("Repetition could not start, another call may be in progress...");
              }
              break;
            // Alerting counts as successful access. With Dialing at 1000 and Alerting at 3500, the
            // access time is 2500.
            case Alerting:
              if (this.owner.activeCallLog.getAccessStatus() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setAccessTime((int) (e.timestamp - this.owner.accessStartTime));
                this.owner.activeCallLog.setAccessStatus(AccessStatus.Ok);
              }
              break;
            // Active also grants access if no Alerting was seen. activeTime is kept from the first
            // Active only.
            case Active:
              if (this.owner.activeCallLog.getAccessStatus() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setAccessTime((int) (e.timestamp - this.owner.accessStartTime));
                this.owner.activeCallLog.setAccessStatus(AccessStatus.Ok);
              }
              if (this.owner.activeCallLog.getActiveTime() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setActiveTime((int) (e.timestamp - this.owner.accessStartTime));
              }
              break;
            // DisconnectLocal and the other retainability cases below compute the retained
            // duration the same way. Take Dialing at 1000 and Active at 5000, which gives
            // activeTime 4000, and a disconnect at 65000: the result is 64000 - 4000 = 60000. With
            // no activeTime, the status is still set but no duration is.
            case DisconnectLocal:
              if (this.owner.activeCallLog.getRetStatus() == null) {
                if (this.owner.accessStartTime != null) {
                  long retDuration = (e.timestamp - this.owner.accessStartTime);
                  Integer activeTime = this.owner.activeCallLog.getActiveTime();
                  if (activeTime != null)
                    this.owner.activeCallLog.setRetDuration((int) (retDuration - activeTime));
                }
                this.owner.activeCallLog.setRetStatus(RetainabilityStatus.CancelledUser);
              }
              this.owner.stopCall();
              return;
            case DisconnectNormal:
              // A retainability status already present, such as Ok set by CallDurationTask before
              // it hung up, is kept, and this event only ends the call.
              if (this.owner.activeCallLog.getRetStatus() == null) {
                if (this.owner.accessStartTime != null) {
                  long retDuration = (e.timestamp - this.owner.accessStartTime);
                  Integer activeTime = this.owner.activeCallLog.getActiveTime();
                  if (activeTime != null)
                    this.owner.activeCallLog.setRetDuration((int) (retDuration - activeTime));
                }
                this.owner.activeCallLog.setRetStatus(RetainabilityStatus.Ok);
              }
              this.owner.stopCall();
              return;
            case DisconnectDrop:
              if (this.owner.activeCallLog.getRetStatus() == null) {
                if (this.owner.accessStartTime != null) {
                  long retDuration = (e.timestamp - this.owner.accessStartTime);
                  Integer activeTime = this.owner.activeCallLog.getActiveTime();
                  if (activeTime != null)
                    this.owner.activeCallLog.setRetDuration((int) (retDuration - activeTime));
                }
                this.owner.activeCallLog.setRetStatus(RetainabilityStatus.Drop);
              }
              this.owner.stopCall();
              return;
            // All four failure events map to access Fail. If access was already recorded, they
            // only end the call.
            case FailedCall:
            case FailedCallOutOfService:
            case FailedCallCongestion:
            case FailedCallDestOutOfOrder:
              if (this.owner.activeCallLog.getAccessStatus() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setAccessTime((int) (e.timestamp - this.owner.accessStartTime));
                this.owner.activeCallLog.setAccessStatus(AccessStatus.Fail);
              }
              this.owner.stopCall();
              return;
            case UserAborted:
              if (this.owner.activeCallLog.getAccessStatus() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setAccessTime((int) (e.timestamp - this.owner.accessStartTime));
                this.owner.activeCallLog.setAccessStatus(AccessStatus.UserAbort);
              }
              this.owner.stopCall();
              return;
            case CancelAfterNoAlerting:
              if (this.owner.activeCallLog.getAccessStatus() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setAccessTime((int) (e.timestamp - this.owner.accessStartTime));
                this.owner.activeCallLog.setAccessStatus(AccessStatus.CancelAfterNoAlerting);
              }
              this.owner.stopCall();
              return;
            case B_Busy:
              if (this.owner.activeCallLog.getAccessStatus() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setAccessTime((int) (e.timestamp - this.owner.accessStartTime));
                this.owner.activeCallLog.setAccessStatus(AccessStatus.BBusy);
              }
              this.owner.stopCall();
              return;
            case UnknownEventD:
              if (this.owner.activeCallLog.getAccessStatus() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setAccessTime((int) (e.timestamp - this.owner.accessStartTime));
                this.owner.activeCallLog.setAccessStatus(AccessStatus.UnknownError);
              }
              this.owner.stopCall();
              return;
            // CancelledUser, NoAnswer, B_Reject and UnknownEventA follow the disconnect pattern,
            // each with its own retainability status.
            case CancelledUser:
              if (this.owner.activeCallLog.getRetStatus() == null) {
                if (this.owner.accessStartTime != null) {
                  long retDuration = (e.timestamp - this.owner.accessStartTime);
                  Integer activeTime = this.owner.activeCallLog.getActiveTime();
                  if (activeTime != null)
                    this.owner.activeCallLog.setRetDuration((int) (retDuration - activeTime));
                }
                this.owner.activeCallLog.setRetStatus(RetainabilityStatus.CancelledUser);
              }
              this.owner.stopCall();
              return;
            case NoAnswer:
              if (this.owner.activeCallLog.getRetStatus() == null) {
                if (this.owner.accessStartTime != null) {
                  long retDuration = (e.timestamp - this.owner.accessStartTime);
                  Integer activeTime = this.owner.activeCallLog.getActiveTime();
                  if (activeTime != null)
                    this.owner.activeCallLog.setRetDuration((int) (retDuration - activeTime));
                }
                this.owner.activeCallLog.setRetStatus(RetainabilityStatus.NoAnswer);
              }
              this.owner.stopCall();
              return;
            case B_Reject:
              if (this.owner.activeCallLog.getRetStatus() == null) {
                if (this.owner.accessStartTime != null) {
                  long retDuration = (e.timestamp - this.owner.accessStartTime);
                  Integer activeTime = this.owner.activeCallLog.getActiveTime();
                  if (activeTime != null)
                    this.owner.activeCallLog.setRetDuration((int) (retDuration - activeTime));
                }
                this.owner.activeCallLog.setRetStatus(RetainabilityStatus.BReject);
              }
              this.owner.stopCall();
              return;
            case UnknownEventA:
              if (this.owner.activeCallLog.getRetStatus() == null) {
                if (this.owner.accessStartTime != null) {
                  long retDuration = (e.timestamp - this.owner.accessStartTime);
                  Integer activeTime = this.owner.activeCallLog.getActiveTime();
                  if (activeTime != null)
                    this.owner.activeCallLog.setRetDuration((int) (retDuration - activeTime));
                }
                this.owner.activeCallLog.setRetStatus(RetainabilityStatus.UnknownError);
              }
              this.owner.stopCall();
              return;
            // These disconnects count as an access failure when access is still undecided, and as
            // a Drop otherwise. A missing activeTime is set to this event's time, which makes the
            // retained duration 0. For example, with Dialing at 1000 and the event at 9000,
            // activeTime is 8000 and the retained duration is 8000 - 8000 = 0.
            case DisconnectOutOfService:
            case DisconnectCongestion:
            case DisconnectDestOutOfOrder:
              if (this.owner.activeCallLog.getAccessStatus() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setAccessTime((int) (e.timestamp - this.owner.accessStartTime));
                this.owner.activeCallLog.setAccessStatus(AccessStatus.Fail);
              } else if (this.owner.activeCallLog.getRetStatus() == null) {
                if (this.owner.activeCallLog.getActiveTime() == null) {
                  if (this.owner.accessStartTime != null)
                    this.owner.activeCallLog.setActiveTime((int) (e.timestamp
                        - this.owner.accessStartTime));
                }
                if (this.owner.accessStartTime != null) {
                  long retDuration = (e.timestamp - this.owner.accessStartTime);
                  Integer activeTime = this.owner.activeCallLog.getActiveTime();
                  if (activeTime != null)
                    this.owner.activeCallLog.setRetDuration((int) (retDuration - activeTime));
                }
                this.owner.activeCallLog.setRetStatus(RetainabilityStatus.Drop);
              }
              this.owner.stopCall();
              return;
            // Any other event sets UnknownError on whichever result is still open, access first,
            // and ends the call.
            default:
              this.owner.core.config.logger.log("Unknown MOC Call event:" + e.toString());
              if (this.owner.activeCallLog.getAccessStatus() == null) {
                if (this.owner.accessStartTime != null)
                  this.owner.activeCallLog
                      .setAccessTime((int) (e.timestamp - this.owner.accessStartTime));
                this.owner.activeCallLog.setAccessStatus(AccessStatus.UnknownError);
              } else if (this.owner.activeCallLog.getRetStatus() == null) {
                if (this.owner.accessStartTime != null) {
                  long retDuration = (e.timestamp - this.owner.accessStartTime);
                  Integer activeTime = this.owner.activeCallLog.getActiveTime();
                  if (activeTime != null)
                    this.owner.activeCallLog.setRetDuration((int) (retDuration - activeTime));
                }
                this.owner.activeCallLog.setRetStatus(RetainabilityStatus.UnknownError);
              }
              this.owner.stopCall();
              return;
            }
          }
        }
      }
    }
  }

  /**
   * One instance per task object, reused across runs. runTask adds and removes it from the cache
   * subscriber on each run.
   */
  private CallEventHandler callEventListener = new CallEventHandler(this);

  /**
   * Only sets the flag and never ends the call. In-service states leave it unchanged, so once set
   * it stays true for the rest of the run.
   */
  static final class ServiceStateListener extends PhoneStateListener {
    final OutgoingCallTask owner;

    private ServiceStateListener(OutgoingCallTask owner) {
      super();
      this.owner = owner;
    }

    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {
      switch (serviceState.getState()) {
      case ServiceState.STATE_POWER_OFF:
      case ServiceState.STATE_OUT_OF_SERVICE:
      case ServiceState.STATE_EMERGENCY_ONLY:
        this.owner.core.config.logger.log("No service during MOC call task");
        this.owner.noService = true;
        break;
      }
    }
  }

  private ServiceStateListener serviceStateListener = new ServiceStateListener(this);
}
