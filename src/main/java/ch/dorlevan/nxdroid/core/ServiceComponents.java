/*
 * Holds the per-service components. NxCore.start builds a new one on each start, attaches the
 * Service and sets locationControl; NxCore.stop stops its monitors and providers, then drops the
 * whole tree. The constructor passes itself as parent to the measurement, subcomponent and agent
 * holders so they can reach back. It also creates the pcap dumpers, the logging and cleanup
 * agents, the package helper, two BlockingValue signals, the call detector and the tick tracker.
 */
package ch.dorlevan.nxdroid.core;

import android.app.Service;
import android.webkit.WebView;

import ch.dorlevan.nxdroid.core.jobs.JobExecutorAgent;
import ch.dorlevan.nxdroid.core.logging.BackgroundMonitor;
import ch.dorlevan.nxdroid.core.logging.EventProcessorAgent;
import ch.dorlevan.nxdroid.core.logging.LoggingAgent;
import ch.dorlevan.nxdroid.core.logging.SessionCleaner;
import ch.dorlevan.nxdroid.core.pcap.PcapDumper;
import ch.dorlevan.nxdroid.core.service.MessengerBridge;
import ch.dorlevan.nxdroid.core.service.TickTracker;
import ch.dorlevan.nxdroid.core.service.location.LocationControl;
import ch.dorlevan.nxdroid.core.util.CallDetector;
import ch.dorlevan.nxdroid.core.util.PackageHelper;
import ch.dorlevan.util.concurrent.BlockingValue;

/**
 * Root component holder of a running service. This object exposes the
 * reference to the {@link Service} and to {@link NxCore}.
 * 
 * It does not guarantee thread safety.
 */
public final class ServiceComponents {
	final NxCore core;

	public ServiceMeasurementComponents measurementComponents;
	public MessengerBridge messengerBridge;
	/**
	 * Null when constructed; NxCore.start assigns it right afterwards and then reads preferences
	 * and directories through it.
	 */
	public Service service;
	public ServiceSubcomponents subcomponents;
	public ServiceAgentComponents agentComponents;
	public JobExecutorAgent jobExecutorAgent;
	public PcapDumper pcapDumper;
	public PcapDumper pcapDumperAlt;
	public LoggingAgent loggingAgent;
	public EventProcessorAgent eventProcessor;
	public BackgroundMonitor backgroundMonitor;
	public SessionCleaner sessionCleaner;
	public LocationControl locationControl;
	public PackageHelper packageHelper;
	public WebView webView;
	
	/**
	 * Each signal gets its own BlockingValue, created fresh with every ServiceComponents.
	 */
	public BlockingValue timeoutSignal;
	public BlockingValue readySignal;

	public CallDetector callDetector;
	public TickTracker tickTracker;

	public ServiceComponents(NxCore core) {
		this.core = core;
		
		service = null;
		measurementComponents = new ServiceMeasurementComponents(this);
		messengerBridge = new MessengerBridge();
		subcomponents = new ServiceSubcomponents(this);
		agentComponents = new ServiceAgentComponents(this);
		// jobExecutorAgent, eventProcessor, backgroundMonitor, locationControl and webView start
		// null. NxCore.start assigns locationControl and NxCore.stop clears it.
		jobExecutorAgent = null;
		pcapDumper = new PcapDumper();
		pcapDumperAlt = new PcapDumper();
		loggingAgent = new LoggingAgent();
		sessionCleaner = new SessionCleaner();
		// Reads core.appContext, which NxCore.create sets before start can build this object.
		packageHelper = new PackageHelper(core.appContext);
		
		timeoutSignal = new BlockingValue();
		readySignal = new BlockingValue();
		
		callDetector = new CallDetector();
		tickTracker = new TickTracker();
	}
}
