/*
 * Creates the cell reporter, the cell info reporter and the process monitor for the runtime passed
 * in, and keeps a reference back to that runtime.
 */
package ch.dorlevan.nxdroid.core;

import ch.dorlevan.nxdroid.core.service.monitor.CellInfoReporter;
import ch.dorlevan.nxdroid.core.service.monitor.CellReporter;
import ch.dorlevan.nxdroid.core.service.monitor.ProcessMonitor;
import ch.dorlevan.nxdroid.core.service.monitor.AppTrafficMonitor;

public final class RuntimeComponents {
	/**
	 * Back reference to the owning runtime, set once in the constructor.
	 */
	final AbstractNxCoreRuntime runtime;

	public AppTrafficMonitor appTrafficMonitor;
	public CellReporter cellReporter;
	public CellInfoReporter cellInfoReporter;
	public ProcessMonitor processMonitor;
	
	public RuntimeComponents(AbstractNxCoreRuntime runtime) {
		this.runtime = runtime;
		
		// appTrafficMonitor starts null, so readers must check it.
		appTrafficMonitor = null;
		cellReporter = new CellReporter();
		cellInfoReporter = new CellInfoReporter();
		processMonitor = new ProcessMonitor();
	}
	
}
