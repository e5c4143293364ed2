package ch.dorlevan.nxdroid.core.logging;

/**
 * Handles the maintenance of the coverage tables.
 */
final class MaintenanceTask implements Runnable
{
	
	/** The controller. */
	final SessionTracker controller;
	
	/**
	 * Instantiates a new maintenance task.
	 *
	 * @param parent the parent
	 */
	MaintenanceTask(SessionTracker parent)
	{
		controller = parent;
	}
	
	/**
	 * Trims the 2G, 3G and 4G coverage tables.
	 */
	@Override
	public void run()
	{
		controller.trimCoverage2g();
		controller.trimCoverage3g();
		controller.trimCoverage4g();
	}
}
