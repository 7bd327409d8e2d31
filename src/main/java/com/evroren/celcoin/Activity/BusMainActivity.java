/*
 * A screen with one continue button. The button opens the bus schedule address, taken from a
 * string resource, in whatever external app handles an ACTION_VIEW Intent.
 */
package com.evroren.celcoin.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;

public class BusMainActivity extends BaseActivity {


    private Button continueButton;


    private void setListeners() {

        continueButton.setOnClickListener(this);
    }

    private void bindViews() {


        continueButton = (Button) findViewById(R.id.button_continuar);
    }

    private void openBusSchedule() {
        // The URL is read from resources on each tap, so changing it only needs the string
        // resource.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_onibus)));
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling runs first, then ActivityHelper applies its back transition.
        ActivityHelper.transitionBack(this);
    }

    @Override
    public void onClick(View v) {
        if (v == continueButton) {
            openBusSchedule();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bus_main_activity);
        bindViews();
        setListeners();
    }

    @Override
    public void onDestroy() {
        try {
            this.continueButton = null;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            FirebaseCrashlytics.getInstance().log("onDestroy");
        } finally {
            // super.onDestroy sits in finally, so the lifecycle completes even if clearing the
            // reference throws.
            super.onDestroy();
        }
    }
}
