package ch.dorlevan.nxdroid.app;

/** 
 * Singleton implementation that waits for the first call and retrieves the 
 * application settings as a new instance. Loading the shared preferences to
 * populate the object is then demanded to the getInstance method.
 */
final class SettingsHolder {

	/** The singleton instance of the application settings. */
	static final AppSettings instance = new AppSettings();
	
}
