/*
 * Carries one address with a member id across Android components through Parcelable; the class is
 * marked deprecated. It holds twelve strings: a detail line, six district strings, the address id,
 * contact name, member id, phone and prefer flag. writeToParcel and the Parcel constructor move
 * them in field declaration order, and CREATOR links the two when a Parcel is read back.
 */
package com.milavo.smallbusiness.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description:地址对象
 * 
 */
@Deprecated
public class PreferAddrDTO implements Parcelable {

	private String detail;
	private String district1;
	private String district1Name;
	private String district2;
	private String district2Name;
	private String district3;
	private String district3Name;
	// 地址ID
	private String id;
	// 收货人名字
	private String linkman;
	// 用户ID
	private String memberId;
	// 联系方式
	private String mobile;
	// 1  默认地址
	private String prefer;

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getDistrict1() {
        return district1;
    }

    public void setDistrict1(String district1) {
        this.district1 = district1;
    }

    public String getDistrict1Name() {
        return district1Name;
    }

    public void setDistrict1Name(String district1Name) {
        this.district1Name = district1Name;
    }

    public String getDistrict2() {
        return district2;
    }

    public void setDistrict2(String district2) {
        this.district2 = district2;
    }

    public String getDistrict2Name() {
        return district2Name;
    }

    public void setDistrict2Name(String district2Name) {
        this.district2Name = district2Name;
    }

    public String getDistrict3() {
        return district3;
    }

    public void setDistrict3(String district3) {
        this.district3 = district3;
    }

    public String getDistrict3Name() {
        return district3Name;
    }

    public void setDistrict3Name(String district3Name) {
        this.district3Name = district3Name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Unlike AddressListDTO, prefer has no initial value, so a new instance returns null here
     * until it is set.
     */
    public String getPrefer() {
        return prefer;
    }

    public void setPrefer(String prefer) {
        this.prefer = prefer;
    }

	/**
	 * Returning 0 means the parcel holds no file descriptors or other special objects.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes detail, the six district strings, id, linkman, memberId, mobile and prefer in
	 * declaration order. This order differs from AddressListDTO's, so a parcel written by one
	 * class does not read back correctly through the other's constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.detail);
		dest.writeString(this.district1);
		dest.writeString(this.district1Name);
		dest.writeString(this.district2);
		dest.writeString(this.district2Name);
		dest.writeString(this.district3);
		dest.writeString(this.district3Name);
		dest.writeString(this.id);
		dest.writeString(this.linkman);
		dest.writeString(this.memberId);
		dest.writeString(this.mobile);
		dest.writeString(this.prefer);
	}

	/**
	 * Leaves all twelve fields null.
	 */
	public PreferAddrDTO() {
	}

	/**
	 * Reads the twelve strings in exactly the order writeToParcel wrote them; a missing or extra
	 * read moves every later value into the wrong field.
	 */
	protected PreferAddrDTO(Parcel in) {
		this.detail = in.readString();
		this.district1 = in.readString();
		this.district1Name = in.readString();
		this.district2 = in.readString();
		this.district2Name = in.readString();
		this.district3 = in.readString();
		this.district3Name = in.readString();
		this.id = in.readString();
		this.linkman = in.readString();
		this.memberId = in.readString();
		this.mobile = in.readString();
		this.prefer = in.readString();
	}

	/**
	 * Android looks up this public static field by name to rebuild instances; newArray returns an
	 * array of nulls of the given size.
	 */
	public static final Parcelable.Creator<PreferAddrDTO> CREATOR = new Parcelable.Creator<PreferAddrDTO>() {
		@Override
		public PreferAddrDTO createFromParcel(Parcel source) {
			return new PreferAddrDTO(source);
		}

		@Override
		public PreferAddrDTO[] newArray(int size) {
			return new PreferAddrDTO[size];
		}
	};
}
