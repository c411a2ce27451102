/*
 * Exercises Act10Login against the server that Stub answers. A successful login copies the
 * server's user record into preferences and opens the main screen. The button's enabled state
 * tracks both fields, blank input is refused on submit, and a wrong password leaves nothing
 * stored. Opening the screen without the welcome step leaves no clock offset stored, and the
 * server then refuses the request's signature.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import com.velnovo.kxpadparent.activity.Act10Login;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.util.PreferencesUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Logging in on Act10Login against the stand-in server. */
public class LoginTest extends AppTest {

	@Test
	public void seededUserLogsInStoresProfileAndOpensMain() throws Exception {
		Act10Login login = Stub.login(Seed.PAD_USER, Seed.PAD_PASSWORD);
		SharedPreferences prefs = PreferencesUtil.getSharedPreference(login);
		JSONObject stored = new JSONObject(Stub.call("GET", "/stub/state?user=" + Seed.PAD_USER));
		// Each stored preference must equal the server's record: user_id becomes login_uid and
		// pad_code becomes login_pad_code, with address and sex copied as they are.
		assertEquals(stored.getString("user_id"), prefs.getString("login_uid", ""));
		assertEquals(stored.getString("pad_code"), prefs.getString("login_pad_code", ""));
		// login_data holds the whole login JSON; only its username is checked here.
		assertEquals(Seed.PAD_USER, new JSONObject(prefs.getString("login_data", "{}")).getString("username"));
		assertEquals(stored.getString("address"), prefs.getString("address", null));
		assertEquals(stored.getString("sex"), prefs.getString("sex", null));
		Stub.follow(login, Act20FMain.class);
		assertTrue(login.isFinishing());
	}

	@Test
	public void buttonNeedsBothFieldsAndBlanksAreRefused() {
		Act10Login login = Stub.follow(Stub.launch(), Act10Login.class);
		EditText name = login.findViewById(R.id.et_username);
		EditText pwd = login.findViewById(R.id.et_pwd);
		// The button needs both fields non-empty, but spaces count as input: the tap is allowed
		// and then refused with error_empty_txt, so blanks are caught on submit.
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		name.setText(Seed.PAD_USER);
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		pwd.setText("   ");
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.error_empty_txt), ShadowToast.getTextOfLatestToast());
		// Clearing the name disables the button again, so either field's change is watched.
		name.setText("");
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
	}

	@Test
	public void refusedLoginShowsServerMessageAndStoresNothing() {
		Act10Login login = Stub.follow(Stub.launch(), Act10Login.class);
		((EditText) login.findViewById(R.id.et_username)).setText(Seed.PAD_USER);
		((EditText) login.findViewById(R.id.et_pwd)).setText(Seed.PAD_PASSWORD + "x");
		login.findViewById(R.id.btn_login).performClick();
		Stub.waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		// The toast shows the server's own refusal text, and the failed login must leave b_login
		// unset, no login_data and the screen still open.
		assertEquals(Seed.WRONG_PASSWORD_MSG, ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = PreferencesUtil.getSharedPreference(login);
		assertFalse(prefs.getBoolean("b_login", false));
		assertFalse(prefs.contains("login_data"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void signWithoutServerOffsetIsRefused() {
		// Stub.start opens the login screen directly, skipping the welcome screen that stores
		// server_internal, and the test expects Seed.BAD_SIGN_MSG back.
		Act10Login login = Stub.start(Act10Login.class);
		((EditText) login.findViewById(R.id.et_username)).setText(Seed.PAD_USER);
		((EditText) login.findViewById(R.id.et_pwd)).setText(Seed.PAD_PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		Stub.waitFor("refusal", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(Seed.BAD_SIGN_MSG, ShadowToast.getTextOfLatestToast());
		assertFalse(PreferencesUtil.getSharedPreference(login).getBoolean("b_login", false));
	}
}
