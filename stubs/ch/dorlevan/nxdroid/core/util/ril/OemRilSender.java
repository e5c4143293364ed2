// Stand-in for the device's OEM RIL hook (the hidden TelephonyManager.invokeOemRilRequestRaw,
// open only to system apps on vendor builds): NxRilService sends command 1 or 0 through it. The
// command goes out as a 4-byte big-endian int; where the hook is missing or refused, as on any
// normal build and under Robolectric, the result is -1.
package ch.dorlevan.nxdroid.core.util.ril;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;

public final class OemRilSender {
    private final TelephonyManager telephony;

    public OemRilSender() {
        Context context = null;
        try {
            // The running application, as the framework's ActivityThread knows it.
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
        }
        telephony = context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * @return the hook's result (the length of the answer, or a negative error), -1 without a hook
     */
    public int sendRilCommand(int command) {
        if (telephony == null) {
            return -1;
        }
        try {
            Method m = TelephonyManager.class.getMethod("invokeOemRilRequestRaw", byte[].class, byte[].class);
            byte[] request = ByteBuffer.allocate(4).putInt(command).array();
            byte[] response = new byte[256];
            return (Integer) m.invoke(telephony, request, response);
        } catch (Exception e) {
            return -1;
        } catch (LinkageError e) {
            return -1;
        }
    }
}
