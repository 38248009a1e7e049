/*
 * A category the user follows, with id, name and market, all changeable through setters. equals
 * and hashCode use only productCategoryId, so the same id under a different name or market counts
 * as equal, and list contains or remove match on the id alone; two entries with null ids are also
 * equal.
 */
package com.milavo.smallbusiness.dto;

/**
 * 用户关注的品类
 */
public class InterestCategory {
	private String productCategoryId;
	private String cateName;
	private String marketId;

	public String getProductCategoryId() {
		return productCategoryId;
	}

	public void setProductCategoryId(String productCategoryId) {
		this.productCategoryId = productCategoryId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		InterestCategory that = (InterestCategory) o;

		return productCategoryId != null ? productCategoryId.equals(that.productCategoryId) : that.productCategoryId == null;
	}

	@Override
	public int hashCode() {
		return productCategoryId != null ? productCategoryId.hashCode() : 0;
	}
}
