/*
 * Stand-in for play-services plus's PlusOneButton, which can't be had: a plain "+1" button. A tap
 * opens the page it is given, for a result with the request code it is given, from the activity
 * that holds it, so the result comes back to that activity's onActivityResult. It sends nothing
 * anywhere.
 */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class PlusOneButton extends Button {
	String mUrl;
	int mRequestCode;

	public PlusOneButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setText("+1");
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)), mRequestCode);
			}
		});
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
