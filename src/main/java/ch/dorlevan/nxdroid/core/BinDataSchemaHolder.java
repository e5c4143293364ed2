/*
 * Gives each thread its own BinDataSchema, created on first get.
 */
package ch.dorlevan.nxdroid.core;

final class BinDataSchemaHolder extends ThreadLocal {
	@Override
	protected final Object initialValue() {
		return new BinDataSchema();
	}
}
