/*
 * The home screen of the app. On creation it starts or restarts the location service, decides from
 * the "index" extra and General's map flags whether to offer a map download, fills the grid of
 * home buttons from language-dependent resources, and routes each tap to another screen. A
 * download goes from askForDownloadMap, optionally through askForDownloadWithoutWifi, to
 * scaricaMappa; if storage permission is missing, scaricaMappa requests it and
 * onRequestPermissionsResult resumes the download. DownloadMap streams the file while driving the
 * activity's shared mProgressDialog and holding a wake lock, and moves an updated map into place
 * only after it downloads successfully. When a child screen returns, onActivityResult refreshes
 * the grid and resets the color of the scopri button.
 */
package com.drabevel.sibillini;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.talvonex.gpstracker.MyLocationEscursioneService;
import com.drabevel.imageloader.ImageLoader;
import com.drabevel.sibillini.model.Alert;
import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;
import com.drabevel.sibillini.model.ImageAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MainActivity extends Activity 
{
    /**
     * Holds the "index" extra read in downloadMap: 0 and 1 each go to Alert.opzioneDownload, and
     * any other value falls through to the General map-flag check.
     */
    int mapsCheck;
    /**
     * Request code passed to requestPermissions in scaricaMappa and matched in
     * onRequestPermissionsResult, so the download can resume once permission is granted.
     */
    private static final int REQUEST_WRITE_STORAGE = 112;
    public static final int progress_bar_type = 0;
    /**
     * A field of the activity, but DownloadMap creates it and drives it, and each new download
     * replaces it.
     */
    private ProgressDialog mProgressDialog;
    GridView homeButton;
    ImageAdapter homeAdapter;
    RelativeLayout scopri;
    /**
     * Set in onCreate to target the location service, then used by finish and onDestroy to stop
     * that service.
     */
    Intent iService;

    @Override
    public void onBackPressed() 
    {
        finish();

        // The finish override above has already stopped the location service; here the image
        // loader's cache is cleared before the normal back handling runs.
        ImageLoader load = new ImageLoader(getApplicationContext());
        load.clearCache();
        super.onBackPressed();

    }   

    @Override
    protected void onDestroy()
    {
        try
        {
            // The try keeps any exception thrown while stopping the service from skipping
            // super.onDestroy.
            stopService(iService);
        }
        catch (Exception e) {}

        super.onDestroy();
    }

    @Override
    public void finish()
    {
        // Runs on every finish, including the one in onBackPressed, so leaving the home screen
        // stops the location service.
        stopService(iService);
        super.finish();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // General is obtained with the application context before any of its getters or flags
        // below are read.
        General.getInstance(getApplicationContext());

        try 
        {
            // If the service is already running, it is stopped and started again; otherwise it is
            // simply started. Both branches build the same intent, so iService targets the same
            // component either way.
            if (!isMyServiceRunning()) 
            {
                iService = new Intent(getApplicationContext(),
                        MyLocationEscursioneService.class);

                startService(iService);
            }
            else
            {
                iService = new Intent(getApplicationContext(),
                        MyLocationEscursioneService.class);
                stopService(iService);
                startService(iService);
            }
        } catch (Exception e) 
        {
        }

        // Runs before the views are looked up, and may put a download dialog over the screen built
        // below.
        downloadMap();

        scopri = (RelativeLayout)findViewById(R.id.scopri); 
        homeButton = (GridView)findViewById(R.id.home_button);
        credits = (ImageView)findViewById(R.id.credits);

        credits.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View arg0) {

                Intent myIntent = new Intent(getApplicationContext(), Credits.class);
                myIntent.putExtra("type", 0);
                startActivityForResult(myIntent, 0);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);  

            }
        });  

        // Language 0 selects the Italian header and labels. Any other value selects the English
        // ones and also retitles the scopri button.
        if (General.getLanguage() == 0)
        {
            ImageView w = (ImageView) findViewById(R.id.main_header);
            w.setBackgroundResource(R.drawable.main_header);
            Log.i("INT LANGUAGE 0",General.getLanguage()+"");
            General.setListElement(getResources().getStringArray(R.array.home_ita));
        }
        else
        {
            ImageView w = (ImageView) findViewById(R.id.main_header);
            w.setBackgroundResource(R.drawable.main_header_eng);    
            Log.i("INT LANGUAGE 1",General.getLanguage()+"");
            General.setListElement(getResources().getStringArray(R.array.home_eng));

            CustomTextView textScopri = (CustomTextView) findViewById(R.id.textScopri);
            textScopri.setText(getResources().getString(R.string.button_escursioni_eng));
        }

        // The images, the colors and the arrows are passed to ImageAdapter together with the label
        // list chosen above.
        TypedArray imgs = getResources().obtainTypedArray(R.array.image_home);

        //lista colori

        String[] listColor = getResources().getStringArray(R.array.color_home);

        TypedArray listArrow = getResources().obtainTypedArray(R.array.arrow_home);     

        homeAdapter = new ImageAdapter(this, General.getListElement(), imgs,listColor,listArrow);        
        homeButton.setAdapter(homeAdapter);

        // When the alert flag is set, FirstAlert opens with request code 1, and the GPS settings
        // check is deferred to onActivityResult for that code, so it appears only after the alert
        // closes.
        if(General.isFlagAlert())
        {

            Intent myIntent = new Intent(getApplicationContext(), FirstAlert.class);
            myIntent.putExtra("type", 0);
            startActivityForResult(myIntent, 1);

        }
        else
        {
            if(!General.isGps())
            {
                Alert.showSettingsAlert(this);
            }

        }

        scopri.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // The darker green marks the button as pressed; onActivityResult sets it back to
                // #00866f when the opened screen returns.
                scopri.setBackgroundColor(Color.parseColor("#006e5b"));

                Intent myIntent = new Intent(getApplicationContext(), Escursioni.class);
                myIntent.putExtra("type", 6);
                startActivityForResult(myIntent, 0);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);                

            }
        });

        homeButton.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
            {

                // Position 0 opens GenericExpandableList, positions 1 and 2 open GenericList with
                // the position as "type", 3 opens CompassNew, 4 opens Emergenze and 5 opens
                // FeedReader. Any other position does nothing. Every branch uses request code 0
                // and the slide-in-from-bottom animation.
                if(position == 0)
                {
                    Intent myIntent = new Intent(getApplicationContext(), GenericExpandableList.class);
                    myIntent.putExtra("type", position);
                    startActivityForResult(myIntent, 0);
                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation); 
                }
                else
                {
                    if(position == 1)
                    {
                        Intent myIntent = new Intent(getApplicationContext(), GenericList.class);
                        myIntent.putExtra("type", position);
                        startActivityForResult(myIntent, 0);
                        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
                    }
                    else 
                    {
                        if(position == 2)
                        {
                            Intent myIntent = new Intent(getApplicationContext(), GenericList.class);
                            myIntent.putExtra("type", position);
                            startActivityForResult(myIntent, 0);
                            overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
                        }
                        else
                        {
                            if(position == 3)
                            {
                                Intent myIntent = new Intent(getApplicationContext(), CompassNew.class);
                                startActivityForResult(myIntent, 0);
                                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
                            }
                            else
                            {
                                if(position == 4)
                                {
                                    Intent myIntent = new Intent(getApplicationContext(), Emergenze.class);
                                    startActivityForResult(myIntent, 0);
                                    overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
                                }
                                else
                                {
                                    if(position == 5)
                                    {
                                        Intent myIntent = new Intent(getApplicationContext(), FeedReader.class);
                                        startActivityForResult(myIntent, 0);
                                        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_animation);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }); 
    }



    public void downloadMap()
    {
        // With no extra, the default 0 calls opzioneDownload(this, 1), and index 1 calls
        // opzioneDownload(this, 0). Index 2 prompts only when the map is absent or due for an
        // update.
        mapsCheck = getIntent().getIntExtra("index", 0);

        if (mapsCheck==0)
        {
            Alert.opzioneDownload(this, 1);
        }
        else
        {
            if(mapsCheck==1)
            {
                Alert.opzioneDownload(this, 0);
            }
            else
            {
                if (!General.mappaPresente || General.mappaDaAggiornare)
                {
                    // The same mappaDaAggiornare flag also decides, inside DownloadMap, whether
                    // the file goes to a tmp folder and is then moved.
                    askForDownloadMap(this, General.mappaDaAggiornare);
                }
            }
        }

    }

    /**
     * updateMap only picks the message text. On OK, disabled Wi-Fi brings up a second confirmation
     * before downloading.
     */
    private void askForDownloadMap(final Context cnt, boolean updateMap) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder( cnt );     
        String title, msg, btnCanc, btnOK;

        if (General.getLanguage() == 0) 
        {
            title = "Download Mappa";

            if(updateMap)
                msg = "E' presente una nuova mappa aggiornata, scaricarla?";
            else
                msg = "Mappa non presente nel dispositivo, scaricarla?";
        }
        else 
        {
            title = "Map Download";

            if(updateMap)
                msg = "There is an updated map. Do you want to download it?";
            else
                msg = "Map not found. Do you want to download it?";
        }

        btnOK = "OK";
        btnCanc = "Cancel";

        alertDialog.setTitle(title);

        alertDialog.setMessage(msg);

        alertDialog.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog,int which) {  

                // Wi-Fi state is read when OK is pressed, not when the dialog is built. If Wi-Fi
                // is off, a second confirmation is shown instead of downloading.
                WifiManager wifi = (WifiManager) cnt.getSystemService(Context.WIFI_SERVICE);

                if (!(wifi.isWifiEnabled()))
                {
                    askForDownloadWithoutWifi(cnt);
                }
                else
                {
                    scaricaMappa(); 
                }
            }  
        });

        //on pressing cancel button
        alertDialog.setNegativeButton(btnCanc, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.cancel();  
            }  
        });  

        alertDialog.show();   
    }

    private void askForDownloadWithoutWifi(final Context cnt) {

        // Shown only when Wi-Fi is off. OK downloads anyway over whatever connection is active;
        // Cancel closes the dialog and nothing is downloaded.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder( cnt );     
        String title, msg, btnCanc, btnOK;

        if (General.getLanguage() == 0) 
        {
            title = "Attenzione!";
            msg = "Wi-Fi non attivo, proseguire?";
        }
        else 
        {
            title = "Attention!";
            msg = "Wi-Fi disabled, continue?";
        }

        btnOK = "OK";
        btnCanc = "Cancel";

        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);

        alertDialog.setPositiveButton(btnOK, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog,int which) {  
                scaricaMappa(); 
            }  
        });  

        //on pressing cancel button
        alertDialog.setNegativeButton(btnCanc, new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
                dialog.cancel();  
            }  
        });  

        alertDialog.show();   
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) 
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) 
        {
        case REQUEST_WRITE_STORAGE: 
        {
            // Only one permission is requested, so only the first result is checked. An empty
            // result array counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
            {
                DownloadMap downloadTask = new DownloadMap(this);
                downloadTask.execute(new String[] { General.getUrlMapFilename() });
            } 
            else
            {
                if (General.getLanguage()==0)
                    Toast.makeText(this, "L'app non ha i permessi per accedere ai contenuti multimediali, quindi non pu\u00f2 funzionare correttamente. E' necessario consentire questa autorizzazione per il download delle mappe", Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
            }
        }
        }
    }

    private void scaricaMappa()
    {
        // Checked before each download. When permission is missing, the request runs
        // asynchronously and the download starts later from onRequestPermissionsResult rather than
        // here.
        boolean hasPermission = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);   
        System.out.println("Mappa hasPermission="+hasPermission);
        if (!hasPermission) 
        {
            ActivityCompat.requestPermissions(this, new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE_STORAGE);  
            System.out.println("Mappa permessi WRITE NO");
        } 
        else
        {
            System.out.println("Mappa permessi WRITE OK");
            DownloadMap downloadTask = new DownloadMap(this);
            downloadTask.execute(new String[] { General.getUrlMapFilename() });
        }
    }

    //download map file 

    private class DownloadMap extends AsyncTask<String, Integer, String> 
    {

        /**
         * Used to get the power service for the wake lock and to show the error toast.
         */
        private Context context;
        /**
         * A partial wake lock keeps the CPU running during the download. It is released either in
         * onPostExecute or in the dialog's back handler.
         */
        private PowerManager.WakeLock mWakeLock;
        /**
         * Written on the background thread once the target path is known, and read on the UI
         * thread to delete a partial or failed file. It stays null until doInBackground computes
         * it.
         */
        String mapFilePath;

        public DownloadMap(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() 
        {
            super.onPreExecute();

            // Back on the dialog cancels the task, deletes any partial file, closes the dialog and
            // releases the wake lock.
            mProgressDialog = new ProgressDialog(MainActivity.this) {
                @Override
                public void onBackPressed() 
                {
                    // stop the download so onPostExecute does not run afterwards
                    DownloadMap.this.cancel(true);
                    // If the path is not set yet there is nothing to delete; doInBackground
                    // removes the file itself once it sees the cancellation.
                    if (mapFilePath != null)
                    {
                        File errFile = new File(mapFilePath);
                        if (errFile.exists()) 
                        {
                            errFile.delete();
                        }
                    }
                    mProgressDialog.cancel();
                    mProgressDialog.dismiss();
                    // Released here because onPostExecute, which holds the other release, does not
                    // run for a cancelled task.
                    if (mWakeLock != null)
                        mWakeLock.release();
                }
            };
            String mTitle, mDesc;
            if (General.getLanguage() == 0)
            {
                mTitle = "Download mappa";
                mDesc = "Download in corso... (premere back per interrompere)";
            }
            else
            {
                mTitle = "Map download";
                mDesc = "Downloading... (press back to stop)";
            }    
            mProgressDialog.setTitle(mTitle);
            mProgressDialog.setMessage(mDesc);
            mProgressDialog.setIndeterminate(false);
            mProgressDialog.setCancelable(true);
            // A determinate horizontal bar whose 0–100 values come from onProgressUpdate.
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.show();

            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The task's class name serves as the wake lock tag.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected String doInBackground(String... sUrl) 
        {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try 
            {
                // Both callers pass General.getUrlMapFilename() as the only argument.
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) 
                {
                    // A non-null string means failure: onPostExecute shows it in a toast and
                    // deletes the file.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // During an update the download goes into a tmp subfolder, so the current map
                // stays in place until the new one arrives in full. For example, with external
                // storage mounted and filename f, the path is <external>/osmdroid/tmp/f.
                String tmpPath = "";
                if (General.mappaDaAggiornare)
                    tmpPath = "tmp/";
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    mapFilePath = Environment.getExternalStorageDirectory().toString() + "/osmdroid/"+tmpPath + General.getFilename();
                } else
                    mapFilePath = getFilesDir().getAbsolutePath() + "/" + tmpPath + General.getFilename();
                // The folder is the path with "/"+filename removed, so …/osmdroid/tmp/f gives
                // …/osmdroid/tmp. mkdir creates only the last level of that path. A failure
                // throws, and the catch below turns it into an error result.
                File folderMap = new File(mapFilePath.replace("/" + General.getFilename(), ""));
                System.out.println("Mappa Download controllo esistenza path="+folderMap);
                if (!folderMap.exists())
                {
                    if(!folderMap.mkdir())
                    {
                        String errDesc = "Errore durante la creazione della cartella "+folderMap;
                        System.out.println(errDesc);
                        throw new Exception(errDesc);
                    }
                }
                // FileOutputStream replaces any file already at this path.
                output = new FileOutputStream(mapFilePath);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) 
                {
                    // allow canceling with cancel State
                    if (isCancelled()) 
                    {
                        // The back handler that cancelled the task may have run before the path
                        // was set, so the partial file is deleted here.
                        input.close();
                        new File(mapFilePath).delete();
                        return null;
                    }
                    // Progress is a percentage of the reported length. With fileLength 2,000,000
                    // and total 500,000 it is 25. total is a long, so total*100 cannot overflow an
                    // int before the division. When the length is unknown (-1) or 0, no progress
                    // is published and the bar stays at 0.
                    total += count;
                    // restituisce la percentuale download
                    if (fileLength > 0)
                        // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));

                    output.write(data, 0, count);
                }
            } 
            catch (Exception ex) 
            {
                // Every exception, including a failure to create the folder, becomes the result
                // string, which onPostExecute treats as a failure.
                return ex.toString();
            } 
            finally 
            {
                // Runs on every exit path, including the early returns. Errors while closing are
                // ignored, and the connection is disconnected afterwards.
                try 
                {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } 
                catch (IOException ignored) 
                {
                }

                if (connection != null)
                    connection.disconnect();
            }
            // A null result tells onPostExecute the download succeeded.
            return null;
        }   

        @Override
        protected void onProgressUpdate(Integer... progress) 
        {
            super.onProgressUpdate(progress);

            // progress[0] is the 0–100 percentage published by doInBackground.
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) 
        {
            // Reached only when the task was not cancelled, so this release and the one in the
            // back handler never both run for the same task.
            mWakeLock.release();
            mProgressDialog.dismiss();
            // On an error the file at mapFilePath is deleted, so no incomplete map stays there.
            if (result != null)
            {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG).show();
                if (mapFilePath != null)
                {
                    File errFile = new File(mapFilePath);
                    if (errFile.exists()) 
                    {
                        errFile.delete();
                    }
                }
            }
            else 
            {
                try 
                {
                    // For an update, a path such as …/tmp/f maps to …/f. The old file is deleted,
                    // the tmp file is renamed onto that path, and the tmp folder (…/tmp/) is then
                    // deleted. A plain download is already at its final path, so nothing more is
                    // done.
                    if (General.mappaDaAggiornare)
                    {
                        // cancella mappa vecchia
                        String oldFilePath = mapFilePath.replace("tmp/" + General.getFilename(), General.getFilename());
                        File oldFile = new File(oldFilePath);
                        if (oldFile != null && oldFile.exists())
                            oldFile.delete();

                        // sposta mappa
                        File from = new File(mapFilePath);
                        File to = new File(oldFilePath);
                        from.renameTo(to);
                        from = new File(mapFilePath.replace(General.getFilename(), ""));
                        if (from != null && from.exists())
                            from.delete();
                    }    
                }
                catch (Exception e) 
                {   
                    // An exception thrown while moving the file is only logged; no message is
                    // shown to the user.
                    Log.e("tag", e.getMessage());
                }
            }
        }
    }

    /**
     * Copies in to out in 1 KB chunks until the end of the stream. Neither stream is closed here.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Assigned in onCreate; a tap on it opens the Credits screen.
     */
    ImageView credits;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 belongs to FirstAlert, so the GPS settings prompt is shown only after
        // that screen closes. The steps below run after any child screen returns.
        if (requestCode == 1) 
        {
            if (!General.isGps())
            {
                Alert.showSettingsAlert(this);
            }
        }

        // Redraws the grid whenever a child screen returns; the null checks skip views that were
        // never assigned.
        if(homeAdapter != null) 
        {
            homeAdapter.notifyDataSetChanged();
        }

        if (scopri != null) 
        {
            scopri.setBackgroundColor(Color.parseColor("#00866f"));
        }

    }

    private boolean isMyServiceRunning() 
    {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the service's class name against every running service the system reports; the
        // first match returns true.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
        {
            if (MyLocationEscursioneService.class.getName().equals(service.service.getClassName())) 
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts an analytics session here; onStop ends it, so sessions follow the activity's start
     * and stop.
     */
    @Override
    protected void onStart() 
    {
        super.onStart();

        // Start the analytics session.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() 
    {
        super.onStop();

        // End the analytics session.
        FlurryAgent.onEndSession(this); 
    }

}
