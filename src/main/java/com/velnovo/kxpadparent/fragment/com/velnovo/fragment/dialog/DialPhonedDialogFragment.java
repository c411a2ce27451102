/*
 * Asks the user to confirm a call: the dialog shows the "phone" argument as its message and, on
 * the call button, runs the callback's dialPhone; cancel only dismisses. The arguments and the
 * callback must be set before the dialog is shown.
 */
package com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 拨打服务中心电话确认, 参数 phone
 */
public class DialPhonedDialogFragment extends DialogFragment {
	private SelectType callback;

	public static DialPhonedDialogFragment newInstance() {
		return new DialPhonedDialogFragment();
	}

	public void setCallback(SelectType callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("拨打电话")
				.setMessage(getArguments().getString("phone"))
				.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog itself dials nothing; the callback must.
						callback.dialPhone();
					}
				}).setNegativeButton("取消", null).create();
	}

	public interface SelectType {
		void dialPhone();
	}
}
