/*
 * Pairs a goods weight with a chosen SelectTypeEntity and an index, and renders them as
 * brace-delimited text.
 */
package com.milavo.smallbusiness.bean;

public class DistributionBean {
  private   double goodWeightNum;
     private SelectTypeEntity selectTypes;
	private int index;
	public DistributionBean(double goodWeightNum,  SelectTypeEntity selectTypes, int index) {
		this.goodWeightNum = goodWeightNum;
		this.selectTypes = selectTypes;
		this.index = index;
	}
	public double getGoodWeightNum() {
		return goodWeightNum;
	}
	public void setGoodWeightNum(double goodWeightNum) {
		this.goodWeightNum = goodWeightNum;
	}
	public SelectTypeEntity getSelectTypes() {
		return selectTypes;
	}
	public void setSelectTypes(SelectTypeEntity selectTypes) {
		this.selectTypes = selectTypes;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Calls selectTypes.getJsonString(), so selectTypes must be non-null here; a weight of 2.5 and
	 * an index of 1 give {goodWeightNum:2.5,index:1,selectTypes:...}.
	 */
	@Override
	public String toString() {
		return "{"+
				"goodWeightNum:" + goodWeightNum +
				",index:" + index +
				",selectTypes:" + selectTypes.getJsonString() +
				'}';
	}
}
