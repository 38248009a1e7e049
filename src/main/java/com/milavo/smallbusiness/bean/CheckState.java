/*
 * Integer codes for an item's selection state, ranging from -1 up to 1.
 */
package com.milavo.smallbusiness.bean;

public class CheckState {

    public static final int DISENABLE = -1;    //不可选
    public static final int UNCHECKED = 0;        //未选中
    public static final int CHECKED = 1;        //选中

   

}
