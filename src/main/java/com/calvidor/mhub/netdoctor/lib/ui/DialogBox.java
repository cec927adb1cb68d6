package com.calvidor.mhub.netdoctor.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Dialog built in code. Type 0: title, message and the buttons "PositiveButton" (index 0, "OK"),
 * "NegativeButton" (index 1, "Cancel") and "NeutralButton" (index 2, hidden until made visible);
 * a tap dismisses the dialog and passes the button's name to the OnStateListener. Type 1: title,
 * a content view and the buttons given by setButtons.
 */
public class DialogBox {

    /** A button for setButtons: its text, background resource and click listener. */
    public static class Btn {
        public String text;
        public int resourceId;
        public View.OnClickListener onClickListener;
    }

    public interface OnStateListener {
        /** clickedButton is "PositiveButton", "NegativeButton" or "NeutralButton". */
        void OnClick(String clickedButton);
    }

    private static final String[] NAMES = {"PositiveButton", "NegativeButton", "NeutralButton"};

    private Dialog mDialog;
    private TextView mTitle;
    private TextView mMessage;
    private FrameLayout mContent;
    private Button[] mButtons = new Button[3];
    private OnStateListener mListener = null;

    public DialogBox(Context context, int type) {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        root.addView(mTitle);
        mMessage = new TextView(context);
        mMessage.setPadding(0, pad, 0, pad);
        mContent = new FrameLayout(context);
        root.addView(type == 1 ? mContent : mMessage);

        // Buttons laid out as negative, neutral, positive.
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < mButtons.length; i++) {
            final String name = NAMES[i];
            Button button = new Button(context);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.OnClick(name);
                    }
                }
            });
            mButtons[i] = button;
        }
        mButtons[0].setText(context.getString(android.R.string.ok));
        mButtons[1].setText(context.getString(android.R.string.cancel));
        mButtons[2].setVisibility(View.GONE);
        for (int i : new int[]{1, 2, 0}) {
            bar.addView(mButtons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(bar);
        mDialog.setContentView(root);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setMessage(String message) {
        mMessage.setText(message);
    }

    public Button getBtnPos() {
        return mButtons[0];
    }

    public Button getBtnNeg() {
        return mButtons[1];
    }

    /** which: 0 positive, 1 negative, 2 neutral; visibility: View.VISIBLE/INVISIBLE/GONE. */
    public void setBtnVisible(int which, int visibility) {
        mButtons[which].setVisibility(visibility);
    }

    public void getClickedState(OnStateListener listener) {
        mListener = listener;
    }

    /**
     * Shows view as the content; map keys "PositiveButton", "NegativeButton", "NeutralButton"
     * pick the slots, slots without a key are hidden. A Btn with an onClickListener gets the tap
     * itself (the dialog stays open); without one the tap acts as in type 0.
     */
    public void setButtons(View view, HashMap<String, Btn> map) {
        mContent.removeAllViews();
        mContent.addView(view);
        for (int i = 0; i < mButtons.length; i++) {
            Btn btn = map.get(NAMES[i]);
            if (btn == null) {
                mButtons[i].setVisibility(View.GONE);
                continue;
            }
            mButtons[i].setVisibility(View.VISIBLE);
            mButtons[i].setText(btn.text);
            mButtons[i].setBackgroundResource(btn.resourceId);
            if (btn.onClickListener != null) {
                mButtons[i].setOnClickListener(btn.onClickListener);
            }
        }
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void Close() {
        dismiss();
    }
}
