/*
 * Closes its dialog and ends licence activation with result 0, which also unregisters the
 * activator from licence broadcasts.
 */
package ch.dorlevan.nxdroid.lib;

final class DismissAndCancel implements Runnable {
	final LicenseActivator owner;
	final MessageDialog dialog;
	
	DismissAndCancel(LicenseActivator owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		dialog.dismiss();
		owner.finishWithResult(0);
	}
}
