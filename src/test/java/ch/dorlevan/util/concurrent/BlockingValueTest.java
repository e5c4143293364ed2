package ch.dorlevan.util.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BlockingValueTest {

	private static Thread awaiter(final BlockingValue value, final Object[] got) {
		Thread t = new Thread() {
			public void run() {
				try {
					got[0] = value.awaitValue();
				} catch (InterruptedException e) {
				}
			}
		};
		t.start();
		return t;
	}

	@Test(timeout = 5000)
	public void awaitValueBlocksUntilAnotherThreadSetsIt() throws Exception {
		BlockingValue value = new BlockingValue();
		Object[] got = new Object[1];
		Thread t = awaiter(value, got);
		t.join(200);
		assertTrue(t.isAlive());
		value.setValue("done");
		t.join();
		assertEquals("done", got[0]);
	}

	@Test(timeout = 5000)
	public void resetMakesAwaitersBlockAgain() throws Exception {
		BlockingValue value = new BlockingValue();
		value.setValue("old");
		value.reset();
		Object[] got = new Object[1];
		Thread t = awaiter(value, got);
		t.join(200);
		assertTrue(t.isAlive());
		value.setValue("new");
		t.join();
		assertEquals("new", got[0]);
	}
}
