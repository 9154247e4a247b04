/*
 * A mutable record of one client sign-off. The long constructor sets every field except id, which
 * stays 0 until setId is called. The empty constructor and the setters allow the object to be
 * filled one field at a time. No value is checked or derived.
 */
package com.cyvoria.cgg.data;

/**
 * A client's sign-off of a job (rating, comment, signature image, copy by e-mail) waiting in the
 * local jobClientSign queue until DealPunchCard sends it with employeeClientSignsJob.
 */
public class JobClientSignature {

    /**
     * An int, unlike the long ids below, and left at 0 by both constructors.
     */
    private int id;
    private long employmentId;
    private long companyId;
    private long jobOrderId;
    /**
     * No range is enforced, so any float, including negatives, is stored as given.
     */
    private float clientRating;
    private String clientComment;
    /**
     * Kept together with extension below; neither one is checked against the other.
     */
    private String encodedImage;
    private String extension;
    /**
     * Independent of clientEmail: nothing requires an address when this is true or clears it when
     * this is false.
     */
    private boolean emailNeeded;
    private String clientEmail;

    /**
     * Leaves every field at its default so the setters can fill it piece by piece.
     */
    public JobClientSignature() {
    }

    /**
     * employmentId, companyId and jobOrderId are adjacent longs, so swapping them compiles
     * silently; callers must keep this order.
     */
    public JobClientSignature(long employmentId, long companyId, long jobOrderId,
        float clientRating, String clientComment, String encodedImage, String extension,
        boolean emailNeeded, String clientEmail) {
        this.employmentId = employmentId;
        this.companyId = companyId;
        this.jobOrderId = jobOrderId;
        this.clientRating = clientRating;
        this.clientComment = clientComment;
        this.encodedImage = encodedImage;
        this.extension = extension;
        this.emailNeeded = emailNeeded;
        this.clientEmail = clientEmail;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getEmploymentId() {
        return employmentId;
    }

    public void setEmploymentId(long employmentId) {
        this.employmentId = employmentId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public long getJobOrderId() {
        return jobOrderId;
    }

    public void setJobOrderId(long jobOrderId) {
        this.jobOrderId = jobOrderId;
    }

    public float getClientRating() {
        return clientRating;
    }

    public void setClientRating(float clientRating) {
        this.clientRating = clientRating;
    }

    public String getClientComment() {
        return clientComment;
    }

    public void setClientComment(String clientComment) {
        this.clientComment = clientComment;
    }

    public String getEncodedImage() {
        return encodedImage;
    }

    public void setEncodedImage(String encodedImage) {
        this.encodedImage = encodedImage;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public boolean isEmailNeeded() {
        return emailNeeded;
    }

    public void setEmailNeeded(boolean emailNeeded) {
        this.emailNeeded = emailNeeded;
    }

    public String getClientEmail() {
        return clientEmail;
    }

    public void setClientEmail(String clientEmail) {
        this.clientEmail = clientEmail;
    }
}
