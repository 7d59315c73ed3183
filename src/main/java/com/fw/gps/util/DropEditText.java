package com.fw.gps.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.fw.gps.pnkj.R;

public class DropEditText extends EditText implements AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
	private ListView dropdownList;// Dropdown list of options
	private Drawable arrowDrawable;// The dropdown/dismiss icon to display on the right
	private PopupWindow dropdownPopup;
	private int dropIconRes;
	private int riseIconRes;

	public DropEditText(Context context) {
		this(context, null);
	}

	public DropEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DropEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context c) {
		dropdownList = new ListView(c);
		this.dropIconRes = R.drawable.ic_drop;
		this.riseIconRes = R.drawable.ic_rise;
		setDropIcon();
		dropdownList.setOnItemClickListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the finger lift counts as a click, so drags that start on the icon are not treated
		// as taps.
		if (event.getAction() == MotionEvent.ACTION_UP){//click
			// Index 2 is the right compound drawable, where the arrow is placed.
			Drawable d = this.getCompoundDrawables()[2];
			if (d != null) {//click the drop or dismiss button
				// auto calculate the drop/dismiss button's clickable area
				int x1 = this.getWidth() - this.getTotalPaddingRight() + this.getPaddingRight();
				int x2 = this.getWidth();
				if (event.getX() > x1 && event.getX() < x2) {//click on drop/dismiss button
					hideKeyboard();
					// The keyboard is hidden first so it does not cover the list.
					showDropdown();
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The popup is rebuilt whenever the layout changes, so its width always matches this
		// field; before the first layout it is null, and showing or dismissing would fail.
		if (changed){
			// create the popup on this layout change
			dropdownPopup = new PopupWindow(dropdownList, this.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
			dropdownPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
			// Focusable lets a touch outside or the back key dismiss the popup, which then
			// restores the drop icon through onDismiss.
			dropdownPopup.setFocusable(true);
			dropdownPopup.setOnDismissListener(this);
		}
	}

	/**
	 * Show the dropdown
	 */
	private void showDropdown() {
		// Drops the list 5 pixels below the field.
		dropdownPopup.showAsDropDown( this, 0, 5);
		setRiseIcon();
	}

	/**
	 * Set the dropdown button
	 */
	private void setDropIcon() {
		// reset the default drawable
		arrowDrawable = getResources().getDrawable(dropIconRes);
		arrowDrawable.setBounds( 0,0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
		// Only the right drawable is replaced; the left, top and bottom ones are kept.
		this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], arrowDrawable, this.getCompoundDrawables()[3]);
	}

	/**
	 * Set the dismiss button
	 */
	private void setRiseIcon() {
		// reset the default drawable
		arrowDrawable = getResources().getDrawable(riseIconRes);
		arrowDrawable.setBounds( 0,0, arrowDrawable.getIntrinsicWidth(), arrowDrawable.getIntrinsicHeight());
		this.setCompoundDrawables(this.getCompoundDrawables()[0], this.getCompoundDrawables()[1], arrowDrawable, this.getCompoundDrawables()[3]);
	}

	/**
	 * Use this method to set the adapter for your spinner
	 *
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		dropdownList.setAdapter(adapter);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The field shows the item's toString() value, so adapter items must give a readable text.
		this.setText(dropdownList.getAdapter().getItem(position).toString());
		dropdownPopup.dismiss();
	}

	@Override
	public void onDismiss() {
		setDropIcon();
	}

	// expose a dismiss function so we may dismiss the popup:
	public void dismissDropdown() {
		dropdownPopup.dismiss();
	}
}
