package com.cyvoria.cgg.data;

import java.io.Serializable;

/**
 * A colleague in one of the who's-in lists. Travels to WhoActivity as the "EmployeeInfo" extra;
 * id is the colleague's employment id.
 */
public class EmployeeInfo implements Serializable {

    private long id;
    private String name;
    private String department;
    private String position;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
