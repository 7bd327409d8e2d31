/*
 * Decides when to ask the user to rate the app and shows the request in a WebView dialog, keeping
 * counters and flags in the CfgConfigGeral preferences. Callers update the state through
 * incrementSuccessCount and saveMaxBonus, then call onRateEvent, which runs the success check or
 * the bonus check. Both checks stop once CfgJaAvaliou is true. The dialog sets that flag when any
 * link except the "later" one is followed, and saves a reminder time when the "later" link is
 * chosen.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;

public class RateUsHelper {

    public enum RateUsEvent {
        Sucesso,
        Bonus
    }

    private Context context;
    private SharedPreferences preferences;

    public RateUsHelper(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
    }

    private void showBonusRateIfEligible() {
        this.preferences = getPreferences();
        final float bonus = preferences.getFloat("CfgMaxBonus", 0f);
        final long dateReminder = preferences.getLong("CfgDateReminder",0);
        final Boolean jaAvaliou       = preferences.getBoolean("CfgJaAvaliou",false);
        // The reminder wait is days times milliseconds per day; the final 1000L makes the product
        // a long. With a setting of 7, a reminder saved at time T allows asking again from T +
        // 604,800,000 ms. With no reminder saved, the stored 0 makes the wait already over.
        boolean ehTempoDePedirNovamente = (System.currentTimeMillis() >= dateReminder + (context.getResources().getInteger(R.integer.rate_us_dias_para_pedir_novamente)*24*60*60*1000L));
        if (!jaAvaliou) {
            if (ehTempoDePedirNovamente) {
                if (bonus >= 100) {
                    showRateDialog();
                }
            }
        }
    }

    private void showSuccessRateIfEligible()  {
        this.preferences = getPreferences();
        final int qtdSucessos = preferences.getInt("CfgQtdSucesso",0);
        final Boolean jaAvaliou = preferences.getBoolean("CfgJaAvaliou",false);
        if (!jaAvaliou) {
            // The prompt appears only when the count exactly equals one of these values, so each
            // value can trigger once as incrementSuccessCount moves past it.
            if (qtdSucessos == 8 || qtdSucessos == 32 || qtdSucessos == 64 || qtdSucessos == 128 || qtdSucessos == 256 || qtdSucessos == 512 || qtdSucessos == 1024 || qtdSucessos == 2028) {
                showRateDialog();
            }
        }
    }


    /**
     * Reloads the preferences only when the field is null; with a null context the field stays
     * null.
     */
    private SharedPreferences getPreferences() {
        if (preferences == null)
        {
            if (context != null) {
                this.preferences = context.getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);
            }
        }
        return preferences;
    }

    private void showRateDialog() {
        try  {
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(context.getString(R.string.rate_us_title));
            dialog.setCancelable(false);

            WebView wv = new WebView(context);
            // The dialog body is a page whose address comes from a string resource; the links in
            // that page drive the choice below.
            wv.loadUrl(context.getString(R.string.rate_us_body));

            wv.setVerticalScrollBarEnabled(false);
            wv.setHorizontalScrollBarEnabled(false);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    if (url.equals(context.getString(R.string.rate_us_opt_may_be_later))) {
                        preferences.edit().putLong("CfgDateReminder", System.currentTimeMillis()).apply();
                        dialog.dismiss();
                    }
                    else {
                        preferences.edit().putBoolean("CfgJaAvaliou", true).apply();
                        Intent intent  = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent);
                        dialog.dismiss();

                    }
                    return true;
                }
            });
            dialog.setView(wv);
            dialog.show();
        }
        catch (android.view.WindowManager.BadTokenException ex){
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
        catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    public void onRateEvent(RateUsEvent event) {
        if (context != null) {
            if (event == RateUsEvent.Sucesso) {
                this.showSuccessRateIfEligible();
            }
            else if (event == RateUsEvent.Bonus) {
                this.showBonusRateIfEligible();
            }
        }
    }

    public void saveMaxBonus(float bonus, float highScore, float minimumForHighScore) {
        this.preferences = getPreferences();

        // Stores bonus only when it beats highScore and highScore itself is above the minimum. For
        // example, bonus 150 with highScore 120 and minimum 100 saves 150, while highScore 90
        // saves nothing.
        if (bonus > highScore && highScore > minimumForHighScore) {
            preferences.edit().putFloat("CfgMaxBonus", bonus).apply();
        }
    }

    //Incrementa o contador de sucesso do 'rate us'
    public void incrementSuccessCount() {
        this.preferences = getPreferences();

        int count = preferences.getInt("CfgQtdSucesso", 0);
        // Stops at Integer.MAX_VALUE so the counter never wraps to a negative number.
        if (count < Integer.MAX_VALUE) {
            count++;
        }

        preferences.edit().putInt("CfgQtdSucesso", count).apply();
    }

}
