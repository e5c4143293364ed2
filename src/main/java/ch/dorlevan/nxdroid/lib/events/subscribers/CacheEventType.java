package ch.dorlevan.nxdroid.lib.events.subscribers;

/**
 * Cache events
 *
 */

enum CacheEventType { MSG_CACHE_NEW_BUCKET }
