/*
 * Picks and opens a camera through the android.hardware.Camera API and sets its preview rotation
 * to match the activity's display. openCamera looks up an id by facing, opens it, then asks
 * getCameraDisplayOrientation for the angle. chooseClosestPreviewSize is a separate helper that
 * picks a preview size by width.
 */
package com.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import java.util.List;

public class CameraHelper {

    /**
     * Returns the first camera whose facing matches. When none matches, result holds the last
     * index checked, so the highest id is returned; -1 comes back only when the device reports no
     * cameras. Example: two cameras, neither matching, gives 1.
     */
    public static int findCameraIdByFacing(int facing) {
        int result = -1;
        int cameraCount = Camera.getNumberOfCameras();

        for (int cameraId = 0; cameraId < cameraCount; cameraId++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == facing) {
                Log.d("Find Camera direction", "Camera found");
                result = cameraId;
                break;
            } else {
                result = cameraId;
            }
        }
        return result;
    }

    /**
     * Returns null when no camera exists or when opening fails, in which case the exception is
     * logged. The caller owns the returned camera and has to release it.
     */
    public static Camera openCamera(Activity activity, int cameraFacing){
        Camera cam = null;
        try {
            int cameraId = findCameraIdByFacing(cameraFacing);
            if (cameraId < 0) {
                return null;
            } else{
                cam = Camera.open(cameraId);
                cam.setDisplayOrientation(
                        getCameraDisplayOrientation(activity, cameraId));
            }
        }catch(Exception e){
            Log.d("CameraError-TR: ", e.getMessage());
        }
        return cam;
    }

    /**
     * The list must not be empty, since its first entry is the fallback. An exact width match wins
     * at once; otherwise the last entry at least desiredWidth wide is kept. Example: widths 1920,
     * 1280 and 640 with a desired width of 800 keep 1920, then 1280, and return 1280.
     */
    public static Camera.Size chooseClosestPreviewSize(List<Camera.Size> supportedSizes, int desiredWidth) {
        Camera.Size bestSafe = supportedSizes.get(0);
        for (int i = 0; i < supportedSizes.size(); i++) {
            if (supportedSizes.get(i).width == desiredWidth) {
                bestSafe = supportedSizes.get(i);
                break;
            } else if (supportedSizes.get(i).width >= desiredWidth) {
                bestSafe = supportedSizes.get(i);
            }
        }
        return bestSafe;
    }

    /**
     * Maps the display rotation to a preview angle: 0 gives 90, 90 gives 0, 180 gives 270 and 270
     * gives 180; any other value keeps the default of 90. The camera info is read to tell
     * front-facing from back-facing.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 90;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 90;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = 270;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
        }
        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = degrees % 360;
        } else {
            result = degrees;
        }
        return result;
    }
}
