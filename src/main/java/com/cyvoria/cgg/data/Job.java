package com.cyvoria.cgg.data;

/**
 * A row of the job list (employeeGetJobList, Gson, field names are the JSON keys). id is the job
 * order id, employmentId the employment it is assigned to, status "open" or "done".
 */
public class Job {

    private long id;
    private long employmentId;
    private String jobNo;
    private String jobType;
    private String jobDesc;
    private String clientName;
    private String scheduledStart;
    private String scheduledEnd;
    private String status;

    public long getId() {
        return id;
    }

    public long getEmploymentId() {
        return employmentId;
    }

    public String getJobNo() {
        return jobNo;
    }

    public String getJobType() {
        return jobType;
    }

    public String getJobDesc() {
        return jobDesc;
    }

    public String getClientName() {
        return clientName;
    }

    public String getScheduledStart() {
        return scheduledStart;
    }

    public String getScheduledEnd() {
        return scheduledEnd;
    }

    public String getStatus() {
        return status;
    }
}
