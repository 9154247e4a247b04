package com.cyvoria.cgg.data;

/**
 * An ad hoc face print (photo type 6): the face id, when it was taken (fhDate, epoch ms) and
 * whether it is active. encodedPhoto is only filled when read from the server.
 */
public class FacePrint {

    private long faceId;
    private long fhDate;
    private boolean active;
    private String encodedPhoto;

    public long getFaceId() {
        return faceId;
    }

    public void setFaceId(long faceId) {
        this.faceId = faceId;
    }

    public long getFhDate() {
        return fhDate;
    }

    public void setFhDate(long fhDate) {
        this.fhDate = fhDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getEncodedPhoto() {
        return encodedPhoto;
    }

    public void setEncodedPhoto(String encodedPhoto) {
        this.encodedPhoto = encodedPhoto;
    }
}
