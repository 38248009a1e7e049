package com.milavo.smallbusiness.bean;

/**
 * 启动数据统计
 */
public class Statistics {
}
