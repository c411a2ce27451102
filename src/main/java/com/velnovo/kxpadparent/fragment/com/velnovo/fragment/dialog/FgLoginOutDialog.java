/*
 * Asks for confirmation before logging out and, on confirm, calls the callback's loginOut, which
 * must be set before showing; the dialog does no logging out itself.
 */
package com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 退出登录确认
 */
public class FgLoginOutDialog extends DialogFragment {
	private SelectType callback;

	public static FgLoginOutDialog newInstance() {
		return new FgLoginOutDialog();
	}

	public void setCallback(SelectType callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A null listener on the cancel button only dismisses the dialog, with no callback.
		return new AlertDialog.Builder(getActivity()).setMessage("确定退出登录?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.loginOut();
					}
				}).setNegativeButton("取消", null).create();
	}

	public interface SelectType {
		void loginOut();
	}
}
