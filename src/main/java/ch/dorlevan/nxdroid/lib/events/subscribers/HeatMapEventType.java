package ch.dorlevan.nxdroid.lib.events.subscribers;

/**
 * Heat map events
 * 
 *
 */

enum HeatMapEventType { MSG_HEATMAP_LOAD_START, MSG_HEATMAP_LOAD_END }
