/*
 * Base activity that registers each instance with the shared Application on create and removes it
 * on destroy, and hides the soft keyboard when a touch goes down outside the focused EditText.
 */
package com.fw.gps.pnkj.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fw.gps.util.Application;

public class BActivity extends Activity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.getInstance().addActivity(this);
	} 
    
	@Override
	protected  void onDestroy(){
		super.onDestroy();
		Application.getInstance().removeActivity(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back presses are ignored once the activity is already finishing.
		if (!this.isFinishing()) {
			super.onBackPressed();
		}

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN runs the keyboard check, and the touch is still dispatched normally
		// afterwards.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View view = getCurrentFocus();
			if (isTouchOutsideEditText(view, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and fall back to onTouchEvent when it does not
		// consume them.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isTouchOutsideEditText(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			// The focused view's window position plus its size gives its box. For a 300×80
			// EditText at (100, 200), x must lie strictly between 100 and 400 and y strictly
			// between 200 and 280 to count as inside, so an edge touch counts as outside. A null
			// or non-EditText focus returns false.
			int[] location = { 0, 0 };
			v.getLocationInWindow(location);
			int left = location[0];
			int top = location[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText 事件。不虚拟键盘。
				return false;

			} else {
				return true;
			}
		}
		return false;
	}

}
