package ch.dorlevan.nxdroid.core.executor.mtc;

import static org.junit.Assert.assertEquals;

import ch.dorlevan.nxdroid.core.types.TaskStatus;

import org.junit.Test;

/** The shared state of the streams of one HTTP transfer. */
public class HttpTaskStateTest {

	@Test public void bytesCountUntilTheFirstStreamEndsAndTheFirstResultWins() {
		HttpTaskState state = new HttpTaskState();
		state.addBytes(1000);
		assertEquals(1000, state.takeByteDelta());
		state.addBytes(500);
		state.countStreamDone();
		state.addBytes(700);
		assertEquals(1500, state.getBytes());
		assertEquals(500, state.takeByteDelta());
		assertEquals(0, state.takeByteDelta());

		state.setTransferResult(120, TaskStatus.Ok);
		state.setTransferResult(300, TaskStatus.UnknownError);
		assertEquals(TaskStatus.Ok, state.getTransferStatus());
		assertEquals(120L, state.getTransferTime().longValue());

		state.addHostName("a");
		state.addHostName("b");
		state.countFinished();
		assertEquals("a b", state.getHostNames());
		assertEquals(2, state.getConnectionCount());
		assertEquals(1, state.getFinishedCount());
	}
}
