/*
 * Backs a two-level expandable list where each group is a shop, shown by its business name, and
 * each child is one cart item of that shop. Each child row binds the item's image, name, quantity
 * and price, and also shop-level controls: a message box, distribution mode, weight, commission,
 * advance charge and total price. Group beans, item lists, weights and weight-visibility flags are
 * parallel lists indexed by group position. Edits flow back through the shop bean's message field
 * and through the two callback interfaces.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavo.smallbusiness.FrescoHelper;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.bean.CardPageBean;
import com.milavo.smallbusiness.bean.CardShopItem;

import java.util.ArrayList;
import java.util.List;

public class SubmitCardExpandListViewAdapter extends BaseExpandableListAdapter {

	/**
	 * Outer list is the shops; listItem.get(i) holds the items of listGroup.get(i), so both lists
	 * must stay aligned by index.
	 */
	private List<CardPageBean> listGroup = new ArrayList<>();
	private List<List<CardShopItem>> listItem = new ArrayList<>();

	// 切换配送方式的回调接口
	private onDistributionClickLister mDistributionClickLister;
	private onMessageOnclickLister mOnMessageOnclickLister;
	private Context context;
	private boolean isShowCommission = false;
	private boolean isShowAdvance = false;
	private String commission;
	/**
	 * Indexed by group position; must hold at least as many entries as there are groups, or
	 * binding a child throws.
	 */
	private List<Double> goodWeightNums = null;
	private ArrayList<String> chooseDistributeMode = null;
	/**
	 * One flag per group position, deciding whether that shop's weight row is shown.
	 */
	private List<Boolean> showWeight=new ArrayList<Boolean>();

	/**
	 * The lists are kept as given, so later changes the caller makes to them show up on the next
	 * refresh.
	 */
	public SubmitCardExpandListViewAdapter(Context context, List<CardPageBean> listGroup, List<List<CardShopItem>> listItem,
			onDistributionClickLister mDistributionClickLister,onMessageOnclickLister mOnMessageOnclickLister,
			ArrayList<String> chooseDistributeMode,List<Double> goodWeightNum,List<Boolean> showWeight) {
		super();
		this.context = context;
		this.listGroup = listGroup;
		this.listItem = listItem;
		this.mDistributionClickLister = mDistributionClickLister;
		this.mOnMessageOnclickLister = mOnMessageOnclickLister;
		this.chooseDistributeMode = chooseDistributeMode;
		goodWeightNums = goodWeightNum;
		this.showWeight=showWeight;

	}

	/**
	 * Triggers a rebind, but the advance row's final visibility is decided per row by the
	 * distribution-mode check in getChildView.
	 */
	public void setShowAdvance(boolean isShowAdvance) {
		this.isShowAdvance = isShowAdvance;
		notifyDataSetChanged();
	}

	/**
	 * Switches every shop total between plain item sum and item sum plus commission, and rebinds
	 * all rows.
	 */
	public void setShowCommission(boolean isShowCommission) {
		this.isShowCommission = isShowCommission;
		notifyDataSetChanged();
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	/**
	 * Only the group list is replaced; listItem and the weight lists keep their old contents and
	 * must still line up with the new groups.
	 */
	public void setListGroup(List<CardPageBean> listGroup) {
		this.listGroup = listGroup;
		this.notifyDataSetChanged();
	}

	public List<CardPageBean> getListGroup() {
		return this.listGroup;
	}

	@Override
	public int getGroupCount() {
		return listGroup == null ? 0 : listGroup.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return listItem == null ? 0 : listItem.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return listGroup.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return listItem.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so they are stable only as long as the list order does not
		// change between refreshes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/*
	 * 每个店铺的显示
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Reuses a recycled header when possible; the holder kept in the view tag avoids repeated
		// findViewById calls.
		final CardPageBean group_list = (CardPageBean) getGroup(groupPosition);
		GroupHolder groupHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_submit_card_group, null);
			groupHolder = new GroupHolder();
			groupHolder.tv_shop_name = (TextView) convertView.findViewById(R.id.head_card_order_name_tv);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.tv_shop_name.setText(group_list.getBusinessName());
		return convertView;
	}

	public static class GroupHolder {
		public TextView tv_shop_name;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		final CardPageBean group_list = (CardPageBean) getGroup(groupPosition);
		CardShopItem cardShopItem = (CardShopItem) getChild(groupPosition, childPosition);
		ChildHolder itemHolder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.layout_submit_card_child, null);
			itemHolder = new ChildHolder();

			itemHolder.submit_card_img = (SimpleDraweeView) convertView.findViewById(R.id.submit_card_img);
			itemHolder.submit_card_name = (TextView) convertView.findViewById(R.id.submit_card__name);
			itemHolder.buy_amount = (TextView) convertView.findViewById(R.id.buy_amount);
			itemHolder.submit_card_price = (TextView) convertView.findViewById(R.id.submit_card_price);
			itemHolder.card_distribution_mode = convertView.findViewById(R.id.card_distribution_mode);
			itemHolder.include_submit_card = convertView.findViewById(R.id.include_submit_card);
			itemHolder.ll_footView_submit_card = convertView.findViewById(R.id.ll_footView_submit_card);
			itemHolder.foot_view = convertView.findViewById(R.id.order_foot_view);
			itemHolder.tv_order_number = (TextView) convertView.findViewById(R.id.order_shop_number);
			itemHolder.img_expand = (ImageView) convertView.findViewById(R.id.order_img_expand);
			itemHolder.expand_center_commission = convertView.findViewById(R.id.expand_center_commission);
			itemHolder.song_center_say = convertView.findViewById(R.id.song_center_say);
			itemHolder.ll_distribute_mode = convertView.findViewById(R.id.ll_distribute_mode);
			itemHolder.ll_commission = convertView.findViewById(R.id.ll_commission);
			itemHolder.submit_line = convertView.findViewById(R.id.submit_line);
			itemHolder.ll_advance_charge = convertView.findViewById(R.id.ll_advance_charge);
			itemHolder.tv_commission_sum = (TextView) convertView.findViewById(R.id.tv_commission_sum);
			itemHolder.tv_advance_charge = (TextView) convertView.findViewById(R.id.tv_advance_charge);
			itemHolder.tv_distribute_mode = (TextView) convertView.findViewById(R.id.tv_distribute_mode);
			itemHolder.tv_weight=(TextView) convertView.findViewById(R.id.tv_weight);
			itemHolder.ll_weight= convertView.findViewById(R.id.ll_weight);

			itemHolder.footer_submit_order_suggest_et = (EditText) convertView
					.findViewById(R.id.footer_submit_order_suggest_et);
			itemHolder.submit_card_total_money = (TextView) convertView.findViewById(R.id.submit_order_total_money);

			itemHolder.tv_distribute_mode = (TextView) convertView.findViewById(R.id.tv_distribute_mode);

			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ChildHolder) convertView.getTag();
		}

		// The old watcher is removed before setText, otherwise filling a recycled row with this
		// shop's message would write it into the previous shop's bean.
		if (itemHolder.mTextWatcher != null) {
			itemHolder.footer_submit_order_suggest_et.removeTextChangedListener(itemHolder.mTextWatcher);
		}

		itemHolder.footer_submit_order_suggest_et.setText(group_list.getMessage());

		itemHolder.mTextWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = s.toString().trim();
				// Each keystroke stores the trimmed text in the shop bean, so the message survives
				// row recycling and can be read from the beans later.
				group_list.setMessage(str);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		itemHolder.footer_submit_order_suggest_et.addTextChangedListener(itemHolder.mTextWatcher);

		// A null or "0" platform hides the distribution block for this item.
		if (cardShopItem.getPlatform() == null || cardShopItem.getPlatform().equals("0")) {
			itemHolder.card_distribution_mode.setVisibility(View.GONE);
		}else{
			itemHolder.card_distribution_mode.setVisibility(View.VISIBLE);
		}
		
		itemHolder.ll_commission.setVisibility(isShowCommission ? View.VISIBLE : View.GONE);
		itemHolder.ll_advance_charge.setVisibility(isShowAdvance ? View.VISIBLE : View.GONE);
		
		// Reads the per-group flag and weight, so both parallel lists must cover groupPosition.
		itemHolder.ll_weight.setVisibility( showWeight.get( groupPosition) ? View.VISIBLE:View.GONE);
		
		// The double is concatenated as is, so a weight of 1.5 shows as "1.5吨".
		itemHolder.tv_weight.setText(goodWeightNums.get(groupPosition)+"吨");
		// 配送方式赋值
		itemHolder.tv_distribute_mode.setText("");
		// Resets the advance row to hidden so a recycled view does not keep the state of another
		// shop; only the door-delivery branch below shows it again.
		itemHolder.ll_advance_charge.setVisibility(View.GONE);
		// A mode counts as chosen only when its type string is non-empty; otherwise the mode text
		// stays blank.
		if (group_list.getDistributeModeType() != null && !TextUtils.isEmpty(group_list.getDistributeModeType().getType())) {
			itemHolder.tv_distribute_mode.setText(group_list.getDistributeModeType().getContent());//选择了配送方式设值
			itemHolder.tv_advance_charge.setText(group_list.getPrepayAmt());

			// Type "1" is door delivery; the advance row appears only when the shop also has a
			// prepaid amount, and then shows it with a "元" suffix.
			if (group_list.getDistributeModeType().getType().equals("1")) {// 送货上门
				if (group_list.isHasPrepayAmt()) {
					itemHolder.ll_advance_charge.setVisibility(View.VISIBLE);
					itemHolder.tv_advance_charge.setVisibility(View.VISIBLE);
					itemHolder.tv_advance_charge.setText(group_list.getPrepayAmt() + "元");
				}
			}
			itemHolder.tv_advance_charge.setVisibility(View.VISIBLE);
		}

		FrescoHelper.setHierarchy(context, itemHolder.submit_card_img);

		FrescoHelper.bindImage(itemHolder.submit_card_img, cardShopItem.getImgUrl());

		itemHolder.submit_card_name.setText(cardShopItem.getProductName());

		// Quantity and unit name are joined with no separator, for example 3 and "箱" give "3箱".
		itemHolder.buy_amount.setText(cardShopItem.getQuantity() + cardShopItem.getUnitName());

		itemHolder.submit_card_price.setText(cardShopItem.getNewPrice() + cardShopItem.getUnitName());

		CardPageBean shop = (CardPageBean) getGroup(groupPosition);

		// The shop total is rebuilt from every item of the group on each child bind, so all rows
		// of a shop show the same value.
		double money = 0;
		if (!isShowCommission) {
			for (CardShopItem cardShopItem2 : listItem.get(groupPosition)) {
				money += cardShopItem2.getAmount();
			}
		} else {
			for (CardShopItem cardShopItem2 : listItem.get(groupPosition)) {
				money += cardShopItem2.getAmount();
			}
			// The commission arrives as a string and is parsed here; for amounts 10.5 and 4.5 with
			// commission "2" the total is 17.0.
			money += Double.parseDouble(shop.getCommison());
			itemHolder.tv_commission_sum
					.setText(context.getString(R.string.format_sum_money, Double.parseDouble(listGroup.get(groupPosition).getCommison())));
		}

		// Both totals are formatted through the format_sum_money resource string.
		itemHolder.submit_card_total_money.setText("总价:" + context.getString(R.string.format_sum_money, money));

		// 当前组所有子控件商品数
		int count = listItem.get(groupPosition).size();

		// 当前位置小于所有子控件商品数-1
		if (childPosition < count - 1) {
			// The include block is shown only on the group's last child: with three items,
			// positions 0 and 1 hide it and position 2 shows it.
			itemHolder.include_submit_card.setVisibility(View.GONE);
		} else {
			itemHolder.include_submit_card.setVisibility(View.VISIBLE);
		}

		if (count == 1) {
			itemHolder.ll_footView_submit_card.setVisibility(View.GONE);
		} else {
			itemHolder.ll_footView_submit_card.setVisibility(View.GONE);
		}
		
		// A final copy is needed so the click listener can capture the holder.
		final ChildHolder holder = itemHolder;
		itemHolder.ll_distribute_mode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands the shop bean, the mode label and the group position to the caller, which
				// can then write the chosen mode into the label.
				mDistributionClickLister.onDistribution(group_list, holder.tv_distribute_mode, groupPosition);
			}
		});
		//给每个店铺的留言赋初值
		List<String> messageList =new ArrayList<String>();
		// Every bind reports a one-item list holding the current text of this row's message box,
		// so the callback runs once per child bind.
		messageList.add(itemHolder.footer_submit_order_suggest_et.getText().toString());
		mOnMessageOnclickLister.onMessage(messageList);
		return convertView;
	}

	/**
	 * Caches the child row's views in the view tag and also keeps the active text watcher, so the
	 * watcher can be detached when the row is reused.
	 */
	public static class ChildHolder {

		/** 商品名称 */
		TextView submit_card_name;

		/** 所显示商品的数量和计量单位 */
		TextView buy_amount;

		/** 商品的图片 */
		SimpleDraweeView submit_card_img;

		/** 当前商品所显示的价格和计量单位 */
		TextView submit_card_price;

		/** 提交购物车的配送方式 */
		View card_distribution_mode;

		View ll_advance_charge;

		/** click for distribution dialog */
		View ll_distribute_mode;

		View include_submit_card;

		View ll_footView_submit_card;

		View foot_view;

		TextView tv_advance_charge;

		TextView tv_distribute_mode;// 送货方式

		/**
		 * The watcher currently attached to the message box; getChildView replaces it on every
		 * bind.
		 */
		TextWatcher mTextWatcher;

		TextView card_total_m;

		ImageView img_expand;

		TextView tv_order_number;

		View expand_center_commission;

		View song_center_say;

		EditText footer_submit_order_suggest_et;
		View ll_commission;

		View submit_line;

		
		View ll_weight;
		
		TextView tv_weight;
		
		/** lable for commission */
		TextView tv_commission_sum;

		/** 当前店铺的总价格 */
		TextView submit_card_total_money;

	}

	/**
	 * Implemented by the caller to open the distribution-mode choice for one shop.
	 */
	public interface onDistributionClickLister {
		void onDistribution(CardPageBean mCardPageBean, TextView textView, int pos);
	}

	/**
	 * Receives the message text each time a child row is bound.
	 */
	public interface onMessageOnclickLister{
		void onMessage(List<String> message);
	}
}
