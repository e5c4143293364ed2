/*
 * Re-registers the tracker's service state listener. Under the tracker's lock it unregisters the
 * old listener, gets a fresh TelephonyManager, and registers a new ServiceStateListener with it.
 */
package ch.dorlevan.nxdroid.core.service.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

final class RestartListenerTask implements Runnable {
    final TelephonyTracker owner;

    RestartListenerTask(TelephonyTracker owner) {
    	this.owner = owner;
    }
	
	@Override
	public final void run() {
		// The lock keeps the swap of telephony and phoneListener together for code that also locks
		// the tracker. Events still pending in the old listener, and its state history, are
		// dropped along with it.
		synchronized(owner){
			owner.app.config.logger.log("[Operator] RESTARTING PHONE LISTENER");
			if(owner.phoneListener!=null){
				owner.telephony.listen(owner.phoneListener, PhoneStateListener.LISTEN_NONE );
			}
			owner.telephony = (TelephonyManager) owner.app.appContext.getSystemService(Context.TELEPHONY_SERVICE);
			owner.phoneListener = new ServiceStateListener(owner);
			owner.telephony.listen(owner.phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE);
		}
	}
};
