/*
 * Robolectric tests of the Share activity, opened with the extras RouteMapActivity's stop sends
 * and with GeneralGps.totalAlt preset. They check the time, distance and ascent labels in English
 * and Italian, the 250×355 poster written to post.png on external storage, and the Facebook and
 * Twitter buttons. A button sends an ACTION_SEND image/png intent with the poster and a text to
 * its app's package when the package manager resolves that intent; otherwise it shows a localized
 * toast and starts nothing.
 */
package com.talvonex.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.drabevel.sibillini.R;
import com.talvonex.gpstracker.GeneralGps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Locale;

/** The hike's summary, its poster and the Facebook and Twitter buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void sdCard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The ascent label shows this 40, not the "alt" extra of 1300.0 m.
		GeneralGps.totalAlt = 40;
	}

	@After
	public void reset() {
		// The default locale is set back to US, which the English test's expected strings need,
		// because the Italian test changes it.
		Locale.setDefault(Locale.US);
		GeneralGps.totalAlt = 0;
	}

	/** The extras RouteMapActivity's stop gives. */
	private Share open() {
		Intent i = new Intent(app, Share.class).putExtra("dist", "2.25 km").putExtra("time", "01 : 02 : 05")
				.putExtra("alt", "1300.0 m").putExtra("nome", "From Foce to Lake Pilato");
		return Robolectric.buildActivity(Share.class, i).setup().get();
	}

	private static String labels(Share s) {
		return s.timeF.getText() + " | " + s.distanceF.getText() + " | " + s.altitudeF.getText();
	}

	/** Plays the app being on the phone: it takes the poster sent to it. */
	private void install(String pkg) {
		// The resolve info is registered for the exact intent the buttons build (ACTION_SEND,
		// image/png, the package), so only that app counts as installed.
		ResolveInfo r = new ResolveInfo();
		r.activityInfo = new ActivityInfo();
		r.activityInfo.packageName = pkg;
		r.activityInfo.name = pkg + ".Share";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("image/png").setPackage(pkg), r);
	}

	private static boolean whiteIn(Bitmap b, int left, int top, int right, int bottom) {
		// Right and bottom are exclusive. Returns true on the first pixel whose RGB is pure white,
		// ignoring alpha.
		for (int x = left; x < right; x++)
			for (int y = top; y < bottom; y++)
				if ((b.getPixel(x, y) & 0xFFFFFF) == 0xFFFFFF)
					return true;
		return false;
	}

	private Uri post() {
		return Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "post.png"));
	}

	@Test
	public void labelsPosterAndSharingInEnglish() throws Exception {
		Share s = open();
		assertEquals("Time: 01 : 02 : 05 | Distance: 2.25 km | Ascent: 40.0 m", labels(s));

		Bitmap poster;
		// The poster is already on disk once setup returns, so the activity writes it while being
		// created.
		try (FileInputStream in = new FileInputStream(post().getPath())) {
			poster = BitmapFactory.decodeStream(in);
		}
		assertEquals(250, poster.getWidth());
		assertEquals(355, poster.getHeight());
		assertTrue(whiteIn(poster, 10, 78, 120, 92)); // the title
		assertTrue(whiteIn(poster, 190, 168, 250, 182)); // the distance

		s.findViewById(R.id.face).performClick();
		// Without an installed app the button shows a toast and starts no activity.
		assertEquals("The Facebook app is not installed on this device", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		install("com.twitter.android");
		s.findViewById(R.id.twit).performClick();
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.twitter.android", sent.getPackage());
		assertEquals("image/png", sent.getType());
		assertEquals(post(), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("I have just completed the excursion From Foce to Lake Pilato", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void labelsAndSharingInItalian() {
		// The locale is set before open so the activity loads the Italian strings.
		Locale.setDefault(Locale.ITALY);
		Share s = open();
		assertEquals("Tempo: 01 : 02 : 05 | Distanza: 2.25 km | Dislivello: 40.0 m", labels(s));

		install("com.facebook.katana");
		s.findViewById(R.id.face).performClick();
		Intent sent = shadowOf(app).getNextStartedActivity();
		assertEquals("com.facebook.katana", sent.getPackage());
		assertEquals(post(), sent.getParcelableExtra(Intent.EXTRA_STREAM));

		// Only Facebook was installed in this test, so Twitter falls back to the Italian toast.
		s.findViewById(R.id.twit).performClick();
		assertEquals("L'app Twitter non è installata sul dispositivo", ShadowToast.getTextOfLatestToast());
	}
}
