/*
 * Gives every ExecutorAgentSubscriber.Listener callback an empty body on an Android Handler, so a
 * subclass overrides only the events it handles. Four callbacks are final, so those events do
 * nothing for this class and any subclass.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import android.os.Handler;

import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportTask;

/**
 * ExecutorAgent listener convenience implementation
 */
public class ExecutorAgentListener extends Handler implements ExecutorAgentSubscriber.Listener {

	@Override
	public void onCreated() {}

	/**
	 * Final, so no subclass can react to the will-start event.
	 */
	@Override
	public final void onWillStart() {}

	@Override
	public void onInitialized(AgentEvent event) {}

	@Override
	public void onStarted(AgentEvent event, String str, Integer i1, Integer i2) {}

	@Override
	public void onEnded(AgentEvent event, Integer i1, Integer i2) {}

	@Override
	public void onCancelled(AgentEvent event, Integer i1, Integer i2) {}

	@Override
	public final void onYoutubeStarted() {

	}

	@Override
	public final void onYoutubeEnded() {

	}

	@Override
	public final void onReport(ReportTask task) {}

	@Override
	public void onNewData(AgentEvent event, Integer i1, Integer i2, Integer i3) {}

	@Override
	public void onNewInfo(AgentEvent event, String info) {}

}
