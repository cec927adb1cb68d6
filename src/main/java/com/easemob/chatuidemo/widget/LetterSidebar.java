/*
 * Vertical index bar that draws '#' and A to Z in equal-height rows and reports the letter under
 * the finger to a listener while it is pressed or dragged. The touch y is mapped to a row index.
 * The choose field remembers the last row reported, so moving within one row fires no repeat.
 * Lifting the finger resets it and sends 0xffff to mark the release.
 */
package com.easemob.chatuidemo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calvidor.zzq.hxsdkhelperlib.R;

public class LetterSidebar extends View {

	private static final char[] Letters = {'#', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
        'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};
	private float mLetterSize = 20.0f;
	private int mLetterColor = Color.GRAY;
	/**
	 * Index into Letters last reported to the listener, or -1 when no finger is down.
	 */
	private int choose = -1;
	private Paint mPaint;
	private OnTouchLetterListener onTouchLetterListener;


	public LetterSidebar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public LetterSidebar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LetterSidebar(Context context) {
		this(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LetterSidebar);
		mLetterSize = typedArray.getDimension(R.styleable.LetterSidebar_letterSize, mLetterSize);
		mLetterColor = typedArray.getColor(R.styleable.LetterSidebar_letterColor, mLetterColor);
		typedArray.recycle();

		setClickable(true);

		mPaint = new Paint();
		mPaint.setColor(mLetterColor);
		mPaint.setTextSize(mLetterSize);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each of the 27 letters gets an equal share of the height, with its baseline 10 px above
		// the row's bottom; a 540 px view gives 20 px rows and the first baseline at 10.
		float singleHeight = (float) getHeight()/Letters.length;
		float xPos = getWidth()/2;

		for (int i = 0 ; i < Letters.length ; i++) {
			float yPos = singleHeight*(i+1) - 10;
			canvas.drawText(Letters[i]+"", xPos, yPos, mPaint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		final float y = ev.getY();
		final int oldChoose = choose;
		// With height 540, y = 130 gives 130 / 540 * 27 = 6.5, truncated to 6, which is 'F';
		// touches past the edges can give positions outside 0..26.
		final int pos = (int) (y / getHeight() * Letters.length);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			choose = -1;
			if (onTouchLetterListener != null)
				onTouchLetterListener.onTouchLetter((char) 0xffff);
			break;
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// choose changes only when a listener exists and pos is in range, so out-of-range
			// touches keep the previous selection.
			if (oldChoose != pos) {
			    if (onTouchLetterListener != null && pos >= 0 && pos < Letters.length) {
                    onTouchLetterListener.onTouchLetter(Letters[pos]);
                    choose = pos;
                    break;
                }
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setOnTouchLetterListener(OnTouchLetterListener onTouchLetterListener) {
		this.onTouchLetterListener = onTouchLetterListener;
	}

	public interface OnTouchLetterListener {
		void onTouchLetter(char c);
	}

}
