/*
 * Two connectivity kinds, coded 0 and 1. fromParcel throws IllegalStateException on any other
 * non-null code, while fromParcelOrNull returns null for it, so callers choose between strict and
 * lenient decoding.
 */
package ch.dorlevan.nxdroid.core.types;

public enum ConnectivityType {
	
	Mobile, Wifi;
	
	public static int toParcel(ConnectivityType connectivityType) {
		int parcelValue;
		switch (connectivityType) {
			case Mobile:
				parcelValue = 0;
				break;
			case Wifi:
				parcelValue = 1;
				break;
			default:
				parcelValue = 99;
				break;
		}
		return parcelValue;
	}
	
	/**
	 * A code such as 99, which toParcel's default would write, becomes null here instead of an
	 * exception.
	 */
	public static ConnectivityType fromParcelOrNull(Integer parcelValue) {
		ConnectivityType connType;
		switch (parcelValue) {
			case 0:
				connType = Mobile;
				break;
			case 1:
				connType = Wifi;
				break;
			default:
				connType = null;
				break;
		}
		return connType;
	}
	
	public static ConnectivityType fromParcel(Integer parcelValue) {
		ConnectivityType connType = null;
		if (parcelValue == null) {
			connType = null;
		} else {
			int unboxedParcelValue = parcelValue.intValue();
			switch (unboxedParcelValue) {
			case 0:
				connType = Mobile;
				break;
			case 1:
				connType = Wifi;
				break;
			default:
				throw new IllegalStateException("Unknown ConnectivityType parcel value " + unboxedParcelValue);
			}
		}
		return connType;
	}
	
}
