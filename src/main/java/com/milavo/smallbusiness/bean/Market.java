/*
 * A trading market with an id and a name that can travel as a Parcelable. toString returns the
 * name, so a list that relies on toString shows the market name, or null if the name is unset.
 */
package com.milavo.smallbusiness.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索结果所在的交易市场
 */
public class Market implements Parcelable {
	private String id;
	private String marketName;

	public String getId() {
		return id;
	}

	public String getMarketName() {
		return marketName;
	}

	@Override
	public String toString() {
		return marketName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as id then name; the Parcel constructor must read them back in the same order.
		dest.writeString(this.id);
		dest.writeString(this.marketName);
	}

	/**
	 * The only constructor is protected and reads from a Parcel, so outside this package and its
	 * subclasses an instance comes through CREATOR.
	 */
	protected Market(Parcel in) {
		this.id = in.readString();
		this.marketName = in.readString();
	}

	public static final Creator<Market> CREATOR = new Creator<Market>() {
		@Override
		public Market createFromParcel(Parcel source) {
			return new Market(source);
		}

		@Override
		public Market[] newArray(int size) {
			return new Market[size];
		}
	};
}
