/*
 * Shows a full-screen popup with a message, a confirm button and an optional cancel button, and
 * passes taps to a MessageDialogListener. build must run first: it inflates the layout and sets
 * the view fields that setYes, setNo and setContent write to. Each button calls the listener if
 * one is set, then dismisses the popup. The click handlers read the listener field when tapped, so
 * a listener given later through setListener takes effect.
 */
package com.velnovo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnovo.kxpadparent.R;

public class MessageDialogYesNo extends PopupWindow {
    private TextView tvDialogConfirm, content, tvDialogCancel;
    private MessageDialogListener listener;
    private Context mContext;

    public MessageDialogYesNo(Context context) {
        super(context);
        this.mContext = context;
    }


    /**
     * message @see <f>R.layout.dialog_msg_config_y_n</f>
     *
     * @param listener 点击事件
     * @param yes      确认按钮文言
     * @param no       取消按钮文言
     */
    public MessageDialogYesNo build(MessageDialogListener listener, String yes, String no) {
        this.listener = listener;
        // A null parent means the layout's root size is not applied, so the popup's size comes
        // only from setWidth and setHeight below.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_msg_config_y_n, null);
        content = (TextView) view.findViewById(R.id.dialog_content);
        tvDialogConfirm = (Button) view.findViewById(R.id.dialog_confirm);
        if (!TextUtils.isEmpty(yes)) tvDialogConfirm.setText(yes);
        tvDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MessageDialogYesNo.this.listener != null)
                    MessageDialogYesNo.this.listener.confirm();
                dismiss();
            }
        });
        tvDialogCancel = (Button) view.findViewById(R.id.dialog_cancel);
        // With a null or empty label the cancel button is hidden and gets no click handler;
        // calling setNo later changes its text but leaves it hidden.
        if (!TextUtils.isEmpty(no)) {
            tvDialogCancel.setText(no);
            tvDialogCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MessageDialogYesNo.this.listener != null)
                        MessageDialogYesNo.this.listener.cancel();
                    dismiss();
                }
            });
            tvDialogCancel.setVisibility(View.VISIBLE);
        } else tvDialogCancel.setVisibility(View.GONE);

        setContentView(view);
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Alpha is zero, so the window behind the layout is fully transparent and only the
        // inflated content is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        return this;
    }


    /**
     * Needs build to have run first, otherwise the button field is still null.
     */
    public MessageDialogYesNo setYes(CharSequence text) {
        tvDialogConfirm.setText(text);
        return MessageDialogYesNo.this;
    }

    public MessageDialogYesNo setNo(CharSequence text) {
        tvDialogCancel.setText(text);
        return MessageDialogYesNo.this;
    }

    public MessageDialogYesNo setContent(CharSequence t) {
        content.setText(t);
        return MessageDialogYesNo.this;
    }

    public void setListener(MessageDialogListener listener) {
        this.listener = listener;
    }

    public interface MessageDialogListener {
        void confirm();

        void cancel();

    }

}
