package co.galtalor.sdk.presentation.flow.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import app.document.model.DocumentKind;
import co.galtalor.sdk.SdkBackendStandIn;
import co.galtalor.sdk.TestImages;
import co.galtalor.toolkit.R;
import co.galtalor.toolkit.model.DocumentType;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DocumentSideSelectorActivityTest {

    @Before
    public void setUp() throws Exception {
        SdkBackendStandIn.initSdk(RuntimeEnvironment.getApplication());
    }

    private ShadowActivity.IntentForResult tapContinue(DocumentSideSelectorActivity activity) {
        activity.findViewById(R.id.continue_button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void rgFrontThenBackIsCapturedThenTheScreenSucceeds() throws Exception {
        DocumentSideSelectorActivity activity = Robolectric.buildActivity(DocumentSideSelectorActivity.class,
                DocumentSideSelectorActivity.LAUNCHER.createIntent(DocumentKind.RG, RuntimeEnvironment.getApplication()))
                .setup().get();

        ShadowActivity.IntentForResult front = tapContinue(activity);
        assertEquals(DocumentType.RG_FRONT, front.intent.getSerializableExtra("document_type"));
        TestImages.writeJpeg(new File(front.intent.getStringExtra("file_path")), 320, 200);
        shadowOf(activity).receiveResult(front.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertEquals("Fotografar o verso", ((Button) activity.findViewById(R.id.continue_button)).getText().toString());
        assertEquals(1.0f, activity.findViewById(R.id.front_side_done_image).getAlpha(), 0f);

        ShadowActivity.IntentForResult back = tapContinue(activity);
        assertEquals(DocumentType.RG_BACK, back.intent.getSerializableExtra("document_type"));
        shadowOf(activity).receiveResult(back.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
