/*
 * Stand-in for the android-wheel library's kankan.wheel.widget.adapters.AbstractWheelTextAdapter: a wheel adapter
 * whose items are texts, shown in a TextView of the given item layout (or in a plain TextView).
 */
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {

	/** 没有条目布局时, 条目是一个TextView */
	private static final int TEXT_VIEW_ITEM_RESOURCE = -1;

	private final Context context;
	private final int itemResourceId;
	private final int itemTextResourceId;
	private final DataSetObservable observable = new DataSetObservable();

	protected AbstractWheelTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE, 0);
	}

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	protected abstract CharSequence getItemText(int index);

	/** 每次显示条目时调用, 子类可改文字样式 */
	protected void configureTextView(TextView view) {
		// In this stub it only centres the text and runs for every item; the library's version
		// also sets a default text colour and size, and applies only to items built as plain
		// TextViews.
		view.setGravity(Gravity.CENTER);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		if (convertView == null) {
			convertView = itemResourceId == TEXT_VIEW_ITEM_RESOURCE ? new TextView(context)
					: LayoutInflater.from(context).inflate(itemResourceId, parent, false);
		}
		TextView textView = itemResourceId == TEXT_VIEW_ITEM_RESOURCE ? (TextView) convertView
				: (TextView) convertView.findViewById(itemTextResourceId);
		textView.setText(getItemText(index));
		configureTextView(textView);
		return convertView;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}

	protected void notifyDataChangedEvent() {
		observable.notifyChanged();
	}
}
