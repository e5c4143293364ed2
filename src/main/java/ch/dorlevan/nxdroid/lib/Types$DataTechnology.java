package ch.dorlevan.nxdroid.lib;

/**
 * Wifi sits among the cellular values; None and Unknown are distinct constants.
 */
public enum Types$DataTechnology {
    Gprs, Edge, UmtsR99, Hsdpa, Hsupa, HspaPlus, Wifi, HspaDC, Lte, None, Unknown
}
