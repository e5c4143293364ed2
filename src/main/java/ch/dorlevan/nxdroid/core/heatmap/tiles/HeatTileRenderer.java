package ch.dorlevan.nxdroid.core.heatmap.tiles;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import ch.dorlevan.nxdroid.core.NxCore;
import ch.dorlevan.nxdroid.core.heatmap.CachedTile;
import ch.dorlevan.nxdroid.core.heatmap.HeatMapOverlayOptions;
import ch.dorlevan.nxdroid.core.heatmap.TileFactory;
import ch.dorlevan.nxdroid.core.geo.LatLonKey;
import ch.dorlevan.nxdroid.core.geo.TileMath;

import com.google.android.gms.maps.model.Tile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/// <summary>
/// renders heat points into transparent 256x256 PNG map tiles.
/// Each point is drawn as a circle whose weight fades from 1 at the centre to 0 at the edge (smootherstep).
/// In Rgb mode the colours of the points are averaged in HSV space; in Db mode the averaged weight of the points
/// is mapped onto a red to green scale.
/// </summary>
public final class HeatTileRenderer 
	implements TileFactory
{
	/**
	 * PNG bytes of a fully transparent 256x256 tile, encoded once in the constructor. buildTile
	 * hands out copies.
	 */
	private byte[] emptyTile;
	private HeatColorMode mode;
	
	public HeatTileRenderer(HeatColorMode defaultMode)
	{
		this.mode = defaultMode;
		
		// set up an empty tile array, compressed to save space
		int[] pixels = new int[256 * 256];
		Arrays.fill(pixels, Color.TRANSPARENT);
		
		Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		b.setPixels(pixels, 0, 256, 0, 0, 256, 256);
		
		ByteArrayOutputStream bos = new ByteArrayOutputStream();			
		b.compress(Bitmap.CompressFormat.PNG, 100, bos);
		emptyTile = bos.toByteArray();
		
		try {
			bos.close();
		} catch (IOException e) {
			NxCore.getInstance().config.logger.log(e);
		}
		
		b.recycle();
	}

	
	/// <summary> builds a transparent tile to place on the map with heat elements on it, in accordance with the parameters
	/// passed up; </summary>
	/// <returns>null if no pixel of the tile is coloured by a heat point</returns>
	private byte[] renderTile(HeatPoint[] directlyCoveringPoints)
	{
		// Row-major ARGB pixels. Index i is y*256 + x and advances in step with the scan below.
		int[] pixels = new int[ 256 * 256];

		// starts[r] and ends[r] hold the points whose bounds begin or end on row r. Tops above the
		// tile are clamped to row 0, and bottoms at 256 or more are never bucketed, so those
		// points stay active to the last row.
		List<HeatPoint>[] starts = (List<HeatPoint>[]) new List<?>[256];
		List<HeatPoint>[] ends = (List<HeatPoint>[]) new List<?>[256];
		
		List<HeatPoint>[] columnStarts = (List<HeatPoint>[]) new List<?>[256];
		List<HeatPoint>[] columnEnds = (List<HeatPoint>[]) new List<?>[256];
		
		boolean isTransparent = true;
					
		int endPixel;
		
		// bucket the points inside the tile by the row where they start and the row where they end
		for (HeatPoint a : directlyCoveringPoints ) 
		{
			// Points whose bounds miss the tile are skipped. Together with the clamping, this
			// keeps every bucket index in 0..255.
			if ((a.bounds.top < 256) && (a.bounds.bottom >= 0) && (a.bounds.left < 256) && (a.bounds.right >= 0)) {
				int pixelStart = a.bounds.top;
				int pixelEnd = a.bounds.bottom;
				// must be inserted *on* the changeover row:
				if (pixelStart < 0) pixelStart = 0;
				
				List<HeatPoint> list = starts[pixelStart];
				if (list == null) starts[pixelStart] = list = new LinkedList<HeatPoint>();
				list.add(a);
				if (pixelEnd < 256) {
					list = ends[pixelEnd];
					if (list == null) ends[pixelEnd] = list = new LinkedList<HeatPoint>();
					list.add(a);
				}
			}
		}
		
		HashSet<HeatPoint> activeCoveringPoints = new HashSet<HeatPoint>(); // points that fall into view at this Y
		// coverageLayout[x] holds the points whose bounds cover column x on the current row. It is
		// rebuilt only when the active row set changes; otherwise the previous row's layout is
		// reused.
		HeatPoint[][] coverageLayout = new HeatPoint[256][];
		int i = 0;
		
		HashSet<HeatPoint> activeColumnPoints = new HashSet<HeatPoint>(); // points that fall into view on both x, y at this time			
		// Consecutive columns with an unchanged active set share one array instance, so the gap
		// skip below can compare arrays by reference.
		Arrays.fill(coverageLayout, new HeatPoint[0]);
		
		for (int y = 0; y < 256; y++)
		{
			boolean pointsHaveChanged = false;
			float totalR = 0.0f;
			float totalG = 0.0f;
			float totalB = 0.0f;
			float weight = 0.0f;
			
			// Ends are removed before starts are added, so a point is active on rows
			// top..bottom-1.
			if (ends[y] != null)
			{
				pointsHaveChanged = true;
				
				activeCoveringPoints.removeAll(ends[y]);
			}
			if (starts[y] != null){
				pointsHaveChanged = true;
				
				activeCoveringPoints.addAll(starts[y]);
			}
			
			if (pointsHaveChanged)
			{
				Arrays.fill(columnStarts, null);
				Arrays.fill(columnEnds, null);
				List<HeatPoint> twdList;
				// bucket the active points by the column where they start and the column where they end
				for (HeatPoint a : activeCoveringPoints)
				{
					int pixelStart = a.bounds.left;
					int pixelEnd = a.bounds.right;
					// must be inserted *on* the changeover column:
					if (pixelStart < 0) pixelStart = 0;
					
					twdList = columnStarts[pixelStart];
					if (twdList == null) columnStarts[pixelStart] = twdList = new LinkedList<HeatPoint>();
					twdList.add(a);
					if (pixelEnd < 256) {
						twdList = columnEnds[pixelEnd];
						if (twdList == null) columnEnds[pixelEnd] = twdList = new LinkedList<HeatPoint>();
						twdList.add(a);
					}
				}
				activeColumnPoints.clear();
				HeatPoint [] saveLastArray = new HeatPoint[0];
				
				for (int x = 0; x < 256; x++) {
					
					pointsHaveChanged = false;
					// remove the ones that have ended
					if (columnEnds[x] != null){
						pointsHaveChanged = true;
						
						activeColumnPoints.removeAll(columnEnds[x]);
					}
					if (columnStarts[x] != null) {
						pointsHaveChanged = true;
						
						// add the ones that have started:
						activeColumnPoints.addAll(columnStarts[x]);
					}
					if (pointsHaveChanged) {
						saveLastArray = new HeatPoint[activeColumnPoints.size()];
						// use this for reference until the next point is reached:
						activeColumnPoints.toArray(saveLastArray);
					}
					
					coverageLayout[x] = saveLastArray;
				}
			}

			HeatPoint[] directlyApplied = activeCoveringPoints.toArray(new HeatPoint[activeCoveringPoints.size()]);				
			
			for (int x = 0; x < 256; x++, i++)
			{
				HeatPoint[] applicable = coverageLayout[x];
				// A run of columns sharing this empty array is filled with transparency. x and i
				// jump past it together, so the pixel index stays aligned. The loop then falls
				// through to column x2 without its increment.
				if (applicable.length == 0)
				{
					// skip the gap in coverage on this row
					int x2;
					for (x2 = x, endPixel = i; (x2 < 256) && (coverageLayout[x2] == applicable); x2++, endPixel++);
					// Fill area with transparents:
					Arrays.fill(pixels, i, endPixel, Color.TRANSPARENT);
					
					x = x2;
					i = endPixel;
					if (x >= 256) break;
					applicable = coverageLayout[x];
				}
				
				if (mode == HeatColorMode.Rgb)
				{
					float hue, sat, bright;
					float totalBright = 0;
					float totalHueCos = 0;
					float hueMax = 0.0f;
					float hueMin = 360.0f;
					totalR = 0;
					totalG = 0;
					totalB = 0;
					weight = 0;
					
					// calculate colours for X,Y coordinate:
					for (HeatPoint circle: applicable) // only the points whose bounds cover this column
					{
						int dX = x - circle.x; dX *= dX;
						int dY = y - circle.y; dY *= dY;
						if (circle.radiusSquared >=  (dX + dY)) 
						{
							// inside the circle: get the share of this point based on the distance from its centre
							double acceptability = (1 - Math.sqrt(dX + dY)/circle.radius);
							acceptability = acceptability*acceptability*acceptability * (acceptability * (6 * acceptability - 15) + 10);
							// acceptability is now 1 at the centre, indicating full point coverage,
							// and then gradually fading off to zero at the radial edge
							
							// hue, saturation and brightness converts better for averaging colours.
							totalR += acceptability;
							// Despite their names, totalG holds the weighted sine of the hue and totalB
							// the weighted saturation sum. totalR sums the coverage that sets alpha.
							totalG += Math.sin(Math.toRadians(circle.hue)) * acceptability;
							totalHueCos += Math.cos(Math.toRadians(circle.hue)) * acceptability;
							totalB += circle.saturation * acceptability;
							totalBright += circle.brightness * acceptability;
							weight += acceptability;		
							
							hueMax = Math.max(hueMax, circle.hue);
							hueMin = Math.min(hueMin, circle.hue);								
						}
					}
					if (weight > 0)
					{
						hue = (float)Math.toDegrees(Math.atan2(totalG, totalHueCos));
						sat = totalB/weight;
						bright = totalBright/weight;
													
						// Alpha is the coverage sum times 128, capped at 128. For example, one
						// point seen at half its radius gives 0.5*128 = 64.
						int alpha = (int)(totalR * 128);
						if (alpha > 128) alpha = 128;

						float[] hsbVec = new float[3]; // h, s, b
						hsbVec[0] = hue;hsbVec[1]= sat;hsbVec[2] = bright;
						
						// the averaged hue comes out in -180..180: move it into 0..360
						if (hue < 0)
						{
							hsbVec[0] = hue + 360;
						}
						
						
						// HSVToColor takes hue in 0..360 and saturation and value in 0..1, the
						// same form colorToHSV fills in buildTile.
						int hsbColour = Color.HSVToColor(alpha, hsbVec);
					
						pixels[i] = hsbColour;
						isTransparent = false;
					}else {
						// everything is 0 (*including alpha*), it's a transparent piece
						pixels[i] = Color.TRANSPARENT;
					}
				}
				else // alternate mode:
				{
					totalR = 0;
					totalG = 0;
					totalB = 0;
					weight = 0;
					int dX, dY;							
					// calculate colours for X,Y coordinate:
					for (HeatPoint circle : applicable) // only the points whose bounds cover this column
					{
						dX = x - circle.x; dX *= dX;
						dY = y - circle.y; dY *= dY;
						if (circle.radiusSquared >= (dX + dY))
						{
							// inside the circle: get the share of this point based on the distance from its centre
							double acceptability = (1 - Math.sqrt(dX + dY) / circle.radius);
							acceptability = acceptability * acceptability * acceptability * (acceptability * (6 * acceptability - 15) + 10);
							// acceptability is now 1 at the centre, indicating full point coverage,
							// and then gradually fading off to zero at the radial edge
							totalG += acceptability;
							totalB += acceptability * circle.weight;
							weight += acceptability;
						}
					}
					if (weight > 0)
					{
						// average weight, mapped from red (low) to green (high)
						float avg = totalB / weight;
						int red, green;
						// For weights in 0..255, avg 0 gives pure red, 127.5 gives yellow and 255
						// gives pure green. For example, avg 200 gives red (255-200)*2 = 110 with
						// green 255, and avg 64 gives green 128 with red 255.
						if (avg > 127.5f) {
							red = (int)((255.0f - avg) * 2.0f);
							green = 255;
						}
						else {
							red = 255;
							green = (int)(avg * 2.0f);
						}

						int alpha = (int)(totalG * 128);
						if (alpha > 128) alpha = 128;
						// Packed by hand as ARGB with blue always 0. Alpha is at most 128, so the
						// shift into the top byte is well defined.
						int colour = alpha << 24 | red << 16 | green << 8;
						pixels[i] = colour;
						isTransparent = false;
					}	
					else // no coverage
					{
						pixels[i] = Color.TRANSPARENT;
					}
				}
			}
		}
		
		// Stays null when no pixel was coloured, so buildTile falls back to emptyTile.
		byte[] result = null;
		
		if (isTransparent == false) {
			Bitmap b = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
			b.setPixels(pixels, 0, 256, 0, 0, 256, 256);
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();			
			b.compress(Bitmap.CompressFormat.PNG, 100, bos);				
			result  = bos.toByteArray();
			
			try {
				bos.close();
			} catch (IOException e) {
				NxCore.getInstance().config.logger.log(e);
			}
			
			b.recycle();
		} 
		
		return result;
	}

	/**
	 * Turns each HeatMapOverlayOptions entry of data into a HeatPoint in this tile's pixel space. It
	 * always returns a tile, which is transparent when nothing is drawn.
	 */
	@Override
	public CachedTile buildTile(List data, int x, int y,
			int zoom) {
		
		Tile t = null;
		// get the bounding box of the tile in micro-degrees:			
		double[] bounds = TileMath.tileBounds(x, y, zoom);
		// The bounds are read as left, top, right, bottom in degrees and scaled to integer
		// micro-degrees.
		int left = (int)(bounds[0] * 1E6), top = (int)(bounds[1] * 1E6), right = (int)(bounds[2] * 1E6), bottom  = (int)(bounds[3] * 1E6);
		LatLonKey tileSize = new LatLonKey( right - left, bottom - top );
		
		// prepare & insert all the points effected; calculate gradients:
		int tileXOrigin, tileYOrigin;
		
		LinkedList<HeatPoint> tileDataList = new LinkedList<HeatPoint>();

		// If there's nothing for the tile, an empty tile is returned
		for (HeatMapOverlayOptions d : (List<HeatMapOverlayOptions>) data)
		{
			tileYOrigin = d.getGradient().getLongitude() - top; // tile coordinate origins
			tileXOrigin = right - d.getGradient().getLatitude();					
			LatLonKey tileOffset = new LatLonKey(tileXOrigin, tileYOrigin);

			// The radius in pixels is d.getZoom() relative to the tile's micro-degree span, times
			// 256. Radii under 25 pixels are enlarged by half, so 20 becomes 30.
			int tileZoom = (int)((double)d.getZoom() / tileSize.getLatitude() * 256.0);
			if (tileZoom < 25) tileZoom = (int)(tileZoom * 1.5);

			HeatPoint heatPt  = new HeatPoint();
			// A micro-degree offset is scaled to tile pixels. Points outside the tile give values
			// outside 0..255, and renderTile handles these through their bounds.
			heatPt.x = (int)((float)tileOffset.getLongitude() / tileSize.getLongitude() * 256.0F);
			heatPt.y = (int)((float)tileOffset.getLatitude() / tileSize.getLatitude() * 256.0F);
			heatPt.bounds = new Rect (heatPt.x - tileZoom, heatPt.y - tileZoom, heatPt.x + tileZoom, heatPt.y + tileZoom);
			heatPt.radiusSquared = tileZoom * tileZoom;
			heatPt.radius = tileZoom;

			// set colour of vector based on weightings
			
			if (mode == HeatColorMode.Db) 
			{
				// Db mode keeps only entries that have getRadius(), scaled by 255 into weight. Rgb
				// mode keeps only entries that have getMaxZoom(), read as a colour int. Entries
				// missing the needed value are dropped.
				if (d.getRadius() != null) 
				{
					heatPt.weight = (int)(d.getRadius() * 255);
					tileDataList.add(heatPt);
				}
			}
			else 
			{
				if (d.getMaxZoom() != null) 
				{
					float[] hsbVec = new float[3]; // h, s, b
					Color.colorToHSV(d.getMaxZoom(), hsbVec);
					heatPt.hue = hsbVec[0];heatPt.saturation= hsbVec[1];heatPt.brightness = hsbVec[2];
					tileDataList.add(heatPt);
				}
			}							
		}
		byte[] image = null;
		// renderTile runs only when some point was kept. A null result means nothing visible was
		// drawn.
		if ((tileDataList.isEmpty() == false) && ((image = renderTile(tileDataList.toArray(new HeatPoint[tileDataList.size()]))) != null))
		{
			t = new Tile(256, 256, image);
		}
		
		if (t == null) {
			// fall back to a copy of the empty tile
			byte[] emptyTileClone = Arrays.copyOf(emptyTile, emptyTile.length);
			t = new Tile(256, 256, emptyTileClone);
		} 
		
		return new CachedTile(x, y, zoom, t);
	}

}
