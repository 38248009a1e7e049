/*
 * Shows the order confirmation screen for a cart split into one group per shop. initView reads the
 * groups, the delivery-mode list, the commission and the default address from the launching
 * Intent, then fills an always-expanded list and shows the total. Each time the address changes
 * (the first call, either address picker's result, or a bus ModifyAddress event), getSameCity asks
 * the server for a same-city answer per shop, stores them in way, and clears every chosen delivery
 * mode when a new address is given. Picking a shop's mode opens a chooser whose result is written
 * at the group index held in position. Submitting needs the agreement box checked and a mode for
 * every entry, then posts one BusinessDetails per shop together with the address JSON.
 */
package com.milavo.smallbusiness.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.SubmitCardExpandListViewAdapter;
import com.milavo.smallbusiness.api.ApiOrderImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.AddressBean;
import com.milavo.smallbusiness.bean.BusinessDetails;
import com.milavo.smallbusiness.bean.CardPageBean;
import com.milavo.smallbusiness.bean.CardShopItem;
import com.milavo.smallbusiness.bean.DistributionBean;
import com.milavo.smallbusiness.bean.SelectTypeEntity;
import com.milavo.smallbusiness.bean.param.CardOrderParam;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.BusProvider;
import com.milavo.smallbusiness.util.Event;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.UIUtils;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.ActionBarView;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车提交订单页面
 */
