package ch.dorlevan.nxdroid.lib;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import ch.dorlevan.nxdroid.core.NxCore;

/**
 * Hands the binder of the bound core service to the core and drops it again when the service disconnects.
 */
final class NxServiceConnection implements ServiceConnection {
	final NxDroid droid;
	
	NxServiceConnection(NxDroid droid) {
		this.droid = droid;
	}
	
	@Override
	public final void onServiceConnected(ComponentName className, IBinder service) {
		NxCore coreService = NxCore.getInstance();
		coreService.config.logger.log("Binded to service");
		// The binder goes to the core's binding, which holds it until the service disconnects.
		coreService.serviceComponents.messengerBridge.setRemoteBinder(service);
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		NxCore coreService = NxCore.getInstance();
		coreService.config.logger.log("Unbinded from service");
		// Called when the service connection is lost. Detaching drops the stale binder so it is
		// not used again.
		coreService.serviceComponents.messengerBridge.clearRemoteBinder();
	}

}
