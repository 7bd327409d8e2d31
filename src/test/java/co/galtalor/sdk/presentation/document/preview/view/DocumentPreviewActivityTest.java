package co.galtalor.sdk.presentation.document.preview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import co.galtalor.components.ImagePreview;
import co.galtalor.sdk.SdkBackendStandIn;
import co.galtalor.sdk.TestImages;
import co.galtalor.toolkit.R;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DocumentPreviewActivityTest {

    private SdkBackendStandIn backend;
    private String picture;

    @Before
    public void setUp() throws Exception {
        backend = SdkBackendStandIn.initSdk(RuntimeEnvironment.getApplication());
        picture = TestImages.writeJpeg(new File(RuntimeEnvironment.getApplication().getFilesDir(), "cnh"), 400, 250).getPath();
    }

    private DocumentPreviewActivity start() {
        DocumentPreviewActivity activity = Robolectric.buildActivity(DocumentPreviewActivity.class,
                DocumentPreviewActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), picture, true))
                .setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void acceptedPictureIsShownThenSentWithItsFallbackFlag() {
        DocumentPreviewActivity activity = start();
        assertNotNull(((ImagePreview) activity.findViewById(R.id.imagePreview)).getDrawable());

        activity.findViewById(R.id.sendDocumentButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SdkBackendStandIn.idleUntil(() -> backend.received("/metrics/behavior").stream()
                .anyMatch(r -> r.body.contains("\"flowStatus\":\"Completed\"") && r.body.contains("\"fallbackEnabled\":true")), 10000);
    }

    @Test
    public void retakeReturnsCanceled() {
        DocumentPreviewActivity activity = start();
        activity.findViewById(R.id.retakeDocumentButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
