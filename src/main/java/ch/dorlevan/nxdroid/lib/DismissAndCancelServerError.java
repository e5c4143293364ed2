/*
 * Closes the server-error dialog and finishes activation with result 0, the same outcome as the
 * other cancel runnables.
 */
package ch.dorlevan.nxdroid.lib;

final class DismissAndCancelServerError implements Runnable {
	final LicenseActivator owner;
	final MessageDialog dialog;
	
	DismissAndCancelServerError(LicenseActivator owner, MessageDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void run() {
		dialog.dismiss();
		owner.finishWithResult(0);
	}
}
