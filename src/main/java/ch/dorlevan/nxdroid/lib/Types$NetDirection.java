package ch.dorlevan.nxdroid.lib;

/**
 * UsageCounters reads Unknown as meaning both Upload and Download.
 */
public enum Types$NetDirection {
    Upload, Download, Unknown
}
