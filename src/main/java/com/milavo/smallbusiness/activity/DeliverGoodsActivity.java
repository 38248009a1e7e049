/*
 * Provides the screen where a user enters and publishes a trunk-line shipment, either as a new
 * record or as an update to one that already exists. The mode is fixed by whether a member address
 * id arrives in the launching Intent. In update mode the record is fetched from the server and
 * copied into the form. In create mode the selected orders come from the Intent, and only products
 * with status 0 are kept. Popup pickers and a child selector screen fill fields that
 * deliverOrderGoods later validates and sends as a create or update request. Success and error
 * dialogs then either leave for the order-transfer page or offer a retry.
 */
package com.milavo.smallbusiness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.api.ApiAddressImpl;
import com.milavo.smallbusiness.api.ApiDeliverImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.DeliverOrder;
import com.milavo.smallbusiness.bean.SelectTypeEntity;
import com.milavo.smallbusiness.dto.CityDTO;
import com.milavo.smallbusiness.dto.OrderItemProduct;
import com.milavo.smallbusiness.dto.OrderListInfo;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.popwindow.LocationListener;
import com.milavo.smallbusiness.popwindow.LocationWindow;
import com.milavo.smallbusiness.popwindow.SelectTimeWindow;
import com.milavo.smallbusiness.popwindow.SelectTypeData;
import com.milavo.smallbusiness.popwindow.SelectTypeWindow;
import com.milavo.smallbusiness.util.AppUtils;
import com.milavo.smallbusiness.util.DateUtil;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.ActionBarView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 我要发货干线
 */
