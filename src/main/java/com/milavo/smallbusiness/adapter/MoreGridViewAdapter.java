/*
 * Feeds a grid whose cell labels come from the caller's titles array and whose icons come from a
 * fixed array at the same position. The cell at position 3 also shows a number text, but only
 * while a view passed in by the caller is VISIBLE at bind time. Cells are inflated once and reused
 * through a tag holder.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavo.smallbusiness.R;

/**
 * 更多界面gridView的adapter
 *
 */
public class MoreGridViewAdapter extends BaseAdapter {

    /**
     * External view whose visibility, checked at bind time, decides whether the position 3 cell
     * shows the number.
     */
    private View mView;
    private Context mActivity;

    /**
     * titles sets the cell count and labels, number is the text for the position 3 badge, and view
     * controls that badge.
     */
    public MoreGridViewAdapter(Context mContext, String[] titles, String number, View view) {
        this.titles = titles;
        this.number = number;
        mView = view;
        mActivity = mContext;
    }

    @Override
    public int getCount() {
        // Cell count equals the number of titles. Icons are looked up in img_icon at the same
        // positions.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.more_gridview_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.gd_icon);
            holder.info_number = (TextView) convertView.findViewById(R.id.more_tv_num);
            holder.title = (TextView) convertView.findViewById(R.id.gd_text_view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(img_icon[position]);
        holder.title.setText(titles[position]);

        // Only position 3 can show the number. If mView is GONE or INVISIBLE, the badge is hidden,
        // and every other cell always hides it.
        if (position == 3) {
            if (mView.getVisibility() == View.VISIBLE) {
                holder.info_number.setText(number);
                holder.info_number.setVisibility(View.VISIBLE);
            } else {
                holder.info_number.setVisibility(View.GONE);
            }
        } else {
            holder.info_number.setVisibility(View.GONE);
        }

        // Positions 10 and 11 get a white background.
        if (position == 10 || position == 11) {
            convertView.setBackgroundResource(R.color.white);
        }

        return convertView;
    }

    private String[] titles;

    /**
     * Icons listed by grid position in step with titles. The entries for positions 10 and 11 are 0
     * and are passed to setImageResource as is.
     */
    private int[] img_icon = new int[]{R.drawable.icon_more_personaldata, R.drawable.icon_more_top_zhangdan,
            R.drawable.icon_bottom_person_highlight, R.drawable.icon_more_top_msg, R.drawable.icon_more_address,
            R.drawable.icon_more_boxs, R.drawable.icon_more_bus, R.drawable.icon_more_wallet_card,
            R.drawable.icon_more_jianyi, R.drawable.icon_more_share, 0, 0};
    /**
     * Starts as an empty string and is replaced by the constructor argument.
     */
    private String number = "";

    /**
     * Widgets for one grid cell, stored in the cell's tag.
     */
    class ViewHolder {
        public ImageView icon;
        public TextView title, info_number;
    }

}
