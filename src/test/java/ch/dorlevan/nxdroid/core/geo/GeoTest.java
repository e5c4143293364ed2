package ch.dorlevan.nxdroid.core.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeoTest {

	@Test
	public void tileQueueServesTheNewestRequestFirst() {
		BoundedStack queue = new BoundedStack();
		queue.offer("older");
		queue.offer("newer");
		assertEquals("newer", queue.poll());
		assertEquals("older", queue.poll());
	}

	@Test
	public void lruCacheKeepsTwentyEntriesAndDropsTheLeastRecentlyRead() {
		LruCache cache = new LruCache();
		for (int i = 0; i < 20; i++) {
			cache.put("k" + i, i);
		}
		cache.get("k0");
		cache.put("k20", 20);
		assertEquals(20, cache.size());
		assertTrue(cache.containsKey("k0"));
		assertFalse(cache.containsKey("k1"));
	}
}
