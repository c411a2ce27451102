/*
 * Wraps a list of string maps so it can be passed as one Serializable object. The setter stores
 * the given list itself, not a copy.
 */
package com.velnovo.databean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Serializablelist implements Serializable {
	private ArrayList<HashMap<String, String>> arylist;

	public ArrayList<HashMap<String, String>> getArylist() {
		return arylist;
	}

	public void setArylist(ArrayList<HashMap<String, String>> arylist) {
		this.arylist = arylist;
	}

}
