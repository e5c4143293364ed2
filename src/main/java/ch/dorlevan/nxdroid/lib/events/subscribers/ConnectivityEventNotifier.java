/*
 * Bridges core connectivity test callbacks to library listeners. Each callback builds an Event of
 * a ConnectivityEventType, converts core values to lib Types values or a ConnectivityTaskReport,
 * and posts the event. On the single executor thread, dispatch casts each listener to
 * ConnectivityTestListener and calls the matching method. Delivery is queued, so listeners get
 * callbacks in arrival order but only after the core call has returned.
 */
package ch.dorlevan.nxdroid.lib.events.subscribers;

import android.os.Bundle;

import ch.dorlevan.nxdroid.core.connectivity.TestType;
import ch.dorlevan.nxdroid.core.subscribers.ConnectivityTestSubscriber;
import ch.dorlevan.nxdroid.core.types.ConnectivityType;
import ch.dorlevan.nxdroid.lib.Types;
import ch.dorlevan.nxdroid.lib.events.Event;
import ch.dorlevan.nxdroid.lib.events.EventDispatcher;
import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.events.listener.ConnectivityTestListener;
import ch.dorlevan.nxdroid.lib.reports.ConnectivityTaskReport;
import ch.dorlevan.nxdroid.lib.reports.ReportFactory;
import ch.dorlevan.nxdroid.lib.switchmap.EnumMapper;

import java.util.List;

/**
 * Connectivity test subscription, maintains its own list of listeners
 *
 */

public final class ConnectivityEventNotifier extends EventDispatcher implements ConnectivityTestSubscriber.Listener {

	@Override
	public final void onEnd() {
		// Carries no extras, since dispatch calls onEnd with no arguments.
		post(new Event(ConnectivityEventType.TEST_ENDED));
	}

	@Override
	public final void onTaskEnd(TestType testType, List successResults, List errors, Bundle stats) {
		Event e = new Event(ConnectivityEventType.TASK_ENDED);
		// The report is built on the core's calling thread before queuing, so ReportFactory reads
		// the lists and stats at callback time, not at delivery time.
		e.putExtra("reportKey", ReportFactory.createConnectivityTaskReport(testType, successResults, errors, stats));
		post(e);
	}

	@Override
	public final void onTaskStart(TestType testType) {
		Event e = new Event(ConnectivityEventType.TASK_STARTED);
		// Core enums are mapped to the lib's Types. enums here, so listeners only see Types.
		// values.
		e.putExtra("connTaskTypeKey", EnumMapper.fromCoreConnectivityTask(testType));
		post(e);
	}

	@Override
	public final void onStart(ConnectivityType connectivityType) {
		Event e = new Event(ConnectivityEventType.TEST_STARTED);
		// Uses the same connTypeKey as NETWORK_STATUS_CHANGED, and dispatch reads that key for
		// both event types.
		e.putExtra("connTypeKey", EnumMapper.fromCoreConnectivityType(connectivityType));
		post(e);
	}
	
	@Override
	public final void dispatch(Listener l, Event e) {
		// Each listener must implement ConnectivityTestListener, or the cast throws and the
		// dispatch task prints it. The chain below handles all five event types.
		ConnectivityTestListener h = (ConnectivityTestListener)l;
		if (e.getType() == ConnectivityEventType.TEST_STARTED)
			h.onStart((Types.ConnectivityType)e.getExtra("connTypeKey"));
		else if (e.getType() == ConnectivityEventType.TEST_ENDED) 
			h.onEnd();
		else if (e.getType() == ConnectivityEventType.TASK_STARTED)
			h.onTaskStart((Types.ConnectivityTaskType)e.getExtra("connTaskTypeKey"));
		else if (e.getType() == ConnectivityEventType.TASK_ENDED)
			h.onTaskEnd((ConnectivityTaskReport)e.getExtra("reportKey"));
		else if (e.getType() == ConnectivityEventType.NETWORK_STATUS_CHANGED)
			h.onNetworkConditionStatusChanged((Types.ConnectivityType)e.getExtra("connTypeKey"));
	}

	@Override
	public final void onNetworkConditionChanged(ConnectivityType connectivityType) {
		// Reuses connTypeKey so dispatch can pass the mapped type to
		// onNetworkConditionStatusChanged.
		Event e = new Event(ConnectivityEventType.NETWORK_STATUS_CHANGED);
		e.putExtra("connTypeKey", EnumMapper.fromCoreConnectivityType(connectivityType));
		post(e);
		
	}
}
