/*
 * An event tagged with an enum type that carries string-keyed extras. getExtra returns null for an
 * absent key, and putExtra overwrites an existing key.
 */
package ch.dorlevan.nxdroid.lib.events;

import java.util.HashMap;

public final class Event {
	
	private Enum type;
	private HashMap data;
	
	public Event(Enum type) {
		this.type = type;
		data = new HashMap();
	}
	
	public final Enum getType() {
		return type;
	}
	
	@SuppressWarnings("unchecked")
	public final Object getExtra(String t) {
		return data.get(t);
	}
	
	@SuppressWarnings("unchecked")
	public final void putExtra(String k, Object v) {
		data.put(k, v);
	}
}
