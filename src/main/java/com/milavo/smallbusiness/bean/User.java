package com.milavo.smallbusiness.bean;

/**
 * 会员信息
 */
public class User {
}
