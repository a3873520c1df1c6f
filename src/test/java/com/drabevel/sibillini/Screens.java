/*
 * Test helper that renders a view tree to a PNG under target/screens and prints and returns its
 * visible texts. show() measures the root at the display's exact width, and at the display's
 * height either exactly for an activity or at most for a dialog. It then lays the root out and
 * draws it; texts() walks the same tree depth-first.
 */
package com.drabevel.sibillini;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Prints what a screen shows (its visible texts) and saves a picture of it under target/screens. */
public final class Screens {

	private Screens() {
	}

	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// An invisible or gone view hides its whole subtree, so its children are not visited.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Buttons extend TextView, so their labels are collected too; empty texts are skipped.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	public static String show(String name, Activity a) throws IOException {
		return show(name, a.getWindow().getDecorView(), View.MeasureSpec.EXACTLY);
	}

	public static String show(String name, Dialog d) throws IOException {
		// AT_MOST lets a dialog take its own height rather than the whole screen's.
		return show(name, d.getWindow().getDecorView(), View.MeasureSpec.AT_MOST);
	}

	private static String show(String name, View root, int heightMode) throws IOException {
		DisplayMetrics dm = root.getResources().getDisplayMetrics();
		int w = dm.widthPixels, h = dm.heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, heightMode));
		// At least 1 pixel high, because Bitmap.createBitmap rejects a zero height, which a root
		// measured AT_MOST can report.
		root.layout(0, 0, w, Math.max(1, root.getMeasuredHeight()));
		Bitmap bitmap = Bitmap.createBitmap(w, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		String texts = texts(root);
		System.out.println("== " + name + " (" + file + ") ==\n" + texts);
		return texts;
	}
}
