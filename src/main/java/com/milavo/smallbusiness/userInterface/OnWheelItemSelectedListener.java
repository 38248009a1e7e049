package com.milavo.smallbusiness.userInterface;

/**
 * 滚轮选择结果回调
 */
public interface OnWheelItemSelectedListener {

	/**
	 * @param type    选择的类型
	 * @param value   选中的值
	 * @param display 选中项显示的文字
	 */
	void onWheelItemSelected(int type, int value, String display);
}
