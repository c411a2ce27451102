/*
 * Covers buying a package. The grade popup in the title bar reloads the package list for the
 * chosen grade, and a confirm popup precedes the charge screen. The chain of results then runs
 * from the success screen through the charge and order screens back to the main screen, which
 * reloads and lists the new package. A grade picked before the prices have loaded leaves the list
 * empty.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.kxpadparent.activity.PackageChargeActivity;
import com.velnovo.kxpadparent.activity.PackageOrderActivity;
import com.velnovo.kxpadparent.activity.TradeFailedActivity;
import com.velnovo.kxpadparent.activity.TradeSuccessActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Buying a package for a grade chosen in the popup. */
public class PackageOrderTest extends AppTest {

	/**
	 * List items are maps; only their "name" entry is read.
	 */
	private static Object name(ListView list, int row) {
		return ((Map<?, ?>) list.getItemAtPosition(row)).get("name");
	}

	/**
	 * Returns the application's most recent popup, used both for the grade picker and for the
	 * confirm dialog.
	 */
	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void aGradePickedBeforeThePricesIsIgnored() {
		Stub.login(Seed.PAD_USER, Seed.PAD_PASSWORD);
		// After Stub.wrongHour and settling, picking a grade must not fill the list, so the grade
		// choice alone loads no packages.
		Stub.wrongHour();
		PackageOrderActivity order = Stub.start(PackageOrderActivity.class);
		Stub.settle();
		order.findViewById(R.id.tv_right).performClick();
		popup().getContentView().findViewById(R.id.rb_set_3).performClick();
		assertEquals(0, ((ListView) order.findViewById(R.id.lv_package)).getCount());
	}

	@Test
	public void gradePopupSwitchesListAndPaidPackageReloadsTheTab() {
		Act20FMain main = Stub.follow(Stub.login(Seed.PAD_USER, Seed.PAD_PASSWORD), Act20FMain.class);
		main.findViewById(R.id.rb_tab_money).performClick();
		Stub.waitFor("user_index", () -> main.findViewById(R.id.tv_play_tc).isEnabled());
		main.findViewById(R.id.tv_play_tc).performClick();
		// Kept so main's result can be delivered with the intent it started.
		Intent toOrder = shadowOf(main).getNextStartedActivityForResult().intent;
		PackageOrderActivity order = Robolectric.buildActivity(PackageOrderActivity.class, toOrder).setup().get();
		ListView list = order.findViewById(R.id.lv_package);
		// The default grade is 中学 (middle school), marked by rb_set_2 in the popup, with two
		// packages.
		Stub.waitFor("subscription", () -> list.getCount() == 2);
		assertEquals("中学", ChargeTest.text(order, R.id.tv_right));
		assertEquals("中学月卡", name(list, 0));

		order.findViewById(R.id.tv_right).performClick();
		PopupWindow grades = popup();
		assertTrue(((CompoundButton) grades.getContentView().findViewById(R.id.rb_set_2)).isChecked());
		// Choosing rb_set_3 closes the popup, retitles the screen 高中 (high school) and reloads the
		// list for that grade.
		grades.getContentView().findViewById(R.id.rb_set_3).performClick();
		assertFalse(grades.isShowing());
		assertEquals("高中", ChargeTest.text(order, R.id.tv_right));
		assertEquals("高中季卡", name(list, 1));

		// Buy asks for confirmation in a popup naming the package before PackageChargeActivity
		// opens.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btn_buy).performClick();
		View dialog = popup().getContentView();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString().contains("高中季卡"));
		dialog.findViewById(R.id.dialog_confirm).performClick();
		PackageChargeActivity charge = Stub.follow(order, PackageChargeActivity.class);
		assertEquals("订单名称: 高中季卡", ChargeTest.text(charge, R.id.tv_order_name));
		// As in ChargeTest, the default status fails the first payment and "9000" makes the second
		// succeed, here for 650 yuan.
		charge.findViewById(R.id.pay_btn).performClick();
		Stub.await(charge, TradeFailedActivity.class);
		PayTask.setNextStatus("9000");
		charge.findViewById(R.id.pay_btn).performClick();
		TradeSuccessActivity paid = Stub.await(charge, TradeSuccessActivity.class);
		assertEquals("订单金额: 650元", ChargeTest.text(paid, R.id.tv_order_price));

		// Each screen finishes when it receives the next one's result, and main must reload
		// user_index exactly once at the end.
		paid.findViewById(R.id.iv_left).performClick();
		shadowOf(charge).receiveResult(paid.getIntent(), shadowOf(paid).getResultCode(), null);
		assertTrue(charge.isFinishing());
		shadowOf(order).receiveResult(charge.getIntent(), shadowOf(charge).getResultCode(), null);
		assertTrue(order.isFinishing());
		int before = Stub.calls("user_index");
		shadowOf(main).receiveResult(toOrder, shadowOf(order).getResultCode(), null);
		Stub.waitFor("reload", () -> Stub.calls("user_index") == before + 1);
		// One package more, the paid one, unused; the unpaid order added none.
		ListView packages = main.findViewById(R.id.pl_balance);
		// Four rows: the three seeded packages plus the paid one, which shows its full 2400
		// available.
		Stub.waitFor("packages", () -> packages.getCount() == 4);
		View added = packages.getAdapter().getView(3, null, packages);
		assertEquals("高中季卡", ((TextView) added.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("2400", ((TextView) added.findViewById(R.id.tv_available_quantity)).getText().toString());
	}
}
