/*
 * Closes the invalid-licence dialog, then reports result 0 through the activator, which stops
 * listening for licence status.
 */
package ch.dorlevan.nxdroid.lib;

final class DismissAndCancelInvalid implements Runnable {
	final LicenseActivator owner;
	final MessageDialog dialog;
	
	DismissAndCancelInvalid(LicenseActivator owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		dialog.dismiss();
		owner.finishWithResult(0);
	}
}
