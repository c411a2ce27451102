/*
 * Bean for one grade's price list: the grade's id, name and issel flag as strings, plus its
 * packages as a list of string maps, one map a package, each with a plain getter and setter.
 */
package com.velnovo.databean;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A grade with the packages on sale for it.
 */
public class PacketPrice {
	private String id;
	private String name;
	private String issel;
	private ArrayList<HashMap<String, String>> subAryLst;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIssel() {
		return issel;
	}

	public void setIssel(String issel) {
		this.issel = issel;
	}

	public ArrayList<HashMap<String, String>> getSubAryLst() {
		return subAryLst;
	}

	public void setSubAryLst(ArrayList<HashMap<String, String>> subAryLst) {
		this.subAryLst = subAryLst;
	}
}
