/*
 * Lists the heat map request modes and converts them to and from the Integer stored in Config, 0
 * to 2 in declaration order. It also parses them from a text setting.
 */
package ch.dorlevan.nxdroid.core.persistence.entities;

public enum HeatMapRequest {

	NotAllowed, ActualValue, ColorCode;
	
	public static int toParcelValue(HeatMapRequest status) {
		int value = 99;
		
		switch (status) {
		case NotAllowed:
			value = 0;
			break;
		case ActualValue:
			value = 1;
			break;
		case ColorCode:
			value = 2;
			break;

		default:
			break;
		}

		return value;
	}
	
	public static HeatMapRequest fromParcelValue(Integer value) {
		if(value==null) {
			return null;
		}

		HeatMapRequest heatMapRequest;

		switch(value) {
			case 0:
				heatMapRequest = HeatMapRequest.NotAllowed;
				break;
			case 1:
				heatMapRequest = HeatMapRequest.ActualValue;
				break;
			case 2:
				heatMapRequest = HeatMapRequest.ColorCode;
				break;
			default:
				throw new IllegalStateException("Unknown HeatMapRequest parcel value " + value);
		}

		return heatMapRequest;
	}
	
	public static HeatMapRequest fromString(String value) {
		// Matching ignores case, so "NO" and "ColorCode" both match. Any unmatched text falls back
		// to NotAllowed, and a null value throws NullPointerException on equalsIgnoreCase.
		if (value.equalsIgnoreCase("no")) {
			return NotAllowed;
		} else if (value.equalsIgnoreCase("actualValue")) {
			return ActualValue;
		} else if (value.equalsIgnoreCase("colorCode")) {
			return ColorCode;
		} else {
			return NotAllowed;
		}
		
	}
}
