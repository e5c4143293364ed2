/*
 * Lists the kinds of test and converts them to and from integer codes. toCode and fromCode agree
 * on codes 1 to 8, and Unknown, which has no code of its own, is matched to every other value.
 */
package ch.dorlevan.nxdroid.core.types;

public enum TestType {
    // <editor-fold defaultstate="collapsed" desc="Values">
    Ftp,
    Ping,
    Http,
    HttpStreams,
    Browsing,
    MOCall,
    MTCall,
    Unknown,
    VideoStreaming;
    // </editor-fold>

    public static int toCode(TestType value) {
        // <editor-fold defaultstate="collapsed" desc="Switch">
        switch (value) {
            // Codes do not follow declaration order: Browsing is 4 while HttpStreams is 7. Unknown
            // takes the default, 99.
            case Ftp:
                return 1;
            case Ping:
                return 2;
            case Http:
                return 3;
            case Browsing:
                return 4;
            case MOCall:
                return 5;
            case MTCall:
                return 6;
            case HttpStreams:
                return 7;
            case VideoStreaming:
                return 8;
            default:
                return 99;
        }
        // </editor-fold>
    }

    public static TestType fromCode(Integer value) {
        // <editor-fold defaultstate="collapsed" desc="Switch">
        if (value == null)
            return null;
        // Never throws for a non-null value: fromCode(99), or any code outside 1 to 8, returns
        // Unknown, so toCode(Unknown) reads back as Unknown. Null returns null.
        switch (value) {
            case 1:
                return TestType.Ftp;
            case 2:
                return TestType.Ping;
            case 3:
                return TestType.Http;
            case 4:
                return TestType.Browsing;
            case 5:
                return TestType.MOCall;
            case 6:
                return TestType.MTCall;
            case 7:
                return TestType.HttpStreams;
            case 8:
                return TestType.VideoStreaming;
            default:
                return TestType.Unknown;
        }
        // </editor-fold>
    }
}
