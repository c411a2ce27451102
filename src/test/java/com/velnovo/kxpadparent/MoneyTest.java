/*
 * Checks the account tab after login: the student's name and points, the package list with a
 * status badge per row, and one package's consumption records. The records load ten per page:
 * dragging up at the bottom appends a page and dragging down at the top reloads the first.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.kxpadparent.activity.PackageConsumeActivity;

import org.junit.Test;

/** The account tab's student and packages, and a package's paged consumption records. */
public class MoneyTest extends AppTest {

	/**
	 * Builds a fresh row view through the adapter and reads which resource its status drawable was
	 * created from; android's transparent colour means the row has no badge.
	 */
	private static int badge(ListView list, int row) {
		View v = list.getAdapter().getView(row, null, list);
		return shadowOf(((ImageView) v.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void accountShowsStudentPackagesAndPagedRecords() {
		Act20FMain main = Stub.follow(Stub.login(Seed.PAD_USER, Seed.PAD_PASSWORD), Act20FMain.class);
		main.findViewById(R.id.rb_tab_money).performClick();
		Stub.waitFor("user_index", () -> main.findViewById(R.id.tv_play_money).isEnabled());
		assertTrue(ChargeTest.text(main, R.id.tv_stu_name).startsWith("小明"));
		// The seeded balance is 260, the base that ChargeTest's 760 and 560 build on.
		assertEquals("260", ChargeTest.text(main, R.id.tv_stu_money));
		ListView packages = main.findViewById(R.id.pl_balance);
		assertEquals(3, packages.getCount());
		// Row 0 is usable (no badge), row 1 exhausted and row 2 expired.
		assertEquals(android.R.color.transparent, badge(packages, 0));
		assertEquals(R.drawable.ic_package_exhaust, badge(packages, 1));
		assertEquals(R.drawable.ic_package_expired, badge(packages, 2));

		// The row is built by the adapter, not taken from the screen; tapping its detail area
		// opens PackageConsumeActivity, so the click handler is set in getView.
		packages.getAdapter().getView(0, null, packages).findViewById(R.id.ll_detail).performClick();
		PackageConsumeActivity consume = Stub.follow(main, PackageConsumeActivity.class);
		ListView records = consume.findViewById(R.id.pl_consume);
		Stub.waitFor("page 1", () -> records.getCount() == 10);
		View pull = consume.findViewById(R.id.pull_to_refresh_view);
		// Selecting the last of ten rows and idling lets the list reach its end before the upward
		// drag from 300 to 100 asks for page two, giving 20 rows.
		records.setSelection(9);
		Stub.idleFor(100);
		Stub.drag(pull, 300, 100);
		Stub.waitFor("page 2", () -> records.getCount() == 20);
		// Back at the top, a downward drag from 100 to 300 reloads from the first page, so the
		// count drops back to 10 rather than growing.
		records.setSelection(0);
		Stub.idleFor(100);
		Stub.drag(pull, 100, 300);
		Stub.waitFor("page 1 again", () -> records.getCount() == 10);
	}
}
