/*
 * Maps Android telephony call states and integer call error and disconnect cause codes to text for
 * logging or display. Each method is one switch over its argument. Call states are matched against
 * TelephonyManager constants. Most error and cause codes are resolved through one shared
 * StringLookup instance, and a few return literal text. Codes without a case fall back to their
 * decimal digits instead of failing, and the only state the class keeps is the lookup helper.
 */
package ch.dorlevan.nxdroid.core.util;

import android.telephony.TelephonyManager;

/**
 * 
 * Description for some often occurring call error codes
 * 
 */
public final class CallCodes {
    /**
     * Created once when the class loads and shared by describeErrorCode and
     * describeDisconnectCause.
     */
    private static StringLookup helper = new StringLookup();

    /**
     * Handles only TelephonyManager's three call states; any other int, such as a value the
     * platform adds later, yields "Unknown" rather than a number.
     */
    public static String describeCallState(int state) {
        switch (state) {
        case TelephonyManager.CALL_STATE_RINGING:
            return "Ringing";
        case TelephonyManager.CALL_STATE_OFFHOOK:
            return "Offhook";
        case TelephonyManager.CALL_STATE_IDLE:
            return "Idle";
        default:
            return "Unknown";
        }
    }

    /**
     * Covers a sparse set of codes: -1, 0, 1, a handful between 16 and 68, 240 to 243, 1000 to
     * 1009 and 65535. For example, 55 has no case and returns "55".
     */
    public static String describeErrorCode(int code) {
        switch (code) {
        case -1:
            return helper.lookup("");

        case 0:
            return helper.lookup("");

        case 1:
            return helper.lookup("");

        case 16:
            return helper.lookup("");
        case 17:
            return helper.lookup("");

        // The only case in this table that returns literal text instead of going through the
        // lookup helper.
        case 19:
            return "User alerting no answer";

        case 22:
            return helper.lookup("");

        case 30:
            return helper.lookup("");

        case 31:
            return helper.lookup("");

        case 34:
            return helper.lookup("");

        case 41:
            return helper.lookup("");

        case 42:
            return helper.lookup("");

        case 44:
            return helper.lookup("");

        case 49:
            return helper.lookup("");

        case 58:
            return helper.lookup("");

        case 68:
            return helper.lookup("");

        case 240:
            return helper.lookup("");

        case 241:
            return helper.lookup("");

        case 242:
            return helper.lookup("");

        case 243:
            return helper.lookup("");

        case 1000:
            return helper.lookup("");

        case 1001:
            return helper.lookup("");

        case 1002:
            return helper.lookup("");

        case 1003:
            return helper.lookup("");

        case 1004:
            return helper.lookup("");

        case 1005:
            return helper.lookup("");

        case 1006:
            return helper.lookup("");

        case 1007:
            return helper.lookup("");

        case 1008:
            return helper.lookup("");

        case 1009:
            return helper.lookup("");

        case 65535:
            return helper.lookup("");

        // For example, 2 is not listed here, so describeErrorCode(2) returns "2".
        default:
            return String.valueOf(code);
        }
    }

    /**
     * Cases run without gaps from -1 to 36, plus 100, and 37 to 99 fall to the default. Values
     * such as 16 or 22 also appear in describeErrorCode but belong to a separate table, so the
     * caller must pick the method that matches where the code came from.
     */
    public static String describeDisconnectCause(int cause) {
        switch (cause) {
        case -1:
            return helper.lookup("");

        case 0:
            return helper.lookup("");

        case 1:
            return helper.lookup("");

        case 2:
            return helper.lookup("");

        case 3:
            return helper.lookup("");

        case 4:
            return helper.lookup("");

        case 5:
            return helper.lookup("");

        case 6:
            return helper.lookup("");

        case 7:
            return helper.lookup("");

        case 8:
            return helper.lookup("");

        case 9:
            return helper.lookup("");

        case 10:
            return helper.lookup("");

        case 11:
            return helper.lookup("");

        case 12:
            return helper.lookup("");

        case 13:
            return helper.lookup("");

        case 14:
            return helper.lookup("");

        case 15:
            return helper.lookup("");

        case 16:
            return helper.lookup("");

        case 17:
            return helper.lookup("");

        case 18:
            return helper.lookup("");

        case 19:
            return helper.lookup("");

        case 20:
            return helper.lookup("");

        case 21:
            return helper.lookup("");

        case 22:
            return helper.lookup("");

        case 23:
            return helper.lookup("");

        case 24:
            return helper.lookup("");

        case 25:
            return helper.lookup("");

        case 26:
            return helper.lookup("");

        case 27:
            return helper.lookup("");

        case 28:
            return helper.lookup("");

        case 29:
            return helper.lookup("");

        case 30:
            return helper.lookup("");

        case 31:
            return helper.lookup("");

        case 32:
            return helper.lookup("");

        case 33:
            return helper.lookup("");

        case 34:
            return helper.lookup("");

        case 35:
            return helper.lookup("");

        case 36:
            return helper.lookup("");

        // The only literal text in this table; every other listed cause goes through the lookup
        // helper.
        case 100:
            return "No answer";

        default:
            return String.valueOf(cause);
        }
    }
}
