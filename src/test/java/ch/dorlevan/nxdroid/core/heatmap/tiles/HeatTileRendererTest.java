package ch.dorlevan.nxdroid.core.heatmap.tiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.dorlevan.nxdroid.core.geo.LatLonKey;
import ch.dorlevan.nxdroid.core.geo.TileMath;
import ch.dorlevan.nxdroid.core.heatmap.CachedTile;
import ch.dorlevan.nxdroid.core.heatmap.HeatMapOverlayOptions;

@RunWith(RobolectricTestRunner.class)
public class HeatTileRendererTest {

	private static final int X = 536, Y = 358, ZOOM = 10;
	private static final double[] B = TileMath.tileBounds(X, Y, ZOOM);
	private static final int LAT_SPAN = (int) (B[2] * 1E6) - (int) (B[0] * 1E6);

	/** A point at the tile pixel (px, py) with a radius of a quarter tile (64 pixels). */
	private static HeatMapOverlayOptions at(int px, int py, Double weight, Integer colour) {
		int lonSpan = (int) (B[3] * 1E6) - (int) (B[1] * 1E6);
		int lat = (int) (B[2] * 1E6) - (int) (((long) py * LAT_SPAN + LAT_SPAN / 2) / 256);
		int lon = (int) (B[1] * 1E6) + (int) (((long) px * lonSpan + lonSpan / 2) / 256);
		return new HeatMapOverlayOptions(new LatLonKey(lat, lon), weight, LAT_SPAN / 4 + 1, colour);
	}

	private static BufferedImage render(HeatColorMode mode, HeatMapOverlayOptions... points) throws Exception {
		CachedTile tile = new HeatTileRenderer(mode).buildTile(Arrays.asList(points), X, Y, ZOOM);
		assertEquals(X + "." + Y + "." + ZOOM, tile.getKey());
		return ImageIO.read(new ByteArrayInputStream(tile.getTile().data));
	}

	@Test
	public void dbModeShadesWeightsFromRedToGreenAndLeavesUncoveredPixelsClear() throws Exception {
		BufferedImage image = render(HeatColorMode.Db, at(64, 64, 1.0, null), at(192, 192, 0.0, null), at(64, 192, null, 0xff0000ff));
		assertEquals(0x8000ff00, image.getRGB(64, 64));
		assertEquals(0x80ff0000, image.getRGB(192, 192));
		// no weight: dropped in Db mode
		assertEquals(0, image.getRGB(64, 192) >>> 24);
		assertEquals(0, image.getRGB(192, 64) >>> 24);
		// half way to the edge the coverage fades to half of the full alpha
		assertEquals(64, image.getRGB(96, 64) >>> 24);
	}

	@Test
	public void rgbModeKeepsThePointColourAndEmptyDataGivesAClearTile() throws Exception {
		BufferedImage image = render(HeatColorMode.Rgb, at(128, 128, 0.5, 0xff0000ff), at(10, 10, 0.5, null));
		assertEquals(0x800000ff, image.getRGB(128, 128));
		assertEquals(0, image.getRGB(10, 10) >>> 24);

		BufferedImage empty = render(HeatColorMode.Rgb);
		assertEquals(256, empty.getWidth());
		assertEquals(0, empty.getRGB(128, 128) >>> 24);
	}
	@Test
	public void rgbModeBlendsTwoReddishPointsToRed() throws Exception {
		// hues 350 (0xff002b) and 10 (0xff2b00), overlapping at the tile centre
		BufferedImage image = render(HeatColorMode.Rgb, at(112, 128, 0.5, 0xffff002b), at(144, 128, 0.5, 0xffff2b00));
		int rgb = image.getRGB(128, 128);
		int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
		assertTrue(Integer.toHexString(rgb), r == 0xff && g < 0x10 && b < 0x10);
	}
}
