/*
 * Converts the two call outcome enums, access and retainability, between their constants, integer
 * parcel codes that depend on direction, coarse codes that do not, and display text. Each enum's
 * toParcelValue and fromParcelValue undo each other only when both calls get the same
 * CallDirection, because the Moc table and the table used for every other direction give some
 * integers different meanings. A null status and the code 99 map to each other. A status missing
 * from the table for that direction also encodes to 99, so it decodes back as null. Decoding an
 * integer absent from a table throws IllegalStateException.
 */
package ch.dorlevan.nxdroid.core.types;

/**
 * A classification of call results recorded and exchanged by the library.
 *
 */
public final class CallStatus {
	
	/**
	 * Possible values for call status.
	 * @see #getCode()
	 * @see #toString()
	 */
	public enum AccessStatus {
		Ok, UnknownError, Fail, UserAbort, CancelAfterNoAlerting, BBusy, IncomingMissed, IncomingRejected, AccessTimeout, JobDurationExceeded, NoService;
		
		/**
		 * Any direction other than CallDirection.Moc, including null, takes the second table.
		 * Codes 0, 1, 2, 6, 7 and 101 name the same status in both tables, while 3 to 5 differ;
		 * for example UserAbort is 3 for Moc but 5 otherwise.
		 */
		public static int toParcelValue(CallDirection direction, AccessStatus accessStatus) {
			int parcelValue;
			if (accessStatus == null) {
				parcelValue = 99;
			} else {
				if (direction == CallDirection.Moc) {
					switch (accessStatus) {
					case Ok:
						parcelValue = 0;
						break;
					case UnknownError:
						parcelValue = 1;
						break;
					case Fail:
						parcelValue = 2;
						break;
					case UserAbort:
						parcelValue = 3;
						break;
					case CancelAfterNoAlerting:
						parcelValue = 4;
						break;
					case BBusy:
						parcelValue = 5;
						break;
					case AccessTimeout:
						parcelValue = 6;
						break;
					case NoService:
						parcelValue = 7;
						break;
					case JobDurationExceeded:
						parcelValue = 101;
						break;
					// IncomingRejected also has no Moc case and reaches this default.
					default:
						//AccessStatus.IncomingMissed cannot occour in MOC Direction so we will return 99
						parcelValue = 99;
						break;	
					}
				} else {
					// In this table BBusy has no case either, so it falls to the default 99 along
					// with CancelAfterNoAlerting.
					switch (accessStatus) {
					case Ok:
						parcelValue = 0;
						break;
					case UnknownError:
						parcelValue = 1;
						break;
					case Fail:
						parcelValue = 2;
						break;
					case UserAbort:
						parcelValue = 5;
						break;
					case AccessTimeout:
						parcelValue = 6;
						break;
					case NoService:
						parcelValue = 7;
						break;
					case JobDurationExceeded:
						parcelValue = 101;
						break;
					case IncomingMissed:
						parcelValue = 3;
						break;
					case IncomingRejected:
						parcelValue = 4;
						break;
					default:
						//AccessStatus.CancelAfterNoAlerting cannot occour in MTC Direction so we will return 99
						parcelValue = 99;
						break;	
					}
				}
			}
			return parcelValue;	
		}
		
