/*
 * Lists city names from the "list" argument of Parent items and reports the chosen one through the
 * callback, translated by the "pos" argument.
 */
package com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.velnovo.databean.Parent;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: 参数 list (城市), pos (每个城市在列表中的位置); 回调所选城市的位置
 */
public class FgChoiceCityDialog extends DialogFragment {
	private onListItemListener callback;

	public static FgChoiceCityDialog newInstance() {
		return new FgChoiceCityDialog();
	}

	public void setCallback(onListItemListener callback) {
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		List<Parent> list = getArguments().getParcelableArrayList("list");
		// pos must hold one entry per city in list, in the same order; it maps a row to the
		// position the caller knows the city by.
		final ArrayList<Integer> pos = getArguments().getIntegerArrayList("pos");
		String[] names = new String[list.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = list.get(i).getName();
		}
		return new AlertDialog.Builder(getActivity()).setTitle("选择城市")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// For example, tapping the second row with pos [4, 7] passes 7.
						callback.onClick(pos.get(which));
					}
				}).create();
	}

	public interface onListItemListener {
		void onClick(int position);
	}
}
