package co.galtalor.sdk.presentation.liveness.camera.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.widget.TextView;
import app.files.impl.DefaultFilesRepository;
import app.liveness.camera.LivenessCameraViewModel;
import co.galtalor.sdk.SdkBackendStandIn;
import co.galtalor.sdk.TestImages;
import co.galtalor.sdk.presentation.liveness.preview.view.LivenessPreviewActivity;
import co.galtalor.toolkit.R;
import co.galtalor.toolkit.model.DocumentType;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceLandmark;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class LivenessActivityTest {

    private LivenessCameraViewModel camera;

    @Before
    public void setUp() throws Exception {
        SdkBackendStandIn.initSdk(RuntimeEnvironment.getApplication());
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    @After
    public void tearDown() {
        FaceDetection.setFacesInView(Collections.emptyList());
        if (camera != null) camera.stop();
    }

    /** A face centred in the upright 640x480 picture, 300 px wide, looking straight ahead. */
    private static List<Face> faceInView(float smilingProbability) {
        FaceLandmark noseBase = new FaceLandmark(6, new PointF(320, 240));
        return List.of(new Face(new Rect(170, 90, 470, 390), 2f, -3f, smilingProbability, List.of(noseBase)));
    }

    /** Hands camera frames to the screen, as its frame processor does, until the condition holds. */
    private void feedFramesUntil(byte[] frame, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            camera.setFrame(frame);
            Thread.sleep(40);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void neutralThenSmilingFaceIsCapturedAndItsFramesKept() throws Exception {
        LivenessActivity activity = Robolectric.buildActivity(LivenessActivity.class,
                LivenessActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Field detector = LivenessActivity.class.getDeclaredField("detector");
        detector.setAccessible(true);
        camera = (LivenessCameraViewModel) detector.get(activity);
        byte[] frame = TestImages.jpeg(480, 640);
        TextView message = activity.findViewById(R.id.message);

        FaceDetection.setFacesInView(faceInView(0.1f));
        feedFramesUntil(frame, () -> "Agora sorria".contentEquals(message.getText()));

        FaceDetection.setFacesInView(faceInView(0.9f));
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] preview = new ShadowActivity.IntentForResult[1];
        feedFramesUntil(frame, () -> {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) preview[0] = started;
            return preview[0] != null;
        });

        assertEquals(1003, preview[0].requestCode);
        assertEquals(LivenessPreviewActivity.class.getName(), preview[0].intent.getComponent().getClassName());
        for (File f : DefaultFilesRepository.INSTANCE.getFileQueue(DocumentType.LIVENESS_FRAME_SERIOUS, 8)) {
            assertTrue(f.getName(), f.exists());
        }
        for (File f : DefaultFilesRepository.INSTANCE.getFileQueue(DocumentType.LIVENESS_FRAME_SMILE, 2)) {
            assertTrue(f.getName(), f.exists());
        }
    }

    @Test
    public void aFaceTooFarAwayIsAskedToComeCloser() throws Exception {
        LivenessActivity activity = Robolectric.buildActivity(LivenessActivity.class,
                LivenessActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        Field detector = LivenessActivity.class.getDeclaredField("detector");
        detector.setAccessible(true);
        camera = (LivenessCameraViewModel) detector.get(activity);
        TextView message = activity.findViewById(R.id.message);

        FaceDetection.setFacesInView(faceInView(0.1f));
        byte[] frame = TestImages.jpeg(480, 640);
        feedFramesUntil(frame, () -> "Não se mexa".contentEquals(message.getText()));

        FaceDetection.setFacesInView(List.of(new Face(new Rect(270, 190, 370, 290), 0f, 0f, 0.1f,
                List.of(new FaceLandmark(6, new PointF(320, 240))))));
        feedFramesUntil(frame, () -> "Aproxime o rosto".contentEquals(message.getText()));
    }
}
