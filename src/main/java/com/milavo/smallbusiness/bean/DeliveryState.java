/*
 * Integer codes for delivery progress, increasing from 0 as goods move toward arrival.
 */
package com.milavo.smallbusiness.bean;

public class DeliveryState {

    public static final int NO_DELIVER = 0;    //未发货
    public static final int DELIVERING = 1;    //配送中
    public static final int DELIVERED = 2;        //已送达

   

}
