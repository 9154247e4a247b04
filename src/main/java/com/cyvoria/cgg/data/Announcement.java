package com.cyvoria.cgg.data;

/**
 * A row of the announcement list: the notice with its id and read state, and flag, set when the
 * row starts a new day.
 */
public class Announcement {

    private long id;
    private boolean noticeRead;
    private Notice notice;
    private boolean flag;

    public long getId() {
        return id;
    }

    public boolean isNoticeRead() {
        return noticeRead;
    }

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
