/*
 * Checked exception that BinData raises for missing blobs or an out-of-range blob index.
 */
package ch.dorlevan.nxdroid.core;

@SuppressWarnings("serial")
public final class BinDataException extends Exception {

	public BinDataException(String msg) {
		super(msg);
	}
	
}
