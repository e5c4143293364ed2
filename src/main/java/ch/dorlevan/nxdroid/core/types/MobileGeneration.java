/*
 * Maps radio network type codes to a mobile generation and converts between generations and a
 * compact 0–3 level number. Level 255 stands for an unknown generation.
 */
package ch.dorlevan.nxdroid.core.types;

import ch.dorlevan.nxdroid.core.NxCore;

public enum MobileGeneration {
	_2g,
	_3g,
	_4g,
	None,
	Unknown;
	
	/**
	 * Levels order generations from None at 0 to 4G at 3; Unknown and null both give 255, which
	 * fromValue maps back to Unknown.
	 */
	static public int toLevel(MobileGeneration generation) {
		int level = 255;
		if (generation != null)
			switch(generation){
			case None:
				level = 0;
				break;
			case _2g:
				level = 1;
				break;
			case _3g:
				level = 2;
				break;
			case _4g:
				level = 3;
				break;
			default:
				break;		
			}
		return level;

	}
	
	/**
	 * Code 0 gives None only when NxCore reports telephony present and not data-only; otherwise it
	 * falls through to Unknown, as do 11 and any unlisted code.
	 */
	static public MobileGeneration fromCode(int value) {
		switch(value) {
		case 0: //NETWORK_TYPE_UNKNOWN
			if (NxCore.telephonyPresent && !NxCore.dataOnly)
				return MobileGeneration.None;
		case 11: //NETWORK_TYPE_IDEN
		default:
			return MobileGeneration.Unknown;

		case 1: //NETWORK_TYPE_GPRS     2g
		case 2: //NETWORK_TYPE_EDGE     2g
		case 7: //NETWORK_TYPE_1xRTT    2g
			return MobileGeneration._2g;
		
		case 3: //NETWORK_TYPE_UMTS     3g
		case 4: //NETWORK_TYPE_CDMA
		case 5: //NETWORK_TYPE_EVDO_0   3g
		case 6: //NETWORK_TYPE_EVDO_A   3g
		case 8: //NETWORK_TYPE_HSDPA    3g
		case 9: //NETWORK_TYPE_HSUPA    3g
		case 10: //NETWORK_TYPE_HSPA    3g
		case 12: //NETWORK_TYPE_EVDO_B  3g
		case 14: //NETWORK_TYPE_EHRPD    3g
		case 15: //NETWORK_TYPE_HSPAP   3g
		case 30:
			return MobileGeneration._3g;
		
		case 13: //NETWORK_TYPE_LTE     4g
			return MobileGeneration._4g;
		}
	}
	
	/**
	 * Inverse of toLevel: toLevel(_3g) is 2 and fromValue(2) is _3g, while null and any value
	 * outside 0–3 give Unknown.
	 */
	static public MobileGeneration fromValue(Integer value) {
		if (value == null)
			return MobileGeneration.Unknown;
		switch(value){
		case 0:
			return MobileGeneration.None;
		case 1:
			return MobileGeneration._2g;
		case 2:
			return MobileGeneration._3g;
		case 3:
			return MobileGeneration._4g;
		default:
			return MobileGeneration.Unknown;		
		}
	}
	
	@Override
	final public String toString(){
		switch (this) {
		case None:
			return "none";
		case _2g:
			return "2g";
		case _3g:
			return "3g";
		case _4g:
			return "4g";
		default:
			return "unknown";
		}
	}
}
