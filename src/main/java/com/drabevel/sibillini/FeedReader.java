/*
 * Shows news feed items grouped by category in an expandable list, or a localized message when
 * there are none. onCreate checks connectivity. Offline, it reuses whatever General.getFeed()
 * already holds. Online, it runs MyTask, which parses the feed in the background and then calls
 * postParse on the UI thread. postParse reads the shared General feed list, so it only makes sense
 * after that list has been filled. Tapping a child row opens SingleNews with the numeric code
 * taken from the row's content description.
 */
package com.drabevel.sibillini;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drabevel.sibillini.entity.News;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.MyExpandableNewsAdapter;
import com.drabevel.sibillini.model.ParserXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FeedReader extends Activity {

	CustomTextView noNews, titleScheda;
	FrameLayout headerColor;
	ImageView back;
	Context context;
	int count = 0;
	ProgressDialog progressDialogFeed;

	MyExpandableNewsAdapter listAdapter;
	LinearLayout total;

	/**
	 * Calls super first, then replaces the default exit animation with a fade-in and a slide down
	 * to the bottom.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_out_to_bottom);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_reader);
		context = this;

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back.setPressed(true);
				onBackPressed();
			}
		});

		noNews = (CustomTextView) findViewById(R.id.no_news);

		headerColor = (FrameLayout) findViewById(R.id.header_color);
		headerColor.setBackgroundColor(Color.parseColor("#107bb3"));
		
		titleScheda = (CustomTextView) findViewById(R.id.title);
		titleScheda.setText("News");

		total = (LinearLayout) findViewById(R.id.total);

		// Offline, a feed left in General by an earlier load is still shown. Only an empty cache
		// leads to the no-news message, in Italian when the language is 0 and in English
		// otherwise.
		if (General.isOnline(getApplicationContext()) == false) {
			if (General.getFeed().size() > 0) {
				// Popolo la lista
				postParse();
			} else {
				// Mostro il messaggio di errore
				noNews.setVisibility(View.VISIBLE);
				if (General.getLanguage() == 0) {
					noNews.setText(getResources().getString(R.string.no_news_ita));
				} else {
					noNews.setText(getResources().getString(R.string.no_news_eng));
				}
			}
		} else {
			// Online, the feed is always parsed again, even if General already holds items.
			new MyTask().execute();
		}
	}

	@SuppressLint("NewApi")
	public void postParse() {
		// setto i gruppi dei figli e li popolo
		List<String> titleGroup = new ArrayList<String>();
		for (int i = 0; i < General.getFeed().size(); i++) {
			titleGroup.add(General.getFeed().get(i).getCategory());
		}
		// Copying through a HashSet drops duplicate category names, so categories A, B, A become
		// two groups. The group order is then the set's iteration order, not the order in which
		// categories appear in the feed.
		HashSet<String> hs = new HashSet<String>();
		hs.addAll(titleGroup);
		titleGroup.clear();
		titleGroup.addAll(hs);

		// Each group's children are found by rescanning the whole feed, so building the map costs
		// groups times items comparisons.
		HashMap<String, List<News>> listDataChild = new HashMap<String, List<News>>();
		for (int i = 0; i < titleGroup.size(); i++) {
			Log.i("TIPOLOGIE", "entro");
			List<News> tmp = new ArrayList<News>();
			for (int j = 0; j < General.getFeed().size(); j++) {
				Log.i("TIPOLOGIE",
						General.getFeed().get(j).getCategory() + " - "
								+ titleGroup.get(i));
				// Grouping matches case like the set above, so "Eventi" and "eventi" stay two
				// groups, each with the items of its own spelling.
				if (General.getFeed().get(j).getCategory()
						.equals(titleGroup.get(i))) {
					Log.i("TIPOLOGIE", "entro " + j);
					tmp.add(General.getFeed().get(j));
				}
			}
			listDataChild.put(titleGroup.get(i), tmp);
		}

		// ottengo la lista a cui aggiungere gli elementi
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.content_list);
		// istanzio l'adapter customizzato
		listAdapter = new MyExpandableNewsAdapter(getApplicationContext(),
				titleGroup, listDataChild);
		listView.setAdapter(listAdapter);

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, final int childPosition, long id) {

				// The child row's content description must hold a decimal integer, the news code,
				// or Integer.parseInt throws.
				int code = Integer.parseInt(v.getContentDescription()
						.toString());
				Intent intent = new Intent(getApplicationContext(),
						SingleNews.class);
				intent.putExtra("code", code);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_left,
						R.anim.no_animation);

				return false;
			}
		});

	}

	/**
	 * Rounds dp to the nearest pixel by adding 0.5 before truncating: 7 dp at density 1.5 gives
	 * 10.5 + 0.5 = 11.
	 */
	public int GetPixelFromDips(float pixels) {
		// Get the screen's density scale
		final float scale = getResources().getDisplayMetrics().density;
		// Convert the dps to pixels, based on density scale
		return (int) (pixels * scale + 0.5f);
	}

	/**
	 * Runs the feed parse off the UI thread behind a progress dialog, which is created in
	 * onPreExecute and dismissed at the end of onPostExecute.
	 */
	private class MyTask extends AsyncTask<Void, Void, Void> {

		@SuppressLint("NewApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			String text = "";
			if (General.getLanguage() == 0) {
				text = getResources().getString(R.string.load);
			} else {
				text = getResources().getString(R.string.load_eng);
			}

			// The dialog is kept in a field so that onDestroy can close it if the activity goes
			// away first.
			progressDialogFeed = ProgressDialog.show(context, "", text);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ParserXml parser = new ParserXml(getApplicationContext());
			// Nothing is returned through the task; onPostExecute reads the result from
			// General.getFeed().
			parser.parseFeed();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Same branching as the offline path in onCreate: a non-empty feed builds the list,
			// and an empty one shows the localized no-news message.
			if (General.getFeed().size() > 0) {
				// Popolo la lista
				postParse();
			} else {
				// Mostro il messaggio di errore
				noNews.setVisibility(View.VISIBLE);
				if (General.getLanguage() == 0) {
					noNews.setText(getResources().getString(R.string.no_news_ita));
				} else {
					noNews.setText(getResources().getString(R.string.no_news_eng));
				}
			}

			progressDialogFeed.dismiss();
		}

	}

	/**
	 * Closes a dialog still on screen, for example when the activity is left while MyTask runs,
	 * before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (progressDialogFeed != null)
			progressDialogFeed.dismiss();
		super.onDestroy();
	}
}
