/*
 * Stand-in for play-services plus's PlusOneButton, which can't be had: a plain "+1" button that
 * keeps the page and request code it is given and sends nothing anywhere.
 */
package com.google.android.gms.plus;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class PlusOneButton extends Button {
	String mUrl;
	int mRequestCode;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
	}

	public void initialize(String url, int activityRequestCode) {
		mUrl = url;
		mRequestCode = activityRequestCode;
	}

	public void setSize(int size) {
	}

	public void setAnnotation(int annotation) {
	}
}
