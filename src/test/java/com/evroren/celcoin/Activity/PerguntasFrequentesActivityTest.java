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

/** The help pages: the help centre in the screen's browser, and handed to the phone's browser. */
@RunWith(RobolectricTestRunner.class)
public class PerguntasFrequentesActivityTest {

    @Test
    public void theHelpCentreIsShownAndCanOpenOutside() {
        PerguntasFrequentesActivity activity = Robolectric.buildActivity(PerguntasFrequentesActivity.class,
                MainActivityTest.fromHomeMenu(R.id.main_menu_perguntas_frequentes)).setup().get();
        WebView page = activity.findViewById(R.id.faq_web_view);

        assertEquals("https://helpcenter.example/hc/pt-br", shadowOf(page).getLastLoadedUrl());
        assertEquals("Perguntas frequentes", activity.getSupportActionBar().getTitle().toString());

        activity.findViewById(R.id.faq_web_open_in_browser).performClick();
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("https://helpcenter.example/hc/pt-br", outside.getDataString());
    }
}
