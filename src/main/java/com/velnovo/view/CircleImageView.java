package com.velnovo.view;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
// PLACEHOLDER
public class CircleImageView extends ImageView {
    public CircleImageView(Context c, AttributeSet a) { super(c, a); }
}
