/*
 * One search-suggestion word; toString returns the name, so any display that relies on toString
 * shows the word itself.
 */
package com.milavo.smallbusiness.bean;

/**
 * 搜索联想词
 */
public class FacetWord {
	private String name;

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
