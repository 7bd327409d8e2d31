package co.galtalor.sdk.presentation.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import co.galtalor.sdk.SdkBackendStandIn;
import co.galtalor.sdk.presentation.document.camera.views.DocumentCaptureActivity;
import co.galtalor.toolkit.R;
import co.galtalor.toolkit.model.DocumentType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Before
    public void setUp() throws Exception {
        SdkBackendStandIn.initSdk(RuntimeEnvironment.getApplication());
    }

    /** The intent DocumentCaptureLauncher wraps around a CNH capture. */
    private Intent cnhTutorial() {
        Intent capture = DocumentCaptureActivity.Companion.createIntent("/tmp/cnh", DocumentType.CNH, RuntimeEnvironment.getApplication());
        return new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class)
                .putExtra("capture_intent", capture)
                .putExtra("document_type", DocumentType.CNH)
                .putExtra("requestCode", 3);
    }

    @Test
    public void cnhTutorialShowsItsPagesThenStartsTheCaptureAndPassesItsSuccessOn() {
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, cnhTutorial()).setup().get();
        assertEquals("Foto da CNH", ((TextView) activity.findViewById(R.id.galtalorTutorialTitle)).getText().toString());
        assertEquals(3, ((ViewPager2) activity.findViewById(R.id.galtalorTutorialViewPager)).getAdapter().getItemCount());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.galtalorTutorialIndicator)).getChildCount());

        activity.findViewById(R.id.galtalorTutorialCaptureButton).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3, capture.requestCode);
        assertEquals(DocumentCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.isFinishing());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
