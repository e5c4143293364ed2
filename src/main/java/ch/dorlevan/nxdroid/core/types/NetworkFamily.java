package ch.dorlevan.nxdroid.core.types;

import ch.dorlevan.nxdroid.core.NxCore;

public enum NetworkFamily {
	GSM,
	CDMA,
	None,
	Unknown;
	
	/**
	 * Codes not listed below, including 11, map to Unknown.
	 */
	static public NetworkFamily fromRadioType(int radioType) {
		switch(radioType){
		// Code 0 gives None only on a device with telephony that is not data-only. Otherwise it
		// falls through to the default and gives Unknown.
		case 0: 		
			if (NxCore.telephonyPresent && !NxCore.dataOnly)
				return NetworkFamily.None;
		case 11: //NETWORK_TYPE_IDEN
		default:
			return NetworkFamily.Unknown;
			
		case 4: //NETWORK_TYPE_CDMA     2g
		case 5: //NETWORK_TYPE_EVDO_0   3g
		case 6: //NETWORK_TYPE_EVDO_A   3g
		case 7: //NETWORK_TYPE_1xRTT    2g
		case 12: //NETWORK_TYPE_EVDO_B  3g
		case 14: //NETWORK_TYPE_EHRPD    3g
			return NetworkFamily.CDMA;
		case 1: //NETWORK_TYPE_GPRS     2g
		case 2: //NETWORK_TYPE_EDGE     2g
		case 3: //NETWORK_TYPE_UMTS     3g
		case 8: //NETWORK_TYPE_HSDPA    3g
		case 9: //NETWORK_TYPE_HSUPA    3g
		case 10: //NETWORK_TYPE_HSPA    3g
		case 13: //NETWORK_TYPE_LTE     4g
		case 15: //NETWORK_TYPE_HSPAP   3g
		case 30:
			return NetworkFamily.GSM;
		}
	}
	
	@Override
	final public String toString(){
		switch (this) {
		case GSM:
			return "GSM";
		case CDMA:
			return "CDMA";
		case None:
			return "None";
		case Unknown:
			return "Unknown";
		default:
			return "";
		}
	}
}
