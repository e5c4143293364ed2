/*
 * Translates job executor and cache callbacks from the core into TaskMessage events and replays
 * them as JobExecutionListener calls. Executor callbacks read job and task progress from the
 * executor agent and divide it by 1000. They attach that progress as named extras, along with
 * RunningTask, RunningJob or report objects built by the factories. dispatch casts each extra back
 * to the type it was stored as, so every key string written here must match the one read there.
 * Cache results also filter progress against the last posted pair kept in two fields.
 */
package ch.dorlevan.nxdroid.lib.events.subscribers;

import android.webkit.WebView;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.AgentEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.CycleEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.FtpTask;
import ch.dorlevan.nxdroid.core.jobs.specs.HsPingJob;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.PingTask;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask;
import ch.dorlevan.nxdroid.core.persistence.entities.ReportTask;
import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.lib.events.Event;
import ch.dorlevan.nxdroid.lib.events.EventDispatcher;
import ch.dorlevan.nxdroid.lib.events.Listener;
import ch.dorlevan.nxdroid.lib.events.listener.JobExecutionListener;
import ch.dorlevan.nxdroid.lib.reports.ReportFactory;
import ch.dorlevan.nxdroid.lib.reports.TaskReport;
import ch.dorlevan.nxdroid.lib.test.RunningJob;
import ch.dorlevan.nxdroid.lib.test.RunningTask;
import ch.dorlevan.nxdroid.lib.test.TestObjectFactory;

/**
 * An EventDispatcher that listens to NxCore events related to TaskMessages and
 * dispatches them to all registered JobExecutionListeners
 * 
 */
public final class TaskEventBridge extends EventDispatcher implements ExecutorAgentSubscriber.Listener, CacheSubscriber.Listener {

	/**
	 * Creates a new TaskEventBridge and registers to all needed NxCore events
	 */
	public TaskEventBridge(){

		//register this task subscriber to the corresponding NxCore events
		NxCore core = NxCore.getInstance();
		// Only the cache subscriber is joined here, and only if a core instance exists at
		// construction; otherwise this constructor registers the bridge with nothing.
		if(core != null){
			core.subscribers.cacheSubscriber.addListener(this);
		}
	}

	@Override
	public void onCacheResult(CacheEntry cache) {

		NxCore core = NxCore.getInstance();
		// Without a core or an executor agent, the else branch resets the last pair to 0, so the
		// next non-zero reading counts as a change.
		if(core != null && core.serviceComponents.jobExecutorAgent != null) {
			// Raw progress is divided by 1000; for example, 250 becomes 0.25 and 1000 becomes 1.0.
			float jobProgress = (core.serviceComponents.jobExecutorAgent.getJobProgress() / 1000.0f);
			float taskProgress = (core.serviceComponents.jobExecutorAgent.getTaskProgress() / 1000.0f);

			// Progress is posted only when the job or task value differs from the last posted pair
			// and the two are not both zero. For example, with last 0.5/0.2, a new 0.5/0.2 posts
			// nothing while 0.5/0.3 posts.
			if(((jobProgress != lastJobProgress) || (taskProgress != lastTaskProgress)) &&
					!((jobProgress == 0) && (taskProgress == 0))){
				Event event = new Event(TaskMessage.MSG_JOB_TASK_PROGRESS_UPDATED);

				event.putExtra("jobProgressKey", jobProgress);
				event.putExtra("taskProgressKey", taskProgress);

				post(event);

				// These are updated only after posting, so a skipped reading leaves the previous
				// pair in place for the next comparison.
				lastJobProgress = jobProgress;
				lastTaskProgress = taskProgress;
			}

			//also notify the throughput
			Event event = new Event(TaskMessage.MSG_NEW_THROUGHPUT);
			// Throughput is posted on every cache result that reaches this branch, even when the
			// progress update was filtered out.
			event.putExtra("throughputKey", cache.throughput);

			post(event);
		} else{
			this.lastJobProgress = 0.0f;
			this.lastTaskProgress = 0.0f;
		}
	}

	@Override
	public void onInitialized(AgentEvent agent) {
		// Only web browsing agents trigger a refresh, carrying the core's web view as the extra.
		if(agent instanceof WebBrowsingTask){
			Event event = new Event(TaskMessage.MSG_WEB_VIEW_NEED_REFRESH);
			event.putExtra("webViewKey", NxCore.getInstance().serviceComponents.webView);

			post(event);
		}
	}

