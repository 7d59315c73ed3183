package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

/**
 * Plain stand-in for the Baidu SDK's map status (the Baidu SDK is not served here): the target, zoom level and rotation, and the
 * bounds the map view shows (symmetric around the target). A status built by the app may leave
 * the target (null) or zoom (NaN) unset; the map then keeps its own.
 */
public class MapStatus {
	public final float rotate;
	public final LatLng target;
	public final float zoom;
	public final LatLngBounds bound;

	MapStatus(float rotate, LatLng target, float zoom, LatLngBounds bound) {
		this.rotate = rotate;
		this.target = target;
		this.zoom = zoom;
		this.bound = bound;
	}

	public static final class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(0, target, zoom, null);
		}
	}
}
