package com.cyvoria.cgg.data;

/**
 * Reply of employeeGetCompanyByCode when the company already holds an employment for the user:
 * the employee's name, department and position there, and the company's name and logo.
 */
public class FoundEmployment {

    private String employeeName;
    private String employeeDepartment;
    private String employeePosition;
    private String name;
    private String encodedLogo;

    public String getEmployeeName() {
        return employeeName;
    }

    public void setEmployeeName(String employeeName) {
        this.employeeName = employeeName;
    }

    public String getEmployeeDepartment() {
        return employeeDepartment;
    }

    public void setEmployeeDepartment(String employeeDepartment) {
        this.employeeDepartment = employeeDepartment;
    }

    public String getEmployeePosition() {
        return employeePosition;
    }

    public void setEmployeePosition(String employeePosition) {
        this.employeePosition = employeePosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEncodedLogo() {
        return encodedLogo;
    }

    public void setEncodedLogo(String encodedLogo) {
        this.encodedLogo = encodedLogo;
    }
}
