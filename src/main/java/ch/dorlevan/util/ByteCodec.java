package ch.dorlevan.util;

/**
 * Holds the one-byte key it is made with; its callers only construct it.
 */
public final class ByteCodec {

	private final byte key;

	public ByteCodec(final byte key) {
		this.key = key;
	}
}
