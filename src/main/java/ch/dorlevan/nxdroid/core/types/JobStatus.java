/*
 * Encodes job outcomes as integer codes 0 to 3 and decodes them again. getCode lets a constant
 * encode itself through the same static toCode, so each direction has a single table. The decoder
 * is strict and has no fallback constant.
 */
package ch.dorlevan.nxdroid.core.types;

public enum JobStatus {
  Ok,
  UnknownError,
  JobDurationExceeded,
  CancelledUser;
  
  /**
   * toCode.
   * @return int
   */
  public static int toCode(JobStatus status) {
    int result;
    switch(status) {
    case Ok:
      result =  0;
      break;
    case UnknownError:
      result =  1;
      break;
    case JobDurationExceeded:
      result =  2;
      break;
    case CancelledUser:
      result =  3;
      break;
    default:
      result =  99;
    }
    return result;
  }

  /**
   * Unmarshall int to JobStatus. 
   * @param value int
   * @return JobStatus
   */
  public static JobStatus fromCode(final Integer value) {
    JobStatus result;
    if (value == null) {
      // Null decodes to null, not to a status, so callers must handle a missing status themselves.
      result = null;
    } else {
      switch(value) {
      case 0:
        result = Ok;
        break;
      case 1: 
        result = UnknownError;
        break;
      case 2:
        result = JobDurationExceeded;
        break;
      case 3:
        result = CancelledUser;
        break;
      default:
        // Any code other than 0 to 3 aborts with an exception instead of mapping to a fallback
        // constant.
        throw new IllegalStateException("Unknown JobStatus parcel value " + value);
      }
    }
    return result;
  }

  /** 
   * getCode.
   * @return int
   */
  public final int getCode() {
    return toCode(this);
  }
}
