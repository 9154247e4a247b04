package com.cyvoria.cgg.facerecognizer.v2;

/**
 * One stored face photo of the staff member that recognition compares against: its server id, its
 * photo index (1 to 5 for the registered faces, 6 for an ad-hoc faceprint) and its file.
 */
public class StaffFace {

    private long faceId;
    private int frPhotoIndex;
    private String path;

    public long getFaceId() {
        return faceId;
    }

    public void setFaceId(long faceId) {
        this.faceId = faceId;
    }

    public int getFrPhotoIndex() {
        return frPhotoIndex;
    }

    public void setFrPhotoIndex(int frPhotoIndex) {
        this.frPhotoIndex = frPhotoIndex;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
