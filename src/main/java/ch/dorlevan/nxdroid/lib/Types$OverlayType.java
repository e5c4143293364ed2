package ch.dorlevan.nxdroid.lib;

/**
 * Global and Local each have a 2g, 3g, 4g and aggregated variant.
 */
public enum Types$OverlayType {
    Global2g, Global3g, Global4g, GlobalAggregated,
    Local2g, Local3g, Local4g, LocalAggregated
}
