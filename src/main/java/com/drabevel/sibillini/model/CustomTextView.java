package com.drabevel.sibillini.model;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * A TextView in the app's font, the asset fonts/helvetica.ttf. A textStyle given in the layout
 * (bold, italic) is kept on top of it.
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		setFont(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFont(context);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setFont(context);
	}

	/**
	 * A missing or unreadable font leaves the default typeface in place.
	 */
	private void setFont(Context context) {
		try {
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/helvetica.ttf");
			int style = getTypeface() != null ? getTypeface().getStyle() : Typeface.NORMAL;
			setTypeface(font, style);
		} catch (RuntimeException e) {
			Log.w("CustomTextView", "font not loaded: " + e.getMessage());
		}
	}
}
