/*
 * Holds one company entry as plain data: each of the nine fields has a getter and a setter, and
 * none is checked, derived or defaulted beyond Java's zero, false and null. Because every field is
 * a primitive or a String, the whole object can go into an Intent or Bundle through Serializable
 * with no extra handling.
 */
package com.cyvoria.cgg.data;

import java.io.Serializable;

/**
 * One employment of the user at a company, as listed by employeeGetCompanyList. id is the
 * employment id, companyId the company's own id.
 */
public class Company implements Serializable {

    /**
     * id and companyId below are separate values of the same type, so passing one where the other
     * is meant compiles and only goes wrong at run time.
     */
    private long id;
    private String position;
    private String companyCode;
    private String companyName;
    private String department;
    /**
     * Stored exactly as received; nothing here decodes or checks it, so null or empty passes
     * straight through to whoever reads it.
     */
    private String encodedLogo;
    private long companyId;
    /**
     * Both flags start false when nothing sets them, so an absent value looks the same as a
     * refusal.
     */
    private boolean approve;
    private boolean addressApprove;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getEncodedLogo() {
        return encodedLogo;
    }

    public void setEncodedLogo(String encodedLogo) {
        this.encodedLogo = encodedLogo;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * Whether the identification proof has been approved (idApprove on the server).
     */
    public boolean isApprove() {
        return approve;
    }

    public void setApprove(boolean approve) {
        this.approve = approve;
    }

    public boolean isAddressApprove() {
        return addressApprove;
    }

    public void setAddressApprove(boolean addressApprove) {
        this.addressApprove = addressApprove;
    }
}
