package com.nornera.android.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.location.Address;

import com.nornera.android.common.data.ComponentLocator;
import com.nornera.android.common.data.InLocoUser;
import com.nornera.android.engagement.InLocoAddressValidation;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InLocoUserTest
{
    private Context context;

    @Before
    public void setUp() throws Exception
    {
        context = SdkTestState.reset();
        InLoco.init(context, new InLocoOptions.Builder().appId("test-app-id").build());
        SdkTestState.awaitSdk(context);
    }

    private InLocoUser user()
    {
        return ComponentLocator.getUserInfoStore().getUserInfo();
    }

    /** The file the user id and address are kept in, once the preferences' background write made it. */
    private String storedProperties() throws Exception
    {
        File file = new File(context.getApplicationInfo().dataDir,
                "shared_prefs/com.nornera.android.common.core.registration.properties.PropertiesRegistry.xml");
        for (int waited = 0; !file.exists() && waited < 5000; waited += 10)
            Thread.sleep(10);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void userIdIsStoredEncryptedAndCleared() throws Exception
    {
        InLoco.setUserId(context, "user-8421");
        SdkTestState.awaitSdk(context);
        assertEquals("user-8421", user().getUserId());
        assertFalse(storedProperties().contains("user-8421"));

        InLoco.clearUserId(context);
        SdkTestState.awaitSdk(context);
        assertNull(user().getUserId());
    }

    @Test
    public void addressIsStoredEncryptedAndCleared() throws Exception
    {
        Address address = new Address(new Locale("pt", "BR"));
        address.setThoroughfare("Rua das Acacias");
        address.setSubThoroughfare("120");
        address.setLocality("Campinas");
        address.setPostalCode("13010-000");

        InLocoAddressValidation.setAddress(context, address);
        SdkTestState.awaitSdk(context);
        assertEquals("Campinas", user().getUserAddress().getLocality());
        assertFalse(storedProperties().contains("Acacias"));

        InLocoAddressValidation.clearAddress(context);
        SdkTestState.awaitSdk(context);
        assertNull(user().getUserAddress());
    }
}
