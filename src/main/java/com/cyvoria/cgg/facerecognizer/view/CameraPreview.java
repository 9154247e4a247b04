/*
 * The constructor picks the first camera with the requested facing and opens it at once. It then
 * sets the display rotation and the preview size closest to 640x480 by area. The surface callbacks
 * start the preview, or restart it after a change. Destruction of the surface or detachment of the
 * view releases the camera. The camera is opened only in the constructor, so after a release this
 * view shows nothing more and a new instance is needed. setPreviewCallback may be called before or
 * after the surface exists, since startPreview reapplies it.
 */
package com.cyvoria.cgg.facerecognizer.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cyvoria.cgg.util.BitmapUtil;

import java.io.IOException;
import java.util.List;

/**
 * Shows a camera's preview and hands every preview frame (NV21) to the screen's callback. The
 * camera opens with the view and is released when the view leaves the window or its surface goes.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = CameraPreview.class.getName();
    /**
     * Preview size asked for, enough for face detection and light to convert.
     */
    private static final int PREFERRED_WIDTH = 640;
    private static final int PREFERRED_HEIGHT = 480;

    private Camera mCamera;
    private Camera.PreviewCallback mPreviewCallback;
    /**
     * Holds the sensor angle of whichever camera was opened, front or back, despite the field's
     * name.
     */
    private final int mFrontCameraOrientation;

    /**
     * Opens the first camera facing the given way (Camera.CameraInfo.CAMERA_FACING_*). Throws a
     * RuntimeException when there is none or it cannot be opened, e.g. without the camera
     * permission.
     */
    public CameraPreview(Context context, int cameraFacing) {
        super(context);
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        // The cameraId < 0 condition stops the loop at the first match, leaving info filled for
        // that camera. The lines after the check rely on this.
        for (int i = 0; i < Camera.getNumberOfCameras() && cameraId < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                cameraId = i;
            }
        }
        if (cameraId < 0) {
            throw new RuntimeException("No camera facing " + cameraFacing);
        }
        // Camera.open throws a RuntimeException when the camera is busy or denied, and it
        // propagates out of the constructor.
        mCamera = Camera.open(cameraId);
        mFrontCameraOrientation = info.orientation;
        configure(context, info);
        getHolder().addCallback(this);
    }

    private void configure(Context context, Camera.CameraInfo info) {
        int degrees = BitmapUtil.displayDegrees(context);
        int displayOrientation;
        // Front example: orientation 270 and display 0 give (360 - 270) % 360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front preview is mirrored, which turns it the other way.
            displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            // Back example: orientation 90 and display 90 give (90 - 90 + 360) % 360 = 0. The +
            // 360 keeps the result non-negative.
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }
        // Failures are only logged, so the camera keeps its default size and rotation.
        try {
            mCamera.setDisplayOrientation(displayOrientation);
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.Size size = closestPreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
                mCamera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    /**
     * Chooses by how far a size's area is from 640x480, not by aspect. Example: 640x480 differs by
     * 0, 720x480 by 38400 and 352x288 by 206016. On a tie the earlier size stays, and a null list
     * gives null.
     */
    private static Camera.Size closestPreviewSize(List<Camera.Size> sizes) {
        Camera.Size closest = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (closest == null || Math.abs(size.width * size.height - PREFERRED_WIDTH * PREFERRED_HEIGHT)
                        < Math.abs(closest.width * closest.height - PREFERRED_WIDTH * PREFERRED_HEIGHT)) {
                    closest = size;
                }
            }
        }
        return closest;
    }

    /**
     * The mounting angle of the opened camera's sensor (Camera.CameraInfo.orientation).
     */
    public int getmFrontCameraOrientation() {
        return mFrontCameraOrientation;
    }

    /**
     * Kept in a field so startPreview can reattach it once the surface exists.
     */
    public void setPreviewCallback(Camera.PreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
        if (mCamera != null) {
            mCamera.setPreviewCallback(previewCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // A surface change needs the preview stopped and restarted on the same holder.
        if (mCamera != null && holder.getSurface() != null) {
            mCamera.stopPreview();
            startPreview(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Both this and onDetachedFromWindow release the camera. The null check in releaseCamera
        // makes the second call do nothing.
        releaseCamera();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseCamera();
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            // The callback is cleared first so no frame reaches the screen while the camera shuts
            // down.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            // Null marks the camera as released, so later surface callbacks return early.
            mCamera = null;
        }
    }
}