		/**
		 * Reverses toParcelValue for the same direction. Both a null input and 99 give null, so a
		 * caller cannot tell an absent status from one that could not be encoded. Example: 5
		 * decodes to BBusy for Moc but to UserAbort for any other direction.
		 */
		public static AccessStatus fromParcelValue(CallDirection direction, Integer parcelValue) {
			AccessStatus accessStatus;
			if (parcelValue == null) {
				accessStatus = null;
			} else {
				// Unboxing happens only after the null check, so a null input returns null instead
				// of throwing.
				int unboxedParcelValue = parcelValue.intValue();
				if (direction == CallDirection.Moc) {
					switch (unboxedParcelValue) {
					case 0:
						accessStatus = Ok;
						break;
					case 1:
						accessStatus = UnknownError;
						break;
					case 2:
						accessStatus = Fail;
						break;
					case 3:
						accessStatus = UserAbort;
						break;
					case 4:
						accessStatus = CancelAfterNoAlerting;
						break;
					case 5:
						accessStatus = BBusy;
						break;
					case 6:
						accessStatus = AccessTimeout;
						break;
					case 7:
						accessStatus = NoService;
						break;
					case 99:
						accessStatus = null;
						break;
					case 101:
						accessStatus = JobDurationExceeded;
						break;
					default:
						// Codes outside the table, such as 8 or 100, are rejected here rather than
						// mapped to UnknownError.
						throw new IllegalStateException("Unknown MOCAccessStatus parcel value " + unboxedParcelValue);
					}
				} else {
					// No integer decodes to CancelAfterNoAlerting or BBusy outside Moc, since this
					// table has no entry for them.
					switch (unboxedParcelValue) {
					case 0:
						accessStatus = Ok;
						break;
					case 1:
						accessStatus = UnknownError;
						break;
					case 2:
						accessStatus = Fail;
						break;
					case 3:
						accessStatus = IncomingMissed;
						break;
					case 4:
						accessStatus = IncomingRejected;
						break;
					case 5:
						accessStatus = UserAbort;
						break;
					case 6:
						accessStatus = AccessTimeout;
						break;
					case 7:
						accessStatus = NoService;
						break;
					case 99:
						accessStatus = null;
						break;
					case 101:
						accessStatus = JobDurationExceeded;
						break;
					default:
						throw new IllegalStateException("Unknown MTCAccessStatus parcel value " + unboxedParcelValue);
					}
				}
			}
			return accessStatus;
		}
		
		/**
		 * Returns an integer number describing the status.
		 * @return an integer code for this status
		 */
		public final int getCode() {
			// This grouping ignores direction and merges statuses, so it cannot be turned back
			// into one constant; for example BBusy, IncomingMissed and IncomingRejected all give
			// 4.
			switch (this) {
			case Ok:
				return 0;
			case UnknownError:
				return 1;
			case Fail:
				return 2;
			case UserAbort:
			case CancelAfterNoAlerting:
				return 3;
			case BBusy:
			case IncomingMissed:
			case IncomingRejected:
				return 4;
			case AccessTimeout:
			case JobDurationExceeded:
				return 5;
			case NoService:
				return 6;
			}
			// Every constant returns inside the switch. Java still needs a return after a switch
			// statement on an enum, and this one gives UnknownError's code.
			return 1;
		}
		
		/**
		 * Human-readable English description for this status
		 */
		@Override
		public final String toString() {
			// The text differs from the constant names, for example "B Busy" for BBusy, so
			// Enum.valueOf cannot parse it back. The empty default is not reached by any current
			// constant.
			String str;
			switch (this) {
			case Ok:
				str = "OK";
				break;
			case UnknownError:
				str = "Unknown error";
				break;
			case Fail:
				str = "Fail";
				break;
			case UserAbort:
				str = "User abort";
				break;
			case CancelAfterNoAlerting:
				str = "Cancelled by user after no alerting";
				break;
			case BBusy:
				str = "B Busy";
				break;
			case AccessTimeout:
				str = "Access timeout";
				break;
			case JobDurationExceeded:
				str = "Job duration exceeded";
				break;
			case NoService:
				str = "No service";
				break;
			case IncomingMissed:
				str = "Incomming missed";
				break;
			case IncomingRejected:
				str = "Incomming rejected";
				break;
			default:
				str = "";
				break;
			}
			return str;
		}
	};
	
	/**
	 * Possible values for retainability status.
	 * @see #getCode()
	 * @see #toString()
	 */
	public enum RetainabilityStatus { 
		Ok, UnknownError, Drop, CancelledUser, NoAnswer, BReject, TaskTimeout, JobDurationExceeded;
		
