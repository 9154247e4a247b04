/*
 * Plain holder for one queued remark. The no-argument constructor leaves every field at its
 * default for setters to fill, and the four-argument one sets everything except id.
 */
package com.cyvoria.cgg.data;

/**
 * Job remarks waiting in the local jobRemarks queue until DealPunchCard sends them with
 * employeeSaveJobRemarks. jobEmploymentId is the employment the job belongs to.
 */
public class JobRemark {

    /**
     * Stays 0 until setId is called, because neither constructor assigns it, so a remark just
     * built has no row id.
     */
    private int id;
    private long jobEmploymentId;
    private long companyId;
    private long jobOrderId;
    /**
     * Stored as given with no check, so it may be null or empty.
     */
    private String remarks;

    public JobRemark() {
    }

    public JobRemark(long jobEmploymentId, long companyId, long jobOrderId, String remarks) {
        this.jobEmploymentId = jobEmploymentId;
        this.companyId = companyId;
        this.jobOrderId = jobOrderId;
        this.remarks = remarks;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getJobEmploymentId() {
        return jobEmploymentId;
    }

    public void setJobEmploymentId(long jobEmploymentId) {
        this.jobEmploymentId = jobEmploymentId;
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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
