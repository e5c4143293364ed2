/*
 * Routes a job or test spec to the worker that runs it and links it to its parent task. The
 * constructor picks the worker Task from the app's agent components by the spec's runtime class.
 * run and executeTask hand this task to that worker. progress reports to the task's own worker,
 * while publish sends results to the parent's worker.
 */
package ch.dorlevan.nxdroid.core.jobs;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.specs.CycleEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.FtpTask;
import ch.dorlevan.nxdroid.core.jobs.specs.HsPingJob;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.MoCallTask;
import ch.dorlevan.nxdroid.core.jobs.specs.MobileTerminatedJob;
import ch.dorlevan.nxdroid.core.jobs.specs.PingTask;
import ch.dorlevan.nxdroid.core.jobs.specs.VideoStreamingTask;
import ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask;

/**
 * Binds a job or test specification to the task that executes it and to the
 * parent task that receives its results.
 * 
 */
public final class AgentTask {
    
    private NxCore app;
    private Task task;
    private AgentTask parent;
    
    public AgentEvent spec;
    public int priority;

    public AgentTask(NxCore app, AgentEvent spec, AgentTask parent) {
        super();
        this.spec = spec;
        this.app = app;
        // The checks run in this order and the first match wins; HsPingJob is tested before
        // PingTask because it extends PingTask, so moving the PingTask branch up would send
        // high-speed pings to pingTask instead of pingTaskSecondary.
        if (spec instanceof JobDefinition) {
            task = app.serviceComponents.agentComponents.jobRunner;
        }
        else if (spec instanceof CycleEvent) {
            task = app.serviceComponents.agentComponents.pdpTestJob;
        }
        else if (spec instanceof FtpTask) {
            task = app.serviceComponents.agentComponents.ftpJobTask;
        }
        else if (spec instanceof HsPingJob) {
            task = app.serviceComponents.agentComponents.pingTaskSecondary;
        }
        else if (spec instanceof PingTask) {
            task = app.serviceComponents.agentComponents.pingTask;
        }
        else if (spec instanceof DataTransferEvent) {
            task = app.serviceComponents.agentComponents.httpJobTask;
        }
        else if (spec instanceof WebBrowsingTask) {
            task = app.serviceComponents.agentComponents.webBrowsingTask;
        }
        else if (spec instanceof MoCallTask) {
            task = app.serviceComponents.agentComponents.outgoingCallTask;
        }
        else if (spec instanceof MobileTerminatedJob) {
            task = app.serviceComponents.agentComponents.mobileCallTask;
        }
        else if (spec instanceof VideoStreamingTask) {
            task = app.serviceComponents.agentComponents.youTubeStreamAgent;
        }
		else {
			// A null spec matches no instanceof check and also ends up here, failing with
			// "Unexpected spec: null".
			throw new RuntimeException("Unexpected spec: " + spec);
		}
        this.parent = parent;
    }

    /**
     * Executes this test task by requesting execution by the associated worker
     * object. 
     * 
     * @throws InterruptedException
     */
    public static void executeTask(AgentTask task) throws InterruptedException {
    	task.task.execute(task);
    }
    
    /**
     * Creates a child task for the given spec that shares this task's agent.
     */
    public final AgentTask withSpec(AgentEvent spec) {
    	AgentTask newTask = new AgentTask(app, spec, this);
    	// This writes into the passed spec object, so the child runs under the same
    	// JobExecutorAgent scope as this task.
    	newTask.spec.task = this.spec.task; // share the executing agent with the parent
    	return newTask;
    }

    public final void run() throws InterruptedException {
    	task.execute(this);
    }
    
	public final void progress(long progress, long total) {
		task.onProgress(this, progress, total);
	}
	
	public final void publish(Object result) {
		// A task without a parent, such as a root task, silently drops its results.
		if (this.parent != null) {
			// The result goes to the parent's worker with the parent as target; the base
			// Task.publishResult calls parent.publish, so unless that worker overrides it the
			// result climbs on to the next ancestor.
			parent.task.publishResult(parent, result);
		}
	}
}
