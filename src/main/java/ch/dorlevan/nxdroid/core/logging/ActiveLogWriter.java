package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.ClientStatus;
import ch.dorlevan.nxdroid.core.persistence.entities.Session;

public abstract class ActiveLogWriter extends LogWriter
{
    /**
     * Flushes every session createSession hands out until it returns null. Clients still pending
     * registration flush nothing. Exceptions, including logging failures, never leave this method.
     */
    @Override
    public final void flush()
    {
        try
        {
            services.config.logger.log("Start active logWriterAgent");

            Client client = services.core.clients.current();

            if (client != null && client.getStatus() != ClientStatus.PendingRegister)
            {
                Session currentSession = services.core.sessionCreator.createSession(client);
                // The loop ends only when createSession returns null, so the calls inside must
                // eventually stop producing sessions.
                while (currentSession != null)
                {
                    flushSession(client, currentSession);
                    services.database.sessions.prepare(currentSession);

                    currentSession = services.core.sessionCreator.createSession(client);
                }
            }
            else
            {
                services.config.logger.log("Client not registered");
            }
        }
        catch (Exception e)
        {
            try
            {
                services.config.logger.log(e);
            }
            catch (Exception ex)
            {
            }
        }

        try
        {
            services.config.logger.log("Stop active logWriterAgent");
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public final void writeSession()
    {
        // This writer works only through flush. Passive session writing is always refused.
        throw new IllegalStateException("Active logWriterAgent cannot write passive sessions");
    }
}
