/*
 * Creates one instance of each subscriber when NxCore.create builds the singleton, so the
 * subscribers exist before any service starts. Since create builds the registry only once per
 * process, they and any listeners added to them persist across calls to start and stop. The public
 * fields expose each subscriber. The package-private executorListenerCache is wired in by
 * NxCore.create, which adds it as a listener of executorAgentSubscriber once the registry exists.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.subscribers.BackgroundMonitoringSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.CacheSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.CapabilitiesSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ConnectivityTestSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentListenerCache;
import ch.dorlevan.nxdroid.core.subscribers.ExecutorAgentSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.JobListSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.LicenseExpiredSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.LogWriterAgentSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ReportSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ServerCommSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ServerHeatMapsSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.ServiceLifeCycleSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.UpdateAvailableSubscriber;
import ch.dorlevan.nxdroid.core.subscribers.UploadLogsSubscriber;

/**
 * Component holder for broadcasters and observers.
 * 
 * It does not guarantee thread safety.
 */
public final class SubscriberRegistry {
	/**
	 * Back reference to the singleton, set while NxCore.create is still building the instance.
	 */
	final NxCore core;

	public JobListSubscriber jobListSubscriber;
	public CacheSubscriber cacheSubscriber;
	public ServerCommSubscriber serverCommSubscriber;
	public ServiceLifeCycleSubscriber serviceLifeCycleSubscriber;
	public UploadLogsSubscriber uploadLogsSubscriber;
	public LicenseExpiredSubscriber licenseExpiredSubscriber;
	public BackgroundMonitoringSubscriber backgroundMonitoringSubscriber;
	public CapabilitiesSubscriber capabilitiesSubscriber;
	public UpdateAvailableSubscriber updateAvailableSubscriber;
	public LogWriterAgentSubscriber logWriterAgentSubscriber;
	public ConnectivityTestSubscriber connectivityTestSubscriber;
	/**
	 * NxCore.create adds executorListenerCache to this subscriber, so both must be created here
	 * before create reaches that step.
	 */
	public ExecutorAgentSubscriber executorAgentSubscriber;
	public ReportSubscriber reportSubscriber;
	public ServerHeatMapsSubscriber serverHeatMapsSubscriber;

	/**
	 * Package-private; NxCore.create registers it on executorAgentSubscriber right after this
	 * constructor returns, and no code here removes it.
	 */
	ExecutorAgentListenerCache executorListenerCache;

	public SubscriberRegistry(NxCore core) {
		this.core = core;

		jobListSubscriber = new JobListSubscriber();
		cacheSubscriber = new CacheSubscriber();
		serverCommSubscriber = new ServerCommSubscriber();
		serviceLifeCycleSubscriber = new ServiceLifeCycleSubscriber();
		uploadLogsSubscriber = new UploadLogsSubscriber();
		licenseExpiredSubscriber = new LicenseExpiredSubscriber();
		backgroundMonitoringSubscriber = new BackgroundMonitoringSubscriber();
		capabilitiesSubscriber = new CapabilitiesSubscriber();
		updateAvailableSubscriber = new UpdateAvailableSubscriber();
		logWriterAgentSubscriber = new LogWriterAgentSubscriber();
		connectivityTestSubscriber = new ConnectivityTestSubscriber();
		executorAgentSubscriber = new ExecutorAgentSubscriber();
		reportSubscriber = new ReportSubscriber();
		serverHeatMapsSubscriber = new ServerHeatMapsSubscriber();
		
		executorListenerCache = new ExecutorAgentListenerCache();
	}

}