	@Override
	public void onEnded(AgentEvent agent, Integer cycle, Integer take) {

		NxCore core = NxCore.getInstance();
		if(core != null) {
			// Progress is read before the type test, so job, cycle and task endings all carry the
			// same scaled pair.
			float jobProgress = (core.serviceComponents.jobExecutorAgent.getJobProgress() /1000.0f);
			float taskProgress = (core.serviceComponents.jobExecutorAgent.getTaskProgress()/1000.0f);
			//notify the progress
			if(agent instanceof JobDefinition){

				Event event = new Event(TaskMessage.MSG_JOB_END);
				event.putExtra("jobProgressKey", jobProgress);
				event.putExtra("taskProgressKey", taskProgress);

				post(event);
			}
			else if(agent instanceof CycleEvent){

				Event event = new Event(TaskMessage.MSG_CYCLE_END);
				event.putExtra("jobProgressKey", jobProgress);
				event.putExtra("taskProgressKey", taskProgress);

				post(event);
			}
			else{

				// Any agent that is neither a JobDefinition nor a CycleEvent is cast to
				// TaskDefinition to build the RunningTask with its cycle and take.
				Event event = new Event(TaskMessage.MSG_TASK_ENDED);
				event.putExtra("jobProgressKey", jobProgress);
				event.putExtra("taskProgressKey", taskProgress);
				event.putExtra("taskKey", TestObjectFactory.createRunningTask((TaskDefinition)agent, cycle, take));

				post(event);
			}
		}
	}

	@Override
	public void onNewData(AgentEvent agent, Integer data, Integer cycle, Integer take) {

		NxCore core = NxCore.getInstance();
		if(core != null){
			//update transfered data for all tasks that make data transfer
			if(agent instanceof FtpTask || agent instanceof DataTransferEvent){

				Event event = new Event(TaskMessage.MSG_TRANSFERRED_DATA);
				event.putExtra("transferDataKey", data);
				event.putExtra("taskKey", TestObjectFactory.createRunningTask((TaskDefinition)agent, cycle, take));

				post(event);
			}
			//update round trip time for all tasks that use round trip
			else if(agent instanceof PingTask || agent instanceof HsPingJob){

				Event event = new Event(TaskMessage.MSG_RTT_DATA);
				event.putExtra("transferDataKey", data);
				event.putExtra("taskKey", TestObjectFactory.createRunningTask((TaskDefinition)agent, cycle, take));

				post(event);
			}
		}
	}

	@Override
	public void onNewInfo(AgentEvent agent, String info) {
		if(agent instanceof WebBrowsingTask){
			Event event = new Event(TaskMessage.MSG_WEB_VIEW_NEED_REFRESH);
			event.putExtra("webViewKey", NxCore.getInstance().serviceComponents.webView);

			post(event);
		}
	}

	@Override
	public void onCancelled(AgentEvent agent, Integer cycle, Integer take) {

		// Unlike the other executor callbacks, this one neither checks the core nor reads
		// progress; the agent is cast to TaskDefinition and stored under its own key.
		Event event = new Event(TaskMessage.MSG_JOB_CANCELLED);
		event.putExtra("taskCancelledKey", TestObjectFactory.createRunningTask((TaskDefinition)agent, cycle, take));

		post(event);
	}

	@Override
	public void onStarted(AgentEvent agent, String cycleName,
			Integer currentCycle, Integer currentRepet) {

		NxCore core = NxCore.getInstance();
		if(core != null) {
			float jobProgress = (core.serviceComponents.jobExecutorAgent.getJobProgress() / 1000.0f);
			float taskProgress = (core.serviceComponents.jobExecutorAgent.getTaskProgress()/1000.0f);
			//notify the progress
			if(agent instanceof JobDefinition){

				JobDefinition job = (JobDefinition)agent;

				Event event = new Event(TaskMessage.MSG_JOB_STARTED);
				event.putExtra("jobProgressKey", jobProgress);
				event.putExtra("taskProgressKey", taskProgress);
				// Only job starts carry a RunningJob, built from the current cycle; the repetition
				// number is not passed to it.
				event.putExtra("jobKey", TestObjectFactory.createRunningJob(job, currentCycle));

				post(event);
			}
			else if(agent instanceof CycleEvent){

				Event event = new Event(TaskMessage.MSG_CYCLE_STARTED);
				event.putExtra("jobProgressKey", jobProgress);
				event.putExtra("taskProgressKey", taskProgress);

				post(event);
			}
			else{

				Event event = new Event(TaskMessage.MSG_TASK_STARTED);
				event.putExtra("jobProgressKey", jobProgress);
				event.putExtra("taskProgressKey", taskProgress);
				// For task starts, the cycle and repetition numbers become the RunningTask's cycle
				// and take.
				event.putExtra("taskKey", TestObjectFactory.createRunningTask((TaskDefinition)agent, currentCycle, currentRepet));

				post(event);
			}
		}
	}

