/*
 * Closes the reminder dialog and moves the activator from state 2 to 3, so the recheck tests
 * connectivity instead of reshowing the reminder.
 */
package ch.dorlevan.nxdroid.lib;

final class DismissAndRecheck implements Runnable {
	final LicenseActivator owner;
	final MessageDialog dialog;
	
	DismissAndRecheck(LicenseActivator owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		dialog.dismiss();
		owner.state = 3;
		owner.checkLicense();
	}
}
