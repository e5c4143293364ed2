/*
 * Lists status kinds and converts them to integer codes 1 to 6, back again, and to lowercase
 * labels. toString is not overridden and still returns the constant name, such as Onebutton, so
 * toLabel is the way to get the lowercase text.
 */
package ch.dorlevan.nxdroid.core.types;

public enum Status {
    //<editor-fold defaultstate="collapsed" desc="Values">
    Manual,
    Scheduled,
    Passive,
    Onebutton,
    Feedback,
    Unknown;
    //</editor-fold>

    public static int toCode(Status value) {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        switch (value) {

            // Codes start at 1 and follow declaration order, so Manual is 1 and Unknown is 6.
            case Manual:
                return 1;
            case Scheduled:
                return 2;
            case Passive:
                return 3;
            case Onebutton:
                return 4;
            case Feedback:
                return 5;
            case Unknown:
                return 6;
            default:
                return 99;
        }
        //</editor-fold>
    }

    public static Status fromCode(int value) {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        switch (value) {
            // Takes a primitive int, so there is no null case. Any value outside 1 to 6, including
            // 0 and 99, throws IllegalStateException.
            case 1:
                return Status.Manual;
            case 2:
                return Status.Scheduled;
            case 3:
                return Status.Passive;
            case 4:
                return Status.Onebutton;
            case 5:
                return Status.Feedback;
            case 6:
                return Status.Unknown;
            default:
                throw new IllegalStateException("Unknown Status parcel value " + value);
        }
        //</editor-fold>
    }

    public static String toLabel(Status status) {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        switch (status) {
            // Unknown has no case of its own; it reaches the default, which returns unknown. A
            // null status throws NullPointerException at the switch.
            case Manual:
                return "manual";
            case Scheduled:
                return "scheduled";
            case Passive:
                return "passive";
            case Onebutton:
                return "onebutton";
            case Feedback:
                return "feedback";
            default:
                return "unknown";
        }
        //</editor-fold>
    }
}
