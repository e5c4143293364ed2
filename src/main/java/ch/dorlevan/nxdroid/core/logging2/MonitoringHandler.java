/*
 * Receives enable and disable notices from the background monitoring subscriber for the
 * BackgroundLogWriter that registers it in its constructor. It reaches the service components
 * through that writer.
 */
package ch.dorlevan.nxdroid.core.logging2;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.pcap.OffsetProvider;
import ch.dorlevan.nxdroid.core.subscribers.BackgroundMonitoringSubscriber;

final class MonitoringHandler extends Handler implements BackgroundMonitoringSubscriber.Listener {
	/**
	 * Back reference to the writer. Its nxCore is the only state the callbacks read.
	 */
	final BackgroundLogWriter owner;


	MonitoringHandler(BackgroundLogWriter writer)
	{
		this.owner = writer;
	}
	
	@Override
	public final void onMonitoringEnabled()
	{
		OffsetProvider provider = owner.nxCore.serviceComponents.subcomponents.offsetProvider;
	}

	@Override
	public final void onMonitoringDisabled()
	{
		if (owner.nxCore.serviceComponents.subcomponents.eventListener == null) 
		{
			OffsetProvider provider = owner.nxCore.serviceComponents.subcomponents.offsetProvider;
		}
	}
}
