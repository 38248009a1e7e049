/*
 * Stand-in for the android-wheel library's kankan.wheel.widget.adapters.WheelViewAdapter: gives the wheel its
 * item views and tells it when the items change.
 */
package kankan.wheel.widget.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {

	int getItemsCount();

	/** 第index项的View, index越界时返回null */
	View getItem(int index, View convertView, ViewGroup parent);

	void registerDataSetObserver(DataSetObserver observer);

	void unregisterDataSetObserver(DataSetObserver observer);
}
