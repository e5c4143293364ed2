/*
 * Runs on the handler's thread to open the airplane mode settings screen as a new task, then hands
 * false to the blocked AirplaneModeFix through its waiter field.
 */
package ch.dorlevan.nxdroid.lib.connectivity.impl;

import android.content.Intent;

import ch.dorlevan.nxdroid.core.NxCore;

final class AirplaneModeTask implements Runnable {
    final AirplaneModeFix fix;
    final NxCore core;

    AirplaneModeTask(AirplaneModeFix fix, NxCore core) {
        this.fix = fix;
        this.core = core;
    }

    @Override
    public final void run() {
        try {
            Intent dialogIntent = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            core.appContext.startActivity(dialogIntent);
        } catch (Exception e) {
            // Fallback when the dedicated airplane mode screen cannot be started: the general
            // settings screen is opened instead.
            Intent dialogIntent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            core.appContext.startActivity(dialogIntent);
        }

        fix.waiter.setValue(false);
    }

}
