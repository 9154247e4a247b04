package com.cyvoria.cgg.data;

import android.graphics.Bitmap;

import com.cyvoria.cgg.facerecognizer.view.MFaceHelper;

import org.opencv.core.Mat;
import org.opencv.core.Rect;

/**
 * Holds the face just captured on the registration camera (the picture, the cropped face, where
 * it was found and the photo to upload) for the next screen, and the face helper built from the
 * stored photos, shared by the punch and face screens.
 */
public class PersonFace {

    private static final PersonFace INSTANCE = new PersonFace();

    private Bitmap picture;
    private Mat face;
    private Rect faceRect;
    private Bitmap uploadpicture;
    private MFaceHelper faceHelper;

    private PersonFace() {
    }

    public static PersonFace getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the captured face. The previous face matrix is released.
     */
    public synchronized void init(Bitmap picture, Mat face, Rect faceRect) {
        if (this.face != null && this.face != face) {
            this.face.release();
        }
        this.picture = picture;
        this.face = face;
        this.faceRect = faceRect;
    }

    public synchronized Bitmap getPicture() {
        return picture;
    }

    public synchronized Rect getFaceRect() {
        return faceRect;
    }

    public synchronized Bitmap getUploadpicture() {
        return uploadpicture;
    }

    public synchronized void setUploadpicture(Bitmap uploadpicture) {
        this.uploadpicture = uploadpicture;
    }

    public synchronized MFaceHelper getFaceHelper() {
        return faceHelper;
    }

    public synchronized void setFaceHelper(MFaceHelper faceHelper) {
        this.faceHelper = faceHelper;
    }
}
