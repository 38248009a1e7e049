/*
 * A shop product with display strings, prices, stock, a chosen quantity and its subtotal. The copy
 * constructor and the Parcel code each carry all fourteen fields. setQuantity is the one place
 * that derives payAmount, as tradePrice times quantity rounded half up to two decimals. Equality
 * and hashing use only productId, so two copies with different quantities still count as equal.
 */
package com.milavo.smallbusiness.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * 商铺商品
 */
public class Product implements Parcelable {
	private String productId;
	private String productName;
	/** 图片 */
	private String urlOrg;
	private String unitName;
	/** 显示的价格 (面议) */
	private String formattedPrice;
	/** 显示的库存 */
	public String formattedStock;
	/** 是否有补贴 1 有 */
	private String hasSub;
	/** 1 平台配送 */
	private String platform;
	private String createTime;
	/** 单价 */
	private double price;
	/** 成交价 */
	private double tradePrice;
	/** 库存 */
	private double stockCount;
	/** 采购量 */
	private double quantity;
	/** 小计 = 成交价 x 采购量 */
	private double payAmount;

	public Product() {
	}

	/**
	 * Copies field by field; every field is a String or a primitive, so setting a quantity on the
	 * copy leaves the source unchanged.
	 */
	public Product(Product product) {
		this.productId = product.productId;
		this.productName = product.productName;
		this.urlOrg = product.urlOrg;
		this.unitName = product.unitName;
		this.formattedPrice = product.formattedPrice;
		this.formattedStock = product.formattedStock;
		this.hasSub = product.hasSub;
		this.platform = product.platform;
		this.createTime = product.createTime;
		this.price = product.price;
		this.tradePrice = product.tradePrice;
		this.stockCount = product.stockCount;
		this.quantity = product.quantity;
		this.payAmount = product.payAmount;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getUrlOrg() {
		return urlOrg;
	}

	public void setUrlOrg(String urlOrg) {
		this.urlOrg = urlOrg;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getFormattedPrice() {
		return formattedPrice;
	}

	public void setFormattedPrice(String formattedPrice) {
		this.formattedPrice = formattedPrice;
	}

	public String getHasSub() {
		return hasSub;
	}

	public void setHasSub(String hasSub) {
		this.hasSub = hasSub;
	}

	public String getPlatform() {
		return platform;
	}

	public String getCreateTime() {
		return createTime;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * Does not recompute payAmount; set the trade price before calling setQuantity, or the
	 * subtotal keeps using the old one.
	 */
	public void setTradePrice(double tradePrice) {
		this.tradePrice = tradePrice;
	}

	public double getStockCount() {
		return stockCount;
	}

	public double getQuantity() {
		return quantity;
	}

	/** 设置采购量，并按成交价重算小计 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
		// Going through Double.toString gives BigDecimal the short decimal text rather than the
		// binary expansion. Example: tradePrice 1.005 and quantity 1 give 1.005, which rounds half
		// up to 1.01, whereas the raw double is just below 1.005 and would round down; tradePrice
		// 2.35 and quantity 3 give exactly 7.05.
		this.payAmount = new BigDecimal(Double.toString(tradePrice)).multiply(new BigDecimal(Double.toString(quantity)))
				.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public double getPayAmount() {
		return payAmount;
	}

	/**
	 * Overwrites the subtotal directly, without the calculation; a later setQuantity replaces it
	 * again.
	 */
	public void setPayAmount(double payAmount) {
		this.payAmount = payAmount;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Product product = (Product) o;

		// Two products whose ids are both null count as equal.
		return productId != null ? productId.equals(product.productId) : product.productId == null;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0.
		return productId != null ? productId.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.productId);
		dest.writeString(this.productName);
		dest.writeString(this.urlOrg);
		dest.writeString(this.unitName);
		dest.writeString(this.formattedPrice);
		dest.writeString(this.formattedStock);
		dest.writeString(this.hasSub);
		dest.writeString(this.platform);
		dest.writeString(this.createTime);
		dest.writeDouble(this.price);
		dest.writeDouble(this.tradePrice);
		dest.writeDouble(this.stockCount);
		dest.writeDouble(this.quantity);
		dest.writeDouble(this.payAmount);
	}

	/**
	 * Reads nine strings, then five doubles, in exactly the order writeToParcel writes them.
	 */
	protected Product(Parcel in) {
		this.productId = in.readString();
		this.productName = in.readString();
		this.urlOrg = in.readString();
		this.unitName = in.readString();
		this.formattedPrice = in.readString();
		this.formattedStock = in.readString();
		this.hasSub = in.readString();
		this.platform = in.readString();
		this.createTime = in.readString();
		this.price = in.readDouble();
		this.tradePrice = in.readDouble();
		this.stockCount = in.readDouble();
		this.quantity = in.readDouble();
		this.payAmount = in.readDouble();
	}

	public static final Creator<Product> CREATOR = new Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};

	/**
	 * 加入购物车的商品明细
	 */
	public static class ProductDetails {
		private String productId;
		/** 采购量 */
		private double quantity;

		/**
		 * Item sent when adding to the cart; both values are fixed here and there are no getters.
		 */
		public ProductDetails(String productId, double quantity) {
			this.productId = productId;
			this.quantity = quantity;
		}
	}
}
