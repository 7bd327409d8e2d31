package co.galtalor.sdk.presentation.flow.manager.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import org.robolectric.RuntimeEnvironment;
import app.document.model.DocumentKind;
import co.galtalor.sdk.SdkBackendStandIn;
import co.galtalor.sdk.presentation.document.camera.views.DocumentCaptureActivity;
import co.galtalor.sdk.presentation.flow.views.SendDataActivity;
import co.galtalor.sdk.presentation.liveness.camera.views.LivenessActivity;
import co.galtalor.toolkit.R;
import co.galtalor.toolkit.flow.model.SessionFlow;
import co.galtalor.toolkit.model.DocumentType;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlowManagerActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkBackendStandIn.initSdk(app);
    }

    private ShadowActivity.IntentForResult tapAction(FlowManagerActivity activity) {
        activity.findViewById(R.id.flow_action_button).performClick();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void completeFlowRunsDocumentSelfieAndSendThenReturnsTheToken() {
        Intent start = FlowManagerActivity.Companion.createIntent(app, SessionFlow.COMPLETE, DocumentKind.CNH);
        FlowManagerActivity activity = Robolectric.buildActivity(FlowManagerActivity.class, start).setup().get();
        Button action = activity.findViewById(R.id.flow_action_button);
        assertEquals("Fotografar documento", action.getText().toString());

        ShadowActivity.IntentForResult capture = tapAction(activity);
        assertEquals(3, capture.requestCode);
        assertEquals(DocumentCaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        assertEquals(DocumentType.CNH, capture.intent.getSerializableExtra("document_type"));

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Fotografar documento", action.getText().toString());

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Tirar selfie", action.getText().toString());

        ShadowActivity.IntentForResult selfie = tapAction(activity);
        assertEquals(5, selfie.requestCode);
        assertEquals(LivenessActivity.class.getName(), selfie.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(selfie.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Enviar", action.getText().toString());

        ShadowActivity.IntentForResult send = tapAction(activity);
        assertEquals(120, send.requestCode);
        assertEquals(SendDataActivity.class.getName(), send.intent.getComponent().getClassName());
        assertEquals(SessionFlow.COMPLETE, send.intent.getSerializableExtra("send_flow"));
        assertEquals(DocumentKind.CNH, send.intent.getSerializableExtra("send_doc_type"));

        shadowOf(activity).receiveResult(send.intent, Activity.RESULT_OK, new Intent().putExtra("galtalor_token", "upload-7"));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("upload-7", shadowOf(activity).getResultIntent().getStringExtra("galtalor_token"));
    }

    @Test
    public void documentOnlyFlowSkipsTheSelfie() {
        Intent start = FlowManagerActivity.Companion.createIntent(app, SessionFlow.DOC, DocumentKind.CNH);
        FlowManagerActivity activity = Robolectric.buildActivity(FlowManagerActivity.class, start).setup().get();
        ShadowActivity.IntentForResult capture = tapAction(activity);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        ShadowActivity.IntentForResult send = tapAction(activity);
        assertEquals(SendDataActivity.class.getName(), send.intent.getComponent().getClassName());
        assertEquals(SessionFlow.DOC, send.intent.getSerializableExtra("send_flow"));
    }
}
