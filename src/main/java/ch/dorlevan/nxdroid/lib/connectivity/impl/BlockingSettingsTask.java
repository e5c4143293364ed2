package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.content.ComponentName;
import android.content.Intent;

import ch.dorlevan.nxdroid.core.NxCore;

/**
 * Opens the tethering and hotspot settings for the Wi-Fi hotspot warning.
 */
final class BlockingSettingsTask implements Runnable {

	final BlockingSettingsFix o;
	final NxCore c;

	BlockingSettingsTask(BlockingSettingsFix o, NxCore c) {
		this.o = o;
		this.c = c;
	}

	@Override
	public final void run() {
		try {
			Intent i = new Intent();
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
			c.appContext.startActivity(i);
		} catch (Exception e) {
		}
		// Set even when the launch failed, so the waiting executeFix is released.
		o.result.setValue(false);
	}

}
