package com.velnovo.kxpadparent.fragment.com.velnovo.fragment.dialog;
import android.support.v4.app.DialogFragment;
// PLACEHOLDER
public class FgImageSelectDialog extends DialogFragment {
    public static FgImageSelectDialog newInstance() { return new FgImageSelectDialog(); }
    public void registerCallback(ImageSelectType callback) {}
    public interface ImageSelectType { void selectFromCamera(); void selectFromLocal(); }
}
