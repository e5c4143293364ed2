package ch.dorlevan.nxdroid.core.service.call;

import java.util.List;

/**
 * Subclasses decide which calls getCalls reports, as a list of Integer values.
 */
public abstract class CallSource
{
    public abstract List<Integer> getCalls();
}
