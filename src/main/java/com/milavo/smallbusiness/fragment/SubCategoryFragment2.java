/*
 * Shows a top-level category's second-level categories as a vertical list, each row holding a grid
 * of its third-level categories that the user can follow or unfollow. The top category comes from
 * the fragment arguments or from initData, and its sub-list is copied into SubCategoryAdapter. On
 * bind, each row's grid list gets a synthesized 全部 entry when it is empty, and a trailing batch
 * button when it has two or more entries. Grid taps send single or batch follow requests through
 * ApiCategory. On success the follow flags on those Category objects change, the grid refreshes,
 * and a local broadcast announces the change.
 */
package com.milavo.smallbusiness.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.ThirdCategoryAdapter;
import com.milavo.smallbusiness.api.ApiCategory;
import com.milavo.smallbusiness.api.ApiCategoryImpl;
import com.milavo.smallbusiness.api.SimpleResponseListener;
import com.milavo.smallbusiness.bean.Category;
import com.milavo.smallbusiness.network.ResponseListener;
import com.milavo.smallbusiness.network.ResultBean;
import com.milavo.smallbusiness.util.ListUtils;
import com.milavo.smallbusiness.util.LogUtil;
import com.milavo.smallbusiness.util.SPreferenceUtils;
import com.milavo.smallbusiness.util.ScreenUtils;
import com.milavo.smallbusiness.util.VolleySingleton;

import java.util.ArrayList;
import java.util.List;

public class SubCategoryFragment2 extends BaseFragment {

    /**
     * Argument key under which the caller stores a Serializable Category; onActivityCreated reads
     * it back.
     */
    public static final String KEY_ARGUMENT_CATEGORY = "key_argument_category";

    protected static final String TAG = SubCategoryFragment2.class.getSimpleName();

    /**
     * Joins category ids for the batch calls, so ids 5 and 8 become "5,8".
     */
    private static final String SEPARATOR = ",";

    private SubCategoryAdapter mSubCategoryAdapter;

    private RecyclerView mRecyclerView;

    private ApiCategory mApiCategory;

    /**
     * Read once in initVar and sent with every follow request; this class never refreshes it
     * afterwards.
     */
    private String mUserId;

    public SubCategoryFragment2() {
    }

    @Override
    protected int createView() {
        return R.layout.fragment_sub_category2;
    }

    @Override
    protected void initVar() {
        mUserId = SPreferenceUtils.getInstance().getUserId("");
        mApiCategory = new ApiCategoryImpl();
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        mSubCategoryAdapter = new SubCategoryAdapter(mContext, null);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setAdapter(mSubCategoryAdapter);
    }

    @Override
    protected void initController() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getSerializable returns a copy restored from the Bundle, so follow flags changed later
        // apply to that copy only.
        Category topCategory = (Category) getArguments().getSerializable(
                KEY_ARGUMENT_CATEGORY);
        if (topCategory != null) {
            List<Category> subCategoryList = topCategory.getSubCategory();
            // notifyChanged copies the sub-categories into the adapter's own list; a null sub-list
            // leaves the list empty.
            mSubCategoryAdapter.notifyChanged(subCategoryList);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void initData(Category topCategory) {
        // Before the fragment is attached, the call is logged and dropped, and the adapter keeps
        // its previous rows.
        if (!isAdded()) {
            LogUtil.e(TAG, "SubCategoryFragment2 !isAdded()");
            return;
        }
        if (topCategory != null) {
            List<Category> subCategoryList = topCategory.getSubCategory();
            mSubCategoryAdapter.notifyChanged(subCategoryList);
        }
    }



    private void sendFocuseChangeBroadCast() {
        // Only receivers registered with LocalBroadcastManager in this process for this action are
        // told that some follow state changed; the intent carries no extras.
        final Intent intent = new Intent(
                "com.milavo.smallbusiness.ACTION_CATEGORY_CHANGE");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(mContext);
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops queued requests tagged with TAG, the tag passed with every focus call below, so
        // their listeners do not run after the fragment is gone.
        VolleySingleton.getInstance().getRequestQueue().cancelAll(TAG);
    }



    private void showPopWindow(View anchorView, String name) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.custom_popwindow, null);
        TextView tvName = (TextView) view.findViewById(R.id.text);
        tvName.setText(name);

