/*
 * Records a short video through CameraActivity for either a life-proof step or a seller
 * registration step, shows it in a VideoView and, on submit, attaches it as an encoded Document to
 * a LifeProof or an Estabelecimento. onAttach picks the listener the host activity implements, and
 * that choice decides which host callbacks receive the loading flag and the submitted data.
 * onActivityCreated runs initViews and then bindViews, which, when connected, wires the views and
 * calls startCapture at once, so the camera or the permission prompt appears as soon as the screen
 * does. The camera result comes back through onActivityResult to onVideoCaptured, and
 * hasPendingVideo makes each capture be added as a document only once across submits.
 */
package com.evroren.celcoin.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.evroren.celcoin.Activity.BaseToolbarActivity;
import com.evroren.celcoin.Activity.CameraActivity;
import com.evroren.celcoin.Activity.SellerCredenciamentoActivity;
import com.evroren.celcoin.R;
import com.utils.AppUtils;
import com.utils.QrCodeUtils;

import app.network.ConnectionHelper;
import app.network.ToastHelper;
import app.session.SessionManager;
import app.model2.Document;
import app.model2.Estabelecimento;
import app.model2.LifeProof;

import java.io.File;

public class ProvaVidaVideoFragment extends AttachDocumentFragment implements View.OnClickListener {

    /**
     * Set in onAttach when the host implements ProvaVidaVideoListener; that check comes first, so
     * sellerListener stays null in that case.
     */
    ProvaVidaVideoListener provaVidaListener;

    SellerVideoListener sellerListener;
    private TextView stepNumberText;
    private View rootView;
    private Button captureButton;
    private VideoView videoView;
    private ImageView dummyImage;
    /**
     * All three must be granted before the camera is launched; startCapture checks them on every
     * call.
     */
    private String[] requiredPermissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private File videoFile;
    /**
     * videoContent holds the result of QrCodeUtils.encodeFile; null or empty means no video is
     * held. videoUri is the file path from the camera result.
     */
    private String videoContent = null,videoUri;

    /**
     * True between a successful capture and the next submit, so the same video is not added twice.
     */
    private boolean hasPendingVideo = false;

    private AppUtils.DocumentType videoType = AppUtils.DocumentType.VIDEO;

    /**
     * A value of 0 leaves the step label in the layout untouched.
     */
    private int stepNumber = 0;

    private Estabelecimento sellerVideoData = null;
    private LifeProof lifeProof = null;


    public ProvaVidaVideoFragment() {
    }

    /**
     * Life-proof flow: submit(LIFE_PROOF) adds the video to this LifeProof.
     */
    public ProvaVidaVideoFragment(LifeProof lifeProof,int stepNumber) {
        this.lifeProof = lifeProof;
        this.stepNumber = stepNumber;
    }

    /**
     * Seller flow: the video goes into this Estabelecimento, which submit creates if it is null.
     */
    public ProvaVidaVideoFragment(Estabelecimento estabelecimento, AppUtils.PhotoState state,int stepNumber) {
        this.sellerVideoData = estabelecimento;
        this.photoState = state;
        this.stepNumber = stepNumber;
    }

    /**
     * Views are looked up in the host activity's hierarchy rather than in rootView, so the first
     * view with each id in the activity's layout is used.
     */
    private void initViews() {
        this.captureButton = (Button) getActivity().findViewById(R.id.prova_vida_btn_captura_video);
        this.videoView = (VideoView) getActivity().findViewById(R.id.prova_vida_video_view);
        this.dummyImage = (ImageView) getActivity().findViewById(R.id.img_prova_vida_video_dummy);
        this.stepNumberText = (TextView) getActivity().findViewById(R.id.seller_txt_numero_step);


        bindViews();
    }

    private void startCapture(){
        // With any permission missing, this only asks for them with request code 1 and does not
        // open the camera.
        if (!BaseToolbarActivity.hasPermissions(getActivity(), requiredPermissions)) {
            ActivityCompat.requestPermissions(getActivity(), requiredPermissions, 1);
        } else if (videoContent != null && !TextUtils.isEmpty(videoContent)) {
            showReplaceDialog();
        } else {
            launchCamera();
        }
    }

    private void playRecordedVideo() {
        // Playback is handed to whichever activity handles this custom action, with the path in
        // the "PathVideo" extra.
        Intent intent = new Intent("CELCOIN_VIDEO_VIEW");
        intent.putExtra("PathVideo", videoUri);
        getActivity().startActivity(intent);
    }

