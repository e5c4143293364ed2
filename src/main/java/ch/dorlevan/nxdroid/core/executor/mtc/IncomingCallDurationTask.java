/*
 * Timer job fired at the configured call duration: under the owner's lock it closes the open stage
 * of the call log and hangs up.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;
import ch.dorlevan.nxdroid.core.types.CallStatus.RetainabilityStatus;

import java.util.TimerTask;

final class IncomingCallDurationTask extends TimerTask {
	final MobileTerminatedCallTask owner;

	IncomingCallDurationTask(MobileTerminatedCallTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		synchronized (owner.lock) {
			if (!owner.finished) {
				owner.app.config.logger
						.log("Call duration reached");

				// No access status counts as an access timeout; access but no active time is a
				// task timeout; otherwise retainability is Ok.
				if (owner.callLog.getAccessStatus() == null) {
					owner.callLog.setAccessTime((int) (System.currentTimeMillis() - owner.callStartMillis));
					owner.callLog.setAccessStatus(AccessStatus.AccessTimeout);
				} else if (owner.callLog.getActiveTime() == null) {
					owner.callLog.setRetStatus(RetainabilityStatus.TaskTimeout);
				} else {
					// Measured from the active instant, e.g. start 10000, active at 2000 and now
					// 40000 give 28000 ms.
					int retDuration = (int) (System.currentTimeMillis() - owner.callStartMillis)
							- owner.callLog.getActiveTime();
					owner.callLog.setRetDuration(retDuration);
					owner.callLog.setRetStatus(RetainabilityStatus.Ok);
				}
				// local disconnect
				if (!owner.app.utilities.callControl.endCall()) {
					owner.finishCall();
				}
			}
		}
	}
}
