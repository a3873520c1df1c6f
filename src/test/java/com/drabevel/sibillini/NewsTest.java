/*
 * Checks the news screen FeedReader against the park's RSS feed, served by a local file server set
 * as HTTP proxy. Items are grouped by category in the phone's language, an item opens in
 * SingleNews, and the no_news text shows when the feed is absent or the phone is offline. loaded()
 * polls the main looper until loading settles, and groups() flattens the expandable list into a
 * sorted map for one comparison. Each test runs in UTC so formatted dates are fixed. reset() stops
 * the server, clears the proxy properties, calls General.cancelFeed and restores locale and zone.
 */
package com.drabevel.sibillini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.drabevel.sibillini.model.General;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fileserver.FileServer;

/** The park's news, read from the RSS feed the file server of stubs/ answers for. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	private FileServer server;
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void parkServer() throws Exception {
		server = new FileServer(new File("stubs/www"), 0);
		server.useAsProxy();
		// UTC keeps the date text shown in SingleNews the same on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	@After
	public void reset() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		General.cancelFeed();
		// Put back to US, the locale this class's English expectations are written for.
		Locale.setDefault(Locale.US);
		TimeZone.setDefault(zone);
	}

	private static FeedReader loaded(Intent intent) throws InterruptedException {
		FeedReader feed = Robolectric.buildActivity(FeedReader.class, intent).setup().get();
		long end = System.currentTimeMillis() + 10000;
		// Stops once the dialog exists and has closed, or once the no_news text is visible, or
		// after 10 s. The null check covers the time before the activity has made its dialog. It
		// returns without asserting, so a timeout shows up as the caller's failed expectation.
		while ((feed.progressDialogFeed == null || feed.progressDialogFeed.isShowing())
				&& feed.findViewById(R.id.no_news).getVisibility() != View.VISIBLE
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return feed;
	}

	/** Group title -> its news titles, groups sorted by title. */
	private static Map<String, List<String>> groups(FeedReader feed) {
		ExpandableListAdapter a = ((ExpandableListView) feed.findViewById(R.id.content_list)).getExpandableListAdapter();
		// A TreeMap sorts groups by title so the adapter's group order does not matter; children
		// keep the adapter's order.
		Map<String, List<String>> groups = new TreeMap<String, List<String>>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			List<String> titles = new ArrayList<String>();
			for (int c = 0; c < a.getChildrenCount(g); c++)
				titles.add((String) a.getChild(g, c));
			groups.put((String) a.getGroup(g), titles);
		}
		return groups;
	}

	@Test
	public void homeNewsOpensTheFeedByCategoryAndANewsItem() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 0)).setup().get();
		GridView grid = home.findViewById(R.id.home_button);
		// Position 5 is the sixth grid item, News in StartTest's label list.
		shadowOf(grid).performItemClick(5);
		Intent started = shadowOf(home).getNextStartedActivity();
		// Skips any other started activities until the FeedReader intent comes up.
		while (!started.getComponent().getClassName().equals(FeedReader.class.getName()))
			started = shadowOf(home).getNextStartedActivity();
		FeedReader feed = loaded(started);

		Map<String, List<String>> expected = new TreeMap<String, List<String>>();
		expected.put("Events", Arrays.asList("Flowering festival at Castelluccio", "Night hike to Mount Vettore"));
		expected.put("Notices", Arrays.asList("Infernaccio Gorge trail closed", "No swimming in Lake Pilato"));
		assertEquals(expected, groups(feed));

		ExpandableListView list = feed.findViewById(R.id.content_list);
		ExpandableListAdapter a = list.getExpandableListAdapter();
		// The adapter's group order is not fixed, so the Events group is found by its title.
		int g = a.getGroup(0).equals("Events") ? 0 : 1;
		list.expandGroup(g);
		// A child has a flat position only while its group is expanded, hence expandGroup first;
		// child 1 of Events is the night hike.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 1));
		list.performItemClick(a.getChildView(g, 1, false, null, list), flat, 1);

		// SingleNews is built from the intent FeedReader started for the clicked item.
		SingleNews news = Robolectric.buildActivity(SingleNews.class, shadowOf(feed).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Events", ((TextView) news.findViewById(R.id.title)).getText().toString());
		assertEquals("Night hike to Mount Vettore", ((TextView) news.findViewById(R.id.titleFeed)).getText().toString());
		assertEquals("23 Jun 2025 16:15:00", ((TextView) news.findViewById(R.id.dataFeed)).getText().toString());
		assertEquals("<p>With the Park's guides, leaving Forca di Presta at 20:00. Bring a head torch.</p>",
				shadowOf((android.webkit.WebView) news.findViewById(R.id.webcontentFeed)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void anItalianPhoneReadsTheItalianFeedGroupedByItsCategories() throws Exception {
		Locale.setDefault(Locale.ITALY);
		Map<String, List<String>> expected = new TreeMap<String, List<String>>();
		expected.put("Avvisi", Arrays.asList("Sentiero della Gola dell'Infernaccio chiuso",
				"Divieto di balneazione al Lago di Pilato"));
		expected.put("Eventi", Arrays.asList("Festa della fioritura a Castelluccio",
				"Escursione notturna al Monte Vettore"));
		// Group titles come from the Italian feed's categories, and Avvisi sorts before Eventi.
		assertEquals(expected, groups(loaded(new Intent())));
	}

	@Test
	public void withoutNewsTheNoNewsTextShows() throws Exception {
		// the server has no feed
		server.stop();
		// With an empty root, the feed request finds nothing to serve.
		server = new FileServer(Files.createTempDirectory("empty").toFile(), 0);
		server.useAsProxy();
		FeedReader feed = loaded(new Intent());
		assertEquals(View.VISIBLE, feed.findViewById(R.id.no_news).getVisibility());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_news_eng),
				((TextView) feed.findViewById(R.id.no_news)).getText().toString());

		// offline, with no feed loaded before
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		feed = Robolectric.buildActivity(FeedReader.class, new Intent()).setup().get();
		// Offline, the activity creates no progress dialog at all.
		assertTrue(feed.progressDialogFeed == null);
		assertEquals(View.VISIBLE, feed.findViewById(R.id.no_news).getVisibility());
	}

	@Test
	public void closedWhileTheFeedLoadsTheDialogGoesWithIt() throws Exception {
		// a task before it on the executor holds the feed's parse back
		final CountDownLatch hold = new CountDownLatch(1), ended = new CountDownLatch(1);
		// Queued first on the serial executor, this blocked task holds back every task queued
		// after it until hold is released.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			ActivityController<FeedReader> c = Robolectric.buildActivity(FeedReader.class, new Intent()).setup();
			assertTrue(c.get().progressDialogFeed.isShowing());
			c.pause().stop().destroy();
			// Destroying the activity dismisses its dialog although loading never finished.
			assertFalse(c.get().progressDialogFeed.isShowing());
		} finally {
			// Released in finally so a failed assertion cannot leave the shared serial executor
			// blocked for later tests.
			hold.countDown();
		}
		// In serial order this countdown runs only after the feed's task, so the wait covers that
		// task's end.
		AsyncTask.SERIAL_EXECUTOR.execute(ended::countDown);
		assertTrue(ended.await(20, TimeUnit.SECONDS));
		// Runs whatever the finished task posted to the main looper after the activity was gone.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
