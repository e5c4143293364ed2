package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.NxSettings;
import ch.dorlevan.nxdroid.core.service.ServiceLogic;

import java.lang.reflect.Field;

/**
 * Makes the next upload due now. It stores the current time in NxSettings and zeroes
 * ServiceLogic's private field "lastNetworkCheck", so the next idle tick runs the 30-minute
 * upload check.
 */
final class ResetUploadDelayAction implements Runnable {
    final DiagnosticsPanel outer;

    ResetUploadDelayAction(DiagnosticsPanel panel) {
        outer = panel;
    }

    @Override
    public final void run() {
        NxSettings.setRandomSendSeconds(System.currentTimeMillis());

        try {
            // Reflection depends on the field name "lastNetworkCheck". If that name changes, the
            // exception is printed and only the NxSettings value is updated.
            Field f = ServiceLogic.class.getDeclaredField("lastNetworkCheck");
            f.setAccessible(true);
            f.setLong(outer.core.runtime.serviceLogic, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
