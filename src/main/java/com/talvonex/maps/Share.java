/*
 * Shows a finished track's time, ascent and distance, then offers sharing to Facebook or Twitter.
 * Time and distance come from intent extras and the ascent from GeneralGps.getTotalAlt, and the
 * track name with these three values goes to GeneralGps.getPoster. Both share buttons pass
 * post.png from external storage to SocialMine, with Twitter also getting a language-chosen text
 * plus the track name. A Facebook session and its status callback are held in static fields that
 * connectToFB and onActivityResult share.
 */
package com.talvonex.maps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.talvonex.gpstracker.GeneralGps;
import com.drabevel.sibillini.R;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.SocialMine;

import java.util.ArrayList;
import java.util.List;

public class Share extends Activity {

	ImageView back, face, twit;
	CustomTextView distanceF, altitudeF, timeF;
	/**
	 * Static so the static connectToFB can reach them, which means they are shared by every
	 * instance of this activity.
	 */
	private static Session.StatusCallback sessionStatusCallback;
	private static Session currentSession;
	String title ="";

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				R.anim.slide_out_to_bottom);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook);

		distanceF = (CustomTextView) findViewById(R.id.distanceF);
		altitudeF = (CustomTextView) findViewById(R.id.altitudeF);
		timeF = (CustomTextView) findViewById(R.id.timeF);

		Intent i = getIntent();

		// Language 0 picks the Italian labels and any other value the English ones, each followed
		// by a space and its value.
		if (General.getLanguage() == 0) {
			timeF.setText(getResources().getString(R.string.text_time_ita) + " "
					+ i.getStringExtra("time"));
			altitudeF.setText(getResources().getString(R.string.text_ascesa_ita)
					+ " " + GeneralGps.getTotalAlt());
			distanceF.setText(getResources().getString(R.string.text_distanza_ita)
					+ " " + i.getStringExtra("dist"));
		} else {
			timeF.setText(getResources().getString(R.string.text_time_eng) + " "
					+ i.getStringExtra("time"));
			altitudeF.setText(getResources().getString(R.string.text_ascesa_eng)
					+ " " + GeneralGps.getTotalAlt());
			distanceF.setText(getResources().getString(R.string.text_distanza_eng)
					+ " " + i.getStringExtra("dist"));
		}
		
		// Kept in a field because the Twitter click handler appends it to the share text.
		title = i.getStringExtra("nome");
		GeneralGps.getPoster(this, title,
				i.getStringExtra("dist"), i.getStringExtra("time"),
				GeneralGps.getTotalAlt());

		// Assigned on every onCreate, and connectToFB attaches whatever callback is stored here,
		// so it relies on onCreate having run first.
		sessionStatusCallback = new Session.StatusCallback() {
			public void call(Session session, SessionState state,
					Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};

		face = (ImageView) findViewById(R.id.face);
		twit = (ImageView) findViewById(R.id.twit);

		face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both share buttons use the same post.png path at the root of external storage.
				SocialMine.shareOnFacebook(getApplicationContext(), Environment.getExternalStorageDirectory().getAbsolutePath()+"/post.png");

			}
		});

		twit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (General.getLanguage() == 0) {
					SocialMine.shareOnTwitter(getApplicationContext(), getResources().getString(R.string.share_ita)+" "+title, Environment.getExternalStorageDirectory().getAbsolutePath()+"/post.png");
				} else{
					SocialMine.shareOnTwitter(getApplicationContext(), getResources().getString(R.string.share_eng)+" "+title, Environment.getExternalStorageDirectory().getAbsolutePath()+"/post.png");

				}
			}
		});

		back = (ImageView) findViewById(R.id.backCredits);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back.setPressed(true);
				onBackPressed();
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the login result only once connectToFB has created a session; the request code
		// it uses is DEFAULT_AUTHORIZE_ACTIVITY_CODE.
		if (currentSession != null) {
			currentSession.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Callbacks from any session other than the current one are ignored.
		if (session == currentSession) {
			if (state.isOpened()) {
				Toast.makeText(getApplicationContext(), "session opened",
						Toast.LENGTH_SHORT).show();
			} else if (state.isClosed()) {
				Toast.makeText(getApplicationContext(), "session closed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static void connectToFB(Activity act, Context cnt) {

		List<String> permissions = new ArrayList<String>();
		permissions.add("publish_stream");

		// Each call replaces the shared session with a new one that asks for the publish_stream
		// permission.
		currentSession = new Session.Builder(cnt).build();
		currentSession.addCallback(sessionStatusCallback);
		Session.OpenRequest openRequest = new Session.OpenRequest(act);
		// Makes login go through the web dialog rather than single sign-on through an installed
		// app.
		openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);

		openRequest.setRequestCode(Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE);
		openRequest.setPermissions(permissions);
		currentSession.openForPublish(openRequest);
	}

	private void postPhoto(Bitmap b) {
		// Uploads the bitmap using the SDK's active session rather than currentSession, and shows
		// a toast when the request completes.
		Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), b,
				new Request.Callback() {
					public void onCompleted(Response response) {
						Toast.makeText(Share.this.getApplicationContext(), "fatto",
								200).show();
					}
				});

		// The request's parameter bundle is read, given a "message" entry, and then set back
		// before the batch is sent without blocking.
		Bundle params = request.getParameters();
		params.putString("message", "test-description");
		request.setParameters(params);
		Request.executeBatchAsync(request);
	}

}
