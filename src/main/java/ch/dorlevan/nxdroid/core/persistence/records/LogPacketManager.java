/*
 * Moves log packets through their upload and cleanup states: WaitingUpload, then
 * WaitingUploadConfirmation, then WaitingZipDelete. Lookups build a probe entity with
 * createEntity, set only the fields that should match, ask findRelated for the matching rows and
 * then pass the probe to prepare. Changed rows are written back with cacheEntry. deleteOldZips
 * keeps the zip folder near 10 MB: it sorts packets with PacketEndtimeComparator and hands older
 * ones to markUploadedForDeletion. The methods that take the lock on core.database share it with
 * ReportEventRecorder.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.Edition;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.persistence.entities.Client;
import ch.dorlevan.nxdroid.core.persistence.entities.Config;
import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;
import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.Status;

import java.io.File;
import java.util.Collections;
import java.util.List;

public final class LogPacketManager
{
    /**
     * Shared singleton through which the database tables, persistence DAOs, logger and app context
     * are reached.
     */
    private NxCore core = NxCore.getInstance();

    /**
     * Returns how many WaitingUpload packets the current client has for the given license, or 0
     * when there is no current client; it writes no status, it only counts matches.
     */
    public final int markForUpload(License2 license)
    {
        LogPacket packet = core.database.logPackets.createEntity();
        Client client = core.persistence.persistenceDao.getCurrentClient();
        if(client != null)
        {
            // Count the current client's packets in WaitingUpload state for this license
            packet.setStatus(LogPacket.Status.WaitingUpload);
            packet.setLicense(license);
            packet.setInstallId(client.getInstallId());
            // Matching uses the three fields just set, so packets of other licenses, other
            // installs or other states are not counted.
            List packets = core.database.logPackets.findRelated(packet);
            core.database.logPackets.prepare(packet);
            return packets.size();
        }
        else
        {
            return 0;
        }
    }

    /**
     * Loads the stored copy of the packet by id, sets the new status on it and writes it back; the
     * returned object is that stored copy, not the argument.
     */
    public final LogPacket setPacketStatus(LogPacket packet, LogPacket.Status status)
    {
        // The lock keeps this read-modify-write from overlapping other status changes made under
        // the same lock.
        synchronized(core.database)
        {
            LogPacket existing = core.database.logPackets.findById(packet);
            existing.setStatus(status);
            core.database.logPackets.cacheEntry(existing);
            return existing;
        }
    }

    /**
     * Lists the WaitingZipDelete packets of every client and license, since only the status is set
     * on the probe.
     */
    public final List listPacketsAwaitingZipDelete()
    {
        LogPacket packet = core.database.logPackets.createEntity();
        packet.setStatus(LogPacket.Status.WaitingZipDelete);
        List packets = core.database.logPackets.findRelated(packet);
        core.database.logPackets.prepare(packet);
        return packets;
    }

    /**
     * For the client's WaitingUpload packets, moves to WaitingZipDelete each one whose session
     * trigger the client's config no longer allows; does nothing when the client or config is
     * null.
     */
    public final void promoteDisallowedPackets(Client client)
    {
        if(client != null)
        {
            Config config = core.persistence.settingsStore.getOrCreateConfig(client.getInstallId());
            if(config != null)
            {
                // Manual and Scheduled triggers are both governed by activeTestAllowed below;
                // triggers other than the five checked are never moved.
                boolean passiveSessionsAllowed = config.getPassiveSessionsAllowed();
                boolean feedbackSessionsAllowed = config.getFeedbackSessionsAllowed();
                boolean oneButtonTestAllowed = config.getOneButtonTestAllowed();
                boolean activeTestAllowed = config.getActiveTestAllowed();

                LogPacket packet = core.database.logPackets.createEntity();
                packet.setInstallId(client.getInstallId());
                packet.setStatus(LogPacket.Status.WaitingUpload);
                List packets = core.database.logPackets.findRelated(packet);

                // Move packets whose session trigger is no longer allowed to WaitingZipDelete
                for(int index = 0; index < packets.size(); ++index)
                {
                    LogPacket logPacket = (LogPacket)packets.get(index);
                    // Example: with passive sessions disabled in config, a WaitingUpload packet
                    // triggered by Status.Passive is rewritten and logged, while a Feedback packet
                    // stays if feedback is allowed.
                    if (logPacket.getSessionTrigger() == Status.Passive && !passiveSessionsAllowed ||
                        logPacket.getSessionTrigger() == Status.Feedback && !feedbackSessionsAllowed ||
                        logPacket.getSessionTrigger() == Status.Onebutton && !oneButtonTestAllowed ||
                        logPacket.getSessionTrigger() == Status.Manual && !activeTestAllowed ||
                        logPacket.getSessionTrigger() == Status.Scheduled && !activeTestAllowed)
                    {
                        logPacket.setStatus(LogPacket.Status.WaitingZipDelete);
                        core.database.logPackets.cacheEntry(logPacket);
                        core.config.logger.log("Promoted logPacket: " + logPacket.getPacketId() + " to waiting zip delete for client: " + client.getUserId());
                    }
                }
                core.database.logPackets.prepare(packet);
            }
        }
    }

    /**
     * Moves the client's WaitingUpload packets with an id up to and including maxPacketId to
     * WaitingUploadConfirmation. Example: ids 3, 5 and 7 with maxPacketId 5 leave 3 and 5 moved
     * and 7 still waiting.
     */
    public final void confirmUploadedPackets(Client client, int maxPacketId)
    {
        synchronized(core.database)
        {
            // Move WaitingUpload packets up to maxPacketId to the WaitingUploadConfirmation state
            LogPacket packet = core.database.logPackets.createEntity();
            packet.setStatus(LogPacket.Status.WaitingUpload);
            packet.setInstallId(client.getInstallId());
            List packets = core.database.logPackets.findRelated(packet);
            for(int index = 0; index < packets.size(); ++index)
            {
                LogPacket logPacket = (LogPacket)packets.get(index);
                if(logPacket.getPacketId().intValue() <= maxPacketId)
                {
                    logPacket.setStatus(LogPacket.Status.WaitingUploadConfirmation);
                    core.database.logPackets.cacheEntry(logPacket);
                }
                // Every matched packet goes to prepare, changed or not, followed by the probe
                // after the loop.
                core.database.logPackets.prepare(logPacket);
            }

            core.database.logPackets.prepare(packet);
        }
    }

    /**
     * Does nothing in the NxDroidPlus edition. Otherwise, when the files in the app's app_zips
     * folder total at least 10485760 bytes, it keeps the newest packets whose zips fit in that
     * budget and marks the older ones for deletion.
     */
    public final void deleteOldZips()
    {
        if(ch.dorlevan.nxdroid.core.NxCore.mode != Edition.NxDroidPlus)
        {
            File zipDir = new File(core.appContext.getApplicationInfo().dataDir + "/app_zips");
            if(zipDir.exists())
            {
                int sumPacketsizeBytes = 0;
                // Sums the size of every file in the folder, not only those referenced by packets.
                File listCacheDir[] = zipDir.listFiles();
                for(int i = 0; i < listCacheDir.length; i++)
                    sumPacketsizeBytes += listCacheDir[i].length();
                if(sumPacketsizeBytes >= 10485760) // 10 MB
                {
                    List logPackets = core.database.logPackets.loadAll();
                    if(logPackets != null && logPackets.size() != 0)
                    {
                        int lastIndex = logPackets.size() - 1;
                        // Sorted oldest first by end timestamp, so the loop below starts from the
                        // newest packet at the end of the list.
                        Collections.sort(logPackets, new PacketEndtimeComparator(this));
                        // Walk back from the newest packet until 10 MB of zips are counted; older packets get marked for deletion
                        int remainingBytes;
                        // Walk example: four 4 MB zips at indices 0 to 3. The budget goes to 6 MB,
                        // then 2 MB, then -2 MB at index 1, and the loop stops with lastIndex 0.
                        // Only packet 0 is marked, and packet 1, which crossed the budget, is
                        // kept.
                        for(remainingBytes = 10485760; remainingBytes > 0 && lastIndex >= 0; lastIndex--)
                        {
                            File file = new File(((LogPacket)logPackets.get(lastIndex)).getZipPath());
                            remainingBytes = (int)((long)remainingBytes - file.length());
                        }

                        // When every packet was counted and the budget went negative, the oldest
                        // packet is still marked; e.g. two 6 MB zips end at -2 MB with lastIndex
                        // -1, which becomes 0.
                        if(lastIndex < 0 && remainingBytes < 0)
                            lastIndex = 0;
                        // If the budget is still positive, all zips together fit and nothing is
                        // marked.
                        if(remainingBytes <= 0 && lastIndex >= 0)
                        {
                            for(int i = 0; i <= lastIndex; i++)
                            {
                                LogPacket logPackets1 = (LogPacket)logPackets.get(i);
                                // Packets already waiting for or done with zip deletion are
                                // skipped. Each other packet runs markUploadedForDeletion for its
                                // own install with its id as the bound, which also marks that
                                // install's lower-numbered waiting packets.
                                if(logPackets1.getStatus() != LogPacket.Status.WaitingZipDelete && logPackets1.getStatus() != LogPacket.Status.ZipDeleted)
                                    markUploadedForDeletion(core.persistence.persistenceDao.findClientByInstallId(logPackets1.getInstallId()), logPackets1.getPacketId().intValue());
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Moves the client's packets in WaitingUpload, then those in WaitingUploadConfirmation, with
     * an id up to and including maxPacketId to WaitingZipDelete, logging each zip path.
     */
    public final void markUploadedForDeletion(Client client, int maxPacketId)
    {
        synchronized(core.database)
        {
            // Mark WaitingUpload and WaitingUploadConfirmation packets up to maxPacketId for zip deletion
            LogPacket packet = core.database.logPackets.createEntity();
            packet.setStatus(LogPacket.Status.WaitingUpload);
            packet.setInstallId(client.getInstallId());
            List packets = core.database.logPackets.findRelated(packet);

            int count;
            for(count = 0; count < packets.size(); ++count)
            {
                LogPacket logPacket = (LogPacket)packets.get(count);
                if(logPacket.getPacketId().intValue() <= maxPacketId)
                {
                    core.config.logger.log("Marked for deletion: " + logPacket.getZipPath());
                    logPacket.setStatus(LogPacket.Status.WaitingZipDelete);
                    core.database.logPackets.cacheEntry(logPacket);
                }
                core.database.logPackets.prepare(logPacket);
            }

            // The first probe goes to prepare before a fresh probe is built for the second state,
            // since a probe carries a single status to match.
            core.database.logPackets.prepare(packet);
            packet = core.database.logPackets.createEntity();
            packet.setStatus(LogPacket.Status.WaitingUploadConfirmation);
            packet.setInstallId(client.getInstallId());
            packets = core.database.logPackets.findRelated(packet);

            for(count = 0; count < packets.size(); ++count)
            {
                LogPacket logPacket = (LogPacket)packets.get(count);
                if(logPacket.getPacketId().intValue() <= maxPacketId)
                {
                    core.config.logger.log("Marked for deletion: " + logPacket.getZipPath());
                    logPacket.setStatus(LogPacket.Status.WaitingZipDelete);
                    core.database.logPackets.cacheEntry(logPacket);
                }
                core.database.logPackets.prepare(logPacket);
            }

            core.database.logPackets.prepare(packet);
        }
    }

    /**
     * Marks the packet with this id for zip deletion whether it is in WaitingUpload or
     * WaitingUploadConfirmation; only the first match in each state is changed, and no match
     * leaves everything as is.
     */
    public final void markSinglePacketForDeletion(Client client, int packetId)
    {
        synchronized (core.database)
        {
            // Find the packet and mark it for zip deletion
            LogPacket lpacket = core.database.logPackets.createEntity();
            lpacket.setStatus(LogPacket.Status.WaitingUpload);
            lpacket.setInstallId(client.getInstallId());
            // Adding the packet id to the probe narrows the match to that packet within the
            // client's install.
            lpacket.setPacketId(packetId);
            List packets = core.database.logPackets.findRelated(lpacket);
            if (packets.size() > 0)
            {
                LogPacket packet = (LogPacket) packets.get(0);
                core.config.logger.log("Marked for deletion: " + packet.getZipPath());
                packet.setStatus(LogPacket.Status.WaitingZipDelete);
                core.database.logPackets.cacheEntry(packet);
            }
            core.database.logPackets.prepare(lpacket);

            lpacket = core.database.logPackets.createEntity();
            lpacket.setStatus(LogPacket.Status.WaitingUploadConfirmation);
            lpacket.setInstallId(client.getInstallId());
            lpacket.setPacketId(packetId);
            packets = core.database.logPackets.findRelated(lpacket);
            if (packets.size() > 0)
            {
                LogPacket packet = (LogPacket) packets.get(0);
                core.config.logger.log("Marked for deletion: " + packet.getZipPath());
                packet.setStatus(LogPacket.Status.WaitingZipDelete);
                core.database.logPackets.cacheEntry(packet);
            }
            core.database.logPackets.prepare(lpacket);
        }
    }
}
