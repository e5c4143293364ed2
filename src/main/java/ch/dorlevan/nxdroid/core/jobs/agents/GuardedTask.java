package ch.dorlevan.nxdroid.core.jobs.agents;

import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.jobs.JobExecutorAgent;
import ch.dorlevan.nxdroid.core.pcap.OffsetProvider;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.Status;

/**
 * An agent that looks up the offset provider before and, unless running as
 * passive module, after execution.
 */
public final class GuardedTask extends JobExecutorAgent {
	
	/**
	 * @param license the license to be executed
	 * @param origin the event origin
	 */
	public GuardedTask(License2 license, Status origin) {
		super(license, origin);
	}
	
	/**
	 * Runs before execution; it reads the capture's offset provider.
	 */
	@Override protected final void prepare() {
		OffsetProvider provider = app.serviceComponents.subcomponents.offsetProvider;
	}

	@Override protected final void finish() {
		// In passive-module mode the finishing step does nothing.
		if (!NxSettings.isPassiveModule()) {
			OffsetProvider provider = app.serviceComponents.subcomponents.offsetProvider;
		}
	}
}
