package ch.dorlevan.nxdroid.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton class containing the default settings of the application.
 */
public final class AppSettings {
	
	/** The shared preferences file used to initialize settings values. */
	private SharedPreferences prefs = null;
	
	/** Singleton case, avoid instantiation outside the holder. */
	AppSettings() {}
	
	/** Retrieves an instance of this class.
	 * 
	 * @param  context The Context that is trying to get the
	 *                 instance. Should not be null, otherwise it will
	 *                 not be able to read the app settings from the
	 *                 preferences.
	 * @return An instance of the settings for the app.
	 */
	public static AppSettings getInstance(final Context context) {
		// The singleton still needs to load the preferences file.
		if ( SettingsHolder.instance.prefs == null ) {
			SettingsHolder.instance.prefs =
				context.getSharedPreferences( "NxSettingsPrefs", 0 );
		}
		return SettingsHolder.instance;
	}
	
	/** Checks the user consent for the eula.
	 * 
	 * @return True if the eula was accepted, false if
     *         the user has not accepted the eula yet.
	 */
	public final boolean isEulaAccepted() {
		return prefs != null ?
				prefs.getBoolean( "eula_accepted", false ) : false;
	}
	
	/** Registers the user consent to the eula. */
	public final void acceptEula() {
		if ( prefs != null ) {
			final SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean( "eula_accepted", true );
			edit.commit();
		}
	}
	
	/**
	 * Returns whether the warning about data consumption should be displayed.
	 */
	public final boolean isDataWarningEnabled() {
		return prefs != null ? prefs.getBoolean( "warning_data_consumption", true ) : false;
	}
	
	public final void disableDataWarning() {
		if ( prefs != null ) {
			final SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean( "warning_data_consumption", false );
			edit.commit();
		}
	}
	
}
