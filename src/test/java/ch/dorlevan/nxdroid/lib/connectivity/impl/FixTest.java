package ch.dorlevan.nxdroid.lib.connectivity.impl;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import ch.dorlevan.nxdroid.lib.connectivity.FixListener;

public class FixTest {

	@Test
	public void executeRunsTheFixOffTheCallingThreadAndReportsItsResult() throws Exception {
		final BlockingQueue<Object> reports = new ArrayBlockingQueue<Object>(4);
		final Thread[] fixThread = new Thread[1];
		FixListener listener = new FixListener() {
			@Override
			public void onFixExecuted(Fix fix, boolean success) {
				reports.add(fix);
				reports.add(success);
			}
		};
		Fix fix = new Fix(listener, null) {
			@Override
			protected boolean executeFix() {
				fixThread[0] = Thread.currentThread();
				return true;
			}

			@Override
			public void cancel() {
			}
		};

		fix.execute();

		assertSame(fix, reports.poll(5, TimeUnit.SECONDS));
		assertTrue((Boolean) reports.poll(5, TimeUnit.SECONDS));
		assertNotSame(Thread.currentThread(), fixThread[0]);
	}
}
