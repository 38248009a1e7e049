package com.milavo.smallbusiness.dto;

/**
 * 首页广告
 */
public class Banner {
}
