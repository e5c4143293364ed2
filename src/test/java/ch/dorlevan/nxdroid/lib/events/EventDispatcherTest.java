package ch.dorlevan.nxdroid.lib.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class EventDispatcherTest {

	enum Kind { First, Second }

	static final class Recorder implements Listener {
		final List<String> seen = new CopyOnWriteArrayList<String>();
	}

	@Test
	public void eachListenerGetsEveryEventInPostingOrder() throws Exception {
		final CountDownLatch done = new CountDownLatch(4);
		EventDispatcher dispatcher = new EventDispatcher() {
			@Override
			public void dispatch(Listener listener, Event event) {
				((Recorder) listener).seen.add(event.getType() + ":" + event.getExtra("n"));
				done.countDown();
			}
		};
		Recorder one = new Recorder();
		Recorder two = new Recorder();
		dispatcher.addListener(one);
		dispatcher.addListener(two);
		Event first = new Event(Kind.First);
		first.putExtra("n", 1);
		dispatcher.post(first);
		Event second = new Event(Kind.Second);
		second.putExtra("n", 2);
		dispatcher.post(second);

		assertTrue(done.await(30, TimeUnit.SECONDS));
		assertEquals("[First:1, Second:2]", one.seen.toString());
		assertEquals("[First:1, Second:2]", two.seen.toString());
	}
}
