/*
 * Copies the network-selection mode from each service-state update into the ConnectivityMonitor's
 * manualSelection field. The PhoneStateListener default handler then runs.
 */
package ch.dorlevan.nxdroid.core.util;

import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;

final class ServiceStateListener extends PhoneStateListener {
	final ConnectivityMonitor monitor;

	ServiceStateListener(ConnectivityMonitor owner) {
		super();
		monitor = owner;
	}

	@Override
	public final void onServiceStateChanged(ServiceState serviceState) {
		monitor.manualSelection.set(serviceState.getIsManualSelection());

		super.onServiceStateChanged(serviceState);
	}
}
