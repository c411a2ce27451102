/*
 * Shows short toasts and progress dialogs, the latter wrapped in a ProgressView so callers can
 * change the message and later dismiss it through hideProgressView.
 */
package com.velnovo.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

public class AlertUtil {

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A progress dialog whose message can change while it shows.
	 */
	public static class ProgressView {
		private final ProgressDialog dialog;

		ProgressView(ProgressDialog dialog) {
			this.dialog = dialog;
		}

		public void updateContent(String content) {
			dialog.setMessage(content);
		}
	}

	public static ProgressView showProgressView(Activity activity,
			DialogInterface.OnCancelListener cancelListener, String title, String message) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		// Back cancels the dialog only when a cancel listener is given.
		dialog.setCancelable(cancelListener != null);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return new ProgressView(dialog);
	}

	public static void hideProgressView(ProgressView view, Activity activity) {
		// The dialog of a finishing activity is skipped, and so is a null view, which callers can
		// pass when no dialog was shown.
		if (view != null && !activity.isFinishing()) {
			view.dialog.dismiss();
		}
	}
}
