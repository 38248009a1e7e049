/*
 * One page of results of type T, with the current page number, the total record count and whether
 * another page follows; all four values can only be read.
 */
package com.milavo.smallbusiness.bean;

import java.util.List;

/**
 * 分页数据
 */
public class Pagination<T> {

	private List<T> recordList;
	private boolean hasNextPage;
	private int currentPage;
	private int recordCount;

	public List<T> getRecordList() {
		return recordList;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getRecordCount() {
		return recordCount;
	}
}
