/*
 * Lists tourism information entries in an expandable list grouped by tipologia. A toggle switches
 * between ordering by comune and ordering by distance from the current GPS position. Entries come
 * from General.getInfoTurismo(); if that is null or empty, MyTask parses them in the background
 * first. postparse then builds the list and wires the child and toggle clicks. The "type" extra
 * picks the title from General's home list and is passed on to SchedaTurismo along with the tapped
 * entry's code.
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvonex.gpstracker.GeneralGps;
import com.drabevel.sibillini.entity.InfoTurismo;
import com.drabevel.sibillini.model.Alert;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.MyExpandableListAdapter;
import com.drabevel.sibillini.model.ParserXml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GenericExpandableList extends Activity {

    MyExpandableListAdapter listAdapter;
    ExpandableListView listView;
    /**
     * Rebuilt on each setList call; its keys are the localized group labels, not the tipologia
     * numbers.
     */
    HashMap<String, List<InfoTurismo>> listDataChild;

    ImageView back;
    Button elenco, vicino;
    CustomTextView title;
    ProgressDialog progressDialog;
    int type = 0;
    Context context;
    FrameLayout headerColor;

    /**
     * Calls super, then sets no entry animation and a slide-to-bottom exit.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.no_animation, R.anim.slide_out_to_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lista_espandable);

        context = this;

        elenco = (Button) findViewById(R.id.elenco);
        vicino = (Button) findViewById(R.id.vicino);

        // Only the English labels are set here; with language 0 the buttons keep the layout texts.
        if (General.getLanguage() == 1) {
            elenco.setText(getResources().getString(R.string.elenco_eng));
            vicino.setText(getResources().getString(R.string.vicini_eng));
        }

        headerColor = (FrameLayout) findViewById(R.id.header_color);
        title = (CustomTextView) findViewById(R.id.title);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        type = getIntent().getIntExtra("type", 0);

        // The home labels are loaded into General only when absent, in the language current at
        // that moment; an existing list is reused as it is.
        if (General.getListElement() == null) {
            if (General.getLanguage() == 0) {
                Log.i("INT LANGUAGE 0", "" + General.getLanguage());
                General.setListElement(getResources().getStringArray(
                        R.array.home_ita));
            } else {
                Log.i("INT LANGUAGE 1", "" + General.getLanguage());
                General.setListElement(getResources().getStringArray(
                        R.array.home_eng));
            }
        }

        // type indexes the home labels, so it must be less than that array's length; the default 0
        // picks the first label.
        title.setText(General.getListElement()[type]);
        headerColor.setBackgroundColor(Color.parseColor("#32afc5"));

        // Cached entries skip the parse, so a later opening shows the list without a progress
        // dialog.
        if (General.getInfoTurismo() != null && General.getInfoTurismo().size() > 0) {
            postparse();
        } else {
            new MyTask().execute();
        }

    }

    @SuppressLint("NewApi")
    private void postparse() {

        // ottengo la lista a cui aggiungere gli elementi
        listView = (ExpandableListView) findViewById(R.id.content_list);

        // The list starts in comune order, matching elenco being marked selected below.
        setList(0);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, final int childPosition, long id) {

                Intent myIntent = new Intent(getApplicationContext(),
                        SchedaTurismo.class);
                myIntent.putExtra("type", type);

                // The child view's content description carries the entry code, which is passed on
                // as a string.
                String indexCode = v.getContentDescription().toString();
                myIntent.putExtra("code", indexCode);
                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.no_animation);

                return false;
            }
        });

        elenco.setSelected(true);
        elenco.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                vicino.setSelected(false);
                elenco.setSelected(true);

                setList(0);
            }
        });

        vicino.setSelected(false);
        vicino.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A latitude or longitude of exactly 0 counts as no position: the list keeps its
                // current order and Alert.opzioneNoLoc is shown instead.
                if (GeneralGps.getMyLatitude() != 0
                        && GeneralGps.getMyLongitude() != 0) {
                    vicino.setSelected(true);
                    elenco.setSelected(false);

                    setList(1);
                } else {
                    Alert.opzioneNoLoc(context);
                }
            }
        });

    }

    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }

    /**
     * Builds one group per entry of tipologie_InfoTurismo, then installs a new adapter, so each
     * call rebuilds the whole list from General.getInfoTurismo().
     */
    public void setList(int order) {
        // The Italian array always sets the group count, and arrayHeaderLabels[i] is read for each
        // index, so the label array must be at least as long.
        String arrayHeader[] = getResources().getStringArray(R.array.tipologie_InfoTurismo);

        String arrayHeaderLabels[] = null;
        if (General.getLanguage() == 0) {
            arrayHeaderLabels = getResources().getStringArray(R.array.tipologie_InfoTurismo);
        } else {
            arrayHeaderLabels = getResources().getStringArray(R.array.tipologie_InfoTurismo_eng);
        }

        listDataChild = new HashMap<String, List<InfoTurismo>>();

        // popolo la lista di liste
        for (int i = 0; i < arrayHeader.length; i++) {
            List<InfoTurismo> tmp = new ArrayList<InfoTurismo>();
            for (int j = 0; j < General.getInfoTurismo().size(); j++) {
                Log.i("TIPOLOGIE",
                        General.getInfoTurismo().get(j).getTipologia() + " - "
                                + (i + 1));
                // Groups are numbered from 1: an entry with tipologia "3" goes to the group at
                // index 2, and a tipologia outside 1 to the array length lands in no group.
                if (General.getInfoTurismo().get(j).getTipologia()
                        .equalsIgnoreCase("" + (i + 1))) {
                    tmp.add(General.getInfoTurismo().get(j));
                }
            }

            // Order 0 sorts each group with General.orderedByComune. Any other value uses
            // GeneralGps.getOrderedListTurismo.
            if (order == 0) {
                tmp = General.orderedByComune(tmp);
            } else {
                tmp = GeneralGps.getOrderedListTurismo(tmp);
            }
            listDataChild.put(arrayHeaderLabels[i], tmp);
        }

        // istanzio l'adapter customizzato
        listAdapter = new MyExpandableListAdapter(this, arrayHeaderLabels, listDataChild, 1);
        listView.setAdapter(listAdapter);
    }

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

            progressDialog = ProgressDialog.show(context, "", text);
        }

        @Override
        protected Void doInBackground(Void... params) {
            ParserXml parser = new ParserXml(getApplicationContext());
            // Nothing is returned through the task; postparse reads the parsed entries from
            // General.getInfoTurismo().
            parser.parseTurismo();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // postparse runs before the dialog is dismissed, so the list is in place when it
            // closes.
            postparse();
            progressDialog.dismiss();
            super.onPostExecute(result);
        }

    }

    /**
     * Dismisses a dialog still showing, for example when the activity is closed during the parse.
     */
    @Override
    protected void onDestroy() {
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }
}
