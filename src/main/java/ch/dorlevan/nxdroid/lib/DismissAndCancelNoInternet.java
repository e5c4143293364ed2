/*
 * Closes the no-connectivity dialog and finishes activation with result 0, so the callback learns
 * the licence was not activated.
 */
package ch.dorlevan.nxdroid.lib;

final class DismissAndCancelNoInternet implements Runnable {
	final LicenseActivator owner;
	final MessageDialog dialog;
	
	DismissAndCancelNoInternet(LicenseActivator owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		dialog.dismiss();
		owner.finishWithResult(0);
	}
}
