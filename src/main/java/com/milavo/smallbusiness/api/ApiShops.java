/*
 * Declares the shop-side calls: loading markets, listing shops, following and unfollowing shops,
 * top categories, followed shops, shop details and shop contact info. Every method is void and
 * hands its decoded result to the ResponseListener, together with a caller tag.
 */
package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.bean.Merchant;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.ShopDetail;
import com.milavo.smallbusiness.dto.ContactProductShopInfo;
import com.milavo.smallbusiness.dto.Markets;
import com.milavo.smallbusiness.network.ResponseListener;

import java.util.List;

public interface ApiShops extends ApiBase {
    void getMarket(ResponseListener<Markets> listener, Object tag);

    void getShopList(String marketId, String keyword, String categoryId, String memberId, int p_NO, ResponseListener<Pagination<Merchant>> listener, Object tag);

    /**
     * The follow and unfollow calls take the same two ids and use ResponseListener<Object>, so
     * callers get no typed payload.
     */
    void focuseShops(String marketId, String shopId, ResponseListener<Object> listener, Object tag);

    void cancelFocuseShops(String marketId, String shopId, ResponseListener<Object> listener, Object tag);

    void getTopCategory(String marketId, String shopId, ResponseListener<List<Category>> listener, Object tag);

    void getFocuseShopList(String memberId, int p_NO, ResponseListener<Pagination<Merchant>> listener, Object tag);

    /**
     * This takes an encodeShopId instead of a shopId but delivers the same ShopDetail type as
     * getShopDetail.
     */
    void getEncodeShopDetail(String encodeShopId, String memberId, ResponseListener<ShopDetail> listener, Object tag);

    void getShopDetail(String shopId, String memberId, ResponseListener<ShopDetail> listener, Object tag);

    void getContactShop(String businessId, ResponseListener<ContactProductShopInfo> listener, Object tag);

}
