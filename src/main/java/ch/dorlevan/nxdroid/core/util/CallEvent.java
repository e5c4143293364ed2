/*
 * The call transitions CallStateListener reports through CallDetector.dispatchEvent.
 */
package ch.dorlevan.nxdroid.core.util;

enum CallEvent {
	MSG_CALL_STARTED,
	MSG_CALL_ENDED,
}
