/*
 * Tests the bits of value 2, 4 and 8 in a nullable Integer; null reads as unset, e.g. hasFlag8(12)
 * is true.
 */
package ch.dorlevan.nxdroid.core.types;

final public class FlagSet {
	public static boolean hasFlag2(Integer flag) {
		return (flag != null && (flag & 2) != 0);
	}

	public static boolean hasFlag8(Integer flag) {
		return (flag != null && (flag & 8) != 0);
	}
	
	public static boolean hasFlag4(Integer flag) {
		return (flag != null && (flag & 4) != 0);
	}

}
