/*
 * Timer job fired after the job's accessibility timeout: if the call is unfinished and has no
 * access status, it records the elapsed access time and finishes the call.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.types.CallStatus.AccessStatus;

import java.util.TimerTask;

final class CallAccessTimeoutTask extends TimerTask {
	final MobileTerminatedCallTask owner;

	CallAccessTimeoutTask(MobileTerminatedCallTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		synchronized (owner.lock) {
			if (!owner.finished && owner.callLog.getAccessStatus() == null) {
				owner.app.config.logger.log(
						"Call access timeout");
				owner.callLog.setAccessTime((int) (System.currentTimeMillis() - owner.callStartMillis));
				// noService comes from the owner's service-state tracking.
				if (owner.noService) {
					owner.callLog.setAccessStatus(AccessStatus.NoService);
				} else {
					owner.callLog
							.setAccessStatus(AccessStatus.AccessTimeout);
				}
				owner.finishCall();
			}
		}
	}
}
