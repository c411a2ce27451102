package com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog;
import android.support.v4.app.DialogFragment;
// PLACEHOLDER
public class DialPhonedDialogFragment extends DialogFragment {
    public static DialPhonedDialogFragment newInstance() { return new DialPhonedDialogFragment(); }
    public void setCallback(SelectType callback) {}
    public interface SelectType { void dialPhone(); }
}
