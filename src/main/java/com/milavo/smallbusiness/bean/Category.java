/*
 * A product category node that can hold child categories and can travel either as a Parcelable or
 * through Java serialization. Equality and hashing use only categoryId, so two objects with the
 * same id but different names, levels or selection state are equal, and sets and list lookups
 * treat them as one. writeToParcel and the Parcel constructor must keep exactly the same field
 * order.
 */
package com.milavo.smallbusiness.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.List;

/**
 * 商品分类
 */
public class Category implements Parcelable, Serializable {
	private String categoryId;
	private String cateName;
	/** 分类图标 */
	private String typeIcon;
	private String marketId;
	/** 是否已关注 0 否 1 是 */
	private int hasFocused;
	/** 分类级别 */
	private int curLevel;
	/** 子分类 */
	private List<Category> subCategory;
	/**
	 * UI selection state; it travels in the Parcel but plays no part in equals.
	 */
	private boolean selected;

	public Category() {
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public String getTypeIcon() {
		return typeIcon;
	}

	public void setTypeIcon(String typeIcon) {
		this.typeIcon = typeIcon;
	}

	public String getMarketId() {
		return marketId;
	}

	public void setMarketId(String marketId) {
		this.marketId = marketId;
	}

	public int getHasFocused() {
		return hasFocused;
	}

	public void setHasFocused(int hasFocused) {
		this.hasFocused = hasFocused;
	}

	public int getCurLevel() {
		return curLevel;
	}

	public void setCurLevel(int curLevel) {
		this.curLevel = curLevel;
	}

	public List<Category> getSubCategory() {
		return subCategory;
	}

	public void setSubCategory(List<Category> subCategory) {
		this.subCategory = subCategory;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Category category = (Category) o;

		// Two categories whose ids are both null count as equal.
		return categoryId != null ? categoryId.equals(category.categoryId) : category.categoryId == null;
	}

	@Override
	public int hashCode() {
		// Matches equals: a null id hashes to 0, so equal objects always share a hash.
		return categoryId != null ? categoryId.hashCode() : 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.categoryId);
		dest.writeString(this.cateName);
		dest.writeString(this.typeIcon);
		dest.writeString(this.marketId);
		dest.writeInt(this.hasFocused);
		dest.writeInt(this.curLevel);
		// Writes each child through its own writeToParcel, so the whole subtree is sent; a null
		// list is written as a null marker and comes back as null from createTypedArrayList.
		dest.writeTypedList(this.subCategory);
		// The boolean is stored as one byte, 1 for true, and read back as true for any nonzero
		// byte.
		dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
	}

	/**
	 * Reads four strings, two ints, the child list, then the byte, in writeToParcel's order; a
	 * mismatch would shift every later value.
	 */
	protected Category(Parcel in) {
		this.categoryId = in.readString();
		this.cateName = in.readString();
		this.typeIcon = in.readString();
		this.marketId = in.readString();
		this.hasFocused = in.readInt();
		this.curLevel = in.readInt();
		// Uses CREATOR for every child, so nested levels rebuild to any depth.
		this.subCategory = in.createTypedArrayList(Category.CREATOR);
		this.selected = in.readByte() != 0;
	}

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel source) {
			return new Category(source);
		}

		@Override
		public Category[] newArray(int size) {
			return new Category[size];
		}
	};
}
