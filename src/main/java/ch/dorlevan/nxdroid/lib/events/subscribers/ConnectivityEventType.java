/*
 * Event kinds that ConnectivityEventNotifier posts and then matches in dispatch.
 */
package ch.dorlevan.nxdroid.lib.events.subscribers;

/**
 * Connectivity test events
 *
 */

enum ConnectivityEventType { 
	TEST_STARTED, TASK_STARTED, TASK_ENDED, NETWORK_STATUS_CHANGED, TEST_ENDED }
