package com.evroren.celcoin.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evroren.celcoin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-app browser: the page and title it is given, and the page handed to the phone's browser. */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

    @Test
    public void thePageGivenIsShownAndCanOpenOutside() {
        // as the loan result opens it
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, new Intent()
                .putExtra("BrowserActivity_Extra_Url", "https://loans.example/offer")
                .putExtra("BrowserActivity_Extra_Title", "Empréstimo")).setup().get();
        WebView page = activity.findViewById(R.id.faq_web_view);

        assertEquals("https://loans.example/offer", shadowOf(page).getLastLoadedUrl());
        assertEquals("Empréstimo", activity.getSupportActionBar().getTitle().toString());

        activity.findViewById(R.id.faq_web_open_in_browser).performClick();
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://loans.example/offer", outside.getDataString());
    }
}
