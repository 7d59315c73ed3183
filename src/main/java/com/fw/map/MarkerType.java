package com.fw.map;

/**
 * Marker types for Marker2.setType, the same values as Overlay2's.
 */
public final class MarkerType {
	public static final int TYPE_POINT = 1;
	public static final int TYPE_TEXT = 2;
}
