/*
 * Checks Act00Welcome's start-up. It stores the gap between the server clock and the device clock
 * under server_internal, then routes to login. When preferences already mark a login, it routes to
 * the QR scanner or the main screen, depending on whether a pad code is stored.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.velnovo.kxpadparent.activity.Act00Welcome;
import com.velnovo.kxpadparent.activity.Act10Login;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.qrscan.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;

/** The launcher screen learns the server's clock and routes by the stored login. */
public class LaunchTest extends AppTest {

	@Test
	public void freshInstallStoresServerOffsetAndOpensLogin() throws Exception {
		// date3 is read as seconds and scaled to milliseconds; the 3000 ms tolerance covers the
		// time between this request and the welcome screen's own.
		long serverMillis = new JSONObject(Stub.call("GET", "/ParentClient/server_time")).getLong("date3") * 1000;
		long offset = serverMillis - System.currentTimeMillis();
		Act00Welcome welcome = Stub.launch();
		long stored = PreferencesUtil.getSharedPreference(welcome).getLong("server_internal", 0);
		assertTrue("offset " + stored + " vs " + offset, Math.abs(stored - offset) < 3000);
		Stub.follow(welcome, Act10Login.class);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void loggedInRoutesByPadCode() {
		SharedPreferences prefs = PreferencesUtil.getSharedPreference(Stub.context());
		// commit rather than apply, so the values are on disk before the launch reads them; an
		// empty pad code routes to CaptureActivity and "PAD" to the main screen.
		prefs.edit().putBoolean("b_login", true).putString("login_pad_code", "").commit();
		Stub.follow(Stub.launch(), CaptureActivity.class);
		prefs.edit().putString("login_pad_code", "PAD").commit();
		Stub.follow(Stub.launch(), Act20FMain.class);
	}

}
