/*
 * Base for map overlays: each gets a random uuid, which MapFragment2 uses as its registry key,
 * plus a free data object, an int type and a tag that only same-package code and subclasses can
 * reach.
 */
package com.fw.map;

import java.util.UUID;

public abstract class Overlay2 {
	public static int TYPE_POINT = 1;
	public static int TYPE_TEXT = 2;
	public static int TYPE_ICON = 3;
	public static int TYPE_INFO = 4;
	public static int TYPE_POLYLINE = 11;

	private String uuid = UUID.randomUUID().toString();
	private Object tag;
	private Object data;
	private int type;

	Overlay2() {
	}
	
	public String getUuid() {
		return uuid;
	}

	/**
	 * Giving two overlays the same uuid makes the second replace the first in MapFragment2's
	 * registry.
	 */
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	protected Object getTag() {
		return tag;
	}

	protected void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
