package com.baidu.mapapi.map;

/**
 * Plain stand-in for the Baidu SDK's overlay options (the Baidu SDK is not served here): what BaiduMap.addOverlay makes an overlay
 * from.
 */
public abstract class OverlayOptions {
}
