/*
 * Screen where the user fills in and publishes a delivery request. It collects the pickup region,
 * receiving address, goods category, contact name, total weight, loading time, optional intended
 * price and a list of already chosen orders. onCreate registers the activity on the Otto bus,
 * loads the orders passed in the launch intent and asks the server whether any deliverable orders
 * exist, which shows or hides the add button. Sub-screens report back through onActivityResult
 * (request codes 100–103 and 2) and bus events (ModifyAddress, SelectTypeEntity) that fill shared
 * fields. The right action-bar button runs deliverOrderGoods, which validates every field in a
 * fixed order before publish sends one AddDeliverParam.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiAddressImpl;
import com.milavo.smallbusiness.api.ApiDeliverImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.bean.SelectTypeEntity;
import com.milavo.smallbusiness.bean.param.AddDeliverParam;
import com.milavo.smallbusiness.bean.param.DeliverListParam;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.dto.CityDTO;
import com.milavo.smallbusiness.dto.MarketInfo;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.fragment.SameCityLoadingTimeDialogFragment;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.popwindow.LocationListener;
import com.milavo.smallbusiness.popwindow.LocationWindow;
import com.milavo.smallbusiness.userInterface.OnWheelItemSelectedListener;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SoftInputWindowUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.UIUtils;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.EmojiEditText;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoodsSamePublishActivity extends BaseActivity implements View.OnClickListener, OnWheelItemSelectedListener{
    public static final String TAG = GoodsSamePublishActivity.class.getSimpleName();
    public static final int REQUEST_CODE_SELECT_ORDER = 100;//选择订单
    public static final int REQUEST_CODE_VIEW_ORDER = 101;//查看订单
    public static final int REQUEST_CODE_UPDATE_ORDER = 102;//修改订单
    public static final int REQUEST_EDIT_USER_NAME = 103;//修改联系人名字
    private FragmentManager fm;
    private Button bt_hand = null; //发货
    private TextView tv_enTruck_time = null; //装车时间
    public static final int OPEN_MODEL_CREATE = 0;
    public static final int OPEN_MODEL_UPDATE = 1;
    /**
     * Decides which order-selection intent addOrderGoods builds; it starts in create mode.
     */
    private int openModel = OPEN_MODEL_CREATE;
    private TextView tv_add_order = null; // 添加
    private TextView ship_order_add_new_address_tv = null; // 添加
    private LinearLayout ship_order_addresses_ll = null;//显示地址
    private TextView ship_order_address_receipt_good_name_tv = null;
    private TextView ship_order_address_receipt_good_address_tv = null;
    private TextView ship_order_address_mobile_tv = null;
    private LocationWindow mLocationWindow = null;
    private View rootView = null;
    private TextView tv_deliver_address = null;
    private EditText et_shipper_name = null;
    private View tv_view_added_goods = null; // 已添加
    private TextView et_total_weight = null; // 总重量
    public static final String KEY_ADDRESS_LIST = "key_address_list";
    public static final String KEY_SELECT_LIST = "key_select_list";
    private boolean hasCanDeliverOrder; //是否有可发货的货源订单
    private ApiDeliverImpl mApiDeliver; //发货API
    private ApiAddressImpl mApiAddress; //地址API
    /**
     * Pickup region chosen in the location window; deliverOrderGoods treats a null mProvince as
     * "no pickup address chosen", while mCity and mArea may still be null.
     */
    private CityDTO mProvince, mCity, mArea; //省市县
    private EditText et_price; //意向价格
    /**
     * Display text picked on the time wheel, sent unchanged as sendDate; while it is null,
     * publishing stops with a hint.
     */
    private String mSendDate;//装车时间
    private MarketInfo mCurrentMarket; //当前市场
    private ArrayList<OrderListInfo> mSelectedList; //已添加列表
    private ArrayList<OrderListInfo> mUpdateList; //修改列表
    private SelectTypeEntity goods_classify; //货品分类
    private TextView tv_goods_classify; //货品分类View
    private SameCityLoadingTimeDialogFragment loadingTimeDialogFragment; //装车时间选择
    private EmojiEditText et_remark; //备注
    private ScrollView goodsScrollView; //主体滚动布局
    /**
     * Anchor view for the goods-category popup: bt_hand after initView, then whichever view was
     * clicked last, since onClick overwrites it first.
     */
    private View windowParentView; //窗口父布局
    /**
     * Set once, from the first positive height difference seen by globalLayoutListener, and not
     * changed afterwards.
     */
    private int keyboardHeight; //键盘高度
    private boolean isShowKeyboard; //是否已经显示了键盘
    /**
     * Receiving address, filled from the launch intent, an address screen result or a
     * ModifyAddress bus event; it must be non-null before showSelectAddressMet or publishing runs.
     */
    private AddressListDTO defaultAddress;
    /**
     * Read from the "hasDefaultAddress" intent extra, defaulting to true when the extra is absent.
     */
    private boolean hasDefaultAddress = true;

    /**
     * 监听键盘弹出/收起，调整主体滚动位置
     */
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The visible frame shrinks when the soft keyboard covers the window, so its height is
            // compared with the full root view height.
            Rect r = new Rect();
            goodsScrollView.getWindowVisibleDisplayFrame(r);
            int screenHeight = goodsScrollView.getRootView().getHeight();
            // Kept at zero, so any positive difference counts as the keyboard being open.
            int statusBarHeight = 0;
            // Example: root height 1920 and visible frame top 0, bottom 1100 give heightDiff 820,
            // so the keyboard is treated as open.
            int heightDiff = screenHeight - (r.bottom - r.top);
            if (keyboardHeight == 0 && heightDiff > statusBarHeight) {
                keyboardHeight = heightDiff - statusBarHeight;
            }
            // Acts only on a change of state: opening scrolls the form down by heightDiff (820 in
            // the example), and closing scrolls it back to the top. Repeated layout passes in the
            // same state do nothing.
            if (isShowKeyboard) {
                if (heightDiff <= statusBarHeight) {
                    isShowKeyboard = false;
                    goodsScrollView.fullScroll(View.FOCUS_UP);
                }
            } else if (heightDiff > statusBarHeight) {
                isShowKeyboard = true;
                goodsScrollView.scrollTo(0, heightDiff);
            }
        }
    };

    /**
     * Starts this screen with orders already chosen; getOrderInfoFromIntent reads them back under
     * the same KEY_SELECT_LIST key.
     */
    public static void openActivity(Context context, ArrayList<OrderListInfo> selectList) {
        Intent intent = new Intent(context, GoodsSamePublishActivity.class);
        intent.putParcelableArrayListExtra(KEY_SELECT_LIST, selectList);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_same_line_publish);
        // Registration lets onAddress and onGoodsType receive bus events; onDestroy unregisters it
        // again.
        BusProvider.getInstance().register(this);
        setAddOrderLayout();
        fm = getSupportFragmentManager();
        // Preselected orders are loaded before the server query, so the "view added" entry
        // reflects them straight away.
        getOrderInfoFromIntent();
        // Runs asynchronously; its callbacks call setAddOrderLayout again once the answer arrives.
        getCanDeliverOrder();
    }
    @Subscribe
    public void onAddress(Event.ModifyAddress event){
        // Replaces the receiving address and redraws its text. Which of the address card or "add
        // new" entry is visible stays unchanged.
        defaultAddress = event.getAddressListDTO();
        showSelectAddressMet();
    }
    /**
     * 根据跳转传过来的内容，选择要显示订单的状态，不可选择
     */
    private void getOrderInfoFromIntent() {
        // Only product entries with status 0 are kept. The others are removed in place through the
        // iterator, so each order's product list must be non-null and support removal.
        ArrayList<OrderListInfo> list = getIntent().getParcelableArrayListExtra(KEY_SELECT_LIST);
        if (!ListUtils.isEmpty(list)) {
            for (OrderListInfo order : list) {
                List<OrderItemProduct> products = order.getProductDetails();
                Iterator<OrderItemProduct> iterator = products.iterator();
                while (iterator.hasNext()) {
                    OrderItemProduct product = iterator.next();
                    if (product.getStatus() != 0) {
                        iterator.remove();
                    }
                }
            }
            // Stored only when the extra holds at least one order. Otherwise mSelectedList stays
            // null and the "view added" entry stays hidden.
            setSelectList(list);
        }
    }
    /**
     * 获取可发货订单列表
     */
    private void getCanDeliverOrder() {
        ResponseListener<Pagination<OrderListInfo>> listener = new SimpleResponseListener<Pagination<OrderListInfo>>() {
            /**
             * 成功回调
             */
            @Override
            public void onSuccess(Pagination<OrderListInfo> page) {
                // The add button shows only when the server returns at least one record. A null
                // page or empty list hides it.
                hasCanDeliverOrder = page != null && !ListUtils.isEmpty(page.getRecordList());
                setAddOrderLayout();
            }
            /**
             * 失败回调
             */
            @Override
            public void onError(ResultBean msg) {
                // On a failed query the button is left visible, so the user can still open the
                // selection screen.
                hasCanDeliverOrder = true;
                setAddOrderLayout();
            }
        };
        // A freshly built parameter object with its default values; the request is tagged with
        // TAG.
        DeliverListParam param = new DeliverListParam();
        mApiDeliver.getOrderDeliverList(param, listener, TAG);
    }

    /**
     * Toggles the "add order" entry from hasCanDeliverOrder, which is false until
     * getCanDeliverOrder's callback sets it.
     */
    private void setAddOrderLayout() {
        if (hasCanDeliverOrder) {
            tv_add_order.setVisibility(View.VISIBLE);
        } else {
            tv_add_order.setVisibility(View.GONE);
        }
    }

    /**
     * 货品分类选择回调
     * 
     * @param goodsType 选择结果
     */
    @Subscribe
    public void onGoodsType(SelectTypeEntity goodsType) {
        // Otto routes any posted SelectTypeEntity here by parameter type; a null entity clears
        // both the stored category and its text.
        goods_classify = goodsType;
        tv_goods_classify.setText(goods_classify == null ? null : goods_classify.getContent());
    }
    /**
     * With true, the filled address card replaces the "add new address" entry and is populated at
     * once, so defaultAddress must be non-null on that path.
     */
    private void showLayout(boolean hasDefaultAddress) {
        if(hasDefaultAddress){
            showSelectAddressMet();
            ship_order_add_new_address_tv.setVisibility(View.GONE);
            ship_order_addresses_ll.setVisibility(View.VISIBLE);
        }else{
            ship_order_add_new_address_tv.setVisibility(View.VISIBLE);
            ship_order_addresses_ll.setVisibility(View.GONE);
        }
    }
    /**
     * 显示选择的收货地址
     */
    private void showSelectAddressMet() {
        ship_order_address_receipt_good_name_tv.setText(UIUtils.getString(R.string.receipt_name,defaultAddress.getLinkman()));
        // The three district names and the detail are joined with no separator, e.g.
        // "A"+"B"+"C"+"Room 1" gives "ABCRoom 1", then formatted into the receipt_goods string.
        ship_order_address_receipt_good_address_tv.setText(UIUtils.getString(R.string.receipt_goods,defaultAddress.getDistrict1Name()+defaultAddress.getDistrict2Name()+defaultAddress.getDistrict3Name()+defaultAddress.getDetail()));
        ship_order_address_mobile_tv.setText(defaultAddress.getMobile());
    }

    @Override
    public void iniVar() {

    }

    @Override
    public void initView() {
        rootView = findViewById(R.id.rootView);
        goodsScrollView= (ScrollView) findViewById(R.id.scrollView_goods);//主体滚动布局
        // Registers the keyboard listener that shifts the scroll view when the soft keyboard opens
        // or closes.
        goodsScrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        ship_order_add_new_address_tv = (TextView) findViewById(R.id.ship_order_add_new_address_tv);
        ship_order_addresses_ll = (LinearLayout) findViewById(R.id.ship_order_addresses_ll);
        ship_order_address_receipt_good_name_tv = (TextView) findViewById(R.id.ship_order_address_receipt_good_name_tv);
        ship_order_address_receipt_good_address_tv = (TextView) findViewById(R.id.ship_order_address_receipt_good_address_tv);
        ship_order_address_mobile_tv = (TextView) findViewById(R.id.ship_order_address_mobile_tv);

        tv_view_added_goods = findViewById(R.id.tv_view_added_goods);
        et_total_weight = (TextView) findViewById(R.id.et_total_weight);
        et_remark = (EmojiEditText) findViewById(R.id.et_remark);
        et_shipper_name = (EditText) findViewById(R.id.et_shipper_name);
        tv_deliver_address = (TextView) findViewById(R.id.tv_deliver_address);
        tv_goods_classify = (TextView) findViewById(R.id.tv_goods_classify);
        tv_enTruck_time = (TextView) findViewById(R.id.tv_entrucking_time);
        et_price = (EditText) findViewById(R.id.et_price);
        bt_hand = (Button) findViewById(R.id.bt_deliver);

        tv_add_order = (TextView) findViewById(R.id.ib_add_goods);
        // Initial popup anchor until the first click replaces it.
        windowParentView=bt_hand;


        //设置联系人
        setContactsInput(SPreferenceUtils.getInstance().getRealName(""));
        updateUI();
        // The API objects are created here, so getCanDeliverOrder in onCreate and selectAddress
        // depend on initView having run first.
        mApiDeliver = new ApiDeliverImpl();
        mApiAddress=new ApiAddressImpl();
        hasDefaultAddress = getIntent().getBooleanExtra("hasDefaultAddress",true);
        defaultAddress = getIntent().getParcelableExtra("defaultAddress");
        // The address card is shown only when the caller allows a default address and actually
        // passed one; otherwise the "add new address" entry appears.
        showLayout(hasDefaultAddress && defaultAddress != null);
        ship_order_addresses_ll.setOnClickListener(this);
        ship_order_add_new_address_tv.setOnClickListener(this);
        tv_add_order.setOnClickListener(this);
        tv_view_added_goods.setOnClickListener(this);
        findViewById(R.id.ll_shipper_name).setOnClickListener(this);
        findViewById(R.id.ll_goods_classify).setOnClickListener(this);
        findViewById(R.id.ll_deliver_address).setOnClickListener(this);
        findViewById(R.id.ll_entrucking_time).setOnClickListener(this);

    }

    /**
     * 设置联系人名字
     * 
     * @param name 名字
     */
    private void setContactsInput(String name) {
        // An empty or null name clears the field. A real name is set with the cursor placed after
        // its last character.
        if (TextUtils.isEmpty(name)) {
            et_shipper_name.setText(null);
        } else {
            et_shipper_name.setText(name);
            int textLength = et_shipper_name.getText().length();
            et_shipper_name.setSelection(textLength);
        }
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle("我要发货");
        // This right button (id right_btn) is the one that triggers deliverOrderGoods in onClick.
        actionBarView.setRightBtn(0, R.string.deliver, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three order screens return the full updated list under "key_selected_list", which
        // replaces the current selection.
        if (resultCode == Activity.RESULT_OK
                && (requestCode == REQUEST_CODE_SELECT_ORDER || requestCode == REQUEST_CODE_VIEW_ORDER || requestCode == REQUEST_CODE_UPDATE_ORDER)) {
            ArrayList<OrderListInfo> selectedList = data.getParcelableArrayListExtra("key_selected_list");
            setSelectList(selectedList);
            // Only the select flow returns a market, which is passed back into the next select
            // intent.
            if (requestCode == REQUEST_CODE_SELECT_ORDER) {
                mCurrentMarket = (MarketInfo) data.getSerializableExtra("key_market");
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_USER_NAME) { //重新设置联系人名字，取最新
            // The name editor saves to preferences, so the field is refilled from there rather
            // than from the result intent.
            setContactsInput(SPreferenceUtils.getInstance().getRealName(""));
        }else if(-1 == resultCode){
            defaultAddress = data.getParcelableExtra("defaultAddress");
            showLayout(true);
            showSelectAddressMet();
        }
    }
    /**
     * 设置已选订单列表
     * 
     * @param selectedList 已选列表
     */
    private void setSelectList(ArrayList<OrderListInfo> selectedList) {
        this.mSelectedList = selectedList;
        updateUI();
    }

    /**
     * 更新界面，只更新已添加数据层
     */
    private void updateUI() {
        updateViewOrderLayout();
    }
    /**
     * 设置选择订单
     */
    private void updateViewOrderLayout() {
        // The "view added" entry is hidden for a null or empty selection and shown otherwise.
        if (ListUtils.isEmpty(mSelectedList)) {
            tv_view_added_goods.setVisibility(View.GONE);
        } else {
            tv_view_added_goods.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // Stored before dispatch so the goods-category popup is anchored to the row that was
        // tapped.
        windowParentView = view;
        switch (view.getId()) {
            case R.id.left_btn: //返回
                finish();
                break;
            case R.id.right_btn: //发货

                deliverOrderGoods();
                break;
            case R.id.ib_add_goods: //加号，添加订单
                addOrderGoods();
                break;
            case R.id.tv_view_added_goods: //查看已添加
                viewAddedGoods();
                break;
            case R.id.ll_deliver_address:
                // Hides the soft keyboard before the location popup opens over the form.
                SoftInputWindowUtils.closeSoftInputWindow(this);
                selectAddress();
                break;
            case R.id.ship_order_add_new_address_tv://添加新地址
                Intent newIntent = new Intent(this, AddAddressActivity.class);
                newIntent.putExtra("selectAddress", true);
                // Both address screens use request code 2, and their result is handled by the
                // RESULT_OK fallback branch in onActivityResult.
                startActivityForResult(newIntent, 2);
                break;
            case R.id.ship_order_addresses_ll://选择地址
                Intent intent = new Intent(this, AddressListActivity.class);
                intent.putExtra("selectAddress", true);
                startActivityForResult(intent, 2);
                break;

            case R.id.ll_goods_classify: //货物类型
                AppUtils.selectGoodsClassify(mContext,windowParentView);
                break;
            case R.id.ll_shipper_name: //货主名称
                editUserName();
                break;
            case R.id.ll_entrucking_time: //装车时间
                onTimeClick();
                break;
            default:
                break;
        }
    }

    /**
     * 编辑用户名字
     */
    private void editUserName() {
        String name = et_shipper_name.getText().toString().trim();
        // Opens the name editor only when the contact field is empty; a prefilled name cannot be
        // changed from here.
        if (TextUtils.isEmpty(name)) { //为空才可以修改，不为空不可修改
            Intent intent = new Intent(mContext, ModifyNameActivity.class);
            startActivityForResult(intent, REQUEST_EDIT_USER_NAME);
        }
    }

    /**
     * 选择地址
     */
    private void selectAddress() {
        // A new listener is attached on every call, so the latest selection always overwrites the
        // stored province, city and area.
        LocationListener listener = new LocationListener() {

            @Override
            public void onGetLocationError(String error) {
                showToast(error);
            }

            @Override
            public void onSelectedLocation(String address, CityDTO provinceDTO, CityDTO cityDTO, CityDTO areaDTO) {
                mProvince = provinceDTO;
                mCity = cityDTO;
                mArea = areaDTO;
                // For the four listed municipalities, every occurrence of the city name in the
                // address text is replaced with the province name before it is shown.
                if (provinceDTO.area.equals("北京市") || provinceDTO.area.equals("天津市") || provinceDTO.area.equals("重庆市")
                        || provinceDTO.area.equals("上海市")) {
                    tv_deliver_address.setText(address.replace(cityDTO.area, provinceDTO.area));
                } else {
                    tv_deliver_address.setText(address);
                }
            }
        };
        // The window is built once and reused on later taps.
        if (mLocationWindow == null) {
            mLocationWindow = new LocationWindow(mContext, rootView, mApiAddress);
            mLocationWindow.setShowGAT(false);
        }
        mLocationWindow.setLocationListener(listener);
        mLocationWindow.showLocation();
    }

    /**
     * 查看已添加商品
     */
    private void viewAddedGoods() {
        // Opens the selection screen on the current list; its result comes back under
        // REQUEST_CODE_VIEW_ORDER and replaces the list.
        Intent intent = DeliverOrderSelectActivity.newIntent(mContext, mSelectedList, REQUEST_CODE_VIEW_ORDER);
        startActivityForResult(intent, REQUEST_CODE_VIEW_ORDER);
    }

    /**
     * 添加货源
     */
    private void addOrderGoods() {
        // Update mode passes the editable list together with the current selection. Create mode
        // passes the selection and the last returned market.
        if (openModel == OPEN_MODEL_UPDATE) {
            Intent intent = DeliverOrderSelectActivity.newIntent(mContext, mUpdateList, mSelectedList, REQUEST_CODE_UPDATE_ORDER);
            startActivityForResult(intent, REQUEST_CODE_UPDATE_ORDER);
        } else {
            Intent intent = DeliverOrderSelectActivity.newSelectIntent(mContext, mSelectedList, mCurrentMarket, REQUEST_CODE_SELECT_ORDER);
            startActivityForResult(intent, REQUEST_CODE_SELECT_ORDER);
        }
    }

    /**
     * 时间选择事件
     */
    private void onTimeClick() {
        // One dialog fragment is kept and reused, and this activity receives its selection through
        // onWheelItemSelected.
        if (loadingTimeDialogFragment == null) {
            loadingTimeDialogFragment = new SameCityLoadingTimeDialogFragment(this);
        }
        loadingTimeDialogFragment.setOnLoadingTimeSelectedListener(this);
        // Showing a fragment that is already added would fail, so repeated taps while it is open
        // do nothing.
        if (!loadingTimeDialogFragment.isAdded()) {
            loadingTimeDialogFragment.show(fm, "loadingTimeDialogFragment");
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("我要发货");
        //重新加载联系人
        setContactsInput(SPreferenceUtils.getInstance().getRealName(""));
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("我要发货");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate. Requests tagged with LocationWindow.TAG are
        // cancelled so their callbacks do not reach a destroyed screen.
        BusProvider.getInstance().unregister(this);
        mApiAddress.cancelRequest(LocationWindow.TAG);
    }

    /**
     * 发货
     */
    private void deliverOrderGoods() {
        // 获取已选则的货物的id
        String selectedList = DeliverGoodsActivity.generateSelectedList(mSelectedList);
        String remark = et_remark.getText().toString();

        // Checks run in a fixed order, and the first failure shows its hint and stops, so only one
        // message appears per tap.
        if (defaultAddress == null) {
            showToast(R.string.hint_receipt_goods_address);
            return;
        }

        if (goods_classify == null) {
            showToast(R.string.hint_goods_classify);
            return;
        }

        String contacts = et_shipper_name.getText().toString().trim();
        if (TextUtils.isEmpty(contacts)) {
            showToast(R.string.hint_input_contacts);
            return;
        }

        if (mProvince == null) {
            showToast(R.string.hint_deliver_goods_address);
            return;
        }

        String total_weight_str = et_total_weight.getText().toString().trim();
        if (TextUtils.isEmpty(total_weight_str)) {
            showToast(R.string.hint_total_weight);
            return;
        }else{
            try {
                // Weight must parse and lie in (0, 1000]: "1000" passes, "0" and "abc" show the
                // weight hint, and "1000.5" shows the limit message.
                double total_weight = Double.parseDouble(total_weight_str);
                if(total_weight<=0){
                    showToast(R.string.hint_total_weight);
                    return;
                }else if(total_weight>1000.0){
                    showToast(R.string.limit_max_total_weight);
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
                showToast(R.string.hint_total_weight);
                return;
            }
        }

        if (mSendDate == null) {
            showToast(R.string.hint_entrucking_time);
            return;
        }

        String priceStr = et_price.getText().toString().trim();
        // Price is optional. When filled, it must parse and lie in (0, 1000000]; otherwise the
        // freight hint or the limit message is shown.
        if(!TextUtils.isEmpty(priceStr)){
            try {
                double price = Double.parseDouble(priceStr);
                if(price <= 0){
                    showToast(R.string.hint_freight);
                    return;
                }else if(price>1000000.0){
                    showToast(R.string.limit_max_intent_price);
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
                showToast(R.string.hint_freight);
                return;
            }
        }


        AddDeliverParam param = new AddDeliverParam();
        param.memberId = SPreferenceUtils.getInstance().getUserId("");
        param.sProvinceName = mProvince == null ? null : mProvince.area;
        param.sCityName = mCity == null ? null : mCity.area;
        param.sAreaName = mArea == null ? null : mArea.area;
        // Pickup and receiving regions are sent both as separate names and as a slash-joined
        // string built by getDetailed.
        param.sDetail = getDetailed(param.sProvinceName, param.sCityName, param.sAreaName);

        param.eProvinceName = defaultAddress.getDistrict1Name();
        param.eCityName = defaultAddress.getDistrict2Name();
        param.eAreaName = defaultAddress.getDistrict3Name();
        param.eDetail = getDetailed(param.eProvinceName, param.eCityName, param.eAreaName);
        param.eDetailedAddress = defaultAddress.getDetail();

        param.goodsType = String.valueOf(goods_classify.getIndex());
        // The trimmed text is sent, not the parsed number, so "05" is sent as "05".
        param.totalWeight = total_weight_str;
        param.sendDate = mSendDate;
        if(!TextUtils.isEmpty(priceStr)){
            // Without a price, freight keeps the default value from AddDeliverParam.
            param.freight = priceStr;
        }
        param.shipperName = contacts;
        param.selectedList = selectedList;
        param.remark = remark;
        publish(param);
    }

    /**
     * 获取详细地址
     * 
     * @param province 省
     * @param city 市
     * @param country 县/区
     * @return 详细地址
     */
    private String getDetailed(String province, String city, String country) {
        // Always appends three slashes and skips empty parts, e.g. ("A", "B", null) gives "A/B//"
        // and three nulls give "///".
        String SLASH = "/";
        StringBuilder shipName = new StringBuilder();
        if (!TextUtils.isEmpty(province)) {
            shipName.append(province);
        }
        shipName.append(SLASH);
        if (!TextUtils.isEmpty(city)) {
            shipName.append(city);
        }
        shipName.append(SLASH);
        if (!TextUtils.isEmpty(country)) {
            shipName.append(country);
        }
        shipName.append(SLASH);
        return shipName.toString();
    }

    /**
     * 添加发货
     */
    private void publish(AddDeliverParam param) {
        // The progress dialog is dismissed in both callbacks before the result dialog opens.
        showProgressDialog(R.string.loading);
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {

            @Override
            public void onSuccess(Object obj) {
                dismissDialog();
                String title = AppUtils.getString(R.string.deliver_success);
                onDeliverSuccess(title);
            }
            @Override
            public void onError(ResultBean msg) {
                dismissDialog();
                String title = AppUtils.getString(R.string.deliver_fail);
                // The server's message becomes the body of the error dialog.
                onDeliverError(title, msg.getMsg());
            }
        };
        mApiDeliver.addDeliver(param, listener, TAG);
    }

    /**
     * 发货成功
     * 
     * @param title 标题
     */
    private void onDeliverSuccess(String title) {
        SweetAlertDialog dialog = SweetDialogUtil.getInstance().showSuccessDialog(mContext, title, "");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // After confirmation the order transfer page opens and this screen closes.
                sweetAlertDialog.dismiss();
                WebViewOpenHelper.enterOrderTransferActivity(mContext);
                finish();
            }
        });
    }

    /**
     * 发货失败
     * 
     * @param title 标题
     * @param content 提示
     */
    private void onDeliverError(String title, String content) {
        SweetAlertDialog dialog = SweetDialogUtil.getInstance().showErrorDialog(mContext, title, content);
        dialog.setConfirmText(AppUtils.getString(R.string.try_again));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // "Try again" reruns deliverOrderGoods, so every check and the request are
                // repeated with the current field values.
                deliverOrderGoods();
            }
        });
        dialog.setCancelText(AppUtils.getString(R.string.cancel));
    }

    @Override
    public void onWheelItemSelected(int type, int value, String display) {
        switch (type) {
            // Only wheel type 4 is handled. Its display text is both shown through time_before and
            // kept as mSendDate for the request.
            case 4: //装车时间
                tv_enTruck_time.setText(getString(R.string.time_before, display));
                mSendDate = display;
                break;
            default:
                break;
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
