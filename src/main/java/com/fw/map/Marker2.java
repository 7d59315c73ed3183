/*
 * Holds what a map marker shows: position, title, snippet, icon resource, a second icon id, a
 * device index and a click listener, on top of the uuid, tag, data and type from Overlay2. Its
 * type is never set here, so it stays 0 unless setType is called.
 */
package com.fw.map;

public class Marker2 extends Overlay2 {
	private GeoPoint position;
	private String title;
	private String snippet;
	private int iconResId;
	private int drawnIconResId;
	public OnMarkerClickListener markerClickListener;
	private float deviceIndex;
	
	public float getDeviceIndex() {
		return deviceIndex;
	}

	public void setDeviceIndex(float deviceIndex) {
		this.deviceIndex = deviceIndex;
	}

	/**
	 * Reachable only from this package and subclasses, unlike the public iconResId accessors.
	 */
	protected int getDrawnIconResId() {
		return drawnIconResId;
	}

	protected void setDrawnIconResId(int drawnIconResId) {
		this.drawnIconResId = drawnIconResId;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener){
		this.markerClickListener = listener;
	}
	
	public int getIconResId(){
		return iconResId;
	}
	
	public void setIconResId(int iconResId){
		this.iconResId = iconResId;
	}
	
	public GeoPoint getPosition() {
		return position;
	}

	public void setPosition(GeoPoint position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public static interface OnMarkerClickListener{
		void onMarkerClick(Marker2 marker);
	}
}
