/*
 * Defines eleven session lifecycle events and converts each one to and from a fixed integer code
 * and to a lowercase text label. toCode and fromCode are inverses over codes 0 to 10, so an event
 * can be stored or passed as a number and read back, while toString supplies the text form. Codes
 * are written out in switches rather than taken from ordinal(), so reordering or inserting
 * constants leaves stored codes unchanged.
 */
package ch.dorlevan.nxdroid.core.types;

public enum SessionEvent {
    //<editor-fold defaultstate="collapsed" desc="Values">
    Connecting,
    Connected,
    Disconnecting,
    Disconnected,
    SessionStart,
    SessionEnd,
    PartStart,
    PartEnd,
    AppOn,
    SystemShutdown,
    AppOff;
    //</editor-fold>

    public static int toCode(SessionEvent value) {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        switch (value) {

            // Each constant's code equals its position in the declaration, counting from 0, so
            // SessionStart maps to 4 and AppOff to 10. A null argument makes the switch throw
            // NullPointerException before any case is reached.
            case Connecting:
                return 0;
            case Connected:
                return 1;
            case Disconnecting:
                return 2;
            case Disconnected:
                return 3;
            case SessionStart:
                return 4;
            case SessionEnd:
                return 5;
            case PartStart:
                return 6;
            case PartEnd:
                return 7;
            case AppOn:
                return 8;
            case SystemShutdown:
                return 9;
            case AppOff:
                return 10;
            default:
                return 99;
        }
        //</editor-fold>
    }

    /**
     * Reverses toCode, so fromCode(4) returns SessionStart. A null code returns null, and any
     * value outside 0 to 10 throws IllegalStateException instead of falling back to some default
     * event.
     */
    public static SessionEvent fromCode(Integer value) {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        if (value == null) return null;
        switch (value) {
            case 0:
                return SessionEvent.Connecting;
            case 1:
                return SessionEvent.Connected;
            case 2:
                return SessionEvent.Disconnecting;
            case 3:
                return SessionEvent.Disconnected;
            case 4:
                return SessionEvent.SessionStart;
            case 5:
                return SessionEvent.SessionEnd;
            case 6:
                return SessionEvent.PartStart;
            case 7:
                return SessionEvent.PartEnd;
            case 8:
                return SessionEvent.AppOn;
            case 9:
                return SessionEvent.SystemShutdown;
            case 10:
                return SessionEvent.AppOff;
            default:
                throw new IllegalStateException("Unknown SessionEvent parcel value " + value);
        }
        //</editor-fold>
    }

    /**
     * Gives a lowercase, underscore-separated label instead of the constant name that
     * Enum.toString would return, so SessionStart becomes session_start.
     */
    @Override
    public final String toString() {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        switch (this) {
            case Connecting:
                return "connecting";
            case Connected:
                return "connected";
            case Disconnecting:
                return "disconnecting";
            case Disconnected:
                return "disconnected";
            case SessionStart:
                return "session_start";
            case SessionEnd:
                return "session_end";
            case PartStart:
                return "part_start";
            case PartEnd:
                return "part_end";
            case AppOn:
                return "app_on";
            case SystemShutdown:
                return "part_end";
            case AppOff:
                return "app_off";
            default:
                return "";
        }
        //</editor-fold>
    }
}
