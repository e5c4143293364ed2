/*
 * Cycle phases, advanced Idle, Open, Opened, Close, Closed, then back to Idle.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

enum CycleState {

	Idle,
	Open,
	Opened,
	Close,
	Closed
}
