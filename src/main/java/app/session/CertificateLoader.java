/*
 * Fetches a list of values from a remote endpoint, decodes them, stores them in shared preferences
 * and publishes them through ItemHolder, and reports the stored list to Crashlytics.
 * loadCertificates runs fetchRemoteJson in the background, which POSTs device data and parses the
 * reply. onSuccess then decodes each array entry with CipherParams built from the static keys,
 * collects the unique values through addPending, saves them with saveList and rebuilds ItemHolder
 * before running the caller's callback. Any failure goes to finishOnError, which can close the
 * app, and then to a toast. The static helpers reportSavedList, loadSavedList and saveList share
 * one preferences store and need no instance.
 */
package app.session;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evroren.celcoin.R;

import app.network.ItemHolder;
import app.network.HttpRequests;
import app.model2.DeviceInfo;
import app.model2.RequestBuilder;
import app.network.TransactionCallback;
import app.network.TransactionTask;
import app.network.ToastHelper;
import app.network.CipherParams;
import app.network.ValueDecoder;
import app.model2.Session;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.strings.StringDecoder;

import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificateLoader {
    static {
        // Return values are not used.
        StringDecoder.decode(25);
        StringDecoder.decode(26);
        StringDecoder.decode(27);
        StringDecoder.decode(28);
        StringDecoder.decode(29);
        StringDecoder.decode(30);
        StringDecoder.decode(31);
        StringDecoder.decode(32);
        StringDecoder.decode(33);
        StringDecoder.decode(34);
        StringDecoder.decode(35);
        StringDecoder.decode(36);
        StringDecoder.decode(37);
        StringDecoder.decode(38);
        StringDecoder.decode(39);
        StringDecoder.decode(40);
        StringDecoder.decode(41);
        StringDecoder.decode(42);
    }

    // Each key picks one of two decoded entries, depending on a decoded comparison.
    private static final String paramKey1 = StringDecoder.decode(
            StringDecoder.decode(43).equalsIgnoreCase(StringDecoder.decode(44)) ? 45 : 46
    );
    private static final String paramKey2 = StringDecoder.decode(
            StringDecoder.decode(47).equalsIgnoreCase(StringDecoder.decode(48)) ? 49 : 50
    );
    private static final String paramKey3 = StringDecoder.decode(
            StringDecoder.decode(51).equalsIgnoreCase(StringDecoder.decode(52)) ? 53 : 54
    );
    private static final String paramKey4 = StringDecoder.decode(
            StringDecoder.decode(55).equalsIgnoreCase(StringDecoder.decode(56)) ? 57 : 58
    );
    private static final String paramKey5 = StringDecoder.decode(
            StringDecoder.decode(59).equalsIgnoreCase(StringDecoder.decode(60)) ? 61 : 62
    );
    private static final String paramKey6 = StringDecoder.decode(
            StringDecoder.decode(63).equalsIgnoreCase(StringDecoder.decode(64)) ? 65 : 66
    );
    private static final String paramKey7 = StringDecoder.decode(
            StringDecoder.decode(67).equalsIgnoreCase(StringDecoder.decode(68)) ? 69 : 70
    );
    private static final String paramKey8 = StringDecoder.decode(
            StringDecoder.decode(71).equalsIgnoreCase(StringDecoder.decode(72)) ? 73 : 74
    );

    /**
     * Null until the first addPending call, so getPendingItems returns null before any value is
     * added. It keeps insertion order, holds no duplicates and grows across repeated loads on the
     * same instance.
     */
    private List<String> pendingItems;
    /**
     * Used for device info, preferences and resources. finishOnError also casts it to Activity, so
     * it must be an Activity when the crash flag is set.
     */
    private Context appContext;

    private CertificateLoader(Context context) {
        this.appContext = context;

        new ArrayList<>();
    }

    /**
     * Builds a new instance on every call, so pending items are never shared between callers.
     */
    public static CertificateLoader create(Context context) {
        return new CertificateLoader(context);
    }

    /**
     * Despite the name, this holds no singleton and returns a fresh instance through create.
     */
    public static CertificateLoader getInstance(Context context) {
        return create(context);
    }

    /**
     * Returns the stored string set as a list in no particular order, because it was saved as a
     * HashSet. It returns null when the key is absent, and also when any exception occurs, after
     * logging it.
     */
    public static List<String> loadSavedList(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(StringDecoder.decode(18), Context.MODE_PRIVATE);
            if (preferences.contains(StringDecoder.decode(19))) {
                Set<String> set = preferences.getStringSet(StringDecoder.decode(20), null);
                List<String> stringList = new ArrayList<>();
                stringList.addAll(set);

                return stringList;
            }
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(21));
            return null;
        }

        return null;
    }

    /**
     * The eight keys go to CipherParams in this fixed order, and ValueDecoder in onSuccess depends
     * on that order to decode each entry.
     */
    public static CipherParams buildCertParams() {
        return CipherParams.of(paramKey1, paramKey2, paramKey3, paramKey4, paramKey5, paramKey6, paramKey7, paramKey8);
    }

    /**
     * Copying into a HashSet collapses duplicates and drops the order, and an empty list stores an
     * empty set. commit writes synchronously and its boolean result is ignored.
     */
    public static void saveList(Context context, List<String> list) {
        SharedPreferences.Editor editor = context.getSharedPreferences(StringDecoder.decode(15), Context.MODE_PRIVATE).edit();
        Set<String> set = new HashSet<>();
        set.addAll(list);
        editor.putStringSet(StringDecoder.decode(16), set);
        editor.commit();
    }

    /**
     * Rebuilds ItemHolder from preferences only when none exists yet. The Crashlytics custom key
     * is set only if ItemHolder.getInstance() is non-null after that attempt.
     */
    public static void reportSavedList(Context context) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (ItemHolder.getInstance() == null) {
            ItemHolder.create(CertificateLoader.loadSavedList(context));
        }

        if (ItemHolder.getInstance() != null) {
            String list = AppUtils.listToString(ItemHolder.getInstance());
            crashlytics.setCustomKey(StringDecoder.decode(17), list);
        }

    }

    /**
     * Does nothing unless finishApp is true and context is non-null. On API 16 or later it closes
     * the task's activities with finishAffinity. Below that it moves the task back and kills its
     * own process.
     */
    private void finishOnError(Context context, boolean finishApp) {
        if(finishApp && context != null) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                try {
                    activity.finishAffinity();
                } catch (NullPointerException e){
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().log(StringDecoder.decode(23));
                    // If finishAffinity throws, the app still shuts down. A toast is shown 5000 ms
                    // later and then System.exit(1) runs.
                    Handler h = new Handler();
                    h.postDelayed(() -> {
                        String message = context.getResources().getString(R.string.erro_get_certificado);
                        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        System.exit(1);
                    }, 5000);
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    FirebaseCrashlytics.getInstance().log(StringDecoder.decode(24));
                    Handler h = new Handler();
                    h.postDelayed(() -> {
                        String message = context.getResources().getString(R.string.erro_get_certificado);
                        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                        System.exit(1);
                    }, 5000);

                }
            } else {
                activity.moveTaskToBack(true);
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        }
    }

    /**
     * Blocks on a network call, so it must run off the main thread, as loadCertificates arranges.
     * Any failure, including one while logging, ends in a null return, which onSuccess treats as
     * an error.
     */
    public JSONObject fetchRemoteJson() {
        try {
            try {
                java.util.Date today = new Date();

                JSONObject body = new JSONObject();
                RequestBuilder requestBuilder = new RequestBuilder();
                requestBuilder.setDevice(DeviceInfo.create(null, this.appContext));

                JSONObject jRequestBuilder = requestBuilder.toLegacyDeviceJson();
                // The device object is added to the body only when it has at least one field, so
                // an empty device JSON sends an empty body.
                if (jRequestBuilder.length() > 0)
                    body.put(StringDecoder.decode(13), jRequestBuilder);

                String url = AppUtils.certificateUrl;
                String response = HttpRequests.httpPostBasic(url, body.toString(), false);
                return new JSONObject(response);
            } catch (Exception e) {
                CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(14));
            }
        } catch (Throwable ignored) {
        }

        return null;
    }

    /**
     * Ignores values already present. For example, adding "a", "b", "a" leaves [a, b].
     */
    public void addPending(String value) {
        if (pendingItems == null) {
            pendingItems = new ArrayList<>();
        }
        if (!pendingItems.contains(value)) {
            pendingItems.add(value);
        }
    }

    public List<String> getPendingItems() {
        return pendingItems;
    }

    /**
     * Passes no callback and crash=false, so a failed load only shows a toast and never closes the
     * app.
     */
    public void refresh() {
        loadCertificates(null, false);
    }

    public void refreshCertificates() {
        refresh();
    }

    public void reloadCertificates() {
        refresh();
    }

    /**
     * This and the three methods below it all just report the saved list. The static
     * loadCertificates(Context) does not fetch anything, unlike the instance overload.
     */
    public static void init(Context context) {
        reportSavedList(context);
    }

    public static void initialize(Context context) {
        reportSavedList(context);
    }

    public static void load(Context context) {
        reportSavedList(context);
    }

    public static void loadCertificates(Context context) {
        reportSavedList(context);
    }

    /**
     * Runs fetchRemoteJson on the AsyncTask thread pool and handles the response in onSuccess.
     * The callback runs only when the response has a status of 0 and a non-empty array, and only
     * after that array has been saved and ItemHolder rebuilt. Every other outcome goes to
     * finishOnError and then a toast.
     */
    public void loadCertificates(Runnable callback, boolean crash) {
        try {
            // TransactionTask calls execute for the network fetch and onSuccess to handle the
            // stored response, so response carries the result from one to the other.
            new TransactionTask(new TransactionCallback() {
                JSONObject response;
                private boolean success = false;

                @Override
                public void execute() {
                    response = fetchRemoteJson();
                }


                @Override
                public void onSuccess() {
                    try {
                        if (this.response != null) {

                            // A status field of 0 marks success, and any other value goes to the
                            // error branch.
                            success = this.response.getInt(StringDecoder.decode(0)) == 0;

                            // These values are discarded, but a missing or non-numeric field
                            // throws JSONException, which routes the whole response to the generic
                            // catch and the error path.
                            this.response.getInt(StringDecoder.decode(1));
                            this.response.getInt(StringDecoder.decode(2));
                            this.response.getString(StringDecoder.decode(3));

                            if (success) {
                                CipherParams params = buildCertParams();
                                // getJSONArray throws rather than returning null when the key is
                                // missing, so in that case the catch handles it and the null check
                                // never triggers.
                                JSONArray jSONArray = this.response.getJSONArray(StringDecoder.decode(4));
                                if (jSONArray != null && jSONArray.length() > 0) {
                                    for (int i = 0; i < jSONArray.length(); i++) {
                                        // Each entry yields a Session from one int field and three
                                        // strings. The second string is decoded with params, and
                                        // replaceAll then applies a regex replacement to the
                                        // decoded text. Only the session value is kept afterwards.
                                        Session session = Session.of(
                                                jSONArray.getJSONObject(i).getInt(StringDecoder.decode(5)),
                                                new ValueDecoder()
                                                        .decode(params, jSONArray.getJSONObject(i).getString(StringDecoder.decode(6)))
                                                        .replaceAll(StringDecoder.decode(7), StringDecoder.decode(8)),
                                                jSONArray.getJSONObject(i).getString(StringDecoder.decode(9)),
                                                jSONArray.getJSONObject(i).getString(StringDecoder.decode(10))
                                        );

                                        CertificateLoader.this.addPending(session.getValue());
                                    }

                                    // The list is saved before ItemHolder is rebuilt, so
                                    // preferences and memory hold the same values before the
                                    // callback runs.
                                    CertificateLoader.saveList(CertificateLoader.this.appContext, CertificateLoader.this.getPendingItems());
                                    ItemHolder.create(CertificateLoader.this.getPendingItems());

                                    if(callback != null) {
                                        callback.run();
                                    }
                                } else {
                                    // An empty array counts as a failure, just like a non-zero
                                    // status.
                                    finishOnError(CertificateLoader.this.appContext, crash);
                                    ToastHelper.show(CertificateLoader.this.appContext, CertificateLoader.this.appContext.getResources().getString(R.string.erro_get_certificado));
                                }
                            } else {
                                finishOnError(CertificateLoader.this.appContext, crash);
                                ToastHelper.show(CertificateLoader.this.appContext, CertificateLoader.this.appContext.getResources().getString(R.string.erro_get_certificado));
                            }
                        } else {
                            finishOnError(CertificateLoader.this.appContext, crash);
                            ToastHelper.show(CertificateLoader.this.appContext, CertificateLoader.this.appContext.getResources().getString(R.string.erro_get_certificado));
                        }
                    } catch (NullPointerException e) {
                        CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(11));
                        finishOnError(appContext, crash);
                        if (appContext != null && appContext.getResources() != null) {
                            ToastHelper.show(appContext, appContext.getResources().getString(R.string.erro_get_certificado));
                        } else {
                            // When resources are unavailable, the toast shows the numeric resource
                            // id as text instead of the message.
                            ToastHelper.show(appContext, String.valueOf(R.string.erro_get_certificado));
                        }
                    } catch (Exception e) {
                        CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(12));
                        finishOnError(appContext, crash);
                        if (appContext != null && appContext.getResources() != null) {
                            ToastHelper.show(appContext, appContext.getResources().getString(R.string.erro_get_certificado));
                        } else {
                            ToastHelper.show(appContext, String.valueOf(R.string.erro_get_certificado));
                        }
                    }
                }

                @Override
                public void onError() {

                }

                @Override
                public void onTaskStart() {
                }

                @Override
                public void closeProgress() {
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } catch (Exception e) {
            // Only failures to create or start the task reach this catch; errors while handling
            // the response are handled inside onSuccess.
            CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(22));
        }
    }
}
