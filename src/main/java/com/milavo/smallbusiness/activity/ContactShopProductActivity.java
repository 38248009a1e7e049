/*
 * Shows a shop's contact card: name, contact person, business model, region, market, address, main
 * products, description and a grid of business-scope categories. onCreate reads the shop id,
 * market name and phone from the launch Intent. It then requests the details through ApiShopsImpl,
 * and the success callback fills the views via bindData. The market name shown comes from the
 * Intent, not the response. A tap on the call row dials the Intent's phone through AppUtils.
 */
package com.milavo.smallbusiness.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.api.ApiShops;
import com.milavo.smallbusiness.api.ApiShopsImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.dto.ContactCategoryList;
import com.milavo.smallbusiness.dto.ContactProductShopInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.view.ActionBarView;

import java.util.List;

public class ContactShopProductActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ShopDetailActivity.class.getSimpleName(); // 商铺详情

    /**
     * Phone number from the launch Intent, used only when the call row is tapped.
     */
    private String mobile;

    /**
     * Shop id from the "bsd" extra, sent to getContactShop and to the call helper.
     */
    private String businessId;

    private String marketName;

    private TextView tv_shop_name;

    private TextView tvRealName;

    private TextView tv_shops_address;

    private TextView tv_business_model;

    private TextView tv_main_product;

    private TextView tv_shops_desc;

    private TextView tv_the_market;

    private TextView tv_shops_location;

    private GridView grid_view;

    /**
     * Starts with no data; bindData hands it the category list through notifyChanged.
     */
    private CommonAdapter<ContactCategoryList> mAdapter;

    private ApiShops mApiShops;

    private ContactProductShopInfo contactInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_shop_product);
        if (getIntent() != null) {
            businessId = getIntent().getStringExtra("bsd");
            marketName = getIntent().getStringExtra("marketName");
            mobile = getIntent().getStringExtra("mobile");
        }
        if (contactInfo == null) {
            // getShopDetail uses mApiShops from initControl and bindData uses the views from
            // initView, so both must already have run at this point.
            getShopDetail();
        } else {
            bindData(contactInfo);
        }
    }

    @Override
    public void iniVar() {
    }

    @Override
    public void initView() {
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);// 店铺名称
        tvRealName = (TextView) findViewById(R.id.tv_contact);// 联系人
        tv_business_model = (TextView) findViewById(R.id.tv_business_model);// 经营模式：
        tv_shops_address = (TextView) findViewById(R.id.tv_shops_address);// 店铺地址
        tv_the_market = (TextView) findViewById(R.id.tv_the_market);// 所在市场
        tv_shops_location = (TextView) findViewById(R.id.tv_shops_location);// 所属区域
        tv_main_product = (TextView) findViewById(R.id.tv_main_product);// 主营品种：
        tv_shops_desc = (TextView) findViewById(R.id.tv_shops_desc);// 店铺描述
        grid_view = (GridView) findViewById(R.id.grid_view);// 经营范围
        findViewById(R.id.layout_call).setOnClickListener(this);
        // The adapter starts with a null list. Each cell shows one category name.
        mAdapter = new CommonAdapter<ContactCategoryList>(mContext, null, R.layout.item_business_scope) {

            @Override
            public void convert(ViewHolder holder, ContactCategoryList contactCategoryList) {
                TextView tv_cate_name = holder.getView(R.id.tv_category_name);
                tv_cate_name.setText(contactCategoryList.getCateName());
                // The selected state lets the item layout's state-based styling apply to every
                // cell.
                tv_cate_name.setSelected(true);
            }
        };
        grid_view.setAdapter(mAdapter);
    }

    private void getShopDetail() {
        ResponseListener<ContactProductShopInfo> listener = new SimpleResponseListener<ContactProductShopInfo>() {

            @Override
            public void onSuccess(ContactProductShopInfo data) {
                bindData(data);
            }

            @Override
            public void onError(ResultBean msg) {
                // On error only a toast appears and the views keep their layout text.
                showToast(msg.getMsg());
            }
        };
        // TAG identifies this screen's request to the API layer.
        mApiShops.getContactShop(businessId, listener, TAG);
    }

    private void bindData(ContactProductShopInfo data) {
        tv_shop_name.setText(data.getShopsName());
        tvRealName.setText(data.getRealName());
        tv_business_model.setText(data.getBusinessModel());
        tv_shops_location.setText(data.getArea());
        // Taken from the launch Intent rather than from the response.
        tv_the_market.setText(marketName);
        tv_shops_address.setText(data.getAddress());
        tv_main_product.setText(data.getMainProduct());
        tv_shops_desc.setText(data.getShopsDesc());
        List<ContactCategoryList> businessScope = data.getCategoryList();
        // Replacing the adapter's data refreshes the business-scope grid.
        mAdapter.notifyChanged(businessScope);
    }

    @Override
    public void initControl() {
        // getShopDetail calls through this instance, so it has to exist before the fetch starts.
        mApiShops = new ApiShopsImpl();
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setTitle(R.string.shop_detail);
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContactShopProductActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_call) {
            // The shop id is passed together with the fixed "DPXQ" code and two empty strings to
            // the call helper.
            AppUtils.callPhone(mContext, mobile, "DPXQ", businessId, "", "");
        }
    }
}
