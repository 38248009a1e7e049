/*
 * Declares the search and address calls that ApiSearchImpl carries out. Every method is void and
 * takes a ResponseListener for the decoded result plus a tag. Paged searches deliver a Pagination,
 * facet lookups deliver lists, and address changes deliver a String.
 */
package com.milavo.smallbusiness.api;

import com.milavo.smallbusiness.bean.FacetWord;
import com.milavo.smallbusiness.bean.Market;
import com.milavo.smallbusiness.bean.Merchant;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.dto.RecommendInfo;
import com.milavo.smallbusiness.network.ResponseListener;

import java.util.List;

public interface ApiSearch extends ApiBase {

    void getProductByCateIds(String memberId, String cateIds, int pageNum, String orderMap, ResponseListener<Pagination<RecommendInfo>> listener, Object tag);

    void getFacetMarketByKeyWord(String keyWord, ResponseListener<List<Market>> listener, Object tag);

    void getFacetMarketByCateIds(String cateIds, ResponseListener<List<Market>> listener, Object tag);

    void getAddressList(ResponseListener<List<AddressListDTO>> listener, Object tag);

    /**
     * The page number is passed as pageMo. orderMap must already be a string, because it is
     * forwarded unchanged as one request field.
     */
    void searchProduct(String marketId, String memberId, int pageMo, String keyWords, String
            orderMap, ResponseListener<Pagination<RecommendInfo>> listener, Object tag);

    void searchShop(String marketId, String memberId, int pageNum, String keyWords, ResponseListener<Pagination<Merchant>> listener, Object tag);

    void getFacetWord(String marketId, String keyword, ResponseListener<List<FacetWord>> listener, Object tag);

    void getToken(ResponseListener<String> listener, Object tag);

    /**
     * The id is sent only when oper equals 2; for any other value it is ignored.
     */
    void addAddress(int oper, String id, String mobile, String detail, String district1, String district2,
                    String district3, String linkman, String prefer, String token,
                    ResponseListener<String> listener, Object tag);

    void delAddress(String addressId,ResponseListener<String> listener,Object tag);

    void setDefaultAddress(String id,ResponseListener<String> listener,Object tag);

    void queryDefaultAddress(ResponseListener<AddressListDTO> listener,Object tag);
}
