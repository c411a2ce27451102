package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.velnovo.kxpadparent.activity.Act00Welcome;
import com.velnovo.kxpadparent.activity.Act10Login;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.PreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the stand-in server's test channel (it runs outside the sandbox and is reached
 * over HTTP only), waiting for the app's asynchronous answers, and following the screens that
 * an activity starts.
 */
public final class Stub {

	private Stub() {
	}

	/** Calls the stand-in server at path and gives its body, or null for a non-2xx status. */
	public static String call(String method, String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example" + path).openConnection();
			c.setRequestMethod(method);
			InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : null;
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** How many requests the stand-in served since its reset whose "scheme path" holds the text. */
	public static int calls(String path) {
		return Integer.parseInt(call("GET", "/stub/calls?path=" + URLEncoder.encode(path, StandardCharsets.UTF_8)));
	}

	/** Puts the stand-in server back to its seed. */
	public static void reset() {
		assertNotNull("stub reset", call("POST", "/stub/reset"));
	}

	/**
	 * Waits until the app's HTTP client has no request in flight and its answers have run, so that
	 * no answer reaches the next test.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) NetRestClient.Instance().client.getThreadPool();
		waitFor("requests in flight", () -> pool.getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets the main looper's clock run on, for the app's delayed tasks. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static <T extends Activity> T start(Class<T> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	/** Asserts that the activity started the given screen, and starts that screen with its intent. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	/** Waits until the activity started a screen of the given class, and starts that screen. */
	public static <T extends Activity> T await(Activity from, Class<T> cls) {
		waitFor(cls.getSimpleName(), () -> {
			Intent next = shadowOf(from).peekNextStartedActivity();
			return next != null && cls.getName().equals(next.getComponent().getClassName());
		});
		return follow(from, cls);
	}

	/** A drag from y0 to y1 across the view, as a finger makes it, then the pull views' delay. */
	public static void drag(View v, int y0, int y1) {
		int[][] moves = { { MotionEvent.ACTION_DOWN, y0 }, { MotionEvent.ACTION_MOVE, (y0 + y1) / 2 },
				{ MotionEvent.ACTION_MOVE, y1 }, { MotionEvent.ACTION_UP, y1 } };
		for (int[] m : moves) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 50, m[1], 0));
		}
		idleFor(1000);
	}

	/** Starts the app as its launcher does, for the server's time offset. */
	public static Act00Welcome launch() {
		Act00Welcome welcome = start(Act00Welcome.class);
		waitFor("server time", () -> PreferencesUtil.getSharedPreference(welcome).contains("server_internal"));
		idleFor(1800);
		return welcome;
	}

	/** Launches the app and logs in on its login screen; gives the login screen. */
	public static Act10Login login(String user, String password) {
		return signIn(follow(launch(), Act10Login.class), user, password);
	}

	/** Logs in on the login screen and gives it once the login is stored. */
	public static Act10Login signIn(Act10Login login, String user, String password) {
		((EditText) login.findViewById(R.id.et_username)).setText(user);
		((EditText) login.findViewById(R.id.et_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("login", () -> PreferencesUtil.getSharedPreference(login).getBoolean("b_login", false));
		return login;
	}

	/** Moves the stored server-time offset two hours on, so that the server refuses the app's sign. */
	public static void wrongHour() {
		android.content.SharedPreferences prefs = PreferencesUtil.getSharedPreference(context());
		prefs.edit().putLong("server_internal", prefs.getLong("server_internal", 0) + 7200000L).commit();
	}

	public static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