		/**
		 * Same layout as the access mapping. In the Moc table NoAnswer is 4 and BReject is 5. The
		 * other table has neither, so both encode to 99 there and decode as null.
		 */
		public static int toParcelValue(CallDirection direction, RetainabilityStatus retainabilityStatus) {
			int parcelValue;
			if (retainabilityStatus == null) {
				parcelValue = 99;
			} else {
				if (direction == CallDirection.Moc) {
					switch (retainabilityStatus) {
					case Ok:
						parcelValue = 0;
						break;
					case UnknownError:
						parcelValue = 1;
						break;
					case Drop:
						parcelValue = 2;
						break;
					case CancelledUser:
						parcelValue = 3;
						break;
					case NoAnswer:
						parcelValue = 4;
						break;
					case BReject:
						parcelValue = 5;
						break;
					case TaskTimeout:
						parcelValue = 6;
						break;
					case JobDurationExceeded:
						parcelValue = 101;
						break;
					default:
						// Every constant has a Moc case above, so only an added constant would
						// reach this default.
						parcelValue = 99;
						break;	
					}
				} else {
					switch (retainabilityStatus) {
					case Ok:
						parcelValue = 0;
						break;
					case UnknownError:
						parcelValue = 1;
						break;
					case Drop:
						parcelValue = 2;
						break;
					case CancelledUser:
						parcelValue = 3;
						break;
					case TaskTimeout:
						parcelValue = 6;
						break;
					case JobDurationExceeded:
						parcelValue = 101;
						break;
					default:
						//RetainabilityStatus.BReject and RetainabilityStatus.NoAnswer cannot occour in MTC Direction
						parcelValue = 99;
						break;
					}
				}
			}
			return parcelValue;	
		}
		
		/**
		 * Codes 4 and 5 decode only for Moc; any other direction throws for them. Code 7 is
		 * unknown in both tables, unlike in the access mapping.
		 */
		public static RetainabilityStatus fromParcelValue(CallDirection direction, Integer parcelValue) {
			RetainabilityStatus retainabilityStatus;
			if (parcelValue == null) {
				retainabilityStatus = null;
			} else {
				int unboxedParcelValue = parcelValue.intValue();
				if (direction == CallDirection.Moc) {
					switch (unboxedParcelValue) {
					case 0:
						retainabilityStatus = Ok;
						break;
					case 1:
						retainabilityStatus = UnknownError;
						break;
					case 2:
						retainabilityStatus = Drop;
						break;
					case 3:
						retainabilityStatus = CancelledUser;
						break;
					case 4:
						retainabilityStatus = NoAnswer;
						break;
					case 5:
						retainabilityStatus = BReject;
						break;
					case 6:
						retainabilityStatus = TaskTimeout;
						break;
					case 101:
						retainabilityStatus = JobDurationExceeded;
						break;
					case 99:
						retainabilityStatus = null;
						break;
					default:
						throw new IllegalStateException("Unknown MOCRetainabilityStatus parcel value " + unboxedParcelValue);
					}
				} else {
					switch (unboxedParcelValue) {
					case 0:
						retainabilityStatus = Ok;
						break;
					case 1:
						retainabilityStatus = UnknownError;
						break;
					case 2:
						retainabilityStatus = Drop;
						break;
					case 3:
						retainabilityStatus = CancelledUser;
						break;
					case 6:
						retainabilityStatus = TaskTimeout;
						break;
					case 101:
						retainabilityStatus = JobDurationExceeded;
						break;
					case 99:
						retainabilityStatus = null;
						break;
					default:
						throw new IllegalStateException("Unknown MTCRetainabilityStatus parcel value " + unboxedParcelValue);
					}
				}
			}
			return retainabilityStatus;
		}
		
		/**
		 * Returns an integer number describing the status.
		 * @return an integer code for this status
		 */
		public final int getCode() {
			// NoAnswer and BReject share 4, and TaskTimeout and JobDurationExceeded share 5, so
			// the code does not identify a single constant.
			switch (this) {
			case Ok:
				return 0;
			case UnknownError:
				return 1;
			case Drop:
				return 2;
			case CancelledUser:
				return 3;
			case NoAnswer:
			case BReject:
				return 4;
			case TaskTimeout:
			case JobDurationExceeded:
				return 5;
			}
			// Not reached by any current constant; it is needed only because Java requires a
			// return after the switch statement.
			return 1;
		}
		
		/**
		 * Human-readable English description for this status
		 */
		@Override
		public final String toString() {
			// Display text such as "B Reject" is not the constant name, so it cannot be passed to
			// valueOf.
			String str;
			switch (this) {
			case Ok:
				str = "OK";
				break;
			case UnknownError:
				str = "Unknown error";
				break;
			case Drop:
				str = "Drop";
				break;
			case CancelledUser:
				str = "Cancelled by user";
				break;
			case NoAnswer:
				str = "No answer";
				break;
			case BReject:
				str = "B Reject";
				break;
			case TaskTimeout:
				str = "Task timeout";
				break;
			case JobDurationExceeded:
				str = "Job duration exceeded";
				break;
			default:
				str = "";
				break;
			}
			return str;
		}
	};

}
