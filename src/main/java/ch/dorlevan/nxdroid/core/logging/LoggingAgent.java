package ch.dorlevan.nxdroid.core.logging;

/**
 * The service's logging agent. ServiceComponents creates one with the other service parts; no
 * member of it is used anywhere, so it holds nothing.
 */
public final class LoggingAgent
{
}
