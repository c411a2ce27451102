/*
 * Drives point-card purchases end to end under Robolectric. Each test logs in through Stub, opens
 * the charge screen and follows each payment to its failed or success screen. Robolectric does not
 * deliver activity results by itself, so each result is passed back with receiveResult: success
 * screen to charge screen to main screen. The main screen then reloads the account and its points
 * are checked. The last test calls AliPay directly and checks which PayResult code each PayTask
 * status maps to.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velnovo.component.pay.PayResult;
import com.velnovo.component.pay.ali.AliPay;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.kxpadparent.activity.BalanceChargeActivity;
import com.velnovo.kxpadparent.activity.TradeFailedActivity;
import com.velnovo.kxpadparent.activity.TradeSuccessActivity;
import com.velnovo.kxpadparent.wxapi.WXPayEntryActivity;
import com.velnovo.util.MD5Util;
import com.velnovo.view.MutexGroup;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Buying a point card with Alipay or WeChat. */
public class ChargeTest extends AppTest {

	/**
	 * Package-private and static because MoneyTest and PackageOrderTest reuse it; the view must be
	 * a TextView or the cast throws.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * getChildAt indexes laid-out children, so position matches the adapter position only while
	 * the grid shows from its first card, as it does with three cards.
	 */
	private static TextView card(GridView grid, int position) {
		return (TextView) grid.getChildAt(position).findViewById(R.id.tv_txt);
	}

