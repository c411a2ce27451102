package com.velnovo.xbase;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens, so that logging out can close them all.
 */
public class ActivityQManager {

	private static final ActivityQManager instance = new ActivityQManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityQManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every open screen. The process stays: a screen started just before (the login
	 * screen after logging out) is not open yet and survives.
	 */
	public void AppExit(Context context) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
