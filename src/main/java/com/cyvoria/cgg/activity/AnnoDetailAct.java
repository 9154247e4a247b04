/*
 * Shows one announcement passed in through the launching intent and, when the caller says it has
 * not been read yet, reports it as read to the server on a background thread. onCreate inflates
 * the layout and wires the two clickable views, then fills the text from the intent extras. The
 * back view closes the screen and the delete view only shows a short toast.
 */
package com.cyvoria.cgg.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.data.Notice;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.view.AlignTextView;

public class AnnoDetailAct extends Activity implements View.OnClickListener {

    private TextView title;
    private TextView delete;
    private TextView contentTitle;
    private AlignTextView content;
    private ImageView back;

    private Notice notice;
    private boolean noticeRead;
    private long id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_anno_detail);
        initView();
        showData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title);
        delete = (TextView) findViewById(R.id.delete);
        contentTitle = (TextView) findViewById(R.id.contentTitle);
        content = (AlignTextView) findViewById(R.id.content);
        back = (ImageView) findViewById(org.opencv.R.id.back);

        delete.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    private void showData() {
        notice = (Notice) getIntent().getParcelableExtra("notice");
        // A missing noticeRead extra counts as unread, so the mark-read request is then sent.
        noticeRead = getIntent().getBooleanExtra("noticeRead", false);
        title.setText(R.string.announcement);
        contentTitle.setText(notice.getName());
        content.setText(notice.getContent());

        if (!noticeRead) {
            // The id extra is read only on this path and defaults to 0 when absent; it is stored
            // in a field before start() so the thread, which reads it in run(), sees the value.
            id = getIntent().getLongExtra("id", 0);
            new markAccouncementReadThread().start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case org.opencv.R.id.back:
                finish();
                break;
            case R.id.delete:
                MyToast.makeTextImmediately(AnnoDetailAct.this, "delete", Toast.LENGTH_SHORT);
                break;

            default:
                break;
        }
    }

    /**
     * Keeps the network call off the main thread; its result is ignored and nothing on screen
     * changes afterwards.
     */
    private class markAccouncementReadThread extends Thread {

        @Override
        public void run() {
            super.run();
            HttpUtil.markAccouncementRead(id);
        }

    }

}
