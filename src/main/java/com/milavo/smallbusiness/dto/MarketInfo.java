/*
 * Describes a market by id and name, but equality and hash code use only the id, so two entries
 * with the same id count as one in sets and lookups.
 */
package com.milavo.smallbusiness.dto;

import java.io.Serializable;

/**
 * 市场
 */
public class MarketInfo implements Serializable {
	private String id;
	private String marketName;

	public String getId() {
		return id;
	}

	public String getMarketName() {
		return marketName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		MarketInfo that = (MarketInfo) o;

		return id != null ? id.equals(that.id) : that.id == null;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
