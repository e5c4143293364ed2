/*
 * Handles the access-timeout deadline that runTask schedules on the owner's timer. If the call is
 * neither finished nor given an access status, it records AccessTimeout with the time elapsed
 * since Dialing and asks call control to hang up. All of this runs under the owner's lock, which
 * the event handler also uses.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;

import java.util.TimerTask;

final class AccessTimeoutTask extends TimerTask {
  final OutgoingCallTask owner;

  AccessTimeoutTask(OutgoingCallTask owner) {
    super();
    this.owner = owner;
  }

  @Override
  public final void run() {
    synchronized (this.owner.lock) {
      if (!this.owner.finished) {
        // An Alerting, Active or failure event that already set an access status wins, and the
        // timeout then does nothing.
        if (this.owner.activeCallLog.getAccessStatus() == null) {
          owner.core.config.logger.log("Call access timeout");
          if (this.owner.accessStartTime != null)
            this.owner.activeCallLog.setAccessTime((int) (System.currentTimeMillis()
                - this.owner.accessStartTime));
          this.owner.activeCallLog.setAccessStatus(AccessStatus.AccessTimeout);
          // When endCall reports failure, stopCall is called directly so the waiting thread is
          // released.
          if (!this.owner.core.utilities.callControl.endCall()) {
            this.owner.stopCall();
          }
        }
      }
    }
  }
}
