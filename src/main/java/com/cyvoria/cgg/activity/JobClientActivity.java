/*
 * Collects a client's rating, comment, optional email and drawn signature for a job, starting from
 * the JobDetail passed in the intent. The confirm button reads the inputs, shows a progress dialog
 * and starts a worker thread. The thread saves a JobClientSignature to the local database and
 * posts message 80 to a UI-thread handler, which writes the same values back into the JobDetail
 * and returns it as the activity result. After posting, the thread uploads pending data when a
 * network is available. The signature image comes back from SignatureActivity, and flags on the
 * JobDetail lock the widgets the client may not edit.
 */
package com.cyvoria.cgg.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.data.JobClientSignature;
import com.cyvoria.cgg.data.JobDetail;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

public class JobClientActivity extends BaseActivity {

    /**
     * Request code for SignatureActivity, matched in onActivityResult to pick up the drawn
     * signature.
     */
    public static final int REQUEST_SIGN = 0x02;

    private JobDetail jobDetail;
    /**
     * These ids default to 0 when the extra is absent and go unchanged into the saved
     * JobClientSignature.
     */
    private long jobOrderId;
    private long employmentId;
    private long companyId;
    /**
     * Starts at the job's stored rating and changes only through the rating bar listener; the
     * worker thread reads it when saving.
     */
    private float clientRating;

    private RatingBar mRatingBar;
    private EditText etComment;
    private String clientComment;
    /**
     * Set by the radio group; when it is false at save time, clientEmail is stored as an empty
     * string.
     */
    private boolean emailNeeded;
    private LinearLayout llEmail;
    private RadioButton rbYes;
    private RadioButton rbNo;
    private EditText etEmail;
    private String clientEmail;
    private ImageView ivSignature;

