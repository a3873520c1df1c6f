/*
 * Shows an offline map read from an MBTiles file, draws the route parsed from a raw GPX resource
 * named by the "code" extra, and adds start, finish and my-location overlays. Location broadcasts
 * from the location service arrive through LocationMapsReceiver and go through the static
 * updateLoc and setOverlayLoc. Those methods use static fields that onCreate sets, so onCreate
 * must run first. The play, pause and stop buttons drive the shared GeneralGps state (start and
 * pause flags, last position, totals). A one-second timer counts elapsed time, and stop opens
 * Share with the shown summary.
 */
package com.talvonex.maps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvonex.gpstracker.GeneralGps;
import com.talvonex.gpstracker.MyFinishIconOverlay;
import com.talvonex.gpstracker.MyItemizedIconOverlay;
import com.talvonex.gpstracker.MyLocationEscursioneService;
import com.talvonex.gpstracker.MyStartIconOverlay;
import com.drabevel.sibillini.CompassNew;
import com.drabevel.sibillini.R;
import com.drabevel.sibillini.model.Alert;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.api.IMapController;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;

public class RouteMapActivity extends Activity implements IRegisterReceiver {

	String fileName = "";
	static ArrayList<OverlayItem> overlayItemArray;
	static ArrayList<OverlayItem> trackOverlayItemArray;
	static Context cnt;
	Route r;
	static MapView mapView;
	ImageView openMenu, centerMyPosition, closeMenu, backEscursione, playEscursioni, stopEscursioni, bussolaEscursioni;
	RelativeLayout menuEscursione;
	static CustomTextView distanzaEscursione, altitudeEscursione, totAltitudeEscursione;
	CustomTextView cronoEscursione, nomeEscursione, textPlay;
	String title, code;
	LocationMapsReceiver receiver;
	IntentFilter filter;
	static boolean alert = true;
	TimeEscursioni time;
	int passedSeconds;
	Share face;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (time != null)
			time.cancel();
		// finish() has already unregistered the receiver when it runs first, and a second
		// unregisterReceiver throws IllegalArgumentException; the catch absorbs that.
		try{
			GeneralGps.setStartReceiver(false);
			unregisterReceiver(receiver);
		}catch(Exception e){}
	}
	
	@Override
	public void finish() {
		// Unregisters before super.finish() and clears the start-receiver flag that onCreate set
		// to true.
		unregisterReceiver(receiver);
		GeneralGps.setStartReceiver(false);
		super.finish();
	}
	
	@Override
	public void onBackPressed() {
		// While tracking is started, leaving goes through Alert's confirmation instead of closing
		// at once.
		if(GeneralGps.isStart()){
			Alert.opzioneSeiSicuro(this, this);
		}else{
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept static so the static location handlers and the listeners can show alerts.
		cnt = this;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		GeneralGps.setStartReceiver(true);
		setContentView(R.layout.offline_map);
		FrameLayout mapOffline = (FrameLayout)findViewById(R.id.mapOffline);
		
		// Location broadcasts from the service reach updateLoc through this receiver.
		filter = new IntentFilter(MyLocationEscursioneService.BROADCAST_MAPS);
	    receiver = new LocationMapsReceiver();
	    registerReceiver(receiver, filter);
		
		openMenu = (ImageView)findViewById(R.id.openMenu);
		centerMyPosition = (ImageView)findViewById(R.id.centramento);
		closeMenu = (ImageView)findViewById(R.id.closeMenu);
		backEscursione = (ImageView)findViewById(R.id.backEscursione);
		menuEscursione = (RelativeLayout)findViewById(R.id.menuEscursione);
		distanzaEscursione = (CustomTextView)findViewById(R.id.distanzaEscursione);
		cronoEscursione = (CustomTextView)findViewById(R.id.cronoEscursione);
		altitudeEscursione = (CustomTextView)findViewById(R.id.altitudeEscursione);
		totAltitudeEscursione = (CustomTextView)findViewById(R.id.totAltitudeEscursione);
		nomeEscursione = (CustomTextView)findViewById(R.id.nomeEscursione);
		playEscursioni = (ImageView)findViewById(R.id.playEscursioni);
		stopEscursioni = (ImageView)findViewById(R.id.stopEscursioni);		
		bussolaEscursioni = (ImageView)findViewById(R.id.bussolaEscursioni);
		textPlay = (CustomTextView)findViewById(R.id.textPlay);
		// Initial state: play is active, and stop is inactive with no listener until a pause wires
		// stopListener.
		stopEscursioni.setSelected(false);
		playEscursioni.setSelected(true);
		bussolaEscursioni.setSelected(true);
		if(General.getLanguage() == 1){
			CustomTextView textBussola = (CustomTextView)findViewById(R.id.textBussola);
			textBussola.setText(getResources().getString(R.string.text_bussola_eng));
		}
		Intent i = getIntent();
		title = i.getStringExtra("nome");
		code = i.getStringExtra("code");
		// Tiles are always read from mappa.mbtiles in the osmdroid folder of external storage.
		fileName = "mappa.mbtiles";
		nomeEscursione.setText(title);
		// Each new map starts in the not-tracking state, so the first play press takes the start
		// branch.
		GeneralGps.setStart(false);
		
		DefaultResourceProxyImpl resProxy = new DefaultResourceProxyImpl(
				this.getApplicationContext());
		File f = new File(Environment.getExternalStorageDirectory()
				+ "/osmdroid/", fileName);
		SimpleRegisterReceiver simpleReceiver = new SimpleRegisterReceiver(this);
		// Provider chain: the MBTiles archive feeds a file-archive module, and the array holds
		// only that module, so tiles come from the file alone, at the zoom range 13 to 15 declared
		// by MBTILESRENDER.
		IArchiveFile[] files = { MBTilesFileArchive
				.getDatabaseFileArchive(f) };
		MapTileModuleProviderBase moduleProvider = new MapTileFileArchiveProvider(
				simpleReceiver, MBTILESRENDER, files);
		MapTileProviderArray provider = new MapTileProviderArray(
				MBTILESRENDER, null, new MapTileModuleProviderBase[] { moduleProvider });
		
		trackOverlayItemArray = new ArrayList<OverlayItem>();
		
		mapView = new MapView(this, resProxy, provider);
		mapView.setTilesScaledToDpi(true);
		// Lets the map redraw when a tile finishes loading.
		provider.setTileRequestCompleteHandler(mapView
				.getTileRequestCompleteHandler());
		mapView.setBuiltInZoomControls(true);
		mapView.setMultiTouchControls(true);
		final IMapController controller = mapView.getController();
		controller.setZoom(14);

		// Must run before the next line because it sets r. The center is the first track point, so
		// an empty track throws IndexOutOfBoundsException there.
		route(mapView);
		
		controller.setCenter(new GeoPoint(r.getTrack().get(0).getLat(), r.getTrack().get(0).getLon()));
		// Scrolling is limited by the GeneralGps bounds, not by the route's own nord/sud/east/west
		// values.
		BoundingBoxE6 bBox = new BoundingBoxE6(GeneralGps.getNORTH(), GeneralGps.getEAST(), GeneralGps.getSOUTH() , GeneralGps.getWEST());
		mapView.setScrollableAreaLimit(bBox);
		mapOffline.addView(mapView);
		DefaultResourceProxyImpl defaultResourceProxyImpl = new DefaultResourceProxyImpl(this);
		MyStartIconOverlay partenza =new MyStartIconOverlay(trackOverlayItemArray, r, getApplicationContext(), null, defaultResourceProxyImpl);
		mapView.getOverlays().add(partenza);
		MyFinishIconOverlay arrivo = new MyFinishIconOverlay(trackOverlayItemArray, r, getApplicationContext(), null, defaultResourceProxyImpl);
		mapView.getOverlays().add(arrivo);
		mapView.invalidate();
		// Creates overlayItemArray, which setOverlayLoc clears and fills on each broadcast.
		myLocation();
		
		openMenu.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				openMenu.setVisibility(View.GONE);
				backEscursione.setVisibility(View.GONE);
				centerMyPosition.setVisibility(View.GONE);
				menuEscursione.setVisibility(View.VISIBLE);
				// An attached click listener makes the open menu take taps, so they do not reach
				// the map underneath.
				menuEscursione.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
					}
				});
			}
		});
		
		centerMyPosition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A 0.0 coordinate counts as no fix yet. A fix that fails checkMyPosition gets the
				// position alert instead of a recenter.
				if(GeneralGps.getMyLatitude() != 0.0 && GeneralGps.getMyLongitude()!= 0.0){
					if(GeneralGps.checkMyPosition(GeneralGps.getMyLatitude(), GeneralGps.getMyLongitude())){
						controller.setCenter(new GeoPoint(GeneralGps.getMyLatitude(), GeneralGps.getMyLongitude()));
					}else{
						Alert.opzioneMyPosition(cnt);
					}
				}else{
					Alert.opzioneNoLoc(cnt);
				}
			}
		});
		
		closeMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openMenu.setVisibility(View.VISIBLE);
				backEscursione.setVisibility(View.VISIBLE);
				centerMyPosition.setVisibility(View.VISIBLE);
				menuEscursione.setVisibility(View.GONE);
				menuEscursione.setOnClickListener(null);
			}
		});
		
		backEscursione.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GeneralGps.isStart()){
					Alert.opzioneSeiSicuro(RouteMapActivity.this, RouteMapActivity.this);
				}else{
					finish();
				}
			}
		});
		
		bussolaEscursioni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(getApplicationContext(), CompassNew.class);
				startActivity(myIntent);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
			}
		});
		
		// Three states: not started starts tracking, running pauses, and paused resumes. Every
		// branch needs a nonzero fix that passes checkMyPosition.
		playEscursioni.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(GeneralGps.getMyLatitude() != 0.0 && GeneralGps.getMyLongitude()!= 0.0){
					if(GeneralGps.checkMyPosition(GeneralGps.getMyLatitude(), GeneralGps.getMyLongitude())){
						if(!GeneralGps.isStart()){
							// Resets the elapsed seconds, the shown values and the GeneralGps last
							// position and totals, so distance and climb count from zero.
							passedSeconds = 0;
							altitudeEscursione.setText("--");
							distanzaEscursione.setText("--");
							totAltitudeEscursione.setText("--");
							GeneralGps.setPause(false);
							playEscursioni.setImageResource(R.drawable.bt_pause);
							if(General.getLanguage() == 0){
								textPlay.setText(getResources().getString(R.string.text_pausa_ita));
							}else{
								textPlay.setText(getResources().getString(R.string.text_pausa_eng));
							}
							GeneralGps.lastLat = 0.0;
							GeneralGps.lastLong = 0.0;
							GeneralGps.lastAlt = 0.0;
							GeneralGps.totalAlt = 0.0;
							GeneralGps.totalDistance = 0.0;
							GeneralGps.setStart(true);
							// 2,100,000,000 ms is about 583 hours, so the countdown serves as an
							// open-ended one-second tick. Elapsed time is counted in
							// passedSeconds, not taken from millisUntilFinished.
							time = new TimeEscursioni(2100000000L, 1000); 
							time.start();
						}else{
							// On resume, stop is disabled again, so stopping is possible only
							// while paused.
							if(GeneralGps.isPause()){
								GeneralGps.setPause(false);
								stopEscursioni.setSelected(false);
								stopEscursioni.setOnClickListener(null);
								stopEscursioni.setImageResource(R.drawable.bt_stop_s);
								playEscursioni.setImageResource(R.drawable.bt_pause);
								if(General.getLanguage() == 0){
									textPlay.setText(getResources().getString(R.string.text_pausa_ita));
								}else{
									textPlay.setText(getResources().getString(R.string.text_pausa_eng));
								}
							}else{
								// Zeroing the last position on pause makes the first fix after
								// resume a new starting point in setOverlayLoc, so ground covered
								// while paused is not added to the distance.
								GeneralGps.lastLat = 0.0;
								GeneralGps.lastLong = 0.0;
								GeneralGps.lastAlt = 0.0;
								playEscursioni.setImageResource(R.drawable.bt_play);
								textPlay.setText("Play");
								GeneralGps.setPause(true);
								stopEscursioni.setSelected(true);
								stopEscursioni.setOnClickListener(stopListener);
								stopEscursioni.setImageResource(R.drawable.bt_stop);
							}
						}
					}else{
						Alert.opzioneMyPosition(cnt);
					}
				}else{
					Alert.opzioneNoLoc(cnt);
				}
			}
		});
	}
	
	/**
	 * Ends tracking: cancels the timer, clears both flags, restores the closed-menu layout and
	 * passes the texts currently shown for distance, time and altitude to Share.
	 */
	View.OnClickListener stopListener = new View.OnClickListener(){
		public void onClick(View v) {
			if(GeneralGps.isStart()){
				try{	
					time.cancel();
				}catch(Exception e){}
				passedSeconds = 0;
				GeneralGps.setStart(false);
				GeneralGps.setPause(false);
				stopEscursioni.setSelected(false);
				stopEscursioni.setOnClickListener(null);
				stopEscursioni.setImageResource(R.drawable.bt_stop_s);				
				openMenu.setVisibility(View.VISIBLE);
				backEscursione.setVisibility(View.VISIBLE);
				centerMyPosition.setVisibility(View.VISIBLE);
				menuEscursione.setVisibility(View.GONE);
				menuEscursione.setOnClickListener(null);
				Intent myIntent = new Intent(getApplicationContext(), Share.class);
				myIntent.putExtra("dist", distanzaEscursione.getText());
				myIntent.putExtra("nome", title);
				myIntent.putExtra("time", cronoEscursione.getText());
				myIntent.putExtra("alt", altitudeEscursione.getText());
				startActivity(myIntent);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
			}
		}
	};

	/**
	 * setOverlayLoc clears and refills this same list object rather than replacing it, so the
	 * overlay built here keeps the list it was given.
	 */
	public void myLocation(){
		overlayItemArray = new ArrayList<OverlayItem>();
		DefaultResourceProxyImpl defaultResourceProxyImpl = new DefaultResourceProxyImpl(this);				

		MyItemizedIconOverlay myItemizedIconOverlay = new MyItemizedIconOverlay(this, overlayItemArray, null, defaultResourceProxyImpl);
		mapView.getOverlays().add(myItemizedIconOverlay);
	}
	
	public void route(MapView map){
		ParserGpx prs = new ParserGpx(getApplicationContext());
		// The resource is looked up by name from the code extra; getIdentifier returns 0 when no
		// raw resource matches.
		r= prs.parseGpx(getResources().getIdentifier("raw/"+code, "raw", getPackageName()));
		final PathOverlay myPath = new PathOverlay(Color.parseColor("#F8252F"), this);
		Paint pPaint = myPath.getPaint();
		// The line is drawn 4 pixels wider than the default PathOverlay stroke.
		pPaint.setStrokeWidth(myPath.getPaint().getStrokeWidth() + 4);
		myPath.setPaint(pPaint);
		// Points are added in track order, so the line follows the GPX sequence.
		for (int i=0; i<r.getTrack().size(); i++) {
			GeoPoint gp2 = new GeoPoint(r.getTrack().get(i).getLat(),r.getTrack().get(i).getLon());
			myPath.addPoint(gp2);
		}
		map.getOverlays().add(myPath);
	}
	
	/**
	 * This instance field initializer runs before onCreate, so the tile source already exists when
	 * the provider chain is built.
	 */
	private XYTileSource MBTILESRENDER = new XYTileSource("mbtiles",
			13, 15, 256, ".png", new String[] { "http://i.dont.care.org/" });

	protected void onResume() {
		super.onResume();
	}


	protected void onPause() {
		super.onPause();
	}
		
	/**
	 * Counts only unpaused ticks, so the shown time leaves out paused periods. For example,
	 * passedSeconds 3725 gives hours 1, minutes 62%60 = 2 and seconds 5, shown as "01 : 02 : 05".
	 * Hours do not wrap.
	 */
	public class TimeEscursioni extends CountDownTimer {

		public TimeEscursioni(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {
			if(!GeneralGps.isPause()){
				passedSeconds++;
				int seconds = passedSeconds%60;
				int minutes = (passedSeconds/60)%60;
				int hours = (passedSeconds)/3600;
				cronoEscursione.setText(String.format("%02d : %02d : %02d", hours, minutes,seconds));
			}
		}
	}
	
	/**
	 * Static, so it works only through the static fields. A missing extra defaults to 0.0, which
	 * the 0.0 checks treat as no fix.
	 */
	public static class LocationMapsReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			updateLoc( intent.getDoubleExtra("Latitude", 00.00), intent.getDoubleExtra("Longitude", 00.00), intent.getDoubleExtra("Altitude", 00.00));
		}
	}
	
	/**
	 * Updates the marker and the shared state, then invalidates the map so the new marker is
	 * drawn.
	 */
	public static void updateLoc(double lat, double lon, double alt){
		setOverlayLoc(lat,lon,alt);
		mapView.invalidate();
	}

	private static void setOverlayLoc(double lat, double lon, double alt) {
		alert = true; 
		GeneralGps.setActualLat(lat);
		GeneralGps.setActualLong(lon);
		GeneralGps.setMyAltitude(alt);
		GeoPoint overlocGeoPoint = new GeoPoint(lat, lon);
		// Clearing first keeps a single my-location marker.
		overlayItemArray.clear();
		Log.i("prova", "prova");
		OverlayItem newMyLocationItem = new OverlayItem(
				"La mia posizione", "La mia posizione", overlocGeoPoint);
		overlayItemArray.add(newMyLocationItem);
		
		// Distance and altitude update only while tracking runs and is not paused.
		if(GeneralGps.isStart() && !GeneralGps.isPause()){
			// The first fix after a start or resume only stores the last position. Later fixes
			// show whatever totalDis returns for the current and stored points, and add the
			// current altitude through totalAltitude.
			if(GeneralGps.lastLat != 0.0 && GeneralGps.lastLong != 0.0){
				distanzaEscursione.setText(GeneralGps.totalDis(lat, lon, GeneralGps.lastLat, GeneralGps.lastLong) + " km");
				GeneralGps.totalAltitude(GeneralGps.getMyAltitude());
				totAltitudeEscursione.setText(GeneralGps.getTotalAlt());
			}else{
				GeneralGps.lastLat = lat;
				GeneralGps.lastLong = lon;
			}
			// Rounds to two decimals: 123.456 becomes 12345.6, rounds to 12346, and divides back
			// to 123.46.
			altitudeEscursione.setText((Math.round(GeneralGps.getMyAltitude()*100)/100.0) + " m");
		}
		Log.i("GPS", "lat "+lat+" long "+lon+" alt "+alt);
	}
}
