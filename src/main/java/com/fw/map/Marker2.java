package com.fw.map;

/**
 * A point overlay whose display fields are read by each provider view.
 */
public class Marker2 extends Overlay2 {
	private GeoPoint position;
	private String title;
	private String snippet;
	private int zIndex;
	private int anchorType;
	/**
	 * Public, and also set through setOnMarkerClickListener.
	 */
	public OnMarkerClickListener markerClickListener;
	/**
	 * Defaults to 0 until it is set.
	 */
	private float alpha;
	
	public float getAlpha() {
		return alpha;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	protected int getAnchorType() {
		return anchorType;
	}

	protected void setAnchorType(int anchorType) {
		this.anchorType = anchorType;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener){
		this.markerClickListener = listener;
	}
	
	public int getZIndex(){
		return zIndex;
	}
	
	public void setZIndex(int zIndex){
		this.zIndex = zIndex;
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
