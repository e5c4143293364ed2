package ch.dorlevan.nxdroid.core.jobs;

import ch.dorlevan.nxdroid.core.NxConfig;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.jobs.specs.JobDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.JobKind;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.Job;
import ch.dorlevan.nxdroid.core.types.Status;
import ch.dorlevan.nxdroid.core.util.CronSchedule;
import ch.dorlevan.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Wraps functionality to perform job trigger tests to see which jobs should
 * currently be executed.
 *  
 * @see CronSchedule
 * 
 */
public final class TriggerScheduler {

    /**
     * One scheduler instance reads the shared core for persistence, logging, battery, call state
     * and the job executor.
     */
    private NxCore app = NxCore.getInstance();
    /**
     * Maps job id to its CronSchedule; a repeated job id keeps only the last trigger loaded.
     */
    private HashMap triggers = new HashMap();
    /**
     * Time of the last started job; null means nothing has fired since the minute last changed.
     */
    private Date lastFired = null;
    private Calendar calendar = new GregorianCalendar();
	
    public TriggerScheduler(Client agent) {
		super();
        reloadJobs(agent);
	}
	
	/**
	 * Computes the earliest next execution time (in milliseconds) of all jobs
	 * loaded into this scheduler, given a reference date.
     * 
	 * @param time the reference time from where to compute the next execution time
	 * @return the earliest next execution time, or Long.MAX_VALUE if there is none
	 */
	public synchronized final long nextFireTime(Date time) {
        // Schedules with no next run are skipped, so an empty scheduler returns Long.MAX_VALUE.
        long min = java.lang.Long.MAX_VALUE; 
		for (Iterator items = triggers.entrySet().iterator(); items.hasNext();) {
			Map.Entry one = (Map.Entry) items.next();

			Date nextRun = ((CronSchedule) one.getValue()).nextRun(time);
			if (nextRun != null) {
				long x = nextRun.getTime();
				min = Math.min(min, x);
			}
		}
        return min;
	}
	
	/**
	 * Loads the job triggers of the given client into the schedule.
	 * This method discards all jobs previously in the schedule.
	 */
    @SuppressWarnings("unchecked")
	public synchronized final void reloadJobs(Client agent) {
		// Clearing first means jobs removed from the client stop triggering after a reload.
		triggers.clear();
		
		List<Job> jobs = app.persistence.clientStore.getJobsFor(agent);		
        for (Job job:jobs) {
            triggers.put(job.getJobId(), new CronSchedule(job.getTrigger()));
        }
    }

    /**
	 * Check all jobs in this scheduler against the provided date.
	 * When all conditions are fulfilled and a job definition is available,
	 * the first matching job is started.
	 */
    @SuppressWarnings("unchecked")
    public synchronized final void checkTriggers(Date time, boolean networkInUse) {

    	// check whether we have local active testing enabled
    	Client client = app.persistence.persistenceDao.getCurrentClient();
    	// With no current client, or no config for its install id, active testing stays off and
    	// nothing is started.
    	Config config = null;
    	boolean active = false;
    	if (client != null && (config = app.persistence.settingsStore.getOrCreateConfig(client.getInstallId())) != null) {
    		active = config.getActiveTestAllowed();
    	}
    	if (!active) {
    		return;
    	}
    	
    	// Only the minute-of-hour field is compared, so 10:05 and 11:05 count as the same minute;
    	// a different minute clears lastFired.
    	if (lastFired != null) {
    		calendar.setTime(lastFired);
    		int a = calendar.get(Calendar.MINUTE);
    		calendar.setTime(time);
    		int b = calendar.get(Calendar.MINUTE);
    		if (a == b)
    			return; // Avoid serial firing within same minute
    		else
    			lastFired = null;
    	}

		// HashMap order is unspecified, so "first matching job" is whichever match the iteration
		// reaches first; at most one job starts per call.
		for (Iterator i = triggers.entrySet().iterator(); i.hasNext();) {
			Map.Entry one = (Map.Entry) i.next();

			// check time
			boolean testTime = ((CronSchedule) one.getValue()).isInSchedule(time);
            if (testTime) {
                // check network activity during trigger
                Integer jobId = (Integer) one.getKey();
                boolean callTask = true;
                // While the network is in use, only call-only jobs may still run.
                if (networkInUse) {
                    if (app.persistence.clientStore.isCallTaskOnly(jobId)) {
                        app.config.logger.log("------- NetworkInUse but only Call Task");                        
                    }
                    else {
                        callTask = false;
                        app.config.logger.log("------- NetworkInUse: Trigger NOT executed");
                    }
                }

                // check trigger preconditions
                if (callTask && NxConfig.useTriggerPreconditions) {
                    
                    // if a call is in course, do not run scheduled jobs
                    if (app.serviceComponents.callDetector.isCallActive()) {
                        callTask = false;
                        app.config.logger.log("------- Trigger Precondition: Call in course. Trigger NOT executed");
                    }

                    // if battery level is low, do not run scheduled jobs
                    if (callTask && !app.utilities.batteryMonitor.isPlugged()) {
                        Integer batteryLevel = app.utilities.batteryMonitor.getBatteryLevel(); 
                        if (batteryLevel == null) {
                            callTask = false;
                            app.config.logger.log("------- Trigger Precondition: Cannot obtain battery level. Trigger NOT executed");
                        }
                        else if (batteryLevel < NxSettings.getTriggerPreconditionBatteryLevel()) {
                            callTask = false;
                            app.config.logger.log(StringUtils.format("------- Trigger Precondition: Battery level %d below minimun (%d). Trigger NOT executed",
                                    batteryLevel, NxSettings.getTriggerPreconditionBatteryLevel()));
                        }
                    }
                }

                // check job availability
                if (callTask) {
                    JobDefinition jobSpec = app.persistence.clientStore.getJobConfig(jobId.intValue());
                    if (jobSpec != null && jobSpec.kind != JobKind.EMPTY) {
                
                        // add time check to avoid serial firing on same minute
                        lastFired = time;
                
                        app.config.logger.log("------- STARTING SCHEDULED JOB: " + jobSpec.name + " (" + jobSpec.triggerConditions + ")");
                        app.runtime.serviceLogic.startExecutorAgent(jobSpec, Status.Scheduled);
                        break;
                    }
                    else {
                        app.config.logger.log("------- Job spec null or job type empty. Trigger NOT executed");
                    }
                }
            }
		}
	}
}
