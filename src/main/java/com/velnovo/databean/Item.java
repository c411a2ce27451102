/*
 * Describes one list row, either an ITEM or a SECTION by type. It carries two fixed texts and
 * mutable section and list positions, and toString shows text.
 */
package com.velnovo.databean;

public class Item {

	public static final int ITEM = 0;
	public static final int SECTION = 1;

	public final int type;
	public final String text;
	public final String text1;

	public int sectionPosition;
	public int listPosition;

	public Item(int type, String text, String text1) {
		this.type = type;
		this.text = text;
		this.text1 = text1;

	}

	@Override
	public String toString() {
		return text;
	}

}
