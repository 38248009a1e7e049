/*
 * Holds a city name and its coordinates as strings.
 */
package com.milavo.smallbusiness.bean.param;

public class NearbyMarketParam {
	 /** 市场名称*/
	 public String cityName;
	 /** 当前市场经纬度*/
	 public String cityLat;
	 public String cityLng;
}
