/*
 * Runs a measurement task a set number of times and gives each repetition's work to its own worker
 * thread while the caller of execute blocks. Each repetition moves through TaskState values.
 * execute either prepares or starts the worker. On each clock tick, onProgress starts DNS
 * resolution, detects timeouts, gathers traffic statistics and closes the repetition. finishLog
 * lets the worker save its result and end the repetition. The flags workerDone and repetitionDone,
 * set under lock, are what release execute.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.jobs.Task;
import ch.dorlevan.nxdroid.core.jobs.AgentTask;
import ch.dorlevan.nxdroid.core.jobs.specs.DataTransferEvent;
import ch.dorlevan.nxdroid.core.jobs.specs.FtpTask;
import ch.dorlevan.nxdroid.core.jobs.specs.HsPingJob;
import ch.dorlevan.nxdroid.core.jobs.specs.MoCallTask;
import ch.dorlevan.nxdroid.core.jobs.specs.MobileTerminatedJob;
import ch.dorlevan.nxdroid.core.jobs.specs.PingTask;
import ch.dorlevan.nxdroid.core.jobs.specs.TaskDefinition;
import ch.dorlevan.nxdroid.core.jobs.specs.VideoStreamingTask;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.types.NetDirection;
import ch.dorlevan.nxdroid.core.types.TaskStatus;
import ch.dorlevan.persistence.Entity;
import ch.dorlevan.util.StringUtils;

/**
 * Drives task.repetitions repetitions of a task. execute blocks its caller, runTask runs on a worker
 * thread, and onProgress, called with the context clock, moves status forward. Lock order is lock,
 * then dnsLock. The worker takes only dnsLock, so it can report DNSResolved without waiting for
 * lock.
 */
public abstract class AbstractJobTask extends Task {
	/**
	 * Taken from the task parameters' priority at the start of execute, not from the loop counter.
	 */
	protected int repetition;
	protected NxCore app;
	/**
	 * Cycle index of the job the executor agent is running; it is sent with every subscriber
	 * message.
	 */
	protected Integer groupId;
	/**
	 * Reset at the start of execute. Once a worker sets it, later repetitions skip Prepared and
	 * ResolvingDNS, and execute starts the worker at once.
	 */
	protected boolean dnsResolved;
	private Object lock;
	/**
	 * totalRtt, rttCount and maxRtt are sums built by updateStatistics and passed to
	 * logReportTask. They are cleared whenever a repetition enters Started.
	 */
	private int totalRtt;
	private int rttCount;
	private int maxRtt;
	protected Object dnsLock;
	/**
	 * Context time at which the last repetition finished, or -1 when no pause between repetitions
	 * is running.
	 */
	private long lastEnd;
	/**
	 * Default size that subclasses may overwrite before reporting a transfer.
	 */
	protected Long transferSize;
	protected TaskState status;
	protected Thread worker;
	/**
	 * Context time when DNS resolution began; also the timestamp used when caching progress logs.
	 */
	private long startStamp;
	/**
	 * Context time when the repetition entered Started, or -1 while DNS is still being resolved.
	 */
	private long resolveStart;
	/**
	 * Latest context time seen by onProgress. execute uses it as the start time when DNS is
	 * already resolved.
	 */
	private long currentTime;
	/**
	 * Both flags are cleared by execute at the start of each repetition and set under lock before
	 * lock is notified.
	 */
	private boolean repetitionDone;
	private boolean workerDone;
	
	public AbstractJobTask() {
		this.app = NxCore.getInstance();
		this.status = TaskState.Idle;
		this.lock = new Object();
		this.dnsLock = new Object();
		this.lastEnd = -1;
		this.transferSize = 1000000L;
		this.startStamp = -1;
		this.resolveStart = -1;
		this.repetitionDone = false;
		this.workerDone = false;
	}
	
