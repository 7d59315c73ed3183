package com.baidu.mapapi.map;

import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Plain stand-in for the Baidu SDK's layout of a view on the map (the Baidu SDK is not served here): the view is laid out at a
 * point of the map, aligned to it horizontally (4: centred, else its left edge on the point) and
 * vertically (16: its bottom edge on the point, 32: centred, else its top edge), then moved down by
 * yOffset pixels. The width is in pixels, or wraps the content.
 */
public class MapViewLayoutParams extends ViewGroup.LayoutParams {
	static final int ALIGN_CENTER_HORIZONTAL = 4;
	static final int ALIGN_BOTTOM = 16;
	static final int ALIGN_CENTER_VERTICAL = 32;

	final LatLng position;
	final int alignX;
	final int alignY;
	final int yOffset;

	MapViewLayoutParams(int width, LatLng position, int alignX, int alignY, int yOffset) {
		super(width, WRAP_CONTENT);
		this.position = position;
		this.alignX = alignX;
		this.alignY = alignY;
		this.yOffset = yOffset;
	}

	/**
	 * The stand-in lays every view out in the map's own terms, at its point.
	 */
	public enum ELayoutMode {
		mapMode
	}

	public static final class Builder {
		private LatLng position;
		private int alignX;
		private int alignY;
		private int width = WRAP_CONTENT;
		private int yOffset;

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder align(int alignX, int alignY) {
			this.alignX = alignX;
			this.alignY = alignY;
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder yOffset(int yOffset) {
			this.yOffset = yOffset;
			return this;
		}

		public Builder layoutMode(ELayoutMode mode) {
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(width, position, alignX, alignY, yOffset);
		}
	}
}
