package co.galtalor.sdk.presentation.liveness.preview.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import app.files.impl.DefaultFilesRepository;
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

@RunWith(RobolectricTestRunner.class)
public class LivenessPreviewActivityTest {

    @Before
    public void setUp() throws Exception {
        SdkBackendStandIn.initSdk(RuntimeEnvironment.getApplication());
        for (File f : DefaultFilesRepository.INSTANCE.getFileQueue(DocumentType.LIVENESS_FRAME_SERIOUS, 8)) {
            TestImages.writeJpeg(f, 48, 64);
        }
        for (File f : DefaultFilesRepository.INSTANCE.getFileQueue(DocumentType.LIVENESS_FRAME_SMILE, 2)) {
            TestImages.writeJpeg(f, 48, 64);
        }
    }

    private LivenessPreviewActivity start() {
        return Robolectric.buildActivity(LivenessPreviewActivity.class,
                LivenessPreviewActivity.LivenessPreviewFactory.createIntent(RuntimeEnvironment.getApplication(), false))
                .setup().get();
    }

    @Test
    public void keptFramesPlayAndConfirmingAcceptsTheSelfie() {
        LivenessPreviewActivity activity = start();
        ImageView preview = activity.findViewById(R.id.livenessPreviewImage);
        SdkBackendStandIn.idleUntil(() -> preview.getDrawable() != null, 10000);

        activity.findViewById(R.id.livenessPreviewConfirmButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void retakeReturnsCanceled() {
        LivenessPreviewActivity activity = start();
        activity.findViewById(R.id.livenessPreviewRetakeButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
