/*
 * Runs the order confirmation screen for a single shop. It takes the products, shop data,
 * commission and prepayment from the launching intent, or parses them from an "dataH5" JSON
 * payload. It then shows the products in a collapsible list with a header and footer and displays
 * the total. The user picks a shipping address with request code 2 and a delivery mode with
 * request code 11; each address change goes through a same-city delivery query before it is
 * adopted. On submit it checks the agreement box, the delivery mode and the address, builds one
 * BusinessDetails entry plus an address JSON, and sends the order. It is registered on the event
 * bus from onCreate to onDestroy so that edits to an address made elsewhere update the displayed
 * address.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.SubmitOrderDetailAdapter;
import com.milavo.smallbusiness.api.ApiOrderImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.AddOrder;
import com.milavo.smallbusiness.bean.AddressBean;
import com.milavo.smallbusiness.bean.BusinessDetails;
import com.milavo.smallbusiness.bean.Order;
import com.milavo.smallbusiness.bean.Product;
import com.milavo.smallbusiness.bean.SelectTypeEntity;
import com.milavo.smallbusiness.bean.param.CardOrderParam;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.MathUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.SweetDialogUtil;
import com.milavo.smallbusiness.util.UIUtils;
import com.milavo.smallbusiness.util.VolleySingleton;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.ActionBarView;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 确认订单
 */
