/*
 * Logs in as the user without a pad, which leads to the capture screen. It then builds NV21 frames
 * holding a QR code and passes them to the activity's camera through Robolectric's camera shadow,
 * so the real decode and bind path runs. Results are checked in the server's state for the user,
 * in the stored preference, and in which activity starts next.
 */
package com.velnovo.kxpadparent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.view.qrscan.CaptureActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** A user without a pad scans the pad's QR code and binds it. */
public class CaptureTest extends AppTest {

	private CaptureActivity capture;

	@Before
	public void setUp() {
		capture = Stub.follow(Stub.login(Seed.NO_PAD_USER, Seed.NO_PAD_PASSWORD), CaptureActivity.class);
	}

	/** Gives the activity's camera one NV21 preview frame holding a QR code of text. */
	private void frame(String text) throws Exception {
		// The field is private, so reflection reaches the camera that onResume opened.
		Field field = CaptureActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(capture);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is encoded at the preview's exact size, so each pixel maps to one luminance
		// byte.
		BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
		// NV21 holds width×height luminance bytes followed by chroma at half that size, so 640×480
		// needs 460800 bytes. 128 is neutral chroma; dark modules become 0 and light ones 255.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				nv21[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(nv21);
	}

	private static String padOf(String user) throws Exception {
		return new JSONObject(Stub.call("GET", "/stub/state?user=" + user)).getString("pad_code");
	}

	@Test
	public void qrFrameBindsThePadAndOpensMain() throws Exception {
		frame(Seed.FREE_PAD);
		Stub.waitFor("bind", capture::isFinishing);
		assertEquals(Seed.FREE_PAD, padOf(Seed.NO_PAD_USER));
		assertEquals(Seed.FREE_PAD, PreferencesUtil.getString("login_pad_code", "", capture));
		Stub.follow(capture, Act20FMain.class);
	}

	@Test
	public void unknownPadIsRefusedAndScanningGoesOn() throws Exception {
		frame("KX9999");
		Stub.waitFor("refusal", () -> Seed.UNKNOWN_PAD_MSG.equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the screen stays open, nothing is started and the user has no pad. The
		// following frame binds, which shows that the binding flag was cleared.
		assertFalse(capture.isFinishing());
		assertNull(shadowOf(capture).getNextStartedActivity());
		assertEquals("", padOf(Seed.NO_PAD_USER));
		frame(Seed.FREE_PAD);
		Stub.waitFor("bind", capture::isFinishing);
	}
}
