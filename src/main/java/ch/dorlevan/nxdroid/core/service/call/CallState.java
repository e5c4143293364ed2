/*
 * Enumerates call line states, Idle through Holding, plus an Unknown fallback.
 */
package ch.dorlevan.nxdroid.core.service.call;

public enum CallState
{
    Idle,
    Incoming,
    Dialing,
    Alerting,
    Active,
    Holding,
    Unknown
}
