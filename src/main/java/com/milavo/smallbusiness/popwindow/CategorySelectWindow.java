/*
 * Shows interest categories in a grid inside a popup and reports which one the user picks. The
 * constructor builds the adapter before any list is known, so callers must supply the categories
 * and the initial selection through setDatas. A tap marks the cell checked and then passes its
 * index to the optional OnCheckItemListener. The modify cell closes the popup and opens
 * ModifyClassifyActivity.
 */
package com.milavo.smallbusiness.popwindow;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.activity.ModifyClassifyActivity;
import com.milavo.smallbusiness.adapter.FocuseCategoryAdapter;
import com.milavo.smallbusiness.dto.InterestCategory;

import java.util.List;

public class CategorySelectWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    private View mContentView;
    private GridView mGridView;
    private List<InterestCategory> mDatas;// 关注品类
    private FocuseCategoryAdapter mFocuseAdapter;
    private Context mContext;
    private OnCheckItemListener mListener;

    public CategorySelectWindow(Context context) {
        // Inflates the layout with a null parent; the popup fills the screen width, wraps its
        // height and is focusable.
        this(LayoutInflater.from(context).inflate(R.layout.popwindow_category_select, null), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public CategorySelectWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        mContentView = contentView;
        mContext = contentView.getContext();
        // A non-null background is what lets the popup close on touches outside it.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setOutsideTouchable(true);
        initViewsAndEvents();
        initData();
    }

    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }

    private void initViewsAndEvents() {
        mGridView = (GridView) findViewById(R.id.grid_view);
        // mDatas is still null at this point; setDatas later hands the list to the adapter through
        // notifyChanged.
        mFocuseAdapter = new FocuseCategoryAdapter(mContext, mDatas);
        mGridView.setAdapter(mFocuseAdapter);
        mGridView.setOnItemClickListener(this);

        findViewById(R.id.fl_modify_category).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(mContext, ModifyClassifyActivity.class);
                mContext.startActivity(intent);
            }
        });
    }

    private void initData() {

    }

    /**
     * 设置关注品类
     * 
     * @param checkedPosition
     *            选中的内容索引
     */
    public void setDatas(List<InterestCategory> datas, int checkedPosition) {
        this.mDatas = datas;
        mFocuseAdapter.notifyChanged(mDatas);
        // The selection is applied after the adapter is refreshed, so the index refers to the new
        // list.
        setCheckPosition(checkedPosition);
    }
    
    public void setCheckPosition(int checkedPosition) {
        if (mDatas != null) {
            // Out-of-range indexes are ignored: with four categories, -1 or 4 changes nothing and
            // the previous check stays.
            if (checkedPosition >= 0 && checkedPosition < mDatas.size()) {
                mGridView.setItemChecked(checkedPosition, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cell is checked before the callback runs, so the listener sees the grid already
        // updated.
        setCheckPosition(position);
        if (mListener != null) {
            mListener.OnCheckItem(position);
        }
    }

    public interface OnCheckItemListener {
        void OnCheckItem(int position);
    }

    public void setListener(OnCheckItemListener listener) {
        this.mListener = listener;
    }
}
