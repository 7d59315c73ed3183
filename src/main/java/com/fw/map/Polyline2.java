/*
 * Describes a line overlay by color, width, points and an arrow flag, and marks itself with
 * TYPE_POLYLINE when built. The points list is stored as given, not copied, so later changes by
 * the caller show through.
 */
package com.fw.map;

import java.util.List;

public class Polyline2 extends Overlay2 {
	private int color;
	private int width;
	private List<GeoPoint> points;
	private boolean arrowTextured;

	public Polyline2() {
		 setType(TYPE_POLYLINE);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public List<GeoPoint> getPoints() {
		return points;
	}

	public void setPoints(List<GeoPoint> points) {
		this.points = points;
	}

	public boolean isArrowTextured() {
		return arrowTextured;
	}

	public void setArrowTextured(boolean arrowTextured) {
		this.arrowTextured = arrowTextured;
	}
}
