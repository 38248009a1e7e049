/*
 * Carries a single image address, adUrl, read through its only getter.
 */
package com.milavo.smallbusiness.bean;

/**
 * 全国农批市场图片
 */
public class Farmer {
	private String adUrl;

	public String getAdUrl() {
		return adUrl;
	}
}
