package com.baidu.mapapi.search.core;

/**
 * Plain stand-in for the Baidu SDK's search result (the Baidu SDK is not served here). The stand-in searches answer from the
 * coordinates alone, so they do not fail.
 */
public class SearchResult {
	public ERRORNO error = ERRORNO.NO_ERROR;

	public enum ERRORNO {
		NO_ERROR
	}
}
