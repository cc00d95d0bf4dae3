/*
 * A button that, once startCountDown is called, stops accepting clicks and shows the whole seconds
 * left, updated once a second. When the timer finishes or cancelCountDown stops it, the button
 * takes clicks again and shows its earlier text. The length in seconds comes from the
 * countDownInterval attribute, which defaults to 0.
 */
package com.evralin.shaihei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.Button;

import com.evralin.shaihei.R;

public class CountDownButton extends Button {

	public CountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountDownButton);
		setCountDownInterval(a.getInt(R.styleable.CountDownButton_countDownInterval, 0));
		a.recycle();
	}
	
	private CharSequence originalText;
	private int interval;
	private int leftTime;
	public void setCountDownInterval(int interval){
		this.interval = interval;
		this.leftTime = interval;
	}
	public int getLeftTime() {
		return leftTime;
	}
	
	public void startCountDown(){
		setClickable(false);
		// The interval is in seconds: 60 gives a 60000 ms timer with a tick every 1000 ms.
		timer = new CountDownTicker(interval * 1000, 1000);
		timer.start();
		originalText = getText();
	}
	
	public void cancelCountDown() {
		if (timer != null) {
			timer.cancel();
			timer = null;
			setClickable(true);
			// Restoring leftTime to the full interval makes getLeftTime read the same as before
			// any countdown.
			leftTime = interval;
			setText(originalText);
		}
	}
	
	private CountDownTimer timer;
	private class CountDownTicker extends CountDownTimer {

		public CountDownTicker(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			CountDownButton.this.setText(millisUntilFinished / 1000 + "s");
			// Integer division truncates, so 4999 ms left shows and stores 4.
			leftTime = (int) (millisUntilFinished / 1000);
		}

		@Override
		public void onFinish() {
			CountDownButton.this.setClickable(true);
			leftTime = 0;
			CountDownButton.this.setText(originalText);
		}
		
	}
}
