/*
 * Upload/download direction with parcel codes 1 and 2, a readable name, and an HTTP method for
 * each direction: PUT for up and GET for down.
 */
package ch.dorlevan.nxdroid.core.types;

public enum NetDirection {
	Up,
	Down;
	
	//NetDirection values go from 1,2,3...
	static public int toParcelValue(NetDirection netDirection) {
		// 99 is never returned for Up or Down; a null argument makes the switch throw
		// NullPointerException.
		int netDirectionValue = 99;
		switch (netDirection) {
		case Up:
			netDirectionValue = 1;
			break;
		case Down:
			netDirectionValue = 2;
			break;
		}
		return netDirectionValue;
	}
	
	//NetDirection values go from 1,2,3...
	static public NetDirection fromParcelValue(Integer value) {
		// null passes through as null, while any integer other than 1 or 2 throws
		// IllegalStateException.
		if (value == null)
			return null;
		switch (value.intValue()) {
		case 1:
			return NetDirection.Up;
		case 2:
			return NetDirection.Down;
		}
		throw new IllegalStateException("Unknown NetDirection parcel value " + value);
	}
	
	public final String getDirectionName() {
		switch(this) {
		case Up:
			return "upload";
		case Down:
			return "download";
		default:
			return "";
		}
	}
	
	public final String getHttpMethod() {
		switch(this) {
		case Up:
			return "PUT";
		case Down:
			return "GET";
		default:
			return "";
		}
	}
}
