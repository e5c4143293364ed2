/*
 * Lists the outcomes of a task and maps each to an integer code, back from that code, and to
 * display text. The static toCode and the instance method getCode hold the same table, so a change
 * to one must be made in the other, and fromCode is their inverse. toString gives a readable
 * message for each outcome.
 */
package ch.dorlevan.nxdroid.core.types;

public enum TaskStatus {
    //<editor-fold defaultstate="collapsed" desc="Values">
    Ok,
    UnknownError,
    Timeout,
    CancelledUser,
    JobDurationExceeded,
    Invalidate,
    Buffering;
    //</editor-fold>

    public static int toCode(TaskStatus value) {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        switch (value) {

            // Codes are not ordinals: Invalidate has ordinal 5 but code 4, Buffering gets 5, and
            // JobDurationExceeded stands apart at 101.
            case Ok:
                return 0;
            case UnknownError:
                return 1;
            case Timeout:
                return 2;
            case CancelledUser:
                return 3;
            case Invalidate:
                return 4;
            case Buffering:
                return 5;
            case JobDurationExceeded:
                return 101;
            default:
                return 99;
        }
        //</editor-fold>
    }

    public static TaskStatus fromCode(Integer value) {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        if (value == null) return null;
        // Inverse of toCode: 0 to 5 and 101 map back to their constants, so fromCode(101) returns
        // JobDurationExceeded. Null returns null, and any other value, including 99, throws
        // IllegalStateException.
        switch (value) {
            case 0:
                return TaskStatus.Ok;
            case 1:
                return TaskStatus.UnknownError;
            case 2:
                return TaskStatus.Timeout;
            case 3:
                return TaskStatus.CancelledUser;
            case 4:
                return TaskStatus.Invalidate;
            case 5:
                return TaskStatus.Buffering;
            case 101:
                return TaskStatus.JobDurationExceeded;
            default:
                throw new IllegalStateException("Unknown TaskStatus parcel value " + value);
        }
        //</editor-fold>
    }

    public final int getCode() {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        switch (this) {

            // Repeats the toCode table for the current constant, so Timeout.getCode() equals
            // toCode(Timeout), which is 2.
            case Ok:
                return 0;
            case UnknownError:
                return 1;
            case Timeout:
                return 2;
            case CancelledUser:
                return 3;
            case Invalidate:
                return 4;
            case Buffering:
                return 5;
            case JobDurationExceeded:
                return 101;
            default:
                return 99;
        }
        //</editor-fold>
    }

    @Override
    public final String toString() {
        //<editor-fold defaultstate="collapsed" desc="Switch">
        switch (this) {
            // Returns readable text rather than a code or constant name; for example,
            // CancelledUser becomes Cancelled by user.
            case Ok:
                return "OK";
            case UnknownError:
                return "Error";
            case Timeout:
                return "Timeout";
            case CancelledUser:
                return "Cancelled by user";
            case Invalidate:
                return "Invalidate";
            case Buffering:
                return "Buffering";
            case JobDurationExceeded:
                return "Job duration exceded";
            default:
                return "-";
        }
        //</editor-fold>
    }
}
