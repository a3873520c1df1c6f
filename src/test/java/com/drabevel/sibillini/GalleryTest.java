/*
 * Tests the photo gallery reached from the detail screens, with photos and captions fetched over
 * HTTP. Before each test a local FileServer serves the stubs/www tree as the proxy and ParserXml
 * fills General's four lists, so detail screens find their items by code. waitFor polls the main
 * looper for up to ten seconds; galleryButton clicks and waits for either a started intent or an
 * alert, gallery waits for the loading dialog to close, and showsPhoto waits until a view holds
 * the served bitmap. Native graphics mode lets decoded bitmaps be compared pixel by pixel. reset
 * stops the server, clears the proxy properties and the parsed lists and captions that General
 * keeps.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.ParserXml;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import fileserver.FileServer;

/** The photo gallery of a detail screen, photos and captions from the park's server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * Photos are named code_n.jpg, n counting from 1, as i1_1.jpg to i1_3.jpg below.
	 */
	private static final File PHOTOS = new File("stubs/www/www.sibillini-park.example/foto");
	private FileServer server;

	@Before
	public void parkServerAndData() throws Exception {
		// Host: the native graphics runtime sets up its JNI class references on first use, which
		// must not race between threads; one decode on this thread does it before ImageLoader's.
		BitmapFactory.decodeFile(new File(PHOTOS, "i1_1.jpg").getAbsolutePath());
		server = new FileServer(new File("stubs/www"), 0);
		server.useAsProxy();
		ParserXml parser = new ParserXml(RuntimeEnvironment.getApplication());
		// All four lists are parsed because each detail screen and SchedaEscursione look their
		// item up in General.
		parser.parseTurismo();
		parser.parseStoriaCultura();
		parser.parseInfoNatura();
		parser.parseEscursioni();
	}

	@After
	public void reset() {
		// The proxy properties are cleared too, so later tests make no requests through a stopped
		// server.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		General.cancelInfoTurismo();
		General.cancelInfoStoriaCultura();
		General.cancelInfoNatura();
		General.cancelInfoEscursioni();
		General.cancelDidascalie();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The final assert fails the test if the condition is still false after the ten seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the view shows the served photo. */
	private static void showsPhoto(final ImageView view, String photo) throws InterruptedException {
		// The served file is decoded once and compared with sameAs, so a placeholder or another
		// photo does not pass.
		final android.graphics.Bitmap served = BitmapFactory.decodeFile(new File(PHOTOS, photo).getAbsolutePath());
		waitFor(() -> {
			Drawable d = view.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().sameAs(served);
		});
	}

	/** Clicks the gallery button; returns the GalleryWeb intent, or null when an alert shows. */
	private static Intent galleryButton(final Activity detail) throws InterruptedException {
		// Reset first so a dialog from an earlier click is not taken as this click's answer.
		ShadowAlertDialog.reset();
		detail.findViewById(R.id.buttonGallery).performClick();
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent from the queue, so the short-circuit keeps the
		// first one seen instead of overwriting it on a later poll; the result stays null when the
		// alert came first.
		waitFor(() -> started[0] != null || (started[0] = shadowOf(detail).getNextStartedActivity()) != null
				|| ShadowAlertDialog.getLatestAlertDialog() != null);
		return started[0];
	}

	private static GalleryWeb gallery(Intent intent) throws InterruptedException {
		final GalleryWeb gallery = Robolectric.buildActivity(GalleryWeb.class, intent).setup().get();
		// The gallery is ready once its loading dialog exists and has been dismissed.
		waitFor(() -> gallery.progressDialogGallery != null && !gallery.progressDialogGallery.isShowing());
		return gallery;
	}

	@Test
	public void theGalleryButtonOpensThePhotosAndEachWithItsCaption() throws Exception {
		Activity detail = Robolectric.buildActivity(SchedaTurismo.class,
				new Intent().putExtra("type", 0).putExtra("code", "i1")).setup().get();
		Intent intent = galleryButton(detail);
		assertEquals(GalleryWeb.class.getName(), intent.getComponent().getClassName());
		GalleryWeb gallery = gallery(intent);
		assertEquals("Casa del Parco di Visso", ((TextView) gallery.findViewById(R.id.title)).getText().toString());

		GridView grid = gallery.findViewById(R.id.gallery_grid);
		// i1 has three photos served.
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			showsPhoto((ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.img_gallery),
					"i1_" + (i + 1) + ".jpg");

		// A grid click starts SingleImageWeb, built here from that intent.
		shadowOf(grid).performItemClick(0);
		SingleImageWeb single = Robolectric.buildActivity(SingleImageWeb.class,
				shadowOf(gallery).getNextStartedActivity()).setup().get();
		showsPhoto((ImageView) single.findViewById(R.id.imageSingle), "i1_1.jpg");
		TextView caption = single.findViewById(R.id.desc);
		assertEquals("The Park House in Visso, entrance", caption.getText().toString());
		View content = single.findViewById(R.id.contentSingleImage);
		// Each click on the content toggles the caption between INVISIBLE and VISIBLE.
		content.performClick();
		assertEquals(View.INVISIBLE, caption.getVisibility());
		content.performClick();
		assertEquals(View.VISIBLE, caption.getVisibility());

		// photo 2 has an empty caption
		shadowOf(grid).performItemClick(1);
		single = Robolectric.buildActivity(SingleImageWeb.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
		showsPhoto((ImageView) single.findViewById(R.id.imageSingle), "i1_2.jpg");
		// An empty caption hides its view as GONE.
		assertEquals(View.GONE, single.findViewById(R.id.desc).getVisibility());
	}

	@Test
	public void theGalleryStopsAtTheFirstMissingPhoto() throws Exception {
		// A fresh tree holds photos 1, 2 and 4 of n1, each a copy of one served photo, and the
		// server is restarted on it.
		File root = Files.createTempDirectory("www").toFile();
		File photos = new File(root, "www.sibillini-park.example/foto");
		photos.mkdirs();
		for (String n : new String[] { "1", "2", "4" })
			Files.copy(new File(PHOTOS, "n1_1.jpg").toPath(), new File(photos, "n1_" + n + ".jpg").toPath());
		server.stop();
		server = new FileServer(root, 0);
		server.useAsProxy();

		GalleryWeb gallery = gallery(new Intent().putExtra("code", "n1").putExtra("name", "Lake Pilato"));
		// Photo 3 is missing, so the count stays at 2 even though photo 4 exists.
		assertEquals(2, ((GridView) gallery.findViewById(R.id.gallery_grid)).getAdapter().getCount());
	}

	@Test
	public void theOtherDetailScreensOpenTheGalleryOnlyWhenPhotoOneExists() throws Exception {
		Intent nature = galleryButton(Robolectric.buildActivity(Scheda.class,
				new Intent().putExtra("type", 2).putExtra("code", "n1")).setup().get());
		assertEquals(GalleryWeb.class.getName(), nature.getComponent().getClassName());
		assertEquals("n1", nature.getStringExtra("code"));
		assertEquals("Lake Pilato", nature.getStringExtra("name"));

		Intent excursion = galleryButton(Robolectric.buildActivity(SchedaEscursione.class,
				new Intent().putExtra("code", "e1")).setup().get());
		assertEquals("e1", excursion.getStringExtra("code"));
		assertEquals("From Foce to Lake Pilato", excursion.getStringExtra("name"));

		// s2 has no photo 1, so an alert shows instead of the gallery and no intent is started.
		assertEquals(null, galleryButton(Robolectric.buildActivity(Scheda.class,
				new Intent().putExtra("type", 1).putExtra("code", "s2")).setup().get()));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("There are no photos for this item.", shadowOf(alert).getMessage().toString());
	}
}
