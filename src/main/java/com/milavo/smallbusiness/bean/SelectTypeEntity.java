/*
 * One option in a picker, holding an int value, a category string and the text to display; it can
 * travel as a Parcelable or through Java serialization, and toString returns the display text.
 */
package com.milavo.smallbusiness.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 选择项(货品分类、车型、配送方式、装货时间)
 */
public class SelectTypeEntity implements Parcelable, Serializable {
	/** 选项的值 */
	private int index;
	/** 选项类别 */
	private String type;
	/** 显示的文字 */
	private String content;

	public SelectTypeEntity() {
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Builds a brace-wrapped text with keys and values written without quotes or escaping; index
	 * 2, type A and content B give {index:2,type:A,content:B}, and a null field appears as the
	 * word null.
	 */
	public String getJsonString() {
		return "{" +
				"index:" + index +
				",type:" + type +
				",content:" + content +
				'}';
	}

	@Override
	public String toString() {
		// Lists that render toString show the display text, or null if content is unset.
		return content;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Written as the int then two strings; the Parcel constructor reads them in the same
		// order.
		dest.writeInt(this.index);
		dest.writeString(this.type);
		dest.writeString(this.content);
	}

	protected SelectTypeEntity(Parcel in) {
		this.index = in.readInt();
		this.type = in.readString();
		this.content = in.readString();
	}

	public static final Creator<SelectTypeEntity> CREATOR = new Creator<SelectTypeEntity>() {
		@Override
		public SelectTypeEntity createFromParcel(Parcel source) {
			return new SelectTypeEntity(source);
		}

		@Override
		public SelectTypeEntity[] newArray(int size) {
			return new SelectTypeEntity[size];
		}
	};
}
