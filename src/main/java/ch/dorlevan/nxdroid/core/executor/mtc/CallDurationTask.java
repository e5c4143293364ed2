/*
 * Runs when the configured call duration has passed since the Dialing event, holding the owner's
 * lock shared with the event handler. It fills in whichever result is still open, then asks call
 * control to hang up. With no access status yet, the call counts as an access timeout. After
 * access it sets the retainability status.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;

import java.util.TimerTask;

final class CallDurationTask extends TimerTask {
  final OutgoingCallTask.CallEventHandler handler;

  CallDurationTask(OutgoingCallTask.CallEventHandler handler) {
    super();
    this.handler = handler;
  }

  @Override
  public final void run() {
    synchronized (this.handler.owner.lock) {
      if (!this.handler.owner.finished) {
        handler.owner.core.config.logger.log("Call duration reached");

        if (this.handler.owner.activeCallLog.getAccessStatus() == null) {
          if (this.handler.owner.accessStartTime != null) {
            this.handler.owner.activeCallLog
                .setAccessTime((int) (System.currentTimeMillis() - this.handler.owner.accessStartTime));
          }
          this.handler.owner.activeCallLog.setAccessStatus(AccessStatus.AccessTimeout);
        } else {
          // Access succeeded but Active was never seen, so the call counts as TaskTimeout rather
          // than Ok.
          if (this.handler.owner.activeCallLog.getActiveTime() == null) {
            this.handler.owner.activeCallLog.setRetStatus(RetainabilityStatus.TaskTimeout);
          } else {
            if (this.handler.owner.accessStartTime != null) {
              // Retained duration is the time since Dialing minus the time it took to reach
              // Active. For example, 30000 ms since Dialing with an activeTime of 4000 gives
              // 26000.
              int retDuration = (int) (System.currentTimeMillis() - this.handler.owner.accessStartTime)
                  - this.handler.owner.activeCallLog.getActiveTime();
              this.handler.owner.activeCallLog.setRetDuration(retDuration);
            }
            // The status is set here, so the disconnect after endCall leaves it unchanged.
            this.handler.owner.activeCallLog.setRetStatus(RetainabilityStatus.Ok);
          }
        }
        // When endCall reports failure, stopCall is called directly so the waiting runTask thread
        // is released.
        if (!this.handler.owner.core.utilities.callControl.endCall()) {
          this.handler.owner.stopCall();
        }
      }
    }
  }
}