	@Test
	public void cardSelectionMovesTheBillAndAliPayEndsUnpaidUnlessPaid() {
		Act20FMain main = Stub.follow(Stub.login(Seed.PAD_USER, Seed.PAD_PASSWORD), Act20FMain.class);
		main.findViewById(R.id.rb_tab_money).performClick();
		// The charge button is tapped only once it is enabled, a wait that the label ties to the
		// user_index load.
		Stub.waitFor("user_index", () -> main.findViewById(R.id.tv_play_money).isEnabled());
		main.findViewById(R.id.tv_play_money).performClick();
		// The charge screen is built from the exact intent the main screen started for a result,
		// so the same intent can later carry the result back to main.
		BalanceChargeActivity charge = Robolectric.buildActivity(BalanceChargeActivity.class,
				shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
		GridView grid = charge.findViewById(R.id.gv_card);
		// With three cards loaded and none tapped, the first card is preselected and the total
		// reads 30 yuan.
		Stub.waitFor("cards", () -> grid.getCount() == 3);
		assertEquals("共需支付: 30元", text(charge, R.id.total_price_tv));
		// Selecting position 1 should move the highlight and the bill to the second card; idleFor
		// lets the adapter redraw before the selected state and text colour are read.
		grid.performItemClick(null, 1, 1);
		Stub.idleFor(100);
		assertTrue(card(grid, 1).isSelected());
		assertFalse(card(grid, 0).isSelected());
		assertNotEquals(card(grid, 0).getCurrentTextColor(), card(grid, 1).getCurrentTextColor());
		assertEquals("共需支付: 50元", text(charge, R.id.total_price_tv));

		// With PayTask's default status the first payment ends on TradeFailedActivity; setting
		// "9000" makes the second one succeed, and the count of 2 shows each tap posts one order.
		charge.findViewById(R.id.pay_btn).performClick();
		Stub.await(charge, TradeFailedActivity.class);
		PayTask.setNextStatus("9000");
		charge.findViewById(R.id.pay_btn).performClick();
		TradeSuccessActivity paid = Stub.await(charge, TradeSuccessActivity.class);
		assertEquals(2, Stub.calls("https /ParentClient/parent_payment_alipay"));
		assertEquals("订单名称: 500点", text(paid, R.id.tv_order_name));
		assertEquals("订单金额: 50元", text(paid, R.id.tv_order_price));

		// Backing out of the success screen sets a result that finishes the charge screen; the
		// charge screen's result then makes main reload user_index exactly once.
		paid.findViewById(R.id.iv_left).performClick();
		shadowOf(charge).receiveResult(paid.getIntent(), shadowOf(paid).getResultCode(), null);
		assertTrue(charge.isFinishing());
		// The count is taken just before the result so the wait checks for one new reload, not an
		// absolute number.
		int before = Stub.calls("user_index");
		shadowOf(main).receiveResult(charge.getIntent(), shadowOf(charge).getResultCode(), null);
		Stub.waitFor("reload", () -> Stub.calls("user_index") == before + 1);
		// The paid 500 card reached the account; the unpaid order before it added nothing.
		Stub.waitFor("points", () -> "760".equals(text(main, R.id.tv_stu_money)));
	}

	/**
	 * Without WeChat installed, a tap on pay only shows a "WeChat not installed" toast, and the
	 * Alipay option is expected to be disabled afterwards.
	 */
	@Test
	public void weChatNeedsTheAppAndItsReplyReachesTheChargeScreen() {
		Act20FMain main = Stub.follow(Stub.login(Seed.PAD_USER, Seed.PAD_PASSWORD), Act20FMain.class);
		BalanceChargeActivity charge = Stub.start(BalanceChargeActivity.class);
		Stub.waitFor("cards", () -> ((GridView) charge.findViewById(R.id.gv_card)).getCount() > 0);
		charge.findViewById(R.id.rl_wx).performClick();
		charge.findViewById(R.id.pay_btn).performClick();
		Stub.waitFor("not installed", () -> "没有安装微信".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(charge.findViewById(R.id.rb_ali).isEnabled());

		// installWithReply sets the reply the next WXPayEntryActivity receives; reply 0 leads to
		// the success screen for the preselected 300-point card, and the entry screen finishes
		// itself.
		WXAPIFactory.installWithReply(0);
		charge.findViewById(R.id.pay_btn).performClick();
		WXPayEntryActivity entry = Stub.await(charge, WXPayEntryActivity.class);
		assertEquals("订单名称: 300点", text(Stub.await(charge, TradeSuccessActivity.class), R.id.tv_order_name));
		assertTrue(entry.isFinishing());

		// Reply -2 ends with a "payment cancelled" toast while the WeChat option stays checked.
		WXAPIFactory.installWithReply(-2);
		charge.findViewById(R.id.pay_btn).performClick();
		Stub.await(charge, WXPayEntryActivity.class);
		Stub.waitFor("cancelled", () -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.id.rb_wx, ((MutexGroup) charge.findViewById(R.id.mg_pay)).getCheckedRadioButtonId());
		// The account holds the paid 300 card only.
		main.findViewById(R.id.rb_tab_money).performClick();
		// 560 is the seeded 260 points plus the one paid 300 card; the earlier 760 in the other
		// test is 260 plus 500.
		Stub.waitFor("points", () -> "560".equals(text(main, R.id.tv_stu_money)));
	}

	/**
	 * Wraps payInfo as {"payInfo": ...}, as AliPay.pay reads it. The callback stores into an
	 * AtomicReference because it may run on another thread, and the wait polls until a result
	 * arrives.
	 */
	private static int aliPay(Activity a, String payInfo, String status) throws Exception {
		PayTask.setNextStatus(status);
		AtomicReference<PayResult> result = new AtomicReference<>();
		new AliPay(a).pay(new JSONObject().put("payInfo", payInfo).toString(), result::set);
		Stub.waitFor("pay result", () -> result.get() != null);
		return result.get().getCode();
	}

	@Test
	public void aliPayResultFollowsStatusAndRefusesABadSignature() throws Exception {
		// A bare Activity is enough context for AliPay.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		String order = "out_trade_no=\"SO1\"&subject=\"300点\"&total_fee=\"30\"";
		// The sign field carries the MD5 of exactly the order text before it.
		String signed = order + "&sign=\"" + MD5Util.MD5(order) + "\"";
		// Statuses map to codes 9000 to 1, 8000 to 2 and 6001 to 6. A sign computed over different
		// text gives 4 even with 9000, while an order with no sign at all still gives 1.
		assertEquals(1, aliPay(a, signed, "9000"));
		assertEquals(2, aliPay(a, signed, "8000"));
		assertEquals(6, aliPay(a, signed, "6001"));
		assertEquals(4, aliPay(a, order + "&sign=\"" + MD5Util.MD5(order + "x") + "\"", "9000"));
		assertEquals(1, aliPay(a, order, "9000"));
	}
}
