/*
 * A Gson-filled holder for the signed-in employee. Most members are plain getters and setters. The
 * two indexed accessors map a slot number to one of the five slot fields, and getLastFrPhotoId
 * builds on them. The password has a setter but no getter here, so it can be set for sending but
 * is never read back through this class.
 */
package com.cyvoria.cgg.data;

/**
 * The signed-in employee, as returned by employeeGetUserInfo (Gson, field names are the JSON
 * keys). frPhotoId1 to frPhotoId5 are the face ids of the five registered photo slots; frPhotoId
 * is the account's single face id from before the slots existed.
 */
public class UserInfo {

    /**
     * id, not userId, names the user's photo folders in FaceUtil (face/server/<id> and
     * face/camera/<id>).
     */
    private long id;
    private long userId;
    private String name;
    private String email;
    private String mobileNo;
    private String mobileCountryNo;
    private String password;
    private String encodedIcon;
    private boolean storePhoto;
    /**
     * The fallback that getLastFrPhotoId returns when every one of the five slots is 0.
     */
    private long frPhotoId;
    /**
     * The five slot fields are reached by number through getFrPhotoId(int) and setFrPhotoId(int,
     * long). MFaceHelper skips any slot whose id is 0.
     */
    private long frPhotoId1;
    private long frPhotoId2;
    private long frPhotoId3;
    private long frPhotoId4;
    private long frPhotoId5;
    private String regDate;
    private String token;
    private String friendlyName;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getMobileCountryNo() {
        return mobileCountryNo;
    }

    public void setMobileCountryNo(String mobileCountryNo) {
        this.mobileCountryNo = mobileCountryNo;
    }

    /**
     * Write-only in this class: no getter exists, so nothing here reads the value back.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    public String getEncodedIcon() {
        return encodedIcon;
    }

    public void setEncodedIcon(String encodedIcon) {
        this.encodedIcon = encodedIcon;
    }

    public boolean isStorePhoto() {
        return storePhoto;
    }

    public void setStorePhoto(boolean storePhoto) {
        this.storePhoto = storePhoto;
    }

    public long getFrPhotoId() {
        return frPhotoId;
    }

    public void setFrPhotoId(long frPhotoId) {
        this.frPhotoId = frPhotoId;
    }

    /**
     * Face id of photo slot index (1 to 5); 0 when the slot is empty.
     */
    public long getFrPhotoId(int index) {
        // Only 1 to 5 are accepted. 0, or 6 (the faceprint index in StaffFace), throws, so callers
        // must not pass a StaffFace index of 6 here.
        switch (index) {
            case 1:
                return frPhotoId1;
            case 2:
                return frPhotoId2;
            case 3:
                return frPhotoId3;
            case 4:
                return frPhotoId4;
            case 5:
                return frPhotoId5;
            default:
                throw new IllegalArgumentException("photo slot " + index);
        }
    }

    /**
     * Unlike the named setters, this checks the index and throws for anything outside 1 to 5,
     * leaving every field unchanged.
     */
    public void setFrPhotoId(int index, long faceId) {
        switch (index) {
            case 1:
                frPhotoId1 = faceId;
                break;
            case 2:
                frPhotoId2 = faceId;
                break;
            case 3:
                frPhotoId3 = faceId;
                break;
            case 4:
                frPhotoId4 = faceId;
                break;
            case 5:
                frPhotoId5 = faceId;
                break;
            default:
                throw new IllegalArgumentException("photo slot " + index);
        }
    }

    /**
     * The most recently registered slot photo. Face ids are issued in ascending order, so that is
     * the largest slot id; with no slot filled, the account's frPhotoId.
     */
    public long getLastFrPhotoId() {
        // Starting at 0 means an empty slot never wins, and a negative id would never win either.
        // Example: slots 0, 42, 0, 57, 0 give 57.
        long last = 0;
        for (int i = 1; i <= 5; i++) {
            last = Math.max(last, getFrPhotoId(i));
        }
        // With all five slots 0 the loop leaves last at 0, so the older single id is returned.
        // That id is itself 0 when the account has none.
        return last != 0 ? last : frPhotoId;
    }

    public long getFrPhotoId1() {
        return frPhotoId1;
    }

    public void setFrPhotoId1(long frPhotoId1) {
        this.frPhotoId1 = frPhotoId1;
    }

    public long getFrPhotoId2() {
        return frPhotoId2;
    }

    public void setFrPhotoId2(long frPhotoId2) {
        this.frPhotoId2 = frPhotoId2;
    }

    public long getFrPhotoId3() {
        return frPhotoId3;
    }

    public void setFrPhotoId3(long frPhotoId3) {
        this.frPhotoId3 = frPhotoId3;
    }

    public long getFrPhotoId4() {
        return frPhotoId4;
    }

    public void setFrPhotoId4(long frPhotoId4) {
        this.frPhotoId4 = frPhotoId4;
    }

    public long getFrPhotoId5() {
        return frPhotoId5;
    }

    public void setFrPhotoId5(long frPhotoId5) {
        this.frPhotoId5 = frPhotoId5;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }
}
