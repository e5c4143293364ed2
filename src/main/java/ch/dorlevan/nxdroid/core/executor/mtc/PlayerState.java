/*
 * Phases of one player run, kept in the agent's status field.
 */
package ch.dorlevan.nxdroid.core.executor.mtc;

enum PlayerState {
    LOADING, STOPPED, BUFFERING, PLAYING, UNKNOWN,
}
