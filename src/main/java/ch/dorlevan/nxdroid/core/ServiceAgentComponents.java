/*
 * Creates one instance of each job parser and job task whenever a ServiceComponents is
 * constructed. Because NxCore.start builds a new ServiceComponents on each start, every start gets
 * a fresh set, and NxCore.stop drops it with its parent. The parent reference leads back to the
 * service components and, through them, to NxCore.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.jobs.JobXmlParser;
import ch.dorlevan.nxdroid.core.jobs.PullJobXmlParser;
import ch.dorlevan.nxdroid.core.executor.mtc.FtpJobTask;
import ch.dorlevan.nxdroid.core.executor.mtc.HsPingJobTask;
import ch.dorlevan.nxdroid.core.executor.mtc.HttpJobTask;
import ch.dorlevan.nxdroid.core.executor.mtc.JobRunner;
import ch.dorlevan.nxdroid.core.executor.mtc.MobileTerminatedCallTask;
import ch.dorlevan.nxdroid.core.executor.mtc.OutgoingCallTask;
import ch.dorlevan.nxdroid.core.executor.mtc.PdpTestJob;
import ch.dorlevan.nxdroid.core.executor.mtc.PingTask;
import ch.dorlevan.nxdroid.core.executor.mtc.WebBrowsingTask;
import ch.dorlevan.nxdroid.core.executor.mtc.YouTubeStreamAgent;

/**
 * Component holders for the job parsing and job tasks.
 * 
 * It does not guarantee thread safety.
 */
public final class ServiceAgentComponents {

	/**
	 * Back reference to the owning ServiceComponents, set once in the constructor.
	 */
	final ServiceComponents parent;
	
	public JobXmlParser jobXmlParser;
	public JobRunner jobRunner;
	public PdpTestJob pdpTestJob;
	public FtpJobTask ftpJobTask;
	public PingTask pingTask;
	/**
	 * This second ping slot holds an HsPingJobTask behind the PingTask type, so it is a different
	 * class from the one in pingTask.
	 */
	public PingTask pingTaskSecondary;
	public HttpJobTask httpJobTask;
	public WebBrowsingTask webBrowsingTask;
	public OutgoingCallTask outgoingCallTask;
	public MobileTerminatedCallTask mobileCallTask;
	public YouTubeStreamAgent youTubeStreamAgent;
	
	public ServiceAgentComponents(ServiceComponents parent) {
		this.parent = parent;

		// The field is typed as JobXmlParser, so every reader of it gets the PullJobXmlParser chosen
		// here.
		jobXmlParser = new PullJobXmlParser();
		jobRunner = new JobRunner();
		pdpTestJob = new PdpTestJob();
		ftpJobTask = new FtpJobTask();
		pingTask = new PingTask();
		pingTaskSecondary = new HsPingJobTask();
		httpJobTask = new HttpJobTask();
		webBrowsingTask = new WebBrowsingTask();
		outgoingCallTask = new OutgoingCallTask();
		mobileCallTask = new MobileTerminatedCallTask();
		youTubeStreamAgent = new YouTubeStreamAgent();
	}
	
}
