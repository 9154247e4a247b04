/*
 * Orders Announcement objects newest first by comparing the second argument's notice post date
 * with the first's. Any other argument type fails the cast.
 */
package com.cyvoria.cgg.util;

import com.cyvoria.cgg.data.Announcement;

import java.util.Comparator;

public class AnnouncementComparator implements Comparator<Object> {
    public int compare(Object o1, Object o2) {
        Announcement info1 = (Announcement) o1;
        Announcement info2 = (Announcement) o2;
        return (info2.getNotice().getPostDate().compareTo(
                info1.getNotice().getPostDate()));
    }
}
