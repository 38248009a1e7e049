/*
 * Feeds a wheel picker with the names of UserType entries. It reads the list passed in without
 * copying it, so later changes to that list show in the wheel. clear empties the list and fires a
 * data-changed event, and does nothing when the list is null.
 */
package com.milavo.smallbusiness.adapter;

import android.content.Context;
import android.widget.TextView;

import com.milavo.smallbusiness.dto.UserType;

import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class UnitAdapter extends AbstractWheelTextAdapter{
	
	private List<UserType> data;
	
	public UnitAdapter(Context context, List<UserType> data) {
		super(context);
		this.data = data;
	}
	
	public void clear(){
		if(null!=data){
			data.clear();
			notifyDataChangedEvent();
		}
	}
 
	public UnitAdapter(Context context, int itemResource, int itemTextResource,List<UserType> data) {
		super(context, itemResource, itemTextResource);
		this.data = data;
	}
 
	@Override
	protected void configureTextView(TextView view) {
	}
 
	@Override
	protected CharSequence getItemText(int index) {
		return data.get(index).getNsyUserTypeName();
	}
 
	@Override
	public int getItemsCount() {
		return data.size();
	}	
		
	

}
