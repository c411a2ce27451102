package com.velnovo.xbase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.velnovo.util.LogX;

/**
 * Base of the plain screens: mContext is the activity itself, and every open screen is kept by
 * ActivityQManager so that logging out can close them all.
 */
public class BaseActivity extends Activity {

	protected Context mContext;
	protected LogX logx = LogX.getLogger();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		ActivityQManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityQManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
