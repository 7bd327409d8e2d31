package co.galtalor.sdk.presentation.document.camera.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import app.files.impl.DefaultFilesRepository;
import camera.capture.CaptureState;
import camera.capture.CaptureViewModel;
import co.galtalor.sdk.SdkBackendStandIn;
import co.galtalor.sdk.TestImages;
import co.galtalor.sdk.configs.ConfigsKey;
import co.galtalor.sdk.configs.RemoteConfigsProvider;
import co.galtalor.sdk.presentation.document.preview.view.DocumentPreviewActivity;
import co.galtalor.toolkit.R;
import co.galtalor.toolkit.model.DocumentType;
import java.io.File;
import kotlin.Unit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DocumentCaptureActivityTest {

    @Before
    public void setUp() throws Exception {
        // the scan line animates without end; frames then wait for the clock instead of running it
        ShadowChoreographer.setPaused(true);
        SdkBackendStandIn backend = SdkBackendStandIn.get();
        backend.setRemoteConfigs("{\"remote_configs\":{\"document_fallback\":{\"enabled\":true,\"time_to_trigger\":0},"
                + "\"open_cv\":{\"blurriness\":{\"threshold\":55}}}}");
        SdkBackendStandIn.initSdk(RuntimeEnvironment.getApplication());
        SdkBackendStandIn.idleUntil(() -> RemoteConfigsProvider.getFallbackTriggerTime() == 0, 10000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1_000_000, 1_000_000, 1_000_000);
    }

    @Test
    public void remoteFallbackSwitchesToTheManualShutterAndTheSavedPictureOpensThePreview() throws Exception {
        assertEquals(55f, RemoteConfigsProvider.getOpenCvConfigs()[ConfigsKey.BLURR_THRESHOLD.ordinal()], 0f);
        assertEquals(0.2f, RemoteConfigsProvider.getOpenCvConfigs()[ConfigsKey.DOC_IMAGE_MAX_DELTA.ordinal()], 0f);
        File picture = DefaultFilesRepository.INSTANCE.getFile(DocumentType.CNH);
        DocumentCaptureActivity activity = Robolectric.buildActivity(DocumentCaptureActivity.class,
                DocumentCaptureActivity.Companion.createIntent(picture.getPath(), DocumentType.CNH, RuntimeEnvironment.getApplication()))
                .setup().get();
        assertEquals("Enquadre o documento", ((TextView) activity.findViewById(R.id.txtTip)).getText().toString());

        View manual = activity.findViewById(R.id.manualCaptureFallbackView);
        SdkBackendStandIn.idleUntil(() -> manual.getVisibility() == View.VISIBLE, 10000);
        assertEquals(View.GONE, activity.findViewById(R.id.aCameraView_ct).getVisibility());
        assertEquals("Toque para fotografar", ((TextView) activity.findViewById(R.id.galtalorObturadorText)).getText().toString());

        // the camera hands its picture over as the screen's camera listener does
        byte[] jpeg = TestImages.jpeg(360, 640);
        Bitmap taken = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        new ViewModelProvider(activity).get(CaptureViewModel.class).savePicture(taken, () -> Unit.INSTANCE);

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult[] preview = new ShadowActivity.IntentForResult[1];
        SdkBackendStandIn.idleUntil(() -> {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) preview[0] = started;
            return preview[0] != null;
        }, 10000);
        assertEquals(DocumentPreviewActivity.class.getName(), preview[0].intent.getComponent().getClassName());
        assertEquals(picture.getPath(), preview[0].intent.getStringExtra("imageToShow"));
        assertTrue(preview[0].intent.getBooleanExtra("documentFallbackEnabled", false));
        assertTrue(picture.length() > 0);

        shadow.receiveResult(preview[0].intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void aReflectionFailureMarksEveryStepBeforeItReady() {
        File picture = DefaultFilesRepository.INSTANCE.getFile(DocumentType.CNH);
        DocumentCaptureActivity activity = Robolectric.buildActivity(DocumentCaptureActivity.class,
                DocumentCaptureActivity.Companion.createIntent(picture.getPath(), DocumentType.CNH, RuntimeEnvironment.getApplication()))
                .setup().get();
        TextView tip = activity.findViewById(R.id.txtTip);
        assertEquals("Enquadre o documento", tip.getText().toString());

        // the quality check reports a reflection while the row is still at the position step
        new ViewModelProvider(activity).get(CaptureViewModel.class)
                .onStateChanged(new CaptureState(CaptureState.CaptureStage.CHECKING_QUALITY, "REFLECTION_ERROR"));
        SdkBackendStandIn.idleUntil(() -> tip.getText().toString().equals("Evite reflexos no documento"), 10000);

        assertEquals(ContextCompat.getColor(activity, R.color.galtalor_color_ready),
                ((TextView) activity.findViewById(R.id.galtalorLightTitleStep)).getCurrentTextColor());
    }
}
