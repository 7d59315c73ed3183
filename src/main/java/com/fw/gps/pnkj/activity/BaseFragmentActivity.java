/*
 * Gives FragmentActivity subclasses the same behaviour as BActivity: onCreate adds the instance to
 * the shared Application and onDestroy removes it. A down touch outside the focused EditText hides
 * the soft keyboard, and onResume and onPause only delegate.
 */
package com.fw.gps.pnkj.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.fw.gps.util.Application;

public class BaseFragmentActivity extends FragmentActivity {



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Application.getInstance().addActivity(this);
	} 

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected  void onDestroy(){
		super.onDestroy();
		Application.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On ACTION_DOWN the keyboard check runs before normal dispatch; other actions go to the
		// window first and fall back to onTouchEvent when it does not consume them.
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
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}
	
    public boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Returns true only when the focused view is an EditText and the touch lies outside its
        // window rectangle; the strict comparisons make edges count as outside. A null focus
        // returns false, so dispatchTouchEvent never calls getWindowToken on a null view.
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0],
                    top = location[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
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