public class DeliverGoodsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = DeliverGoodsActivity.class.getSimpleName();
    /**
     * Intent extra key: a non-empty value here switches the screen into update mode.
     */
    private static final String KEY_MEMBER_ADDRESS_ID = "key_member_address_id";
    /**
     * Intent extra key for the parcelable list of orders chosen before this screen opens.
     */
    private static final String KEY_SELECT_LIST = "key_select_list";

    private static final int OPEN_MODEL_CREATE = 0;// 创建
    private static final int OPEN_MODEL_UPDATE = 1;// 更新
    /**
     * Set in iniVar from the Intent. Until then it holds 0, which equals OPEN_MODEL_CREATE.
     */
    private int openModel;
    /**
     * Id of the existing shipment record. It is used both to fetch it and to update it, and it is
     * null or empty in create mode.
     */
    private String memberAddressId;

    /**
     * All three order request codes go through the same result branch. Each one replaces the
     * current selection with the list returned under "key_selected_list".
     */
    public static final int REQUEST_CODE_SELECT_ORDER = 100;
    public static final int REQUEST_CODE_VIEW_ORDER = 101;
    public static final int REQUEST_CODE_UPDATE_ORDER = 102;

    /**
     * Request code for the name editor. Its result re-reads the stored real name instead of
     * reading the returned Intent.
     */
    private static final int REQUEST_EDIT_USER_NAME = 103;

    private EditText et_contacts;// 联系人
    private ImageButton ib_add_goods;// 添加要运输的货物
    private View tv_view_added_goods;// 查看已添加的货物
    private TextView tv_deliver_address;// 发货地址
    private EditText et_s_detailed_address;// 发货详细地址
    private TextView tv_receipt_address;// 收货地址
    private EditText et_f_detailed_address;// 收货详细地址
    private TextView tv_goods_classify;// 货物分类
    private EditText et_total_weight;// 总重量(吨)
    private EditText et_total_volume;// 总体积(方)
    private TextView tv_vehicle_type;// 车辆类型
    private TextView tv_entrucking_time;// 装车时间
    private EditText et_price;// 我的报价
    private EditText et_remark;// 备注说明
    private Button bt_deliver;// 发布

    /**
     * Anchor view for popup windows. onClick resets it to the clicked view, and it starts as the
     * publish button.
     */
    private View windowParentView;

    /**
     * Current order selection. It drives the visibility of the view-goods link, the computed total
     * weight and the order/product string sent to the server.
     */
    private ArrayList<OrderListInfo> mSelectedList;// 已选择的订单
    /**
     * Filled only in update mode, from the server record, and passed to the selector together with
     * the current selection.
     */
    private ArrayList<OrderListInfo> mUpdateList;// 已发布的订单


    private ApiDeliverImpl mApiDeliver;
    private ApiAddressImpl mApiAddress;

    /**
     * Picked loading date and its date-type entity. Both are optional at submit and are sent as
     * null when no date was chosen.
     */
    private String sendDate;
    private SelectTypeEntity send_date_type;
    private SelectTypeEntity car_type;
    private SelectTypeEntity goods_classify;
    /**
     * Sender region. The province is required before submit, while city and area may be null and
     * are then sent as null ids.
     */
    private CityDTO s_province, s_city, s_area;
    private CityDTO f_province, f_city, f_area;

    /**
     * Created on the first address pick and reused afterwards, so it keeps the anchor view it was
     * built with.
     */
    private LocationWindow mLocationWindow;


    /**
     * Chooses how the form is filled: fetch from the server in update mode, otherwise read the
     * selection from the Intent. Both paths end in view updates, so the views from initView must
     * exist by the time they run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_deliver_goods);

        mApiDeliver = new ApiDeliverImpl();
        mApiAddress = new ApiAddressImpl();

        if (openModel == OPEN_MODEL_UPDATE) {
            getDeliverOrderInfo();
        } else {
            getOrderInfoFromIntent();
        }
    }

    /**
     * Edits the passed lists in place. Every product whose status is not 0 is removed through its
     * iterator, which avoids a concurrent-modification error. An order left with no products stays
     * in the list, and the weight and order-string builders skip it. Nothing changes when the
     * extra is missing or empty.
     */
    private void getOrderInfoFromIntent() {
        //只保留状态为0的商品
        ArrayList<OrderListInfo> selectedList = getIntent().getParcelableArrayListExtra(KEY_SELECT_LIST);
        if (!ListUtils.isEmpty(selectedList)) {
            for (OrderListInfo orderListInfo : selectedList) {
                List<OrderItemProduct> productList = orderListInfo.getProductDetails();
                Iterator<OrderItemProduct> iterator = productList.iterator();
                while (iterator.hasNext()) {
                    OrderItemProduct orderItemProduct = iterator.next();
                    if (orderItemProduct.getStatus() != 0) {
                        iterator.remove();
                    }
                }
            }
            setSelectList(selectedList);
        }
    }

    /**
     * Umeng page tracking. The page name passed to onPageStart here must match the one passed to
     * onPageEnd in onPause, or the visit is not paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("我要发货干线");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("我要发货干线");
    }

    /**
     * Opens the screen with no extras, which gives create mode and no preselected orders.
     */
    public static void openActivity(Context context) {
        Intent intent = new Intent(context, DeliverGoodsActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开发货界面,携带已选择的订单列表
     *
     * @param selectedList 已选择的订单
     */
    public static void openActivity(Context context, ArrayList<OrderListInfo> selectedList) {
        // The list travels as a parcelable extra. iniVar finds no address id, so the screen opens
        // in create mode.
        Intent intent = new Intent(context, DeliverGoodsActivity.class);
        intent.putParcelableArrayListExtra(KEY_SELECT_LIST, selectedList);
        context.startActivity(intent);
    }


    /**
     * 打开更新界面的Activity
     *
     * @param memberAddressId 订单id
     */
    public static void openActivity(Context context, String memberAddressId) {
        // The id is stored under KEY_MEMBER_ADDRESS_ID. A non-empty value makes iniVar choose
        // update mode.
        Intent intent = new Intent(context, DeliverGoodsActivity.class);
        intent.putExtra(KEY_MEMBER_ADDRESS_ID, memberAddressId);
        context.startActivity(intent);
    }

    @Override
    public void iniVar() {
        // A missing extra yields null, and TextUtils.isEmpty treats null and "" alike, so both
        // give create mode.
        memberAddressId = getIntent().getStringExtra(KEY_MEMBER_ADDRESS_ID);
        openModel = TextUtils.isEmpty(memberAddressId) ? OPEN_MODEL_CREATE : OPEN_MODEL_UPDATE;
    }

    @Override
    public void initView() {
        et_contacts = (EditText) findViewById(R.id.et_contacts);
        ib_add_goods = (ImageButton) findViewById(R.id.ib_add_goods);
        tv_view_added_goods = findViewById(R.id.tv_view_added_goods);
        tv_deliver_address = (TextView) findViewById(R.id.tv_deliver_address);
        et_s_detailed_address = (EditText) findViewById(R.id.et_s_detailed_address);
        tv_receipt_address = (TextView) findViewById(R.id.tv_receipt_address);
        et_f_detailed_address = (EditText) findViewById(R.id.et_f_detailed_address);
        tv_goods_classify = (TextView) findViewById(R.id.tv_goods_classify);
        et_total_weight = (EditText) findViewById(R.id.et_total_weight);
        et_total_volume = (EditText) findViewById(R.id.et_total_volume);
        tv_vehicle_type = (TextView) findViewById(R.id.tv_vehicle_type);
        tv_entrucking_time = (TextView) findViewById(R.id.tv_entrucking_time);
        et_price = (EditText) findViewById(R.id.et_price);
        et_remark = (EditText) findViewById(R.id.et_remark);
        bt_deliver = (Button) findViewById(R.id.bt_deliver);

        // Default popup anchor until the first click replaces it.
        windowParentView = bt_deliver;
        et_contacts.setOnClickListener(this);
        // Seeds the contacts field from the stored real name. An empty stored name leaves the
        // field blank, which lets a tap open the name editor.
        SPreferenceUtils mSPreferenceUtils = SPreferenceUtils.getInstance();
        String name = mSPreferenceUtils.getRealName("");
        setContactsInput(name);

        ib_add_goods.setOnClickListener(this);
        tv_view_added_goods.setOnClickListener(this);
        findViewById(R.id.ll_deliver_address).setOnClickListener(this);
        tv_receipt_address.setOnClickListener(this);
        findViewById(R.id.ll_goods_classify).setOnClickListener(this);
        tv_vehicle_type.setOnClickListener(this);
        findViewById(R.id.ll_entrucking_time).setOnClickListener(this);
        bt_deliver.setOnClickListener(this);

        // Applies the current selection to the view-goods link and the weight field. With no
        // selection the link is hidden and the weight is blank.
        updateUI();
    }

    /**
     * Places the cursor after the inserted name so further typing appends. An empty name clears
     * the field instead.
     */
    private void setContactsInput(String name) {
        if(TextUtils.isEmpty(name)){
            et_contacts.setText(null);
        }else{
            et_contacts.setText(name);
            int length = et_contacts.getText().length();
            et_contacts.setSelection(length);
        }
    }

    /**
     * The progress dialog is dismissed in both callbacks. Tagging the request with TAG lets
     * onDestroy cancel it if the screen closes first.
     */
    private void getDeliverOrderInfo() {
        showProgressDialog(R.string.loading);
        ResponseListener<DeliverOrder> listener = new SimpleResponseListener<DeliverOrder>() {
            @Override
            public void onSuccess(DeliverOrder data) {
                dismissDialog();
                resolveDeliverOrder(data);
            }

            @Override
            public void onError(ResultBean msg) {
                dismissDialog();
                showToast(msg.getMsg());
            }
        };
        mApiDeliver.getDeliverOrderInfo(memberAddressId, listener, TAG);
    }

    /**
     * Copies a fetched record into the fields and the form. mUpdateList and mSelectedList start as
     * the same list object.
     */
    private void resolveDeliverOrder(DeliverOrder data) {
        mUpdateList = data.getProductDetailList();
        // This also recomputes the weight field from the products, but the later setText with the
        // server's total weight overwrites it, so the stored value wins.
        setSelectList(data.getProductDetailList());
        // Maps the stored codes back to picker entities. Each setter accepts null and then clears
        // its text.
        SelectTypeEntity car_type = SelectTypeData.getCarType(data.getCarType());
        setCarType(car_type);

        SelectTypeEntity goods_type = SelectTypeData.getGoodsType(data.getGoodsType());
        setGoodsType(goods_type);

        SelectTypeEntity send_date = SelectTypeData.getDateType(data.getSendDateType());
        setDateType(data.getSendDate(), send_date);

        // The three-argument overloads build the display text from the region objects themselves.
        setDeliverLocation(data.getS_province_dto(), data.getS_city_dto(), data.getS_area_dto());
        setReceiptLocation(data.getF_province_dto(), data.getF_city_dto(), data.getF_area_dto());

        et_contacts.setText(data.getContactName());
        et_s_detailed_address.setText(data.getS_detailed_address());
        et_f_detailed_address.setText(data.getF_detailed_address());
        et_total_weight.setText(data.getTotalWeight());
        et_total_volume.setText(data.getTotalSize());
        et_price.setText(data.getPrice());
        et_remark.setText(data.getRemark());
    }

    @Override
    public void initControl() {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle(R.string.deliver_goods);
    }

    @Override
    protected void onDestroy() {
        // Cancels pending deliver requests by this screen's tag and address lookups by the
        // location window's tag, so no callback touches a finished screen.
        super.onDestroy();
        mApiDeliver.cancelRequest(TAG);
        mApiAddress.cancelRequest(LocationWindow.TAG);
    }

    @Override
    public void onClick(View v) {
        // Saved before dispatch so any popup opened below anchors at the view that was tapped.
        windowParentView = v;
        if (v.getId() == R.id.left_btn) {
            this.finish();

        } else if (v.getId() == R.id.ib_add_goods) {
            addOrderGoods();

        } else if (v.getId() == R.id.tv_view_added_goods) {
            viewAddedGoods();

        } else if (v.getId() == R.id.ll_deliver_address) {
            selectAddress(SELECT_CODE_DELIVER_ADDRESS);

        } else if (v.getId() == R.id.tv_receipt_address) {
            selectAddress(SELECT_CODE_RECEIPT_ADDRESS);

        } else if (v.getId() == R.id.ll_goods_classify) {
            selectGoodsClassify();

        } else if (v.getId() == R.id.ll_entrucking_time) {
            selectEntruckingTime();

        } else if (v.getId() == R.id.tv_vehicle_type) {
            selectVehicleType();

        } else if (v.getId() == R.id.bt_deliver) {
            deliverOrderGoods();
        }else if (v.getId() == R.id.et_contacts){
            editUserName();
        }
    }

    /**
     * Opens the name editor only while the contacts field is empty. A filled field can be typed
     * into directly.
     */
    private void editUserName() {
        if(TextUtils.isEmpty(et_contacts.getText())){
            Intent intent = new Intent(mContext, ModifyNameActivity.class);
            startActivityForResult(intent,REQUEST_EDIT_USER_NAME);
        }
    }

    /**
     * The picker supplies a Calendar and a date-type entity. The date is reduced to a
     * year-month-day string before it is stored.
     */
    private void selectEntruckingTime() {
        SelectTimeWindow selectTimeWindow = new SelectTimeWindow(mContext, windowParentView);
        selectTimeWindow.setSelectTimeListener(new SelectTimeWindow.onSelectTimeListener() {
            @Override
            public void onSelectTime(Calendar cal, SelectTypeEntity timeEntity) {
                String date = DateUtil.getYearMonthDate(cal.getTime());
                setDateType(date, timeEntity);
            }
        });
        selectTimeWindow.show();
    }

    /**
     * Stores the raw date and type for submission and shows the date, a space and the type's
     * content. A null type shows the date alone.
     */
    private void setDateType(String date, SelectTypeEntity timeEntity) {
        sendDate = date;
        send_date_type = timeEntity;
        String text = date;
        if (send_date_type != null) {
            String type = send_date_type.getContent();
            text = text + " " + type;
        }
        tv_entrucking_time.setText(text);
    }

    private void selectVehicleType() {
        List<SelectTypeEntity> dataList = SelectTypeData.getCarTypeDatas();
        SelectTypeWindow selectTypeWindow = new SelectTypeWindow(mContext, windowParentView);
        selectTypeWindow.setDataList(dataList);
        selectTypeWindow.setSelectTypeListener(new SelectTypeWindow.onSelectTypeListener() {
            @Override
            public void onSelectType(SelectTypeEntity entity) {
                // Accepts only entities tagged as car types, so any other entry the window may
                // deliver is ignored.
                if ("select_car_type".equals(entity.getType())) {
                    setCarType(entity);
                }
            }
        });
        selectTypeWindow.show();
    }

    /**
     * Shows the entity's content text, or clears the view when the entity is null. The entity's
     * index is what gets submitted.
     */
    private void setCarType(SelectTypeEntity entity) {
        car_type = entity;
        tv_vehicle_type.setText(car_type == null ? null : car_type.getContent());
    }

    private void selectGoodsClassify() {
        List<SelectTypeEntity> dataList = SelectTypeData.getGoodsTypeDatas();
        SelectTypeWindow selectTypeWindow = new SelectTypeWindow(mContext, windowParentView);
        selectTypeWindow.setDataList(dataList);
        selectTypeWindow.setSelectTypeListener(new SelectTypeWindow.onSelectTypeListener() {
            @Override
            public void onSelectType(SelectTypeEntity entity) {
                // Accepts only entities tagged as goods types.
                if ("select_good_type".equals(entity.getType())) {
                    setGoodsType(entity);
                }
            }
        });
        selectTypeWindow.show();
    }

    /**
     * A null entity clears the text, and deliverOrderGoods then rejects the form because a goods
     * classification is required.
     */
    private void setGoodsType(SelectTypeEntity entity) {
        goods_classify = entity;
        tv_goods_classify.setText(goods_classify == null ? null : goods_classify.getContent());
    }

    /**
     * In update mode the selector also gets the originally published list. Each request code
     * routes the returned selection back through onActivityResult.
     */
    private void addOrderGoods() {
        Intent intent = null;
        if (openModel == OPEN_MODEL_UPDATE) {
            intent = DeliverOrderSelectActivity.newIntent(mContext, mUpdateList, mSelectedList, REQUEST_CODE_UPDATE_ORDER);
            startActivityForResult(intent, REQUEST_CODE_UPDATE_ORDER);

        } else {
            intent = DeliverOrderSelectActivity.newIntent(mContext, mSelectedList, REQUEST_CODE_SELECT_ORDER);
            startActivityForResult(intent, REQUEST_CODE_SELECT_ORDER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any of the three order codes with RESULT_OK replaces the whole selection with the
        // returned list.
        if (resultCode == RESULT_OK && (requestCode == REQUEST_CODE_SELECT_ORDER || requestCode == REQUEST_CODE_VIEW_ORDER || requestCode == REQUEST_CODE_UPDATE_ORDER)) {
            ArrayList<OrderListInfo> selectedList = data.getParcelableArrayListExtra("key_selected_list");
            setSelectList(selectedList);
        } else if(resultCode == RESULT_OK && requestCode == REQUEST_EDIT_USER_NAME){
            SPreferenceUtils mSPreferenceUtils = SPreferenceUtils.getInstance();
            String name = mSPreferenceUtils.getRealName("");
            setContactsInput(name);
        }
    }

    /**
     * Keeps a reference to the list, not a copy, then refreshes the link and the weight. Any
     * weight the user typed is overwritten.
     */
    private void setSelectList(ArrayList<OrderListInfo> selectedList) {
        mSelectedList = selectedList;

        updateUI();
    }

    private void updateUI() {
        updateViewOrderLayout();
        updateTotalWeight();
    }

    private void updateViewOrderLayout() {
        if (ListUtils.isEmpty(mSelectedList)) {
            tv_view_added_goods.setVisibility(View.GONE);
        } else {
            tv_view_added_goods.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A zero total leaves the field blank, so the user must type a weight before submit passes. A
     * non-zero total uses the one-decimal format resource.
     */
    private void updateTotalWeight() {
        double weight = calculateTotalWeight(mSelectedList);
        if (weight == 0) {
            et_total_weight.setText("");
        } else {
            et_total_weight.setText(mContext.getString(R.string.format_one_decimal, weight));
        }
    }

    /**
     * Converts every product quantity to tonnes: 吨 counts as is, 公斤 is divided by 1000 and 克 by
     * 1000000. For example, 1.5 吨 plus 200 公斤 gives 1.7. Null orders and orders without products
     * are skipped.
     */
    public static double calculateTotalWeight(ArrayList<OrderListInfo> selectedList) {
        double weight = 0;
        if (!ListUtils.isEmpty(selectedList)) {
            orderLoop:
            for (int i = 0; i < selectedList.size(); i++) {
                OrderListInfo orderListInfo = selectedList.get(i);
                if (orderListInfo == null || ListUtils.isEmpty(orderListInfo.getProductDetails())) {
                    continue;
                }
                for (int j = 0; j < orderListInfo.getProductDetails().size(); j++) {
                    OrderItemProduct orderItemProduct = orderListInfo.getProductDetails().get(j);
                    double quantity = orderItemProduct.getPurQuantity();
                    String unitName = orderItemProduct.getUnitName();
                    if (unitName.equals("吨")) {
                        weight = weight + quantity;
                    } else if (unitName.equals("公斤")) {
                        weight = weight + quantity / 1000;
                    } else if (unitName.equals("克")) {
                        weight = weight + quantity / 1000000;
                    } else {//找不到单位,不计算重量
                        weight = 0;
                        break orderLoop;
                    }
                }
            }
        }
        // Raises any non-zero total below 0.1 up to 0.1. For example, 30 公斤 plus 500 克 gives
        // 0.0305, which returns 0.1.
        if (weight != 0 && weight < 0.1) {
            weight = 0.1;
        }
        return weight;
    }

    /**
     * Opens the same selector in view mode with the current selection. A RESULT_OK reply replaces
     * the selection, as for adding goods.
     */
    private void viewAddedGoods() {
        Intent intent = null;
        intent = DeliverOrderSelectActivity.newIntent(mContext, mSelectedList, REQUEST_CODE_VIEW_ORDER);
        startActivityForResult(intent, REQUEST_CODE_VIEW_ORDER);
    }

    private static final int SELECT_CODE_DELIVER_ADDRESS = 0;
    private static final int SELECT_CODE_RECEIPT_ADDRESS = 1;

    /**
     * The new listener captures selectCode and replaces the previous one on the shared window. The
     * result therefore goes to whichever address row was tapped last.
     */
    private void selectAddress(final int selectCode) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onGetLocationError(String error) {
                showToast(error);
            }

            @Override
            public void onSelectedLocation(String location, CityDTO province, CityDTO city, CityDTO county) {
                if (selectCode == SELECT_CODE_DELIVER_ADDRESS) {
                    setDeliverLocation(location, province, city, county);
                } else if (selectCode == SELECT_CODE_RECEIPT_ADDRESS) {
                    setReceiptLocation(location, province, city, county);
                }
            }
        };
        if (mLocationWindow == null) {
            mLocationWindow = new LocationWindow(mContext, windowParentView, mApiAddress);
            // setShowGAT(false) is applied once, when the window is created.
            mLocationWindow.setShowGAT(false);
        }
        mLocationWindow.setLocationListener(listener);
        mLocationWindow.showLocation();
    }

    /**
     * Builds the display text from the region objects. This overload is used when filling the form
     * from a fetched record.
     */
    private void setDeliverLocation(CityDTO province, CityDTO city, CityDTO county) {
        String location = LocationWindow.getLocationString(province, city, county);
        setDeliverLocation(location, province, city, county);
    }

    /**
     * Stores the sender regions that deliverOrderGoods reads for ids. The province must be
     * non-null for submit.
     */
    private void setDeliverLocation(String location, CityDTO province, CityDTO city, CityDTO county) {
        tv_deliver_address.setText(location);
        s_province = province;
        s_city = city;
        s_area = county;
    }

    private void setReceiptLocation(CityDTO province, CityDTO city, CityDTO county) {
        String location = LocationWindow.getLocationString(province, city, county);
        setReceiptLocation(location, province, city, county);
    }

    /**
     * Stores the receiver regions. f_province must be non-null before the form can be submitted.
     */
    private void setReceiptLocation(String location, CityDTO province, CityDTO city, CityDTO county) {
        tv_receipt_address.setText(location);
        f_province = province;
        f_city = city;
        f_area = county;
    }

    /**
     * Checks run in a fixed order (contacts, sender province, receiver province, goods type,
     * weight), and the first failure shows its hint and stops. Volume and price are optional, and
     * both default to 0 when left empty.
     */
    private void deliverOrderGoods() {
        // Built before validation and may be null when nothing is selected. It is still sent in
        // that case.
        String orderNoString = generateSelectedList(mSelectedList);

        String name = et_contacts.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            showToast(R.string.hint_input_contacts);
            return;
        }
        if (s_province == null) {
            showToast(R.string.hint_deliver_goods_address);
            return;
        }
        if (f_province == null) {
            showToast(R.string.hint_receipt_goods_address);
            return;
        }
        if (goods_classify == null) {
            showToast(R.string.hint_goods_classify);
            return;
        }
        String weight = et_total_weight.getText().toString().trim();
        if (TextUtils.isEmpty(weight)) {
            showToast(R.string.hint_total_weight);
            return;
        }
        double totalWeight;
        // Text that cannot be parsed, such as "1.2.3", shows the weight hint and aborts.
        try {
            totalWeight = Double.parseDouble(weight);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(R.string.hint_total_weight);
            return;
        }

        SPreferenceUtils mSPreferenceUtils = SPreferenceUtils.getInstance();
        String memberId = mSPreferenceUtils.getUserId("");
        String s_province_id = s_province.areaID;
        String s_city_id = s_city == null ? null : s_city.areaID;
        String s_area_id = s_area == null ? null : s_area.areaID;
        String f_province_id = f_province.areaID;
        String f_city_id = f_city == null ? null : f_city.areaID;
        String f_area_id = f_area == null ? null : f_area.areaID;
        // The goods type is sent as its picker index, not as its display text.
        String goodsTypeId = String.valueOf(goods_classify.getIndex());
        String volume = et_total_volume.getText().toString().trim();
        int totalVolume = 0;
        if (!TextUtils.isEmpty(volume)) {
            try {
                // Volume must be a whole number. For example, "12.5" fails parseInt, shows the
                // volume hint and cancels the submit.
                totalVolume = Integer.parseInt(volume);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.limit_total_volume);
                return;
            }
        }
        String sendDateString = sendDate;
        // Date type and car type are optional and are sent as null when they were not chosen.
        String dateType = send_date_type == null ? null : String.valueOf(send_date_type.getIndex());
        String carType = car_type == null ? null : String.valueOf(car_type.getIndex());

        String s_detailed_address = et_s_detailed_address.getText().toString().trim();
        String f_detailed_address = et_f_detailed_address.getText().toString().trim();
        double price = 0;
        String priceText = et_price.getText().toString().trim();
        if (!TextUtils.isEmpty(priceText)) {
            try {
                price = Double.parseDouble(priceText);
            } catch (Exception e) {
                e.printStackTrace();
                showToast(R.string.hint_intent_price);
                return;
            }
        }
        String remark = et_remark.getText().toString().trim();

        // Mode selects the endpoint. The field values are identical for both calls.
        if (openModel == OPEN_MODEL_CREATE) {//创建
            createDeliverGoods(orderNoString, name, totalWeight, memberId, s_province_id, s_city_id, s_area_id, f_province_id, f_city_id, f_area_id, goodsTypeId, totalVolume, sendDateString, dateType, carType, s_detailed_address, f_detailed_address, price, remark);

        } else if (openModel == OPEN_MODEL_UPDATE) {//更新
            updateDeliverGoods(orderNoString, name, totalWeight, memberId, s_province_id, s_city_id, s_area_id, f_province_id, f_city_id, f_area_id, goodsTypeId, totalVolume, sendDateString, dateType, carType, s_detailed_address, f_detailed_address, price, remark);
        }
    }

    /**
     * Numbers are sent as strings through String.valueOf, so a price of 0 goes as "0.0" and a
     * volume of 0 as "0". The tag ties the request to cancellation in onDestroy.
     */
    private void createDeliverGoods(String orderNoString, String name, double totalWeight, String memberId, String s_province_id, String s_city_id, String s_area_id, String f_province_id, String f_city_id, String f_area_id, String goodsTypeId, int totalVolume, String sendDateString, String dateType, String carType, String s_detailed_address, String f_detailed_address, double price, String remark) {
        showProgressDialog(R.string.loading);
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                dismissDialog();
                String success = AppUtils.getString(R.string.deliver_success);
                onDeliverSuccess(success);
            }

            @Override
            public void onError(ResultBean msg) {
                dismissDialog();
                String fail = AppUtils.getString(R.string.deliver_fail);
                onDeliverError(fail, msg.getMsg());
            }
        };
        // orderNoString carries the order/product pairs built by generateSelectedList.
        mApiDeliver.addOrderDeliver(memberId, s_province_id, s_city_id, s_area_id, f_province_id, f_city_id, f_area_id, goodsTypeId, String.valueOf(totalWeight), String.valueOf(totalVolume), sendDateString, dateType, carType, String.valueOf(price), remark, name, s_detailed_address, f_detailed_address, orderNoString, listener, TAG);
    }

    /**
     * Same payload as the create call, plus memberAddressId as the first argument so the existing
     * record is targeted.
     */
    private void updateDeliverGoods(String orderNoString, String name, double totalWeight, String memberId, String s_province_id, String s_city_id, String s_area_id, String f_province_id, String f_city_id, String f_area_id, String goodsTypeId, int totalVolume, String sendDateString, String dateType, String carType, String s_detailed_address, String f_detailed_address, double price, String remark) {
        showProgressDialog(R.string.loading);
        ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
            @Override
            public void onSuccess(Object data) {
                dismissDialog();
                String success = AppUtils.getString(R.string.deliver_update_success);
                onDeliverUpdateSuccess(success);
            }

            @Override
            public void onError(ResultBean msg) {
                dismissDialog();
                String fail = AppUtils.getString(R.string.deliver_update_fail);
                onDeliverError(fail, msg.getMsg());
            }
        };
        mApiDeliver.updateOrderDeliver(memberAddressId, memberId, s_province_id, s_city_id, s_area_id, f_province_id, f_city_id, f_area_id, goodsTypeId, String.valueOf(totalWeight), String.valueOf(totalVolume), sendDateString, dateType, carType, String.valueOf(price), remark, name, s_detailed_address, f_detailed_address, orderNoString, listener, TAG);
    }

    /**
     * Confirming the success dialog opens the order-transfer page and then closes this screen.
     */
    private void onDeliverSuccess(String content) {
        SweetAlertDialog dialog = SweetDialogUtil.getInstance().showSuccessDialog(mContext, content, "");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sSweetAlertDialog) {
                sSweetAlertDialog.dismiss();
                WebViewOpenHelper.enterOrderTransferActivity(mContext);
                finish();
            }
        });
    }

    /**
     * Same flow as onDeliverSuccess, with the update wording passed in by the caller.
     */
    private void onDeliverUpdateSuccess(String content) {
        SweetAlertDialog dialog = SweetDialogUtil.getInstance().showSuccessDialog(mContext, content, "");
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sSweetAlertDialog) {
                sSweetAlertDialog.dismiss();
                WebViewOpenHelper.enterOrderTransferActivity(mContext);
                finish();
            }
        });
    }


    /**
     * The server message is shown as the dialog body. Retry calls deliverOrderGoods again, which
     * re-reads and re-validates the current form before resending.
     */
    private void onDeliverError(String title, String content) {
        SweetAlertDialog dialog = SweetDialogUtil.getInstance().showErrorDialog(mContext, title, content);
        String text = AppUtils.getString(R.string.try_again);
        dialog.setConfirmText(text);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sSweetAlertDialog) {
                deliverOrderGoods();
            }
        });
        text = AppUtils.getString(R.string.cancel);
        dialog.setCancelText(text);
    }

    /**
     * Encodes the selection as order number, underscore, product ids joined by "-", with orders
     * separated by ",". For example, order A with products 1 and 2 plus order B with product 3
     * gives "A_1-2,B_3". Returns null for a null or empty list.
     */
    public static String generateSelectedList(ArrayList<OrderListInfo> selectedList) {
        String orderNoString = null;
        if (!ListUtils.isEmpty(selectedList)) {
            String symbol_underline = "_";//下划线的符号设定
            String symbol_between = "-";//破折号的符号设定
            String symbol_comma = ",";//逗号的符号设定
            StringBuilder mStringBuilder = new StringBuilder();
            for (int i = 0; i < selectedList.size(); i++) {
                OrderListInfo orderListInfo = selectedList.get(i);
                // Null orders and orders without products add nothing, so they do not leave a
                // stray underscore in the result.
                if (orderListInfo == null || ListUtils.isEmpty(orderListInfo.getProductDetails())) {
                    continue;
                }
                mStringBuilder.append(orderListInfo.getOrderNo()).append(symbol_underline);
                for (int j = 0; j < orderListInfo.getProductDetails().size(); j++) {
                    OrderItemProduct orderItemProduct = orderListInfo.getProductDetails().get(j);
                    mStringBuilder.append(orderItemProduct.getProductId());
                    if (j != orderListInfo.getProductDetails().size() - 1) {
                        mStringBuilder.append(symbol_between);
                    }
                }
                mStringBuilder.append(symbol_comma);
            }
            orderNoString = mStringBuilder.toString();
            // Removes the comma written after the last order. When every order was skipped the
            // builder stays empty, and the result is an empty string.
            if (orderNoString.endsWith(symbol_comma)) {
                int len2 = orderNoString.length();
                orderNoString = orderNoString.substring(0, len2 - 1);
            }
            LogUtil.d(TAG, orderNoString);
        }
        return orderNoString;
    }

}
