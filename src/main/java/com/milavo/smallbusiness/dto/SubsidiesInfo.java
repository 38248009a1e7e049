/*
 * Holds one subsidy record for an order: business id and shop name, the order amount, buyer and
 * seller subsidy amounts, date, reason, status and a list of SubsidiesItemInfo product entries. It
 * implements Serializable, so serializing succeeds only if the product list and its entries are
 * serializable too, whenever they are present.
 */
package com.milavo.smallbusiness.dto;

import java.io.Serializable;
import java.util.List;

public class SubsidiesInfo implements Serializable {
    private String businessId;
    /**
     * The three amounts are primitive double, so an unset amount reads as 0.0 and cannot be told
     * apart from a real zero.
     */
    private double buyerSubAmount;
    private double orderAmount;
    private String orderNo;
    private double sellerSubAmount;
    private String shopName;
    private String subDate;
    private String subReason;
    /**
     * These codes are Strings, so compare them with equals; == tests reference identity and can
     * fail for equal text built at runtime.
     */
    public static final String SUBSIDIES_FINISH = "1";
    public static final String SUBSIDIES_NO = "0";
    private String subStatus;
    private List<SubsidiesItemInfo> productDetails;

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public double getBuyerSubAmount() {
        return buyerSubAmount;
    }

    public void setBuyerSubAmount(double buyerSubAmount) {
        this.buyerSubAmount = buyerSubAmount;
    }

    public double getOrderAmount() {
        return orderAmount;
    }

    public void setOrderAmount(double orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public double getSellerSubAmount() {
        return sellerSubAmount;
    }

    public void setSellerSubAmount(double sellerSubAmount) {
        this.sellerSubAmount = sellerSubAmount;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getSubDate() {
        return subDate;
    }

    public void setSubDate(String subDate) {
        this.subDate = subDate;
    }

    public String getSubReason() {
        return subReason;
    }

    public void setSubReason(String subReason) {
        this.subReason = subReason;
    }

    public String getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(String subStatus) {
        this.subStatus = subStatus;
    }

    /**
     * Returns the stored list itself, or null when unset; changes the caller makes affect this
     * record.
     */
    public List<SubsidiesItemInfo> getProductDetails() {
        return productDetails;
    }

    public void setProductDetails(List<SubsidiesItemInfo> productDetails) {
        this.productDetails = productDetails;
    }
}
