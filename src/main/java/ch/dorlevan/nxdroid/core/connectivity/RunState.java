/*
 * Phase of a runner: IDLE until it reads the connection type, RUNNING afterwards.
 */
package ch.dorlevan.nxdroid.core.connectivity;

public enum RunState {
    IDLE, RUNNING
}
