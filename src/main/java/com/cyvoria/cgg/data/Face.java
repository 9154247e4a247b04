/*
 * Carries one face photo slot between screens through Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order, and CREATOR is what Android calls to
 * rebuild the object on the receiving side. Apart from that, the fields are plain values behind
 * getters and setters.
 */
package com.cyvoria.cgg.data;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One of the five face photo slots. key is the slot number "1" to "5", name its lighting
 * condition, faceId the registered face (0 when none). path and bitmap locate the stored photo;
 * badFace marks a photo the recognizer reported as poor. Travels between the face screens as the
 * "Face" extra.
 */
public class Face implements Parcelable {

    private String name;
    private String key;
    private long faceId;
    private boolean hasRegister;
    private boolean badFace;
    private String path;
    private Bitmap bitmap;

    /**
     * Leaves every field at its default: strings and bitmap null, faceId 0, and both flags false.
     */
    public Face() {
    }

    /**
     * Reads name, key, faceId, the two flag bytes, path and bitmap, which is the exact order
     * writeToParcel writes them; adding or moving a field on only one side shifts every read after
     * it.
     */
    protected Face(Parcel in) {
        name = in.readString();
        key = in.readString();
        faceId = in.readLong();
        // A boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        hasRegister = in.readByte() != 0;
        badFace = in.readByte() != 0;
        path = in.readString();
        // A null bitmap is written as null by writeParcelable and comes back as null here.
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
    }

    /**
     * Android finds this through reflection, so it must stay public static final and keep the name
     * CREATOR.
     */
    public static final Creator<Face> CREATOR = new Creator<Face>() {
        @Override
        public Face createFromParcel(Parcel in) {
            return new Face(in);
        }

        @Override
        public Face[] newArray(int size) {
            // Returns an array of the given size that holds only nulls; Android fills it
            // afterwards.
            return new Face[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getFaceId() {
        return faceId;
    }

    public void setFaceId(long faceId) {
        this.faceId = faceId;
    }

    public boolean isHasRegister() {
        return hasRegister;
    }

    public void setHasRegister(boolean hasRegister) {
        this.hasRegister = hasRegister;
    }

    public boolean isBadFace() {
        return badFace;
    }

    public void setBadFace(boolean badFace) {
        this.badFace = badFace;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(key);
        dest.writeLong(faceId);
        dest.writeByte((byte) (hasRegister ? 1 : 0));
        dest.writeByte((byte) (badFace ? 1 : 0));
        dest.writeString(path);
        // The bitmap goes last, and the caller's flags are passed on to its own write.
        dest.writeParcelable(bitmap, flags);
    }
}
