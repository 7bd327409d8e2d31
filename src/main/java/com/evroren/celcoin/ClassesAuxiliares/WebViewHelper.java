package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Styles a page shown in a WebView with a style sheet from the app's assets.
 */
public class WebViewHelper {

    /**
     * Adds the style sheet in assets/{fileName} to the page the view has just loaded.
     */
    public static void setup(Context context, WebView view, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream css = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                css.write(buffer, 0, read);
            }
            String encoded = Base64.encodeToString(css.toByteArray(), Base64.NO_WRAP);
            view.getSettings().setJavaScriptEnabled(true);
            view.evaluateJavascript("(function(){var style=document.createElement('style');"
                    + "style.innerHTML=window.atob('" + encoded + "');"
                    + "document.head.appendChild(style);})()", null);
        } catch (IOException e) {
            Log.e("WebViewHelper", "setup: " + fileName, e);
        }
    }
}
