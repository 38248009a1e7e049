package com.milavo.event;

/**
 * 支付成功事件
 */
public class PaySucEvent {
}
