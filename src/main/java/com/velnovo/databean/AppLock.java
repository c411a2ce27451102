/*
 * Holds one app's record from the server as plain strings: its icon address, id, module, name,
 * lock status and user, with a getter and setter for each and no checks on the values.
 */
package com.velnovo.databean;

/**
 * One app on the pad and its lock status ("lock" or "unlock").
 */
public class AppLock {
	private String iconurl;
	private String id;
	private String module;
	private String name;
	/**
	 * The setter accepts any string; nothing here limits it to the two documented values.
	 */
	private String status;
	private String user;

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
