/*
 * Tests bit 0 of a nullable Integer; null counts as unset.
 */
package ch.dorlevan.nxdroid.core.types;

public final class FlagMask {
	static public boolean hasFlag1(Integer flag) {
		return (flag != null && (flag & 1) != 0);
	}	
}
