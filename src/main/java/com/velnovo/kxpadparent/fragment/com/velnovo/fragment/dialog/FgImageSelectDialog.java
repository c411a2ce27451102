/*
 * Offers two sources for a new avatar and hands the choice to the registered callback, which must
 * be set before the dialog is shown; the dialog itself takes no photo.
 */
package com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 选择头像来源: 拍照或相册
 */
public class FgImageSelectDialog extends DialogFragment {
	private ImageSelectType callback;

	public static FgImageSelectDialog newInstance() {
		return new FgImageSelectDialog();
	}

	public void registerCallback(ImageSelectType callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle("修改头像")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Row 0 is the camera; any other row, here only row 1, goes to the local
						// album.
						if (which == 0) {
							callback.selectFromCamera();
						} else {
							callback.selectFromLocal();
						}
					}
				}).create();
	}

	public interface ImageSelectType {
		void selectFromCamera();

		void selectFromLocal();
	}
}
