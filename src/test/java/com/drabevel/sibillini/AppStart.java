package com.drabevel.sibillini;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
import java.util.Locale;

import fileserver.FileServer;

/**
 * Starts the app as a phone would (README: the start command): the file server of stubs/ answers
 * for the park's and the map's servers, the launcher intent opens SplashScreen, its 3 s pass and
 * MainActivity opens. Each screen is printed and saved under target/screens.
 * -Dlang=it plays an Italian phone, -Dsdcard=true one with an SD card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		new FileServer(new File("stubs/www"), 0).useAsProxy();
		if ("it".equals(System.getProperty("lang")))
			Locale.setDefault(Locale.ITALY);
		if (Boolean.getBoolean("sdcard"))
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		Screens.show("1-splash", splash);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("splash -> " + next.getComponent().getShortClassName() + " index=" + next.getIntExtra("index", -1));
		Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Screens.show("2-home", home);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			Screens.show("3-home-dialog", dialog);
		Intent first = shadowOf(home).getNextStartedActivity();
		if (first != null && first.getComponent() != null)
			Screens.show("4-" + first.getComponent().getShortClassName().replace(".", ""),
					Robolectric.buildActivity(Class.forName(first.getComponent().getClassName())
							.asSubclass(Activity.class), first).setup().get());
	}
}
