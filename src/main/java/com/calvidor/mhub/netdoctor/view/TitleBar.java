package com.calvidor.mhub.netdoctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Title bar with a left button, a centred title and a right button. The buttons have no click
 * behaviour of their own; screens set listeners on mButtonLeft as needed.
 */
public class TitleBar extends RelativeLayout {
    public Button mButtonLeft;
    private Button mButtonRight;
    private TextView mTextViewCenter;

    /**
     * Children are added in the order left, right, centre. The title is centred in the parent
     * rather than placed between the buttons, so no layout rule here keeps a long title clear of
     * them.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mButtonLeft = new Button(context);
        LayoutParams left = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        left.addRule(ALIGN_PARENT_LEFT);
        left.addRule(CENTER_VERTICAL);
        addView(mButtonLeft, left);

        mButtonRight = new Button(context);
        LayoutParams right = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        right.addRule(ALIGN_PARENT_RIGHT);
        right.addRule(CENTER_VERTICAL);
        addView(mButtonRight, right);

        mTextViewCenter = new TextView(context);
        // Scaled pixels, so the title size follows the user's font-size setting.
        mTextViewCenter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTextViewCenter.setGravity(Gravity.CENTER);
        mTextViewCenter.setSingleLine(true);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(mTextViewCenter, center);
    }

    /** visibility: View.VISIBLE/INVISIBLE/GONE; drawableRes: the button background. */
    public void setButtonLeft(int visibility, String text, int drawableRes) {
        setButton(mButtonLeft, visibility, text, drawableRes);
    }

    public void setButtonRight(int visibility, String text, int drawableRes) {
        setButton(mButtonRight, visibility, text, drawableRes);
    }

    public void setTextViewCenter(String text) {
        mTextViewCenter.setText(text);
    }

    /**
     * All three settings are applied on every call, so a caller that only wants to hide a button
     * must still pass a text and a background; passing 0 as drawableRes clears the background.
     */
    private void setButton(Button button, int visibility, String text, int drawableRes) {
        button.setVisibility(visibility);
        button.setText(text);
        button.setBackgroundResource(drawableRes);
    }
}
