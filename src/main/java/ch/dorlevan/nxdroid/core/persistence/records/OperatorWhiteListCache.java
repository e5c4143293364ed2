/*
 * Decides whether a network operator is allowed by a per-install white list. loadWhiteList fills a
 * set of operator keys from the database; until it enables the list, isOperatorSupported allows
 * every operator. The last looked-up pair and its result are remembered. Each fresh result is also
 * stored on the client, to be reused when mcc or mnc is missing.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import android.util.SparseBooleanArray;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.OperatorWhiteList;
import ch.dorlevan.util.StringUtils;

import java.util.List;

public final class OperatorWhiteListCache
{
    private NxCore core = NxCore.getInstance();

    /**
     * Example key: mcc 310 and mnc 26 give 310026; keys absent from the array read as false.
     */
    private SparseBooleanArray whiteListed = new SparseBooleanArray(); // Contains 1000*mcc + mnc = whitelisted operator
    private boolean whiteListEnabled = false;

    private Integer lastMcc = null;
    private Integer lastMnc = null;
    /**
     * Memo of the last lookup, cleared by loadWhiteList so a reload is not answered from earlier
     * results.
     */
    private Boolean lastSupported = null;

    private boolean lookupOperatorSupport(Client client, Integer mcc, Integer mnc)
    {
        // Pairs not in the list get false, so with the list enabled every unlisted operator is
        // rejected, even when the list is empty.
        lastSupported = whiteListed.get(mcc * 1000 + mnc);
        lastMcc = mcc;
        lastMnc = mnc;
        core.persistence.persistenceDao.setOperatorSupported(client, lastSupported);
        return lastSupported;
    }

    public final synchronized void loadWhiteList(String installId)
    {
        whiteListed.clear();
        // A null flag leaves whiteListEnabled at its previous value rather than resetting it.
        Boolean enabled = core.persistence.settingsStore.getOrCreateConfig(installId).getOperatorWhiteListEnabled();
        if(enabled != null)
            whiteListEnabled = enabled;
        if(whiteListEnabled)
        {
            OperatorWhiteList entry = core.database.operatorWhiteListDao.createEntity();
            entry.setInstallId(installId);
            List entries = core.database.operatorWhiteListDao.findRelated(entry);
            for(int index = 0; index < entries.size(); ++index)
            {
                OperatorWhiteList match = (OperatorWhiteList)entries.get(index);
                whiteListed.put(1000*match.getMcc() + match.getMnc(), true);
            }
        }
        lastMcc = lastMnc = null;
        lastSupported = null;

        if(whiteListEnabled)
            core.config.logger.log(StringUtils.format("Client %s operator white list size: %d",
                                    new Object[] {installId, whiteListed.size()}));
    }

    public final synchronized boolean isOperatorSupported(Client client, Integer mcc, Integer mnc)
    {
        if(whiteListEnabled)
        {
            // Without both codes, the answer stored on the client by an earlier lookup is
            // returned.
            if(mcc == null || mnc == null)
                return client.getLastOperatorSupported().booleanValue();
            if(lastMcc == null && lastMnc == null)
                return lookupOperatorSupport(client, mcc, mnc);
            if(lastMcc == mcc && lastMnc == mnc)
                return lastSupported.booleanValue();
            else
                return lookupOperatorSupport(client, mcc, mnc);
        } else
        {
            return true;
        }
    }
}
