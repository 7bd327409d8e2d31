/*
 * Keeps a static reference to the running Application and, when the process starts, sets up the
 * analytics, support, Firebase and tracking SDKs in a fixed order before any activity runs.
 * getInstance and getAppContext only read that static field, so they work only after onCreate has
 * assigned it. The Adjust setup is wrapped in a try block, so a failure there is logged instead of
 * stopping app start, and a lifecycle callback passes activity pause and resume on to Adjust.
 */
package com.evroren.celcoin.ClassesAuxiliares;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.FirebaseApp;
import com.nornera.android.common.InLoco;
import com.utils.AppUtils;
import com.utils.CrashlyticsLogger;

import app.session.AdjustTracker;
import app.strings.StringDecoder;

import co.galtalor.toolkit.GaltaLorSdk;

import zendesk.core.Zendesk;
import zendesk.support.Support;

public class CelcoinApp extends MultiDexApplication {
    static {
        // Runs once when the class loads, before onCreate; the returned values are discarded.
        StringDecoder.decode(1160);
        StringDecoder.decode(1161);

    }

    private static Application application;

    public static Application getInstance() {
        return application;
    }

    public static Context getAppContext() {
        // Throws NullPointerException if called before onCreate assigns application.
        return getInstance().getApplicationContext();
    }//Método que retorna o contexto do CelcoinApp

    @Override
    public void onCreate() { // Ciclo de vida do aplicativo
        super.onCreate();
        // Assigned before the SDK calls below, so getInstance is non-null for any code they run.
        application = this;

        // The id comes from AppUtils.baseUrl with one decoded substring replaced by another, and
        // is set before sdkInitialize reads it.
        FacebookSdk.setApplicationId(AppUtils.baseUrl.replace(StringDecoder.decode(1153), StringDecoder.decode(1154)));
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // Sobe sdk do Zendesk e call para a inicialização do SDK
        Zendesk.INSTANCE.init(this, StringDecoder.decode(1155),
                StringDecoder.decode(1156),
                StringDecoder.decode(1157));
        Support.INSTANCE.init(Zendesk.INSTANCE);

        // Initializes only when no FirebaseApp exists yet, so a default app is never created
        // twice.
        if (FirebaseApp.getApps(getApplicationContext()).isEmpty()) {
            FirebaseApp.initializeApp(getApplicationContext());
        }

        //Define o tema claro como padrão do App
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        GaltaLorSdk.getInstance().init(this, StringDecoder.decode(1158));

        InLoco.init(this);

        try {
            AdjustTracker.createInstance(this);
            Adjust.setPushToken(AppUtils.pushToken(), this);
            // If createInstance or setPushToken throws, these callbacks are never registered.
            registerActivityLifecycleCallbacks(new AdjustActivityCallbacks());
        } catch (Exception e) {
            CrashlyticsLogger.logExceptionWithMessage(e, StringDecoder.decode(1159));
        }

    }

    /**
     * Only pause and resume are forwarded to Adjust; every other event is a no-op.
     */
    private static final class AdjustActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {}
        @Override
        public void onActivityPaused(Activity activity) { Adjust.onPause(); }
        @Override
        public void onActivityResumed(Activity activity) { Adjust.onResume(); }
        @Override
        public void onActivityStarted(Activity activity) {}
        @Override
        public void onActivityStopped(Activity activity) {}
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }
        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
