package com.milavo.smallbusiness.bean;

/**
 * 定位信息
 */
public class LocationOtto {
}
