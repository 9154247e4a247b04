/*
 * Mutable bean for one day's row, holding a parallel set of fields for each of the six punch
 * slots: display text, record text, abnormal bits, need flag, label and original record id. The
 * three constructors fill progressively more: nothing, only the date, or the date with the twelve
 * time strings. Everything else is set later through setters. compareTo looks only at date, and
 * equals is not overridden, so two records for the same day compare as 0 but are not equal.
 */
package com.cyvoria.cgg.data;

/**
 * One timesheet day: for each of the six punches (work in, lunch out, lunch in, work out, OT in,
 * OT out) the shown time ("HH:mm", "MISSED", or "" when not punched), the full record time, an
 * abnormal bit set, whether the punch is needed and the company's label for it. Records sort
 * newest day first, so a three-day list reads next day, today, previous day.
 */
public class TimeRecord implements Comparable<TimeRecord> {

    /**
     * compareTo compares this as a plain long, and the class never converts it. Any unit works as
     * long as every record in one list uses the same one.
     */
    private long date;
    /**
     * The display strings start as "" rather than null, so a blank day needs no null check. The
     * 13-argument constructor and the setters store whatever they are given, null included.
     */
    private String workIn = "";
    private String workOut = "";
    private String lunchIn = "";
    private String lunchOut = "";
    private String otIn = "";
    private String otOut = "";
    /**
     * Abnormal values default to 0, meaning no bit set. They are plain ints, and the class gives
     * no bit a meaning.
     */
    private int abnormalWorkIn;
    private int abnormalWorkOut;
    private int abnormalLunchIn;
    private int abnormalLunchOut;
    private int abnormalOtIn;
    private int abnormalOtOut;
    /**
     * The record strings also start as "" and are separate from the display strings, so setting
     * workIn leaves workInRecord unchanged.
     */
    private String workInRecord = "";
    private String workOutRecord = "";
    private String lunchInRecord = "";
    private String lunchOutRecord = "";
    private String otInRecord = "";
    private String otOutRecord = "";
    /**
     * shiftInstruction and the six labels start null, unlike the time strings, so callers must
     * check for null before using them.
     */
    private String shiftInstruction;
    /**
     * The need flags default to true, so a slot counts as needed until a setter clears it.
     */
    private boolean workInNeed = true;
    private boolean workOutNeed = true;
    private boolean lunchInNeed = true;
    private boolean lunchOutNeed = true;
    private boolean otInNeed = true;
    private boolean otOutNeed = true;
    private String workInLabel;
    private String workOutLabel;
    private String lunchInLabel;
    private String lunchOutLabel;
    private String otInLabel;
    private String otOutLabel;
    /**
     * Defaults to false. No setter here checks it, so any locking of a frozen day is left to
     * callers.
     */
    private boolean frozen;
    private long employmentId;
    private long companyId;
    /**
     * A separate text date, never derived from date or checked against it.
     */
    private String timeSheetDate;
    /**
     * Each original record id defaults to 0, and a slot that is never given an id keeps 0.
     */
    private long oriWorkInRecordId;
    private long oriWorkOutRecordId;
    private long oriLunchInRecordId;
    private long oriLunchOutRecordId;
    private long oriOtInRecordId;
    private long oriOtOutRecordId;
    /**
     * Defaults to false, and no method in this class reads it.
     */
    private boolean allowCrossDay;

    /**
     * A blank day: nothing punched, every punch needed, no labels.
     */
    public TimeRecord() {
    }

    /**
     * Sets only date. Everything else keeps the field defaults above: empty times, every slot
     * needed, no labels.
     */
    public TimeRecord(long date) {
        this.date = date;
    }

