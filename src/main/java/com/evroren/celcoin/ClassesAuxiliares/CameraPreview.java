package com.evroren.celcoin.ClassesAuxiliares;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.utils.CameraHelper;

import java.io.IOException;

/**
 * Shows what the camera sees for a photo, at the preview size closest to the width asked for and
 * turned to the screen's orientation.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private final Camera camera;
    private final int cameraSize;
    private final int cameraId;

    public CameraPreview(Context context, Camera camera, int cameraSize, int cameraId) {
        super(context);
        this.camera = camera;
        this.cameraSize = cameraSize;
        this.cameraId = cameraId;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Camera.Parameters parameters = camera.getParameters();
            if (cameraSize > 0) {
                Camera.Size size = CameraHelper.chooseClosestPreviewSize(parameters.getSupportedPreviewSizes(), cameraSize);
                if (size != null) {
                    parameters.setPreviewSize(size.width, size.height);
                    camera.setParameters(parameters);
                }
            }
            camera.setDisplayOrientation(CameraHelper.getCameraDisplayOrientation((Activity) getContext(), cameraId));
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e("CameraPreview", "surfaceCreated: ", e);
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
            Log.e("CameraPreview", "surfaceDestroyed: ", e);
        }
    }
}