	@Override
	public void onReport(ReportTask task) {

		Event event = new Event(TaskMessage.MSG_NEW_TASK_REPORT);
		// The persisted ReportTask is converted to a TaskReport when posted, so listeners receive
		// the factory's report rather than the entity.
		event.putExtra("taskReportKey", ReportFactory.createTaskReport(task));

		post(event);
	}

	@Override
	public void dispatch(Listener listener, Event event) {
		JobExecutionListener typedListener = (JobExecutionListener)listener;

		// The type is cast to TaskMessage, so only events built by this bridge fit here. Each case
		// casts its extras to the types the posting callback stored; for example, float progress
		// was boxed to Float.
		switch((TaskMessage)event.getType()){
		case MSG_JOB_CANCELLED:
			typedListener.onCancel((RunningTask)event.getExtra("taskCancelledKey"));
			break;
		case MSG_CYCLE_END:
			typedListener.onCycleEndedWithJobProgress((Float)event.getExtra("jobProgressKey"), (Float)event.getExtra("taskProgressKey"));
			break;
		case MSG_CYCLE_STARTED:
			typedListener.onCycleStartedWithJobProgress((Float)event.getExtra("jobProgressKey"), (Float)event.getExtra("taskProgressKey"));
			break;
		case MSG_JOB_END:
			typedListener.onJobEndedWithJobProgress((Float)event.getExtra("jobProgressKey"), (Float)event.getExtra("taskProgressKey"));
			break;
		case MSG_NEW_TASK_REPORT:
			typedListener.onTaskResult((TaskReport)event.getExtra("taskReportKey"));
			break;
		case MSG_RTT_DATA:
			typedListener.onTaskRttData((RunningTask)event.getExtra("taskKey"), (Integer)event.getExtra("transferDataKey"));
			break;
		case MSG_TASK_ENDED:
			typedListener.onTaskEnded((RunningTask)event.getExtra("taskKey"), 
					(Float)event.getExtra("jobProgressKey"), (Float)event.getExtra("taskProgressKey"));
			break;
		case MSG_TASK_STARTED:
			typedListener.onTaskStarted((RunningTask)event.getExtra("taskKey"), 
					(Float)event.getExtra("jobProgressKey"), (Float)event.getExtra("taskProgressKey"));
			break;
		case MSG_TRANSFERRED_DATA:
			typedListener.onTaskTransferredData((RunningTask)event.getExtra("taskKey"), (Integer)event.getExtra("transferDataKey"));
			break;
		case MSG_WEB_VIEW_NEED_REFRESH:
			typedListener.onWebViewNeedRefresh((WebView)event.getExtra("webViewKey"));
			break;
		case MSG_NEW_THROUGHPUT:
			typedListener.onNewThroughputInfo((Long)event.getExtra("throughputKey"));
			break;
		case MSG_JOB_STARTED:
			typedListener.onJobStarted((RunningJob)event.getExtra("jobKey"), (Float)event.getExtra("jobProgressKey"), (Float)event.getExtra("taskProgressKey"));
			break;
		case MSG_JOB_TASK_PROGRESS_UPDATED:
			// As the last case it needs no break, and each of the thirteen TaskMessage constants
			// has a case in this switch.
			typedListener.onUpdatedProgress((Float)event.getExtra("jobProgressKey"), (Float)event.getExtra("taskProgressKey"));
		}
	}

	//-----------------------------------------------------------------------------
	// UNSUPPORTED LISTENER METHODS
	//-----------------------------------------------------------------------------
	@Override
	public void onYoutubeStarted() {
		//unsupported method for NxDroid
	}

	@Override
	public void onYoutubeEnded() {
		//unsupported method for NxDroid	
	}
	
	/**
	 * Creation, will-start and YouTube notifications have empty bodies, so listeners never see
	 * them.
	 */
	@Override
	public void onCreated() {
		//unsupported method for NxDroid
	}

	@Override
	public void onWillStart() {
		//unsupported method for NxDroid
	}

	//-----------------------------------------------------------------------------
	// ATTRIBUTES
	//-----------------------------------------------------------------------------
	private float lastJobProgress = -1;
	/**
	 * Together with lastJobProgress, this holds the pair last posted by onCacheResult. Both start
	 * at -1, so the first non-zero reading always differs, and both reset to 0 when no executor
	 * agent is available.
	 */
	private float lastTaskProgress = -1;
	
}
