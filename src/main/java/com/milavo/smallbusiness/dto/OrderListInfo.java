/*
 * Represents one order in an order list: identifiers, shop and logistics references, times, status
 * codes and texts, amounts, product names and product lines, plus UI flags for shipping status,
 * check state and selection. Equality and hashing depend only on orderNo. Parceling writes every
 * field, including the nested OrderItemProduct list and two booleans, and reads them back in the
 * same sequence. OrderDetailsInfo appends its own fields after these, so this sequence also fixes
 * the start of its parcel layout.
 */
package com.milavo.smallbusiness.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单列表中的订单
 */
public class OrderListInfo implements Parcelable {
	private String orderNo;
	/** 物流单号 */
	private String nstOrderNo;
	private String businessId;
	private String shopName;
	/** 卖家id */
	private String sellMemberId;
	/** 物流公司id */
	private String companyId;
	private String createTime;
	/** 送达时间 */
	private String arriveTime;
	/** 订单状态 1 待付款, 11 待验货, 12 待付尾款, 3 已完成, 8 已关闭 */
	private String orderStatus;
	/** 状态说明 */
	private String statusWord;
	/** 关闭原因 */
	private String closeReason;
	/** 配送方式 0 自提, 1 平台配送, 2 商家配送 */
	private String distributeMode;
	/** 活动类型 */
	private String activityType;
	/** 订单金额 */
	private double orderAmount;
	/** 预付款 */
	private String prepayAmt;
	/** 尾款 */
	private double restAmt;
	/** 商品名称 */
	private List<String> productNameArr;
	/** 商品 */
	private List<OrderItemProduct> productDetails;
	/** 发货状态 0 可发货 */
	private int status;
	/** 选择状态 -1 不可选, 0 未选, 1 已选 */
	private int checkState;
	/**
	 * UI selection flag, carried through the parcel as one byte.
	 */
	private boolean selected;
	/**
	 * Whether the selection control is shown, also parceled as one byte.
	 */
	private boolean selectedShow;

	/**
	 * OrderDetailsInfo's no-arg constructor calls this implicitly, and it keeps empty construction
	 * possible next to the Parcel constructor.
	 */
	public OrderListInfo() {
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getNstOrderNo() {
		return nstOrderNo;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getSellMemberId() {
		return sellMemberId;
	}

	public String getCompanyId() {
		return companyId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getArriveTime() {
		return arriveTime;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public String getStatusWord() {
		return statusWord;
	}

	public String getCloseReason() {
		return closeReason;
	}

	public String getDistributeMode() {
		return distributeMode;
	}

	public String getActivityType() {
		return activityType;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public String getPrepayAmt() {
		return prepayAmt;
	}

	public double getRestAmt() {
		return restAmt;
	}

	public List<String> getProductNameArr() {
		return productNameArr;
	}

	public List<OrderItemProduct> getProductDetails() {
		return productDetails;
	}

	public void setProductDetails(List<OrderItemProduct> productDetails) {
		this.productDetails = productDetails;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCheckState() {
		return checkState;
	}

	public void setCheckState(int checkState) {
		this.checkState = checkState;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isSelectedShow() {
		return selectedShow;
	}

	public void setSelectedShow(boolean selectedShow) {
		this.selectedShow = selectedShow;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// instanceof rather than a class check, so an OrderDetailsInfo and an OrderListInfo with
		// the same orderNo are equal; hashCode uses orderNo alone to stay consistent with that.
		if (!(o instanceof OrderListInfo)) return false;

		OrderListInfo that = (OrderListInfo) o;

		return orderNo != null ? orderNo.equals(that.orderNo) : that.orderNo == null;
	}

	@Override
	public int hashCode() {
		return orderNo != null ? orderNo.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.orderNo);
		dest.writeString(this.nstOrderNo);
		dest.writeString(this.businessId);
		dest.writeString(this.shopName);
		dest.writeString(this.sellMemberId);
		dest.writeString(this.companyId);
		dest.writeString(this.createTime);
		dest.writeString(this.arriveTime);
		dest.writeString(this.orderStatus);
		dest.writeString(this.statusWord);
		dest.writeString(this.closeReason);
		dest.writeString(this.distributeMode);
		dest.writeString(this.activityType);
		dest.writeDouble(this.orderAmount);
		dest.writeString(this.prepayAmt);
		dest.writeDouble(this.restAmt);
		// A null list is written as length -1 and read back as null; the reader must use
		// createStringArrayList and createTypedArrayList at these same positions.
		dest.writeStringList(this.productNameArr);
		dest.writeTypedList(this.productDetails);
		dest.writeInt(this.status);
		dest.writeInt(this.checkState);
		// Each boolean is one byte, 1 for true and 0 for false; the reader treats any non-zero
		// byte as true.
		dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
		dest.writeByte(this.selectedShow ? (byte) 1 : (byte) 0);
	}

	/**
	 * OrderDetailsInfo calls this through super(in) and then continues reading from where this
	 * constructor stops.
	 */
	protected OrderListInfo(Parcel in) {
		this.orderNo = in.readString();
		this.nstOrderNo = in.readString();
		this.businessId = in.readString();
		this.shopName = in.readString();
		this.sellMemberId = in.readString();
		this.companyId = in.readString();
		this.createTime = in.readString();
		this.arriveTime = in.readString();
		this.orderStatus = in.readString();
		this.statusWord = in.readString();
		this.closeReason = in.readString();
		this.distributeMode = in.readString();
		this.activityType = in.readString();
		this.orderAmount = in.readDouble();
		this.prepayAmt = in.readString();
		this.restAmt = in.readDouble();
		this.productNameArr = in.createStringArrayList();
		// Each product is rebuilt through OrderItemProduct.CREATOR, so that class's parcel layout
		// must match what writeTypedList wrote.
		this.productDetails = in.createTypedArrayList(OrderItemProduct.CREATOR);
		this.status = in.readInt();
		this.checkState = in.readInt();
		this.selected = in.readByte() != 0;
		this.selectedShow = in.readByte() != 0;
	}

	public static final Creator<OrderListInfo> CREATOR = new Creator<OrderListInfo>() {
		@Override
		public OrderListInfo createFromParcel(Parcel source) {
			return new OrderListInfo(source);
		}

		@Override
		public OrderListInfo[] newArray(int size) {
			return new OrderListInfo[size];
		}
	};
}
