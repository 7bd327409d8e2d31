/*
 * Runs a TransactionCallback's execute on an AsyncTask background thread, optionally behind a
 * non-cancelable dialog that wraps a given progress view. onPreExecute shows the dialog and calls
 * onTaskStart. doInBackground runs execute and then closeProgress. onPostExecute calls onSuccess
 * or onError from the boolean result and finally dismisses the dialog. The activity is held
 * weakly, and the dialog is dismissed only while the activity is still alive.
 */
package app.network;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;

public class TransactionTask extends AsyncTask<Void, Void, Boolean> {

    private final TransactionCallback callback;
    /**
     * Set only when execute throws; onPostExecute logs it.
     */
    private Throwable error;
    private View progressView;
    private WeakReference<Activity> activityRef;
    private AlertDialog progressDialog;

    /**
     * Acts only when a progress view was given, and only on API 17 and above, where isDestroyed
     * exists. If the activity is gone, finishing or destroyed, the dialog reference is dropped
     * instead of dismissed, since its window may no longer be attached.
     */
    private void dismissProgress() {

        if (progressView != null) {
            try {

                Activity activity = activityRef.get();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    if ((activity == null || activity.isFinishing() || activity.isDestroyed())) {
                        progressDialog = null;
                    } else if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            } catch (IllegalArgumentException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("TransacaoTask", "onPostExecute: dismiss -> findViewLocked " , e);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.e("TransacaoTask", "onPostExecute", e);
            }
        }
    }

    /**
     * Without a progress view, activityRef stays null; every path that reads it first checks
     * progressView.
     */
    public TransactionTask(TransactionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // With a progress view, a failure in execute is stored in error, a failure in
        // closeProgress is not; both yield false and close the progress.
        if (progressView != null) {
            try {
                callback.execute();
            } catch (Throwable e) {
                Log.e("TransacaoTask", "Erro ao executar transacao: " + e.getMessage(), e);
                this.error = e;
                dismissProgress();
                return false;
            } finally {
                try {
                    callback.closeProgress();
                } catch (Exception e) {
                    dismissProgress();
                    return false;
                }
            }
        } else {
            try {
                callback.execute();
            } catch (final Throwable e) {
                Log.e("TransacaoTask", "Erro ao executar transacao: " + e.getMessage(), e);
                this.error = e;
                return false;
            } finally {
                // In this branch a closeProgress failure is only logged, so a successful execute
                // still returns true.
                try {
                    callback.closeProgress();
                } catch (Exception e) {
                    Log.e("TransacaoTask", "Erro ao fechar progressbar: " + e.getMessage(), e);
                }
            }
        }
        return true;
    }

    public TransactionTask(TransactionCallback callback, Activity activity, View progressView) {
        this.callback = callback;

        try {
            // A weak reference lets the activity be collected while the task is still running.
            this.activityRef = new WeakReference<Activity>(activity);
            this.progressView = progressView;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("Construtor", e.getMessage());
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        try {
            if (success) {
                callback.onSuccess();
            } else {
                callback.onError();
                // error is not set when closeProgress fails with a progress view. Then it is null
                // here, the exception is caught below and the failure is logged by the outer
                // handler.
                Log.e("TransacaoTask", "Erro ao atualizar views: " + this.error.getMessage(), this.error);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("onPostExecute", String.valueOf(e.getMessage()), e);
        } finally {
            // Runs even when onSuccess or onError throws, so closing the dialog is attempted on
            // every outcome.
            dismissProgress();
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            super.onPreExecute();

            // Any exception from building or showing the dialog skips onTaskStart and lands in the
            // catch below.
            if (progressView != null) {
                Activity activity = activityRef.get();
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setView(progressView);
                progressDialog = builder.create();
                progressDialog.show();
            }

            // onTaskStart runs after the progress dialog is shown, and before doInBackground.
            callback.onTaskStart();
        } catch (Exception e) {
            dismissProgress();
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.e("onPreExecute",e.getMessage());
        }
    }

}
