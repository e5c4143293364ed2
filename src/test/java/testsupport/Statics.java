package testsupport;

import java.lang.reflect.Field;

/** Clears the process-wide caches the app keeps in fields, so each Robolectric test starts fresh. */
public final class Statics {
	private Statics() {}

	/** Sets the named field of {@code owner} (a Class for a static field, else an object) to null. */
	public static void clear(Object owner, String name) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(owner instanceof Class ? null : owner, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
