/*
 * Entry menu offering three routes: regular login, operator login (the same LoginActivity started
 * with an extra set to true) and sign-up starting at the CPF screen. On create it inflates the
 * layout, binds views, greets the saved user by first name when one exists, then wires the buttons
 * to onClick. Back presses use a two-step exit that exitPending arms and a delayed handler resets.
 */
package com.evroren.celcoin.modules.onboarding.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.Activity.LoginActivity;
import com.evroren.celcoin.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OnboardingLoginMenuActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout loginButton, operadorButton, cadastroButton;
    private LinearLayout formPrimary;
    private TextView tituloText;

    /**
     * Set by the first back press; a second press within two seconds closes the app.
     */
    private boolean exitPending = false;

    private void setupClickListeners() {
        loginButton.setOnClickListener(this);
        operadorButton.setOnClickListener(this);
        cadastroButton.setOnClickListener(this);
    }

    private void bindViews() {
        loginButton = (RelativeLayout) findViewById(R.id.onboarding_login_menu_btn_login);
        operadorButton = (RelativeLayout) findViewById(R.id.onboarding_login_menu_btn_operador);
        cadastroButton = (RelativeLayout) findViewById(R.id.onboarding_login_menu_btn_cadastro);
        tituloText = (TextView) findViewById(R.id.onboarding_login_menu_tv_titulo);
        formPrimary = (LinearLayout) findViewById(R.id.onboarding_login_menu_primary_form);

        loadUserName();
    }

    private void loadUserName() {
        // An absent CfgNome value yields the empty default, which hides the title.
        SharedPreferences local = getSharedPreferences("CfgConfigGeral", Context.MODE_PRIVATE);

        String userName = local.getString("CfgNome", "");

        if (TextUtils.isEmpty(userName)) {
            tituloText.setVisibility(View.GONE);
        } else {

            // Matches a leading run of letters, including the accented ranges È-Ú and è-ú, only
            // when whitespace follows. For example, "Maria Silva" gives group(0) "Maria " with its
            // trailing space, while the single word "Maria" fails to match and hides the title.
            Pattern regex = Pattern.compile("^([a-zA-ZÈ-Úè-ú]+)\\s");
            Matcher matcher = regex.matcher(userName);

            if (matcher.find()) {
                tituloText.setText(getString(R.string.onboarding_login_menu_titulo, matcher.group(0)));
                tituloText.setVisibility(View.VISIBLE);
            } else {
                tituloText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {

        try {

            if (exitPending) {
                // From Jelly Bean on, finishAffinity closes this activity and those below it in
                // the task. Older versions move the task back and kill the process instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    finishAffinity();
                } else {
                    moveTaskToBack(true);
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }
            }

            // Reached on every press that does not end the process, arming the exit for the next
            // press.
            exitPending = true;

            Snackbar
                    .make(formPrimary, "Pressione novamente VOLTAR para sair", Snackbar.LENGTH_LONG)
                    .show();

            // The Handler uses the calling thread's looper, here the UI thread, so the reset runs
            // on the same thread that reads the flag.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);

        } catch (Exception e) {
            Log.e("OnboardLoginMenuActiv", "onBackPressed: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {

            // Buttons are told apart by identity against the bound fields, and a click from any
            // other view does nothing.
            if (v == operadorButton) {

                startActivity(new Intent(this, LoginActivity.class)
                        .putExtra("com.utils.Global.LoginOperador", true));

            } else if (v == loginButton) {
                startActivity(new Intent(this, LoginActivity.class));
            } else if (v == cadastroButton) {
                startActivity(new Intent(this, OnboardingCpfActivity.class));
            }

        } catch (Exception e) {
            Log.e("OnboardLoginMenuActiv", "onClick: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.onboarding_login_menu);

        // If binding throws, setupClickListeners is skipped and the screen stays up with no click
        // handlers.
        try {
            bindViews();
            setupClickListeners();
        } catch (Exception e) {
            Log.e("OnboardLoginMenuActiv", "onCreate: ", e);
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
