/*
 * Orders LogPacket objects by their end timestamps, stored as numeric strings, for the sort in
 * LogPacketManager.deleteOldZips.
 */
package ch.dorlevan.nxdroid.core.persistence.records;

import ch.dorlevan.nxdroid.core.persistence.entities.LogPacket;

import java.util.Comparator;

/**
 * Sorts packets by end timestamp, oldest first. Equal timestamps compare as 0.
 */
final class PacketEndtimeComparator implements Comparator
{

    PacketEndtimeComparator(LogPacketManager manager)
    {
        super();
        this.owner = manager;
    }
    final LogPacketManager owner;

    @Override
    public final int compare(Object obj, Object obj1)
    {
        LogPacket logPacket1 = (LogPacket)obj;
        LogPacket logPacket2 = (LogPacket)obj1;
        // Each comparison parses both strings with Long.parseLong, so a null or non-numeric end
        // timestamp throws NumberFormatException and aborts the sort.
        if(Long.parseLong(logPacket1.getEndtimestamp()) == Long.parseLong(logPacket2.getEndtimestamp()))
            return 0;
        else if(Long.parseLong(logPacket1.getEndtimestamp()) < Long.parseLong(logPacket2.getEndtimestamp()))
            return -1;
        else
            return 1;
    }
}
