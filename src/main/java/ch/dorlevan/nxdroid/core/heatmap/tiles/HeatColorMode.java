/*
 * Picks HeatTileRenderer's pixel colouring: averaged point hue, or weight on red-to-green.
 */
package ch.dorlevan.nxdroid.core.heatmap.tiles;

public enum HeatColorMode {
	Rgb,
	Db
}
