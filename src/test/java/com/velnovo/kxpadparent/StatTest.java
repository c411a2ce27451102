/*
 * Tests the main screen's day, week and month stat pages, which sit in a ViewPager with a tab
 * strip above it. `page` logs in, follows to the main screen and waits until the chosen page is
 * laid out. `ret` asks the server itself for the same data, so the tests can compare it with what
 * the page shows. `tap` and `drawn` drive and capture the pie view. `whileRequestsWait` lets a
 * test hold the app's HTTP requests while the activity goes away, then answer them.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovo.adapter.FgPagerAdapter;
import com.loopj.android.http.AsyncHttpClient;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.AppUtil;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give real pixels, so two pie drawings can be compared with `sameAs`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatTest extends AppTest {

	/** Logs in and gives the main screen's stat page (0 day, 1 week, 2 month) once it is laid out. */
	static Fragment page(String user, String pwd, int index) {
		return page(Stub.follow(Stub.login(user, pwd), Act20FMain.class), index);
	}

	static Fragment page(Act20FMain main, int index) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
		// The pager's adapter is only set once the main screen has built its pages.
		Stub.waitFor("stat pages", () -> pager.getAdapter() != null);
		Fragment page = ((FgPagerAdapter) pager.getAdapter()).getItem(index);
		Stub.waitFor("stat page", () -> {
			// Each poll runs 20 ms of looper clock so delayed layout tasks get to run; a width
			// above 0 means the page is laid out and tap coordinates computed from it are
			// meaningful.
			Stub.idleFor(20);
			return page.getView() != null && page.getView().getWidth() > 0;
		});
		return page;
	}

	/** The stand-in's "ret" for a stats or lock call on the pad, signed as the app signs it. */
	static JSONObject ret(String call, String pad) throws Exception {
		// Token and signature are made as the app makes them, so the server answers with the data
		// the page was given.
		String token = AppUtil.getToken(pad);
		return new JSONObject(Stub.call("GET", "/controller/app/" + call + "?param=" + URLEncoder.encode("{user:\"" + pad
				+ "\"}", "UTF-8") + "&token=" + token + "&signature=" + AppUtil.getSignature(token))).getJSONObject("ret");
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// DOWN and UP with the same time and point read as a tap, not a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static Bitmap drawn(View v) {
		// The view must be laid out first; a zero width or height makes `createBitmap` throw.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	@Test
	public void dayWeekMonthPagesShowTheServersDurations() throws Exception {
		Fragment page = page(Seed.PAD_USER, Seed.PAD_PASSWORD, 0);
		View day = page.getView();
		// The tab strip is the first child of the horizontal scroll view, found from the pager's
		// parent because the day view's parent is the pager.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) ((View) day.getParent().getParent()).findViewById(R.id.mColumnHorizontalScrollView)).getChildAt(0);
		String[] titles = {"当日统计", "本周统计", "本月统计"};
		for (int i = 0; i < 3; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
			// Only the day tab starts selected.
			assertEquals(i == 0, tabs.getChildAt(i).isSelected());
		}

		JSONArray rows = ret("getDurations", "KX0001").getJSONArray("day");
		ListView list = (ListView) day.findViewById(R.id.lv_app_statistics);
		assertEquals(rows.length(), list.getAdapter().getCount());
		int total = 0;
		for (int i = 0; i < rows.length(); i++) {
			total += rows.getJSONObject(i).getInt("duration");
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			assertEquals(rows.getJSONObject(i).getString("module"), row.get("module"));
			assertEquals(rows.getJSONObject(i).getString("duration"), row.get("duration"));
		}
		// The page's "total" argument is the sum of every row's duration.
		assertEquals(total, page.getArguments().getInt("total"));
		assertEquals(View.GONE, day.findViewById(R.id.view_no_content).getVisibility());

		// A tap just clockwise of the top lies in the first slice; the corner lies outside the pie.
		View pie = day.findViewById(R.id.pie_view);
		TextView text = (TextView) day.findViewById(R.id.textView);
		// Two pixels right of centre and a quarter of the shorter side above it; for a 300×200 pie
		// that is (152, 50).
		tap(pie, pie.getWidth() / 2f + 2, pie.getHeight() / 2f - Math.min(pie.getWidth(), pie.getHeight()) / 4f);
		assertEquals("0 selected", text.getText().toString());
		// The corner lies outside the pie, so the selection is cleared.
		tap(pie, 1, 1);
		assertEquals("No selected pie", text.getText().toString());

		Bitmap before = drawn(pie);
		day.findViewById(R.id.pie_button).performClick();
		// The pie button must change what the pie draws.
		assertFalse("pie redrawn", before.sameAs(drawn(pie)));

		int asked = Stub.calls("getDurations");
		// A downward drag of 200 px on the pull view, followed by its delay, should ask the server
		// again.
		Stub.drag(day.findViewById(R.id.pull_to_refresh_view), 10, 210);
		Stub.waitFor("refresh", () -> Stub.calls("getDurations") > asked);

		ViewPager pager = (ViewPager) day.getParent();
		tabs.getChildAt(2).performClick();
		assertTrue(tabs.getChildAt(2).isSelected());
		assertEquals(2, pager.getCurrentItem());

		// The month page, drawn again after the day page, still ends in its "other" slice (sixth).
		tabs.getChildAt(0).performClick();
		// A second of looper clock lets each page switch and redraw.
		Stub.idleFor(1000);
		tabs.getChildAt(2).performClick();
		Stub.idleFor(1000);
		View month = ((FgPagerAdapter) pager.getAdapter()).getItem(2).getView();
		View monthPie = month.findViewById(R.id.pie_view);
		// Two pixels left of the top, so the point falls in the last slice clockwise.
		tap(monthPie, monthPie.getWidth() / 2f - 2, monthPie.getHeight() / 2f - Math.min(monthPie.getWidth(), monthPie.getHeight()) / 4f);
		assertEquals("5 selected", ((TextView) month.findViewById(R.id.textView)).getText().toString());
	}

	@Test
	@Config(qualifiers = "de")
	public void aDecimalCommaLocaleDrawsThePie() {
		View day = page(Seed.PAD_USER, Seed.PAD_PASSWORD, 0).getView();
		// With this locale decimals use a comma; the page must still load and list its rows.
		assertTrue(((ListView) day.findViewById(R.id.lv_app_statistics)).getAdapter().getCount() > 5);
	}

	/** Runs the step while the app's requests wait, then lets them be answered. */
	private static void whileRequestsWait(Runnable step) {
		AsyncHttpClient client = NetRestClient.Instance().client;
		ExecutorService pool = client.getThreadPool();
		CountDownLatch hold = new CountDownLatch(1);
		// One thread parked on the latch, so every request given to this pool queues behind it.
		ThreadPoolExecutor held = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
		held.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// Swapped before the step runs, so the requests the step makes go to the held pool.
		client.setThreadPool(held);
		try {
			step.run();
			// Releasing the latch lets the queued requests run; `settle` then waits for them and
			// runs their answers, after the activity is gone.
			hold.countDown();
			Stub.settle();
		} finally {
			// Restored in `finally`, so later tests use the client's own pool even if the step
			// fails.
			client.setThreadPool(pool);
			held.shutdown();
		}
	}

	@Test
	public void leavingBeforeTheStatsComeIsNoCrash() {
		Intent toMain = shadowOf(Stub.login(Seed.PAD_USER, Seed.PAD_PASSWORD)).getNextStartedActivity();
		whileRequestsWait(() -> Robolectric.buildActivity(Act20FMain.class, toMain).setup().pause().stop().destroy());
		// The first main screen's single stats request is still served, after the activity was
		// destroyed.
		assertEquals(1, Stub.calls("getDurations"));

		// A page's pull-down answered after the screen is gone.
		ActivityController<Act20FMain> main = Robolectric.buildActivity(Act20FMain.class, toMain).setup();
		// `page` waits for this screen's own load, the second request; the drag makes the third,
		// answered only after destroy.
		View day = page(main.get(), 0).getView();
		whileRequestsWait(() -> {
			Stub.drag(day.findViewById(R.id.pull_to_refresh_view), 10, 210);
			main.pause().stop().destroy();
		});
		assertEquals(3, Stub.calls("getDurations"));
	}

	@Test
	public void aPadWithoutRecordsShowsNoContent() {
		// This account's pad has no records in the seed.
		View day = page("13800000003", "111111", 0).getView();
		assertEquals(0, ((ListView) day.findViewById(R.id.lv_app_statistics)).getAdapter().getCount());
		assertEquals(View.VISIBLE, day.findViewById(R.id.view_no_content).getVisibility());
		// An empty list shows the no-content view but keeps the no-data text hidden.
		assertEquals(View.GONE, day.findViewById(R.id.no_data_txt).getVisibility());
	}
}
