package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Plain stand-in for the Baidu SDK's forward geocode result (the Baidu SDK is not served here). The stand-in geocoder does only
 * reverse geocoding, so none is made.
 */
public class GeoCodeResult extends SearchResult {
}
