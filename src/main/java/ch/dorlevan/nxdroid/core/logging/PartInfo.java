package ch.dorlevan.nxdroid.core.logging;

import ch.dorlevan.nxdroid.core.persistence.entities.SessionPart;
import ch.dorlevan.nxdroid.core.types.NotificationReason;

/**
 * Identifiers and bounds of one session part, handed to writePart. startSec and endSec are seconds
 * relative to sessionStartMs.
 */
public final class PartInfo
{
    final LogExporter owner;

    public String installId;
    public int sessionId;
    public int partId;
    public int packetId;
    public int startSec;
    public int endSec;
    public long sessionStartMs;
    public NotificationReason partTrigger;

    /**
     * Copies every field from partInfo but binds the copy to the given owner.
     */
    public PartInfo(LogExporter owner, PartInfo partInfo)
    {
        this.owner = owner;

        installId = partInfo.installId;
        sessionId = partInfo.sessionId;
        partId = partInfo.partId;
        packetId = partInfo.packetId;
        startSec = partInfo.startSec;
        endSec = partInfo.endSec;
        sessionStartMs = partInfo.sessionStartMs;
        partTrigger = partInfo.partTrigger;
    }

    /**
     * part.getEndSec() must be set here. flushSession fills in open parts before building this.
     */
    public PartInfo(LogExporter owner, SessionPart part, int packetId, long sessionStartMs)
    {
        this.owner = owner;

        this.installId = part.getInstallId();
        this.sessionId = part.getSessionId();
        this.partId = part.getPartId();
        this.startSec = part.getStartSec();
        this.endSec = part.getEndSec();
        this.packetId = packetId;
        this.sessionStartMs = sessionStartMs;
        this.partTrigger = part.getPartTrigger();
    }
}
