/*
 * Logs in as the user with a pad, opens the app-lock tab, and compares the list and its "已锁定N应用"
 * counter with the lock status that StatTest.ret reads from the server for KX0001. open() sets
 * main, list and count, which tap() and the asserts use, so each test calls it first. The tests
 * cover locking by row tap and unlocking by icon tap, refusal after the stored pad code changes, a
 * pull-to-refresh that empties the list, and a user whose tab shows no data.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovo.databean.AppLock;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.util.PreferencesUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppLockTest extends AppTest {

	private Act20FMain main;
	private ListView list;
	private TextView count;

	/** Logs in and opens the app tab; waits for its first answer. */
	private void open(String user, String pwd) {
		main = Stub.follow(Stub.login(user, pwd), Act20FMain.class);
		main.findViewById(R.id.rb_tab_app).performClick();
		// Either counter text or a visible no-data view means the first answer has been applied;
		// count is assigned inside the condition.
		Stub.waitFor("lock status", () -> (count = (TextView) main.findViewById(R.id.textView2)) != null
				&& (count.length() > 0 || main.findViewById(R.id.no_data_tv).getVisibility() == View.VISIBLE));
		list = (ListView) main.findViewById(R.id.lv_app_lock);
	}

	private static String status(int row) throws Exception {
		// The status is reread from the server on every call, so it reflects earlier taps.
		return StatTest.ret("getLockStatus", "KX0001").getJSONArray("status").getJSONObject(row).getString("status");
	}

	/** Taps the row (or its lock icon) and waits for the toast. */
	private void tap(int row, boolean icon, String toast) {
		ShadowToast.reset();
		// A fresh row view is built from the adapter rather than taken from the screen, so the row
		// need not be laid out. The icon has its own click handler, while a row tap goes through
		// performItemClick.
		View v = list.getAdapter().getView(row, null, list);
		if (icon) {
			v.findViewById(R.id.iv_app_lock).performClick();
		} else {
			list.performItemClick(v, row, row);
		}
		// Toasts are reset before the tap, so an older toast with the same text cannot satisfy the
		// wait.
		Stub.waitFor(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void listsThePadsAppsAndLocksThemOnTheServer() throws Exception {
		open(Seed.PAD_USER, Seed.PAD_PASSWORD);
		JSONArray apps = StatTest.ret("getLockStatus", "KX0001").getJSONArray("status");
		assertEquals(apps.length(), list.getAdapter().getCount());
		int locked = 0;
		for (int i = 0; i < apps.length(); i++) {
			assertEquals(apps.getJSONObject(i).getString("name"), ((AppLock) list.getAdapter().getItem(i)).getName());
			locked += apps.getJSONObject(i).getString("status").equals("lock") ? 1 : 0;
		}
		assertEquals("已锁定" + locked + "应用", count.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.no_data_tv).getVisibility());
		// Row images arrive after the rows, so the test waits, idling between checks, until the
		// first visible row has a drawable.
		Stub.waitFor("icon", () -> {
			Stub.idleFor(20);
			return list.getChildCount() > 0 && ((ImageView) list.getChildAt(0).findViewById(R.id.iv_app_img)).getDrawable() != null;
		});

		// Row 0 starts unlocked and row 2 locked, so the counter goes up by one and then back to
		// its starting value.
		tap(0, false, "锁定成功");
		assertEquals("lock", status(0));
		assertEquals("已锁定" + (locked + 1) + "应用", count.getText().toString());
		tap(2, true, "解锁成功");
		assertEquals("unlock", status(2));
		assertEquals("已锁定" + locked + "应用", count.getText().toString());

		int asked = Stub.calls("getLockStatus");
		// The drag goes down 200 from y 10 to 210 on the list's parent, the pull-to-refresh view.
		// A reload shows up as the server's getLockStatus count rising above the earlier value.
		Stub.drag((View) list.getParent(), 10, 210);
		Stub.waitFor("reload", () -> Stub.calls("getLockStatus") > asked);
	}

	@Test
	public void aRefusalLeavesTheAppAsItWas() throws Exception {
		open(Seed.PAD_USER, Seed.PAD_PASSWORD);
		// The pad code stored since the list came (as a rebind stores it) no longer signs for its
		// apps, so the lock server refuses both ways.
		PreferencesUtil.putString("login_pad_code", "KX0002", main);
		tap(0, false, "锁定失败");
		tap(2, true, "解锁失败");
		assertEquals("unlock", status(0));
		assertEquals("lock", status(2));
		// Both requests failed, so the counter stays at its starting value of one locked app.
		assertEquals("已锁定1应用", count.getText().toString());
	}

	@Test
	public void aRefreshWithoutAppsEmptiesTheList() {
		open(Seed.PAD_USER, Seed.PAD_PASSWORD);
		Stub.waitFor("rows", () -> {
			Stub.idleFor(20);
			return list.getChildCount() > 0;
		});
		// Now bound to a pad without apps, as a rebind stores its code.
		PreferencesUtil.putString("login_pad_code", "KX0004", main);
		Stub.drag((View) list.getParent(), 10, 210);
		// Two calls means the first load plus this refresh.
		Stub.waitFor("refresh", () -> Stub.calls("getLockStatus") == 2);
		// Waits for the app to finish handling the answer before the asserts.
		Stub.settle();
		assertEquals(0, list.getCount());
		assertEquals("已锁定0应用", count.getText().toString());
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_tv).getVisibility());
	}

	@Test
	public void aPadWithoutAppsShowsNoData() {
		open("13800000004", "444444");
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_data_tv).getVisibility());
	}
}
