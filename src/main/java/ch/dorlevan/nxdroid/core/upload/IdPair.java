/*
 * Holds an mcc and mnc as boxed Integers that may be null.
 */
package ch.dorlevan.nxdroid.core.upload;

public final class IdPair {
	public Integer mcc, mnc;
}