	/* (non-Javadoc)
	 * @see ch.dorlevan.nxdroid.core.jobs.Task#execute(ch.dorlevan.nxdroid.core.jobs.Task.AgentTask)
	 */
	@Override
	public final void execute(AgentTask taskParams) throws InterruptedException {
		// The spec is shared, so writing repetition into it lets the worker, logs and messages see
		// the current index.
		TaskDefinition task = (TaskDefinition)taskParams.spec;
	
		this.repetition = taskParams.priority;
		this.dnsResolved = false;
		
		this.rttCount = 0;
		this.maxRtt = 0;
		this.totalRtt = 0;
		
		// Read once per execute call, so every repetition of this run reports the same group.
		this.groupId = this.app.serviceComponents.jobExecutorAgent.getCurrentJob().cycle.cycleIndex;
		
		// repetition is the 1-based repetition index, so repetition == repetitions marks the last one.
		for (int i = 1; i <= task.repetitions.intValue(); i++) {
			task.repetition = i;
			
			// Ping tasks begin the repetition only once, on the first repetition.
			if(task instanceof PingTask || task instanceof HsPingJob) {
				if (task.repetition.intValue() == 1)
					this.app.serviceComponents.jobExecutorAgent.beginRepetition();
			}
			else
				this.app.serviceComponents.jobExecutorAgent.beginRepetition();
			
			this.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_STARTED, task, null, this.groupId, task.repetition);
								
			synchronized (lock) {				
				repetitionDone = false;
				workerDone = false;
				
				// A new thread is made for each repetition, because a Java Thread can be started
				// only once.
				worker = new Thread(new TaskWorker(this, taskParams));					
				
				// On the first repetition, onProgress starts the worker later, when it moves the
				// state from Prepared to ResolvingDNS.
				if (!dnsResolved) {
					status = TaskState.Prepared;
				} else {
					// With DNS already resolved, the repetition starts at the last clock time
					// seen, and the timeout counts from this point.
					resolveStart = startStamp = currentTime;
					status = TaskState.Started;
					
					this.rttCount = 0;
					this.maxRtt = 0;
					this.totalRtt = 0;
					
					this.app.module.sessionReporter.setElapsedSeconds(resolveStart, 0L);	
					this.app.module.sessionReporter.markActivityStart((int) resolveStart, 0L);
					worker.start();
					this.app.config.logger.log("Start with DNS Resolved");
				}
				
				// Both waits release lock so onProgress and finishLog can run. workerDone is set
				// when the log is finished or on timeout. repetitionDone is set once timeBetweenRepetitions
				// has passed after the end.
				try {
					while (!workerDone)
						lock.wait();
					
					// Cleared before the pause between repetitions, so an interrupt during the
					// pause has no worker to interrupt.
					worker = null;
					
					while (!repetitionDone)
						lock.wait();
					
					status = TaskState.Idle;					
				} catch (InterruptedException e) {
					this.app.config.logger.log("RepetitionTask interrupted");
					
					if(worker != null)
						worker.interrupt();
					
					status = TaskState.Idle;
					// Rethrown to leave execute, which skips the remaining repetitions and their
					// end messages.
					throw new InterruptedException();
				}
			}
			
			// Ping tasks end the repetition only once, after the last repetition.
			if(!(task instanceof PingTask) && !(task instanceof HsPingJob))
				this.app.serviceComponents.jobExecutorAgent.endRepetition();
			
			this.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_ENDED, task, null, this.groupId, task.repetition);
		}
		if(task instanceof PingTask || task instanceof HsPingJob)
			this.app.serviceComponents.jobExecutorAgent.endRepetition();
	}

	/**
	 * Holds the work of one repetition and runs on the worker thread. Implementations end it
	 * through finishLog.
	 */
	protected abstract void runTask(AgentTask taskParams) throws InterruptedException;
	
	/**
	 * Called by onProgress under both locks on each tick while the state is Started, with the
	 * segment time.
	 */
	protected abstract void executeRepetition(AgentTask taskParams, long contextTime);
	
	/**
	 * Picks by task type how to update the sums from the traffic counters. FTP, data-transfer and
	 * web tasks add byte counts and add the segment time to rttCount. Ping and video add one count
	 * for each valid round-trip sample. Call tasks only refresh tracking.
	 */
	private void updateStatistics(TaskDefinition task, long contextTime) {
		if (task instanceof FtpTask) {
			if (((FtpTask)task).direction == NetDirection.Down) {				
				this.app.trafficStats.resetCounter(true, false);
				this.app.trafficStats.startCounter(true, false);
				this.totalRtt += this.app.trafficStats.current.downBytes;
				this.maxRtt = Math.max(this.maxRtt, this.app.trafficStats.current.downBytes);
			} else {				
				this.app.trafficStats.resetCounter(false, true);
				this.app.trafficStats.startCounter(false, true);
				this.totalRtt += this.app.trafficStats.current.upBytes;
				this.maxRtt = Math.max(this.maxRtt, this.app.trafficStats.current.upBytes);
			}
			this.rttCount += contextTime;
		} else if (task instanceof PingTask) {
			this.app.trafficStats.startTracking(true, true);
			this.app.trafficStats.refresh();
			int rtt = this.app.trafficStats.current.rttLatest;
			
			// When the current reading is zero or less, the most recent stored sample is used; a
			// sample still at zero or less is not counted.
			if(rtt <= 0)
				rtt = this.app.trafficStats.latestRtt();
			
			if(rtt > 0) {
				this.totalRtt += rtt;
				this.app.config.logger.log("### RTT: " + rtt + " AVG: " + this.totalRtt);
				this.maxRtt = Math.max(this.maxRtt, rtt);
				this.rttCount++;
			}
		} else if (task instanceof DataTransferEvent) {
			if (((DataTransferEvent)task).direction == NetDirection.Down) {				
				this.app.trafficStats.resetCounter(true, false);
				this.app.trafficStats.startCounter(true, false);
				this.totalRtt += this.app.trafficStats.current.downBytes;
				this.maxRtt = Math.max(this.maxRtt, this.app.trafficStats.current.downBytes);
			} else {				
				this.app.trafficStats.resetCounter(false, true);
				this.app.trafficStats.startCounter(false, true);
				this.totalRtt += this.app.trafficStats.current.upBytes;
				this.maxRtt = Math.max(this.maxRtt, this.app.trafficStats.current.upBytes);
			}
			this.rttCount += contextTime;
		} else if (task instanceof ch.dorlevan.nxdroid.core.jobs.specs.WebBrowsingTask) {
			// Web browsing traffic is counted only until the repetition reaches Finish.
			if (status == TaskState.Finish || status == TaskState.Finished)
				return;
			
			this.app.trafficStats.resetCounter(true, true);
			this.app.trafficStats.startCounter(true, true);				
			int rtt = (int)this.app.trafficStats.current.totalBytes;
			this.totalRtt += rtt;
			this.maxRtt = Math.max(this.maxRtt, rtt);
			this.rttCount += contextTime;
		} else if(task instanceof VideoStreamingTask) {
			this.app.trafficStats.startTracking(true, true);
			this.app.trafficStats.refresh();
			
			// Video takes only the final round-trip time, once the repetition has finished.
			if((status == TaskState.Finish || status == TaskState.Finished)) {
				int rtt = this.app.trafficStats.current.rttFinal;
				
				if(rtt <= 0)
					rtt = this.app.trafficStats.latestRttFinal();
			
				if(rtt >= 0) {
					this.totalRtt += rtt;
					this.rttCount++;
					this.maxRtt = Math.max(this.maxRtt, rtt);
					this.app.config.logger.log("### RTT: " + rtt + " AVG: " + this.totalRtt);
					
					// On the last repetition, totalRtt is divided by rttCount, which is at least 1
					// here, and the stored round-trip values are cleared.
					if(task.repetition.intValue() == task.repetitions.intValue()) {
						this.totalRtt /= rttCount;
						
						this.app.trafficStats.setRttCounter(0);
						this.app.trafficStats.current.rttFinal = 0;
					}
				}
			}
		} else if (task instanceof MoCallTask || task instanceof MobileTerminatedJob) {
			// Call tasks refresh tracking only while the repetition is still running.
			if (status != TaskState.Finish && status != TaskState.Finished) {
				this.app.trafficStats.startTracking(false, false);
				this.app.trafficStats.refresh();
			}
		}
	}
	
	@Override
	public final void onProgress(AgentTask taskParams, long contextTime, long segmentTime) {
		boolean timeout = false;
		long elapsed = -1;
		
		synchronized (lock) {	
			if(this.status == TaskState.DNSResolved)
				this.app.config.logger.log("Repetition state: DNSResolved");
			else if(this.status == TaskState.Finish)
				this.app.config.logger.log("Repetition state: Finish");
			else if(this.status == TaskState.Idle)
				this.app.config.logger.log("Repetition state: Idle");
			else if(this.status == TaskState.Prepared)
				this.app.config.logger.log("Repetition state: Prepared");
			else if(this.status == TaskState.ResolvingDNS)
				this.app.config.logger.log("Repetition state: ResolvingDns");
			else if(this.status == TaskState.Started)
				this.app.config.logger.log("Repetition state: Started");
			else if(this.status == TaskState.Finished)
				this.app.config.logger.log("Repetition state: Finished");
			else
				this.app.config.logger.log("Repetition state: Unknown");

			this.currentTime = contextTime;				
			this.app.module.sessionReporter.setCurrentTime(contextTime);
			
			TaskDefinition task = (TaskDefinition)taskParams.spec;				
			
			// An interrupted clock thread stops the worker. If the repetition had begun, it logs
			// the statistics and marks the repetition Finished.
			if (Thread.currentThread().isInterrupted()) {
				this.app.config.logger.log("Repetition thread interrupted");
				
				if(worker != null)
					worker.interrupt();

				synchronized (dnsLock) {
					if (status == TaskState.DNSResolved || status == TaskState.Started || status == TaskState.Finish) {
						updateStatistics(task, segmentTime);
						this.app.module.sessionReporter.logReportTask(this.totalRtt, this.rttCount, this.maxRtt);
						status = TaskState.Finished;
					}
				}
			} else {
				// The worker is started here rather than in execute, so DNS resolution time counts
				// from this tick.
				if (status == TaskState.Prepared) {
					startStamp = contextTime;
					resolveStart = -1;
					status = TaskState.ResolvingDNS;
					
					if (task.repetition.intValue() == 1)
						this.app.module.sessionReporter.openReportTask((int) contextTime);
					
					worker.start();
					this.app.config.logger.log("Start resolving DNS: " + contextTime);
				}
				
				// timeout acts as a time limit in context time units, and zero or less
				// disables it. Elapsed counts from segment start when Started, otherwise from when
				// resolution began. E.g. with start 1000, now 6000 and limit 5000, the task times
				// out.
				if (status == TaskState.Started || status == TaskState.ResolvingDNS) {
					
					if(status == TaskState.Started)
						elapsed = contextTime - resolveStart;
					
					if(status == TaskState.ResolvingDNS)
						elapsed = contextTime - startStamp;
					
					if (task.timeout.intValue() > 0 && elapsed >= task.timeout.intValue()) {
						this.app.config.logger.log(StringUtils.format("Task timeout: %d (%d)", contextTime, elapsed));
						
						// The timeout is acted on only while a worker exists. The worker is
						// interrupted, the result is saved as Timeout, calls are hung up, and
						// execute is released.
						if(worker != null) {
							if(!worker.isInterrupted())
								worker.interrupt();
							
							this.app.module.sessionReporter.setTransferResult(TaskStatus.Timeout);
							
							if(task instanceof MoCallTask || task instanceof MobileTerminatedJob)
								app.utilities.callControl.endCall();
							
							this.app.config.logger.log("Saving timeout log...");							
							this.app.module.sessionReporter.saveReportTaskData(null, false);
							
							synchronized (dnsLock) {
								status = TaskState.Finish;
							}
							
							// Set here because finishLog returns early once status is Finish, so
							// the worker cannot release execute itself.
							workerDone = true;
							lock.notify();
							
							this.app.subscribers.executorAgentSubscriber.post(ExecutorAgentSubscriber.Message.MSG_NEW_INFO, task, "Repetition timeout", this.groupId, task.repetition);
						}
						// Stops the Finish branch below from logging statistics a second time on
						// this tick.
						timeout = true;
					}
				}				
				
				synchronized (dnsLock) {
					// The worker sets DNSResolved and waits on dnsLock. This branch records the
					// start time, clears the sums and wakes the worker.
					if (status == TaskState.DNSResolved) {
						resolveStart = contextTime;
						status = TaskState.Started;
						this.rttCount = 0;
						this.maxRtt = 0;
						this.totalRtt = 0;
											
						this.app.module.sessionReporter.setElapsedSeconds(resolveStart, segmentTime);	
						this.app.module.sessionReporter.markActivityStart((int) resolveStart, segmentTime);
						dnsLock.notify();
						updateStatistics(task, segmentTime);
					} else if (status == TaskState.Started) {
						updateStatistics(task, segmentTime);
						executeRepetition(taskParams, segmentTime);
					} else if (status == TaskState.Finish || status == TaskState.Finished) {
						if (status == TaskState.Finish) {
							if(!timeout) {
								updateStatistics(task, segmentTime);
								this.app.module.sessionReporter.logReportTask(this.totalRtt, this.rttCount, this.maxRtt);
							}
														
							// lastEnd starts the time between repetitions.
							lastEnd = contextTime;
							this.app.config.logger.log("Task ended: " + this.lastEnd);
							status = TaskState.Finished;
							
							// The report opened on repetition 1 is closed only after the last
							// repetition.
							if (task.repetition.intValue() == task.repetitions.intValue())
								this.app.module.sessionReporter.closeReportTask();
						}
						
						// Release execute once timeBetweenRepetitions has passed. E.g. with lastEnd 10000 and
						// timeBetweenRepetitions 2000, this happens at contextTime 12000 or later.
						if (status == TaskState.Finished && contextTime-lastEnd >= task.timeBetweenRepetitions.intValue()) {
							repetitionDone = true;
							lock.notify();
							lastEnd = -1;
							
							this.app.config.logger.log("Time between repetitions ended: " + contextTime);
						}
					}
				}
			}
		}
	}

	/**
	 * Caches log with the DNS start stamp; taking lock keeps it from interleaving with onProgress.
	 */
	public final void saveProgressLog(Entity log) {
		synchronized (lock) {
			this.app.module.sessionReporter.cacheEntity(log, this.startStamp);
		}
	}
	
	/**
	 * Called by the worker to save log and end the repetition. It does nothing once a timeout or
	 * an earlier call has moved status to Finish.
	 */
	public final void finishLog(Entity log) {
		synchronized (lock) {
			synchronized(dnsLock) {
				if (status == TaskState.Finish || status == TaskState.Finished) {
					this.app.config.logger.log("finishLog. ExecutionStatus === " + status);
					return;
				}
			}

			try {
				// An interrupt here skips the save and leaves status and workerDone unchanged.
				checkInterrupted();
				this.app.config.logger.log("Saving finished log...");				
				this.app.module.sessionReporter.saveReportTaskData(log, false);
				
				synchronized (dnsLock) {
					status = TaskState.Finish;
				}
				
				// workerDone is set only while a worker reference exists; execute clears that
				// reference after its first wait.
				if(worker != null) {
					workerDone = true;
					lock.notify();
				}
			} catch (IllegalStateException e) {
				// Ends the repetition even though the log was not saved.
				synchronized (dnsLock) {
					status = TaskState.Finish;
				}
				
				if(worker != null) {
					workerDone = true;
					lock.notify();
				}
				return;
			} catch (InterruptedException e) {
				// log not saved, the task was interrupted
				this.app.config.logger.log("log not saved, the task was interrupted");
			}
		}
	}
}
