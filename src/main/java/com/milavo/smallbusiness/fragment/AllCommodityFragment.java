/*
 * Shows one shop's products in a pull-to-refresh, paged list and keeps a static cart,
 * mOrderProductList, that row buttons, the quantity dialog and bus events add to or remove from. A
 * pull-down refresh, also started automatically 150 ms after setup, empties the cart and reloads
 * page 1; scrolling to the end appends later pages to the same adapter. After each cart change the
 * rows are redrawn so the add and cancel buttons match cart membership, and the total bar is
 * recomputed. Placing an order runs a login check, then a commission query, then a default-address
 * query or address creation, and finally opens the submit screen. The cart button instead posts
 * product ids and quantities to the cart API.
 */
package com.milavo.smallbusiness.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.AddAddressActivity;
import com.milavo.smallbusiness.activity.ConfirmationOrderActivity;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.activity.SubmitOrderActivity;
import com.milavo.smallbusiness.adapter.base.CommonAdapter;
import com.milavo.smallbusiness.adapter.base.ViewHolder;
import com.milavo.smallbusiness.api.ApiCardsImpl;
import com.milavo.smallbusiness.api.ApiGoodImpl;
import com.milavo.smallbusiness.api.ApiOrderImpl;
import com.milavo.smallbusiness.api.ApiSearch;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.ComminMoneyBean;
import com.milavo.smallbusiness.bean.CommisonBean;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.bean.PushAD;
import com.milavo.smallbusiness.dialog.QuantityDialog;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.DateUtil;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.LoginManager;
import com.milavo.smallbusiness.util.MathUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.LoadMoreListView;
import com.milavo.smallbusiness.view.LoadingLayout;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AllCommodityFragment extends BaseFragment implements View.OnClickListener,
        LoadMoreListView.Pagingable, QuantityDialog.AddOrderListener {

    /**
     * Used both as the log tag and as the request tag passed to every API call below.
     */
    private String TAG = AllCommodityFragment.class.getSimpleName();
    /** 是否订单中产品（购物车中的产品）发生变化 */
    private boolean isOrderProductChange;
    /** 用户是否已加入购物车 */
    private boolean alreadyAdd;

    private ApiSearch mApiSearch;
    private ApiGoodImpl mApiGood;
    private PtrClassicFrameLayout mPtrClassicFrameLayout;
    private LoadMoreListView mListView;
    private CommonAdapter<Product> mAdapter;
    // 商铺头部
    private RelativeLayout footView = null;
    private TextView tv_shop_title = null;
    private ParcelableParam mParam;

    /**
     * Last page loaded successfully, 0 until the first refresh succeeds; load-more asks for this
     * value plus one.
     */
    protected int mCurrentPage = 0;

    /**
     * Page of the request in flight; it is copied into mCurrentPage only on success, so a failed
     * load-more asks for the same page again.
     */
    protected int mRequestPage;

    /**
     * Read once in initVar and used as the member id for product and cart requests; getCommission
     * reads the preference again instead of using this field.
     */
    private String mUserId = "";

    // 列表空
    private ImageView img_shop_product = null;
    private TextView tv_shop_product_empty = null;
    private ApiOrderImpl mApiOrder;
    /**
     * Records of the most recent page response, not the whole list; the error handlers use it to
     * choose between a toast and the full-screen loading layout.
     */
    private List<Product> data;
    private double mTotalPay = 0.0;
    /**
     * Filled by the default-address query or by the address-creation result, and forwarded to the
     * submit screen.
     */
    AddressListDTO defaultAddress = null;
    
    private TextView mTvTotal;
    private Button bt_add_shop_card;
    private Button mTvPlaceOrder;

    /**
     * Delivery modes from the commission response for this shop, passed unchanged to the submit
     * screen.
     */
    ArrayList<String> distributeMode = null;

    /**
     * Used as both the extra key and its value when opening address creation from this fragment.
     */
    public static final String SHOP_ADDRESS = "AllCommodityFragment";
    /**
     * Holds the string "0" whenever the commission response's prepay flag is not "1".
     */
    private String prepayAmt = null;
    private boolean hasPrepayAmt = true;
    private boolean hasBuyerCommsn;
    /**
     * Holds the string "0" whenever the response's buyer-commission flag is not "1".
     */
    private String buyerMarketCommision;
    /**网络*/
    private ApiCardsImpl mApiCards;
    private ProgressDialog dialog;
    /**
     * Error message of the last failed load that left the list empty; errorType compares it with
     * known messages to pick a retry listener.
     */
    private String info;
    private LoadingLayout load_layout;
    private QuantityDialog mQuantityDialog;
    /**购物车列表*/
    public static ArrayList<Product> mOrderProductList = new ArrayList<Product>();

    @Override
    protected int createView() {
        return R.layout.fragment_all_commodity;
    }

    @Override
    protected void initVar() {
        // Reads the stored user id, with null as the argument to getUserId.
        mUserId = SPreferenceUtils.getInstance().getUserId(null);
    }

    @Override
    protected void initView() {
        // Order matters here: the API objects must exist before the delayed auto-refresh fires,
        // mParam must be read before getPushADList uses it, and mTvTotal must be found before
        // setButtomUI writes to it.
        load_layout = (LoadingLayout) findViewById(R.id.load_layout);
        img_shop_product = (ImageView) findViewById(R.id.img_no_subsidies);
        tv_shop_product_empty = (TextView) findViewById(R.id.shop_product_empty_text);
        mPtrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.pcfl);
        mListView = (LoadMoreListView) mPtrClassicFrameLayout.findViewById(R.id.lmlv);
        footView = (RelativeLayout) LayoutInflater.from(mContext).inflate(
                R.layout.shop_advertisement, null);
        tv_shop_title = (TextView) footView.findViewById(R.id.tv_shop_tibar);
        // The header is added before setAdapter is called below, which older ListView versions
        // require.
        mListView.addHeaderView(footView);
        
        mTvTotal = (TextView)findViewById(R.id.tv_total);
        bt_add_shop_card = (Button) findViewById(R.id.bt_add_shop_card);
        mTvPlaceOrder = (Button) findViewById(R.id.bt_place_order);
        bt_add_shop_card.setOnClickListener(this);
        mTvPlaceOrder.setOnClickListener(this);
        
        mApiGood = new ApiGoodImpl();
        mApiSearch = new ApiSearchImpl();
        mApiCards = new ApiCardsImpl();
        mApiOrder = new ApiOrderImpl();
        mRequestPage = 1;
        // The auto-refresh runs 150 ms later, after the adapter and the refresh handler below have
        // been installed.
        setupViews(mPtrClassicFrameLayout);
        // Fragment arguments must carry this parcelable; every request below reads businessId,
        // productId or marketId from it.
        mParam = (ParcelableParam) getArguments().getParcelable(
                "com.ShopProductInfoActivity");
        /**注册订阅*/
        BusProvider.getInstance().register(this);
        /*底部状态*/
        setButtomUI();
        // 获取广告内容
        getPushADList();

        // The retry on the timeout screen reinstalls the refresh handler and reloads page 1 but
        // keeps the cart, unlike a pull-down refresh.
        load_layout.setOnLoadNetListener(R.string.network_timeout,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPtrClassicFrameLayout.setPtrHandler(ptrDefaultHandler);
                        refreshGood();
                    }
                });

        // The adapter starts empty; refreshGood replaces its contents and onLoadMoreItems appends
        // to them.
        mListView.setAdapter(mAdapter = new CommonAdapter<Product>(mContext, new ArrayList<Product>(), R.layout.shop_product_item) {

            @Override
            public void convert(final ViewHolder holder, final Product product) {
                holder.setImageByUrl(R.id.iv_image, product.getUrlOrg());
                holder.setText(R.id.tv_product_name, product.getProductName());
                holder.setText(R.id.tv_price, product.getFormattedPrice());
                // When the formatted price equals this escaped label, the unit text is left blank;
                // otherwise the escaped prefix is joined with the product's unit name. onClick
                // rejects the same label before ordering.
                if (product.getFormattedPrice().equals("\u9762\u8bae")) {
                    holder.setText(R.id.tv_price_unit, "");
                }else{
                    CharSequence price_unit = TextUtils.concat("\u5143/",product.getUnitName());
                    holder.setText(R.id.tv_price_unit, price_unit);
                }
                holder.setText(R.id.tv_date, DateUtil.getMonthDate(product.getCreateTime()));
                holder.setText(R.id.tv_stock_count, mContext.getString(R.string.format_stock,product.formattedStock));
                // Shows the quantity rounded for integer units and unrounded otherwise; see
                // setQuantity.
                setQuantity((TextView) holder.getView(R.id.tv_purchased), product);

                // Cart membership decides whether the add button or the cancel button is shown for
                // this row.
                alreadyAdd = mOrderProductList.contains(product);

                if (alreadyAdd) {
                    holder.setVisible(R.id.tv_add_order, false);
                    holder.setVisible(R.id.tv_cancel_order, true);
                } else {
                    holder.setVisible(R.id.tv_add_order, true);
                    holder.setVisible(R.id.tv_cancel_order, false);
                }

                // A stock of 0 switches the row to the out-of-stock layout and hides both cart
                // buttons, whether or not the product is already in the cart.
                if (product.getStockCount() == 0) {
                    // 断货
                    holder.setEnabled(R.id.tv_purchased, false);
                    holder.setVisible(R.id.tv_product_name, false);
                    holder.setVisible(R.id.tv_stock_count, false);
                    holder.setVisible(R.id.tv_date, false);
                    holder.setVisible(R.id.tv_price_label, false);
                    holder.setVisible(R.id.include_price, false);
                    holder.setVisible(R.id.iv_image_no, true);
                    holder.setVisible(R.id.tv_name_content, true);
                    holder.setText(R.id.tv_name_content, product.getProductName());
                    holder.setVisible(R.id.tv_empty_content, true);
                    holder.setVisible(R.id.tv_add_order, false);
                    holder.setVisible(R.id.tv_cancel_order, false);
                    holder.setVisible(R.id.shop_distribution_mode, false);

                } else {
                    holder.setVisible(R.id.tv_product_name, true);
                    holder.setVisible(R.id.tv_stock_count, true);
                    holder.setVisible(R.id.tv_date, true);
                    holder.setVisible(R.id.tv_price_label, true);
                    holder.setVisible(R.id.include_price, true);
                    holder.setVisible(R.id.iv_image_no, false);
                    holder.setVisible(R.id.tv_name_content, false);
                    holder.setVisible(R.id.tv_empty_content, false);
                    /** 是否显示配送方式标记 */
                    holder.setVisible(R.id.shop_distribution_mode, TextUtils.equals("1", product.getPlatform()));
                }

                // The subsidy icon appears only when the product's hasSub value equals "1".
                boolean hasBuySub = "1".equals(product.getHasSub());
                holder.setVisible(R.id.iv_subsidies, hasBuySub);

                // One listener per bind dispatches by view id and captures this row's product, so
                // each tap acts on the item bound to that row.
                View.OnClickListener onClickListener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.tv_purchased) {
                            MobclickAgent.onEvent(mContext,"shops_goods_purchased_count");
                            // Opens the quantity dialog on a copy, so the listed item only changes
                            // when the dialog calls back addProductToOrder.
                            clickAddToOrder(product);

                        } else if (v.getId() == R.id.tv_add_order) {
                            // Adding is ignored for out-of-stock items, although the button is
                            // already hidden for them.
                            if (product.getStockCount() != 0) {
                                holder.setVisible(R.id.tv_add_order, true);
                                MobclickAgent.onEvent(mContext,"shops_goods_add_order");
                                addToOrder(product);
                            }
                        } else if (v.getId() == R.id.tv_cancel_order) {

                            // Removes the bound product from the cart and redraws the list and the
                            // total.
                            cancelProductToOrder(product);
                        } else if (v.getId() == R.id.rl_product_info) {
                            MobclickAgent.onEvent(mContext,"shops_goods_list");
                            // Opens the detail page through WebViewOpenHelper, passing the
                            // product's id and platform.
                            enterGoodsDetail(product.getProductId(),product.getPlatform());
                        }

                    }
                };
                holder.setOnClickListener(R.id.rl_product_info, onClickListener);
                holder.setOnClickListener(R.id.tv_purchased, onClickListener);
                holder.setOnClickListener(R.id.tv_add_order, onClickListener);
                holder.setOnClickListener(R.id.tv_cancel_order, onClickListener);
            }
        });
        // Installs the handler that the delayed autoRefresh in setupViews will invoke.
        mPtrClassicFrameLayout.setPtrHandler(ptrDefaultHandler);
        // 设置上拉事件
        mListView.setPagingableListener(this);
    }
    @Override
    public void onStart() {
    	super.onStart();
    	// Redraws only when a bus event changed the cart since the last start, then clears the
    	// flag.
    	if(isOrderProductChange){
    		isOrderProductChange = false;
    		//更新adapter
    		mAdapter.notifyDataSetChanged();
    		//更新buttom view
    		setButtomUI();
    	}
    }
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Matches the register call in initView so the bus stops delivering events to a destroyed
    	// fragment.
    	BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void initController() {
    }

    /**
     * Adds up getPayAmount of each cart product through MathUtil.add, starting from 0; an empty
     * cart returns 0. Example: pay amounts 12.50 and 3.20 give 15.70.
     */
    private double calcSumPrice() {
        double sum = 0.00;
        if (ListUtils.isEmpty(mOrderProductList)) {
            return sum;
        }
        for (Product p : mOrderProductList) {
            sum = MathUtil.add(sum, p.getPayAmount());
        }
        return sum;
    }

    /**
     * First step of placing an order; onClick calls it only after confirming the user is logged in
     * and the cart is non-empty. On success it stores the shop's commission settings and continues
     * to buyMet; on error it only shows the server message.
     */
    public void getCommission() {
        SimpleResponseListener<Map<String, ComminMoneyBean>> listener = new SimpleResponseListener<Map<String, ComminMoneyBean>>() {

            @Override
            public void onSuccess(Map<String, ComminMoneyBean>  data) {
                // Expects the returned map to hold an entry keyed by this shop's businessId; all
                // five fields below come from that entry.
                hasBuyerCommsn = TextUtils.equals("1", data.get(mParam.businessId).getHasBuyerCommsn());
                buyerMarketCommision = hasBuyerCommsn ? data.get(mParam.businessId).getBuyerMarketCommision() : "0";
                hasPrepayAmt = TextUtils.equals("1", data.get(mParam.businessId).getHasPrepayAmt());
                prepayAmt = hasPrepayAmt ? data.get(mParam.businessId).getPrepayAmt() : "0";
                distributeMode = data.get(mParam.businessId).getDistributeMode();
                buyMet();
            }

            @Override
            public void onError(ResultBean msg) {
                LogUtil.d(TAG, "onError");
                showToast(msg.getMsg());
            }
        };

        double orderAmount = calcSumPrice();
        double payAmount = MathUtil.sub(orderAmount, 0.00);
        ArrayList<CommisonBean> beans = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        // Builds "id_quantity_price_payAmount" for each cart product, with prices to two decimals
        // and the quantity in its default string form, joined by "#_#". Example: two products give
        // "p1_<qty>_5.00_10.00#_#p2_<qty>_3.00_3.00".
        for (Product product : mOrderProductList) {
            sb.append(product.getProductId()).append("_").append(product.getQuantity())
                    .append("_").append(new DecimalFormat("0.00").format(product.getPrice()))
                    .append("_").append(new DecimalFormat("0.00").format(product.getPayAmount())).append("#_#");
        }
        // Drops the trailing three-character "#_#"; this needs at least one product, which the
        // size check in onClick guarantees, since an empty builder would give a negative start
        // index.
        sb.delete(sb.length() - 3, sb.length());

        // A single bean for this shop, with order and pay amounts formatted to two decimals; it is
        // serialized as a one-element JSON array.
        CommisonBean bean = new CommisonBean(mParam.businessId, new DecimalFormat("0.00").format(orderAmount),new DecimalFormat("0.00").format(payAmount), SPreferenceUtils.getInstance().getUserId(null), sb.toString());
        beans.add(bean);
        String jsonArray = GsonUtil.convertToString(beans);
        sendQueryCommission(jsonArray, listener);
    }

    @Override
	public void onClick(View v) {
		// Both buttons pass the same gates in order: the login check, a non-empty cart, and no
		// cart product whose formatted price is the escaped label. Failing any gate shows a toast
		// or starts login and stops. Only the toast texts and the final action differ.
		switch (v.getId()) {
		case R.id.bt_place_order:{
				if(LoginManager.isLoginValid()){
					if(mOrderProductList.size()<1){
						showToast("\u8bf7\u5148\u6dfb\u52a0\u5546\u54c1");
						return;
					}
					for (Product p : mOrderProductList) {
						if(p.getFormattedPrice().equals("\u9762\u8bae")){
							showToast("\u8ba2\u5355\u91d1\u989d\u4e0d\u80fd\u4e3a0");
							return;
						}
					}
					// Starts the order flow: commission, then address, then the submit screen.
					getCommission();
				}else {
					LoginManager.login(mContext);
				}
		}break;
		case R.id.bt_add_shop_card:{
				if(LoginManager.isLoginValid()){
					if(mOrderProductList.size()<1){
						showToast("\u8bf7\u5148\u6dfb\u52a0\u5546\u54c1");
						return;
					}
					for (Product p : mOrderProductList) {
						if(p.getFormattedPrice().equals("\u9762\u8bae")){
							showToast("\u5546\u54c1\u91d1\u989d\u4e0d\u80fd\u4e3a0");
							return;
						}
					}
					// Sends the cart to the server cart; the local cart is left as it is.
					addCardInfo();
				}else {
					LoginManager.login(mContext);
				}
		}break;
		default:
			break;
		}
	}

    // 等待结算对话框
    public void waitSettlement() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        thread.start();
    }

    /**
     * Sends only product ids and quantities, serialized as JSON, under mUserId. On success it
     * casts mContext to ShopProductInfoActivity to refresh its cart count, so the host must be
     * that activity.
     */
    public void addCardInfo() {
        SimpleResponseListener<String> listener = new SimpleResponseListener<String>() {
            @Override
            public void onSuccess(String data) {
                showToast("\u6dfb\u52a0\u6210\u529f\uff0c\u5728\u8d2d\u7269\u8f66\u7b49\u60a8\u7ed3\u7b97");
                // 更新界面数量
                ShopProductInfoActivity activity = (ShopProductInfoActivity) mContext;
                activity.queryCardNum();
            }

            @Override
            public void onError(ResultBean msg) {
                showToast(msg.getMsg());
            }
        };

        ArrayList<Product.ProductDetails> productDetails = new ArrayList<>();
        for (Product product : mOrderProductList) {
            Product.ProductDetails pd = new Product.ProductDetails(product.getProductId(), product.getQuantity());
            productDetails.add(pd);
        }
        String jProductDetails = GsonUtil.convertToString(productDetails);
        sendAddCardInfo(mUserId, jProductDetails, listener);
    }

       /** 发送添加请求 */
    public void sendAddCardInfo(String memberId, String productDetails, ResponseListener<String> listener) {
        // Thin wrapper so the request carries this fragment's TAG.
        mApiCards.addCardList(memberId, productDetails, listener, TAG);
    }
    /** 发送请求查询 */
    public void sendQueryCommission(String jsonArray, ResponseListener<Map<String, ComminMoneyBean>> listener) {
        // Thin wrapper so the commission request carries this fragment's TAG.
        mApiOrder.queryCommission(jsonArray, listener, TAG);
    }
    
    // 去下订单
    private void buyMet() {
        // The progress dialog is dismissed on both success and error.
        showProgressDialog("\u6570\u636e\u52a0\u8f7d\u4e2d");
        SimpleResponseListener<AddressListDTO> listener = new SimpleResponseListener<AddressListDTO>() {

            @Override
            public void onSuccess(AddressListDTO defaultAddress) {
                dismissDialog();
                // Stored in the field because toSureOrderMet reads the field, not a parameter.
                AllCommodityFragment.this.defaultAddress = defaultAddress;
                // With no default address the user must create one first; request code 66 is
                // matched in onActivityResult, which then continues to the submit screen.
                if(defaultAddress==null){
                    Intent intent = new Intent(getActivity(), AddAddressActivity.class);
                    intent.putExtra(SHOP_ADDRESS, SHOP_ADDRESS);
                    startActivityForResult(intent, 66);
                }else{
                    toSureOrderMet();
                }
            }

            @Override
            public void onError(ResultBean msg) {
                showToast("\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                dismissDialog();
            }
        };
        mApiSearch.queryDefaultAddress(listener, TAG);
    }

    // 跳转确认订单界面
    private void toSureOrderMet() {

            // Passes the shared cart list together with the shop fields from mParam and the
            // commission values set in getCommission; hasDefaultAddress is derived from whether
            // defaultAddress is null.
            Intent intent = new Intent(mContext, SubmitOrderActivity.class);
            intent.putParcelableArrayListExtra("orders", mOrderProductList);
            intent.putExtra("defaultAddress", defaultAddress);
            intent.putExtra("hasDefaultAddress", defaultAddress!=null);
            intent.putExtra("shopName", mParam.shopsName);
            intent.putExtra("orderNumber", mParam.orderNo);
            intent.putExtra("businessId", mParam.businessId);
            intent.putExtra("buyerMarketCommision", buyerMarketCommision);
            intent.putExtra("prepayAmt", prepayAmt);
            intent.putStringArrayListExtra("distributeMode", distributeMode);
            startActivity(intent);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1.收货地址新建 成功
        if (requestCode == 66 && Activity.RESULT_OK == resultCode) {
            // Only request code 66 with RESULT_OK continues to the submit screen; a cancelled
            // address screen launches nothing.
            defaultAddress = (AddressListDTO) data.getParcelableExtra("defaultAddress");
            toSureOrderMet();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Subscribe 
    public void subscribeCancelProductEvent(Product product) {
    	if(mOrderProductList.contains(product)){
    		mOrderProductList.remove(product);
    		isOrderProductChange = true;
    	}
    }
    /***********************订阅需要改变的事件***************************/
    /* 提交订单成功，更新购物车界面 */
    @Subscribe 
    public void subscribePlaceOrderSuccessEvent(String message) {
    	mOrderProductList.clear();
    	isOrderProductChange = true;
    	
    }
    
    /**
     * Every fetched product starts with a quantity of 1 and a trade price equal to its list price;
     * empty or null input is ignored.
     */
    private void initProductsField(List<Product> data){
        if (ListUtils.isEmpty(data)) {
            return;
        }
        for(Product product : data){
        	product.setTradePrice(product.getPrice());
            product.setQuantity(1);
        }

    }

    /** 进入商品详情界面 */
    private void enterGoodsDetail(String productId,String platform) {
        WebViewOpenHelper.enterGoodsDetail(mContext, productId,platform);
    }


    /** 设置显示数量 */
    public static void setQuantity(TextView textView, Product product) {
        // For integer units the quantity is rounded, so 2.6 shows as "3"; other units show the raw
        // value.
        if (QuantityDialog.isIntegerUnit(product.getUnitName())) {
            String str = String.valueOf(Math.round(product.getQuantity()));
            textView.setText(str);
        } else {
            textView.setText(String.valueOf(product.getQuantity()));

        }
    }

    /** 添加产品至购物车 */
    private void clickAddToOrder(Product product) {
    	// The copy keeps dialog edits away from the listed instance until the user confirms.
    	Product copy = new Product(product);
        showQuantityDialog(copy);
    }

    protected void setupViews(final PtrClassicFrameLayout ptrFrame) {
        // Delays the auto-refresh 150 ms so it runs after the rest of initView has finished.
        ptrFrame.postDelayed(new Runnable() {

            @Override
            public void run() {
                ptrFrame.autoRefresh(true);
            }
        }, 150);
    }
 // 下拉刷新事件处理
    private PtrDefaultHandler ptrDefaultHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
        	/*有更新则清空购物车*/
            if (!mOrderProductList.isEmpty()) {
                mOrderProductList.clear();
                mAdapter.notifyDataSetChanged();
                setButtomUI();
            }
            refreshGood();
        }
    };

    private void refreshGood() {
        // Always reloads page 1; mCurrentPage moves only when the response succeeds.
        load_layout.setState(LoadingLayout.LOADING);
        mRequestPage = 1;
        ResponseListener<Pagination<Product>> listener = new SimpleResponseListener<Pagination<Product>>() {

            @Override
            public void onSuccess(Pagination<Product> page) {
                data = page.getRecordList();
                mCurrentPage = mRequestPage;
                mPtrClassicFrameLayout.setLastUpdateTimeKey("ShopProductInfoList");
                mPtrClassicFrameLayout.refreshComplete();
                // An empty first page shows the empty-state views, clears the adapter and turns
                // off load-more.
                if (ListUtils.isEmpty(data)) {
                    img_shop_product.setVisibility(View.VISIBLE);
                    tv_shop_product_empty.setVisibility(View.VISIBLE);
                    mPtrClassicFrameLayout.setVisibility(View.VISIBLE);
                    mPtrClassicFrameLayout.refreshComplete();
                    load_layout.setState(LoadingLayout.LOAD_FINISH);
                    mAdapter.notifyChanged(null);
                    mListView.onFinishLoading(false, false);
                } else {
                    img_shop_product.setVisibility(View.GONE);
                    tv_shop_product_empty.setVisibility(View.GONE);
                    mPtrClassicFrameLayout.setVisibility(View.VISIBLE);
                    mPtrClassicFrameLayout.refreshComplete();
                    load_layout.setState(LoadingLayout.LOAD_FINISH);
                    // Products are initialized before the adapter shows them, and the server's
                    // hasNextPage flag decides whether load-more stays on.
                    initProductsField(data);
                    mAdapter.notifyChanged(data);
                    mListView.onFinishLoading(page.isHasNextPage(), false);
                }
            }

            @Override
            public void onError(ResultBean msg) {
                img_shop_product.setVisibility(View.GONE);
                tv_shop_product_empty.setVisibility(View.GONE);
                load_layout.setState(LoadingLayout.LOAD_ERROR);
                mPtrClassicFrameLayout.refreshComplete();
                // With earlier records still in data the list stays and a toast is shown;
                // otherwise the full-screen loading layout shows and the message is stored for
                // errorType.
                if (data != null && data.size() > 0) {
                    load_layout.setVisibility(View.GONE);
                    showToast("\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                } else {
                    load_layout.setVisibility(View.VISIBLE);
                    info = msg.getMsg();
                }
                errorType();
            }
        };
        sendProductRequest(listener);
    }

    private void sendProductRequest(ResponseListener<Pagination<Product>> listener) {
        // Each page request is scoped by the user id, the shop's businessId and the productId from
        // the arguments.
        mApiGood.getShopsProduct(mUserId, mParam.businessId, mParam.productId, mRequestPage, listener, TAG);
    }

    @Override
    public void addProductToOrder(Product productItem) {
        int indexOf = mAdapter.getData().indexOf(productItem);
        if (indexOf != -1) {
            mAdapter.getData().set(indexOf, productItem);
        }
        addToOrder(productItem);
    }

    /** 添加产品至购物车 */
    private void addToOrder(Product productItem) {
    	
        // Remove then add, so an edited instance replaces the old one instead of duplicating it,
        // and it moves to the end of the cart.
        if(mOrderProductList.contains(productItem)){
            mOrderProductList.remove(productItem);
        }
        mOrderProductList.add(productItem);
        mAdapter.notifyDataSetChanged();
        setButtomUI();
    }

    /** 取消产品至购物车 */
    public void cancelProductToOrder(Product productItem) {
        // Removing a product that is not in the cart changes nothing, but the list and the total
        // are still redrawn.
        if(mOrderProductList.contains(productItem)){
        	mOrderProductList.remove(productItem);
        }
        mAdapter.notifyDataSetChanged();
        setButtomUI();
    }

    // 设置购物车与合计总价
    private void setButtomUI() {
        // The total comes from ConfirmationOrderActivity.calculateTotalPay on the shared cart and
        // is shown through the format_total string.
        mTotalPay = ConfirmationOrderActivity
                .calculateTotalPay(mOrderProductList);
        mTvTotal.setText(mContext.getString(R.string.format_total, mTotalPay));
    }

    @Override
    public void onLoadMoreItems() {
        // Asks for the page after the last successful one, so a failed load-more retries the same
        // page.
        mRequestPage = mCurrentPage + 1;

        ResponseListener<Pagination<Product>> listener = new SimpleResponseListener<Pagination<Product>>() {
            @Override
            public void onSuccess(Pagination<Product> page) {
                data = page.getRecordList();
                initProductsField(data);
                mCurrentPage = mRequestPage;
                // Appends to the current rows; mCurrentPage advances only here.
                mAdapter.addMoreItems(data);
                mListView.onFinishLoading(page.isHasNextPage());
            }

            @Override
            public void onError(ResultBean msg) {
                // Lets the list show its load-failure state; the rows already loaded stay.
                mListView.onLoadFail();
                if (data != null && data.size() > 0) {
                    load_layout.setVisibility(View.GONE);
                    showToast("\u670d\u52a1\u5668\u7e41\u5fd9\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                } else {
                    load_layout.setVisibility(View.VISIBLE);
                    info = msg.getMsg();

                }
                errorType();
            }
        };
        sendProductRequest(listener);
    }

    /**
     * 显示添加到购物车Dialog
     * @param product
     */
    private void showQuantityDialog(Product product){
        // Any previous dialog is dismissed first, so at most one quantity dialog is open.
        dismissQuantityDialog();
        mQuantityDialog = new QuantityDialog(mContext, product,this);
        mQuantityDialog.show();
    }

    /**
     * 关闭添加到购物车Dialog
     */
    private void dismissQuantityDialog(){
        if (mQuantityDialog != null) mQuantityDialog.dismiss();
    }

    public void errorType() {
        // Only the timeout and network-unavailable messages install a retry listener; any other
        // message leaves the existing listener in place. Both retries reinstall the refresh
        // handler and reload page 1.
        if (TextUtils.equals(info, AppUtils.getString(R.string.network_timeout))) {
            load_layout.setOnLoadNetListener(R.string.network_timeout,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPtrClassicFrameLayout
                                    .setPtrHandler(ptrDefaultHandler);
                            refreshGood();

                        }
                    });
        } else if (TextUtils.equals(info, AppUtils.getString(R.string.network_un_available))) {
            load_layout.setOnLoadErrorListener(R.string.network_un_available,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mPtrClassicFrameLayout
                                    .setPtrHandler(ptrDefaultHandler);
                            refreshGood();

                        }
                    });
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reports page start and end to the analytics agent under the escaped page name, paired in
        // onPause.
        MobclickAgent.onResume(mContext);
        MobclickAgent.onPageStart("\u5546\u94fa");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
        MobclickAgent.onPageEnd("\u5546\u94fa");
    }

    public void getPushADList() {
        ResponseListener<List<PushAD>> listener = new SimpleResponseListener<List<PushAD>>() {

            @Override
            public void onSuccess(List<PushAD> data) {
                if (!ListUtils.isEmpty(data)) {
                    // Only the first ad's word is shown in the header; an empty list or blank word
                    // hides the title, and an error leaves it unchanged.
                    String adWord = data.get(0).getAdWord();
                    if (!TextUtils.isEmpty(adWord)) {
                        tv_shop_title.setVisibility(View.VISIBLE);
                        tv_shop_title.setText(adWord);
                    } else {
                        tv_shop_title.setVisibility(View.GONE);
                    }
                } else {
                    tv_shop_title.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(ResultBean msg) {
            }
        };
        // Ads are looked up by the shop's marketId from the fragment arguments, together with the
        // "-02" argument.
        mApiGood.getPushADList(mParam.marketId, "-02", listener, TAG);
    }

    public interface OnShopProductCountListener {
        public void OnShopProductCountListener(int count);
    }

    public interface OnAddCountListener {
        public void OnAddCountListener(int count);
    }


    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment. Message
     * 1 empties the cart and reloads page 1.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!mOrderProductList.isEmpty()) {
                        mOrderProductList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    refreshGood();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

}
