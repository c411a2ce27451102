/*
 * Tests the service-centre screen, reached by logging in and clicking the main screen's right
 * title button. The setup waits for the list's adapter, which the screen sets once the centres
 * have loaded. The list is not attached to a window, so `layout` measures and lays it out at a
 * fixed 320×300 before any child or position is read. `draw` renders the list into the shared
 * `screen` bitmap and records where each text was drawn. The pinned-header test compares those
 * baselines and pixels across scroll positions.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View.MeasureSpec;

import com.velnovo.adapter.ServiceCenterAdapter;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.kxpadparent.activity.ActServiceCenter;
import com.velnovo.view.PinnedSectionListView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** The service centres by city, pinned city headers, the city chooser and dialing. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceCenterTest extends AppTest {
	private ActServiceCenter centres;
	private PinnedSectionListView list;
	/**
	 * Same size as the layout in `layout`, so one draw covers the whole list; the pinned-header
	 * test reads its pixels after `draw` fills it.
	 */
	private final Bitmap screen = Bitmap.createBitmap(320, 300, Bitmap.Config.ARGB_8888);

	@Before
	public void open() {
		Act20FMain main = Stub.follow(Stub.login("13800000001", "123456"), Act20FMain.class);
		main.findViewById(R.id.tv_right).performClick();
		centres = Stub.follow(main, ActServiceCenter.class);
		list = centres.findViewById(R.id.listView);
		// Without this wait the adapter is null and every test would find no rows.
		Stub.waitFor("centres", () -> list.getAdapter() != null);
	}

	/** Lays the list out at a fixed size, the position at the offset from its top (null: as it is). */
	private void layout(Integer position, int top) {
		if (position != null) {
			// The selection only takes effect at the next layout, which is why measure and layout
			// follow at once even when no position is given.
			list.setSelectionFromTop(position, top);
		}
		// EXACTLY specs fix the list's size whatever its parent, so child heights, tops and
		// baselines repeat from run to run.
		list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 300);
	}

	/** Draws the list; gives each drawn text with the baseline it was drawn at. */
	private Map<String, Float> draw() {
		Map<String, Float> texts = new HashMap<>();
		screen.eraseColor(Color.WHITE);
		list.draw(new Canvas(screen) {
			@Override
			public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
				float[] at = { x, y };
				// Maps the point through the canvas's current transform, so the stored y is in
				// bitmap coordinates even when a header is drawn translated.
				getMatrix().mapPoints(at);
				// A text drawn more than once keeps the baseline of its last drawing.
				texts.put(text.subSequence(start, end).toString(), at[1]);
				super.drawText(text, start, end, x, y, paint);
			}
		});
		return texts;
	}

	@Test
	public void theChooserWaitsForTheList() {
		// With the offset two hours off, the server refuses the signed request and the list never
		// gets an adapter.
		Stub.wrongHour();
		ActServiceCenter refused = Stub.start(ActServiceCenter.class);
		// Waits for the refused request and its answer to finish before clicking.
		Stub.settle();
		refused.findViewById(R.id.serivce_re).performClick();
		assertNull(refused.getSupportFragmentManager().findFragmentByTag("fgChoiceCityDialog"));
	}

	@Test
	public void citiesAreSectionsTheChooserJumpsAndThePhoneDials() {
		ServiceCenterAdapter adapter = (ServiceCenterAdapter) list.getAdapter();
		String sections = "";
		for (int i = 0; i < adapter.getCount(); i++) {
			// Collects position and city of each pinned row: 北京 at 0 with rows 1–2, 上海 at 3 with
			// row 4, 广州 at 5 with row 6, seven rows in all.
			sections += adapter.isItemViewTypePinned(adapter.getItemViewType(i)) ? i + "" + adapter.getItem(i) : "";
		}
		assertEquals("0北京3上海5广州", sections);
		assertEquals(7, adapter.getCount());

		layout(null, 0);
		// Child 1 is the first centre under the 北京 header; its phone icon first asks for
		// confirmation.
		list.getChildAt(1).findViewById(R.id.iv_phone).performClick();
		Stub.idleFor(0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("010-1234", shadowOf(ask).getMessage().toString());
		// Nothing is dialed until the positive button is clicked.
		assertNull(shadowOf(centres).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.idleFor(0);
		Intent call = shadowOf(centres).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-1234", call.getDataString());

		centres.findViewById(R.id.serivce_re).performClick();
		Stub.idleFor(0);
		AlertDialog cities = ShadowAlertDialog.getLatestAlertDialog();
		assertArrayEquals(new CharSequence[] { "北京", "上海", "广州" }, shadowOf(cities).getItems());
		// Item 1 is 上海, whose header sits at position 3.
		shadowOf(cities).clickOnItem(1);
		layout(null, 0);
		assertEquals(3, list.getFirstVisiblePosition());
	}

	@Test
	public void currentCityStaysPinnedWithItsShadowUntilTheNextPushesItOut() {
		layout(0, 0);
		// Header height comes from the section row at 0 and row height from child 2, a centre row.
		int header = list.getChildAt(0).getHeight(), row = list.getChildAt(2).getHeight();
		// The reference baseline, with 北京's own header at the top of the list.
		float top = draw().get("北京");
		// 北京's own header has scrolled out: the pinned copy draws it where it was, a shadow below
		layout(1, -10);
		assertEquals(top, draw().get("北京"), 0.5f);
		// Red channel two pixels below the pinned header; when redrawn without the shadow the same
		// pixel must be lighter.
		int shaded = Color.red(screen.getPixel(2, header + 2));
		list.setShadowVisible(false);
		draw();
		assertTrue(shaded < Color.red(screen.getPixel(2, header + 2)));
		// 上海's header, come within a header height of the top, pushes 北京 up by the overlap
		layout(2, header / 2 - row);
		int next = list.getChildAt(1).getTop();
		assertTrue(next > 0 && next < header);
		assertEquals(top + next - header, draw().get("北京"), 0.5f);
		// Past 上海's own header, 上海 is now the pinned section and 北京 is no longer drawn.
		layout(4, -10);
		Map<String, Float> drawn = draw();
		assertTrue(drawn.containsKey("上海"));
		assertFalse(drawn.containsKey("北京"));
	}
}
