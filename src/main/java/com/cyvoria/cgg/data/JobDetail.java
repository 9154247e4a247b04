/*
 * Holds a job order's detail as a Serializable object, so it can travel whole between screens.
 * Most fields can only be read through getters. Setters exist only for the raw start and end
 * dates, the client e-mail and whether it is needed, the signed flag, the rating, the comment and
 * the encoded signature, which are the values a screen changes before passing the object on. Every
 * field is a primitive or a String, so serializing it needs no extra handling.
 */
package com.cyvoria.cgg.data;

import java.io.Serializable;

/**
 * A job order as employeeGetJobDetail returns it (Gson, field names are the JSON keys): the job,
 * its schedule and actual start and end (raw dates), the client and the assigned employment, the
 * punch rules (face check, GPS variance) and what this employee may edit. The client screen adds
 * the client's sign-off before handing it back.
 */
public class JobDetail implements Serializable {

    private String jobNo;
    private String jobType;
    private String jobDesc;
    private String remarks;
    /**
     * The raw and scheduled start and end dates are all kept as text; nothing here parses or
     * compares them, so callers must handle any format and any null.
     */
    private String rawStartDate;
    private String rawEndDate;
    private String scheduledStart;
    private String scheduledEnd;
    private String clientName;
    private String clientAddress;
    /**
     * Latitude and longitude default to 0.0 when unset, and 0.0 is also a valid coordinate, so
     * these two values alone cannot show that a location was absent.
     */
    private double clientAddressGpsLat;
    private double clientAddressGpsLng;
    private String clientEmail;
    private String clientTelCountry;
    private String clientTelArea;
    private String clientTelNumber;
    private String clientContactPerson;
    private String employmentName;
    private String employmentDept;
    private String employmentPosition;
    /**
     * Stored as given, with no unit or range enforced here.
     */
    private double jobGPSVariance;
    /**
     * The flags have no setters except signed and clientEmailNeeded, and each one starts false
     * when absent.
     */
    private boolean signed;
    private boolean frRequired;
    private boolean enableGPSInJob;
    private boolean allowGPSVariance;
    private boolean clientEmailNeeded;
    /**
     * Each edit flag is read-only here; when a flag is missing it reads false, which makes the
     * matching item not editable.
     */
    private boolean editRemark;
    private boolean editClientSignature;
    private boolean editClientRating;
    private boolean editClientFeedback;
    private boolean editClientEmailNeeded;
    private boolean editClientEmailAddress;
    private boolean editClientComment;
    /**
     * These two names are used as they stand; renaming them changes the getter names that callers
     * depend on.
     */
    private boolean editAcualStart;
    private boolean editAcualEnd;
    /**
     * The rating, comment and signature are the values the client screen fills through the setters
     * below.
     */
    private float clientRating;
    private String clientComment;
    private String encodedSignature;

    public String getJobNo() {
        return jobNo;
    }

    public String getJobType() {
        return jobType;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getRawStartDate() {
        return rawStartDate;
    }

    /**
     * One of the two date setters; the new text replaces the old one without any parsing.
     */
    public void setRawStartDate(String rawStartDate) {
        this.rawStartDate = rawStartDate;
    }

    public String getRawEndDate() {
        return rawEndDate;
    }

    public void setRawEndDate(String rawEndDate) {
        this.rawEndDate = rawEndDate;
    }

    public String getScheduledStart() {
        return scheduledStart;
    }

    public String getScheduledEnd() {
        return scheduledEnd;
    }

    public String getClientName() {
        return clientName;
    }

    public String getClientAddress() {
        return clientAddress;
    }

    public double getClientAddressGpsLat() {
        return clientAddressGpsLat;
    }

    public double getClientAddressGpsLng() {
        return clientAddressGpsLng;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }

    public String getClientTelCountry() {
        return clientTelCountry;
    }

    public String getClientTelArea() {
        return clientTelArea;
    }

    public String getClientTelNumber() {
        return clientTelNumber;
    }

    public String getClientContactPerson() {
        return clientContactPerson;
    }

    public String getEmploymentName() {
        return employmentName;
    }

    public String getEmploymentDept() {
        return employmentDept;
    }

    public String getEmploymentPosition() {
        return employmentPosition;
    }

    public double getJobGPSVariance() {
        return jobGPSVariance;
    }

    public boolean isSigned() {
        return signed;
    }

    /**
     * Together with setClientEmailNeeded, one of the only two flags that can be changed after the
     * object is built.
     */
    public void setSigned(boolean signed) {
        this.signed = signed;
    }

    public boolean isFrRequired() {
        return frRequired;
    }

    public boolean isEnableGPSInJob() {
        return enableGPSInJob;
    }

    public boolean isAllowGPSVariance() {
        return allowGPSVariance;
    }

    public boolean isClientEmailNeeded() {
        return clientEmailNeeded;
    }

    public void setClientEmailNeeded(boolean clientEmailNeeded) {
        this.clientEmailNeeded = clientEmailNeeded;
    }

    public boolean isEditRemark() {
        return editRemark;
    }

    public boolean isEditClientSignature() {
        return editClientSignature;
    }

    public boolean isEditClientRating() {
        return editClientRating;
    }

    public boolean isEditClientFeedback() {
        return editClientFeedback;
    }

    public boolean isEditClientEmailNeeded() {
        return editClientEmailNeeded;
    }

    public boolean isEditClientEmailAddress() {
        return editClientEmailAddress;
    }

    public boolean isEditClientComment() {
        return editClientComment;
    }

    public boolean isEditAcualStart() {
        return editAcualStart;
    }

    public boolean isEditAcualEnd() {
        return editAcualEnd;
    }

    public float getClientRating() {
        return clientRating;
    }

    public String getClientComment() {
        return clientComment;
    }

    /**
     * Takes any float; no range is checked.
     */
    public void setClientRating(float clientRating) {
        this.clientRating = clientRating;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    /**
     * Replaces the stored signature text as given, with no check or decoding.
     */
    public void setEncodedSignature(String encodedSignature) {
        this.encodedSignature = encodedSignature;
    }
}
