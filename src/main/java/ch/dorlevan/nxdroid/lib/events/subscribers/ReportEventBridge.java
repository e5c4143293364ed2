/*
 * Converts report notifications into events tagged with ReportMessage types and delivers them as
 * ReportListener calls. The three list callbacks post an event with no extras. onNewEventReport
 * first converts the persisted ReportEvent through ReportFactory and stores the result as an
 * extra. dispatch reads the type back and, for event reports, reads the extra under the same key.
 */
package ch.dorlevan.nxdroid.lib.events.subscribers;

import ch.dorlevan.nxdroid.core.persistence.entities.ReportEvent;
import ch.dorlevan.nxdroid.core.subscribers.ReportSubscriber;
import ch.dorlevan.nxdroid.lib.events.Event;
import ch.dorlevan.nxdroid.lib.events.EventDispatcher;
import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.events.listener.ReportListener;
import ch.dorlevan.nxdroid.lib.reports.EventReport;
import ch.dorlevan.nxdroid.lib.reports.ReportFactory;

/**
 * An EventDispatcher that listens to NxCore events related to ReportMessages and
 * dispatches them to all registered ReportListeners
 * 
 */
public final class ReportEventBridge extends EventDispatcher implements ReportSubscriber.Listener {

	/**
	 * Creates a new ReportEventBridge
	 */
	public ReportEventBridge(){

	}

	@Override
	public void onNewJobList() {

		Event event = new Event(ReportMessage.MSG_LOG_AGENT_NEW_REPORT);

		post(event);
	}

	@Override
	public void dispatch(Listener listener, Event event) {
		// Types are enum constants, so == compares identity; an event whose type has no branch
		// reaches no listener method.
		ReportListener observer = (ReportListener)listener;

		if(event.getType() == ReportMessage.MSG_LOG_AGENT_NEW_REPORT){
			observer.onLogAgentJobReport();

		} else if(event.getType() == ReportMessage.MSG_LOG_AGENT_NEW_FEEDBACK){
			observer.onLogAgentFeedbackReport();

		} else if(event.getType() == ReportMessage.MSG_LOG_AGENT_NEW_CALL){
			observer.onLogAgentCallReport();

		} else if(event.getType() == ReportMessage.MSG_NEW_EVENT_REPORT){
			observer.onEventReport((EventReport) event.getExtra("eventReportKey"));
		}
	}

	@Override
	public void onNewCallList() {

		Event event = new Event(ReportMessage.MSG_LOG_AGENT_NEW_CALL);

		post(event);	
	}

	@Override
	public void onNewFeedbackList() {

		Event event = new Event(ReportMessage.MSG_LOG_AGENT_NEW_FEEDBACK);

		post(event);	
	}

	@Override
	public void onNewEventReport(ReportEvent evReport) {
		Event event = new Event(ReportMessage.MSG_NEW_EVENT_REPORT);
		// The key must match the one dispatch reads, and the EventReport is built here when the
		// event is posted rather than inside dispatch.
		event.putExtra("eventReportKey", ReportFactory.createEventReport(evReport));

		post(event);
	}
}
