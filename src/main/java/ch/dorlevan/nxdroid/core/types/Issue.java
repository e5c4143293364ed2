/*
 * Maps each device issue kind to an integer code and back. toCode and fromCode are inverses for
 * the ten named kinds, coded 1 to 10. Both send anything else to the catch-all Unknown, which is
 * coded 99.
 */
package ch.dorlevan.nxdroid.core.types;

/**
 * Issues. 
 * 
 */
public enum Issue {
  MemoryLow, BatteryDrainage, HighTemperature,
  CallFail, CallDrop, PdpFail, PdpDrop,
  LowStorageAvailable, DataPlanLimit, DataPlanThreshold,

  Unknown;

  /**
   * toCode.
   * @param issue Issue
   * @return int 
   */
  public static int toCode(final Issue issue) {
    // Unknown reaches the default branch and gets 99. A null issue does not reach the default: the
    // switch itself throws a NullPointerException.
    int result;
    switch (issue) {
      case MemoryLow:
        result = 1;break;
      case BatteryDrainage:
        result = 2;break;
      case HighTemperature:
        result = 3;break;
      case CallFail:
        result = 4;break;
      case CallDrop:
        result = 5;break;
      case PdpFail:
        result = 6;break;
      case PdpDrop:
        result = 7;break;
      case LowStorageAvailable:
        result = 8;break;
      case DataPlanLimit:
        result = 9;break;
      case DataPlanThreshold:
        result = 10;break;
      default:
        result = 99;
    }
    return result;
  }
  
  /**
   * Unmarshall int to Issue.
   * @param value  int
   * @return Issue 
   */
 public static Issue fromCode(final Integer value) {
   Issue result;
   // A null code decodes to Unknown. Any code outside 1 to 10, such as 0 or 99, also lands in the
   // default below and gives Unknown.
   if (value == null) {
     result = Unknown;
   } else {
       switch (value) {
         case 1:
           result = MemoryLow;
           break;
         case 2:
           result = BatteryDrainage;
           break;
         case 3:
           result = HighTemperature;
           break;
         case 4:
           result = CallFail;
           break;
         case 5:
           result = CallDrop;
           break;
         case 6:
           result = PdpFail;
           break;
         case 7:
           result = PdpDrop;
           break;
         case 8:
           result = LowStorageAvailable;
           break;
         case 9:
           result = DataPlanLimit;
           break;
         case 10:
           result = DataPlanThreshold;
           break;
        
         default:
           result = Unknown;
       }
     }
   return result;
 }

}