public class SubmitCardActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Used as the request tag, so onDestroy can cancel every pending call made through mApiOrder.
	 */
	private String TAG = SubmitCardActivity.class.getSimpleName();
	private ApiOrderImpl mApiOrder;

	private TextView submit_order_add_new_address_tv = null;// 填加地址TextView
	private LinearLayout submit_order_addresses_ll = null;// 显示地址LinearLayout
	private TextView submit_order_address_receipt_good_name_tv;// 收货人姓名
	private TextView submit_order_address_receipt_good_address_tv;// 收货人地址
	private TextView submit_order_address_mobile_tv;
	/**
	 * Read from the Intent; decides whether showLayout first shows the address block or the
	 * add-address prompt.
	 */
	private boolean hasDefaultAddress = true;
	/**
	 * Grows by the buyer commission in initView before being shown.
	 */
	private double total_money;// 从CardActivity传递过来的商品金额
	private AddressListDTO defaultAddress = null;// 地址选择bean
	private ExpandableListView mExpandableListView;
	private SubmitCardExpandListViewAdapter mSubmitCardList;
	private TextView submit_order_address_total_price_tv; // 商品总计
	private TextView submit_shop;// 提交订单按钮

	/**
	 * When non-empty, it is parsed as a number, added to total_money and shown as a commission row
	 * through the adapter.
	 */
	private String buyerMarketCommision;
	/**
	 * Holds the last string of the list passed to messageOnclickLister.
	 */
	private String messageInfo = "";

	/**
	 * listGroup and listItem are parallel: listItem entry i is the item list of group i, because
	 * both are filled in the same loop in initView.
	 */
	private List<CardPageBean> listGroup = new ArrayList<CardPageBean>();
	private List<List<CardShopItem>> listItem = new ArrayList<List<CardShopItem>>();
	private LinearLayout submit_extra_container = null;
	private CheckBox mCheckBox = null;
	private TextView tv_protocol_contact = null;
	private String prepayAmt = "";
	/**
	 * Only its size is used here, to size the three per-entry lists below.
	 */
	private ArrayList<String> distributeMode = null; // 配送方式
	private SelectTypeEntity distributeModeType; // 配送方式
	/**
	 * An empty string means no mode was chosen for that entry; confirmMyCard refuses to submit
	 * while any entry is empty.
	 */
	private ArrayList<String> chooseDistributeMode = null; // 选择配送方式
	/**
	 * Weight returned by the delivery chooser for each entry, sent as weightNum on submit; reset
	 * to 0 when the address changes.
	 */
	private List<Double> goodWeightNum = new ArrayList<Double>();
	/**
	 * Set to true once the chooser returns for that entry, and handed to the adapter.
	 */
	private List<Boolean> showWeight = new ArrayList<Boolean>();
	/**
	 * Group index of the last opened delivery chooser; onActivityResult writes its result at this
	 * index, so it must be set before the chooser is launched.
	 */
	private int position = 0;
	/**
	 * One same-city answer per group, in listGroup order. It stays empty until getSameCity
	 * succeeds, and onDistribution relies on that to ask for an address first.
	 */
	private ArrayList<String> way = new ArrayList<String>();
	private View toast_close = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_card);
		// Registration lets onModifyAddress receive bus events; onDestroy undoes it.
		BusProvider.getInstance().register(this);
	}

	@Subscribe
	public void onModifyAddress(Event.ModifyAddress event)
	{
		// An edited address reruns the same-city query, which also makes it the default and resets
		// delivery choices.
		getSameCity(event.getAddressListDTO());
	}

	@Override
	public void iniVar()
	{

	}

	@Override
	public void initView()
	{
		mApiOrder = new ApiOrderImpl();
		Bundle bundle = getIntent().getExtras();
		// Falls back to 0 when the extra is missing.
		total_money = getIntent().getDoubleExtra("total_money", 0);// 从购物车界面传过来的金额
		hasDefaultAddress = getIntent().getBooleanExtra("hasDefaultAddress", true);// 是否有默认地址
		defaultAddress = getIntent().getParcelableExtra("defaultAddress");// 从购物车界面传过来的默认地址
		buyerMarketCommision = getIntent().getStringExtra("buyerMarketCommision");
		prepayAmt = getIntent().getStringExtra("prepayAmt");
		distributeMode = getIntent().getStringArrayListExtra("distributeMode");
		chooseDistributeMode = new ArrayList<String>();
		// Adds one blank mode, zero weight and false flag per element, so the three lists stay the
		// same length and can be indexed by group position.
		for (String s : distributeMode)
		{
			chooseDistributeMode.add("");
			goodWeightNum.add(Double.valueOf(0));
			showWeight.add(false);
		}

		// Group order follows the HashMap's iteration order. The same order is used for the
		// adapter, for way and for the submitted details.
		HashMap<CardPageBean, List<CardShopItem>> map = (HashMap<CardPageBean, List<CardShopItem>>) bundle
				.getSerializable("bts_map");
		for (Map.Entry<CardPageBean, List<CardShopItem>> entry : map.entrySet())
		{
			CardPageBean bean = new CardPageBean();
			List<CardShopItem> goods = entry.getValue();
			bean.setShoppingItems(goods);
			listGroup.add(entry.getKey());

			List<CardShopItem> values = entry.getValue();
			listItem.add(values);
		}
		submit_order_add_new_address_tv = (TextView) findViewById(R.id.submit_card_add_new_address_tv);
		submit_order_addresses_ll = (LinearLayout) findViewById(R.id.submit_card_addresses_ll);
		submit_order_address_receipt_good_name_tv = (TextView) findViewById(R.id.submit_card_address_receipt_good_name_tv);
		submit_order_address_receipt_good_address_tv = (TextView) findViewById(R.id.submit_card_address_receipt_good_address_tv);
		submit_order_address_mobile_tv = (TextView) findViewById(R.id.submit_card_address_mobile_tv);
		mExpandableListView = (ExpandableListView) findViewById(R.id.submit_card_expand);
		submit_order_address_total_price_tv = (TextView) findViewById(R.id.submit_order_address_total_price_tv);
		submit_shop = (TextView) findViewById(R.id.submit_card_address_submit_order_tv);
		submit_extra_container = (LinearLayout) findViewById(R.id.submit_extra_container);
		mCheckBox = (CheckBox) findViewById(R.id.submit_cb_agreement);
		tv_protocol_contact = (TextView) findViewById(R.id.submit_protocol);

		toast_close = findViewById(R.id.include_close);

		// The adapter receives these same list instances, so set() on them followed by
		// notifyDataSetChanged refreshes rows without passing new lists.
		mSubmitCardList = new SubmitCardExpandListViewAdapter(mContext, listGroup, listItem,
				mDistributionClickLister, messageOnclickLister, chooseDistributeMode, goodWeightNum, showWeight);
		mExpandableListView.setAdapter(mSubmitCardList);
		// 设置ExpandListView
		setExpandListViewLayout();
		showLayout(hasDefaultAddress);

		DecimalFormat df = new DecimalFormat("0.00");
		// Example: total_money 100.0 and commission "5.5" give 105.5, shown through the "0.00"
		// format as 105.50.
		if (!buyerMarketCommision.equals(""))
		{
			total_money += Double.parseDouble(buyerMarketCommision);
			mSubmitCardList.setShowCommission(true);
			mSubmitCardList.setCommission(mContext.getString(R.string.format_sum_money,
					Double.parseDouble(buyerMarketCommision)));
		}
		else
		{
			mSubmitCardList.setShowCommission(false);
		}

		submit_order_address_total_price_tv.setText("合计: " + df.format(total_money) + "元");
		submit_order_addresses_ll.setOnClickListener(this);
		submit_order_add_new_address_tv.setOnClickListener(this);
		submit_shop.setOnClickListener(this);

		tv_protocol_contact.setOnClickListener(this);
		toast_close.setOnClickListener(this);
		// First same-city query; with no default address getSameCity returns early and way stays
		// empty.
		getSameCity(defaultAddress);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	public void initControl()
	{
		ActionBarView actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle("确认订单");
	}

	// 选择地址或配送方式后返回到这个页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled picker leaves every choice unchanged.
		if (Activity.RESULT_OK == resultCode)
		{
			// Request code 2 comes from both address screens launched in onClick.
			if (2 == requestCode)
			{
				AddressListDTO address = data.getParcelableExtra("defaultAddress");
				getSameCity(address);
			}
			else if (11 == requestCode)
			{
				// Request code 11 comes from mDistributionClickLister, which set position just
				// before launching.
				goodWeightNum.set(position, data.getDoubleExtra("goodWeightNum", 0));
				showWeight.set(position, true);
				SelectTypeEntity mSelectTypeEntity = data.getParcelableExtra("selectTypes");
				setDistributeMode(mSelectTypeEntity);
			}
		}
	}

	/**
	 * 配送方式文本框要显示的内容
	 * 
	 */
	private void setDistributeMode(SelectTypeEntity mSelectTypeEntity)
	{
		// A non-null entity stores its content as the label shown and checked on submit. It is
		// also attached to the group, so the next chooser launch for that group can pass it along.
		// Null clears the label.
		if (mSelectTypeEntity != null)
		{
			chooseDistributeMode.set(position, mSelectTypeEntity.getContent());
			CardPageBean cardPageBean = (CardPageBean) mSubmitCardList.getGroup(position);
			cardPageBean.setDistributeModeType(mSelectTypeEntity);
			mSubmitCardList.notifyDataSetChanged();
			this.distributeModeType = mSelectTypeEntity;
		}
		else
		{
			chooseDistributeMode.set(position, "");
			mSubmitCardList.notifyDataSetChanged();
			this.distributeModeType = null;
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.left_btn:
				finish();
				break;
			case R.id.submit_card_add_new_address_tv:
				// Both address screens use request code 2, so either result goes through
				// getSameCity.
				Intent intent1 = new Intent(this, AddAddressActivity.class);
				intent1.putExtra("selectAddress", true);
				startActivityForResult(intent1, 2);
				break;
			case R.id.submit_card_addresses_ll:
				Intent intent = new Intent(this, AddressListActivity.class);
				intent.putExtra("selectAddress", true);
				startActivityForResult(intent, 2);
				break;
			case R.id.include_close:
				toast_close.setVisibility(View.GONE);
				break;
			case R.id.submit_card_address_submit_order_tv:
				confirmMyCard();
				break;
			case R.id.submit_protocol:
				WebViewOpenHelper.paymentAgree(mContext);
				break;
			default:
				break;
		}
	}

	/**
	 * 确定我的订单
	 */
	private void confirmMyCard()
	{
		// Checks run in order: agreement box, a mode for every entry, then no zero-amount item,
		// before anything is sent.
		if (mCheckBox.isChecked())
		{
			for (int i = 0; i < chooseDistributeMode.size(); i++)
			{
				if (chooseDistributeMode.get(i).equals(""))
				{
					showToast("请选择配送方式");
					return;
				}
			}

			for (CardPageBean beans : listGroup)
			{
				List<CardShopItem> list = beans.getShoppingItems();
				// A single item with amount 0 in any group aborts the whole submission.
				for (CardShopItem item : list)
				{
					if (item.getAmount() == 0 || item.getAmount() == 0 || item.getAmount() == 0)
					{
						showToast("商品价格已经变更, 请刷新页面重新下单");
						return;
					}
				}
			}

			ArrayList<BusinessDetails> listCardItemDetails = new ArrayList<BusinessDetails>();
			for (int c = 0; c < listGroup.size(); c++)
			{
				CardPageBean beans = listGroup.get(c);
				StringBuilder sb = new StringBuilder();
				double money = 0;
				for (CardShopItem item : beans.getShoppingItems())
				{
					if (item.isChoosed())
					{
						// Example: chosen items product 12 with quantity 2 and product 15 with
						// quantity 1 give "12_2#_#15_1#_#"; the next delete trims the trailing
						// "#_#". Only chosen items count, and money sums their amounts.
						sb.append(item.getProductId()).append("_").append(item.getQuantity()).append("#_#");
						money += item.getAmount();
					}
				}
				sb.delete(sb.length() - 3, sb.length());

				Double weightNum = goodWeightNum.get(c);
				String mode = chooseDistributeMode.get(c);
				// Known mode labels become the codes "0", "1" and "2"; any other label is sent
				// unchanged.
				if ("自提".equals(mode))
				{
					mode = "0";
				}
				else if ("平台配送".equals(mode))
				{
					mode = "1";
				}
				else if ("商家配送".equals(mode))
				{
					mode = "2";
				}

				BusinessDetails pd = null;
				// The commission is passed only when both the prepay amount and the commission are
				// non-empty, otherwise null fills that slot. The formatted money, with commas
				// removed, fills two arguments.
				if (beans.getPrepayAmt() != null && !beans.getPrepayAmt().isEmpty() && beans.getCommison() != null
						&& !beans.getCommison().isEmpty())
				{
					pd = new BusinessDetails(beans.getBusinessId(), mode, String.valueOf(weightNum),
							beans.getPrepayAmt(), sb.toString(), mContext.getString(R.string.order_format_sum, money)
									.replace(",", ""), mContext.getString(R.string.order_format_sum, money).replace(
									",", ""), beans.getCommison(), beans.getSellerCommission(), beans.getMessage());
				}
				else
				{
					pd = new BusinessDetails(beans.getBusinessId(), mode, String.valueOf(weightNum),
							beans.getPrepayAmt(), sb.toString(), mContext.getString(R.string.order_format_sum, money)
									.replace(",", ""), mContext.getString(R.string.order_format_sum, money).replace(
									",", ""), null, beans.getSellerCommission(), beans.getMessage());
				}
				listCardItemDetails.add(pd);
			}
			// Serialized into the businessDetailsJsonList field of the order request.
			String jCardShopuctDetails = GsonUtil.convertToString(listCardItemDetails);

			showProgressDialog("数据加载中");
			// On success it shows a toast and starts MainActivity with the extra "wait"; on error
			// the server message is shown and the dialog closed.
			ResponseListener<String> CardListener = new SimpleResponseListener<String>()
			{
				@Override
				public void onSuccess(String data)
				{
					dismissDialog();
					showToast("订单提交成功~");
					Intent intent = new Intent(mContext, MainActivity.class);
					intent.putExtra("wait", "wait");
					startActivity(intent);
				}

				@Override
				public void onError(ResultBean msg)
				{
					showToast(msg.getMsg());
					dismissDialog();
				}
			};
			// The user ID comes from preferences; orderSource, clients and channel are fixed
			// values.
			sendCardOrder(SPreferenceUtils.getInstance().getUserId(null), "2",
					"4", "1", jCardShopuctDetails, CardListener);
		}
		else
		{
			showToast("请同意星河支付服务协议");
		}
	}

	private void sendCardOrder(String memberId, String orderSource, String clients, String channel,
			String businessDetailsJsonList, ResponseListener<String> listener)
	{
		// Stays an empty string when no address has been chosen.
		String addressJson = "";
		if (defaultAddress != null)
		{
			AddressBean addressBean = new AddressBean(defaultAddress.getDetail(), defaultAddress.getDistrict1Name(),
					defaultAddress.getDistrict2Name(), defaultAddress.getDistrict3Name(), defaultAddress.getLinkman(),
					defaultAddress.getMobile());
			addressJson = GsonUtil.convertToString(addressBean);
		}
		CardOrderParam bean = new CardOrderParam();
		bean.memberId = memberId;
		bean.orderSource = orderSource;
		bean.clients = clients;
		bean.channel = channel;
		bean.businessDetailsJsonList = businessDetailsJsonList;
		bean.jsonAddress = addressJson;
		// Tagged with TAG so onDestroy can cancel it.
		mApiOrder.cardOrder(bean, listener, TAG);
	}

	public void setExpandListViewLayout()
	{
		// Every group is expanded, and the group click listener returns true, consuming clicks so
		// groups cannot collapse.
		for (int i = 0; i < mSubmitCardList.getGroupCount(); i++)
			mExpandableListView.expandGroup(i);
		mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
			{
			}
		});
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				return true;
			}
		});
	}

	/**
	 * Requires defaultAddress to be non-null. The address line joins the three district names and
	 * then the detail, with no separators.
	 */
	private void showSelectAddressMet()
	{
		submit_order_address_receipt_good_name_tv.setText(UIUtils.getString(R.string.receipt_name,
				defaultAddress.getLinkman()));
		submit_order_address_receipt_good_address_tv.setText(UIUtils.getString(R.string.receipt_goods,
				defaultAddress.getDistrict1Name() + defaultAddress.getDistrict2Name()
						+ defaultAddress.getDistrict3Name() + defaultAddress.getDetail()));
		submit_order_address_mobile_tv.setText(defaultAddress.getMobile());
	}

	private void showLayout(boolean hasAddress)
	{
		// true calls showSelectAddressMet, so defaultAddress must already be set.
		if (hasAddress)
		{
			showSelectAddressMet();
			submit_order_add_new_address_tv.setVisibility(View.GONE);
			submit_order_addresses_ll.setVisibility(View.VISIBLE);
		}
		else
		{
			submit_order_add_new_address_tv.setVisibility(View.VISIBLE);
			submit_order_addresses_ll.setVisibility(View.GONE);
		}
	}

	public void getSameCity(final AddressListDTO address)
	{
		// The dialog is shown before the early return, which is why that branch dismisses it too.
		showProgressDialog("");
		ResponseListener<Map<String, String>> responseListener = new SimpleResponseListener<Map<String, String>>()
		{
			@Override
			public void onSuccess(Map<String, String> data)
			{
				dismissDialog();
				// Only a new address becomes the default; every group's mode, label, weight and
				// flag is then reset, so delivery must be picked again.
				if (address != null)
				{
					defaultAddress = address;
					showLayout(true);
					showSelectAddressMet();
					//重置分配方式
					for(CardPageBean bean:mSubmitCardList.getListGroup()){
						bean.setDistributeModeType(null);
					}
					for (int i = 0; i < chooseDistributeMode.size(); i++)
					{
						chooseDistributeMode.set(i, "");
						goodWeightNum.set(i, Double.valueOf(0));
						showWeight.set(i, false);
					}
					distributeModeType = null;
					mSubmitCardList.notifyDataSetChanged();
				}
				// Rebuilt in listGroup order; a business ID missing from the response map adds
				// null.
				way.clear();
				for (CardPageBean beans : listGroup)
				{
					way.add(data.get(beans.getBusinessId()));
				}
			}

			@Override
			public void onError(ResultBean msg)
			{
				showToast("查询是否同城返回异常，请重新选择地址。");
				dismissDialog();
			}
		};
		// With neither a new nor a default address there is no city to query.
		if (address == null && defaultAddress == null)
		{
			dismissDialog();
			return;
		}
		// Uses the new address's district2 name if given, otherwise the default's.
		String cityName = defaultAddress != null ? defaultAddress.getDistrict2Name() : null;
		if (address != null)
		{
			cityName = address.getDistrict2Name();
		}

		// Example: business IDs "a" and "b" give "a#_#b" after the trailing separator is trimmed.
		StringBuilder sb = new StringBuilder();
		for (CardPageBean beans : listGroup)
		{
			sb.append(beans.getBusinessId()).append("#_#");
		}
		sb.delete(sb.length() - 3, sb.length());
		String strId = sb.toString();
		sendSameCity(cityName, strId, responseListener);
	}

	public void sendSameCity(String receiptCityName, String businessIdListStr,
			ResponseListener<Map<String, String>> listener)
	{
		mApiOrder.querySameCity(receiptCityName, businessIdListStr, listener, TAG);
	}

	public SubmitCardExpandListViewAdapter.onDistributionClickLister mDistributionClickLister = new SubmitCardExpandListViewAdapter.onDistributionClickLister()
	{
		@Override
		public void onDistribution(CardPageBean cardPageBean, TextView textView, int position)
		{
			Intent chooseDistributionIntent = new Intent(SubmitCardActivity.this, ChooseDistributionActivity.class);
			ArrayList<String> resultModes = new ArrayList<String>();
			// The group's comma-separated mode string becomes the chooser's list; for example
			// "A,B" gives ["A", "B"].
			List<String> sourceModes = Arrays.asList(cardPageBean.getDistributeMode().split(","));
			for (String mode : sourceModes)
			{
				resultModes.add(mode);
			}
			chooseDistributionIntent.putStringArrayListExtra("distributeMode", resultModes);
			// A position beyond way means the same-city answer has not arrived, so no address has
			// been confirmed yet.
			if (position >= way.size())
			{
				showToast("请先选择收货地址");
				return;
			}
			chooseDistributionIntent.putExtra("way", way.get(position));
			double weight = 0.0;
			// An empty weight string counts as 0.0.
			if (!TextUtils.isEmpty(cardPageBean.getWeight()))
			{
				weight = Double.parseDouble(cardPageBean.getWeight());
			}
			// The group's current mode and weight are stored in preferences for the chooser, or
			// cleared when the group has none.
			if (cardPageBean.getDistributeModeType() != null)
			{
				SPreferenceUtils.getInstance().setDistributeMode(
						new DistributionBean(weight, cardPageBean.getDistributeModeType(), 0));
			}
			else
			{
				SPreferenceUtils.getInstance().setDistributeMode(null);
			}
			// Recorded before launching so onActivityResult writes the result to this group.
			SubmitCardActivity.this.position = position;
			startActivityForResult(chooseDistributionIntent, 11);
		}
	};

	SubmitCardExpandListViewAdapter.onMessageOnclickLister messageOnclickLister = new SubmitCardExpandListViewAdapter.onMessageOnclickLister()
	{

		@Override
		public void onMessage(List<String> info)
		{
			// After the loop messageInfo holds only the last element; an empty list leaves it
			// unchanged.
			for (int i = 0; i < info.size(); i++)
			{
				messageInfo = info.get(i);
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		BusProvider.getInstance().unregister(this);
		mExpandableListView = null;
		listItem = null;
		listGroup = null;
		// Cancels pending requests tagged TAG and removes the delivery mode stored in preferences
		// by onDistribution.
		mApiOrder.cancelRequest(TAG);
		SPreferenceUtils.getInstance().setDistributeMode(null);
	}

}
