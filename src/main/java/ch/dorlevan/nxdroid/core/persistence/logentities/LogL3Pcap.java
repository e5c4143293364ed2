package ch.dorlevan.nxdroid.core.persistence.logentities;

/**
 * Index into the session's layer 3 capture file: the byte offset the file had reached at a given second
 * of the session. Same columns as {@link LogIpPcap}, in a table of its own.
 */
public class LogL3Pcap extends LogIpPcap {
}
