package ch.dorlevan.nxdroid.lib.service;

import android.content.Context;
import android.content.Intent;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.subscribers.UpdateAvailableSubscriber;

/**
 * Re-broadcasts update progress and results to this app's package only. It uses the VERSION_NAME,
 * UPDATE_SIZE, UPDATE_PROGRESS, UPDATE_FILENAME and UPDATE_URL extras.
 */
final class UpdateListener implements UpdateAvailableSubscriber.Listener {
	final NxDroidService service;

	// -- constructors -----------------------------------------------

	UpdateListener(NxDroidService service) {
		this.service = service;
	}

	// -- methods ------------------------------------------------

	@Override
	public final void onUpdateFail(String versionName) {
		final Context applicationContext = service.getApplicationContext();

		// Create intent
		final Intent intent = new Intent();
		intent.setAction("NxService.NXDROID_UPDATE_FAILED");
		intent.setPackage(applicationContext.getPackageName());
		intent.putExtra("VERSION_NAME", versionName);

		applicationContext.sendBroadcast(intent);
	}

	@Override
	public final void onDownloadProgress(String versionName,
			Integer updateSize, Integer downloadProgress) {
		final Context applicationContext = service.getApplicationContext();

		// Create intent
		final Intent intent = new Intent();
		intent.setAction("NxService.NXDROID_UPDATE_PROGRESS");
		intent.setPackage(applicationContext.getPackageName());
		intent.putExtra("VERSION_NAME", versionName);
		// The casts unbox, so a null size or progress throws NullPointerException before anything
		// is sent.
		intent.putExtra("UPDATE_SIZE", (int) updateSize);
		intent.putExtra("UPDATE_PROGRESS", (int) downloadProgress);

		applicationContext.sendBroadcast(intent);
	}

	@Override
	public final void onUpdateReady(String versionName, String updateFilename) {
		final Context applicationContext = service.getApplicationContext();

		// Create intent
		final Intent intent = new Intent();
		intent.setAction("NxService.NXDROID_UPDATE_READY");
		intent.setPackage(applicationContext.getPackageName());
		intent.putExtra("VERSION_NAME", versionName);
		intent.putExtra("UPDATE_FILENAME", updateFilename);

		applicationContext.sendBroadcast(intent);
		
		try{
		    // DAOs are flushed only after the ready broadcast is sent. A failure is logged, not
		    // rethrown.
		    NxCore.getInstance().runtime.flush();
		}catch(Exception e){
		    NxCore.getInstance().config.logger.log("Exception flushing daos because of an update: "  + e);
		}
	}

	@Override
	public final void onUpdateAvailable(String versionName, String downloadUri,
			Integer updateSize) {
		final Context applicationContext = service.getApplicationContext();

		// Create intent
		final Intent intent = new Intent();
		intent.setAction("NxService.NXDROID_UPDATE_AVAILABLE");
		intent.setPackage(applicationContext.getPackageName());
		intent.putExtra("VERSION_NAME", versionName);
		intent.putExtra("UPDATE_URL", downloadUri);
		// A null size throws here as well, before the broadcast.
		intent.putExtra("UPDATE_SIZE", (int) updateSize);

		applicationContext.sendBroadcast(intent);
	}
}