    private boolean validateVideo() {
        if (videoContent == null || TextUtils.isEmpty(videoContent)) {
            ToastHelper.show(getActivity(), getActivity().getString(R.string.prova_vida_video_obrigatorio));
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void bindViews() {
        // Without a connection nothing is wired, so the button and image get no click handling and
        // capture does not start.
        if (!ConnectionHelper.isConnected(getActivity())) return;

        captureButton.setOnClickListener(this);
        dummyImage.setOnClickListener(this);

        // atualiza numero do passo
        if (stepNumber != 0 ) stepNumberText.setText(String.valueOf(stepNumber));

        // controles do player de video
        MediaController vidControl = new MediaController(getActivity());
        // The controller is anchored to and drives the VideoView, giving play and seek controls
        // over the captured video.
        vidControl.setAnchorView(videoView);
        vidControl.setMediaPlayer(videoView);
        videoView.setMediaController(vidControl);
        videoView.setOnPreparedListener(preparedListener);

        // Starts capture immediately, so reaching this screen opens the camera, the permission
        // prompt or the replace dialog.
        startCapture();
    }

    @Override
    public void setStepIndex(int count) {
        this.stepNumber = count;
    }

    @Override
    public void setCredenciamento(Estabelecimento estabelecimento) {
        this.sellerVideoData = estabelecimento;
    }

    public boolean submitDefault() {
        return submit(AppUtils.Credentials.LIFE_PROOF);
    }

    /**
     * Returns false when no video is held (a toast tells the user), when the listener for the
     * chosen flow is absent, or when anything throws. Any other who value passes validation and
     * returns true without notifying anyone.
     */
    public boolean submit(AppUtils.Credentials who) {
        boolean ok;

        try {
            if (validateVideo()) {
                if (who == AppUtils.Credentials.LIFE_PROOF) {
                    if (provaVidaListener == null) return false;

                    // The document is added only for a new capture; later submits resend the same
                    // LifeProof without duplicating it.
                    if (hasPendingVideo) {
                        lifeProof.addDocument(new Document(videoType.getCode(), videoContent));
                        hasPendingVideo = false;
                    }

                    provaVidaListener.onLifeProofChanged(SellerCredenciamentoActivity.CredenciamentoOperation.INSERT, lifeProof);

                } else if (who == AppUtils.Credentials.SELLER) {
                    if (sellerListener == null) return false;

                    if (sellerVideoData == null)
                        sellerVideoData = new Estabelecimento();

                    if (hasPendingVideo) {
                        // The session status is updated only when a new video is being added to
                        // the seller data.
                        SessionManager.getInstance().setLifeProofStatusId(1);
                        sellerVideoData.adicionarDocumento(new Document(videoType.getCode(), videoContent));
                        hasPendingVideo = false;
                    }

                    // The listener is notified on every valid submit, whether or not a new
                    // document was added.
                    sellerListener.onSellerVideoChanged(SellerCredenciamentoActivity.CredenciamentoOperation.INSERT, sellerVideoData);
                }

                ok = true;
            } else {
                ok = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ProvaVidaVideoFragment", e.getMessage());
            ok = false;
        }

        return ok;
    }

    /**
     * VIDEO_NAO_CAPTURADO also clears the file, content and URI, so validateVideo then fails and
     * the next startCapture goes straight to the camera.
     */
    protected void updateVideoState(VideoState state) {
        if (state == VideoState.VIDEO_CAPTURADO) {
            captureButton.setHint(getActivity().getString(R.string.prova_vida_btn_video_gravado).toUpperCase());
            captureButton.setText(getActivity().getString(R.string.prova_vida_btn_video_gravado).toUpperCase());
            captureButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_done_black_24dp, null), null, null, null);
            dummyImage.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.requestFocus();
        } else if (state == VideoState.VIDEO_NAO_CAPTURADO) {
            captureButton.setHint(getActivity().getString(R.string.prova_vida_btn_captura_video).toUpperCase());
            captureButton.setText(getActivity().getString(R.string.prova_vida_btn_captura_video).toUpperCase());
            captureButton.setCompoundDrawablesWithIntrinsicBounds(ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.ic_add_a_photo_black_24dp, null), null, null, null);
            videoFile = null;
            videoContent = null;
            videoUri = null;
            dummyImage.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the file at the returned path, encodes it into videoContent and loads it into the
     * player. hasPendingVideo is set last, so it stays unchanged when encoding fails.
     */
    protected void onVideoCaptured(String uri) {
        try {
            if (!TextUtils.isEmpty(uri)) {
                videoUri = uri;
                videoFile = new File(videoUri);
                videoContent = QrCodeUtils.encodeFile(videoFile);
                videoView.setVideoURI(Uri.parse(uri));
                updateVideoState(VideoState.VIDEO_CAPTURADO);
                hasPendingVideo = true;
            } else {
                // An empty path counts as a failed recording, and the state is reset.
                Toast.makeText(getActivity(), getActivity().getString(R.string.prova_vida_erro_gravar_video), Toast.LENGTH_SHORT).show();
                updateVideoState(VideoState.VIDEO_NAO_CAPTURADO);
            }
        } catch (Exception e) {
            // Any exception while loading the capture also resets to the not-captured state,
            // clearing whatever fields were already set.
            Toast.makeText(getActivity(), getActivity().getString(R.string.prova_vida_erro_gravar_video), Toast.LENGTH_SHORT).show();
            updateVideoState(VideoState.VIDEO_NAO_CAPTURADO);
            e.printStackTrace();
            Log.e("ProvaVidaVideoFragment", e.getMessage());
        }
    }

    protected void showReplaceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.GenericDialogStyle);
        builder.setTitle(getActivity().getString(R.string.prova_vida_titulo_dialog_video));
        builder.setMessage(getActivity().getString(R.string.prova_vida_dialog_message_video));
        // The positive choice records a new video; the negative choice plays the existing one.
        builder.setPositiveButton(getActivity().getString(R.string.prova_vida_dialog_alterar_video), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                launchCamera();
            }
        });
        builder.setNegativeButton(getActivity().getString(R.string.prova_vida_dialog_reproduzir_video), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                playRecordedVideo();
            }
        });
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 105 is the request code launchCamera uses; only a successful result carrying data is
        // handled.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                onVideoCaptured(data.getStringExtra("DATA_URI"));
            } catch (Exception e) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.prova_vida_erro_gravar_video), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        // The loading flag set in launchCamera is cleared for every result, including
        // cancellations and other request codes.
        if (provaVidaListener != null) provaVidaListener.setLoading(false);
        else if (sellerListener != null) sellerListener.onCaptureStateChanged(false);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The first matching interface wins; a host implementing neither gets a
            // ClassCastException that names both interfaces.
            if (activity instanceof ProvaVidaVideoListener)
                provaVidaListener = (ProvaVidaVideoListener) activity;
            else if (activity instanceof SellerVideoListener)
                sellerListener = (SellerVideoListener) activity;
            else
                throw new ClassCastException(activity.toString());
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnProvaVidaVideoFragmentInteractionsListener / OnSellerCredenciamentoVideoFragmentInteractionsListener");
        }
    }

    @Override
    public void onClick(View v) {
        // Without a connection, taps are ignored.
        if (!ConnectionHelper.isConnected(getActivity())) return;

        try {
            // The button and the placeholder image both start capture.
            if (v == captureButton) {
                startCapture();
            } else if (v == dummyImage) {
                startCapture();
            }
        } catch (Exception e) {
            Log.e("ProvaVidaVideoFragment", e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.prova_vida_video_fragment, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the recorded video file from storage when the fragment is destroyed.
        if (videoFile != null) videoFile.delete();
    }

    @Override
    public void launchCamera() {
        // CameraActivity is configured through these extras and started from the host activity
        // with request code 105, which onActivityResult checks.
        Intent intent = new Intent(getActivity(), CameraActivity.class);
        Bundle b = new Bundle();
        b.putInt("CAPTURE_TYPE", 2);
        b.putInt("CAMERA_DIRECTION", 1);
        b.putInt("CameraSize", 320);
        intent.putExtras(b);
        getActivity().startActivityForResult(intent, 105);

        // Tells the host a capture is in progress; onActivityResult turns the flag off again.
        if (provaVidaListener != null) provaVidaListener.setLoading(true);
        else if (sellerListener != null) sellerListener.onCaptureStateChanged(true);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // Uses the same selection order as the Activity overload, so the same listener is
            // chosen whichever overload runs.
            if (context instanceof ProvaVidaVideoListener)
                provaVidaListener = (ProvaVidaVideoListener) context;
            else if (context instanceof SellerVideoListener)
                sellerListener = (SellerVideoListener) context;
            else
                throw new ClassCastException(context.toString());
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnProvaVidaVideoFragmentInteractionsListener / OnSellerCredenciamentoVideoFragmentInteractionsListener");
        }
    }

    /**
     * When the captured video is ready, playback starts muted and without looping; errors are only
     * printed.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener(){
        @Override
        public void onPrepared(MediaPlayer mp) {
            try {
                if (mp.isPlaying()) {
                    mp.stop();
                    mp.release();
                    mp = new MediaPlayer();
                }
                mp.setVolume(0,0);
                mp.setLooping(false);
                mp.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Drives the button text and icon, and whether the player or the placeholder image is visible.
     */
    private enum VideoState {
        VIDEO_CAPTURADO,
        VIDEO_NAO_CAPTURADO,
    }

    /**
     * Host contract for the life-proof flow: it receives the updated LifeProof and a loading flag
     * around camera capture.
     */
    public interface ProvaVidaVideoListener {
        void onLifeProofChanged(SellerCredenciamentoActivity.CredenciamentoOperation op, LifeProof lifeProof);
        void setLoading(boolean startLoad);
    }

    /**
     * Host contract for the seller flow: it receives the updated Estabelecimento and the
     * capture-in-progress flag.
     */
    public interface SellerVideoListener {
        void onSellerVideoChanged(SellerCredenciamentoActivity.CredenciamentoOperation op, Estabelecimento estabelecimento);
        void onCaptureStateChanged(boolean startLoad);
    }
}
