package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evroren.celcoin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The certificate list the start screen loads before anything else. */
@RunWith(RobolectricTestRunner.class)
public class CertificateLoaderTest {

    private LocalServer server;

    @Before
    public void open() throws Exception {
        server = new LocalServer();
    }

    @After
    public void close() throws Exception {
        server.close();
    }

    @Test
    public void withoutACertificateListTheAppStopsWithAWarningAndGoesNoFurther() throws Exception {
        Activity start = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] continued = {false};

        // as the start screen runs it: the next step only once the list is in, the app closed if not
        CertificateLoader.create(start).loadCertificates(() -> continued[0] = true, true);
        LocalServer.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals(start.getString(R.string.erro_get_certificado), ShadowToast.getTextOfLatestToast());
        assertTrue(start.isFinishing());
        assertFalse(continued[0]);
        // the list is asked for over the pinned transport, whose scheme name is a hidden string
        assertEquals(0, server.requests.size());
    }
}
