package com.nornera.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;


import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InLocoConsentTest
{
    private Context context;

    @Before
    public void setUp() throws Exception
    {
        context = SdkTestState.reset();
        InLoco.init(context, new InLocoOptions.Builder().appId("test-app-id").privacyConsentRequired(true).build());
        SdkTestState.awaitSdk(context);
    }

    private ConsentResult check(String... types) throws Exception
    {
        final AtomicReference<ConsentResult> result = new AtomicReference<>();
        InLoco.checkConsent(context, result::set, types);
        SdkTestState.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void consentIsGivenAndDeniedPerType() throws Exception
    {
        assertTrue(check(ConsentTypes.LOCATION, ConsentTypes.EVENTS).isWaitingConsent());

        InLoco.allowConsentTypes(context, ConsentTypes.LOCATION);
        InLoco.denyConsentTypes(context, ConsentTypes.EVENTS);

        ConsentResult result = check(ConsentTypes.LOCATION, ConsentTypes.EVENTS);
        assertEquals(ConsentState.GIVEN, result.getResult().get(ConsentTypes.LOCATION));
        assertEquals(ConsentState.DENIED, result.getResult().get(ConsentTypes.EVENTS));
    }

    private ConsentDialogOptions dialogOptions()
    {
        return new ConsentDialogOptions.Builder(Robolectric.buildActivity(Activity.class).setup().get())
                .title("Privacy")
                .message("May we use your location?")
                .acceptText("Accept")
                .denyText("Deny")
                .consentTypes(ConsentTypes.LOCATION)
                .build();
    }

    @Test
    public void acceptingTheDialogGivesTheConsent() throws Exception
    {
        final AtomicReference<ConsentResult> result = new AtomicReference<>();

        InLoco.requestPrivacyConsent(dialogOptions(), result::set);
        SdkTestState.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("May we use your location?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SdkTestState.await(() -> result.get() != null);
        assertEquals(ConsentState.GIVEN, result.get().getResult().get(ConsentTypes.LOCATION));
    }

    @Test
    public void noDialogOnceTheUserHasDecided() throws Exception
    {
        InLoco.denyConsentTypes(context, ConsentTypes.LOCATION);
        final AtomicReference<ConsentResult> result = new AtomicReference<>();

        InLoco.requestPrivacyConsent(dialogOptions(), result::set);

        SdkTestState.await(() -> result.get() != null);
        assertEquals(ConsentState.DENIED, result.get().getResult().get(ConsentTypes.LOCATION));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
