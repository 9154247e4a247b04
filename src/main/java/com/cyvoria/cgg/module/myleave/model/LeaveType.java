package com.cyvoria.cgg.module.myleave.model;

/**
 * A kind of leave the company offers. Id 0 stands for "all kinds" in the enquiry filters.
 */
public class LeaveType {

    private long id;
    private String code;
    private String name;

    public LeaveType(long id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
