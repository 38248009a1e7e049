/*
 * Extends an order-list entry with the detail fields of one order: seller contact, buyer note,
 * close and payment data, amounts, flags and a delivery address. Parceling writes the parent's
 * fields first and then this class's fields, and the Parcel constructor reads them back in that
 * same sequence, so both lists must always change together. The nested address travels as a
 * Serializable, not a Parcelable. Its own CREATOR lets instances be rebuilt as this subclass after
 * passing through an Intent.
 */
package com.milavo.smallbusiness.dto;

import android.os.Parcel;

import java.io.Serializable;

/**
 * 订单详情
 */
public class OrderDetailsInfo extends OrderListInfo {
	/** 卖家电话 */
	private String mobile;
	/** 买家留言 */
	private String message;
	/** 物流状态说明 */
	private String nstStatusWord;
	/** 关闭类型 */
	private String closKey;
	private String closeTime;
	/** 预付款时间 */
	private String prepayTime;
	/** 交易时间 */
	private String tradeTime;
	/** 交易方式 */
	private String tradeType;
	/** 支付方式 */
	private String payType;
	/** 支付流水号 */
	private String paySerialNo;
	/** 商品金额 */
	private double payAmount;
	/** 补贴抵扣金额 */
	private double discountAmount;
	/** 补贴余额 */
	private double balAvailable;
	/** 是否含买家佣金 1 是 */
	private String hasBuyerCommsn;
	/** 买家佣金 */
	private String buyerCommsn;
	/** 是否补贴支付 1 是 */
	private String hasSubPay;
	/** 是否设置了交易密码 1 是 */
	private String hasPwd;
	/** 活动积分 */
	private String activityIntegral;
	/** 退款金额 */
	private String refundment;
	/** 违约金 */
	private String penalty;
	/** 收货地址 */
	private DeliveryAddress deliveryAddress;

	/**
	 * Declaring the Parcel constructor removes the implicit default one, so this keeps empty
	 * construction possible.
	 */
	public OrderDetailsInfo() {
	}

	/** 扫码订单经 Intent 传给确认订单页面（PurchaseOrderActivity），须带上本类的字段 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Parent fields go first because the Parcel constructor calls super(in) before reading its
		// own fields; moving a write on either side shifts every later read.
		super.writeToParcel(dest, flags);
		dest.writeString(this.mobile);
		dest.writeString(this.message);
		dest.writeString(this.nstStatusWord);
		dest.writeString(this.closKey);
		dest.writeString(this.closeTime);
		dest.writeString(this.prepayTime);
		dest.writeString(this.tradeTime);
		dest.writeString(this.tradeType);
		dest.writeString(this.payType);
		dest.writeString(this.paySerialNo);
		// The three amounts are doubles placed between string fields, so the reader must call
		// readDouble at exactly these three positions.
		dest.writeDouble(this.payAmount);
		dest.writeDouble(this.discountAmount);
		dest.writeDouble(this.balAvailable);
		dest.writeString(this.hasBuyerCommsn);
		dest.writeString(this.buyerCommsn);
		dest.writeString(this.hasSubPay);
		dest.writeString(this.hasPwd);
		dest.writeString(this.activityIntegral);
		dest.writeString(this.refundment);
		dest.writeString(this.penalty);
		// Written with writeSerializable, so DeliveryAddress must keep implementing Serializable
		// for this to work.
		dest.writeSerializable(this.deliveryAddress);
	}

	/**
	 * Used by CREATOR; reads fields in exactly the order writeToParcel wrote them, after the
	 * parent has consumed its own part.
	 */
	protected OrderDetailsInfo(Parcel in) {
		super(in);
		this.mobile = in.readString();
		this.message = in.readString();
		this.nstStatusWord = in.readString();
		this.closKey = in.readString();
		this.closeTime = in.readString();
		this.prepayTime = in.readString();
		this.tradeTime = in.readString();
		this.tradeType = in.readString();
		this.payType = in.readString();
		this.paySerialNo = in.readString();
		this.payAmount = in.readDouble();
		this.discountAmount = in.readDouble();
		this.balAvailable = in.readDouble();
		this.hasBuyerCommsn = in.readString();
		this.buyerCommsn = in.readString();
		this.hasSubPay = in.readString();
		this.hasPwd = in.readString();
		this.activityIntegral = in.readString();
		this.refundment = in.readString();
		this.penalty = in.readString();
		// The cast depends on the last value written by writeToParcel being a DeliveryAddress.
		this.deliveryAddress = (DeliveryAddress) in.readSerializable();
	}

	/**
	 * Subclass factory so that unparceling yields an OrderDetailsInfo with the detail fields
	 * rather than a plain OrderListInfo.
	 */
	public static final Creator<OrderDetailsInfo> CREATOR = new Creator<OrderDetailsInfo>() {
		@Override
		public OrderDetailsInfo createFromParcel(Parcel source) {
			return new OrderDetailsInfo(source);
		}

		@Override
		public OrderDetailsInfo[] newArray(int size) {
			return new OrderDetailsInfo[size];
		}
	};

	public String getMobile() {
		return mobile;
	}

	public String getMessage() {
		return message;
	}

	public String getNstStatusWord() {
		return nstStatusWord;
	}

	public String getClosKey() {
		return closKey;
	}

	public String getCloseTime() {
		return closeTime;
	}

	public String getPrepayTime() {
		return prepayTime;
	}

	public String getTradeTime() {
		return tradeTime;
	}

	public String getTradeType() {
		return tradeType;
	}

	public String getPayType() {
		return payType;
	}

	public String getPaySerialNo() {
		return paySerialNo;
	}

	public double getPayAmount() {
		return payAmount;
	}

	public double getDiscountAmount() {
		return discountAmount;
	}

	public double getBalAvailable() {
		return balAvailable;
	}

	public String getHasBuyerCommsn() {
		return hasBuyerCommsn;
	}

	public String getBuyerCommsn() {
		return buyerCommsn;
	}

	public String getHasSubPay() {
		return hasSubPay;
	}

	public String getHasPwd() {
		return hasPwd;
	}

	public String getActivityIntegral() {
		return activityIntegral;
	}

	public String getRefundment() {
		return refundment;
	}

	public String getPenalty() {
		return penalty;
	}

	public DeliveryAddress getDeliveryAddress() {
		return deliveryAddress;
	}

	/**
	 * Receiving address inside the order details; Serializable so writeToParcel can store it with
	 * writeSerializable.
	 */
	public static class DeliveryAddress implements Serializable {
		/** 省市区 */
		private String destnation;
		/** 详细地址 */
		private String detail;
		/** 收货人 */
		private String linkman;
		private String mobile;

		public String getDestnation() {
			return destnation;
		}

		public String getDetail() {
			return detail;
		}

		public String getLinkman() {
			return linkman;
		}

		public String getMobile() {
			return mobile;
		}
	}
}
