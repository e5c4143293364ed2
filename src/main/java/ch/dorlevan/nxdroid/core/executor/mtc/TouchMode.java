/*
 * Gesture modes for no touch, a one-finger drag or a two-finger drag.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

enum TouchMode {
	None, OneFingerDrag, TwoFingerDrag;
}
