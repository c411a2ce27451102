/*
 * Carries a city's name and its list of Child centres and lets them travel through a Parcel, with
 * each Child written by its own writeToParcel.
 */
package com.velnovo.databean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A city and its service centres.
 */
public class Parent implements Parcelable {
	private String name;
	/**
	 * Starts as an empty list so that createFromParcel can fill it with readTypedList, which fills
	 * a list that already exists.
	 */
	private List<Child> item = new ArrayList<Child>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Child> getItem() {
		return item;
	}

	public void setItem(List<Child> item) {
		this.item = item;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeTypedList(item);
	}

	public static final Creator<Parent> CREATOR = new Creator<Parent>() {
		@Override
		public Parent createFromParcel(Parcel source) {
			Parent parent = new Parent();
			parent.name = source.readString();
			// Reads the name first, in the order writeToParcel wrote it.
			source.readTypedList(parent.item, Child.CREATOR);
			return parent;
		}

		@Override
		public Parent[] newArray(int size) {
			return new Parent[size];
		}
	};
}
