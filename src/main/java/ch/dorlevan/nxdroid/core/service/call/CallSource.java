package ch.dorlevan.nxdroid.core.service.call;

import ch.dorlevan.nxdroid.core.event.CallEvent;

import java.util.List;

/**
 * Subclasses decide which calls getCalls reports, as a list of call events.
 */
public abstract class CallSource
{
    public abstract List<CallEvent> getCalls();
}
