/*
 * Shows one notice handed over in the launching intent. onCreate inflates the layout, initViews
 * finds the title, content, delete and back views and registers the activity as click handler, and
 * bindNotice then fills those views from the intent extras. If the intent does not flag the notice
 * as already read, the notice id is read and a background thread passes it to
 * TokenHelper.markNoticeRead. Back closes the screen, while delete only shows a short toast.
 */
package com.cyvoria.cgg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.R;

import com.cyvoria.cgg.data.Notice;
import com.cyvoria.cgg.helper.TokenHelper;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.view.AlignTextView;

public class AnnoDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private TextView deleteView;
    private TextView contentTitleView;
    private AlignTextView contentView;
    private ImageView backView;

    private Notice notice;
    private long noticeId;
    /**
     * Taken from the noticeRead extra with a default of false, so an intent without that extra
     * leads to the mark-read call.
     */
    private boolean noticeRead;

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        deleteView = (TextView) findViewById(com.cyvoria.cgg.staff.R.id.delete);
        contentTitleView = (TextView) findViewById(com.cyvoria.cgg.staff.R.id.contentTitle);
        contentView = (AlignTextView) findViewById(com.cyvoria.cgg.staff.R.id.content);
        backView = (ImageView) findViewById(com.cyvoria.cgg.staff.R.id.back);

        deleteView.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    private void bindNotice() {
        // Must run after initViews because it writes into the views found there; without a notice
        // parcel under notice this field stays null and the getName call below throws.
        notice = getIntent().getParcelableExtra("notice");
        noticeRead = getIntent().getBooleanExtra("noticeRead", false);

        titleView.setText(com.cyvoria.cgg.staff.R.string.announcement);
        contentTitleView.setText(notice.getName());
        contentView.setText(notice.getContent());

        if (!noticeRead) {
            // A missing id extra falls back to 0, which is passed on unchanged. The value is
            // stored before start(), so the new thread sees it.
            noticeId = getIntent().getLongExtra("id", 0);
            // Reports the notice as read in the background.
            new MarkReadThread().start();
        }
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case com.cyvoria.cgg.staff.R.id.back:
                finish();
                break;
            case com.cyvoria.cgg.staff.R.id.delete:
                ToastUtil.show(this, "delete", Toast.LENGTH_SHORT);
                break;
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.cyvoria.cgg.staff.R.layout.act_anno_detail);

        initViews();
        bindNotice();
    }

    /**
     * A non-static inner class, so run() reads noticeId from the enclosing activity; the network
     * call stays off the main thread.
     */
    private class MarkReadThread extends Thread {
        @Override public void run() {
            super.run();
            if (TokenHelper.markNoticeRead(noticeId)) {

            }
        }
    }
}
