/*
 * Host callbacks a fragment uses to show or hide configuration-refresh progress.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

public interface ConfigurationListener {

	public void showProgress();

	public void hideProgress();

}