        // 创建可获得焦点的PopupWindow对象
        final PopupWindow pop = new PopupWindow(view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ScreenUtils.dpToPxInt(mContext, 40.0F), true);
        // 需要设置一下此参数，点击外边可消失
        pop.setBackgroundDrawable(new BitmapDrawable());
        // The popup is 40dp tall and showAsDropDown places it below the anchor's bottom edge.
        // Moving it up by the anchor height plus 45dp puts its top 45dp above the anchor's top, so
        // it ends 5dp above the anchor.
        int xoff = 0;
        int yoff = -(anchorView.getHeight() + ScreenUtils.dpToPxInt(
                mContext, 45.0F));
        pop.showAsDropDown(anchorView, xoff, yoff);
    }

    /**
     * Holds one second-level row: its name, a label view, and the grid of third-level entries.
     */
    public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvCateName;

        final TextView mTvCateAll;

        final GridView mGridView;

        SubCategoryViewHolder(View view) {
            super(view);
            mTvCateName = (TextView) view.findViewById(R.id.tv_cate_name);
            mTvCateAll = (TextView) view.findViewById(R.id.tv_cate_all);
            mGridView = (GridView) view.findViewById(R.id.grid_view);
        }
    }

    /**
     * Binds second-level categories to rows and handles the follow actions of each row's grid.
     */
    private class SubCategoryAdapter extends
            RecyclerView.Adapter<SubCategoryViewHolder> {

        private List<Category> mList;

        private final Context mContext;

        public SubCategoryAdapter(Context context, List<Category> list) {
            this.mContext = context;
            mList = new ArrayList<Category>();
            // The fragment passes null, so the adapter starts with its own empty list, which
            // notifyChanged later refills.
            this.mList = (null == list) ? new ArrayList<Category>() : list;
        }

        @Override
        public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
            View view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_sub_category2, parent, false);
            return new SubCategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(SubCategoryViewHolder holder,
                                     final int position) {
            // A new ThirdCategoryAdapter and new grid listeners are created on every bind, so each
            // one closes over the list and item for this position only.
            final Category item = mList.get(position);

            holder.mTvCateName.setText(item.getCateName());

            // The order matters here. The list is first made non-empty, then it may gain the batch
            // button that the click handlers expect at the end.
            final List<Category> list = shouldAddThirdCategory(item);
            addAllCategoryButton(list);

            final ThirdCategoryAdapter adapter = new ThirdCategoryAdapter(
                    mContext, list);
            if (!ListUtils.isEmpty(list)) {
                holder.mGridView.setAdapter(adapter);
            }

            holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Category optionCategory = (Category) adapter.getItem(position);
                    // View type 0 is handled as one category with a single request; any other type
                    // is treated as the batch button.
                    if (adapter.getItemViewType(position) == 0) {
                        // A flag of 0 means not followed, so tapping it follows; any other value
                        // sends an unfollow.
                        if (optionCategory.getHasFocused() == 0) {
                            addCategoryFocuse(adapter, list, optionCategory);
                        } else {
                            cancelCategoryFocuse(adapter, list, optionCategory);
                        }
                    } else {
                        // On the batch button, a flag of 1 means everything was followed, so the
                        // tap unfollows all of them.
                        if (optionCategory.getHasFocused() == 1) {
                            batchCancelCategoryFocus(adapter, list, optionCategory);
                        } else {
                            batchAddCategoryFocus(adapter, list, optionCategory);
                        }
                    }
                }
            });

            holder.mGridView
                    .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent,
                                                       View view, int position, long id) {
                            // Only view type 0 shows a popup with the full name and consumes the
                            // long press; other entries return false.
                            boolean isHandled = false;
                            Category optionCategory = (Category) adapter.getItem(position);
                            if (adapter.getItemViewType(position) == 0) {
                                showPopWindow(view, optionCategory.getCateName());
                                isHandled = true;
                            }
                            return isHandled;
                        }
                    });
        }

        /**
         * 获取第三级分类列表
         * 如果第三级分类列表为空，则使用二级分类自身做成“全部”分类
         */
        private List<Category> shouldAddThirdCategory(Category item) {
            // The returned list is never null or empty. An empty sub-list gains one entry that
            // stands for the second-level category itself.
            List<Category> list = item.getSubCategory();
            if (list == null || list.isEmpty()) {
                list = (list == null) ? new ArrayList<Category>() : list;
                item.setSubCategory(list);
                Category c = new Category();
                c.setCateName("全部");
                c.setHasFocused(item.getHasFocused());
                // 当点击 全部 时，需要把当前二级分类id传给后台
                c.setCategoryId(item.getCategoryId());
                // Level 2 marks this synthesized entry. Because the list then holds only this one
                // entry, addAllCategoryButton adds no batch button.
                c.setCurLevel(2);
                list.add(c);
            }
            return list;
        }

        /**
         * 在第三级分类中添加“全部”按钮（如果之前没有，并且至少有两个分类）
         */
        private void addAllCategoryButton(List<Category> list) {
            // With zero or one entries a batch button would be pointless, so none is added.
            if (list == null || list.size() <= 1) {
                return;
            }
            Category allButton = list.get(list.size() - 1);
            // The batch button has level -1, so it is only added when the last entry has a
            // positive level. If the same list is bound again, its last entry is already the
            // button, and no second one is added.
            if (allButton.getCurLevel() > 0) {
                Category allButton2 = new Category();
                allButton2.setCurLevel(-1);
                list.add(allButton2);
                changeAllCategoryButton(list);
            }
        }

        /**
         * 合理设置“全部”按钮的名字和关注状态
         */
        private void changeAllCategoryButton(List<Category> list) {
            if (list == null || list.size() <= 1) {
                return;
            }
            // Only acts when the last entry is the level -1 batch button.
            Category allButton = list.get(list.size() - 1);
            if (allButton.getCurLevel() < 0) {
                boolean isFocusedAll = true;
                // Checks every entry but the last one. For entries with flags 1, 1, 0 plus the
                // button, the button gets flag 0 and 关注全部; for flags 1, 1 plus the button, it gets
                // flag 1 and 取消全部.
                for (int i = 0; i < list.size() - 1; i++) {
                    Category category = list.get(i);
                    if (category.getHasFocused() == 0) {
                        // 只要有一个没有被关注，isFocusedAll即为false
                        isFocusedAll = false;
                        break;
                    }
                }
                if (isFocusedAll) {
                    allButton.setHasFocused(1);
                    allButton.setCateName("取消全部");
                } else {
                    allButton.setHasFocused(0);
                    allButton.setCateName("关注全部");
                }
            }
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        /**
         * Copies the elements into the adapter's own list rather than keeping the caller's list;
         * null clears all rows.
         */
        public void notifyChanged(List<Category> list) {
            mList.clear();
            if (list != null) {
                mList.addAll(list);
            }
            notifyDataSetChanged();
        }

        /**
         * 添加关注
         */
        private void addCategoryFocuse(final BaseAdapter adapter,
                                       final List<Category> list, final Category optionCategory) {
            ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // The flag changes only after the server accepts the request, then the batch
                    // button label is recomputed from all entries.
                    optionCategory.setHasFocused(1);
                    changeAllCategoryButton(list);
                    adapter.notifyDataSetChanged();
                    sendFocuseChangeBroadCast();
                }

                @Override
                public void onError(ResultBean msg) {
                    showToast(R.string.category_focus_fail_message);
                }
            };
            // On failure only a toast is shown, and the entry's flag and the grid stay as they
            // were.
            mApiCategory.addFocuse(mUserId,
                    optionCategory.getCategoryId(), listener, TAG);
        }

        /**
         * 取消关注
         */
        private void cancelCategoryFocuse(final BaseAdapter adapter,
                                          final List<Category> list, final Category optionCategory) {
            ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
                @Override
                public void onSuccess(Object data) {
                    showToast(R.string.category_cancel_focus_success_message);
                    // Same flow as following, but flag 0 is set and a success toast is also shown.
                    optionCategory.setHasFocused(0);
                    changeAllCategoryButton(list);
                    adapter.notifyDataSetChanged();
                    sendFocuseChangeBroadCast();
                }

                @Override
                public void onError(ResultBean msg) {
                    showToast(R.string.category_cancel_focus_fail_message);
                }
            };
            mApiCategory.cancelFocuse(mUserId,
                    optionCategory.getCategoryId(), listener, TAG);
        }

        private void batchAddCategoryFocus(final BaseAdapter adapter,
                                           final List<Category> categoryList, final Category optionCategory) {
            final List<Category> todoList = new ArrayList<>();
            // The last entry is skipped as the batch button. For entries A(0), B(1), C(0) plus the
            // button, A and C are sent as "idA,idC".
            for (int i = 0; i < categoryList.size() - 1; i++) {
                Category c = categoryList.get(i);
                if (c.getHasFocused() == 0) {
                    todoList.add(categoryList.get(i));
                }
            }
            // If everything is already followed, no request is sent and nothing on screen changes.
            if (ListUtils.isEmpty(todoList)) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < todoList.size(); i++) {
                if (i != 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(todoList.get(i).getCategoryId());
            }
            String categoryIds = sb.toString();

            ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // Only the entries actually sent are marked, and the button is set directly
                    // instead of through changeAllCategoryButton.
                    for (Category c : todoList) {
                        c.setHasFocused(1);
                    }

                    optionCategory.setHasFocused(1);
                    optionCategory.setCateName("取消全部");

                    adapter.notifyDataSetChanged();
                    sendFocuseChangeBroadCast();
                }

                @Override
                public void onError(ResultBean msg) {
                    showToast(R.string.category_focus_fail_message);
                }
            };
            mApiCategory.batchAddFocus(mUserId, categoryIds, listener, TAG);
        }

        private void batchCancelCategoryFocus(final BaseAdapter adapter,
                                              final List<Category> categoryList, final Category optionCategory) {
            // Mirrors batchAddCategoryFocus: gathers the followed entries other than the button
            // and unfollows them in one request.
            final List<Category> todoList = new ArrayList<>();
            for (int i = 0; i < categoryList.size() - 1; i++) {
                if (categoryList.get(i).getHasFocused() == 1) {
                    todoList.add(categoryList.get(i));
                }
            }
            if (ListUtils.isEmpty(todoList)) {
                return;
            }

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < todoList.size(); i++) {
                if (i != 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(todoList.get(i).getCategoryId());
            }
            String categoryIds = sb.toString();

            ResponseListener<Object> listener = new SimpleResponseListener<Object>() {
                @Override
                public void onSuccess(Object data) {
                    // On success the sent entries and the button all become flag 0, and the button
                    // shows 关注全部.
                    for (Category c : todoList) {
                        c.setHasFocused(0);
                    }

                    optionCategory.setHasFocused(0);
                    optionCategory.setCateName("关注全部");

                    adapter.notifyDataSetChanged();
                    showToast(R.string.category_cancel_focus_success_message);
                    sendFocuseChangeBroadCast();
                }

                @Override
                public void onError(ResultBean msg) {
                    showToast(R.string.category_cancel_focus_fail_message);
                }
            };
            // A failure leaves every flag unchanged and only shows the failure toast.
            mApiCategory.batchCancelFocus(mUserId, categoryIds, listener, TAG);
        }
    }

}
