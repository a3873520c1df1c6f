/*
 * Drives the offline map download end to end under Robolectric. Each test starts at the splash
 * screen and answers the home screen's alert dialogs through ok(). It then polls the progress
 * dialog through downloaded() while the download runs off the main thread, against the stubs/www
 * file server or a hand-written socket server. The fixture mounts external storage and starts the
 * server as HTTP proxy. reset() stops it, clears the proxy properties and restores the General map
 * flags, which are statics that outlive a test. Every test ends by checking what bytes are left on
 * storage: the served file, the old map, or nothing.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.drabevel.sibillini.model.General;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fileserver.FileServer;

/** The offline map download the home screen offers on a phone with an SD card. */
@RunWith(RobolectricTestRunner.class)
public class MapDownloadTest {

	private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	/**
	 * The reference copy a finished download must match byte for byte.
	 */
	private static final File SERVED = new File("stubs/www/www.tilemaps.example/mappa.mbtiles");
	private FileServer server;
	private File map;

	@Before
	public void sdCardAndMapServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The path the app is expected to fill while storage is mounted; the tests read, create
		// and check it through this field.
		map = new File(Environment.getExternalStorageDirectory(), "osmdroid/mappa.mbtiles");
		server = new FileServer(new File("stubs/www"), 0);
		server.useAsProxy();
	}

	@After
	public void reset() {
		server.stop();
		// Cleared so a port set by a test that swaps servers does not carry into the next test.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Static flags survive between tests in the same JVM, so they are put back after each one.
		General.mappaPresente = true;
		General.mappaDaAggiornare = false;
	}

	private void oldMap() throws Exception {
		map.getParentFile().mkdirs();
		// 1000 zero bytes, so a later length of 1000 proves the old map was left untouched.
		Files.write(map.toPath(), new byte[1000]);
	}

	/** The splash screen's 3 s, then the home screen with the intent the splash gives. */
	private MainActivity home() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Advancing the looper clock 3 s lets the splash screen's delayed start of the home screen
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		// With the mounted storage of this fixture the splash passes index 2, where StartTest's
		// plain setup expects 0.
		assertEquals(2, next.getIntExtra("index", -1));
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private static AlertDialog ok(String expectedMessage) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test if the latest alert is not the expected question, so the dialogs must
		// come in the order the test lists them.
		assertEquals(expectedMessage, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs what the positive button's click posted before the next dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	/** Waits for the download's progress dialog to close. */
	private static ProgressDialog downloaded() throws InterruptedException {
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// A 20 s deadline polled every 20 ms gives at most about 1000 rounds. Real sleeping is
		// needed because the download runs on another thread, and idle() delivers what it posts
		// back to the main looper.
		long end = System.currentTimeMillis() + 20000;
		while (progress.isShowing() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails on timeout instead of handing back a dialog that is still showing.
		assertFalse(progress.isShowing());
		return progress;
	}

	@Test
	public void theHomeScreenDownloadsTheMissingMap() throws Exception {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		MainActivity home = home();
		ok("Map not found. Do you want to download it?");
		// Asked because Wi-Fi was turned off above; the other tests leave Wi-Fi on and answer no
		// such question.
		ok("Wi-Fi disabled, continue?");
		assertArrayEquals(new String[] { WRITE }, shadowOf(home).getLastRequestedPermission().requestedPermissions);

		// Denial is fed to the activity with the same request code it used; a toast explains and
		// no download starts.
		home.onRequestPermissionsResult(112, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write to your storage."));
		// No progress dialog means no download was started.
		assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// Granted in the shadow first, so any later permission check agrees with the result handed
		// in.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		home.onRequestPermissionsResult(112, new String[] { WRITE }, new int[] { PackageManager.PERMISSION_GRANTED });
		ProgressDialog progress = downloaded();
		assertEquals("Map download", shadowOf(progress).getTitle().toString());
		// Progress reaches 100 once the whole file has arrived.
		assertEquals(100, progress.getProgress());
		assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(map.toPath()));
	}

	@Test
	public void anUpdateGoesThroughTmpAndReplacesTheOldMap() throws Exception {
		// An existing map turns the first question into the update one.
		oldMap();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		home();
		ok("There is an updated map. Do you want to download it?");
		downloaded();
		assertArrayEquals(Files.readAllBytes(SERVED.toPath()), Files.readAllBytes(map.toPath()));
		// No tmp directory may remain beside the map after a finished update.
		assertFalse(new File(map.getParentFile(), "tmp").exists());
	}

	@Test
	public void aDownloadErrorToastsAndLeavesNoPartialMap() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);

		// the server has no map: HTTP 404
		server.stop();
		// A server rooted at an empty temporary directory answers the map request with 404.
		server = new FileServer(Files.createTempDirectory("empty").toFile(), 0);
		server.useAsProxy();
		home();
		ok("Map not found. Do you want to download it?");
		downloaded();
		assertEquals("Download error: Server returned HTTP 404 Not Found", ShadowToast.getTextOfLatestToast());
		// A failed first download leaves nothing at the map path.
		assertFalse(map.exists());

		// an update whose transfer breaks off after a first part: the part in tmp/ goes, the old map stays
		oldMap();
		// A single-connection loopback listener that answers the app's one request by hand.
		final ServerSocket broken = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = broken.accept()) {
				s.getInputStream().read(new byte[8192]);
				OutputStream out = s.getOutputStream();
				// Declares a chunk of 0x1000, that is 4096, bytes, then sends those bytes and the
				// chunk's CRLF. The socket then closes without the zero-length last chunk, which
				// HttpURLConnection's chunked reader reports as Premature EOF.
				out.write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\n".getBytes());
				out.write(new byte[0x1000]);
				out.write("\r\n".getBytes());
			} catch (Exception e) {
				// the test's asserts tell
			}
		}).start();
		// Only the port changes; the proxy host set by useAsProxy stays, and reset() clears both.
		System.setProperty("http.proxyPort", String.valueOf(broken.getLocalPort()));
		home();
		ok("There is an updated map. Do you want to download it?");
		downloaded();
		// Closes the listener; the handler thread's try-with-resources closes the accepted socket.
		broken.close();
		assertEquals("Download error: java.io.IOException: Premature EOF", ShadowToast.getTextOfLatestToast());
		// The partial update in tmp/ is removed and the old 1000-byte map stays.
		assertFalse(new File(map.getParentFile(), "tmp/mappa.mbtiles").exists());
		assertEquals(1000, map.length());
	}

	@Test
	public void withoutAnSdCardTheMapGoesToTheAppsFiles() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		MainActivity home = home();
		// Unmounted after the home screen is built but before the question is answered, so the
		// destination is chosen after this point.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ok("Map not found. Do you want to download it?");
		downloaded();
		assertArrayEquals(Files.readAllBytes(SERVED.toPath()),
				Files.readAllBytes(new File(home.getFilesDir(), "mappa.mbtiles").toPath()));
	}

	@Test
	public void backBeforeTheServerAnswersLeavesNoPartialMap() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
		// asked tells the test the request reached the server; answer holds the response back
		// until back has been pressed.
		final CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
		final ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = slow.accept()) {
				s.getInputStream().read(new byte[8192]);
				asked.countDown();
				answer.await();
				OutputStream out = s.getOutputStream();
				// A complete 4096-byte response, sent only after back was pressed.
				out.write("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes());
				out.write(new byte[4096]);
			} catch (Exception e) {
				// the test's asserts tell
			}
		}).start();
		System.setProperty("http.proxyPort", String.valueOf(slow.getLocalPort()));
		home();
		ok("Map not found. Do you want to download it?");
		// Back is pressed only once the request is in flight, so the cancel comes before any map
		// byte arrives.
		assertTrue(asked.await(20, TimeUnit.SECONDS));
		((ProgressDialog) ShadowDialog.getLatestDialog()).onBackPressed();
		answer.countDown();
		// the task ends before the next one on its executor starts
		final CountDownLatch ended = new CountDownLatch(1);
		// A no-op queued behind the download; its countdown signals that the cancelled task has
		// returned.
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		assertTrue(ended.await(20, TimeUnit.SECONDS));
		slow.close();
		// A download cancelled before the response must leave no file at the map path.
		assertFalse(map.exists());
	}
}
