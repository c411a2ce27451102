package com.velnovo.kxpadparent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.activity.selfInterface.OnTabActivityResultListener;
import com.velnovo.kxpadparent.fragment.Fg100MainStat;
import com.velnovo.kxpadparent.fragment.Fg200MainApp;
import com.velnovo.kxpadparent.fragment.Fg300MainMoney;
import com.velnovo.xbase.BaseFragmentActivity;

/**
 * The main screen: a tab bar over usage statistics, app lock and account. The title bar opens
 * the profile and the service centres.
 */
public class Act20FMain extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener {

	private final Fragment[] tabs = new Fragment[3];
	private int current = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		((TextView) findViewById(R.id.title)).setText(R.string.app_name);
		View iv_left = findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ActUserInfo.class));
			}
		});
		TextView tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("服务中心");
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ActServiceCenter.class));
			}
		});

		// After a re-creation the fragment manager has restored the tabs; they are reused.
		for (int i = 0; i < tabs.length; i++) {
			tabs[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
		}
		RadioGroup tabBar = (RadioGroup) findViewById(R.id.rg_tab);
		tabBar.setOnCheckedChangeListener(this);
		tabBar.check(R.id.rb_tab_stat);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = checkedId == R.id.rb_tab_app ? 1 : checkedId == R.id.rb_tab_money ? 2 : 0;
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		for (Fragment tab : tabs) {
			if (tab != null && tab != tabs[index]) {
				ft.hide(tab);
			}
		}
		if (tabs[index] == null) {
			tabs[index] = index == 0 ? new Fg100MainStat() : index == 1 ? new Fg200MainApp() : new Fg300MainMoney();
			ft.add(R.id.fl_content, tabs[index], "tab" + index);
		} else {
			ft.show(tabs[index]);
		}
		ft.commit();
		current = index;
	}

	/**
	 * Results of screens that a tab started go to that tab through super; every result then also
	 * goes on to the shown tab when it listens for them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (current >= 0 && tabs[current] instanceof OnTabActivityResultListener) {
			((OnTabActivityResultListener) tabs[current]).onTabActivityResult(requestCode, resultCode, data);
		}
	}
}
