package com.milavo.smallbusiness.bean;

/**
 * 物流运单
 */
public class ManagerBean {
}
