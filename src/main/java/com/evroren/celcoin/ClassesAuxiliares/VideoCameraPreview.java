package com.evroren.celcoin.ClassesAuxiliares;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows what the camera sees while a video is recorded; the recorder draws on this surface too.
 */
public class VideoCameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;

    public VideoCameraPreview(Context context, Camera camera) {
        super(context);
        this.camera = camera;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("VideoCameraPreview", "surfaceCreated: ", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            Log.e("VideoCameraPreview", "surfaceDestroyed: ", e);
        }
    }
}
