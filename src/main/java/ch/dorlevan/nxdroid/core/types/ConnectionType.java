/*
 * Lists seven connection modes, converts each to and from the integers 0 to 6 in declaration
 * order, and gives each a lowercase hyphenated label for display. toParcel and fromParcel undo
 * each other for every constant. fromParcel returns null for a null input and throws
 * IllegalStateException for any integer outside 0 to 6.
 */
package ch.dorlevan.nxdroid.core.types;

public enum ConnectionType {
	
	Automatic,
	GprsOnly,
	GprsPreferred,
	_3GOnly,
	_3GPreferred,
	LteOnly,
	LtePreferred;
	
	public static int toParcel(ConnectionType connectionType) {
		int parcelValue;
		switch (connectionType) {
			case Automatic:
				parcelValue = 0;
				break;
			case GprsOnly:
				parcelValue = 1;
				break;
			case GprsPreferred:
				parcelValue = 2;
				break;
			case _3GOnly:
				parcelValue = 3;
				break;
			case _3GPreferred:
				parcelValue = 4;
				break;
			case LteOnly:
				parcelValue = 5;
				break;
			case LtePreferred:
				parcelValue = 6;
				break;
			// Every constant has a case, so 99 would appear only if a constant were added.
			// fromParcel has no case for 99 and would throw on it.
			default:
				parcelValue = 99;
				break;
		}
		return parcelValue;
	}
	

	public static ConnectionType fromParcel(Integer parcelValue) {
		// The null initializer is overwritten on every path; null results only from a null
		// argument.
		ConnectionType connType = null;
		if (parcelValue == null) {
			connType = null;
		} else {
			int unboxedParcelValue = parcelValue.intValue();
			switch (unboxedParcelValue) {
			case 0:
				connType = Automatic;
				break;
			case 1:
				connType = GprsOnly;
				break;
			case 2:
				connType = GprsPreferred;
				break;
			case 3:
				connType = _3GOnly;
				break;
			case 4:
				connType = _3GPreferred;
				break;
			case 5:
				connType = LteOnly;
				break;
			case 6:
				connType = LtePreferred;
				break;
			default:
				throw new IllegalStateException("Unknown ConnectionType parcel value " + unboxedParcelValue);
			}
		}
		return connType;
	}
	
	/**
	 * Labels like "3g-only" differ from names like _3GOnly, because a Java identifier cannot start
	 * with a digit. valueOf therefore cannot parse these labels.
	 */
	@Override
	public final String toString() {
		String str;
		switch (this) {
		case Automatic:
			str = "automatic";
			break;
		case GprsOnly:
			str = "gprs-only";
			break;
		case GprsPreferred:
			str = "gprs-preferred";
			break;
		case _3GOnly:
			str = "3g-only";
			break;
		case _3GPreferred:
			str = "3g-preferred";
			break;
		case LteOnly:
			str = "lte-only";
			break;
		case LtePreferred:
			str = "lte-preferred";
			break;
		default:
			str = "";
			break;
		}
		return str;
	}
	
}
