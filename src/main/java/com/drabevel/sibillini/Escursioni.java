/*
 * Shows excursions grouped by type in an expandable list, built from the shared
 * General.getInfoEscursioni() list. If that list is empty, MyListTask parses it in the background
 * first. setList rebuilds the type-to-excursions map in one of three modes: 0 for the plain list,
 * 1 for the list ordered by GPS distance, and 2 for the list filtered by the search text. It then
 * pushes the result to the adapter. The mode buttons, search box and cancel button switch modes,
 * and a child click opens SchedaEscursione with request code 1.
 */
package com.drabevel.sibillini;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvonex.gpstracker.GeneralGps;
import com.drabevel.sibillini.entity.GenericInfo;
import com.drabevel.sibillini.entity.InfoEscursioni;
import com.drabevel.sibillini.model.Alert;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.MyExpandableEscursioniAdapter;
import com.drabevel.sibillini.model.ParserXml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Escursioni extends Activity implements DonationManager.DonationManagerListener{
	CustomTextView title;
	FrameLayout headerColor;
	ExpandableListView listView;
	int type=0;
	ImageView back;
	HashMap<String, List<InfoEscursioni>> listDataChild;
	Button elencoEscursioni,vicinoEscursioni,cancSearch;
	MyExpandableEscursioniAdapter listAdapter;
	ProgressDialog progressDialogDue;
	ImageView colorList;
	boolean flagDistanza=false;
	Context context;
	EditText search;
	LinearLayout totalContent,buttonSelection;
	List<GenericInfo> generic;
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
	}
	/**
	 * Moves focus to the outer layout so the search field does not hold focus when the screen
	 * returns.
	 */
	protected void onResume() {
			if(totalContent!=null)
		    		totalContent.requestFocus();
		super.onResume();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_espandable_esc);
		// init casts the activity to DonationManagerListener, so this class has to keep
		// implementing that interface or the cast fails.
		DonationManager.init(this);
		context=this;
		elencoEscursioni=(Button) findViewById(R.id.elenco);
		vicinoEscursioni=(Button) findViewById(R.id.vicino);
		buttonSelection=(LinearLayout) findViewById(R.id.buttonSelection);
		cancSearch=(Button) findViewById(R.id.cancSearch);
		cancSearch.setText("Cancel");
		search=(EditText) findViewById(R.id.ricerca);
		if(General.getLanguage()==0)
		search.setHint(getResources().getString(R.string.search_ita));
		else
		search.setHint(getResources().getString(R.string.search_eng));
		totalContent=(LinearLayout) findViewById(R.id.totalContent);
		totalContent.requestFocus();
		// Restores mode 0 and then clears the text. Clearing the text fires afterTextChanged,
		// which runs setList(2) with an empty query. Every name contains the empty string, so all
		// items stay, and only headers with items are passed to the adapter.
		cancSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setList(0);
				search.setText("");
				cancSearch.setVisibility(View.GONE);
				elencoEscursioni.setVisibility(View.VISIBLE);
				vicinoEscursioni.setVisibility(View.VISIBLE);
			}
		});
		if(General.getLanguage()==1)
		{
			elencoEscursioni.setText(getResources().getString(R.string.elenco_eng));
			vicinoEscursioni.setText(getResources().getString(R.string.vicini_eng));
		}
		headerColor=(FrameLayout) findViewById(R.id.header_color);
		colorList=(ImageView) findViewById(R.id.color_list);
		title = (CustomTextView) findViewById(R.id.title);
		type=getIntent().getIntExtra("type", 0);
		
		if(General.getLanguage()==0)
		title.setText(getResources().getString(R.string.title_escursione_ita));
		else
			title.setText(getResources().getString(R.string.title_escursione_eng));	
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	onBackPressed();
            	
            }
        });
		
		// Uses the cached list when it already has at least one entry, so the parse runs only once
		// per data load.
		if(General.getInfoEscursioni()!=null && General.getInfoEscursioni().size()>=1)
		postparse();
		else
		new MyListTask().execute();
	}
	@SuppressLint("NewApi")
	private void postparse(){
		List<Drawable> imgMarket = new ArrayList<Drawable>();
		List<String> headerNome = Arrays.asList(getResources().getStringArray(R.array.tipologie_Escursioni));
		List<String> etaHeader = new ArrayList<String>();
		List<String> tipologieHeader;
		if(General.getLanguage()==0) 
			tipologieHeader = Arrays.asList(getResources().getStringArray(R.array.tipologie_Escursioni));
		else
			tipologieHeader = Arrays.asList(getResources().getStringArray(R.array.tipologie_Escursioni_eng));
		listView = (ExpandableListView) findViewById(R.id.content_list);
	// When General.isFlagEscursioni() is set, FirstAlert is opened with type 1 on top of this
	// screen.
	if(General.isFlagEscursioni()){
	Intent myIntent = new Intent(getApplicationContext(),
            FirstAlert.class);
    myIntent.putExtra("type", 1);
    startActivity(myIntent);
	}
	// Runs before the adapter exists. listAdapter is still null here, so the final update in
	// setList is skipped, and the map built here is handed to the constructor on the next line.
	setList(0);
		listAdapter = new MyExpandableEscursioniAdapter(this, tipologieHeader, listDataChild);
		listView.setAdapter(listAdapter);
		
		// Every edit re-filters from the full shared list through setList(2), so deleting
		// characters widens the results again.
		search.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				setList(2);
				listAdapter.notifyDataSetChanged();
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
			int count) {
			}
			});
		// Touching the field forces list mode through performClick and hides both mode buttons in
		// favour of cancel. Returning false lets the EditText still handle the touch itself.
		search.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				search.requestFocus();
				search.setSelected(true);
				elencoEscursioni.performClick();
				elencoEscursioni.setVisibility(View.GONE);
				vicinoEscursioni.setVisibility(View.GONE);
				cancSearch.setVisibility(View.VISIBLE);
				Log.i("EDITTEXT", "TOUCH");
				return false;
			}
		});
		listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			   @Override
			   public void onGroupExpand(int groupPosition) {
				   // groupPosition is the index in the header list the adapter currently holds. In
				   // search mode that list is reduced, so index 3 can be a different type.
				   if(groupPosition==3){
					   Intent myIntent = new Intent(getApplicationContext(), AlertGas.class);
					   startActivity(myIntent);
				   }
			   }
		});
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
	        @Override
	        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
	        	DonationManager.stop();
	    		Intent myIntent = new Intent(getApplicationContext(),
		                SchedaEscursione.class);
	    		// The excursion code is read from the clicked row's content description and passed
	    		// to SchedaEscursione as "code".
	    		String indexCode=v.getContentDescription().toString();
	    		System.out.println("CODE "+indexCode);
	    		myIntent.putExtra("code", indexCode);
	    	    startActivityForResult(myIntent, 1);
	    	    overridePendingTransition(R.anim.slide_in_from_left, R.anim.no_animation);
	            //code when a child item is clicked
	            return false;
	        }
	    });
		
		elencoEscursioni.setSelected(true);
		elencoEscursioni.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	vicinoEscursioni.setSelected(false);
            	elencoEscursioni.setSelected(true);
            	setList(0);
        		listAdapter.notifyDataSetChanged();
            }
        });
		vicinoEscursioni.setSelected(false);
