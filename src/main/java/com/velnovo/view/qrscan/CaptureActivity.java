/*
 * The camera is opened in onResume and released in onPause. Each preview frame goes to the ZXing
 * QR reader, and the first decoded text is sent as the pad code to the bind endpoint. binding
 * holds frames back while a request is out. On success the code is stored, the main screen is
 * opened and this screen finishes; on failure the error is reported and scanning resumes. The
 * surface and the camera can arrive in either order; hasSurface and the camera null check let
 * whichever comes second attach the display.
 */
package com.velnovo.view.qrscan;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velnovo.kxpadparent.R;
import com.velnovo.kxpadparent.activity.Act20FMain;
import com.velnovo.kxpadparent.netparse.HttpUrlConstant;
import com.velnovo.kxpadparent.netparse.NetRestClient;
import com.velnovo.util.MD5Util;
import com.velnovo.util.PreferencesUtil;
import com.velnovo.xbase.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.IOException;

import org.apache.http.Header;

/**
 * Scans the pad's QR code from the camera preview and binds that pad to the logged-in user.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	private Camera.Size previewSize;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	// a bind request is out: frames are skipped until it answers
	private boolean binding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);

		((TextView) findViewById(R.id.title)).setText("扫描平板二维码");
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The no-argument open takes the first back-facing camera.
		camera = Camera.open();
		// The size is read on every resume, and each frame is decoded as a buffer of exactly this
		// width and height.
		previewSize = camera.getParameters().getPreviewSize();
		// When returning from a pause the surface already exists, so it is attached here;
		// otherwise surfaceCreated attaches it.
		if (hasSurface) {
			setPreviewDisplay(surfaceHolder);
		}
		camera.setPreviewCallback(this);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		// The callback is cleared before stopping and releasing, so no frame arrives for a
		// released camera. Nulling the field stops surfaceCreated from using it.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		super.onPause();
	}

	private void setPreviewDisplay(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		// the preview may already run without a display; it is set once here
		if (camera != null) {
			setPreviewDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 解码预览帧（NV21），二维码内容即平板编号
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (binding) {
			return;
		}
		// Only the leading width×height luminance bytes of the frame are read, with the whole
		// frame as the crop and no mirroring.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, previewSize.width,
				previewSize.height, 0, 0, previewSize.width, previewSize.height, false);
		try {
			// A ReaderException, for example when no code is found, just leaves the next frame to
			// try.
			String padCode = new QRCodeReader().decode(
					new BinaryBitmap(new HybridBinarizer(source))).getText();
			logx.d("pad_code:" + padCode);
			// The flag is set before the request, so frames that arrive during it return at the
			// top.
			binding = true;
			bindPad(padCode);
		} catch (ReaderException e) {
			// no code in this frame
		}
	}

	/**
	 * 绑定平板
	 */
	private void bindPad(final String padCode) {
		RequestParams params = new RequestParams();
		// login_uid comes from the shared preference file, or an empty string if it was never
		// stored.
		params.put("user_id", PreferencesUtil.getSharedPreference(mContext)
				.getString("login_uid", ""));
		params.put("pad_code", padCode);
		params.put("signValue", MD5Util.MD5MD5EncodeNoPhone(mContext));
		NetRestClient.Instance().client.post(mContext, HttpUrlConstant.bind_pad, params,
				new TextHttpResponseHandler("UTF-8") {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						// The code is stored before the main screen starts, so it is already
						// present there.
						PreferencesUtil.putString("login_pad_code", padCode, mContext);
						startActivity(new Intent(mContext, Act20FMain.class));
						finish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString,
							Throwable throwable) {
						NetRestClient.Instance().errorExecute(mContext, responseString);
						// The flag is cleared only on failure. On success the screen finishes, so
						// later frames stay ignored.
						binding = false;
					}
				});
	}
}
