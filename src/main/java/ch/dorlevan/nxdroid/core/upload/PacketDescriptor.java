/*
 * Fields of one packet that buildQueuePacketRequest formats into the queue request's XML body;
 * packetId is printed as a decimal number.
 */
package ch.dorlevan.nxdroid.core.upload;

import ch.dorlevan.nxdroid.core.types.License2;
import ch.dorlevan.nxdroid.core.types.NotificationReason;
import ch.dorlevan.nxdroid.core.types.Status;

public final class PacketDescriptor {
	public int packetId;
	public boolean recoverable;
	public License2 license;
	public Status sessionType;
	public String description;
	public String version;
	public NotificationReason partTrigger;
}
