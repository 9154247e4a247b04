package com.cyvoria.cgg.module.myleave;

import com.cyvoria.cgg.module.myleave.model.LeaveType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the company's leave types once MyLeaveReFragment has loaded them, for every leave screen to read.
 * The first entry is the "All" type the app puts in front of the backend's list.
 */
public class LeaveTypeManager {
    private static final LeaveTypeManager INSTANCE = new LeaveTypeManager();

    private List<LeaveType> leaveTypeList = new ArrayList<>();

    private LeaveTypeManager() {
    }

    public static LeaveTypeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Never null; empty until the types are loaded.
     */
    public List<LeaveType> getLeaveTypeList() {
        return leaveTypeList;
    }

    /**
     * A null list clears the stored types.
     */
    public void setLeaveTypeList(List<LeaveType> leaveTypeList) {
        this.leaveTypeList = leaveTypeList == null ? new ArrayList<>() : leaveTypeList;
    }
}
