/*
 * Groups the buyer-side and seller-side commission and subsidy figures of one business as strings,
 * held in the nested businessId class; the outer class has no fields or methods of its own.
 */
package com.milavo.smallbusiness.bean;

public class BrokerageBean {
    /**
     * Declared as an inner class, not static, so every instance needs an enclosing BrokerageBean
     * and is created as outer.new businessId(); its values are unparsed strings that stay null
     * until set.
     */
    public class businessId {
        private String buyerMarketCommision;
        private String buyerPlatCommision;
        private String buyerSubsidy;

        public String getBuyerMarketCommision() {
            return buyerMarketCommision;
        }

        public void setBuyerMarketCommision(String buyerMarketCommision) {
            this.buyerMarketCommision = buyerMarketCommision;
        }

        public String getBuyerPlatCommision() {
            return buyerPlatCommision;
        }

        public void setBuyerPlatCommision(String buyerPlatCommision) {
            this.buyerPlatCommision = buyerPlatCommision;
        }

        public String getBuyerSubsidy() {
            return buyerSubsidy;
        }

        public void setBuyerSubsidy(String buyerSubsidy) {
            this.buyerSubsidy = buyerSubsidy;
        }

        public String getHasSellerSub() {
            return hasSellerSub;
        }

        public void setHasSellerSub(String hasSellerSub) {
            this.hasSellerSub = hasSellerSub;
        }

        public String getSellerMarketCommision() {
            return sellerMarketCommision;
        }

        public void setSellerMarketCommision(String sellerMarketCommision) {
            this.sellerMarketCommision = sellerMarketCommision;
        }

        public String getSellerPlatCommision() {
            return sellerPlatCommision;
        }

        public void setSellerPlatCommision(String sellerPlatCommision) {
            this.sellerPlatCommision = sellerPlatCommision;
        }

        public String getSellerSubsidy() {
            return sellerSubsidy;
        }

        public void setSellerSubsidy(String sellerSubsidy) {
            this.sellerSubsidy = sellerSubsidy;
        }

        /**
         * Seller-side fields, declared after the accessors that use them; hasSellerSub is a string
         * flag rather than a boolean, so it holds whatever text was set.
         */
        private String hasSellerSub;
        private String sellerMarketCommision;
        private String sellerPlatCommision;
        private String sellerSubsidy;

    }
}