vicinoEscursioni.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// A coordinate of exactly 0.0 is treated as no fix, so ordering by distance is
            	// refused and the location alert is shown instead.
            	if(GeneralGps.getMyLatitude()!=0.0 && GeneralGps.getMyLongitude()!=0.0){
            		vicinoEscursioni.setSelected(true);
                	elencoEscursioni.setSelected(false);
                	setList(1);
            		listAdapter.notifyDataSetChanged();
                }else{
                	
                	Alert.opzioneNoLoc(context);
                }
            	
            }
        });
	}
	/**
	 * For each type in tipologie_Escursioni, collects the shared excursions whose getTipologia
	 * matches it, ignoring case. Each group is keyed by the localized header at the same index, so
	 * both arrays must list types in the same order and be at least as long. Types with no items
	 * get no map entry. For example, with three types and a search that matches only items of the
	 * second type, the map and header list each hold one entry.
	 */
	public void setList(int order)
	{
		List<String> headerNome = new ArrayList<String>();
		List<String> etaHeader = new ArrayList<String>();
		List<String> tipologie = Arrays.asList(getResources().getStringArray(R.array.tipologie_Escursioni));
		List<String> tipologieHeader;
		if(General.getLanguage()==0) 
			tipologieHeader = Arrays.asList(getResources().getStringArray(R.array.tipologie_Escursioni));
		else
			tipologieHeader = Arrays.asList(getResources().getStringArray(R.array.tipologie_Escursioni_eng));
		listDataChild = new HashMap<String, List<InfoEscursioni>>();
	
		for (int i = 0; i < tipologie.size() ; i++) {
			List<InfoEscursioni> tmp = new ArrayList<InfoEscursioni>();
			for (int j = 0; j < General.getInfoEscursioni().size(); j++) {
				if(General.getInfoEscursioni().get(j).getTipologia().equalsIgnoreCase(tipologie.get(i))) 
					tmp.add(General.getInfoEscursioni().get(j));	
			}
			// Mode 1 replaces the group with the order GeneralGps.getOrderedListEscursioni
			// returns. Mode 0 resets distance to 0.0 on the same objects held in the shared list.
			if(order==1)
				tmp=GeneralGps.getOrderedListEscursioni(tmp);
			else if(order==0){
				for(int z=0;z<tmp.size();z++)
					tmp.get(z).setDistance(0.0);
			}
			else if(order==2){
				List<InfoEscursioni> tmp2 = new ArrayList<InfoEscursioni>();
				Log.i("SEARCH",""+search.getText().toString());
				for(int z=0;z<tmp.size();z++){
					Log.i("SEARCH",""+tmp.get(z).getNome());
					// Case-insensitive substring match on the name, so an empty query keeps every
					// item.
					if(tmp.get(z).getNome().toLowerCase().contains(search.getText().toString().toLowerCase()))
						tmp2.add(tmp.get(z));
				}
				tmp=tmp2;
			}
			Log.i("SIZE", ""+tmp.size());
			if(tmp.size()>0)
			listDataChild.put(tipologieHeader.get(i),tmp );
		}
		// Only mode 2 narrows the header list to types that have items. Modes 0 and 1 pass every
		// header, including those with no map entry.
		if(order==2){
			List<String> tmpHeader=new ArrayList<String>();
			for(int i=0; i<tipologieHeader.size();i++){
				if(listDataChild.get(tipologieHeader.get(i))!=null){
					Log.i("remove", ""+tipologieHeader.get(i));
					tmpHeader.add(tipologieHeader.get(i));
				}	
			}
		// Not null-guarded. It is reached only from the text watcher, which is registered after
		// the adapter is built.
		listAdapter.update(tmpHeader, listDataChild);
		}
		if(listAdapter!=null && order!=2)
			listAdapter.update(tipologieHeader, listDataChild);
	}
	/**
	 * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation. For example, 11
	 * dp at density 1.5 gives 16.5 + 0.5 = 17.
	 */
	public int GetPixelFromDips(float pixels) {
	    // Get the screen's density scale
	    final float scale = getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (pixels * scale + 0.5f);
	}

	private class MyListTask extends AsyncTask<Void,Void,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String text="";
			if(General.getLanguage()==0)
            text= getResources().getString(R.string.load);
			else
				text= getResources().getString(R.string.load_eng);	
            progressDialogDue = ProgressDialog.show(context, "", text);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ParserXml parser= new ParserXml(getApplicationContext());
            parser.parseEscursioni();
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once the parse has filled the shared list, then removes the
            // loading dialog.
            postparse();
            progressDialogDue.dismiss();
            super.onPostExecute(result);
        }
    }
	@Override
    protected void onDestroy() {
        // Null when the data was cached and the task never ran.
        if (progressDialogDue != null)
            progressDialogDue.dismiss();
        DonationManager.stop();
        super.onDestroy();
    }
	@Override
    protected void onPause() {
        // Dismisses any donate dialog so it does not outlive the paused activity.
        DonationManager.dismissDonateDialog();
        super.onPause();
    }
	@Override
	public void onHasDonate(boolean hasDonate) {
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from SchedaEscursione (request code 1), DonationManager is pointed at this
		// activity again and the list is redrawn. Any exception during the refresh is caught and
		// ignored.
		if(requestCode==1)
		{
			DonationManager.init(this);
			try{
			
				if(General.getLanguage()==0)
					getResources().getStringArray(R.array.tipologie_Escursioni);
				else
					getResources().getStringArray(R.array.tipologie_Escursioni_eng);
				listAdapter.notifyDataSetChanged();
				
			}catch(Exception e){}
		}
		
	}
	}
