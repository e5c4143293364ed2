/*
 * Holds heat map overlay settings behind getters only: a gradient key, a radius, a zoom and an
 * optional maximum zoom. The three-argument constructor leaves maxZoom null, and radius, being a
 * boxed Double, may also be null.
 */
package ch.dorlevan.nxdroid.core.heatmap;

import ch.dorlevan.nxdroid.core.geo.LatLonKey;

public final class HeatMapOverlayOptions
{
	private LatLonKey gradient;
	private Double radius;
	private int zoom;
	private Integer maxZoom;

	public HeatMapOverlayOptions(LatLonKey gradient, Double radius, int zoom)
	{
		this(gradient, radius, zoom, null);
	}

	public HeatMapOverlayOptions(LatLonKey gradient, Double radius, int zoom, Integer maxZoom)
	{
		this.gradient = gradient;
		this.radius = radius;
		this.zoom = zoom;
		this.maxZoom = maxZoom;
	}

	public final LatLonKey getGradient()
	{
		return gradient;
	}

	public final Double getRadius()
	{
		return radius;
	}

	public final int getZoom()
	{
		return zoom;
	}

	public final Integer getMaxZoom()
	{
		return maxZoom;
	}
}