    /**
     * After date come six display strings and then six record strings, each run in the order
     * workIn, workOut, lunchIn, lunchOut, otIn, otOut. That is not the punch order in the class
     * comment (lunch out comes before lunch in there), so passing values in punch order puts them
     * in the wrong slots.
     */
    public TimeRecord(long date, String workIn, String workOut, String lunchIn, String lunchOut,
        String otIn, String otOut, String workInRecord, String workOutRecord, String lunchInRecord,
        String lunchOutRecord, String otInRecord, String otOutRecord) {
        // Need flags, abnormal bits, labels, ids and frozen are not parameters and keep their
        // defaults.
        this.date = date;
        this.workIn = workIn;
        this.workOut = workOut;
        this.lunchIn = lunchIn;
        this.lunchOut = lunchOut;
        this.otIn = otIn;
        this.otOut = otOut;
        this.workInRecord = workInRecord;
        this.workOutRecord = workOutRecord;
        this.lunchInRecord = lunchInRecord;
        this.lunchOutRecord = lunchOutRecord;
        this.otInRecord = otInRecord;
        this.otOutRecord = otOutRecord;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getWorkIn() {
        return workIn;
    }

    /**
     * No format check: any string, including null, replaces the "" default.
     */
    public void setWorkIn(String workIn) {
        this.workIn = workIn;
    }

    public String getWorkOut() {
        return workOut;
    }

    public void setWorkOut(String workOut) {
        this.workOut = workOut;
    }

    public String getLunchIn() {
        return lunchIn;
    }

    public void setLunchIn(String lunchIn) {
        this.lunchIn = lunchIn;
    }

    public String getLunchOut() {
        return lunchOut;
    }

    public void setLunchOut(String lunchOut) {
        this.lunchOut = lunchOut;
    }

    public String getOtIn() {
        return otIn;
    }

    public void setOtIn(String otIn) {
        this.otIn = otIn;
    }

    public String getOtOut() {
        return otOut;
    }

    public void setOtOut(String otOut) {
        this.otOut = otOut;
    }

    public int getAbnormalWorkIn() {
        return abnormalWorkIn;
    }

    public void setAbnormalWorkIn(int abnormalWorkIn) {
        this.abnormalWorkIn = abnormalWorkIn;
    }

    public int getAbnormalWorkOut() {
        return abnormalWorkOut;
    }

    public void setAbnormalWorkOut(int abnormalWorkOut) {
        this.abnormalWorkOut = abnormalWorkOut;
    }

    public int getAbnormalLunchIn() {
        return abnormalLunchIn;
    }

    public void setAbnormalLunchIn(int abnormalLunchIn) {
        this.abnormalLunchIn = abnormalLunchIn;
    }

    public int getAbnormalLunchOut() {
        return abnormalLunchOut;
    }

    public void setAbnormalLunchOut(int abnormalLunchOut) {
        this.abnormalLunchOut = abnormalLunchOut;
    }

    public int getAbnormalOtIn() {
        return abnormalOtIn;
    }

    public void setAbnormalOtIn(int abnormalOtIn) {
        this.abnormalOtIn = abnormalOtIn;
    }

    public int getAbnormalOtOut() {
        return abnormalOtOut;
    }

    public void setAbnormalOtOut(int abnormalOtOut) {
        this.abnormalOtOut = abnormalOtOut;
    }

    public String getWorkInRecord() {
        return workInRecord;
    }

    /**
     * The record setters never touch the matching display string, so keep the two in step when
     * changing one.
     */
    public void setWorkInRecord(String workInRecord) {
        this.workInRecord = workInRecord;
    }

    public String getWorkOutRecord() {
        return workOutRecord;
    }

    public void setWorkOutRecord(String workOutRecord) {
        this.workOutRecord = workOutRecord;
    }

    public String getLunchInRecord() {
        return lunchInRecord;
    }

    public void setLunchInRecord(String lunchInRecord) {
        this.lunchInRecord = lunchInRecord;
    }

    public String getLunchOutRecord() {
        return lunchOutRecord;
    }

    public void setLunchOutRecord(String lunchOutRecord) {
        this.lunchOutRecord = lunchOutRecord;
    }

    public String getOtInRecord() {
        return otInRecord;
    }

    public void setOtInRecord(String otInRecord) {
        this.otInRecord = otInRecord;
    }

    public String getOtOutRecord() {
        return otOutRecord;
    }

    public void setOtOutRecord(String otOutRecord) {
        this.otOutRecord = otOutRecord;
    }

    public String getShiftInstruction() {
        return shiftInstruction;
    }

    public void setShiftInstruction(String shiftInstruction) {
        this.shiftInstruction = shiftInstruction;
    }

    /**
     * Returns true unless setWorkInNeed(false) was called, even on a blank day.
     */
    public boolean isWorkInNeed() {
        return workInNeed;
    }

    public void setWorkInNeed(boolean workInNeed) {
        this.workInNeed = workInNeed;
    }

    public boolean isWorkOutNeed() {
        return workOutNeed;
    }

    public void setWorkOutNeed(boolean workOutNeed) {
        this.workOutNeed = workOutNeed;
    }

    public boolean isLunchInNeed() {
        return lunchInNeed;
    }

    public void setLunchInNeed(boolean lunchInNeed) {
        this.lunchInNeed = lunchInNeed;
    }

    public boolean isLunchOutNeed() {
        return lunchOutNeed;
    }

    public void setLunchOutNeed(boolean lunchOutNeed) {
        this.lunchOutNeed = lunchOutNeed;
    }

    public boolean isOtInNeed() {
        return otInNeed;
    }

    public void setOtInNeed(boolean otInNeed) {
        this.otInNeed = otInNeed;
    }

    public boolean isOtOutNeed() {
        return otOutNeed;
    }

    public void setOtOutNeed(boolean otOutNeed) {
        this.otOutNeed = otOutNeed;
    }

    public String getWorkInLabel() {
        return workInLabel;
    }

    public void setWorkInLabel(String workInLabel) {
        this.workInLabel = workInLabel;
    }

    public String getWorkOutLabel() {
        return workOutLabel;
    }

    public void setWorkOutLabel(String workOutLabel) {
        this.workOutLabel = workOutLabel;
    }

    public String getLunchInLabel() {
        return lunchInLabel;
    }

    public void setLunchInLabel(String lunchInLabel) {
        this.lunchInLabel = lunchInLabel;
    }

    public String getLunchOutLabel() {
        return lunchOutLabel;
    }

    public void setLunchOutLabel(String lunchOutLabel) {
        this.lunchOutLabel = lunchOutLabel;
    }

    public String getOtInLabel() {
        return otInLabel;
    }

    public void setOtInLabel(String otInLabel) {
        this.otInLabel = otInLabel;
    }

    public String getOtOutLabel() {
        return otOutLabel;
    }

    public void setOtOutLabel(String otOutLabel) {
        this.otOutLabel = otOutLabel;
    }

    /**
     * Only reports the flag. Setters keep working on a frozen record.
     */
    public boolean isFrozen() {
        return frozen;
    }

    public void setFrozen(boolean frozen) {
        this.frozen = frozen;
    }

    public long getEmploymentId() {
        return employmentId;
    }

    public void setEmploymentId(long employmentId) {
        this.employmentId = employmentId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getTimeSheetDate() {
        return timeSheetDate;
    }

    public void setTimeSheetDate(String timeSheetDate) {
        this.timeSheetDate = timeSheetDate;
    }

    /**
     * Returns 0 for a slot that was never given an id.
     */
    public long getOriWorkInRecordId() {
        return oriWorkInRecordId;
    }

    public void setOriWorkInRecordId(long oriWorkInRecordId) {
        this.oriWorkInRecordId = oriWorkInRecordId;
    }

    public long getOriWorkOutRecordId() {
        return oriWorkOutRecordId;
    }

    public void setOriWorkOutRecordId(long oriWorkOutRecordId) {
        this.oriWorkOutRecordId = oriWorkOutRecordId;
    }

    public long getOriLunchInRecordId() {
        return oriLunchInRecordId;
    }

    public void setOriLunchInRecordId(long oriLunchInRecordId) {
        this.oriLunchInRecordId = oriLunchInRecordId;
    }

    public long getOriLunchOutRecordId() {
        return oriLunchOutRecordId;
    }

    public void setOriLunchOutRecordId(long oriLunchOutRecordId) {
        this.oriLunchOutRecordId = oriLunchOutRecordId;
    }

    public long getOriOtInRecordId() {
        return oriOtInRecordId;
    }

    public void setOriOtInRecordId(long oriOtInRecordId) {
        this.oriOtInRecordId = oriOtInRecordId;
    }

    public long getOriOtOutRecordId() {
        return oriOtOutRecordId;
    }

    public void setOriOtOutRecordId(long oriOtOutRecordId) {
        this.oriOtOutRecordId = oriOtOutRecordId;
    }

    public boolean isAllowCrossDay() {
        return allowCrossDay;
    }

    /**
     * Stored for callers only. Sorting and every other method here ignore it.
     */
    public void setAllowCrossDay(boolean allowCrossDay) {
        this.allowCrossDay = allowCrossDay;
    }

    /**
     * Ties are possible: two records with the same date compare as 0 whatever their punches, so a
     * TreeSet keeps only one of them.
     */
    @Override
    public int compareTo(TimeRecord another) {
        // The arguments are reversed so that larger dates sort first. With dates 3, 2 and 1 (next
        // day, today, previous day), comparing the record dated 2 with the one dated 3 gives
        // Long.compare(3, 2) = 1, so 2 sorts after 3. Long.compare also avoids the overflow that
        // subtracting and casting to int could cause.
        return Long.compare(another.date, date);
    }
}
