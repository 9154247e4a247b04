/*
 * Holds one employee's leave applications together with that employee's code and details, one
 * object per group of the manager's list. The constructor takes only the code and the list; the
 * name, department and position are filled in afterwards through their setters.
 */
package com.cyvoria.cgg.module.myleave.model;

import java.util.List;

/**
 * The leave applications of one employee, grouped for the manager's expandable list: the
 * employee is the group header, each application a child row.
 */
public class ExpandableManagerLeave {

    private String employeeCode;
    private String employeeName;
    private String employeeDepartment;
    private String employeePosition;
    /**
     * Final reference to the list the caller passed in, not a copy, so whatever addManagerLeave
     * appends also shows in the caller's list.
     */
    private final List<ManagerLeave> managerLeaveList;

    /**
     * Name, department and position stay null here until their setters run.
     */
    public ExpandableManagerLeave(String employeeCode, List<ManagerLeave> managerLeaveList) {
        this.employeeCode = employeeCode;
        this.managerLeaveList = managerLeaveList;
    }

    public String getEmployeeCode() {
        return employeeCode;
    }

    public void setEmployeeCode(String employeeCode) {
        this.employeeCode = employeeCode;
    }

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

    public List<ManagerLeave> getManagerLeaveList() {
        return managerLeaveList;
    }

    /**
     * Appends to the list given at construction, so that list must be mutable or add throws.
     */
    public void addManagerLeave(ManagerLeave managerLeave) {
        managerLeaveList.add(managerLeave);
    }
}
