package com.fw.map;

/**
 * The camera of a map as the providers report it and the screens ask for it. A null centre or a
 * zoom of 0 or less means "not set". Target is another name for the centre, and NorthEast/SouthWest
 * for the corners.
 */
public class MapStatus2 {
	/**
	 * Null until a provider or screen sets it, which the class treats as "not set".
	 */
	private GeoPoint center;
	/**
	 * Starts at 0, the "not set" value, until setZoom stores a positive zoom.
	 */
	private float zoom;
	private GeoPoint northeast;
	private GeoPoint southwest;

	public GeoPoint getCenter() {
		return center;
	}

	public void setCenter(GeoPoint center) {
		this.center = center;
	}

	public GeoPoint getTarget() {
		return center;
	}

	public void setTarget(GeoPoint target) {
		this.center = target;
	}

	public float getZoom() {
		return zoom;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}

	public GeoPoint getNortheast() {
		return northeast;
	}

	public void setNortheast(GeoPoint northeast) {
		this.northeast = northeast;
	}

	/**
	 * Reads the same field as getNortheast. There is no setNorthEast, so setNortheast sets both
	 * names.
	 */
	public GeoPoint getNorthEast() {
		return northeast;
	}

	public GeoPoint getSouthwest() {
		return southwest;
	}

	public void setSouthwest(GeoPoint southwest) {
		this.southwest = southwest;
	}

	public GeoPoint getSouthWest() {
		return southwest;
	}

	@Override
	public String toString() {
		// A field that is not set prints as "null", or as 0.0 for the zoom.
		return "center=" + center + " zoom=" + zoom + " northeast=" + northeast + " southwest=" + southwest;
	}
}
