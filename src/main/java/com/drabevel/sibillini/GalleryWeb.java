/*
 * Lists the photos of one place in a grid and opens a single photo on tap. The "code" and "name"
 * extras select the place. Code sets the header color and, in MyTaskGallery, the photo URLs. Those
 * URLs are found by probing numbered files url_foto + code + "_" + n + ".jpg", starting at n = 1,
 * until the first missing one. The same task loads captions into General if they are not yet
 * loaded, and postparse then binds the URL list and handles clicks.
 */
package com.drabevel.sibillini;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drabevel.imageloader.GalleryWebAdapter;
import com.drabevel.imageloader.Utils;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.ParserXml;

import java.util.ArrayList;
import java.util.List;

public class GalleryWeb extends Activity {

    GridView galleryGrid;

    /**
     * Filled by MyTaskGallery in the background and read by postparse on the UI thread only after
     * the task finishes.
     */
    List<String> foto;
    String code, name;
    ImageView back;
    ProgressDialog progressDialogGallery;
    Context context;

    RelativeLayout scopri;
    int mapsCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_layout);

        context = this;

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.setPressed(true);
                onBackPressed();
            }
        });

        Intent i = getIntent();
        name = i.getStringExtra("name");
        // code must not be null, since contains() is called on it right below.
        code = i.getStringExtra("code");

        FrameLayout headerColor = (FrameLayout) findViewById(R.id.header_color);
        // The three checks are not exclusive; when code holds several of these letters, the last
        // matching check wins, so a code containing both "i" and "n" gets the "n" color.
        if (code.contains("i"))
            headerColor.setBackgroundColor(Color.parseColor("#32afc5"));
        if (code.contains("s"))
            headerColor.setBackgroundColor(Color.parseColor("#9cb225"));
        if (code.contains("n"))
            headerColor.setBackgroundColor(Color.parseColor("#f86049"));

        CustomTextView title = (CustomTextView) findViewById(R.id.title);
        title.setText(name);

        galleryGrid = (GridView) findViewById(R.id.gallery_grid);

        new MyTaskGallery().execute();
    }

    private void postparse() {

        // Ottengo la griglia di cui far l'inflate delle immagini
        galleryGrid.setAdapter(new GalleryWebAdapter(this, foto, code));

        // Listener dei click
        galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                Intent myIntent = new Intent(getApplicationContext(), SingleImageWeb.class);
                myIntent.putExtra("code", code);
                // Grid positions start at 0 but photo files start at 1, so position 0 opens photo
                // 1, whose caption key is code + "_1".
                myIntent.putExtra("position", position + 1);
                myIntent.putExtra("name", name);
                myIntent.putExtra("desc",
                        General.getDidascalie(code + "_" + (position + 1)));
                startActivity(myIntent);
                overridePendingTransition(R.anim.slide_in_from_left,
                        R.anim.no_animation);

            }
        });
    }

    private class MyTaskGallery extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            String text = "";
            if (General.getLanguage() == 0) {
                text = getResources().getString(R.string.load);
            } else {
                text = getResources().getString(R.string.load_eng);
            }

            progressDialogGallery = ProgressDialog.show(context, "", text);
        }

        @Override
        protected Void doInBackground(Void... params) {
            boolean exist = true;
            int count = 1;
            foto = new ArrayList<String>();

            // The loop stops at the first missing number, so photos 1, 2 and 4 yield only 1 and 2,
            // and a missing photo 1 leaves the list empty. Each step makes one check through
            // Utils.exists.
            while (exist) {
                Log.i("WHILE",
                        getApplicationContext().getString(
                                R.string.url_foto)
                                + code
                                + "_"
                                + count
                                + ".jpg");
                if (Utils
                        .exists(getApplicationContext().getString(
                                R.string.url_foto)
                                + code
                                + "_" + count + ".jpg")) {
                    foto.add(getApplicationContext().getString(
                            R.string.url_foto)
                            + code
                            + "_"
                            + count
                            + ".jpg");

                    count++;
                } else {
                    exist = false;
                }
            }

            // Captions are parsed only while General reports them as not loaded; later galleries
            // reuse them.
            if (!General.isLoadDidascalie()) {
                Log.i("DIDASCALIE", "LOAD");
                ParserXml parser = new ParserXml(getApplicationContext());
                parser.parseDidascalie();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Binds the grid before the dialog is dismissed, so the photos are in place when it
            // closes.
            postparse();

            progressDialogGallery.dismiss();
            super.onPostExecute(result);
        }

    }

    /**
     * Closes the dialog if it is still shown when the activity is destroyed, for example during
     * the probing loop.
     */
    @Override
    protected void onDestroy() {
        if (progressDialogGallery != null)
            progressDialogGallery.dismiss();
        super.onDestroy();
    }
}
