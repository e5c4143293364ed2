/*
 * Creates the screen, device, traffic, location, subscriber, telephony, system and signal monitors
 * and reporters, plus the system KPI task, once per ServiceComponents, which builds this holder in
 * its constructor. NxCore.stop unregisters screenMonitor and stops signalMonitor and
 * telephonyTracker before it discards the parent. offsetProvider and eventListener are not created
 * here and start null.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.events.EventListener;
import ch.dorlevan.nxdroid.core.pcap.OffsetProvider;
import ch.dorlevan.nxdroid.core.service.monitor.DeviceInfoReporter;
import ch.dorlevan.nxdroid.core.service.monitor.LocationReporter;
import ch.dorlevan.nxdroid.core.service.monitor.ObtainSystemKpisTask;
import ch.dorlevan.nxdroid.core.service.monitor.ScreenStateMonitor;
import ch.dorlevan.nxdroid.core.service.monitor.SignalMonitor;
import ch.dorlevan.nxdroid.core.service.monitor.SubscriberReporter;
import ch.dorlevan.nxdroid.core.service.monitor.SystemInfoReporter;
import ch.dorlevan.nxdroid.core.service.monitor.TelephonyTracker;
import ch.dorlevan.nxdroid.core.service.monitor.TrafficMonitor;

/**
 * Component holders for the service monitors.
 * 
 * It does not guarantee thread safety.
 */
public final class ServiceSubcomponents {

	/**
	 * Back reference to the owning ServiceComponents, set once in the constructor.
	 */
	final ServiceComponents parent;

	public ScreenStateMonitor screenMonitor;
	public DeviceInfoReporter deviceInfoReporter;
	public TrafficMonitor trafficMonitor;
	public LocationReporter locationReporter;
	public SubscriberReporter subscriberReporter;
	/**
	 * Stopped by NxCore.stop; the comment on NxCore's outOfService flag names this tracker's
	 * ServiceStateListener as its keeper.
	 */
	public TelephonyTracker telephonyTracker;
	public SystemInfoReporter systemInfoReporter;
	public SignalMonitor signalMonitor;
	public OffsetProvider offsetProvider;
	public EventListener eventListener;
	public ObtainSystemKpisTask systemKpisTask;

	public ServiceSubcomponents(ServiceComponents parent) {
		this.parent = parent;

		screenMonitor = new ScreenStateMonitor();
		deviceInfoReporter = new DeviceInfoReporter();
		trafficMonitor = new TrafficMonitor();
		locationReporter = new LocationReporter();
		subscriberReporter = new SubscriberReporter();
		telephonyTracker = new TelephonyTracker();
		systemInfoReporter = new SystemInfoReporter();
		signalMonitor = new SignalMonitor();
		offsetProvider = null;
		eventListener = null;
		systemKpisTask = new ObtainSystemKpisTask();
	}
}
