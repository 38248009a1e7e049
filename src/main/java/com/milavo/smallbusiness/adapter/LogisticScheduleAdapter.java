package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.milavo.smallbusiness.R;
import com.milavo.smallbusiness.adapter.base.SimpleBaseAdapter;
import com.milavo.smallbusiness.dto.LogisticalSchedule;

/**
 * Draws each LogisticalSchedule entry as one logistics_progress row.
 */
public class LogisticScheduleAdapter extends SimpleBaseAdapter<LogisticalSchedule> {


    public LogisticScheduleAdapter(Context context) {
        // Created with null data, so entries must be supplied later through the base adapter.
        super(context, null);
    }

    @Override
    public int getItemResource() {
        return R.layout.logistics_progress;
    }

    @Override
    public View getItemView(int position, View convertView, ViewHolder holder) {
        LogisticalSchedule listFreight = getItem(position);
        // With a single entry, view_down is made INVISIBLE, which keeps its space. With two or
        // more entries, it is visible on every row.
        holder.getView(R.id.view_down).setVisibility(getCount() == 1 ? View.INVISIBLE : View.VISIBLE);
        if (listFreight.getTransStatusVar() != null) {
            // Position 0 gets its status and time views disabled, while every later row has them
            // enabled. Each field is touched only when its value is non-null.
            holder.getView(R.id.tv_statusVar).setEnabled(position != 0);
            ((TextView) holder.getView(R.id.tv_statusVar)).setText(listFreight.getTransStatusVar());
        }
        if (listFreight.getCreateTime() != null) {
            holder.getView(R.id.tv_time).setEnabled(position != 0);
            ((TextView) holder.getView(R.id.tv_time)).setText(listFreight.getCreateTime());
        }
        return convertView;
    }

}
