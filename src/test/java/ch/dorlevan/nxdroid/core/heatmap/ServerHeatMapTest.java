package ch.dorlevan.nxdroid.core.heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.dyuproject.protostuff.LinkedBuffer;
import com.dyuproject.protostuff.ProtostuffIOUtil;
import com.google.android.gms.maps.model.Tile;

import ch.dorlevan.nxdroid.core.BinData;
import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.geo.TileMath;
import ch.dorlevan.nxdroid.core.heatmap.tiles.HeatColorMode;
import ch.dorlevan.nxdroid.core.heatmap.tiles.HeatTileRenderer;
import ch.dorlevan.nxdroid.core.persistence.CoverageGlobalDatabase;
import ch.dorlevan.nxdroid.core.persistence.coverageentities.CoverageGlobal4g1000;
import ch.dorlevan.nxdroid.core.subscribers.ServerHeatMapsSubscriber;
import testsupport.CoreRule;

/** Coverage cells held by the backend stand-in reach the local coverage database and come back as rendered tiles. */
@RunWith(RobolectricTestRunner.class)
public class ServerHeatMapTest {

	@Rule public CoreRule rule = new CoreRule();

	private static final int X = 8601, Y = 5855, ZOOM = 14;
	private static final double[] B = TileMath.tileBounds(X, Y, ZOOM);
	private static final String[] COLUMNS = { "latitude", "longitude", "mcc", "mnc", "precision", "sec2G", "sec3G", "sec4G",
			"totalRxLevDB", "totalRxLevDBRGB", "totalRSRPDB", "totalRSRPDBRGB", "totalDB", "totalDBRGB" };

	/** A 1000 microdegree cell whose corner lies on the tile pixel (px, py); levels are sent as positive dB (92 is -92 dBm). */
	private static Object[] cell(int px, int py, boolean lte, String rgb) {
		int latSpan = (int) (B[2] * 1E6) - (int) (B[0] * 1E6), lonSpan = (int) (B[3] * 1E6) - (int) (B[1] * 1E6);
		int lat = (int) (B[2] * 1E6) - (int) (((long) py * latSpan + latSpan / 2) / 256);
		int lon = (int) (B[1] * 1E6) + (int) (((long) px * lonSpan + lonSpan / 2) / 256);
		return new Object[] { lat, lon, 222, 88, 1000, lte ? 0 : 30, 0, lte ? 30 : 0,
				lte ? null : 92, lte ? null : rgb, lte ? 92 : null, lte ? rgb : null, 92, rgb };
	}

	private static BufferedImage image(Tile tile) throws Exception {
		return ImageIO.read(new ByteArrayInputStream(tile.data));
	}

