/*
 * Gives each thread its own 4096-byte protostuff LinkedBuffer, created lazily.
 */
package ch.dorlevan.nxdroid.core.binData;

import com.dyuproject.protostuff.LinkedBuffer;

final class LinkedBufferLocal extends ThreadLocal{

	@Override
	public final Object initialValue() {
        return LinkedBuffer.allocate(4096);
    }
}
