package com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog;
import android.support.v4.app.DialogFragment;
// PLACEHOLDER
public class FgLoginOutDialog extends DialogFragment {
    public static FgLoginOutDialog newInstance() { return new FgLoginOutDialog(); }
    public void setCallback(SelectType callback) {}
    public interface SelectType { void loginOut(); }
}