	@Test
	public void cellsFromTheServerAreStoredPerTechnologyAndRenderedFromTheLocalDatabase() throws Exception {
		NxCore core = rule.start();
		List<Object[]> rows = new ArrayList<Object[]>();
		rows.add(cell(64, 64, true, "0000FF"));
		rows.add(cell(192, 192, false, "FF0000"));
		BinData data = new BinData().resize(1).setColIds(0, COLUMNS).setBlob(0, rows);
		rule.backend.putTiles(1000, ProtostuffIOUtil.toByteArray(data, BinData.getSchema(), LinkedBuffer.allocate(512)));

		final com.google.android.gms.maps.model.TileProvider map = new HeatMapTileProvider(
				new ch.dorlevan.nxdroid.core.heatmap.source.server.HeatMapTileProvider(NetworkType._4g), new HeatTileRenderer(HeatColorMode.Rgb));
		// not stored yet: the tile is downloaded in the background and delivered later
		assertNull(map.getTile(X, Y, ZOOM));
		CoreRule.await(() -> map.getTile(X, Y, ZOOM) != null);
		assertTrue(rule.backend.requests().contains("GET /0/heatMaps/passive"));

		CoverageGlobalDatabase db = core.runtime.coverageGlobalDatabase;
		List lte = db.coverageGlobal4g1000.loadAll();
		assertEquals(1, lte.size());
		assertEquals(Integer.valueOf(0x0000FF), ((CoverageGlobal4g1000) lte.get(0)).getRGBValue());
		assertEquals(1.0, ((CoverageGlobal4g1000) lte.get(0)).getDbValue(), 1e-9);
		assertEquals(1, db.coverageGlobal2g1000.loadAll().size());
		assertEquals(2, db.coverageGlobalAggregated1000.loadAll().size());

		// the 4G map shows the LTE cell in its colour and nothing where only 2G was measured
		BufferedImage tile = image(map.getTile(X, Y, ZOOM));
		assertEquals(0x800000ff, tile.getRGB(64, 64));
		assertEquals(0, tile.getRGB(192, 192) >>> 24);
	}
	@Test
	public void aTileWhoseDeliveryFailedIsFetchedAgainOnTheNextRequest() throws Exception {
		rule.start();
		// the server cannot be reached: the download fails and no tile record is kept
		RuntimeEnvironment.getApplication().getSharedPreferences("NxSettingsPrefs", Context.MODE_PRIVATE).edit()
				.putString("server_end_point", "http://127.0.0.1:1").commit();
		final HeatTileRenderer renderer = new HeatTileRenderer(HeatColorMode.Rgb);
		final AtomicInteger builds = new AtomicInteger();
		final com.google.android.gms.maps.model.TileProvider map = new HeatMapTileProvider(
				new ch.dorlevan.nxdroid.core.heatmap.source.server.HeatMapTileProvider(NetworkType._4g), new TileFactory() {
					public CachedTile buildTile(List data, int x, int y, int zoom) {
						if (builds.getAndIncrement() == 0)
							throw new IllegalStateException("the first delivery fails");
						return renderer.buildTile(data, x, y, zoom);
					}
				});
		assertNull(map.getTile(X, Y, ZOOM));
		// the tile is not left marked as pending: a later request fetches and delivers it again
		CoreRule.await(() -> map.getTile(X, Y, ZOOM) != null);
	}

	@Test
	public void aLoadEndReachesAListenerAfterItsLoadStart() throws Exception {
		NxCore core = rule.start();
		final List<String> seen = new ArrayList<String>();
		core.subscribers.serverHeatMapsSubscriber.addListener(new ServerHeatMapsSubscriber.Listener() {
			public void onLoadStart() {
				try {
					Thread.sleep(200); // the listener takes a moment, e.g. to show a progress bar
				} catch (InterruptedException e) {
				}
				synchronized (seen) {
					seen.add("start");
				}
			}

			public void onLoadEnd() {
				synchronized (seen) {
					seen.add("end");
				}
			}
		});
		core.subscribers.serverHeatMapsSubscriber.handleLoadMessage(ServerHeatMapsSubscriber.Message.MSG_LOAD_START);
		core.subscribers.serverHeatMapsSubscriber.handleLoadMessage(ServerHeatMapsSubscriber.Message.MSG_LOAD_END);
		CoreRule.await(() -> {
			synchronized (seen) {
				return seen.size() == 2;
			}
		});
		assertEquals(Arrays.asList("start", "end"), seen);
	}

	@Test
	public void aCacheClearQueuedBeforeDetachDoesNotCrash() throws Exception {
		rule.start();
		HeatMapOverlay overlay = new HeatMapOverlay();
		overlay.attach(new com.google.android.gms.maps.model.TileOverlay(
				new com.google.android.gms.maps.model.TileOverlayOptions().tileProvider(overlay.getTileProvider())));
		// the refresh listener queues a clear on the main looper, then the map screen detaches
		new android.os.Handler(android.os.Looper.getMainLooper()).post(new ClearCacheTask(new RefreshHandler(overlay)));
		overlay.detach();
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertNull(overlay.tileOverlay);
	}
}
