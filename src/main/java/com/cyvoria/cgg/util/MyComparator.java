/*
 * Holds shared, stateless comparators for sorting announcements, companies, outdoor history
 * records and employees. Each one casts both arguments to its own type, so mixing types in one
 * list throws ClassCastException.
 */
package com.cyvoria.cgg.util;

import com.cyvoria.cgg.data.Announcement;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.EmployeeInfo;
import com.cyvoria.cgg.data.OutdoorHistoryInfo;

import java.util.Comparator;

public class MyComparator {

    /**
     * Swapping the arguments puts the newest post date first, the same order as
     * AnnouncementComparator.
     */
    public static Comparator announcementComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            Announcement info1 = (Announcement) o1;
            Announcement info2 = (Announcement) o2;
            return (info2.getNotice().getPostDate().compareTo(
                    info1.getNotice().getPostDate()));
        }
    };

    /**
     * Sorts ascending by the compareTo order of company names. A null name on the first argument
     * throws.
     */
    public static Comparator companyComparator = new Comparator() {
        // sort by company name
        public int compare(Object o1, Object o2) {
            Company info1 = (Company) o1;
            Company info2 = (Company) o2;
            return (info1.getCompanyName().compareTo(info2.getCompanyName()));
        }
    };
    public static Comparator outdoorHistoryComparator = new Comparator() {
        // descending
        public int compare(Object o1, Object o2) {
            OutdoorHistoryInfo info1 = (OutdoorHistoryInfo) o1;
            OutdoorHistoryInfo info2 = (OutdoorHistoryInfo) o2;
            // info2 is compared against info1, so later record times sort first.
            return (info2.getRecordTime().compareTo(info1.getRecordTime()));
        }
    };
    /**
     * Sorts ascending by the compareTo order of names, like companyComparator.
     */
    public static Comparator employeeInfoComparator = new Comparator() {
        // sort by employee name
        public int compare(Object o1, Object o2) {
            EmployeeInfo info1 = (EmployeeInfo) o1;
            EmployeeInfo info2 = (EmployeeInfo) o2;
            return (info1.getName().compareTo(info2.getName()));
        }
    };

}
