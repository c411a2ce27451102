/*
 * Drives Act11Register, opened for a result from the login screen either to register (request 2,
 * b_reg true) or to reset a password (request 1, b_reg false). Codes are requested, then read back
 * from the server's /stub/sms record. A finished screen's result makes the login screen log in by
 * itself. Wrong codes and empty fields are refused with a toast, as is a number that is already
 * registered or not registered, depending on the mode.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import com.velnovo.kxpadparent.activity.Act10Login;
import com.velnovo.kxpadparent.activity.Act11Register;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.kxpadparent.activity.ActUseArgeement;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.qrscan.CaptureActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Registering and resetting the password from the login screen. */
public class RegisterTest extends AppTest {

	/**
	 * A number with no account on the server.
	 */
	private static final String NEW_PHONE = "13900000009";

	private Act10Login login;
	/**
	 * The last for-result intent, needed to hand the register screen's result back to login.
	 */
	private IntentForResult request;

	@Before
	public void setUp() {
		// Opened through the welcome screen so the clock offset is stored before any request.
		login = Stub.follow(Stub.launch(), Act10Login.class);
	}

	/** Taps the login screen's view and opens the Act11Register that it asked for. */
	private Act11Register open(int view, int requestCode, boolean reg) {
		login.findViewById(view).performClick();
		request = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		// The default is the opposite of reg, so a missing b_reg extra fails the check.
		assertEquals(reg, request.intent.getBooleanExtra("b_reg", !reg));
		return Robolectric.buildActivity(Act11Register.class, request.intent).setup().get();
	}

	private static void type(Act11Register reg, int id, String text) {
		((EditText) reg.findViewById(id)).setText(text);
	}

	/** Asks a code for phone and submits it (spoiled unless right) with the password. */
	private static void submit(Act11Register reg, String phone, boolean right, String pwd) {
		type(reg, R.id.et_phone, phone);
		reg.findViewById(R.id.btn_send_code).performClick();
		// Polls until the server has recorded a code for the phone; a wrong code is made by
		// appending "0".
		Stub.waitFor("code", () -> Stub.call("GET", "/stub/sms?phone=" + phone) != null);
		type(reg, R.id.et_code, Stub.call("GET", "/stub/sms?phone=" + phone) + (right ? "" : "0"));
		type(reg, R.id.et_new_pwd, pwd);
		reg.findViewById(R.id.btn_submit).performClick();
	}

	/** Hands the finished screen's result to the login screen and waits for its login. */
	private void returnAndLogIn(Act11Register reg) {
		Stub.waitFor("result", reg::isFinishing);
		shadowOf(login).receiveResult(request.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		// No tap is needed: the result alone makes the login screen log in.
		Stub.waitFor("login", () -> PreferencesUtil.getSharedPreference(login).getBoolean("b_login", false));
	}

	private static void waitForToast(String text) {
		Stub.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newNumberRegistersAndLandsLoggedIn() throws Exception {
		// Registration shows an agreement link, calls register once and stores the new user's id;
		// the new account lands on CaptureActivity, not the main screen.
		Act11Register reg = open(R.id.tv_right, 2, true);
		reg.findViewById(R.id.tv_agreement).performClick();
		assertEquals(ActUseArgeement.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		submit(reg, NEW_PHONE, true, "abc123");
		returnAndLogIn(reg);
		assertEquals(1, Stub.calls("https /ParentClient/register"));
		JSONObject user = new JSONObject(Stub.call("GET", "/stub/state?user=" + NEW_PHONE));
		assertEquals(user.getString("user_id"), PreferencesUtil.getSharedPreference(login).getString("login_uid", ""));
		Stub.follow(login, CaptureActivity.class);
	}

	@Test
	public void resetPasswordReplacesTheOldOne() {
		Act11Register reg = open(R.id.tv_forget_pwd, 1, false);
		// The reset screen hides the agreement link.
		assertEquals(View.GONE, reg.findViewById(R.id.tv_agreement).getVisibility());
		submit(reg, Seed.PAD_USER, true, "newpw1");
		returnAndLogIn(reg);
		Stub.follow(login, Act20FMain.class);

		SharedPreferences prefs = PreferencesUtil.getSharedPreference(login);
		// Clearing every preference also drops server_internal, so the login screen is reopened
		// through the welcome screen, and the old password is then refused.
		prefs.edit().clear().commit();
		login = Stub.follow(Stub.launch(), Act10Login.class);
		((EditText) login.findViewById(R.id.et_username)).setText(Seed.PAD_USER);
		((EditText) login.findViewById(R.id.et_pwd)).setText(Seed.PAD_PASSWORD);
		login.findViewById(R.id.btn_login).performClick();
		waitForToast(Seed.WRONG_PASSWORD_MSG);
		assertFalse(prefs.getBoolean("b_login", false));
	}

	@Test
	public void refusalsShowAMessageAndReturnNothing() {
		Act11Register reg = open(R.id.tv_right, 2, true);
		reg.findViewById(R.id.btn_submit).performClick();
		// An empty form is refused locally; a wrong code leaves the screen open and creates no
		// user.
		assertEquals("手机号、验证码和密码不能为空", ShadowToast.getTextOfLatestToast());
		submit(reg, NEW_PHONE, false, "abc123");
		waitForToast("验证码错误");
		assertFalse(reg.isFinishing());
		assertNull(Stub.call("GET", "/stub/state?user=" + NEW_PHONE));

		type(reg, R.id.et_phone, Seed.PAD_USER);
		// A registered number is refused when the code is requested, so no code is recorded.
		reg.findViewById(R.id.btn_send_code).performClick();
		waitForToast("该手机号已注册");
		assertNull(Stub.call("GET", "/stub/sms?phone=" + Seed.PAD_USER));

		// In reset mode an unregistered number is refused the same way.
		Act11Register reset = open(R.id.tv_forget_pwd, 1, false);
		type(reset, R.id.et_phone, NEW_PHONE + "1");
		reset.findViewById(R.id.btn_send_code).performClick();
		waitForToast("该手机号未注册");
		assertNull(Stub.call("GET", "/stub/sms?phone=" + NEW_PHONE + "1"));
	}
}
