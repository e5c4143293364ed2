/*
 * Host callback that shows the end-user licence agreement on request.
 */
package ch.dorlevan.nxdroid.app.ui.settings;

public interface EulaListener {

	public void showEula();

}
