/*
 * Checkbox preference whose bound row shows its text in full: after the default binding, every
 * TextView under the row is set to multiline with no ellipsis.
 */
package com.tellador.videos.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.theenglish.daily.ted.R;

public class MultilineCheckBoxPreference extends CheckBoxPreference {

	public MultilineCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MultilineCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Recursively assigns multiline to all TextViews.
	 */
	@SuppressLint("NewApi")
	protected void makeMultiline(View parent) {
		// Groups are walked depth-first; leaf views other than TextView are left unchanged. A
		// CheckBox is itself a TextView, so it is changed too.
		if (parent instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) parent;
			for (int i = 0; i < vg.getChildCount(); i++) {
				makeMultiline(vg.getChildAt(i));
			}
		} else if (parent instanceof TextView) {
			TextView tv = (TextView) parent;
			tv.setSingleLine(false);
			tv.setEllipsize(null);
		}
	}

	@SuppressLint("NewApi")
	@Override 
	protected void onBindView(View view) {
		// super runs first so the title and summary are set before the text views are changed.
		super.onBindView(view);	   

		makeMultiline(view);
		
		// Below KitKat the row also gets a white selectable background.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			view.setBackgroundResource(R.drawable.selectable_item_white_background);
		}
	}

}
