/*
 * Plays a muted video whose URI comes from the PathVideo intent extra, with a progress dialog
 * shown until playback is ready. onCreate first sets up the toolbar and finds the VideoView, and
 * then calls loadVideo, which attaches a MediaController and the preparedListener field. The
 * optional VideoView extra replaces the default title. When the player is prepared, the listener
 * mutes it, turns looping off, closes the dialog and starts playback.
 */
package com.evroren.celcoin.Activity;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.evroren.celcoin.ClassesAuxiliares.DrawerConfig;
import com.evroren.celcoin.ClassesAuxiliares.SwipeBackBaseActivity;
import com.evroren.celcoin.R;

public class VideoViewActivity extends SwipeBackBaseActivity {

    private Toolbar toolbar;
    private VideoView videoView;
    private ProgressDialog dialog;

    /**
     * Needs setupToolbar to have run first, because it uses the action bar and videoView.
     */
    private void loadVideo() {


        try {
            getSupportActionBar().setTitle("Visualização de vídeo");

            dialog = new ProgressDialog(this);
            dialog.setTitle("Carregando vídeo");
            dialog.setMessage("Aguarde...");
            // Without intent extras no URI is set, so the prepared callback never fires and this
            // dialog stays up.
            dialog.show();

            MediaController mediaController = new MediaController(this);
            // Anchors the playback controls to the video view, and the view itself acts as the
            // player they control.
            mediaController.setAnchorView(videoView);
            mediaController.setMediaPlayer(videoView);

            videoView.setMediaController(mediaController);
            videoView.setOnPreparedListener(preparedListener);

            if (getIntent().getExtras() != null) {
                videoView.setVideoURI(Uri.parse(getIntent().getExtras().getString("PathVideo", "")));
                videoView.requestFocus();
                getSupportActionBar().setTitle(getIntent().getExtras().getString("VideoView", "Visualização de vídeo"));
            }

        } catch (Exception e) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Log.e("VideoViewActivity", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * A field initializer, so the listener already exists when loadVideo registers it.
     */
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {

            try {

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                }
                // Both channels at 0 means the video plays with no sound.
                mediaPlayer.setVolume(0, 0);
                mediaPlayer.setLooping(false); // Set looping
                // Uses the dialog created in loadVideo, which runs before preparation can
                // complete.
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }

                mediaPlayer.start();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.video_view_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        videoView = (VideoView) findViewById(R.id.video_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view);

        try {
            setupToolbar();
            loadVideo();
            // Sets the left edge as the swipe-back drag edge.
            setDragEdge(DrawerConfig.Side.LEFT);

        } catch (Exception e) {
            Log.e("VideoViewActivity", e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow acts as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
