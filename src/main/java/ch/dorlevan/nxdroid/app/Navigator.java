package ch.dorlevan.nxdroid.app;

/**
 * Interface that allows the navigation to other views from the fragment.
 *
 */
public interface Navigator {
	/**
	 * Navigates to the activity specified by 'activityClass'.
	 * @param activityClass The target navigation activity.
	 */
	void navigateTo(Class activityClass);
}
