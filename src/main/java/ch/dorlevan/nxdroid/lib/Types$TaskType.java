package ch.dorlevan.nxdroid.lib;

/**
 * Unknown is declared first, so it has ordinal 0.
 */
public enum Types$TaskType{
        Unknown, Ftp, Http, HttpStreams, Ping, Browsing, MocCall, MtcCall, VideoStreaming
    }
