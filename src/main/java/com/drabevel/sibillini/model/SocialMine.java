package com.drabevel.sibillini.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

/**
 * Sends the share poster to the Facebook or the Twitter app. The context may be the application
 * context, so the activity starts in a new task.
 */
public class SocialMine {

	private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	private static final String TWITTER_PACKAGE = "com.twitter.android";

	public static void shareOnFacebook(Context context, String imagePath) {
		share(context, FACEBOOK_PACKAGE, "Facebook", null, imagePath);
	}

	public static void shareOnTwitter(Context context, String text, String imagePath) {
		share(context, TWITTER_PACKAGE, "Twitter", text, imagePath);
	}

	/**
	 * An ACTION_SEND of the PNG at imagePath (and the text, when given) aimed at one app; a toast
	 * says so when that app is not installed.
	 */
	private static void share(Context context, String appPackage, String appName, String text, String imagePath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.setPackage(appPackage);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		if (text != null)
			intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			appMissing(context, appName);
			return;
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			appMissing(context, appName);
		}
	}

	private static void appMissing(Context context, String appName) {
		String msg;
		if (General.getLanguage() == 0)
			msg = "L'app " + appName + " non \u00e8 installata sul dispositivo";
		else
			msg = "The " + appName + " app is not installed on this device";
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
