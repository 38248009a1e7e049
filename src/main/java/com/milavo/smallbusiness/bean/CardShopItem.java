/*
 * A shopping-cart entry. Most fields can only be read; only quantity and the local isChoosed
 * selection flag can change after creation. It implements Serializable, so it can be written with
 * Java serialization as a whole.
 */
package com.milavo.smallbusiness.bean;

import java.io.Serializable;

/**
 * 购物车中的商品
 */
public class CardShopItem implements Serializable {
	/** 购物车条目id */
	private String shoppingItemId;
	private String productId;
	private String productName;
	private String imgUrl;
	private String unitName;
	/** 0 商家配送, 1 平台配送 */
	private String platform;
	/** 商品状态 1 有效, 0 卖完, -1 下架（CardAdapter） */
	private String status;
	/**
	 * Raw selected value as received, separate from the boolean isChoosed; neither one updates the
	 * other.
	 */
	private String selected;
	/** 单价 */
	private double price;
	/** 现价 */
	private double newPrice;
	/** 小计 */
	private double amount;
	/** 采购量 */
	private double quantity;
	/** 库存 */
	private double stockCount;
	/** 是否选中 */
	protected boolean isChoosed;

	public String getShoppingItemId() {
		return shoppingItemId;
	}

	public String getProductId() {
		return productId;
	}

	public String getProductName() {
		return productName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getUnitName() {
		return unitName;
	}

	public String getPlatform() {
		return platform;
	}

	public String getStatus() {
		return status;
	}

	public String getSelected() {
		return selected;
	}

	public double getPrice() {
		return price;
	}

	public double getNewPrice() {
		return newPrice;
	}

	public double getAmount() {
		return amount;
	}

	public double getQuantity() {
		return quantity;
	}

	/**
	 * Changes only quantity; amount keeps its old value, so the subtotal is not recomputed here,
	 * unlike Product.setQuantity.
	 */
	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getStockCount() {
		return stockCount;
	}

	public boolean isChoosed() {
		return isChoosed;
	}

	/**
	 * Local selection state for the cart; the selected string field is left untouched.
	 */
	public void setChoosed(boolean isChoosed) {
		this.isChoosed = isChoosed;
	}
}
