/*
 * Bound Android service that exposes a Messenger. onCreate builds the OemRilSender that
 * RilMessageHandler uses, and onBind returns the messenger's binder so clients can send RIL
 * requests and receive replies.
 */
package ch.dorlevan.nxdroid.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import ch.dorlevan.nxdroid.core.util.ril.OemRilSender;

public class NxRilService extends Service {
	
	OemRilSender ril = null;
	
	final Messenger messenger = new Messenger(new RilMessageHandler(this));

	@Override
	public IBinder onBind(Intent argIntent) {
		return messenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		Log.d("NxDroid", "NxService onCreate");

		ril = new OemRilSender();

	}
	
	@Override
	public void onDestroy() {
		Log.d("NxDroid", "NxService onDestroy");
	}
	
}
