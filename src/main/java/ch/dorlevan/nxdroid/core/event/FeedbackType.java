/*
 * Assigns each feedback kind a fixed integer code from 10 to 18 and converts back, so
 * fromCode(toCode(k)) returns k for every constant. The codes follow declaration order, e.g.
 * DropCall is 10 and OtherEvent 18. Because each code is written out explicitly, reordering or
 * inserting constants does not change them.
 */
package ch.dorlevan.nxdroid.core.event;

public enum FeedbackType {
    DropCall,
    EchoInCall,
    ImpossibleToHear,
    ImpossibleToCall,
    SlowConnection,
    ImpossibleToConnect,
    DataConnectionDropped,
    BadVideoQuality,
    OtherEvent;

    /**
     * Passing null throws NullPointerException, as any switch on a null enum does.
     */
    public static int toCode(FeedbackType status) {
        int value;
        switch(status) {
            case DropCall:
                value = 10;
                break;
            case EchoInCall:
                value = 11;
                break;
            case ImpossibleToHear:
                value = 12;
                break;
            case ImpossibleToCall:
                value = 13;
                break;
            case SlowConnection:
                value = 14;
                break;
            case ImpossibleToConnect:
                value = 15;
                break;
            case DataConnectionDropped:
                value = 16;
                break;
            case BadVideoQuality:
                value = 17;
                break;
            case OtherEvent:
                value = 18;
                break;
            // Only reached by a constant with no case here; 99 is rejected by fromCode.
            default:
                value = 99;
        }

        return value;
    }

    public static FeedbackType fromCode(int code) {
        switch(code) {
            case 10:
                return DropCall;
            case 11:
                return EchoInCall;
            case 12:
                return ImpossibleToHear;
            case 13:
                return ImpossibleToCall;
            case 14:
                return SlowConnection;
            case 15:
                return ImpossibleToConnect;
            case 16:
                return DataConnectionDropped;
            case 17:
                return BadVideoQuality;
            case 18:
                return OtherEvent;
            // Any code outside 10 to 18 throws, including 99 and the category codes 1 and 2.
            default:
                throw new IllegalStateException("Unknown Status parcel value " + code);
        }
    }
}
