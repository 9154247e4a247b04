/*
 * Shows one job order's details for the signed-in employee and lets them punch start and end
 * times, edit remarks and open client sign-off. onCreate reads the job and employment ids from a
 * push payload or from intent extras, then starts two worker threads: one loads the job detail and
 * the other loads work spots and face-recognition settings. Worker threads post numbered messages
 * to mHandler, and it updates the widgets on the main thread. The punch and client screens are
 * started for a result, and their results are written back into jobDetail and the time labels.
 * Pending punch data in DealPunchCard controls an upload icon and a repeating timer that hides the
 * icon once nothing is left to send.
 */
package com.cyvoria.cgg.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Company;
import com.cyvoria.cgg.data.JobDetail;
import com.cyvoria.cgg.data.JobRemark;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.data.WorkSpotInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.push.PushUtil;
import com.cyvoria.cgg.service.DealPunchCard;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.RSAUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends BaseActivity
{
    private static final String TAG = JobDetailActivity.class.getName();

    /**
     * Request code for the CALL_PHONE runtime permission, matched in onRequestPermissionsResult.
     * It shares the value 11 with REQUEST_CODE_PUNCH without clashing, because permission results
     * and activity results arrive through different callbacks.
     */
    private static final int MY_PERMISSIONS_CALL_PHONE = 11;

    /**
     * Card type passed to the punch screen and kept in cardType, so onActivityResult knows which
     * time label the returned punch belongs to.
     */
    private static final String CARD_TYPE_START = "START";
    private static final String CARD_TYPE_END = "END";

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell a client
     * sign-off result from a punch result.
     */
    public static final int REQUEST_CODE_CLIENT = 10;
    public static final int REQUEST_CODE_PUNCH = 11;

    private Company company;

    private long jobOrderId;
    /**
     * Employment the job belongs to, read from the intent or push payload. It stays 0 if parsing
     * fails or the extra is absent.
     */
    private long jobEmploymentId;
    /**
     * The signed-in employee's employment id. Controls are enabled and contact links wired only
     * when it equals jobEmploymentId.
     */
    private long myEmploymentId;
    private long employeeId;
    private long companyId;

    /**
     * Assigned on GetJobDetailThread and read on the main thread after message 76. It is replaced
     * entirely by the object the client screen returns.
     */
    private JobDetail jobDetail;

    private Button btnStart;
    private Button btnEnd;
    private Button btnSignature;
    private Button btnSave;
    private EditText etRemarks;

    /**
     * Set from the loaded raw dates in updateView or after a successful punch. While true, the
     * matching button asks for confirmation before opening the punch screen again.
     */
    private boolean hasPunchStart;
    private boolean hasPunchEnd;

    private TextView tvStartTime;
    private TextView tvEndTime;
    private ProgressBar progressBar;

    /**
     * Set in onDestroy. Queued handler messages are then dropped, and the work-spot thread stops
     * before saving settings.
     */
    private boolean isDestroy;

    /**
     * Text last submitted from this screen, in the form EmojiUtil.tranEmojiToUnicode produces.
     * Save compares the field against it to detect an unmodified remark.
     */
    private String remarks = "";
    /**
     * Set by intent2PunchAct just before the punch screen opens. It is read back when that screen
     * returns, to route the time to start or end.
     */
    private String cardType = "";

    /**
     * Filled by GetWorkSpotsAndFrSettingThread from the server or the local database, then handed
     * to the punch screen. If the punch screen opens before the thread assigns it, null is passed.
     */
    private ArrayList<WorkSpotInfo> workSpotInfos;

    private Timer timer;
    private TimerTask task;
    private ImageView ivUpload;

    /**
     * Used by message 73 once nothing is pending, and by uploadData before an upload starts. The
     * timer has no reason to poll during an upload.
     */
    private void hideUploadAndCancelTimer()
    {
        ivUpload.clearAnimation();
        ivUpload.setVisibility(View.GONE);
        cancelTimer();
    }

    /**
     * Cancels any running timer first, so at most one polling task exists. Because cancelTimer
     * nulls timer, a fresh Timer is always created here.
     */
    private void startTimer()
    {
        cancelTimer();

        if (timer == null)
        {
            timer = new Timer();
        }

        task = getNewTimerTask();

        // First check after 1 s, then every 5 s until cancelled.
        timer.schedule(task, 1000, 5000);
    }

    /**
     * Both references are nulled because a cancelled java.util.Timer cannot schedule new tasks.
     * startTimer relies on the null to build a new one.
     */
    private void cancelTimer()
    {
        if (task != null)
        {
            task.cancel();
            task = null;
        }

        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Runs on the Timer's background thread and touches no views. When DealPunchCard reports
     * nothing pending, it posts 73 so the main thread hides the icon and stops this timer.
     */
    private TimerTask getNewTimerTask()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                if (!DealPunchCard.hasPunchData())
                {
                    mHandler.sendEmptyMessage(73);
                }
            }
        };
    }

    /**
     * initData runs before initView, but the messages its threads send are handled on the main
     * thread only after onCreate returns. By then every view field has been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_job_detail);

        initData();
        initView();
    }

    /**
     * Reads the user and company from the application object. Work then depends on how the
     * activity was started: a push payload carries a JSON string, and a normal start carries long
     * extras.
     */
    private void initData()
    {
        UserInfo userInfo = EmployeeApplication.getInstance().getUserInfo();

        company = EmployeeApplication.getInstance().getCompany();
        companyId = company.getCompanyId();

        employeeId = userInfo.getId();
        myEmploymentId = company.getId();

        if (PushUtil.isStartByPush(getIntent()))
        {
            Bundle bundle = getIntent().getExtras();
            // A parse failure is only logged. The ids keep what was assigned before the failure,
            // for example jobOrderId set and jobEmploymentId left at 0 when "employmentId" is
            // missing.
            try
            {
                String jsonString = bundle.getString("jsonString");
                JSONObject object = new JSONObject(jsonString);
                jobOrderId = object.getLong("jobId");
                jobEmploymentId = object.getLong("employmentId");
            }
            catch (Exception e)
            {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
        else
        {
            jobOrderId = getIntent().getLongExtra("jobOrderId", 0);
            jobEmploymentId = getIntent().getLongExtra("employmentId", 0);
        }

        // Dismissed by message 66, 76 or 77, which GetJobDetailThread sends. Its token-timeout and
        // no-employment returns send no message.
        DialogUtil.showCustomProgressDialog(this, getString(R.string.loading));

        // The two threads run concurrently. Only the job-detail thread reports back to the UI.
        new GetJobDetailThread().start();
        new GetWorkSpotsAndFrSettingThread().start();

        // Defers the pending-data check to the main loop. onResume posts the same check, so on a
        // fresh start 70 can arrive twice, and startTimer's cancel-first step leaves a single
        // timer.
        mHandler.post(() ->
        {
            if (DealPunchCard.hasPunchData())
            {
                mHandler.sendEmptyMessage(70);
            }
        });
    }

    private void initView()
    {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        TextView titleTv = findViewById(R.id.title);
        titleTv.setText(getString(R.string.job_detail));

        btnSignature = findViewById(R.id.bt_signature);
        btnSignature.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An already signed job asks for confirmation before the client screen is opened
                // again.
                if (jobDetail.isSigned())
                {
                    dialogOfReSign(getString(R.string.sure_to_resign), getString(R.string._continue),
                            getString(R.string.cancel));
                }
                else
                {
                    intent2JodClient();
                }
            }
        });

        btnSave = findViewById(R.id.bt_save);

        btnSave.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current text is converted the same way remarks was stored, so retyping the
                // same remark is reported as not modified instead of being saved again.
                if (remarks.equals(EmojiUtil.tranEmojiToUnicode(etRemarks.getText().toString())))
                {
                    ToastUtil.makeTextImmediately(getString(R.string.not_modified), Toast.LENGTH_SHORT);
                    return;
                }

                remarks = etRemarks.getText().toString();
                remarks = EmojiUtil.tranEmojiToUnicode(remarks);
                // Emptiness is checked after the conversion. remarks has already been overwritten
                // at this point even though nothing is saved.
                if (remarks == null || remarks.isEmpty())
                {
                    ToastUtil.makeTextImmediately(getString(R.string.input_remarks), Toast.LENGTH_LONG);
                    return;
                }

                DialogUtil.showCustomProgressDialog(JobDetailActivity.this, getString(R.string.saving));
                // The remark goes to the local database first. The thread then reports success and
                // tries to upload pending data, or shows the upload icon when offline.
                JobRemark jobRemark = new JobRemark(jobEmploymentId, companyId, jobOrderId, remarks);
                DataBaseService.getInstance().insertJobRemark(jobRemark);

                new SaveJobRemarksThread().start();
            }
        });

        btnStart = findViewById(R.id.bt_start);
        btnStart.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A start time already exists, so replacing it needs confirmation. Otherwise the
                // punch screen opens directly.
                if (hasPunchStart)
                {
                    dialogOfPunchCard(getString(R.string.replace_start_time), getString(R.string._continue),
                            getString(R.string.cancel), CARD_TYPE_START);
                }
                else
                {
                    intent2PunchAct(CARD_TYPE_START);
                }
            }
        });

        btnEnd = findViewById(R.id.bt_end);
        btnEnd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (hasPunchEnd)
                {
                    dialogOfPunchCard(getString(R.string.replace_end_time), getString(R.string._continue),
                            getString(R.string.cancel), CARD_TYPE_END);
                }
                else
                {
                    intent2PunchAct(CARD_TYPE_END);
                }
            }
        });

        etRemarks = (EditText) findViewById(R.id.et_remarks);
        // Once the text runs past 10 lines, the parent is asked not to intercept touches so the
        // field can scroll its own content. Returning false keeps the EditText's normal touch
        // handling.
        etRemarks.setOnTouchListener((v, event) ->
        {
            if (etRemarks.getLineCount() > 10)
            {
                v.getParent().requestDisallowInterceptTouchEvent(true);
            }
            else
            {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }

            return false;
        });
        tvStartTime = (TextView) findViewById(R.id.tv_startTime);
        tvEndTime = (TextView) findViewById(R.id.tv_endTime);

        ivUpload = (ImageView) findViewById(R.id.iv_upload);
        // Tapping the upload icon retries sending pending punch data by hand.
        ivUpload.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                uploadData();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    /**
     * Only ever enables the button, and only when the job allows editing client feedback. Callers
     * invoke it once an end time exists.
     */
    private void enableSignatureButton()
    {
        if (jobDetail.isEditClientFeedback())
        {
            btnSignature.setEnabled(true);
            btnSignature.setBackgroundResource(R.drawable.bt_green_shape);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        isDestroy = true;
        // Stops the Timer thread. Worker threads that are already running continue, and their
        // messages are then dropped by the isDestroy check.
        cancelTimer();
    }

    /**
     * When offline, only a toast is shown and the icon stays. When online, the icon and timer are
     * cleared first. With pending data, SendPunchCardDataThread later posts 71 or 72. Without it,
     * the progress bar is shown for one second and then hidden.
     */
    private void uploadData()
    {
        if (ToolUtil.checkNetworkState(JobDetailActivity.this))
        {
            progressBar.setVisibility(View.VISIBLE);
            hideUploadAndCancelTimer();

            if (DealPunchCard.hasPunchData())
            {
                new SendPunchCardDataThread().start();
            }
            else
            {
                mHandler.postDelayed(() ->
                {
                    progressBar.setVisibility(View.GONE);
                }, 1000);
            }
        }
        else
        {
            ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Sends the current jobDetail to the client screen. A RESULT_OK reply replaces jobDetail with
     * the returned copy.
     */
    private void intent2JodClient()
    {
        Intent intent = new Intent(this, JobClientActivity.class);
        intent.putExtra("jobDetail", jobDetail);
        intent.putExtra("jobOrderId", jobOrderId);
        intent.putExtra("employmentId", jobEmploymentId);
        intent.putExtra("companyId", companyId);
        startActivityForResult(intent, REQUEST_CODE_CLIENT);
    }

    private void intent2Email()
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + jobDetail.getClientEmail()));

        // A mail app is checked for with ToolUtil.checkIntentExit before starting, and a toast is
        // shown when none is found.
        if (ToolUtil.checkIntentExit(intent, JobDetailActivity.this))
        {
            startActivity(intent);
        }
        else
        {
            ToastUtil.makeTextImmediately(getString(R.string.no_mail_app), Toast.LENGTH_LONG);
        }
    }

    /**
     * ACTION_CALL dials directly, so it needs CALL_PHONE. The tvNumber listener checks that
     * permission on API 23 and above before calling here.
     */
    private void intent2Call()
    {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getNumber()));

        if (ToolUtil.checkIntentExit(intent, JobDetailActivity.this))
        {
            startActivity(intent);
        }
        else
        {
            ToastUtil.makeTextImmediately(getString(R.string.no_dialing_function), Toast.LENGTH_LONG);
        }
    }

    private void intent2ShowLocation()
    {
        Intent intent = new Intent(this, MapActivity.class);

        // With no detail loaded, the map screen opens without coordinates or address.
        if (jobDetail != null)
        {
            intent.putExtra("lat", jobDetail.getClientAddressGpsLat());
            intent.putExtra("lng", jobDetail.getClientAddressGpsLng());
            intent.putExtra("address", jobDetail.getClientAddress());
        }
        startActivity(intent);
    }

    /**
     * Joins the non-empty phone parts and trims the result. For example, "44", "20" and "1234"
     * give "+44 20 1234". An empty country part gives " 20 1234", which is trimmed to "20 1234".
     * When all parts are empty the result is "", and no call listener is attached.
     */
    private String getNumber()
    {
        String clientTelCountry = jobDetail.getClientTelCountry();
        String clientTelArea = jobDetail.getClientTelArea();
        String clientTelNumber = jobDetail.getClientTelNumber();

        StringBuilder builder = new StringBuilder();

        if (clientTelCountry != null && !clientTelCountry.isEmpty())
        {
            builder.append("+");
            builder.append(clientTelCountry);
        }

        if (clientTelArea != null && !clientTelArea.isEmpty())
        {
            builder.append(" ");
            builder.append(clientTelArea);
        }

        if (clientTelNumber != null && !clientTelNumber.isEmpty())
        {
            builder.append(" ");
            builder.append(clientTelNumber);
        }

        return builder.toString().trim();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_CALL_PHONE)
        {
            // Only a granted first result places the call. A denial or an empty result array does
            // nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                intent2Call();
            }
        }
    }

    /**
     * Records the card type before launching, since the result callback has only the request code.
     * Passes ids, GPS rules, the client's coordinates, the allowed variance and the work spots to
     * the punch screen.
     */
    private void intent2PunchAct(String type)
    {
        cardType = type;
        Intent intent = new Intent(this, JobPunchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("jobOrderId", jobOrderId);
        bundle.putLong("myEmploymentId", myEmploymentId);
        bundle.putLong("employeeId", employeeId);
        bundle.putLong("companyId", companyId);
        bundle.putString("cardType", cardType);
        bundle.putBoolean("frRequired", jobDetail.isFrRequired());
        bundle.putBoolean("isEnableGPSInJob", jobDetail.isEnableGPSInJob());
        bundle.putBoolean("isAllowGPSVariance", jobDetail.isAllowGPSVariance());
        bundle.putDouble("clientAddressGpsLat", jobDetail.getClientAddressGpsLat());
        bundle.putDouble("clientAddressGpsLng", jobDetail.getClientAddressGpsLng());
        bundle.putDouble("jobGPSVariance", jobDetail.getJobGPSVariance());
        bundle.putSerializable("workSpotInfos", workSpotInfos);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_PUNCH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A client result swaps in the returned detail object, including any sign-off state it
        // carries.
        if (requestCode == REQUEST_CODE_CLIENT && resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            jobDetail = (JobDetail) bundle.getSerializable("jobDetail");
        }

        if (requestCode == REQUEST_CODE_PUNCH && resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            String punchTime = bundle.getString("punchTime");
            // The formatted time is what gets stored in jobDetail and shown in the label.
            punchTime = ToolUtil.formatTime(punchTime);
            if (CARD_TYPE_START.equals(cardType))
            {
                jobDetail.setRawStartDate(punchTime);
                hasPunchStart = true;
                tvStartTime.setVisibility(View.VISIBLE);
                tvStartTime.setText(punchTime);
            }
            else if (CARD_TYPE_END.equals(cardType))
            {
                jobDetail.setRawEndDate(punchTime);
                hasPunchEnd = true;
                tvEndTime.setVisibility(View.VISIBLE);
                tvEndTime.setText(punchTime);
            }

            // hasPunchEnd may already be true from earlier data, so a start punch also re-runs the
            // signature check.
            if (hasPunchEnd)
            {
                enableSignatureButton();
            }
        }
    }

    /**
     * Runs the network request off the main thread. Session expiry and unknown employment end the
     * thread without posting anything. Otherwise 76 or 77 reports whether a detail came back, and
     * 66 reports no network.
     */
    private class GetJobDetailThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            if (ToolUtil.checkNetworkState(JobDetailActivity.this))
            {
                Map<String, Object> resultMap = HttpUtil.getJobDetail(myEmploymentId, companyId, jobOrderId);

                Object broadcastType = resultMap.get("broadcastType");

                if ("tokenTimeOut".equals(broadcastType))
                {
                    return;
                }

                if ("noSuchEmployment".equals(broadcastType))
                {
                    return;
                }

                // Written on this worker thread. The main thread reads it only after receiving 76.
                jobDetail = (JobDetail) resultMap.get("jobDetail");

                if (jobDetail != null)
                {
                    mHandler.sendEmptyMessage(76);
                }
                else
                {
                    mHandler.sendEmptyMessage(77);
                }
            }
            else
            {
                mHandler.sendEmptyMessage(66);
            }
        }
    }

    /**
     * Runs on every resume, for example after returning from the punch screen, to show the upload
     * icon if data is still pending.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        mHandler.post(() ->
        {
            if (DealPunchCard.hasPunchData())
            {
                mHandler.sendEmptyMessage(70);
            }
        });
    }

    /**
     * When offline, only the stored work spots are loaded and the face-recognition settings are
     * left as they are. When online, work spots and settings are fetched, the biometric flag
     * applied, the work spots cached locally for later offline use, and the thresholds saved.
     */
    private class GetWorkSpotsAndFrSettingThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();

            Config config = new Config(JobDetailActivity.this);
            if (!ToolUtil.checkNetworkState(JobDetailActivity.this))
            {
                workSpotInfos = DataBaseService.getInstance().getWorkSpot(company.getCompanyId());
                return;
            }

            Map<String, Object> result = HttpUtil.getWorkSpots(company.getCompanyId());
            Object broadcastType = result.get("broadcastType");
            if ("tokenTimeOut".equals(broadcastType))
            {
                return;
            }

            // May be null when the server result lacks the list. In that case the local cache
            // below is not overwritten.
            workSpotInfos = (ArrayList<WorkSpotInfo>) result.get("workSpotInfos");

            // company.getId() is the same value as myEmploymentId.
            Map<String, Object> frResult = HttpUtil.getFRSetting(company.getCompanyId(), company.getId());
            broadcastType = frResult.get("broadcastType");

            // A token timeout on the settings call, an unknown employment or a destroyed activity
            // stops the thread before anything is saved.
            if ("tokenTimeOut".equals(broadcastType) || "noSuchEmployment".equals(broadcastType) || isDestroy)
            {
                return;
            }

            try
            {
                JSONObject jsonObject = (JSONObject) frResult.get("jsonObject");
                if (jsonObject != null)
                {
                    // getBoolean throws JSONException when the key is missing. That exception is
                    // caught below, so the work-spot and threshold saving still run.
                    boolean allowCardByBiometric = jsonObject.getBoolean("allowCardByBiometric");
                    RSAUtil.setBiometric(JobDetailActivity.this, allowCardByBiometric);
                }

            }
            catch (JSONException e)
            {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }

            if (workSpotInfos != null)
            {
                DataBaseService.getInstance().saveWorkSpot(company.getCompanyId(), workSpotInfos);
            }

            saveThreshold(config, frResult);
        }

        /**
         * Stores thresholds only when status is "success". "failed" or any other status stores
         * nothing. A missing jsonObject or key throws, and the exception is logged without storing
         * anything.
         */
        private void saveThreshold(Config config, Map<String, Object> resultMap)
        {
            if (resultMap == null)
            {
                return;
            }

            try
            {

                JSONObject jsonObject = (JSONObject) resultMap.get("jsonObject");
                String status = jsonObject.getString("status");
                if ("success".equals(status))
                {
                    int androidAccuracy = jsonObject.getInt("androidAccuracy");
                    int androidThreshold = jsonObject.getInt("androidThreshold");
                    // Sets the static Config values, the "FR" preference and the app setting one
                    // after another. A failure partway leaves the earlier ones updated.
                    Config.setAndroidAccuracy(androidAccuracy);
                    Config.setAndroidThreshold(androidThreshold);
                    config.setSharedPreference("FR", androidThreshold);
                    ToolUtil.saveFrAppSetting(JobDetailActivity.this, jsonObject);
                }
                else if ("failed".equals(status))
                {

                }
            }
            catch (Exception e)
            {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }

    /**
     * All UI changes from the worker threads arrive here on the main thread. Nothing is handled
     * after onDestroy. 66 means offline, 76 detail loaded, 77 load failed, 78 saved, 79 save
     * failed and 70 shows the upload icon. 71 and 72 end an upload (72 with data still pending)
     * and 73 hides the icon. Any other code is ignored.
     */
    private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler()
    {
        @Override
        public void handleMessage(Message message)
        {
            if (isDestroy)
            {
                return;
            }
            switch (message.what)
            {
            case 66:
                DialogUtil.hideCustomProgressDialog();
                ToastUtil.makeTextImmediately(getString(R.string.bad_network), Toast.LENGTH_SHORT);
                break;
            // The views are filled before the loading dialog is removed.
            case 76:
                updateView();
                DialogUtil.hideCustomProgressDialog();
                break;
            case 77:
                DialogUtil.hideCustomProgressDialog();
                ToastUtil.makeTextImmediately(getString(R.string.load_fail), Toast.LENGTH_SHORT);
                break;
            case 78:
                DialogUtil.hideCustomProgressDialog();
                ToastUtil.makeTextImmediately(getString(R.string.saved), Toast.LENGTH_SHORT);
                break;
            case 79:
                DialogUtil.hideCustomProgressDialog();
                ToastUtil.makeTextImmediately(getString(R.string.save_fail), Toast.LENGTH_SHORT);
                break;
            case 70:
                showUploadAndStartTimer();
                break;
            case 71:
                progressBar.setVisibility(View.GONE);
                break;
            // The upload ran but data remains, so the icon and polling timer come back for another
            // try.
            case 72:
                progressBar.setVisibility(View.GONE);
                showUploadAndStartTimer();
                break;
            case 73:
                hideUploadAndCancelTimer();
                break;
            default:
                break;
            }
        }

        // Fills the labels from jobDetail and turns stored unicode escapes back into text. Contact
        // links and editable controls apply only when viewing the user's own employment.
        private void updateView()
        {
            TextView tvNo = (TextView) findViewById(R.id.tv_no);
            TextView tvType = (TextView) findViewById(R.id.tv_type);
            TextView tvDesc = (TextView) findViewById(R.id.tv_desc);
            TextView tvName = (TextView) findViewById(R.id.tv_name);
            TextView tvClientContact = (TextView) findViewById(R.id.tv_clientContact);
            TextView tvAddress = (TextView) findViewById(R.id.tv_address);
            TextView tvStart = (TextView) findViewById(R.id.tv_start);
            TextView tvEnd = (TextView) findViewById(R.id.tv_end);
            final TextView tvNumber = (TextView) findViewById(R.id.tv_number);
            TextView tvEmail = (TextView) findViewById(R.id.tv_email);
            TextView tvPerson = (TextView) findViewById(R.id.tv_person);
            TextView tvDepartment = (TextView) findViewById(R.id.tv_department);

            tvNo.setText(jobDetail.getJobNo());
            tvType.setText(EmojiUtil.unicodeToUtf8(jobDetail.getJobType()));
            tvDesc.setText(EmojiUtil.unicodeToUtf8(jobDetail.getJobDesc()));
            tvName.setText(EmojiUtil.unicodeToUtf8(jobDetail.getClientName()));
            tvClientContact.setText(EmojiUtil.unicodeToUtf8(jobDetail.getClientContactPerson()));
            tvAddress.setText(EmojiUtil.unicodeToUtf8(jobDetail.getClientAddress()));
            tvStart.setText(ToolUtil.formatTime(jobDetail.getScheduledStart()));
            tvEnd.setText(ToolUtil.formatTime(jobDetail.getScheduledEnd()));
            tvPerson.setText(EmojiUtil.unicodeToUtf8(jobDetail.getEmploymentName()));
            tvDepartment.setText(EmojiUtil.unicodeToUtf8(getPosition(jobDetail)));
            tvNumber.setText(getNumber());
            tvEmail.setText(jobDetail.getClientEmail());

            // Phone, email and address become tappable only for the employee's own job, and only
            // when the label is non-empty.
            if (jobEmploymentId == myEmploymentId)
            {
                if (!tvNumber.getText().toString().isEmpty())
                {
                    tvNumber.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            //callPhone
                            if (Build.VERSION.SDK_INT < 23)
                            {
                                // Below API 23, permissions are granted at install time, so the
                                // call is placed directly.
                                intent2Call();
                            }
                            else
                            {
                                // When CALL_PHONE is not yet granted, the permission is requested
                                // and onRequestPermissionsResult places the call if it is granted.
                                if (ContextCompat.checkSelfPermission(JobDetailActivity.this,
                                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
                                {
                                    ActivityCompat.requestPermissions(JobDetailActivity.this,
                                            new String[]
                                                    {
                                                            Manifest.permission.CALL_PHONE
                                                    },
                                            MY_PERMISSIONS_CALL_PHONE);
                                }
                                else
                                {
                                    intent2Call();
                                }
                            }
                        }
                    });
                }

                if (!tvEmail.getText().toString().isEmpty())
                {
                    tvEmail.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            intent2Email();
                        }
                    });
                }

                if (!tvAddress.getText().toString().isEmpty())
                {
                    tvAddress.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            intent2ShowLocation();
                        }
                    });
                }
            }

            // Must run before the remarks block below, because the hint depends on whether this
            // call enabled etRemarks.
            controlWidgetStatus();

            if (jobDetail.getRemarks() != null && !jobDetail.getRemarks().isEmpty())
            {
                etRemarks.setText(EmojiUtil.unicodeToUtf8(jobDetail.getRemarks()));
            }
            else if (etRemarks.isEnabled())
            {
                etRemarks.setHint(getString(R.string.input_remarks));
            }

            // Restores the punch flags and time labels from the server, so the start and end
            // buttons ask before replacing them.
            if (jobDetail.getRawStartDate() != null && !jobDetail.getRawStartDate().isEmpty())
            {
                hasPunchStart = true;
                tvStartTime.setVisibility(View.VISIBLE);
                tvStartTime.setText(ToolUtil.formatTime(jobDetail.getRawStartDate()));
            }

            if (jobDetail.getRawEndDate() != null && !jobDetail.getRawEndDate().isEmpty())
            {
                hasPunchEnd = true;
                tvEndTime.setVisibility(View.VISIBLE);
                tvEndTime.setText(ToolUtil.formatTime(jobDetail.getRawEndDate()));
            }
        }

        // Only enables widgets according to the job's edit flags, and only for the user's own
        // employment. Anything not enabled here keeps its existing state.
        private void controlWidgetStatus()
        {
            if (jobEmploymentId == myEmploymentId)
            {
                if (jobDetail.isEditAcualStart())
                {
                    btnStart.setEnabled(true);
                    btnStart.setBackgroundResource(R.drawable.bt_green_sel);
                }

                if (jobDetail.isEditAcualEnd())
                {
                    btnEnd.setEnabled(true);
                    btnEnd.setBackgroundResource(R.drawable.bt_green_sel);
                }

                if (jobDetail.isEditRemark())
                {
                    btnSave.setEnabled(true);
                    btnSave.setBackgroundResource(R.drawable.bt_green_sel);

                    etRemarks.setEnabled(true);
                    etRemarks.setBackgroundResource(R.drawable.layout_white_shape);
                    etRemarks.setTextColor(Color.BLACK);
                }

                // Client sign-off becomes available only once an end time is recorded.
                if (jobDetail.getRawEndDate() != null && !jobDetail.getRawEndDate().isEmpty())
                {
                    enableSignatureButton();
                }
            }
        }

        // Joins department and position with " / ". For example, "Sales" and "Lead" give "Sales /
        // Lead". An empty department gives " / Lead", and an empty position gives "Sales".
        private String getPosition(JobDetail jobDetail)
        {
            if (jobDetail == null)
            {
                return "";
            }
            String department = EmojiUtil.unicodeToUtf8(jobDetail.getEmploymentDept());

            String position = EmojiUtil.unicodeToUtf8(jobDetail.getEmploymentPosition());

            String result = "";

            if (department != null && !department.isEmpty())
            {
                result = department;
            }

            if (position != null && !position.isEmpty())
            {
                result = result + " / " + position;
            }
            return result;
        }

        private void showUploadAndStartTimer()
        {
            ivUpload.setVisibility(View.VISIBLE);
            startTimer();
        }
    });

    /**
     * Posts 78 right away, since the remark is already stored locally. Online, it then uploads
     * pending data. Offline, it posts 70 so the upload icon and timer appear for a later retry.
     */
    private class SaveJobRemarksThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            mHandler.sendEmptyMessage(78);
            if (ToolUtil.checkNetworkState(JobDetailActivity.this))
            {
                try
                {
                    DealPunchCard.uploadData();
                }
                catch (InterruptedException e)
                {
                    Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                    // Restores the interrupt flag that catching InterruptedException clears.
                    Thread.currentThread().interrupt();
                }
            }
            else
            {
                mHandler.sendEmptyMessage(70);
            }

            Thread.currentThread().interrupt();
        }
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so one of the buttons must be
     * chosen. A null label leaves that button out.
     */
    private void dialogOfReSign(String msg, String positiveStr, String negativeStr)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(msg);
        if (positiveStr != null)
        {
            builder.setPositiveButton(positiveStr, (dialog, id) ->
            {
                dialog.dismiss();
                intent2JodClient();
            });
        }

        if (negativeStr != null)
        {
            builder.setNegativeButton(negativeStr, (dialog, id) ->
            {
                dialog.dismiss();
            });
        }

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Same non-cancelable layout as dialogOfReSign. The card type is carried through to
     * intent2PunchAct when the user continues.
     */
    private void dialogOfPunchCard(String msg, String positiveStr, String negativeStr, String type)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setMessage(msg);
        if (positiveStr != null)
        {
            builder.setPositiveButton(positiveStr, (dialog, id) ->
            {
                intent2PunchAct(type);
                dialog.dismiss();
            });
        }

        if (negativeStr != null)
        {
            builder.setNegativeButton(negativeStr, (dialog, id) ->
            {
                dialog.dismiss();
            });
        }

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * After uploading, checks again whether anything is still pending: 72 restores the icon and
     * timer, and 71 just hides the progress bar. If the network is gone or an exception is thrown,
     * nothing is posted.
     */
    private class SendPunchCardDataThread extends Thread
    {
        @Override
        public void run()
        {
            super.run();
            try
            {
                if (ToolUtil.checkNetworkState(JobDetailActivity.this))
                {
                    DealPunchCard.uploadData();

                    if (DealPunchCard.hasPunchData())
                    {
                        mHandler.sendEmptyMessage(72);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(71);
                    }
                }
            }
            catch (Exception e)
            {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
            }
        }
    }
}
