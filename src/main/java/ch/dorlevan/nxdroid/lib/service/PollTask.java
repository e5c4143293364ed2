package ch.dorlevan.nxdroid.lib.service;

final class PollTask implements Runnable{
	final NxDroidService service;
	
	// -- constructors -----------------------------------------------

	PollTask(NxDroidService service) {
		this.service = service;
	}
	
	// -- methods ------------------------------------------------
	
	@Override
	public final void run() {
		// Runs on NxDroidService's executor. An exception thrown here cancels all later polls.
		service.core.runtime.serviceLogic.onTick();		
	}
}
