/*
 * Lets an adapter choose a row layout and view type for each item.
 */
package com.milavo.smallbusiness.adapter.base;

public interface MultiItemTypeSupport<T>
{
    int getLayoutId(int itemType, T item);

    int getViewTypeCount();

    int getItemViewType(int position, T item);
}
