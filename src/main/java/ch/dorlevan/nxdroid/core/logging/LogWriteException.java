package ch.dorlevan.nxdroid.core.logging;

import java.io.IOException;

/**
 * Subclass of IOException, so existing IOException handlers also catch it.
 */
public final class LogWriteException extends IOException
{
    public LogWriteException(String message)
    {
        super(message);
    }
}
