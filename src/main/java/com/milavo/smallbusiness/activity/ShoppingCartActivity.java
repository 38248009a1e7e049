/*
 * Shows the signed-in user's shopping cart as an expandable list, one group per shop with its
 * items as children, loaded page by page from the cart API with pull-to-refresh and load-more.
 * Check, quantity and edit callbacks from CardAdapter change the beans held by the adapter, then
 * calculate() rebuilds the footer totals and listHashMap, the per-shop map of counted items.
 * Checkout runs as a chain of async calls: getCommission() sends the chosen items and fills
 * commission, prepay and delivery data, Settlement() looks up the default address, and
 * toSureOrderMet() opens SubmitCardActivity with it all. Delete, clear and edit requests each
 * reload page 1 when they succeed.
 */
package com.milavo.smallbusiness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.CardAdapter;
import com.milavo.smallbusiness.api.ApiCardsImpl;
import com.milavo.smallbusiness.api.ApiOrderImpl;
import com.milavo.smallbusiness.api.ApiSearch;
import com.milavo.smallbusiness.api.ApiSearchImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.ActionItem;
import com.milavo.smallbusiness.bean.CardPageBean;
import com.milavo.smallbusiness.bean.CardShopItem;
import com.milavo.smallbusiness.bean.ComminMoneyBean;
import com.milavo.smallbusiness.bean.CommisonBean;
import com.milavo.smallbusiness.bean.Pagination;
import com.milavo.smallbusiness.dto.AddressListDTO;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ButtonUtils;
import com.milavo.smallbusiness.util.GsonUtil;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.view.ActionBarView;
import com.milavo.smallbusiness.view.TitlePopup;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 */
public class ShoppingCartActivity extends BaseActivity implements View.OnClickListener, CardAdapter.CheckInterface, CardAdapter.ModifyCountInterface,
        CardAdapter.GroupEdtorListener {

	private String TAG = ShoppingCartActivity.class.getSimpleName();
	/**
	 * Filled in iniVar from the "com.ShopProductInfoActivity" intent extra.
	 */
	private String card_sum="";
	/**
	 * Read once from preferences in iniVar and sent as the member id with every cart request.
	 */
	private String userId="";

	/**
	 * Holds the last id reported by the adapter through mOnBusinessIdInterface and is passed to
	 * SubmitCardActivity as "id".
	 */
	private String businessId="";
	private ActionBarView actionBarView = null;
	private TitlePopup titlePopup;
	private ExpandableListView mExpandableListView = null;
	private CheckBox allChekbox;
	private Button bt_place_order;
	private TextView tv_total;
	private RelativeLayout id_rl_foot;
	private RelativeLayout id_rl_cart_is_empty;// 购物车为空;
	private RelativeLayout footView;
	private TextView clear_failure_shop;//清空失效的商品
	private PtrClassicFrameLayout list_card_pcfl;
	private CardAdapter mCardAdapter;
	/**
	 * Reassigned to the record list of each page response, so it refers only to the latest page;
	 * the cart logic reads the adapter's getData() instead.
	 */
	private List<CardPageBean> list = new ArrayList<CardPageBean>();

	/**
	 * Both totals are rebuilt from scratch by calculate() and reset to zero on a non-empty
	 * refresh.
	 */
	private double totalPrice = 0.00;// 购买的商品总价
	private int totalCount = 0;// 购买的商品总数量
	/**
	 * Last page that loaded with records; onLoad asks for the page after it. Example: after a
	 * refresh it is 1 and load-more asks for 2; if page 2 comes back empty it stays 1.
	 */
	private int mCurrentPage = 0;
	private  int mRequestPage = 1;

	private ApiCardsImpl mApiCards;
	private ApiSearch mApiSearch;
	private ApiOrderImpl mApiOrder;
    /**
     * Set by the default-address query in Settlement or by the address screen's result, then sent
     * on to the order screen.
     */
    AddressListDTO defaultAddress=null;
	/**
	 * Filled by getCommission with one comma-joined string of delivery modes per matching shop.
	 */
	ArrayList<String> distributeMode = null;
	String buyerMarketCommision;
	String prepayAmt;
	private int cardNumnber= 0;
	boolean hasBuyerCommsn;
	boolean hasPrepayAmt;
	/**
	 * 一个商户一个订单 键为商户，值为此商户选中的商品列表
	 */
	HashMap<CardPageBean, List<CardShopItem>> listHashMap;
   /**
    * Extra key sent to AddAddressActivity when no default address exists.
    */
   public static final String SHOP_ADDRESS = "ShoppingCartActivity";
   public static final String CARD_ADDRESS = "ShoppingCartActivity";
	/**
	 * Lets the adapter report a shop id back to this screen; only the latest call is kept.
	 */
	private CardAdapter.OnBusinessIdInterface mOnBusinessIdInterface=new   CardAdapter.OnBusinessIdInterface(){

		@Override
		public void OnBusinessIdInterface(String id) {
			businessId=id;
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		// Sends the first-page request at once, so mApiCards and the views used by its callbacks,
		// all set up in initView, must already exist at this point.
		onRefresh();


	}




	@Override
	public void iniVar() {
		if (card_sum!=null&&getIntent()!=null) {
			card_sum = getIntent().getStringExtra("com.ShopProductInfoActivity");
		}
		// Used by every cart, update and delete request below.
		userId= SPreferenceUtils.getInstance().getUserId(null);


	}

	@Override
	public void initView() {
		// The three API objects must exist before onRefresh sends the first request.
		mApiCards = new ApiCardsImpl();
		mApiSearch = new ApiSearchImpl();
		mApiOrder = new ApiOrderImpl();
		distributeMode = new ArrayList<String>();
		mExpandableListView = (ExpandableListView) findViewById(R.id.card_expand);
		id_rl_foot= (RelativeLayout) findViewById(R.id.id_rl_foot);
		allChekbox = (CheckBox) findViewById(R.id.id_cb_select_all);
		tv_total = (TextView) findViewById(R.id.tv_total);
		bt_place_order = (Button) findViewById(R.id.bt_place_order);
		id_rl_cart_is_empty= (RelativeLayout) findViewById(R.id.id_rl_cart_is_empty);
		// Inflated on its own without a parent and added as the list footer below; it holds the
		// clear-invalid-items button.
		footView= (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_card_clear, null);
		list_card_pcfl = (PtrClassicFrameLayout) findViewById(R.id.card_pcfl);
		// Pull-to-refresh always goes back to page 1 through onRefresh.
		list_card_pcfl.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				onRefresh();
			}
		});
		 clear_failure_shop= (TextView) footView.findViewById(R.id.clear_failure_shop);
		mExpandableListView.addFooterView(footView);
		// Load-more asks for the page after mCurrentPage through onLoad.
		list_card_pcfl.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void loadMore() {
				onLoad();
			}
		});
		list_card_pcfl.setLoadMoreEnable(true);
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Stays hidden until setClearTagVisible finds an item whose status is not "1".
		clear_failure_shop.setVisibility(View.GONE);
		mCardAdapter = new CardAdapter(mContext, list, mOnBusinessIdInterface);
        mExpandableListView.setAdapter(mCardAdapter);
		mExpandableListView.setDescendantFocusability(ExpandableListView.FOCUS_AFTER_DESCENDANTS);

		// This activity handles the adapter's check, quantity and group-edit callbacks.
		mCardAdapter.setCheckInterface(this);
		mCardAdapter.setModifyCountInterface(this);
		mCardAdapter.setmListener(this);
		clear_failure_shop.setOnClickListener(this);
		allChekbox.setOnClickListener(this);
		bt_place_order.setOnClickListener(this);
	}
	@Override
	public void initControl() {
		actionBarView = getActionBarView();
		actionBarView.setLeftBtn(R.drawable.icon_back, R.string.back, this);
		actionBarView.setTitle("购物车");
		actionBarView.setRightBtn(R.drawable.icon_title_more, R.string.tab_more, this);
		// Adds the popup items, so titlePopup, created in initView, must already exist.
		initData();
	}
	public void initData() {

		// The order of these two items sets the positions 0 and 1 handled in onItemClick below.
		titlePopup.addAction(new ActionItem(this, "首页"));
		titlePopup.addAction(new ActionItem(this, "建议"));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				if (position==0) {
					Intent intent_fragment = new Intent(mContext,
							MainActivity.class);
					intent_fragment.putExtra("recommend", "recommend");
					startActivity(intent_fragment);
				}else if(position==1){

					startActivity(new Intent(mContext, ComplaintsSuggestionsActivity.class));

				}


			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				ShoppingCartActivity.this.finish();
				break;
			case R.id.right_btn://右上角逻辑
				titlePopup.show(v);
				break;
			case R.id.bt_place_order:
				// totalCount is the number of chosen items with status "1", as counted by the last
				// calculate().
				if (totalCount == 0) {
					showToast("请选中至少一个商品后在结算");
				} else {
					// Only groups whose own chosen flag is set are checked here; one item with a
					// zero amount in such a group stops checkout.
					for (CardPageBean page : mCardAdapter.getData()) {
						for(int i=0;i<page.getShoppingItems().size();i++) {
							if (page.isChoosed()&& (page.getShoppingItems().get(i).getAmount()==0||page.getShoppingItems().get(i).getAmount()==0.00||page.getShoppingItems().get(i).getAmount()==0.0)) {
								showToast("订单金额不能为0");
								return;
							}
						}
					}

					// Ignores a quick second tap so the commission request is not sent twice.
					if (ButtonUtils.isFastDoubleClick(R.id.bt_place_order)) {
						return;
					} else {
						// Starts the checkout chain: commission query, then the default-address
						// query in Settlement, then the order screen.
						getCommission();//获取佣金
					}
				}

				break;
			case R.id.id_cb_select_all://全选按钮
				// The box has already toggled by the time onClick runs, so doCheckAll reads its
				// new state.
				doCheckAll();

				break;
			case R.id.clear_failure_shop://清空失效商品
				showToast("清空失效商品");
				clearShop();

				break;
		}
	}


	/**
	 * 刷新数据
	 */
	private void onRefresh() {
		showProgressDialog("数据加载中");
		// A refresh always asks for page 1; mCurrentPage is set to it only if records come back.
		mRequestPage = 1;
		ResponseListener<Pagination<CardPageBean>> listener = new SimpleResponseListener<Pagination<CardPageBean>>(){
			@Override
			public void onSuccess(Pagination<CardPageBean> data) {
				dismissDialog();

				   list_card_pcfl.refreshComplete();
					list = data.getRecordList();
					// The title shows the server's total record count, e.g. "购物车(3)"; no count is
					// shown when it is 0.
					if((data.getRecordCount())==0){
						actionBarView.setTitle( "购物车");
					}else{
						actionBarView.setTitle( "购物车"+"("+data.getRecordCount()+")");
					}

					// A non-empty page replaces the adapter data, and the select-all box, footer
					// text, totals and selection map all go back to their zero state together.
					if (list != null && !ListUtils.isEmpty(list)) {
						mCurrentPage = mRequestPage;
						list_card_pcfl.setVisibility(View.VISIBLE);
						list_card_pcfl.loadMoreComplete(true);
						mCardAdapter.notifyChanged(list);
						setExpandListViewLayout();
						setClearTagVisible();
						allChekbox.setChecked(false);
						tv_total.setText("合计0.0元");
						bt_place_order.setText("结算");
						totalCount = 0;
						totalPrice = 0.00;
						listHashMap = new HashMap<CardPageBean, List<CardShopItem>>();
						
					}else{

						// An empty first page turns off load-more, shows the empty-cart layout,
						// hides the footer bar and clears the adapter.
						list_card_pcfl.setLoadMoreEnable(false);
						id_rl_cart_is_empty.setVisibility(View.VISIBLE);
						clear_failure_shop.setVisibility(View.GONE);
						id_rl_foot.setVisibility(View.GONE);
						mCardAdapter.notifyChanged(null);
					}
			}

			@Override
			public void onError(ResultBean msg) {
				list_card_pcfl.refreshComplete();
				showToast(msg.getMsg());
				dismissDialog();
			}
		};
		sendCardRequest(listener);
	}

	private void onLoad(){
		// Example: with mCurrentPage 2 this asks for page 3, and mCurrentPage moves to 3 only if
		// records arrive.
		mRequestPage = mCurrentPage + 1;
		ResponseListener<Pagination<CardPageBean>> listener = new SimpleResponseListener<Pagination<CardPageBean>>(){
			@Override
			public void onSuccess(Pagination<CardPageBean> data) {
				dismissDialog();
				list = data.getRecordList();
				 list_card_pcfl.refreshComplete();
				if (list != null && !ListUtils.isEmpty(list)) {
					mCurrentPage = mRequestPage;
					// Appends the new shops to the groups already in the adapter instead of
					// replacing them.
					mCardAdapter.addData(list);
					setClearTagVisible();
					mCardAdapter.notifyDataSetChanged();
					list_card_pcfl.loadMoreComplete(true);
					setExpandListViewLayout();
				}else{
					// Passing false tells the layout there is nothing more to load.
					list_card_pcfl.loadMoreComplete(false);
				}
			}

			@Override
			public void onError(ResultBean msg) {
				list_card_pcfl.refreshComplete();
				showToast(msg.getMsg());
				dismissDialog();
			}
		};

		sendCardRequest(listener);
	}
	/**
	 * 存在失效商品时显示清空按钮
	 */
	private void setClearTagVisible(){
		// Stops at the first item in any group whose status is not "1"; the button is hidden only
		// if no such item exists.
		for (CardPageBean group : mCardAdapter.getData()) {
			for (CardShopItem child : group.getShoppingItems()) {
				if (!child.getStatus().equals("1")){
					clear_failure_shop.setVisibility(View.VISIBLE);
					return;
				}
			}
		}
		clear_failure_shop.setVisibility(View.GONE);
	}
	/**
	 * 默认展开所有二级列表
	 */
	public void setExpandListViewLayout() {
		// Expands every group, and the group-click handler below returns true to consume the
		// click, so groups cannot be collapsed by tapping.
		for (int i = 0; i < mCardAdapter.getGroupCount(); i++) {
			mExpandableListView.expandGroup(i);
		}
		mExpandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			}
		});
		mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * 选择/取消 父类原始的回调接口
	 */
	@Override
	public void checkGroup(int groupPosition, boolean isChecked) {
		// Sets each child of the group to the new state, then the select-all box is checked only
		// if every group's flag is set, and the totals are recomputed.
		CardPageBean group = mCardAdapter.getData().get(groupPosition);
		List<CardShopItem> childs = group.getShoppingItems();
		for (int i = 0; i < childs.size(); i++) {
			childs.get(i).setChoosed(isChecked);
		}
		if (isAllCheck())
			allChekbox.setChecked(true);
		else
			allChekbox.setChecked(false);
		mCardAdapter.notifyDataSetChanged();
		calculate();
	}

	/**
	 * 清除失效商品的回调方法
	 */
	public void clearShop() {
		showProgressDialog("数据加载中");
		ResponseListener<String> listener = new SimpleResponseListener<String>() {
			@Override
			public void onSuccess(String data) {
				// A successful delete reloads page 1, which also resets the selection and totals.
				onRefresh();
				calculate();
			}

			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
				dismissDialog();
			}
		};
		// Collects every item in every group whose status is not "1" and sends their ids as one
		// comma-separated string, e.g. ids a and b become "a,b" once the trailing comma is cut.
		List<CardShopItem> deleteList = new ArrayList<>();
		for (CardPageBean group : mCardAdapter.getData()) {
			for (CardShopItem child : group.getShoppingItems()) {
				if (!child.getStatus().equals("1")){
					deleteList.add(child);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (CardShopItem card:deleteList){
			sb.append(card.getShoppingItemId()).append(",");
		}
		if (sb.length() > 0){
			sb.deleteCharAt(sb.length() - 1);
		}
		sendDeleteRequest(userId,sb.toString(),listener);

	}

	/**
	 * 选择/取消子类商品的回调接口
	 */
	@Override
	public void checkChild(int groupPosition, int childPosition, boolean isChecked) {
		// The loop includes the toggled child, so its flag must already hold isChecked for the
		// group to be marked. Example: with three children, two chosen, checking the third marks
		// the group; unchecking any child clears the group flag.
		boolean allChildSameState = true;
		CardPageBean group = mCardAdapter.getData().get(groupPosition);
		List<CardShopItem> childs = group.getShoppingItems();
		for (int i = 0; i < childs.size(); i++) {
			if (childs.get(i).isChoosed() != isChecked){
				allChildSameState = false;
				break;
			}
		}

		if (allChildSameState)
			group.setChoosed(isChecked);
		else
			group.setChoosed(false);

		// Select-all follows the group flags, which were just updated above.
		if (isAllCheck())
			allChekbox.setChecked(true);
		else
			allChekbox.setChecked(false);
		mCardAdapter.notifyDataSetChanged();
		calculate();
	}

	/**
	 * 增加数量
	 */
	@Override
	public void doIncrease(int groupPosition, int childPosition) {
		CardShopItem product = (CardShopItem) mCardAdapter.getChild(groupPosition, childPosition);
		double currentCount = product.getQuantity();
		// A step past stock shows the stock and sets the quantity to the stock count without
		// recomputing totals. Example: stock 5 and quantity 5 leaves it at 5; quantity 4 becomes 5
		// and the totals are recomputed.
		if ((currentCount + 1) > product.getStockCount()) {
			showToast("最大库存是" + product.getStockCount());
			product.setQuantity((int) product.getStockCount());
		} else {
			currentCount += 1;
			product.setQuantity(currentCount);
			mCardAdapter.notifyDataSetChanged();
			calculate();
		}

	}

	/**
	 * 减少数量
	 */
	@Override
	public void doDecrease(int groupPosition, int childPosition) {
		CardShopItem product = (CardShopItem) mCardAdapter.getChild(groupPosition, childPosition);
		double currentCount = product.getQuantity();
		// Quantity never goes below 0; totals are recomputed only for a chosen item, since
		// unchosen items do not count toward them.
		if (currentCount <= 0) return;
		currentCount -= 1;
		product.setQuantity(currentCount);
		mCardAdapter.notifyDataSetChanged();
		if (product.isChoosed()) {
			calculate();
		}
	}

	/**
	 * 删除产品
	 */
	@Override
	public void childDelete(int groupPosition, int childPosition) {
		// Deletes the single item at this position by its shopping item id, then reloads page 1
		// when it succeeds.
		showProgressDialog("数据加载中");
			ResponseListener<String> listener = new SimpleResponseListener<String>() {
				@Override
				public void onSuccess(String data) {
					onRefresh();
					calculate();
				}

				@Override
				public void onError(ResultBean msg) {
					showToast(msg.getMsg());
					dismissDialog();
				}
			};
			String item = mCardAdapter.getData().get(groupPosition).getShoppingItems().get(childPosition).getShoppingItemId();
		    sendDeleteRequest(userId,item,listener);

	}




	/**
	 * 计算
	 */
	private void calculate() {
		// Rebuilds the selection map and totals from every group each time. Only chosen items with
		// status "1" count; totalCount counts items, not quantities, and the price uses
		// getNewPrice. Example: a chosen item at 2.5 × 3 and another at 10 × 1 give count 2 and
		// total 17.5.
		listHashMap = new HashMap<CardPageBean, List<CardShopItem>>();
		totalCount = 0;
		totalPrice = 0.00;
		for (int i = 0; i < mCardAdapter.getData().size(); i++) {
			CardPageBean group = mCardAdapter.getData().get(i);
			List<CardShopItem> childs = group.getShoppingItems();
			List<CardShopItem> chooseItem = new ArrayList<>();
			for (int j = 0; j < childs.size(); j++) {
				CardShopItem product = childs.get(j);
				if (product.isChoosed() && product.getStatus().equals("1")) {
					totalCount++;
					totalPrice += product.getNewPrice() * product.getQuantity();
					chooseItem.add(product);
				}
			}
			// Only shops with at least one counted item get an entry, keyed by the shop's group
			// bean.
			if (chooseItem.size() > 0){
				listHashMap.put(group,chooseItem);
			}
			tv_total.setText("合计" + mContext.getString(R.string.format_sum_money, totalPrice));
			bt_place_order.setText("结算(" + totalCount + ")");
			if (totalCount==0){
			}
		}
	}

	/**
	 * 全选和反选
	 */
	private void doCheckAll() {
		// Copies the box's state to every group flag and every child flag, then recomputes the
		// totals.
		for (int i = 0; i < mCardAdapter.getData().size(); i++) {
			mCardAdapter.getData().get(i).setChoosed(allChekbox.isChecked());
			CardPageBean group = mCardAdapter.getData().get(i);
			List<CardShopItem> childs = group.getShoppingItems();
			for (int j = 0; j < childs.size(); j++) {
				childs.get(j).setChoosed(allChekbox.isChecked());
			}
		}
		mCardAdapter.notifyDataSetChanged();
		calculate();
	}

	/**
	 * 判断购物车商品是否全部选中
	 */
	private boolean isAllCheck() {
		// Checks only group flags; with no groups it returns true.
		for (CardPageBean group : mCardAdapter.getData()) {
			if (!(group.isChoosed()))
				return false;
		}
		return true;
	}
	@Override
	public void groupEdit(int groupPosition) {

		// Marks the group as edited, then sends all of its items, chosen or not, serialized to
		// JSON by Gson as the update body; on success page 1 is reloaded.
		mCardAdapter.getData().get(groupPosition).setIsEdtor(true);
		showProgressDialog("数据加载中");
		ResponseListener<String> listener = new SimpleResponseListener<String>() {
			@Override
			public void onSuccess(String data) {
				onRefresh();

			}

			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
				dismissDialog();
			}
		};
		List<CardShopItem> listItem = new ArrayList<>();
		for (CardShopItem card:mCardAdapter.getData().get(groupPosition).getShoppingItems()){
			listItem.add(card);
		}
		String shopItemDetails = GsonUtil.convertToString(listItem);
		sendUpdateRequest(userId,shopItemDetails,listener);
	}

	private void Settlement(){
		// With no default address it opens AddAddressActivity for a result under request code 66,
		// and onActivityResult goes on to the order screen; with one it goes there at once.
		ResponseListener<AddressListDTO> listener = new SimpleResponseListener<AddressListDTO>() {
			@Override
			public void onSuccess(AddressListDTO data) {

				dismissDialog();
				defaultAddress=data;
				if (data==null){
					Intent intent = new Intent(mContext, AddAddressActivity.class);
					intent.putExtra(SHOP_ADDRESS, CARD_ADDRESS);
					startActivityForResult(intent, 66);

				}else{
					toSureOrderMet();
				}


			}

			@Override
			public void onError(ResultBean msg) {
				showToast(msg.getMsg());
				dismissDialog();
			}
		};
		mApiSearch.queryDefaultAddress(listener,TAG);
	}

	private void toSureOrderMet(){
		Intent intent = new Intent();
		intent.setClass(mContext, SubmitCardActivity.class);
		intent.putExtra("id",businessId);
		// Sends the map built by the last calculate() and the totals that go with it; the
		// commission and prepay strings are those of the last shop matched in getCommission.
		intent.putExtra("bts_map",listHashMap);
		intent.putExtra("total_money",totalPrice);
		intent.putExtra("defaultAddress",defaultAddress);//默认地址对象
        intent.putExtra("hasDefaultAddress",defaultAddress!=null);//是否有默认地址
		intent.putExtra("buyerMarketCommision",buyerMarketCommision);//佣金
        intent.putExtra("prepayAmt",prepayAmt);//预付款
		intent.putStringArrayListExtra("distributeMode",distributeMode);//配送方式
		startActivity(intent);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; the address chosen on the add-address screen replaces
		// defaultAddress before the order screen opens.
		if (requestCode == 66 && -1 == resultCode) {

			defaultAddress = data.getParcelableExtra("defaultAddress");
			toSureOrderMet();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取佣金
	 */
	public  void  getCommission(){

		ResponseListener<Map<String, ComminMoneyBean>> listener = new SimpleResponseListener<Map<String,ComminMoneyBean>>() {
			@Override
			public void onSuccess(Map<String, ComminMoneyBean> data) {

				// The response is keyed by shop id; each shop in the selection map gets its buyer
				// commission set on its bean.
				for (Map.Entry<CardPageBean, List<CardShopItem>> entry : listHashMap.entrySet()) {
					CardPageBean bean= entry.getKey();
					if (data.containsKey(bean.getBusinessId())) {
						bean.setCommison(data.get(bean.getBusinessId()).getBuyerMarketCommision());

					}

				}


				// Cleared first so the list holds one entry per matching shop for this checkout
				// only.
				distributeMode.clear();
				for (CardPageBean shop : mCardAdapter.getData()) {
					if (data.containsKey(shop.getBusinessId())) {
						hasBuyerCommsn = TextUtils.equals("1",data.get(shop.getBusinessId()).getHasBuyerCommsn());
						// buyerMarketCommision and prepayAmt are overwritten for each matching
						// shop, so after the loop they hold the last matching shop's values, or ""
						// where its flag is not "1".
						buyerMarketCommision = hasBuyerCommsn
								? data.get(shop.getBusinessId()).getBuyerMarketCommision() : "";

						hasPrepayAmt = TextUtils.equals("1",
								data.get(shop.getBusinessId()).getHasPrepayAmt());
						shop.setHasPrepayAmt(hasPrepayAmt);
						shop.setPrepayAmt(data.get(shop.getBusinessId()).getPrepayAmt());
						prepayAmt = hasPrepayAmt ? data.get(shop.getBusinessId()).getPrepayAmt()
								: "";

						ArrayList<String> tempMode = data.get(shop.getBusinessId()).getDistributeMode();

						// Joins the shop's modes with commas and cuts the last comma, e.g. two
						// modes become "m1,m2".
						StringBuilder modes = new StringBuilder();
						for (String mode : tempMode) {
							modes.append(mode).append(",");
						}
						distributeMode.add(modes.substring(0, modes.length() - 1));
						shop.setDistributeMode(modes.substring(0, modes.length() - 1));
					}

				}
				// The address lookup runs only after this success; on error the chain stops after
				// logging.
				Settlement();

			}

			@Override
			public void onError(ResultBean msg) {
				LogUtil.d(TAG, "onError");

			}
		};

		// Builds one request bean per shop with chosen items. Unlike calculate, every chosen item
		// counts here, whatever its status.
		ArrayList<CommisonBean> beans = new ArrayList<>();
		for (CardPageBean orderShopEntity : mCardAdapter.getData()) {
			double shopOrderAmount = 0;
			StringBuilder sbProduct = new StringBuilder();
			for (CardShopItem product : orderShopEntity.getShoppingItems()) {
				if (product.isChoosed()) {
					shopOrderAmount += product.getAmount();
					// Each item is written as productId_quantity_price_amount, with prices to two
					// decimals, and items are joined by "#_#"; the trailing three-character
					// separator is cut below.
					sbProduct.append(product.getProductId()).append("_")
							.append(product.getQuantity()).append("_").append(new DecimalFormat("0.00").format(product.getPrice()))
							.append("_").append(new DecimalFormat("0.00").format(product.getAmount()))
							.append("#_#");
				}
			}
			if (sbProduct.length() > 0){
				sbProduct.delete(sbProduct.length() - 3, sbProduct.length());
				DecimalFormat df = new DecimalFormat("0.00");


				// The shop's order amount is the sum of its chosen items' amounts, formatted as
				// "0.00" and passed for both amount arguments.
				CommisonBean bean = new CommisonBean(orderShopEntity.getBusinessId(),df.format(shopOrderAmount), df.format(shopOrderAmount), SPreferenceUtils.getInstance().getUserId(null), sbProduct.toString());
				beans.add(bean);
			}
		}

		// The list is sent as a JSON array; shops without chosen items are left out of it.
		String jsonArray = GsonUtil.convertToString(beans);

		sendQueryCommission(jsonArray,listener);
    }
	private void sendCardRequest(ResponseListener<Pagination<CardPageBean>> listener){
		// Reads mRequestPage, so onRefresh and onLoad set it before calling this.
		mApiCards.queryCardList(userId,mRequestPage,listener,TAG);
	}
	private void sendUpdateRequest(String userId, String shoppingItemIds,ResponseListener<String> listener){
		mApiCards.updateCardList(userId,shoppingItemIds,listener,TAG);
	}

	private void sendDeleteRequest(String memberId,String shoppingItemIds,ResponseListener<String> listener){
		mApiCards.deleteCardList(memberId,shoppingItemIds,listener,TAG);
	}
	/**
	 * 查询佣金
	 * @param jsonArray
	 * @param listener
     */
	public void sendQueryCommission(String jsonArray, ResponseListener<Map<String,ComminMoneyBean>> listener){
		// The listener gets a map from shop id to that shop's commission data.
		mApiOrder.queryCommission(jsonArray,listener,TAG);
	}
	@Override
	public void onStart() {
        super.onStart();

    }

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
