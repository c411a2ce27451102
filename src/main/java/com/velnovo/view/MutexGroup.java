/*
 * After inflation, the whole layout is walked once to gather every RadioButton at any depth into a
 * list, and each one gets the same child listener. check() then sets each button so that only the
 * one with the given id stays checked. mCheckedId is the shared state: it starts from a button
 * checked in the layout, is set by check(), and is compared in the child listener to tell a tap
 * from the changes check() makes. Only buttons present at inflation are collected.
 */
package com.velnovo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose RadioButtons may sit at any depth of its layout: one of them is checked at
 * a time. The listener hears of the buttons that a tap checks.
 */
public class MutexGroup extends LinearLayout {
    private final List<RadioButton> buttons = new ArrayList<RadioButton>();
    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mListener;

    /**
     * One listener object is shared by every collected button. It acts only when a button becomes
     * checked, so the unchecks that check() causes pass through without effect.
     */
    private final CompoundButton.OnCheckedChangeListener childListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // check() marks its id first, so only a tap gets past this
            if (isChecked && button.getId() != mCheckedId) {
                // The other buttons are unchecked before the group listener is told, so the
                // listener sees a consistent group and gets the new id.
                check(button.getId());
                if (mListener != null) {
                    mListener.onCheckedChanged(MutexGroup.this, mCheckedId);
                }
            }
        }
    };

    public MutexGroup(Context c, AttributeSet a) {
        super(c, a);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collect(this);
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton rb = (RadioButton) child;
                buttons.add(rb);
                // If the layout checks several buttons, mCheckedId ends as the last one in
                // depth-first order, but all of them stay checked until check() runs.
                if (rb.isChecked()) {
                    mCheckedId = rb.getId();
                }
                rb.setOnCheckedChangeListener(childListener);
            } else if (child instanceof ViewGroup) {
                // Recursion goes depth-first in child order, so buttons inside nested layouts are
                // gathered as well.
                collect((ViewGroup) child);
            }
        }
    }

    public void check(int id) {
        mCheckedId = id;
        for (RadioButton rb : buttons) {
            // An id that matches no button, such as View.NO_ID, unchecks every button while
            // mCheckedId keeps that id.
            rb.setChecked(rb.getId() == id);
        }
    }

    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        mListener = l;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The flag is passed on explicitly because LinearLayout does not enable or disable its
        // children itself.
        for (RadioButton rb : buttons) {
            rb.setEnabled(enabled);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(MutexGroup group, int checkedId);
    }
}
