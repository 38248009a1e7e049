/*
 * Renders a two-level cart list in an ExpandableListView: each group is a CardPageBean for one
 * business and each child is one of its CardShopItem entries. Group and child rows cache their
 * views in holders stored as view tags, and every bind re-attaches listeners so they act on the
 * current bean and position. Selection, quantity buttons and deletion only set flags on the beans
 * here; the real work is passed to CheckInterface, ModifyCountInterface and GroupEdtorListener,
 * which the click handlers call without null checks. Quantities typed into a child's EditText are
 * written back to the item by a TextWatcher and kept within the stock count.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.milavo.smallbusiness.FrescoHelper;
import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.ShopProductInfoActivity;
import com.milavo.smallbusiness.bean.CardPageBean;
import com.milavo.smallbusiness.bean.CardShopItem;
import com.milavo.smallbusiness.dialog.MessageDialog;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.ToastUtil;
import com.milavo.smallbusiness.util.WebViewOpenHelper;
import com.milavo.smallbusiness.view.SuperDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseExpandableListAdapter {
    /**
     * Header label for a group that is not in edit mode; FINISH_EDITING is the label for a group
     * that is in edit mode.
     */
    public static final String EDITING = "编辑";
    public static final String FINISH_EDITING = "完成";
    /**
     * Told by GroupViewClick when a group leaves edit mode and none of its items had a quantity of
     * zero or less.
     */
    private GroupEdtorListener mListener;

    public GroupEdtorListener getmListener() {
        return mListener;
    }

    public void setmListener(GroupEdtorListener mListener) {
        this.mListener = mListener;
    }

    private CheckInterface checkInterface;// 判断选中接口类、
    private OnBusinessIdInterface mBusinessIdInterface;
    private ModifyCountInterface modifyCountInterface;// 改变数量接口
    /**
     * Adapter-wide flag, read only by isEditing(); each group's own edit state is kept in
     * CardPageBean.isEdtor().
     */
    private boolean isEdit = false;
    private Context context;
    private List<CardPageBean> groups;

    /**
     * A null list is swapped for a new empty ArrayList, so groups is never null later on. A
     * non-null list is stored as the same reference, so addData and notifyChanged change the
     * caller's list as well.
     */
    public CardAdapter(Context context, List<CardPageBean> groups,
                       OnBusinessIdInterface onBusinessIdInterface) {
        super();
        this.context = context;
        if (groups == null)
            groups = new ArrayList<>();
        this.groups = groups;
        this.mBusinessIdInterface = onBusinessIdInterface;
    }

    /**
     * Returns the live backing list, so changes to it change what the adapter shows.
     */
    public List<CardPageBean> getData() {
        return groups;
    }

    /**
     * Appends but does not notify the list view; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void addData(List<CardPageBean> newGrouops) {
        this.groups.addAll(newGrouops);
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

    public void setModifyCountInterface(ModifyCountInterface modifyCountInterface) {
        this.modifyCountInterface = modifyCountInterface;
    }

    @Override
    public int getGroupCount() {
        return null == groups ? 0 : groups.size();
    }

    /**
     * Clears the list, then copies the new one into it. If the argument is this same list (for
     * example, the result of getData()), clear() empties it first, the isEmpty check then fails,
     * and the adapter ends up empty.
     */
    public void notifyChanged(List<CardPageBean> groups) {
        this.groups.clear();
        if (groups != null && !groups.isEmpty()) {
            this.groups.addAll(groups);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose item list is null counts as having zero children, so getChild is never
        // asked for one of its rows.
        return groups.get(groupPosition).getShoppingItems() == null ? 0 : groups.get(groupPosition).getShoppingItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getShoppingItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is only the position inside its group, so children at the same index in
        // different groups share an id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final CardPageBean group_list = (CardPageBean) getGroup(groupPosition);
        final GroupHolder groupHolder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout's root does not get layout params from
            // the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_card_head, null);
            groupHolder = new GroupHolder();
            groupHolder.mCheckBox = convertView.findViewById(R.id.id_cb_select_parent);
            groupHolder.tv_shop_name = convertView.findViewById(R.id.head_shop_name);
            groupHolder.edit_right = convertView.findViewById(R.id.card_head_right_tv);
            // Runs only when a new header view is inflated, not when a recycled one is rebound.
            // The number of calls therefore follows view creation, not the number of groups.
            mBusinessIdInterface.OnBusinessIdInterface(group_list.getBusinessId());
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.tv_shop_name.setText(group_list.getBusinessName());
        groupHolder.mCheckBox.setChecked(group_list.isChoosed());
        // Set again on every bind, so a recycled header acts on the group it shows now and not on
        // the one it was first made for.
        groupHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean is updated before the listener is told; passing the group state down to
                // its children is left to checkGroup.
                group_list.setChoosed(((CheckBox) view).isChecked());
                checkInterface.checkGroup(groupPosition, ((CheckBox) view).isChecked());// 暴露组选接口
            }
        });

        groupHolder.tv_shop_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the shop page with only the business id and name; the other arguments are
                // empty strings.
                Intent intent = ShopProductInfoActivity.createIntent(context, group_list.getBusinessId(),
                        "", group_list.getBusinessName(),
                        "", "", "");
                context.startActivity(intent);
            }
        });
        //设置点击事件
        if (group_list.isEdtor()) {
            groupHolder.edit_right.setText(FINISH_EDITING);
        } else {
            groupHolder.edit_right.setText(EDITING);
        }
        // A new GroupViewClick is made on each bind, so the position and bean it holds always
        // match the group currently shown.
        groupHolder.edit_right.setOnClickListener(new GroupViewClick(groupPosition, groupHolder.edit_right, group_list));
        return convertView;
    }

    /**
     * Switches one group's edit mode on or off and redraws the list.
     */
    class GroupViewClick implements View.OnClickListener {
        private int groupPosition;
        private TextView edtor;
        private CardPageBean group;

        public GroupViewClick(int groupPosition, TextView edtor, CardPageBean group) {
            this.groupPosition = groupPosition;
            this.edtor = edtor;
            this.group = group;
        }

        @Override
        public void onClick(View view) {
            int childId = view.getId();
            if (childId == edtor.getId()) {
                if (group.isEdtor()) {

                    // When leaving edit mode, any quantity of zero or less is reset to 1. Example:
                    // quantities [0, 3] become [1, 3], haveZero is true and groupEdit is not
                    // called; with [2, 3] nothing changes and groupEdit(groupPosition) runs. In
                    // both cases edit mode ends.
                    boolean haveZero = false;
                    for (CardShopItem shoppingItem : group.getShoppingItems()) {
                        if (shoppingItem.getQuantity() <= 0) {
                            shoppingItem.setQuantity(1);
                            haveZero = true;
                        }
                    }

                    if (!haveZero) {
                        mListener.groupEdit(groupPosition);
                    }
                    group.setIsEdtor(false);
                } else {
                    group.setIsEdtor(true);
                }
                // Redraws every row so the header label and the child layouts switch along with
                // the edit flag.
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean b, View convertView, ViewGroup viewGroup) {
        ItemHolder holder;
        final CardShopItem cardShopItem = (CardShopItem) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_child, null);
            holder = new ItemHolder();
            holder.id_iv_logo = convertView.findViewById(R.id.id_iv_logo);
            FrescoHelper.setHierarchy(context, holder.id_iv_logo);
            holder.rl_card_child = convertView.findViewById(R.id.rl_card_child);
            holder.ll_unit = convertView.findViewById(R.id.ll_unit);
            holder.tv_failure_content = convertView.findViewById(R.id.tv_failure_content);
            holder.sold_out = convertView.findViewById(R.id.sold_out);
            holder.shelves = convertView.findViewById(R.id.shelves);
            holder.tv_item_shop_name = (TextView) convertView.findViewById(R.id.card_shop_name);
            holder.id_cb_select_child = (CheckBox) convertView.findViewById(R.id.id_cb_select_child);
            holder.id_ll_normal = (LinearLayout) convertView.findViewById(R.id.id_ll_normal);
            holder.id_ll_edtoring = (RelativeLayout) convertView.findViewById(R.id.id_ll_edtoring);
            holder.tv_purchase_quantity = (TextView) convertView.findViewById(R.id.purchase_quantity);
            holder.id_tv_price = (TextView) convertView.findViewById(R.id.id_tv_discount_price);
            holder.view_distribution_mode = convertView.findViewById(R.id.card_distribution_mode);
            holder.id_iv_reduce = (ImageView) convertView.findViewById(R.id.id_iv_reduce);
            holder.id_iv_add = (ImageView) convertView.findViewById(R.id.id_iv_add);
            holder.id_tv_count_now = (EditText) convertView.findViewById(R.id.id_tv_count_now);
            holder.edit_card_shop_name = (TextView) convertView.findViewById(R.id.edit_card_shop_name);
            holder.id_tv_goods_delete = (ImageView) convertView.findViewById(R.id.id_tv_goods_delete);
            holder.view_card_line = convertView.findViewById(R.id.view_card_line);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // The distribution-mode view is hidden for platform "0" and shown for any other value.
        if (cardShopItem.getPlatform().equals("0")) {
            holder.view_distribution_mode.setVisibility(View.GONE);
        } else {
            holder.view_distribution_mode.setVisibility(View.VISIBLE);
        }

        // The previous watcher must be removed first. Otherwise a recycled EditText would keep
        // writing typed values into the item it was bound to before, as well as into the new one.
        if (holder.mTextWatcher != null) {
            holder.id_tv_count_now.removeTextChangedListener(holder.mTextWatcher);
        }

        // Final copy so the anonymous listeners below can capture the holder.
        final ItemHolder holder2 = holder;
        holder.mTextWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // A lone "." becomes "0.". The setText call runs this watcher again with the new
                // text.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    holder2.id_tv_count_now.setText(s);
                    holder2.id_tv_count_now.setSelection(s.length());
                }

                // A leading zero followed by anything other than "." is cut down to "0". Example:
                // "05" becomes "0", while "0.5" is kept.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        holder2.id_tv_count_now.setText(s.subSequence(0, 1));
                        holder2.id_tv_count_now.setSelection(holder2.id_tv_count_now.getText().length(),
                                holder2.id_tv_count_now.getText().length() - 1);
                    }
                }

                // Checked only when the change starts after the second character. Example: with a
                // stock of 50, typing the third digit of "120" gives start 2 and a value of 120,
                // which exceeds 50, so a toast is shown and the text is reset to the stock count.
                if (start > 1) {
                    double data = Double.parseDouble(s.toString());
                    if (data > cardShopItem.getStockCount()) {
                        ToastUtil.showShortToast(context, "最大库存是" + cardShopItem.getStockCount());
                        holder2.id_tv_count_now.setText(String.valueOf(cardShopItem.getStockCount()));
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Parses the trimmed text and writes it to the item only if it differs from the
            // current quantity. Values above stock are capped, and any parse failure sets the
            // quantity to 0. Example: with a stock of 10, "12" stores 10 and an empty field stores
            // 0. A zero is later raised to 1 when the group leaves edit mode.
            @Override
            public void afterTextChanged(Editable s) {
                LogUtil.d("afterTextChanged", "afterTextChanged:" + s.toString().trim());
                try {
                    String number = s.toString().trim();
                    double quantity = Double.parseDouble(number);
                    if (cardShopItem.getQuantity() != quantity) {
                        if (quantity > cardShopItem.getStockCount()) {
                            cardShopItem.setQuantity(cardShopItem.getStockCount());
                        } else {
                            cardShopItem.setQuantity(quantity);
                        }
                    }
                } catch (Exception e) {
                    cardShopItem.setQuantity(0);
                }
            }

        };

        holder.id_tv_count_now.addTextChangedListener(holder.mTextWatcher);
        // The divider is shown only under the last child of a group. Example: with 3 children,
        // positions 0 and 1 hide it and position 2 shows it.
        int childCount = groups.get(groupPosition).getShoppingItems().size();
        if (childPosition < childCount - 1) {
            holder.view_card_line.setVisibility(View.GONE);
        } else {
            holder.view_card_line.setVisibility(View.VISIBLE);
        }

        holder.rl_card_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row opens product details using the item's product id and platform.
                WebViewOpenHelper.enterGoodsDetail(context,
                        cardShopItem.getProductId(), cardShopItem.getPlatform());
            }
        });
        FrescoHelper.bindImage(holder.id_iv_logo, cardShopItem.getImgUrl());
        // The watcher is already attached, so this setText fires it. afterTextChanged sees the
        // same value and leaves the item alone, and start is 0, so the stock check is skipped.
        holder.id_tv_count_now.setText(String.valueOf(cardShopItem.getQuantity()));
        // Status "0" shows the sold-out state, "1" the normal selectable row and "-1" the
        // off-shelf state. Any other value leaves visibilities as the recycled view had them.
        if (cardShopItem.getStatus().equals("0")) {
            holder.ll_unit.setVisibility(View.GONE);
            holder.sold_out.setVisibility(View.VISIBLE);
            holder.shelves.setVisibility(View.GONE);
            holder.id_cb_select_child.setVisibility(View.GONE);
            holder.tv_failure_content.setVisibility(View.VISIBLE);
            holder.tv_failure_content.setText("对不起，商品已经卖完了");
        } else if (cardShopItem.getStatus().equals("1")) {
            holder.ll_unit.setVisibility(View.VISIBLE);
            if (holder.tv_purchase_quantity.equals("0.0")) {
                holder.tv_purchase_quantity.setText("采购量: " + String.valueOf(cardShopItem.getQuantity()) + cardShopItem.getUnitName());
            } else {
                holder.tv_purchase_quantity.setText("采购量: " + String.valueOf(cardShopItem.getQuantity()) + cardShopItem.getUnitName());
            }
            // A price of zero shows the "negotiable" text instead of the unit price.
            if (cardShopItem.getNewPrice() == 0 || cardShopItem.getNewPrice() == 0 || cardShopItem.getNewPrice() == 0) {
                holder.id_tv_price.setText("单价：面议");
            } else {
                holder.id_tv_price.setText("单价: " + String.valueOf(cardShopItem.getNewPrice()) + "元/" + cardShopItem.getUnitName());
                DecimalFormat df = new DecimalFormat("0.00");
            }
            holder.id_cb_select_child.setVisibility(View.VISIBLE);
            holder.shelves.setVisibility(View.GONE);
            holder.sold_out.setVisibility(View.GONE);
            holder.tv_failure_content.setVisibility(View.GONE);
            // In both branches the checkbox ends up matching isChoosed(); getSelected() only
            // decides the value set just before that.
            if (cardShopItem.getSelected().equals("0")) {
                holder.id_cb_select_child.setChecked(false);
                holder.id_cb_select_child.setChecked(cardShopItem.isChoosed());
            } else {
                holder.id_cb_select_child.setChecked(true);
                holder.id_cb_select_child.setChecked(cardShopItem.isChoosed());
            }
        } else if (cardShopItem.getStatus().equals("-1")) {
            holder.ll_unit.setVisibility(View.GONE);
            holder.id_cb_select_child.setVisibility(View.GONE);
            holder.shelves.setVisibility(View.VISIBLE);
            holder.sold_out.setVisibility(View.GONE);
            holder.tv_failure_content.setVisibility(View.VISIBLE);
            holder.tv_failure_content.setText("对不起，商品已经下架了");
        }

        // Edit mode is per group: the editing layout takes the place of the normal one, and the
        // product name goes into whichever layout is visible.
        if (groups.get(groupPosition).isEdtor()) {
            holder.id_ll_edtoring.setVisibility(View.VISIBLE);
            holder.id_ll_normal.setVisibility(View.GONE);
            holder.edit_card_shop_name.setText(cardShopItem.getProductName());
        } else {
            holder.id_ll_edtoring.setVisibility(View.GONE);
            holder.id_ll_normal.setVisibility(View.VISIBLE);
            holder.tv_item_shop_name.setText(cardShopItem.getProductName());
        }

        holder.id_cb_select_child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Updates the bean, then hands the positions captured at bind time to checkChild.
                cardShopItem.setChoosed(((CheckBox) view).isChecked());
                holder2.id_cb_select_child.setChecked(((CheckBox) view).isChecked());
                checkInterface.checkChild(groupPosition, childPosition, ((CheckBox) view).isChecked());// 暴露子选接口
            }
        });
        holder.id_iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter does not change the quantity itself; the listener must update the
                // bean and refresh the list.
                modifyCountInterface.doIncrease(groupPosition, childPosition);// 暴露增加接口

            }
        });
        holder.id_iv_reduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                modifyCountInterface.doDecrease(groupPosition, childPosition);// 暴露删减接口

            }
        });
        holder.id_tv_goods_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String mssages = context.getString(R.string.card_title_delete_item);
                // Deletion waits for confirmation: only the positive button dismisses the dialog
                // and then calls childDelete with the bound positions.
                final MessageDialog dialog = new MessageDialog(context, "", mssages);
                dialog.setButtonListener(new SuperDialog.ButtonListener() {

                    @Override
                    public void OnPositiveButtonClickListener(String data) {
                        dialog.dismiss();
                        modifyCountInterface.childDelete(groupPosition, childPosition);// 暴露删除接口
                    }
                });
                dialog.show();
            }
        });
        return convertView;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the adapter-wide flag, which starts false and is not changed by any code in this
     * class.
     */
    public boolean isEditing() {
        return isEdit;
    }

    public interface CheckInterface {

        /**
         * 组选框状态改变触发的事件
         *
         * @param groupPosition 组元素位置
         * @param isChecked     组元素选中与否
         */
        public void checkGroup(int groupPosition, boolean isChecked);

        /**
         * 子选框状态改变时触发的事件
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         * @param isChecked     子元素选中与否
         */
        public void checkChild(int groupPosition, int childPosition, boolean isChecked);
    }

    /**
     * 购物车数量添加、删减接口
     */
    public interface ModifyCountInterface {

        /**
         * 增加操作
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         */
        public void doIncrease(int groupPosition, int childPosition);

        /**
         * 删减操作
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         */
        public void doDecrease(int groupPosition, int childPosition);

        /**
         * 删除子商品接口
         *
         * @param groupPosition 组元素位置
         * @param childPosition 子元素位置
         */
        public void childDelete(int groupPosition, int childPosition);

    }

    /**
     * Receives a group's business id each time a new header view is inflated.
     */
    public interface OnBusinessIdInterface {
        public void OnBusinessIdInterface(String businessId);
    }


    /**
     * Cached in a header view's tag so recycled headers skip the findViewById lookups.
     */
    public static class GroupHolder {
        public CheckBox mCheckBox;

        public TextView tv_shop_name;

        public TextView edit_right;
    }

    /**
     * Cached in a child view's tag; mTextWatcher is kept so it can be removed when the view is
     * rebound.
     */
    public static class ItemHolder {
        CheckBox id_cb_select_child;
        SimpleDraweeView id_iv_logo;
        View rl_card_child, ll_unit;
        TextView tv_item_shop_name;
        LinearLayout id_ll_normal;
        //单价
        TextView id_tv_price;
        TextView id_tv_count_sum;
        TextView tv_failure_content;
        ImageView sold_out;
        ImageView shelves;
        TextView tv_purchase_quantity;
        View view_distribution_mode;
        ImageView id_iv_reduce;
        ImageView id_iv_add;
        EditText id_tv_count_now;
        RelativeLayout id_ll_edtoring;
        TextView edit_card_shop_name;
        ImageView id_tv_goods_delete;
        View view_card_line;
        TextWatcher mTextWatcher;
    }

    /**
     * Called with the group position when a group leaves edit mode with every quantity above zero.
     */
    public interface GroupEdtorListener {
        public void groupEdit(int group);
    }

}
