/*
 * Compares two objects cast to OutdoorHistoryInfo by record date, in reverse of the dates' own
 * compareTo order.
 */
package com.cyvoria.cgg.util;

import com.cyvoria.cgg.data.OutdoorHistoryInfo;

import java.util.Comparator;

public class OutdoorHistoryInfoComparator implements Comparator<Object> {

	public OutdoorHistoryInfoComparator() {

	}

	@Override
	public int compare(Object p1, Object p2) {
		OutdoorHistoryInfo outdoorHistoryInfo1 = (OutdoorHistoryInfo) p1;
		OutdoorHistoryInfo outdoorHistoryInfo2 = (OutdoorHistoryInfo) p2;
		// Comparing p2 with p1 reverses the order; other types throw ClassCastException.
		return outdoorHistoryInfo2.getRecordDate().compareTo(
		// 结果的正负决定升序还是降序
		         outdoorHistoryInfo1.getRecordDate());
	}
}
