package com.cyvoria.cgg.util;

import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.EmployeeInfo;
import com.cyvoria.cgg.data.FacePrint;
import com.cyvoria.cgg.data.Job;
import com.cyvoria.cgg.data.OutdoorHistoryInfo;
import com.cyvoria.cgg.module.myleave.model.DateDetail;
import com.cyvoria.cgg.module.myleave.model.DateNotAllowed;

import java.util.Comparator;

/**
 * List orders used across the app.
 */
public class ComparatorUtil {

    /** By company name, A to Z. */
    public static final Comparator<Company> COMPANY_COMPARATOR =
            (o1, o2) -> o1.getCompanyName().compareTo(o2.getCompanyName());

    /** Latest record time first. */
    public static final Comparator<OutdoorHistoryInfo> OUTDOOR_HISTORY_COMPARATOR =
            (o1, o2) -> o2.getRecordTime().compareTo(o1.getRecordTime());

    /** By employee name, A to Z. */
    public static final Comparator<EmployeeInfo> EMPLOYEE_INFO_COMPARATOR =
            (o1, o2) -> o1.getName().compareTo(o2.getName());

    /** Newest job order (highest id) first. */
    public static final Comparator<Job> JOB_LIST_COMPARATOR =
            (o1, o2) -> Long.compare(o2.getId(), o1.getId());

    /** Earliest date first. */
    public static final Comparator<DateNotAllowed> DATE_NOT_ALLOWED_COMPARATOR =
            (o1, o2) -> o1.getDate().compareTo(o2.getDate());

    /** Earliest start first. */
    public static final Comparator<DateDetail> DATE_DETAIL_COMPARATOR =
            (o1, o2) -> o1.getStartDate().compareTo(o2.getStartDate());

    /** Latest face first. */
    public static final Comparator<FacePrint> FACE_PRINT_COMPARATOR =
            (o1, o2) -> Long.compare(o2.getFhDate(), o1.getFhDate());

    private ComparatorUtil() {
    }
}
