package com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog;
import android.support.v4.app.DialogFragment;
// PLACEHOLDER
public class FgChoiceCityDialog extends DialogFragment {
    public static FgChoiceCityDialog newInstance() { return new FgChoiceCityDialog(); }
    public void setCallback(onListItemListener callback) {}
    public interface onListItemListener { void onClick(int position); }
}
