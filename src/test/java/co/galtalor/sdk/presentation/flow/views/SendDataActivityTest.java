package co.galtalor.sdk.presentation.flow.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.document.model.DocumentKind;
import app.files.impl.DefaultFilesRepository;
import co.galtalor.sdk.SdkBackendStandIn;
import co.galtalor.sdk.TestImages;
import co.galtalor.toolkit.R;
import co.galtalor.toolkit.flow.model.SessionFlow;
import co.galtalor.toolkit.model.DocumentType;
import java.io.File;
import java.time.Duration;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendDataActivityTest {

    private SdkBackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = SdkBackendStandIn.initSdk(RuntimeEnvironment.getApplication());
        for (File f : DefaultFilesRepository.INSTANCE.getFileQueue(DocumentType.LIVENESS_FRAME_SERIOUS, 8)) {
            TestImages.writeJpeg(f, 48, 64);
        }
        for (File f : DefaultFilesRepository.INSTANCE.getFileQueue(DocumentType.LIVENESS_FRAME_SMILE, 2)) {
            TestImages.writeJpeg(f, 48, 64);
        }
    }

    @After
    public void tearDown() {
        backend.setUploadStatus(200);
    }

    private SendDataActivity start() {
        return Robolectric.buildActivity(SendDataActivity.class,
                SendDataActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), SessionFlow.LIVENESS, DocumentKind.CNH))
                .setup().get();
    }

    /** The check is shown once the upload is done, and the screen closes 1.5 s later. */
    private static void closesAfterTheCheck(SendDataActivity activity) {
        ImageView check = activity.findViewById(R.id.upload_success_feedback);
        SdkBackendStandIn.idleUntil(() -> check.getDrawable() != null, 20000);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void selfieFramesAreUploadedAndTheUploadTokenIsReturned() {
        SendDataActivity activity = start();
        closesAfterTheCheck(activity);

        List<SdkBackendStandIn.Received> uploads = backend.received("/file");
        SdkBackendStandIn.Received upload = uploads.get(uploads.size() - 1);
        assertEquals("test-api-key", upload.authorization);
        assertTrue(upload.body.contains("\"category\":\"photo\",\"sub_category\":\"selfie\",\"tag\":\"smile\""));
        for (int i = 0; i < 8; i++) {
            assertTrue(upload.body.contains("filename=\"file_selfie_serious-" + i + ".jpg\""));
        }
        assertTrue(upload.body.contains("filename=\"file_selfie_smile-1.jpg\""));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("upload-" + uploads.size(), shadowOf(activity).getResultIntent().getStringExtra("galtalor_token"));
    }

    @Test
    public void aRefusedUploadShowsTheErrorAndTheRetrySendsAgain() {
        backend.setUploadStatus(500);
        SendDataActivity activity = start();
        View retry = activity.findViewById(R.id.upload_error_action_button);
        SdkBackendStandIn.idleUntil(() -> retry.getVisibility() == View.VISIBLE, 20000);
        assertEquals("Não foi possível enviar as fotos",
                ((TextView) activity.findViewById(R.id.upload_label_progress)).getText().toString());

        backend.setUploadStatus(200);
        retry.performClick();
        closesAfterTheCheck(activity);
        assertEquals("upload-" + backend.received("/file").size(),
                shadowOf(activity).getResultIntent().getStringExtra("galtalor_token"));
    }
}
