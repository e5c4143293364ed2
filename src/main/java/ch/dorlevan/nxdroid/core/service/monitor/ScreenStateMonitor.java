package ch.dorlevan.nxdroid.core.service.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import ch.dorlevan.nxdroid.core.NxCore;

/**
 * Keeps NxCore.connected equal to the screen state: true while the screen is on. Registered when
 * the service holder is built; NxCore.stop unregisters it.
 */
public final class ScreenStateMonitor extends BroadcastReceiver {

	private final Context context = NxCore.getInstance().appContext;

	public ScreenStateMonitor() {
		PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		NxCore.connected = power.isScreenOn();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(this, filter);
	}

	@Override
	public final void onReceive(Context c, Intent intent) {
		NxCore.connected = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
	}

	public final void unregister() {
		context.unregisterReceiver(this);
	}
}
