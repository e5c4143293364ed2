/*
 * Relays heat map load start and load end callbacks as events with no extras. The single executor
 * thread delivers them to each HeatMapListener in posting order.
 */
package ch.dorlevan.nxdroid.lib.events.subscribers;

import ch.dorlevan.nxdroid.core.subscribers.ServerHeatMapsSubscriber;
import ch.dorlevan.nxdroid.lib.events.Event;
import ch.dorlevan.nxdroid.lib.events.EventDispatcher;
import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.events.listener.HeatMapListener;

/**
 * Heat map subscription, maintains its own list of listeners 
 *
 */

public final class HeatMapEventNotifier extends EventDispatcher implements ServerHeatMapsSubscriber.Listener {

	@Override
	public final void dispatch(Listener l, Event e) {
		// Every listener must implement HeatMapListener, or this cast throws; the dispatch task
		// prints that and continues with the next listener.
		HeatMapListener h = (HeatMapListener)l;
		if (e.getType() == HeatMapEventType.MSG_HEATMAP_LOAD_START) 
			h.onLoadStart();
		else if (e.getType() == HeatMapEventType.MSG_HEATMAP_LOAD_END)
			h.onLoadEnd();
	}


	@Override
	public final void onLoadEnd() {
		post(new Event(HeatMapEventType.MSG_HEATMAP_LOAD_END));
	}

	@Override
	public final void onLoadStart() {
		post(new Event(HeatMapEventType.MSG_HEATMAP_LOAD_START));
	}
}
