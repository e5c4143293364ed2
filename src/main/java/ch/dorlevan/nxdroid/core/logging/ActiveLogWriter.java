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
            nxCore.config.logger.log("Start active logWriterAgent");

            Client client = nxCore.persistence.persistenceDao.getCurrentClient();

            if (client != null && client.getStatus() != ClientStatus.PendingRegister)
            {
                Session currentSession = nxCore.persistence.logStore.pendingSession(client);
                // The loop ends only when createSession returns null, so the calls inside must
                // eventually stop producing sessions.
                while (currentSession != null)
                {
                    flushSession(client, currentSession);
                    nxCore.database.sessions.prepare(currentSession);

                    currentSession = nxCore.persistence.logStore.pendingSession(client);
                }
            }
            else
            {
                nxCore.config.logger.log("Client not registered");
            }
        }
        catch (Exception e)
        {
            try
            {
                nxCore.config.logger.log(e);
            }
            catch (Exception ex)
            {
            }
        }

        try
        {
            nxCore.config.logger.log("Stop active logWriterAgent");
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
