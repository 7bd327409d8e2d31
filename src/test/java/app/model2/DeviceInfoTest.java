package app.model2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.provider.Settings;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** The device block ("Aparelho") that every request body carries. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void modelNamesTheMakerOnce() throws Exception {
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G991B");
        assertEquals("Samsung SM-G991B", DeviceInfo.create(null, context).toLegacyJson().getString("ModeloAparelho"));

        ShadowBuild.setManufacturer("Pixel");
        ShadowBuild.setModel("pixel 8");
        assertEquals("Pixel pixel 8", DeviceInfo.create(null, context).toLegacyJson().getString("ModeloAparelho"));
    }

    @Test
    public void deviceIdFollowsAndroidIdAndTokenIsCarried() throws Exception {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        JSONObject first = DeviceInfo.create("push-token", context).toLegacyJson();
        JSONObject again = DeviceInfo.create(null, context).toJson();

        assertEquals(first.getString("AparelhoId"), again.getString("device_id"));
        assertEquals("push-token", first.getString("RegistrationToken"));
        assertEquals(1, first.getInt("TipoSOAparelhoId"));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "other");
        assertNotEquals(first.getString("AparelhoId"), DeviceInfo.create(null, context).toJson().getString("device_id"));
    }
}
