/*
 * Maps the two event categories to integer codes 1 and 2 and back, so fromCode(toCode(c)) returns
 * c.
 */
package ch.dorlevan.nxdroid.core.event;

public enum EventCategory {
    Voice,
    Data;

    public static int toCode(EventCategory e) {
        int value;
        switch(e) {
            case Voice:
                value = 1;
                break;
            case Data:
                value = 2;
                break;
            // Unreachable for the current constants; 99 has no inverse, and fromCode throws for
            // it.
            default:
                value = 99;
        }

        return value;
    }

    public static EventCategory fromCode(int code) {
        switch(code) {
            case 1:
                return Voice;
            case 2:
                return Data;
            default:
                throw new IllegalStateException("Unknown EventCategory parcel value " + code);
        }
    }
}
