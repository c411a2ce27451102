/*
 * Tests ActUserInfo for a logged-in account. Each editor opens for a result with its own request
 * code and saves to the server, and the profile then shows the new value. The avatar comes from
 * the camera or the gallery, is cropped, saved to one file and uploaded. Native graphics mode lets
 * the shown bitmap's pixels be read. Logout clears preferences except the clock offset, deletes
 * the saved picture and returns to the login screen.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnovo.kxpadparent.activity.Act10Login;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.kxpadparent.activity.ActSexSeclect;
import com.velnovo.kxpadparent.activity.ActUserChange;
import com.velnovo.kxpadparent.activity.ActUserInfo;
import com.velnovo.util.PreferencesUtil;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile shows the stored data, edits it on the server, changes the avatar and logs out. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {
	private Act20FMain main;
	private ActUserInfo info;

	@Before
	public void open() {
		// Every test starts on the profile opened from the main screen's left icon.
		main = Stub.follow(Stub.login("13800000001", "123456"), Act20FMain.class);
		main.findViewById(R.id.iv_left).performClick();
		info = Stub.follow(main, ActUserInfo.class);
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONObject state() throws Exception {
		// The server's current record for the same account, used to check what an edit stored.
		return new JSONObject(Stub.call("GET", "/stub/state?user=13800000001"));
	}

	private IntentForResult started(int request) {
		// Pops the next started-for-result intent, so calls must follow the order the screen
		// starts activities.
		IntentForResult next = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(request, next.requestCode);
		return next;
	}

	/**
	 * Each row uses its own request code: 101 sex, 102 age, 103 address.
	 */
	private <T extends Activity> T edit(int row, Class<T> editor, int request) {
		info.findViewById(row).performClick();
		return Robolectric.buildActivity(editor, started(request).intent).setup().get();
	}

	/** Saves in the editor and hands its result back to the profile. */
	private void save(Activity editor) {
		editor.findViewById(R.id.tv_right).performClick();
		Stub.waitFor("saved", editor::isFinishing);
		// The result is always RESULT_OK with the editor's own result intent, as a successful save
		// would hand it back.
		shadowOf(info).receiveResult(editor.getIntent(), Activity.RESULT_OK, shadowOf(editor).getResultIntent());
	}

	private Intent choose(int entry, String action, int request) {
		info.findViewById(R.id.rl_avatar).performClick();
		// idleFor(0) runs the pending work that shows the dialog; item 0 is the camera (request
		// 99), item 1 the gallery (request 88).
		Stub.idleFor(0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		Intent intent = started(request).intent;
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void showsStoredProfileAndChangesAge() throws Exception {
		assertEquals("13800000001", text(info, R.id.tv_account_number));
		assertEquals("男", text(info, R.id.tv_data_sex));
		assertEquals("38岁", text(info, R.id.tv_data_age));
		assertEquals("北京市海淀区学院路1号", text(info, R.id.tv_data_address));
		ActUserChange age = edit(R.id.rl_data_age, ActUserChange.class, 102);
		((EditText) age.findViewById(R.id.et_input)).setText("12");
		save(age);
		// The age is stored on the server with the 岁 suffix, shown at once, and shown again by a
		// newly started profile.
		assertEquals("12岁", state().getString("age"));
		assertEquals("12岁", text(info, R.id.tv_data_age));
		assertEquals("12岁", text(Stub.start(ActUserInfo.class), R.id.tv_data_age));
	}

	@Test
	public void sexAndAddressChangeButABlankIsRefused() throws Exception {
		ActSexSeclect sex = edit(R.id.rl_data_sex, ActSexSeclect.class, 101);
		sex.findViewById(R.id.rt_girl).performClick();
		save(sex);
		assertEquals("女", state().getString("sex"));
		assertEquals("女", text(info, R.id.tv_data_sex));

		ActUserChange address = edit(R.id.rl_data_address, ActUserChange.class, 103);
		EditText input = address.findViewById(R.id.et_input);
		input.setText("  ");
		address.findViewById(R.id.tv_right).performClick();
		// A blank address is refused by a toast before any request, so editUserInfo stays at the
		// one call from the sex change.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Stub.calls("https /ParentClient/editUserInfo"));
		input.setText("杭州市西湖区文三路5号");
		save(address);
		assertEquals(2, Stub.calls("https /ParentClient/editUserInfo"));
		assertEquals("杭州市西湖区文三路5号", state().getString("address"));
		assertEquals("杭州市西湖区文三路5号", text(info, R.id.tv_data_address));
	}

	@Test
	public void cameraOrGalleryPictureIsCroppedSavedAndUploaded() throws Exception {
		// The single picture file: camera output, crop input and the bytes later uploaded.
		File saved = new File(Environment.getExternalStorageDirectory(), "velnovo/modify.jpg");
		// the camera writes the file that the crop then reads
		Intent camera = choose(0, MediaStore.ACTION_IMAGE_CAPTURE, 99);
		assertEquals(Uri.fromFile(saved), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		// An OK camera result opens the crop (request 77) on that same file.
		assertEquals(Uri.fromFile(saved), started(77).intent.getData());
		// the gallery's picture is cropped, saved, uploaded and shown
		Intent pick = choose(1, Intent.ACTION_PICK, 88);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = started(77).intent;
		assertEquals(picked, crop.getData());
		// A red 160×160 bitmap stands as the crop's "data" extra; the avatar is expected to change
		// and to show red at its centre pixel (80, 80).
		Bitmap cropped = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(Color.RED);
		ImageView avatar = info.findViewById(R.id.riv_avatar);
		Drawable before = avatar.getDrawable();
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Stub.waitFor("upload", () -> avatar.getDrawable() != before);
		int shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(80, 80);
		assertTrue(Color.red(shown) > 200 && Color.green(shown) < 50);
		// The uploaded image fetched from the server's URL must equal the saved file byte for
		// byte.
		byte[] stored = new URL(state().getString("image")).openStream().readAllBytes();
		assertArrayEquals(Files.readAllBytes(saved.toPath()), stored);
	}

	@Test
	public void logOutClearsDataAndClosesScreens() throws Exception {
		File saved = new File(Environment.getExternalStorageDirectory(), "velnovo/modify.jpg");
		saved.getParentFile().mkdirs();
		// A one-byte file makes the deletion on logout observable.
		Files.write(saved.toPath(), new byte[] { 1 });
		info.findViewById(R.id.login_btn).performClick();
		Stub.idleFor(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Stub.waitFor("logout", info::isFinishing);
		// Confirming in the dialog calls logout once, closes the profile and the main screen and
		// opens login.
		assertEquals(1, Stub.calls("logout"));
		Act10Login login = Stub.follow(info, Act10Login.class);
		assertTrue(main.isFinishing());
		// Only server_internal survives, and the final step logs in again on the login screen that
		// logout opened.
		assertEquals(Collections.singleton("server_internal"), PreferencesUtil.getSharedPreference(info).getAll().keySet());
		assertFalse(saved.exists());

		// The login screen that logout opens logs in again.
		Stub.follow(Stub.signIn(login, "13800000001", "123456"), Act20FMain.class);
	}
}
