/*
 * Carries one place from the Baidu map SDK: a key, a LatLng point, and city, district, uid and
 * provice strings, each exposed through plain accessors.
 */
package com.milavo.smallbusiness.bean;

import com.baidu.mapapi.model.LatLng;

public class BaiduAddress {
	public String key;
	public LatLng pt;
	public String city;
	public String district;
	public String uid;
	public String provice;

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public LatLng getPt() {
		return pt;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getUid() {
		return uid;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setPt(LatLng pt) {
		this.pt = pt;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	/**
	 * @return the provice
	 */
	public String getProvice() {
		return provice;
	}

	/**
	 * @param provice the provice to set
	 */
	public void setProvice(String provice) {
		this.provice = provice;
	}

	/**
	 * Two addresses are equal when key, city and district all match, each compared null-safely so
	 * that two nulls count as equal; pt, uid and provice are ignored, so entries at different
	 * points can still be equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		BaiduAddress that = (BaiduAddress) o;

		if (key != null ? !key.equals(that.key) : that.key != null) return false;
		if (city != null ? !city.equals(that.city) : that.city != null) return false;
		return !(district != null ? !district.equals(that.district) : that.district != null);

	}

	/**
	 * Uses the same three fields as equals, with a null counting as 0, so equal addresses always
	 * hash alike in sets and maps.
	 */
	@Override
	public int hashCode() {
		int result = key != null ? key.hashCode() : 0;
		result = 31 * result + (city != null ? city.hashCode() : 0);
		result = 31 * result + (district != null ? district.hashCode() : 0);
		return result;
	}
}
