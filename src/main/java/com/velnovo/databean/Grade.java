package com.velnovo.databean;

/**
 * A grade that packages are sold for; issel "1" marks the student's own.
 */
public class Grade {
	private String id;
	private String name;
	private String issel;

	public Grade(String id, String name, String issel) {
		this.id = id;
		this.name = name;
		this.issel = issel;
	}

	public String getName() {
		return name;
	}
}
