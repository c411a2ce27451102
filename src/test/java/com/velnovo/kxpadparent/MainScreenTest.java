/*
 * Checks Act20FMain's three tabs. After each tap exactly one visible fragment must remain, of the
 * tab's class. The title bar's two sides open the profile and the service centre. An OK result for
 * request 18 reloads the account, and after a re-creation the restored fragments are reused rather
 * than added again.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.kxpadparent.activity.ActServiceCenter;
import com.velnovo.kxpadparent.activity.ActUserInfo;
import com.velnovo.kxpadparent.activity.BalanceChargeActivity;
import com.velnovo.kxpadparent.fragment.Fg100MainStat;
import com.velnovo.kxpadparent.fragment.Fg200MainApp;
import com.velnovo.kxpadparent.fragment.Fg300MainMoney;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen's tabs, title bar and the results it hands on to the shown tab. */
public class MainScreenTest extends AppTest {

	/**
	 * Reassigned after recreate, so the helpers always act on the live activity.
	 */
	private Act20FMain main;

	/** Taps the tab and waits until its fragment is the one shown. */
	private void tab(int id, Class<? extends Fragment> expected) {
		main.findViewById(id).performClick();
		shown(expected);
	}

	/** Waits until the tab of that class is the only one shown. */
	private void shown(Class<? extends Fragment> expected) {
		// getFragments may list nulls, so they are skipped; passing needs exactly one visible
		// fragment, which catches a previous tab left showing.
		Stub.waitFor(expected.getSimpleName(), () -> {
			List<Fragment> shown = new ArrayList<>();
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f != null && f.isVisible()) {
					shown.add(f);
				}
			}
			return shown.size() == 1 && expected.isInstance(shown.get(0));
		});
	}

	/**
	 * getNextStartedActivity pops the started intent, so each call checks only the activity that
	 * this tap opened.
	 */
	private void opens(int id, Class<? extends Activity> expected) {
		main.findViewById(id).performClick();
		assertEquals(expected.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsTitleBarAndTabResults() {
		ActivityController<Act20FMain> screen = Robolectric.buildActivity(Act20FMain.class,
				shadowOf(Stub.login(Seed.PAD_USER, Seed.PAD_PASSWORD)).getNextStartedActivity()).setup();
		main = screen.get();
		shown(Fg100MainStat.class);
		tab(R.id.rb_tab_app, Fg200MainApp.class);
		tab(R.id.rb_tab_money, Fg300MainMoney.class);
		tab(R.id.rb_tab_stat, Fg100MainStat.class);
		opens(R.id.iv_left, ActUserInfo.class);
		opens(R.id.tv_right, ActServiceCenter.class);

		tab(R.id.rb_tab_money, Fg300MainMoney.class);
		// The first visit to the money tab loads user_index once; the OK result for request 18
		// must trigger the second load.
		Stub.waitFor("account", () -> Stub.calls("user_index") == 1);
		Intent charge = new Intent(main, BalanceChargeActivity.class);
		main.startActivityForResult(charge, 18);
		shadowOf(main).receiveResult(charge, Activity.RESULT_OK, null);
		Stub.waitFor("reload", () -> Stub.calls("user_index") == 2);

		// Re-created (as on a rotation), the screen reuses its restored tabs.
		main = screen.recreate().get();
		// After recreate the money tab is still the shown one; after switching tabs there are
		// still three fragments, so none were duplicated.
		shown(Fg300MainMoney.class);
		tab(R.id.rb_tab_app, Fg200MainApp.class);
		assertEquals(3, main.getSupportFragmentManager().getFragments().size());
	}
}
