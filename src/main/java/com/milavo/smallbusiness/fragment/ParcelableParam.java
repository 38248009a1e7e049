/*
 * Bundles shop, balance and order details into a Parcelable so they can be passed between Android
 * components. The four-argument constructor sets business id, shop name, balance and the password
 * flag. The five-argument constructor also sets orderNo and marks isSellerPlace as true.
 * writeToParcel and the Parcel constructor read and write the same ten fields in the same order,
 * with each boolean stored as one byte.
 */
package com.milavo.smallbusiness.fragment;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableParam implements Parcelable {
	 public String productId;

	 public String businessId;
	
	 public  String shopsName;
	
	 public String mainProduct;
	
	 public String mobile;
	
	 public String marketId;

	 /**
	  * Package-private, so only code in this package can read the balance, password flag and
	  * seller-place flag directly.
	  */
	 double balAvailable;

	 boolean hasPwd;

	public String orderNo;

	boolean isSellerPlace;
	 
	 public ParcelableParam(String businessId, String shopName, double balAvailable, boolean hasPwd) {
		super();
		this.businessId = businessId;
		this.shopsName = shopName;
		this.balAvailable = balAvailable;
		this.hasPwd = hasPwd;
	}

	public ParcelableParam(String businessId, String shopName, double balAvailable, boolean hasPwd, String orderNo) {
		super();
		this.businessId = businessId;
		this.shopsName = shopName;
		this.balAvailable = balAvailable;
		this.hasPwd = hasPwd;
		this.orderNo = orderNo;
		// Only this constructor, or reading from a Parcel, sets the flag to true.
		this.isSellerPlace = true;
	}

	public ParcelableParam() {
		super();
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly; any mismatch shifts every
        // later read.
        dest.writeString(this.productId);
        dest.writeString(this.businessId);
        dest.writeString(this.shopsName);
        dest.writeString(this.mainProduct);
        dest.writeString(this.mobile);
        dest.writeString(this.marketId);
        dest.writeDouble(this.balAvailable);
        // Written as 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte(this.hasPwd ? (byte) 1 : (byte) 0);
        dest.writeString(this.orderNo);
        dest.writeByte(this.isSellerPlace ? (byte) 1 : (byte) 0);
    }

    protected ParcelableParam(Parcel in) {
        this.productId = in.readString();
        this.businessId = in.readString();
        this.shopsName = in.readString();
        this.mainProduct = in.readString();
        this.mobile = in.readString();
        this.marketId = in.readString();
        this.balAvailable = in.readDouble();
        this.hasPwd = in.readByte() != 0;
        this.orderNo = in.readString();
        this.isSellerPlace = in.readByte() != 0;
    }

    /**
     * Android locates this static field by the name CREATOR to rebuild instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<ParcelableParam> CREATOR = new Parcelable.Creator<ParcelableParam>() {
        @Override
        public ParcelableParam createFromParcel(Parcel source) {return new ParcelableParam(source);
        }

        @Override
        public ParcelableParam[] newArray(int size) {
            return new ParcelableParam[size];
        }
    };
}
