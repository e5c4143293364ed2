/*
 * The network generations a coverage source can be built for, plus Aggregated.
 */
package ch.dorlevan.nxdroid.core.heatmap;

public enum NetworkType {
  _2g, _3g, _4g, Aggregated
}
