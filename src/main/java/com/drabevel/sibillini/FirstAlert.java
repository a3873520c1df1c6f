/*
 * Shows a notice whose texts depend on the "type" extra: 0 for the general alert, any other value
 * for the excursions alert. Tapping the check image changes its drawable and, depending on the
 * matching General flag, calls General.setFlagAlert or General.setFlagEscursioni.
 */
package com.drabevel.sibillini;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drabevel.sibillini.model.CustomTextView;
import com.drabevel.sibillini.model.General;

public class FirstAlert extends Activity {

    int type = 0;
    ImageView back;
    FrameLayout headerColor;


    /**
     * Calls super, then swaps in a fade-in plus slide-to-bottom exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_to_bottom);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.first_alert);

        CustomTextView title, text, scompari;

        title = (CustomTextView) findViewById(R.id.titleAlert);
        text = (CustomTextView) findViewById(R.id.textAlert);
        scompari = (CustomTextView) findViewById(R.id.scompareAlert);

        final ImageView checkAlert = (ImageView) findViewById(R.id.check_alert);

        back = (ImageView) findViewById(R.id.backAlert);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back.setPressed(true);
                onBackPressed();
            }
        });

        // A missing extra defaults to 0, the general alert.
        type = getIntent().getIntExtra("type", 0);

        // For type 0, only the English texts (language 1) are set here; with any other language
        // the views keep whatever text the layout gives them.
        if (type == 0) {
            if (General.getLanguage() == 1) {
                title.setText(getResources().getString(R.string.alert_eng));
                text.setText(getResources().getString(R.string.alert_text_eng));
                scompari.setText(getResources().getString(R.string.alert_scompare_eng));
            }
        } else {
            if (General.getLanguage() == 1) {
                title.setText(getResources().getString(R.string.alert_escursioni_eng));
                text.setText(getResources().getString(R.string.alert_escursioni_text_eng));
                // The same hide label string serves both alert types in English; in the Italian
                // excursion branch, that view keeps the layout text.
                scompari.setText(getResources().getString(R.string.alert_scompare_eng));
            } else {
                title.setText(getResources().getString(R.string.alert_escursioni_ita));
                text.setText(getResources().getString(R.string.alert_escursioni_text_ita));
            }
        }

        checkAlert.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Reads the type field set in onCreate at click time.
                if (type == 0) {
                    // When isFlagAlert() returns true, the box shows check_yes and setFlagAlert()
                    // is called; when it returns false, the box shows check_blank and no flag is
                    // changed.
                    if (General.isFlagAlert()) {
                        checkAlert.setBackgroundResource(R.drawable.check_yes);
                        General.setFlagAlert();
                    } else {
                        checkAlert.setBackgroundResource(R.drawable.check_blank);
                    }
                } else {
                    // Same pattern for the excursions alert, driven by isFlagEscursioni() and
                    // setFlagEscursioni().
                    if (General.isFlagEscursioni()) {
                        checkAlert.setBackgroundResource(R.drawable.check_yes);
                        General.setFlagEscursioni();
                    } else {
                        checkAlert.setBackgroundResource(R.drawable.check_blank);
                    }

                }

            }
        });
    }
}
