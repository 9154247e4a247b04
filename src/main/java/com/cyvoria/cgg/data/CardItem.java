package com.cyvoria.cgg.data;

import android.content.Context;

import com.cyvoria.cgg.staff.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a time card: a single punch of a TimeRecord. Rows come in the fixed order work in,
 * lunch out, lunch in, work out, OT in, OT out, which the screens map back to card types and
 * record ids by position.
 */
public class CardItem {

    private final String cardType;
    private final String title;
    private final String time;
    private final String record;
    private final int abnormal;
    private final boolean need;
    private final long date;

    private CardItem(String cardType, String title, String time, String record, int abnormal,
        boolean need, long date) {
        this.cardType = cardType;
        this.title = title;
        this.time = time;
        this.record = record;
        this.abnormal = abnormal;
        this.need = need;
        this.date = date;
    }

    /**
     * The six rows of timeRecord. A null record gives six unpunched, needed rows. A title is the
     * company's label when it has one, else the punch's own name.
     */
    public static List<CardItem> getFromTimeRecord(TimeRecord timeRecord, Context context) {
        TimeRecord tr = timeRecord == null ? new TimeRecord() : timeRecord;
        long date = tr.getDate();
        List<CardItem> items = new ArrayList<>();
        items.add(create("WORK_IN", title(tr.getWorkInLabel(), R.string.work_in, context),
                tr.getWorkIn(), tr.getWorkInRecord(), tr.getAbnormalWorkIn(), tr.isWorkInNeed(), date));
        items.add(create("LUNCH_OUT", title(tr.getLunchOutLabel(), R.string.lunch_out, context),
                tr.getLunchOut(), tr.getLunchOutRecord(), tr.getAbnormalLunchOut(), tr.isLunchOutNeed(), date));
        items.add(create("LUNCH_IN", title(tr.getLunchInLabel(), R.string.lunch_in, context),
                tr.getLunchIn(), tr.getLunchInRecord(), tr.getAbnormalLunchIn(), tr.isLunchInNeed(), date));
        items.add(create("WORK_OUT", title(tr.getWorkOutLabel(), R.string.work_out, context),
                tr.getWorkOut(), tr.getWorkOutRecord(), tr.getAbnormalWorkOut(), tr.isWorkOutNeed(), date));
        items.add(create("OT_IN", title(tr.getOtInLabel(), R.string.ot_in, context),
                tr.getOtIn(), tr.getOtInRecord(), tr.getAbnormalOtIn(), tr.isOtInNeed(), date));
        items.add(create("OT_OUT", title(tr.getOtOutLabel(), R.string.ot_out, context),
                tr.getOtOut(), tr.getOtOutRecord(), tr.getAbnormalOtOut(), tr.isOtOutNeed(), date));
        return items;
    }

    private static String title(String label, int defaultTitle, Context context) {
        return isBlank(label) ? context.getString(defaultTitle) : label;
    }

    /**
     * The server's JSON null arrives as the text "null"; both mean not punched.
     */
    private static CardItem create(String cardType, String title, String time, String record,
        int abnormal, boolean need, long date) {
        return new CardItem(cardType, title, isBlank(time) ? "" : time, isBlank(record) ? "" : record,
                abnormal, need, date);
    }

    private static boolean isBlank(String value) {
        return value == null || value.isEmpty() || "null".equals(value);
    }

    public String getCardType() {
        return cardType;
    }

    public String getTitle() {
        return title;
    }

    /**
     * "HH:mm", "MISSED", or "" when not punched.
     */
    public String getTime() {
        return time;
    }

    /**
     * The full record time of the punch, or "".
     */
    public String getRecord() {
        return record;
    }

    /**
     * Abnormal bits: 1 no work spot, 2 out of order, 4 no location, 16 punched again.
     */
    public int getAbnormal() {
        return abnormal;
    }

    public boolean isNeed() {
        return need;
    }

    /**
     * Start of the timesheet day, epoch ms.
     */
    public long getDate() {
        return date;
    }

    public boolean isPunched() {
        return !time.isEmpty();
    }
}