public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Used as the tag for network requests, so onStop and onDestroy can cancel everything this
     * screen started, and as the log tag.
     */
    private String TAG = SubmitOrderActivity.class.getSimpleName();

    private TextView submit_order_add_new_address_tv = null;
    private LinearLayout submit_order_addresses_ll = null;
    private TextView submit_order_address_receipt_good_name_tv;
    private TextView submit_order_address_receipt_good_address_tv;
    private TextView tv_distribute_mode = null;
    /**
     * Set only through setDistributeMode from the delivery picker's result; its index is what
     * confirmMyOrder sends as the delivery mode.
     */
    private SelectTypeEntity distributeModeType;
    private TextView submit_order_address_mobile_tv;
    private TextView submit_order_address_total_price_tv; //实际总价
    private TextView submit_order_address_submit_order_tv;
    private ListView submit_order_address_lv;
    private ApiOrderImpl mApiOrder;
    private SubmitOrderDetailAdapter adapter;

    /**
     * Read from the intent with a default of true; decides whether the filled address block or the
     * "add new address" prompt is shown.
     */
    private boolean hasDefaultAddress = true;
    /**
     * Current shipping address. It is replaced by the bus event or by a successful same-city query
     * after an address pick, and submission stops while it is null.
     */
    private AddressListDTO defaultAddress = null;

    /**
     * Products being ordered; in the H5 path it holds exactly one product built from the first
     * detail entry.
     */
    private List<Product> orders = null;  //订单列表
    private String shopName = null;
    private String businessId = null;

    private View ll_advance_charge;
    private TextView tv_advance_charge = null;

    //补充说明
    private EditText footer_submit_order_suggest_et = null;

    private AddOrder addOrder = null;

    private LinearLayout submit_extra_container = null;

    //用来展开收起商品
    private TextView tv_order_number = null;

    private View include;
    private View view_line;

    //配送方式的布局
    private View ll_distribute_mode = null;

    /**
     * Weight returned by the delivery picker; it is sent as its string form, so the default
     * becomes "0.0".
     */
    private double goodWeightNum = 0.00;
    private LinearLayout ll_weight = null;
    private TextView tv_weight = null;
    /**
     * Prepayment amount from the intent; grouping commas are stripped before it is parsed for
     * display.
     */
    private String prepayAmt = "";

    /**
     * Result of the same-city query for this business id; it is passed to the delivery picker as
     * the "way" extra.
     */
    private String way = "";

    private View commissionView;
    private TextView submit_commission;
    private TextView submit_price_sum;

    /**
     * A value of "0" hides the commission row; any other value is parsed as a double, shown, and
     * added to the total.
     */
    private String buyerMarketCommision;

    private View toast_close = null;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Registering here lets onModifyAddress receive Event.ModifyAddress; the matching
        // unregister is in onDestroy.
        BusProvider.getInstance().register(this);
        setContentView( R.layout.activity_submit_order );
        initEvent();
    }

    /**
     * Adopts the edited address and refreshes the three address labels. Unlike a pick with request
     * code 2, it does not rerun the same-city query or clear the chosen delivery mode.
     */
    @Subscribe
    public void onModifyAddress(Event.ModifyAddress event) {
        // 修改地址回调

        defaultAddress = event.getAddressListDTO();
        showSelectAddressMet();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
        // Cancels any order or same-city request still tagged with TAG so its listener does not
        // run after the screen is gone.
        mApiOrder.cancelRequest( TAG );

        // Clears the delivery mode kept in preferences, so the next order screen starts without
        // one.
        SPreferenceUtils.getInstance().setDistributeMode( null );
    }

    @Override
    public void iniVar( )
    {
    }

    //控件
    @Override
    public void initView( )
    {
        mApiOrder = new ApiOrderImpl();
        // All of the following extras come from the caller. The H5 path below replaces only the
        // product source.
        prepayAmt = getIntent().getStringExtra("prepayAmt");
        distributeMode = getIntent().getStringArrayListExtra("distributeMode");
        hasDefaultAddress = getIntent().getBooleanExtra( "hasDefaultAddress", true );
        defaultAddress = getIntent().getParcelableExtra( "defaultAddress" );
        shopName = getIntent().getStringExtra("shopName");
        businessId = getIntent().getStringExtra("businessId");

        buyerMarketCommision = getIntent().getStringExtra("buyerMarketCommision");

        // When launched from the mall, the products and amounts arrive as one JSON string instead
        // of a parcelable list.
        if( getIntent().hasExtra( "dataH5" ) )  //如果是商城进入的，需要通过dataH5接收数据
        {
            isFromH5 = true;
            String dataH5 = getIntent().getStringExtra("dataH5");
            // GsonUtil parses the JSON into AddOrder; getProductsMet and confirmMyOrder later read
            // its first product detail entry.
            addOrder = GsonUtil.convertToBean(dataH5,AddOrder.class);
        }

        orders = new ArrayList<>( );

        List<Product> datas;
        if( isFromH5 )
        {
            datas = getProductsMet( addOrder );
        }
        else
        {
            datas = getIntent().getParcelableArrayListExtra("orders");
        }

        // Copies into a list owned by this screen, which the adapter and calcSumPrice both read.
        orders.addAll(datas);

        submit_extra_container =   (LinearLayout) findViewById( R.id.submit_extra_container );

        mCheckBox = (CheckBox) findViewById(R.id.submit_cb_agreement );
        tv_protocol_contact = (TextView) this.findViewById(R.id.submit_protocol);

        submit_order_add_new_address_tv =  (TextView) findViewById( R.id.submit_order_add_new_address_tv );
        submit_order_addresses_ll =  (LinearLayout) findViewById( R.id.submit_order_addresses_ll );
        submit_order_address_receipt_good_name_tv = (TextView) findViewById( R.id.submit_order_address_receipt_good_name_tv );
        submit_order_address_receipt_good_address_tv = (TextView) findViewById( R.id.submit_order_address_receipt_good_address_tv );
        submit_order_address_mobile_tv = (TextView) findViewById(R.id.submit_order_address_mobile_tv);
        submit_order_address_total_price_tv = (TextView) findViewById( R.id.submit_order_address_total_price_tv );
        submit_order_address_submit_order_tv = (TextView) findViewById( R.id.submit_order_address_submit_order_tv );

        submit_order_address_lv = (ListView) findViewById( R.id.submit_order_address_lv );

        // Inflating with the ListView as parent but without attaching gives the header and footer
        // correct layout params; addHeaderView and addFooterView attach them below.
        View headView = LayoutInflater.from( SubmitOrderActivity.this ).inflate(R.layout.head_submit_order, submit_order_address_lv, false);
        View footView = LayoutInflater.from( SubmitOrderActivity.this ).inflate(R.layout.footer_submit_order, submit_order_address_lv, false);
        footer_submit_order_suggest_et = (EditText) footView.findViewById(R.id.footer_submit_order_suggest_et);

        ll_footView = footView.findViewById(R.id.ll_footView_submit_card);
        foot_view = footView.findViewById(R.id.order_foot_view);
        tv_order_number = (TextView) footView.findViewById(R.id.order_shop_number);
        img_expand = (ImageView) footView.findViewById(R.id.order_img_expand);
        include = footView.findViewById(R.id.expand_center_commission);
        ll_distribute_mode = footView.findViewById(R.id.ll_distribute_mode);
        view_line = footView.findViewById(R.id.submit_line);

        tv_weight = (TextView) footView.findViewById(R.id.tv_weight);
        ll_weight = (LinearLayout) footView.findViewById(R.id.ll_weight);
        ll_advance_charge = footView.findViewById(R.id.ll_advance_charge);
        tv_advance_charge = (TextView) footView.findViewById(R.id.tv_advance_charge);
        tv_distribute_mode = (TextView) footView.findViewById(R.id.tv_distribute_mode);

        commissionView = footView.findViewById(R.id.ll_commission);
        submit_commission = (TextView) footView.findViewById(R.id.tv_commission_sum);
        submit_price_sum = (TextView) footView.findViewById(R.id.submit_order_total_money);

        toast_close = findViewById(R.id.include_close);
        TextView head_submit_order_name_tv = (TextView) headView.findViewById(R.id.head_submit_order_name_tv);

        submit_order_address_lv.addHeaderView(headView);
        submit_order_address_lv.addFooterView(footView);

        // Example: two products paying 10.5 and 4.5 give a sum of 15.0; with a commission of "2"
        // both total labels show 17.0, and with "0" they show 15.0.
        double sum = calcSumPrice();
        if (buyerMarketCommision.equals("0")) {
            commissionView.setVisibility(View.GONE);
            submit_price_sum.setText("总价：" + mContext.getString(R.string.format_sum_money, sum));
            submit_order_address_total_price_tv.setText("合计:" + mContext.getString(R.string.format_sum_money, sum));
        } else {
            commissionView.setVisibility(View.VISIBLE);
            submit_commission.setText(mContext.getString(R.string.format_sum_money, Double.parseDouble(buyerMarketCommision)));
            sum = sum + Double.parseDouble(buyerMarketCommision);
            submit_price_sum.setText("总价：" + mContext.getString(R.string.format_sum_money, sum));
            submit_order_address_total_price_tv.setText("合计:" + mContext.getString(R.string.format_sum_money, sum));
        }

        adapter = new SubmitOrderDetailAdapter( mContext , orders);
        // With one product there is nothing to expand, so the expand row and the commission
        // include are hidden. Otherwise the row shows the count and the "expand all" text with a
        // down arrow.
        if (orders.size() == 1) {
            ll_footView.setVisibility(View.GONE);
            include.setVisibility(View.GONE);
        } else {
            tv_order_number.setText(Html.fromHtml("<font color=#ff6c00>" + "共" + orders.size() + "件商品" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "全部展开" + "</font>"));
            img_expand.setImageDrawable(getResources().getDrawable(R.drawable.icon_bills_ship_arrow_down));
        }
        submit_order_address_lv.setAdapter( adapter );

        head_submit_order_name_tv.setText(shopName);

        // Passing null makes the query use the intent's address, if there is one, so "way" is
        // known before the user opens the delivery picker.
        getSameCity(null);

        showLayout( hasDefaultAddress );

        submit_order_addresses_ll.setOnClickListener(this);
        submit_order_add_new_address_tv.setOnClickListener(this);
        submit_order_address_submit_order_tv.setOnClickListener( this );

        ll_distribute_mode.setOnClickListener(this);

        tv_protocol_contact.setOnClickListener( this );

        toast_close.setOnClickListener(this);
    }

    /**
     * A true argument reads defaultAddress through showSelectAddressMet, so it must only be passed
     * when an address is set.
     */
    private void showLayout( boolean hasDefaultAddress )
    {
        if( hasDefaultAddress )
        {
            showSelectAddressMet();
            submit_order_add_new_address_tv.setVisibility( View.GONE );
            submit_order_addresses_ll.setVisibility(View.VISIBLE);
        }
        else
        {
            submit_order_add_new_address_tv.setVisibility(View.VISIBLE);
            submit_order_addresses_ll.setVisibility(View.GONE);
        }
    }

    //控件
    @Override
    public void initControl( )
    {
        ActionBarView actionBarView = getActionBarView();
        actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
        actionBarView.setTitle("确认订单");
    }

    //事件
    private void initEvent( )
    {
        // Needs ll_footView already assigned by initView. An adapter count of 1 is treated as
        // collapsed: for example, with 3 products the click calls addItemNum(3) and switches the
        // label to "collapse all"; the next click goes back to 1.
        ll_footView.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View view )
            {
                if (adapter.getCount() == 1) {
                    adapter.addItemNum(orders.size());
                    tv_order_number.setText(Html.fromHtml("<font color=#ff6c00>"+"共" + orders.size() + "件商品" + "&nbsp;&nbsp;&nbsp;&nbsp;" + "全部收起" + "</font>"));
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.icon_bills_ship_arrow_up));
                    adapter.notifyDataSetChanged();
                }else {
                    adapter.addItemNum(1);
                    tv_order_number.setText(Html.fromHtml("<font color=#ff6c00>"+"共" + orders.size() + "件商品"+ "&nbsp;&nbsp;&nbsp;&nbsp;" + "全部展开" + "</font>"));
                    img_expand.setImageDrawable(getResources().getDrawable(R.drawable.icon_bills_ship_arrow_down));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick( View v )
    {
        switch( v.getId() )
        {
            case R.id.left_btn: //返回
                finish();
                break;
            case R.id.include_close:
                toast_close.setVisibility(View.GONE);
                break;
            case R.id.submit_order_add_new_address_tv: //没有地址,点进去，在没有地址时，进行添加
                Intent intent1 = new Intent( this, AddAddressActivity.class );
                intent1.putExtra("selectAddress",true);
                // Both address screens use request code 2, so onActivityResult handles a newly
                // added address and a chosen existing one the same way.
                startActivityForResult( intent1, 2 );
                break;
            case R.id.submit_order_addresses_ll: //已有地址，点进去是地址列表
                Intent intent = new Intent( this, AddressListActivity.class );
                intent.putExtra("selectAddress",true);
                startActivityForResult( intent, 2 );
                break;
            case R.id.submit_order_address_submit_order_tv://提交订单

                confirmMyOrder();
                break;
            case R.id.ll_distribute_mode: //配送方式
                Intent chooseDistributeionIntent = new Intent(this,ChooseDistributionActivity.class);
                // Hands the allowed modes from the intent and the same-city result to the picker;
                // its answer comes back under request code 11.
                chooseDistributeionIntent.putStringArrayListExtra("distributeMode", distributeMode);
                chooseDistributeionIntent.putExtra("way", way);
                startActivityForResult( chooseDistributeionIntent, 11 );
                break;
            case R.id.submit_protocol: //支付服务协议

                WebViewOpenHelper.paymentAgree(mContext);
                break;
            default:
                break;
        }
    }

    private void setDistributeMode(SelectTypeEntity selectTypeEntity) {
        if (selectTypeEntity != null) {
            tv_distribute_mode.setText(selectTypeEntity.getContent());
            distributeModeType = selectTypeEntity;
        }else {
            tv_distribute_mode.setText(null);
            distributeModeType = null;
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
        // Cancelled or failed picks leave the address, mode and weight untouched.
        if( RESULT_OK == resultCode )
        {
            if( 2 == requestCode ){

                // The picked address is not adopted here; getSameCity adopts it only after the
                // same-city query succeeds.
                getSameCity( (AddressListDTO) data.getParcelableExtra("defaultAddress") );
            }else if (11 == requestCode) {
                // The weight row is shown after any successful mode pick, using the weight the
                // picker returned.
                ll_weight.setVisibility(View.VISIBLE);
                goodWeightNum = data.getDoubleExtra("goodWeightNum",0.00);
                tv_weight.setText(goodWeightNum + "吨");
                setDistributeMode((SelectTypeEntity) data.getParcelableExtra("selectTypes"));
                // The advance charge row appears only when prepayAmt is not "0" and the chosen
                // mode has type "1". For example, "1,200.50" is shown as 1200.5 in the money
                // format.
                if (!prepayAmt.equals("0") && distributeModeType.getType().equals("1")) {
                    ll_advance_charge.setVisibility(View.VISIBLE);
                    tv_advance_charge.setText(mContext.getString(R.string.format_sum_money,(Double.parseDouble(prepayAmt.replaceAll(",", "")))));
                }else {
                    ll_advance_charge.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showSelectAddressMet(  )
    {
        // The three district names and the detail are joined with no separator between them.
        submit_order_address_receipt_good_name_tv.setText(UIUtils.getString(R.string.receipt_name,defaultAddress.getLinkman()));
        submit_order_address_receipt_good_address_tv.setText(UIUtils.getString(R.string.receipt_goods,defaultAddress.getDistrict1Name()+defaultAddress.getDistrict2Name()+defaultAddress.getDistrict3Name()+defaultAddress.getDetail()));
        submit_order_address_mobile_tv.setText(defaultAddress.getMobile());
    }

    //提交订单
    private void  confirmMyOrder(){


        // Checks run in this order, and the first one that fails shows a toast and stops the
        // submission.
        if (!mCheckBox.isChecked()) {
            showToast("请同意云栈支付服务协议");
            return;
        }
        // The delivery mode text is empty until a mode is picked, and getSameCity empties it again
        // after an address change.
        if (tv_distribute_mode.getText().equals("")){
            showToast( "请选择配送方式" );
            return;
        }

        if (defaultAddress == null){
            showToast( R.string.hint_receipt_goods_address );
            return;
        }

        // freight1 is sum minus 0.0, so the two amount fields sent below carry the same value.
        double sum = calcSumPrice();
        double freight1 = MathUtil.sub(sum,0.0);
        StringBuilder sb = new StringBuilder();
        boolean isHasSub = false;
        ArrayList<Order.ProductDetail> productDetails = new ArrayList<>();
        if (!isFromH5) {
            for(Product product : orders)
            {
                if(isHasSub == false && "1".equals(product.getHasSub())){

                    isHasSub = true;
                }
                // Each product adds "productId_quantity" followed by "#_#", so the string ends
                // with the separator. This is the same separator getSameCity appends to the
                // business id.
                sb.append(product.getProductId()).append("_").append(product.getQuantity()).append( "#_#");
            }
        }else {
            // The H5 path takes quantities from the parsed detail entries (purQuantity) rather
            // than from orders.
            productDetails.add(manageParams(addOrder));
            for (AddOrder.JProductDetailsBean product : addOrder.getJProductDetails()) {
                sb.append(product.getProductId()).append("_").append(product.getPurQuantity()).append( "#_#");
            }
        }

        showProgressDialog("数据加载中");
        // On success the dialog closes and MainActivity is started with the "wait" extra. On
        // error, status -5 shows the server message in a warning dialog and anything else shows it
        // as a toast.
        ResponseListener<String> orderListener = new SimpleResponseListener<String>(){

            @Override
            public void onSuccess(String data) {

                dismissDialog();

                showToast("订单提交成功~");

                Intent intent =  new Intent(mContext, MainActivity.class);

                intent.putExtra("wait","wait");

                startActivity(intent);
            }

            @Override
            public void onError(ResultBean msg) {

                dismissDialog();

                if (msg.getStatusCode() == -5) {
                    SweetDialogUtil.getInstance().showWarnigDialog(mContext,"",msg.getMsg())
                            .setConfirmText("好的");
                }else
                    showToast( msg.getMsg()  );
            }
        };

        // Sent as the selected entity's index, not its display text; it stays null if no entity
        // was set.
        String distributeModeIndex = null; //配送方式
        if (distributeModeType != null) {
            distributeModeIndex = String.valueOf(distributeModeType.getIndex());
        }
        String buyerRemark = footer_submit_order_suggest_et.getEditableText().toString(); //买家备注

        ArrayList<BusinessDetails> listOrderItemDetails = new ArrayList<>();
        DecimalFormat decimalFormat = new DecimalFormat();
        // The amounts are formatted to two decimals with any grouping commas removed. Weight,
        // prepayment, commission and remark are passed as the strings held by this screen.
        BusinessDetails businessDetails = new BusinessDetails(businessId, distributeModeIndex, String.valueOf(goodWeightNum), prepayAmt, sb.toString(),
                MathUtil.fmtPointTwo(sum).replaceAll(",", ""),
                MathUtil.fmtPointTwo(freight1).replaceAll(",", ""),
                buyerMarketCommision,
                "0",
                buyerRemark);
        listOrderItemDetails.add(businessDetails);
        // The single BusinessDetails entry is serialized as a one-element JSON array.
        String jCardShopuctDetails = GsonUtil.convertToString(listOrderItemDetails);

        // The member id comes from preferences with a null default; the three constant codes are
        // passed as they stand.
        sendCardOrder(SPreferenceUtils.getInstance().getUserId(null),"2","4","1",jCardShopuctDetails,orderListener);
    }

    /**
     * Only the first product detail is used; quantity, price and amount due are parsed from
     * strings, so non-numeric text throws NumberFormatException.
     */
    private Order.ProductDetail manageParams(AddOrder addOrder) {
        final AddOrder.JProductDetailsBean productDetailsBean = (AddOrder.JProductDetailsBean) addOrder.getJProductDetails().get(0);
        Order.ProductDetail productDetail = new Order.ProductDetail(productDetailsBean.getProductId(),
                productDetailsBean.getProductName(),
                Double.parseDouble(productDetailsBean.getPurQuantity()),
                Double.parseDouble(productDetailsBean.getPrice()),
                Double.parseDouble(productDetailsBean.getNeedToPayAmount()));
        return productDetail;
    }

    private View foot_view;
    private ImageView img_expand;
    private CheckBox mCheckBox = null;
    private TextView tv_protocol_contact = null;
    private TextView platform_distribution_protocol = null;
    private boolean isFromH5 = false; //是否来自H5的数据
    private View ll_footView;

    private void sendCardOrder(String memberId,String orderSource,String clients,String channel
            ,String businessDetailsJsonList,ResponseListener<String> listener) {

        // Stays an empty string when no address is set, although confirmMyOrder already stops
        // before this point in that case.
        String jsonAddress = "";
        if (defaultAddress != null) {
            AddressBean addressBean = new AddressBean(defaultAddress.getDetail(),
                    defaultAddress.getDistrict1Name(),
                    defaultAddress.getDistrict2Name(),
                    defaultAddress.getDistrict3Name(),
                    defaultAddress.getLinkman(),
                    defaultAddress.getMobile());
            jsonAddress = GsonUtil.convertToString(addressBean);
        }
        CardOrderParam bean = new CardOrderParam();
        bean.memberId = memberId;
        bean.orderSource = orderSource;
        bean.clients = clients;//客户端
        bean.channel = channel;

        bean.businessDetailsJsonList = businessDetailsJsonList;
        bean.jsonAddress = jsonAddress;
        // The tag ties this request to the cancellation in onStop and onDestroy.
        mApiOrder.cardOrder(bean,listener,TAG);
    }

    private double calcSumPrice( )
    {
        // An empty list gives 0.0 without entering the loop.
        if( ListUtils.isEmpty( orders ) ) return 0.0;
        double sum = 0;
        for(Product p : orders) {
            // Each product's pay amount is added through MathUtil.add rather than with a plain +.
            sum = MathUtil.add(sum,p.getPayAmount());
        }
        return sum;
    }

    @Override
    protected void onStop( )
    {
        super.onStop( );
        // Cancelling on stop and closing the progress dialog keeps a pending order or query from
        // completing after the screen is no longer visible.
        VolleySingleton.getInstance().getRequestQueue().cancelAll( TAG );
        dismissDialog();
    }

    /**
     * Builds one Product from the first H5 detail entry. Its pay amount is the order-level
     * payAmount, so calcSumPrice returns that value for the H5 path.
     */
    private ArrayList<Product> getProductsMet( AddOrder addOrder )
    {
        final AddOrder.JProductDetailsBean productDetailsBean = (AddOrder.JProductDetailsBean) addOrder.getJProductDetails().get(0);
        ArrayList<Product> products = new ArrayList<Product>();
        final Product product = new Product();
        product.setUrlOrg(productDetailsBean.getImgUrl());
        product.setProductName(productDetailsBean.getProductName());
        product.setQuantity(Double.parseDouble(productDetailsBean.getPurQuantity()));
        product.setUnitName(productDetailsBean.getUnitName());
        product.setProductId(productDetailsBean.getProductId());
        product.setFormattedPrice(productDetailsBean.getPrice());
        product.setPayAmount(addOrder.getPayAmount());
        products.add(product);
        return products;
    }


    @Override
    public void onStart( )
    {
        super.onStart( );
    }

    @Override
    protected void onResume( )
    {
        super.onResume( );
    }

    /**
     * Queries same-city delivery for this business. On success with a new address, the address is
     * adopted and the previous delivery mode text and advance charge row are cleared. In every
     * successful case, way is set from the result map under businessId.
     */
    public void getSameCity(final AddressListDTO address){

        ResponseListener<Map<String,String>> responseListener = new SimpleResponseListener<Map<String,String>>() {
            @Override
            public void onSuccess(Map<String,String> data) {
                dismissDialog();
                if (address != null) {
                    defaultAddress = address;
                    showLayout(true);
                    showSelectAddressMet();
                    tv_distribute_mode.setText("");
                    ll_advance_charge.setVisibility(View.GONE);
                }
                way = null;
                way = data.get(businessId);
            }

            @Override
            public void onError(ResultBean msg) {
                // A failed query is only logged; the address and way keep their previous values.
                LogUtil.e(TAG,msg.getMsg());
            }
        };
        // With neither a new nor a current address there is no city to query, so no request is
        // sent.
        if (address == null && defaultAddress == null) {
            return;
        }
        // The city is the second district name. A passed-in address takes priority over the
        // current one, for example when the user has just picked a different address.
        String cityName = defaultAddress != null ? defaultAddress.getDistrict2Name() : null;
        if (address != null) {
            cityName = address.getDistrict2Name();
        }
        // The business id is sent with a trailing "#_#", matching the list format the query
        // expects.
        sendSameCity( cityName, new StringBuilder(businessId).append("#_#").toString(), responseListener );
    }

    /**
     * 查询同城配送方式，结果以供应商Id为key
     * @param cityName 地址中收货信息的城市
     * @param businessIdListStr 供应商Id,以#_#结尾
     * @param listener
     */
    public void sendSameCity( String cityName, String businessIdListStr,ResponseListener<Map<String,String>> listener )
    {
        mApiOrder.querySameCity(cityName,businessIdListStr,listener , TAG );
    }

    /**
     * Raw list of allowed delivery modes from the intent, forwarded unchanged to the delivery
     * picker.
     */
    private ArrayList distributeMode = null;

}
