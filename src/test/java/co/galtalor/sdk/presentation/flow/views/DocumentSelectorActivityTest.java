package co.galtalor.sdk.presentation.flow.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import co.galtalor.sdk.SdkBackendStandIn;
import co.galtalor.sdk.presentation.document.camera.views.DocumentCaptureActivity;
import co.galtalor.toolkit.R;
import co.galtalor.toolkit.model.DocumentType;
import app.document.model.DocumentKind;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DocumentSelectorActivityTest {

    @Before
    public void setUp() throws Exception {
        SdkBackendStandIn.initSdk(RuntimeEnvironment.getApplication());
    }

    @Test
    public void choosingCnhCapturesItAndReturnsItsChoiceCode() {
        DocumentSelectorActivity activity = Robolectric.buildActivity(DocumentSelectorActivity.class).setup().get();
        View continueButton = activity.findViewById(R.id.btn);
        assertFalse(continueButton.isEnabled());

        activity.findViewById(R.id.drivers_license_option).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(continueButton.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ivBackCnh).getVisibility());

        continueButton.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DocumentCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals(DocumentType.CNH, capture.intent.getSerializableExtra("document_type"));
        assertTrue(capture.intent.getStringExtra("file_path").endsWith("/cnh"));

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("doc_choose", -1));
    }

    @Test
    public void choosingRgOpensTheSideSelectionForRg() {
        DocumentSelectorActivity activity = Robolectric.buildActivity(DocumentSelectorActivity.class).setup().get();
        activity.findViewById(R.id.identity_card_option).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn).performClick();

        ShadowActivity.IntentForResult sides = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(140, sides.requestCode);
        assertEquals(DocumentSideSelectorActivity.class.getName(), sides.intent.getComponent().getClassName());
        assertEquals(DocumentKind.RG, sides.intent.getSerializableExtra("DOC"));

        shadowOf(activity).receiveResult(sides.intent, Activity.RESULT_OK, null);
        assertEquals(10, shadowOf(activity).getResultIntent().getIntExtra("doc_choose", -1));
    }
}
