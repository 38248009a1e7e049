/*
 * Shared by the API interfaces: a page-size string and tag-based request cancellation.
 */
package com.milavo.smallbusiness.api;

public interface ApiBase {
	public static final String PAGE_SIZE = "10";
	
	void cancelRequest(Object tag);
}
