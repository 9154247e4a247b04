package com.cyvoria.cgg.data;

/**
 * A row of the announcement list: the notice, and flag, set when the row starts a new day.
 */
public class Announcement {

    private Notice notice;
    private boolean flag;

    public Notice getNotice() {
        return notice;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
