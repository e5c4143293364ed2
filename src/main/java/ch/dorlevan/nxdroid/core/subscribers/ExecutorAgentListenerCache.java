/*
 * Turns executor agent callbacks into text lines written to the core singleton's configured log
 * sink. Each callback picks its text by the runtime type of the event in an if/else chain, so the
 * first matching type wins and an event of no listed type writes nothing. The ping lines from
 * onStarted and onNewData are built to join on one line.
 */
package ch.dorlevan.nxdroid.core.subscribers;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.CycleEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.FtpTask;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.MoCallTask;
import ch.dorlevan.nxdroid.core.jobs.specs.MobileTerminatedJob;
import ch.dorlevan.nxdroid.core.jobs.specs.PingTask;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.util.StringUtils;

/**
 * Cache-management ExecutorAgent listener
 */
public class ExecutorAgentListenerCache extends ExecutorAgentListener {

	/**
	 * Taken from the singleton once, when the listener is built.
	 */
	NxCore core = NxCore.getInstance();
	
	@Override
	public final void onCancelled(final AgentEvent event, Integer i1, Integer i2) {
		// Writes the same line for every event; the counters are not used.
		core.config.logSink.log("Cancelled\n");
	}
	
	@Override
	public final void onCreated() {}
	
	@Override
	public final void onEnded(final AgentEvent event, Integer result1, Integer result2) {
		// A ping end writes nothing, and both call types share one line; the two counters are not
		// used.
		if (event instanceof FtpTask)
			core.config.logSink.log("FTP Ended\n");
		else if (event instanceof DataTransferEvent)
			core.config.logSink.log("HTTP Ended\n");
		else if (event instanceof PingTask)
		{
			// nothing is logged for pings
		}
		else if (event instanceof WebBrowsingTask)
			core.config.logSink.log("Browser Ended\n");
		else if (event instanceof MoCallTask)
			core.config.logSink.log("Call Ended\n");
		else if (event instanceof MobileTerminatedJob)
			core.config.logSink.log("Call Ended\n");
		
	}
	
	@Override
	public final void onInitialized(final AgentEvent event) {
		// Only task definitions are logged; any other event writes nothing.
		if (event instanceof TaskDefinition)
		{
			if (event instanceof FtpTask)
			{
				final FtpTask task = (FtpTask) event;
				// Any direction other than Up, null included, gives the download text.
				if (task.direction == NetDirection.Up)
					core.config.logSink.log("Start FTP Up transfer\n");
				else
					core.config.logSink.log("Start FTP Down transfer\n");
			}
			else if (event instanceof DataTransferEvent)
			{
				final DataTransferEvent task = (DataTransferEvent) event;
				if (task.direction == NetDirection.Up)
					core.config.logSink.log("Start HTTP PUT transfer\n");
				else
					core.config.logSink.log("Start HTTP GET transfer\n");
			}
			else if (event instanceof PingTask)
			{
				// nothing is logged for pings
			}
			else if (event instanceof WebBrowsingTask)
				core.config.logSink.log("Start WEB download\n");
			else if (event instanceof MoCallTask)
				core.config.logSink.log("Start phone call\n");
			else if (event instanceof MobileTerminatedJob)
				core.config.logSink.log("Start phone call\n");
		}
	}
	
	/**
	 * Only ping events produce output. The value follows the 'Sending ping' text, which has no
	 * newline, so repetition 2 of 5 with value 23 reads 'Sending ping: 2/5 ... 23 ms'; values
	 * below zero write nothing and leave that line open.
	 */
	@Override
	public final void onNewData(AgentEvent event, Integer var, Integer result1, Integer result2) {
		// pings
		if (event instanceof PingTask)
		{
			// skip negative values
			if (var >= 0)
				core.config.logSink.log(StringUtils.format("%d ms\n", var));
		}
	}

	@Override
	public final void onNewInfo(AgentEvent event, String info) {
		// Info text is written with a newline added, only for jobs and tasks.
		if (event instanceof JobDefinition || event instanceof TaskDefinition)
			core.config.logSink.log(info + "\n");
	}

	@Override
	public final void onStarted(final AgentEvent event, String message, Integer result1, Integer result2) {
		
		// Checked first, so a job's start writes nothing even if it matches a later type.
		if (event instanceof JobDefinition)
		{
			// ignore
		}
		else if (event instanceof CycleEvent)
		{
			final CycleEvent cycle = (CycleEvent) event;
			// A non-empty message is written as given, with no newline added; otherwise the
			// counters give, for example, 'Cycle: 2/5'.
			if (message != null && ! message.equals(""))
			{
				core.config.logSink.log(message);
			}
			else
				core.config.logSink.log(StringUtils.format("Cycle: %d/%d\n", cycle.cycleIndex, cycle.cycles));
		}	
		else if (event instanceof TaskDefinition)
		{
			// Repetition counters come from the task, not from the Integer arguments, which are
			// unused here.
			final TaskDefinition task = (TaskDefinition) event;

			// FTP repetition
			if (event instanceof FtpTask)
				core.config.logSink.log(StringUtils.format("FTP Repetition: %d/%d\n", task.repetition, task.repetitions));
			else if (event instanceof DataTransferEvent)
				core.config.logSink.log(StringUtils.format("HTTP Repetition: %d/%d\n", task.repetition, task.repetitions));
			else if (event instanceof PingTask)
				core.config.logSink.log(StringUtils.format("Sending ping: %d/%d ... ", task.repetition, task.repetitions));
			else if (event instanceof WebBrowsingTask)
				core.config.logSink.log(StringUtils.format("Browser Repetition: %d/%d\n", task.repetition, task.repetitions));
			else if (event instanceof MoCallTask)
				core.config.logSink.log(StringUtils.format("Call Repetition: %d/%d\n", task.repetition, task.repetitions));
			else if (event instanceof MobileTerminatedJob)
				core.config.logSink.log(StringUtils.format("Call Repetition: %d/%d\n", task.repetition, task.repetitions));
		}
	}	
}
