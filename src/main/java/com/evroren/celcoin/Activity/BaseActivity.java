/*
 * Base activity that sets up the action bar, handles the home button and two request codes in
 * onActivityResult, and provides helpers for permissions, screen sizes and transitions. onCreate
 * calls setupToolbar. That method either adopts a Toolbar from the layout and sizes the app bar
 * from the status bar height, or styles the action bar the theme already supplied. The
 * TransactionCallback methods are empty here, so subclasses override the ones they need.
 * onActivityResult passes this activity as the callback to a new TransactionTask.
 */
package com.evroren.celcoin.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.evroren.celcoin.ClassesAuxiliares.ActivityHelper;
import com.evroren.celcoin.R;

import app.network.ToastHelper;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.session.SessionManager;

import java.util.HashMap;

import org.json.JSONException;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, TransactionCallback {

    public int code;

    /**
     * Chooses between two paths. With no action bar from the theme, it installs the layout's
     * R.id.toolbar and resizes the app bar. Otherwise it keeps the theme's bar and gives it the
     * app_bar_geometrico background. If neither exists, no up button is shown.
     */
    private void setupToolbar() {
        if (getSupportActionBar() == null) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            if (toolbar != null) {
                setSupportActionBar(toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                // Runs only on the Toolbar path, so that path needs a view with id appbar in the
                // layout.
                setAppBarHeight();
            }
        } else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.app_bar_geometrico));
        }
        initViews();
    }

    private void initViews() {
    }

    static public boolean hasPermissions(Context context, String... permissions) {
        // Below API 23, or with a null context or null array, no check is made and the result is
        // true. An empty array also returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission that is not granted, so true means every listed
                // permission is held.
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Scales by the display density and rounds to the nearest pixel; for example, 56 dp at density
     * 2.75 gives 154 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Reads the system-wide display metrics rather than this activity's resources, which is why
     * the method can be static.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name; the result stays 0 when
        // the platform does not define it.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void setAppBarHeight() {
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // The height is the status bar plus a standard 56 dp bar. For example, a 48 px status bar
        // at density 2.0 gives 48 + 112 = 160 px.
        int appBarHeight = getStatusBarHeight() + dpToPx(56);
        // Replaces the existing layout params with new CoordinatorLayout params, which assumes the
        // app bar sits directly inside a CoordinatorLayout.
        appBarLayout.setLayoutParams(new CoordinatorLayout.LayoutParams(CoordinatorLayout.LayoutParams.MATCH_PARENT, appBarHeight));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 acts only when the returned intent carries extras and the result is
        // RESULT_CANCELED. It then shows the success toast and starts a TransactionTask on the
        // thread pool, with this activity as its callback.
        if (requestCode == 1) {
            Bundle bundle = data != null ? data.getExtras() : null;
            if (bundle != null && resultCode == RESULT_CANCELED) {
                ToastHelper.show(this, "Cadastro completo com sucesso");
                new TransactionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } else if (requestCode == 32767) {
            // Request code 32767 only shows a toast, and only when the result is RESULT_OK.
            if (resultCode == RESULT_OK) {
                ToastHelper.show(this, "Mensagem enviada com sucesso");
            }
        }
    }

    /**
     * These callbacks do nothing here; subclasses that start a TransactionTask override them to
     * react to its stages.
     */
    @Override
    public void execute() throws JSONException {
    }

    @Override
    public void closeProgress() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onTaskStart() {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbar();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The action bar's up arrow behaves like the back button, so this returns true and the
            // event is not passed on.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    /**
     * Each call builds a new SessionManager and returns its token map.
     */
    public HashMap<String, String> getConfig() {
        return new SessionManager(this).getTokensMap();
    }

    public void startActivityWithTransition(Intent _Intent) {
        // The transition is applied after the activity has been started.
        super.startActivity(_Intent);
        ActivityHelper.applyTransition(this);
    }

}
