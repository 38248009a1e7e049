/*
 * Models one product line inside an order: identity, display fields, prices, quantity, subtotal, a
 * shipping status and a UI check state. Equality and hashing use the pair orderNo plus productId,
 * so the same product in two different orders counts as two items. It is Parcelable, writing and
 * reading its thirteen fields in one fixed order, which lets OrderListInfo carry a typed list of
 * these items.
 */
package com.milavo.smallbusiness.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单中的商品
 */
public class OrderItemProduct implements Parcelable {
	private String orderNo;
	private String productId;
	private String productName;
	private String imageUrl;
	private String unitName;
	/** 显示的价格 */
	private String formattedPrice;
	/** 单价 */
	private double price;
	/** 活动成交价 */
	private double tradingPrice;
	/** 采购量 */
	private double purQuantity;
	/** 小计 */
	private double needToPayAmount;
	/** 是否有补贴 1 有 */
	private String hasBuySub;
	/** 发货状态 0 可发货 */
	private int status;
	/** 选择状态 -1 不可选, 0 未选, 1 已选 */
	private int checkState;

	public String getOrderNo() {
		return orderNo;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getFormattedPrice() {
		return formattedPrice;
	}

	public double getPrice() {
		return price;
	}

	public double getTradingPrice() {
		return tradingPrice;
	}

	public double getPurQuantity() {
		return purQuantity;
	}

	public double getNeedToPayAmount() {
		return needToPayAmount;
	}

	public String getHasBuySub() {
		return hasBuySub;
	}

	public int getStatus() {
		return status;
	}

	public int getCheckState() {
		return checkState;
	}

	/**
	 * The only setter, so check state is the one field the UI can change after parsing; values
	 * follow the -1/0/1 convention above.
	 */
	public void setCheckState(int checkState) {
		this.checkState = checkState;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		OrderItemProduct that = (OrderItemProduct) o;

		// A null field equals only another null, so (null, "p1") equals (null, "p1") but not
		// ("A1", "p1").
		if (orderNo != null ? !orderNo.equals(that.orderNo) : that.orderNo != null) return false;
		return productId != null ? productId.equals(that.productId) : that.productId == null;
	}

	@Override
	public int hashCode() {
		int result = orderNo != null ? orderNo.hashCode() : 0;
		// Same two fields as equals, combined with the multiplier 31; with orderNo null and
		// productId hash h the result is 31 * 0 + h = h.
		result = 31 * result + (productId != null ? productId.hashCode() : 0);
		return result;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.orderNo);
		dest.writeString(this.productId);
		dest.writeString(this.productName);
		dest.writeString(this.imageUrl);
		dest.writeString(this.unitName);
		dest.writeString(this.formattedPrice);
		dest.writeDouble(this.price);
		dest.writeDouble(this.tradingPrice);
		dest.writeDouble(this.purQuantity);
		dest.writeDouble(this.needToPayAmount);
		dest.writeString(this.hasBuySub);
		// The two ints come last, after all strings and doubles, and the Parcel constructor
		// mirrors this order.
		dest.writeInt(this.status);
		dest.writeInt(this.checkState);
	}

	protected OrderItemProduct(Parcel in) {
		this.orderNo = in.readString();
		this.productId = in.readString();
		this.productName = in.readString();
		this.imageUrl = in.readString();
		this.unitName = in.readString();
		this.formattedPrice = in.readString();
		this.price = in.readDouble();
		this.tradingPrice = in.readDouble();
		this.purQuantity = in.readDouble();
		this.needToPayAmount = in.readDouble();
		this.hasBuySub = in.readString();
		this.status = in.readInt();
		this.checkState = in.readInt();
	}

	public static final Creator<OrderItemProduct> CREATOR = new Creator<OrderItemProduct>() {
		@Override
		public OrderItemProduct createFromParcel(Parcel source) {
			return new OrderItemProduct(source);
		}

		@Override
		public OrderItemProduct[] newArray(int size) {
			return new OrderItemProduct[size];
		}
	};
}
