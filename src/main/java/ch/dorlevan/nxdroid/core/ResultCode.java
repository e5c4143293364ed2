/*
 * Status values with the numeric codes that BinDataSchema sends as the _status enum; fromCode maps
 * a code back and gives null for any unknown code.
 */
package ch.dorlevan.nxdroid.core;

public enum ResultCode { OK(0), NOT_FOUND(1), ERROR(2), INCOMPLETE_DATA(3);
	public static ResultCode fromCode(int code) {
		switch(code) {
		case 0: return OK;
		case 1: return NOT_FOUND;
		case 2: return ERROR;
		case 3: return INCOMPLETE_DATA;
		default: return null;
		}
	}
	
	private int code;
	private ResultCode(int code) {
		this.code = code;
	}
	
	public final int getCode() {
		return this.code;
	}
}
