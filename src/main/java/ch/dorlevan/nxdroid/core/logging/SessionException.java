package ch.dorlevan.nxdroid.core.logging;

/**
 * Thrown by SessionTracker when the passive session cannot be used on this call, for example
 * right after a new session database was set up. Callers skip the rest of the step.
 */
public final class SessionException extends Exception
{
    public SessionException(String message)
    {
        super(message);
    }
}
