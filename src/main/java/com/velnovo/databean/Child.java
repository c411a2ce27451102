/*
 * Carries one service centre's address and phone and lets it travel through a Parcel, for example
 * inside a Parent's list.
 */
package com.velnovo.databean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One service centre of a city.
 */
public class Child implements Parcelable {
	private String address;
	private String phone;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the strings back in this same order, address then phone, so the
		// two must change together.
		dest.writeString(address);
		dest.writeString(phone);
	}

	public static final Creator<Child> CREATOR = new Creator<Child>() {
		@Override
		public Child createFromParcel(Parcel source) {
			Child child = new Child();
			child.address = source.readString();
			child.phone = source.readString();
			return child;
		}

		@Override
		public Child[] newArray(int size) {
			return new Child[size];
		}
	};
}