    /**
     * Stays empty until a signature comes back from SignatureActivity, so saving without signing
     * stores "".
     */
    private String encodedImage = "";
    private static final String TAG = JobClientActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_job_client);
        // initData must run first because initView reads jobDetail straight away.
        initData();
        initView();
    }

    private void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        jobDetail = (JobDetail) bundle.getSerializable("jobDetail");
        jobOrderId = intent.getLongExtra("jobOrderId", 0);
        employmentId = intent.getLongExtra("employmentId", 0);
        companyId = intent.getLongExtra("companyId", 0);
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.client_signature));


        TextView tvNO = findViewById(R.id.tv_no);
        tvNO.setText(jobDetail.getJobNo());
        TextView tvType = findViewById(R.id.tv_type);
        tvType.setText(jobDetail.getJobType());
        TextView tvDesc = findViewById(R.id.tv_desc);
        tvDesc.setText(jobDetail.getJobDesc());
        TextView tvCustom = findViewById(R.id.tv_name);
        tvCustom.setText(jobDetail.getClientName());

        mRatingBar = findViewById(R.id.ratingBar);
        clientRating = jobDetail.getClientRating();
        mRatingBar.setRating(clientRating);
        mRatingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> clientRating = rating);
        etComment = findViewById(R.id.et_comment);
        etComment.setText(jobDetail.getClientComment());
        // While the comment holds more than 10 lines, the parent is stopped from intercepting
        // touches so the text box scrolls itself; shorter text lets the page scroll. Returning
        // false lets the EditText handle the touch as usual.
        etComment.setOnTouchListener((v, event) -> {
            v.getParent().requestDisallowInterceptTouchEvent(etComment.getLineCount() > 10);
            return false;
        });

        llEmail = findViewById(R.id.email_layout);
        etEmail = findViewById(R.id.et_email);
        etEmail.setText(jobDetail.getClientEmail());
        RadioGroup radioGroup = findViewById(R.id.rg_radioGroup);
        rbYes = findViewById(R.id.rb_yes);
        rbNo = findViewById(R.id.rb_no);
        // The initial radio state follows the job. The listener is attached afterwards, so this
        // set-up does not trigger it and the layout is shown or hidden explicitly here.
        // emailNeeded already defaults to false, so the else branch leaves it alone.
        if (jobDetail.isClientEmailNeeded()) {
            emailNeeded = true;
            radioGroup.check(rbYes.getId());
            showEmailLayout();
        } else {
            radioGroup.check(rbNo.getId());
            hideEmailLayout();
        }
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == rbYes.getId()) {
                emailNeeded = true;
                showEmailLayout();
            } else if (checkedId == rbNo.getId()) {
                emailNeeded = false;
                hideEmailLayout();
            }
        });

        Button btCancel = findViewById(R.id.bt_cancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Button btSure = findViewById(R.id.bt_sure);
        btSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is read only at confirm time, and EmojiUtil converts emoji before
                // the value is stored and returned.
                clientComment = etComment.getText().toString();
                clientComment = EmojiUtil.tranEmojiToUnicode(clientComment);
                if (emailNeeded) {
                    clientEmail = etEmail.getText().toString();
                } else {
                    clientEmail = "";
                }
                // The progress dialog stays up until the handler receives message 80, 66 or 81.
                DialogUtil.showCustomProgressDialog(JobClientActivity.this, getString(R.string.saving));
                new ClientSignsJobThread().start();
            }
        });

        ivSignature = findViewById(R.id.iv_signature);
        ivSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(JobClientActivity.this, SignatureActivity.class);
                startActivityForResult(intent, REQUEST_SIGN);
            }
        });

        // Runs last, after the initial values and listeners are in place, so the job's edit flags
        // can lock the finished widgets.
        controlWidgetStatus();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_SIGN == requestCode && RESULT_OK == resultCode) {
            // The decoded bitmap is shown at full size, but the stored copy is first scaled by
            // scaleBitmap with 320 and then re-encoded into encodedImage.
            final Bitmap bmp = ToolUtil.stringToBitmap(data.getStringExtra("encodedImage"), this, R.drawable.signature);
            ivSignature.setImageBitmap(bmp);
            encodedImage = BitmapUtil.bitmap2Utf8String(BitmapUtil.scaleBitmap(bmp, 320));
        }
    }


    private void showEmailLayout() {
        llEmail.setVisibility(View.VISIBLE);
    }

    private void hideEmailLayout() {
        llEmail.setVisibility(View.GONE);
    }

    /**
     * Each edit flag that is false locks one widget. The rating bar becomes indicator-only, so it
     * still shows the rating but cannot be changed.
     */
    private void controlWidgetStatus() {
        // control Rating
        if (!jobDetail.isEditClientRating()) {
            mRatingBar.setIsIndicator(true);
        }
        // control comment
        if (!jobDetail.isEditClientComment()) {
            etComment.setBackgroundResource(R.drawable.bt_unclick_shape);
            etComment.setEnabled(false);
            // The locked comment box gets the unclickable background with white text.
            etComment.setTextColor(0xFFFFFFFF);
        }
        // control signature
        if (!jobDetail.isEditClientSignature()) {
            ivSignature.setEnabled(false);
        }
        // control email required
        if (!jobDetail.isEditClientEmailNeeded()) {
            rbYes.setEnabled(false);
            rbNo.setEnabled(false);
        }
        // control email address
        if (!jobDetail.isEditClientEmailAddress()) {
            etEmail.setEnabled(false);
        }
    }

    /**
     * Runs on the UI thread, so the worker thread posts message codes here instead of touching
     * views itself.
     */
    private final Handler mHandler = new SoftHandler<JobClientActivity>(this, new SoftHandler.MessageHandler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 80 is sent once the local insert is done. clientRating keeps the job's
                // stored rating if the bar was never touched.
                case 80:
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.saved), Toast.LENGTH_SHORT);

                    // back to PunchCard Activity
                    jobDetail.setClientRating(clientRating);
                    jobDetail.setClientComment(clientComment);
                    jobDetail.setEncodedSignature(encodedImage);
                    jobDetail.setClientEmailNeeded(emailNeeded);
                    jobDetail.setClientEmail(clientEmail);
                    jobDetail.setSigned(true);
                    // The caller receives the updated JobDetail under the "jobDetail" key, with
                    // signed set to true.
                    Intent intent = new Intent();
                    intent.putExtra("jobDetail", jobDetail);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 66:
                    // The network-failure and save-failure codes only close the dialog and show a
                    // toast, leaving the screen open for another try.
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                    break;
                case 81:
                    DialogUtil.hideCustomProgressDialog();
                    ToastUtil.makeTextImmediately(getString(R.string.save_fail), Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    });

    /**
     * Reads the fields the confirm handler set just before start(); starting the thread makes
     * those writes visible to it.
     */
    private class ClientSignsJobThread extends Thread {

        @Override
        public void run() {
            super.run();
            // The signature is saved with the "JPG" format label and the email captured at confirm
            // time.
            JobClientSignature jobSignature = new JobClientSignature(employmentId, companyId, jobOrderId, clientRating, clientComment, encodedImage, "JPG", emailNeeded, clientEmail);
            DataBaseService.getInstance().insertJobSignature(jobSignature);
            // The success message is sent straight after the local insert and before any upload,
            // so the screen closes without waiting for the network.
            mHandler.sendEmptyMessage(80);
            // Uploading is skipped when there is no network. On interruption the thread logs the
            // error and restores its interrupt flag.
            if (ToolUtil.checkNetworkState(JobClientActivity.this)) {
                try {
                    DealPunchCard.uploadData();
                } catch (InterruptedException error) {
                    Log.d(TAG, error.getMessage() == null ? error.toString() : error.getMessage());
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

}
