/*
 * Recycles Cache objects through a shared LruCache built with 10: obtain repopulates a pooled
 * instance when get returns one, otherwise builds a new Cache, and release puts it back.
 */
package ch.dorlevan.nxdroid.lib;

import ch.dorlevan.nxdroid.core.stats.CacheEntry;
import ch.dorlevan.util.LruCache;

public final class CachePool {

	private static LruCache pool = new LruCache(10);
	
	public static Cache obtain(CacheEntry data){
		Cache c = (Cache) pool.get();
		if (c != null) {
			c.populate(data);
		}
		else {
			c = new Cache(data);
		}
		return c;
	}
	
	public static void release(Cache c){
		pool.put(c);
	}
}
