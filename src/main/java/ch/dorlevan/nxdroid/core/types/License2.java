/*
 * Converts the two license types between integer codes (1 and 2), lowercase names and external
 * strings. fromString accepts two spellings per type, but toString emits only the short one, so
 * "passive" read in comes back out as "qoe".
 */
package ch.dorlevan.nxdroid.core.types;

/**
 * Type of License
 * 
 */
public enum License2 {
  QoE,
  QoS;

  /**
   * toCode.
   * @return int
   */
  public static int toCode(License2 license) {
    int result;
    switch(license) {
    case QoE:
      result =  1;
      break;
    case QoS:
      result =  2;
      break;
    default:
      result =  99;
    }
    return result;
  }
  
  /**
   * Unmarshall int to License2.
   * @param value int
   * @return License2
   */
  public static License2 fromCode(final Integer value) {
    License2 result;
    if (value == null) {
      // Null passes through as null, and unknown codes throw below.
      result = null;
    } else {
      switch(value) {
      case 1:
        result = QoE;
        break;
      case 2:
        result = QoS;
        break;
      default:
        throw new IllegalStateException("Unknown License parcel value " + value);
      }
    }
    return result;
  }
  
  /**
   * Convert string.
   * @param value string
   * @return License2
   */
  public static License2 fromString(final String value) {
    License2 result;
    // Matching is exact and case-sensitive, so "QoE" in capitals is rejected. The value must not
    // be null because equals is called on it.
    if (value.equals("passive") || value.equals("qoe")) {
      result = QoE;
    } else if (value.equals("active") || value.equals("qos")) {
      result = QoS;
    } else {
      throw new IllegalStateException("Unknown License value " + value);
    }
    return result;
  }

  @Override
  public final String toString() {
    String result = "";
    switch(this) {
    case QoE: 
      result = "qoe";
      break;
    case QoS:
      result = "qos";
      break;
    default:
      throw new IllegalStateException("Unknown License value (toString method) ");
    }
    return result;
  }
}
