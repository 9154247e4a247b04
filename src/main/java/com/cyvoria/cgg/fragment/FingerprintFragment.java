/*
 * Lets the signed-in user tie this device to fingerprint sign-in, or undo that, from a screen that
 * also links to other navigation fragments. Registration runs in order: camera permission check, a
 * confirm dialog, FingerprintCaptureActivity for a picture, a fingerprint scan in a dialog, then a
 * server enrollment with a new RSA key pair and the picture, and finally
 * VerifyFingerprintActivity. Unregistration skips the camera: a successful scan calls the server
 * with the device id. The shared isRegisterFingerprint flag tells the single scan callback which
 * of the two server calls to make, and enrollDialog and tvFingerTips hold the dialog that the scan
 * callbacks update.
 */
package com.cyvoria.cgg.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cyvoria.cgg.activity.FingerprintCaptureActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.activity.VerifyFingerprintActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.fragment.BaseFragment;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.network.customrx.RxSchedulersHelper;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.BitmapUtil;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.RSAUtil;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.fingerprintidentify.FingerprintIdentify;
import com.cyvoria.cgg.util.fingerprintidentify.base.BaseFingerprint;
import com.cyvoria.cgg.view.ImageTextMenuView;

import java.io.Serializable;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FingerprintFragment extends BaseFragment {


    /**
     * Request code for VerifyFingerprintActivity; onActivityResult treats only
     * RESULT_FINGERPRINT_SUCCESS under this code as a finished registration.
     */
    public static final int REQUEST_FINGERPRINT = 0x3E9;//1001
    public static final int RESULT_FINGERPRINT_SUCCESS = 0x3EA;//1002
    /**
     * Request code for FingerprintCaptureActivity, whose RESULT_OK result carries the picture file
     * name.
     */
    public final static int CAPTURE_FOR_FINGERPRINT = 0x3EB;  //1003

    private static final String TAG = FingerprintFragment.class.getName();
    private TextView title;
    private TextView tvFingerprintTips;
    private ImageTextMenuView profile;
    private ImageTextMenuView employerList;
    private ImageTextMenuView itmvFacePrint;
    private ImageTextMenuView register;
    private ImageView more;
    private Button btnRegFingerprint;
    private Button btnUnRegFingerprint;
    /**
     * Whichever scan dialog was built last; showbRegDialog and showbUnRegDialog each replace it,
     * and the scan callbacks and dobReg dismiss it.
     */
    private MaterialDialog enrollDialog;
    private FingerprintIdentify mFingerprintIdentify;
    private View facePrintLine;
    private TextView tvFingerTips;
    /**
     * Chooses between dobReg and dobUnReg when a scan succeeds; set by the dialog methods right
     * after initFingerPrint starts a scan.
     */
    private boolean isRegisterFingerprint = true;
    /**
     * Empty until dobReg generates a key pair; both keys are then handed to
     * VerifyFingerprintActivity as extras.
     */
    private String publicKey = "";
    private String privateKey = "";
    private String pictureFileName; // picture file name returned by the capture activity


    @Override
    public int onBindLayoutID() {
        return R.layout.fragment_fingerprint;
    }

    @Override
    public void initBehavior(View view) {

        // Each menu item gets a label, an icon, an underline colour and a click that asks the
        // hosting NavigationActivity to swap in another fragment, so this fragment assumes that
        // activity type.
        profile = (ImageTextMenuView) view.findViewById(R.id.profile);

        profile.setText(R.string.profile_l);
        profile.setImage(R.drawable.profile);
        profile.setLinecolor(R.color.line_red);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).switchFragmentTo(new ProfileFragment());
            }
        });

        employerList = (ImageTextMenuView) view.findViewById(R.id.employerList);
        employerList.setText(R.string.employer_list_l);
        employerList.setImage(R.drawable.employer_list);
        employerList.setLinecolor(R.color.line_blue);
        employerList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).switchFragmentTo(new EmployerListFragment());
            }
        });
        register = (ImageTextMenuView) view.findViewById(R.id.register);
        register.setText(R.string.face_record);
        register.setImage(R.drawable.register);
        register.setLinecolor(R.color.line_yellow);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).switchFragmentTo(new RegisterFragment());
            }
        });
        // This menu item gets no click listener, unlike the other three, so tapping it does
        // nothing; its underline is coloured directly instead.
        itmvFacePrint = (ImageTextMenuView) view.findViewById(R.id.face_print);
        itmvFacePrint.setText(R.string.fingerprint);
        itmvFacePrint.setImage(R.drawable.tab_fingerprint);
        itmvFacePrint.setLinecolor(R.color.line_yellow);

        facePrintLine = (View) view.findViewById(R.id.face_print_line);

        facePrintLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line_yellow));

        more = (ImageView) view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts the event on the default bus; opening or closing the menu is left to
                // whichever subscriber handles "toggleMenu".
                EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
            }
        });

        title = (TextView) view.findViewById(R.id.title);
        title.setText(R.string.fingerprint);
        tvFingerprintTips = (TextView) view.findViewById(R.id.tv_tips);
        tvFingerprintTips.setText(R.string.fingetprint_tips);

        btnRegFingerprint = (Button) view.findViewById(R.id.btn_reg_fingerprint);
        // Registration starts with the camera permission, because the flow later opens
        // FingerprintCaptureActivity.
        btnRegFingerprint.setOnClickListener(v -> {
            checkPermission();
        });
        btnUnRegFingerprint = (Button) view.findViewById(R.id.btn_unreg_fingerprint);
        // Unregistering needs no picture, so it starts the scan at once; initFingerPrint runs
        // before showbUnRegDialog, which then sets the flag to false before any scan result can be
        // used.
        btnUnRegFingerprint.setOnClickListener(v -> {
            initFingerPrint();
            showbUnRegDialog();
        });

        // The starting buttons follow the stored fingerprint state for the current user; INVISIBLE
        // keeps each button's layout space, so only one of the two is ever shown.
        UserInfo user = EmployeeApplication.getInstance().getUserInfo();
        boolean status = RSAUtil.hasUserEnableFingerPrint(getContext(), user);
        if (status) {
            btnRegFingerprint.setVisibility(View.INVISIBLE);
            btnUnRegFingerprint.setVisibility(View.VISIBLE);
        } else {
            btnRegFingerprint.setVisibility(View.VISIBLE);
            btnUnRegFingerprint.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only handles code 1000, the one checkPermission uses; an empty result array, as when the
        // request is interrupted, is ignored with no dialog.
        if (requestCode == 1000) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The loop checks every result, the first one again included; any denial shows
                    // the no-camera dialog and stops before the confirm dialog.
                    for (int result :
                            grantResults) {
                        if (result != PackageManager.PERMISSION_GRANTED) {
                            DialogUtil.dialog(getContext(),
                                    null,
                                    getString(R.string.no_camera_permission),
                                    getString(R.string.yes),
                                    null);
                            return;
                        }
                    }
                    //show dialog to confirm fingerprint registration
                    showConfirmRegFingerprintDialog();
                } else {
                    DialogUtil.dialog(getContext(),
                            null,
                            getString(R.string.no_camera_permission),
                            getString(R.string.yes),
                            null);
                }
            }
        }
    }

    /**
     * With the permission already granted the confirm dialog opens directly; otherwise it opens
     * later from onRequestPermissionsResult.
     */
    private void checkPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1000);
        } else {
            showConfirmRegFingerprintDialog();
        }


    }

    /**
     * Builds a fresh FingerprintIdentify on each call and starts scanning at once, before the
     * caller builds the dialog; the callbacks read isRegisterFingerprint and tvFingerTips only
     * when a result arrives.
     */
    private void initFingerPrint() {
        mFingerprintIdentify = new FingerprintIdentify(getContext());
        mFingerprintIdentify.setSupportAndroidL(true);
        // Errors reported by the library are dropped here without any message to the user.
        mFingerprintIdentify.setExceptionListener(t -> {
            // 异常信息回调接口
        });
        mFingerprintIdentify.init();
        mFingerprintIdentify.startIdentify(5, new BaseFingerprint.IdentifyListener() {
            @Override
            public void onSucceed() {
                //验证成功，自动结束指纹识别
                if (enrollDialog != null && enrollDialog.isShowing()) {
                    enrollDialog.dismiss();
                }
                // The flag is read at success time, so it reflects whichever dialog method ran
                // last.
                if (isRegisterFingerprint) {
                    dobReg();
                } else {
                    // Unregistration names the device by the id that RSAUtil derives from the
                    // context.
                    String deviceId = RSAUtil.getDeviceId(getContext());
                    dobUnReg(deviceId);
                }
            }

            @Override
            public void onNotMatch(int availableTimes) {
                //指纹不匹配，并返回可用剩余次数并自动继续验证
                tvFingerTips.setText(R.string.fingetprint_verify_failed);
            }

            @Override
            public void onFailed(boolean isDeviceLocked) {
                //错误次数达到上限或者API报错停止了验证，自动结束指纹识别
                //isDeviceLocked 表示指纹硬件是否被暂时锁定
            }

            @Override
            public void onStartFailedByDeviceLocked() {
                //第一次调用startIdentify失败，因为设备被暂时锁定
            }
        });
    }

    private void showConfirmRegFingerprintDialog() {
        // The dialog can't be dismissed by touching outside it; only OK, which moves on to the
        // capture activity, or Cancel, which ends the flow, closes it.
        new MaterialDialog.Builder(getContext()).content(R.string.tie_device_to_cgg_or_not).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                startActivityForResult(new Intent(getActivity(), FingerprintCaptureActivity.class), CAPTURE_FOR_FINGERPRINT);
            }
        }).negativeText(R.string.cancel).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        }).show().setCanceledOnTouchOutside(false);
    }

    private void showbRegDialog() {
        // Marks the coming scan as a registration before the dialog is shown.
        isRegisterFingerprint = true;
        enrollDialog = new MaterialDialog.Builder(getContext()).customView(R.layout.dialog_reg_fingerprint, false).negativeText(getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The null check covers a cancel when no scan object has been built yet.
                if (mFingerprintIdentify != null) {
                    //取消指纹识别
                    mFingerprintIdentify.cancelIdentify();
                }
            }
        }).build();

        enrollDialog.setCanceledOnTouchOutside(false);
        // Cancelling by other means, such as the back button, also stops the scan, since outside
        // touches are already turned off.
        enrollDialog.setOnCancelListener(d -> {
            if (mFingerprintIdentify != null) {
                mFingerprintIdentify.cancelIdentify();
            }
        });
        // The tip view lives inside the custom layout and stays referenced after the dialog
        // closes, so onNotMatch writes to the most recent dialog.
        tvFingerTips = (TextView) enrollDialog.getCustomView().findViewById(R.id.tv_finger_tips);
        tvFingerTips.setText(getString(R.string.pls_verify_fingerprint));
        enrollDialog.show();
    }

    private void showbUnRegDialog() {
        // Matches showbRegDialog step for step except that it sets the flag to false, sending a
        // successful scan to dobUnReg.
        isRegisterFingerprint = false;
        enrollDialog = new MaterialDialog.Builder(getContext()).customView(R.layout.dialog_reg_fingerprint, false).negativeText(getString(R.string.cancel)).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (mFingerprintIdentify != null) {
                    //取消指纹识别
                    mFingerprintIdentify.cancelIdentify();
                }
            }
        }).build();
        enrollDialog.setCanceledOnTouchOutside(false);
        enrollDialog.setOnCancelListener(d -> {
            if (mFingerprintIdentify != null) {
                mFingerprintIdentify.cancelIdentify();
            }
        });
        tvFingerTips = (TextView) enrollDialog.getCustomView().findViewById(R.id.tv_finger_tips);
        tvFingerTips.setText(getString(R.string.pls_verify_fingerprint));
        enrollDialog.show();
    }

    private void dobReg() {

        // The loading dialog is hidden on every way out: the success callback, the error callback
        // and the catch block.
        DialogUtil.showLoadingDialog(getContext(), getString(R.string.loading));

        try {

            // A new key pair is made on each registration; the public key goes to the server
            // wrapped in PEM BEGIN and END markers, while both keys go on to
            // VerifyFingerprintActivity.
            Map<String, Object> keyMap = RSAUtil.initKey();
            this.publicKey = RSAUtil.getPublicKey(keyMap);
            this.privateKey = RSAUtil.getPrivateKey(keyMap);
            // Reads the picture saved by FingerprintCaptureActivity through the name stored in
            // onActivityResult and sends it as a string with the request.
            Bitmap fingerprintPicture = BitmapUtil.getBitmapFromFile(getContext(), pictureFileName);
            RetrofitHelper.enrollBiometric("-----BEGIN PUBLIC KEY-----\n" + this.publicKey + "-----END PUBLIC KEY-----", "YOUR_CLIENT_ID", BitmapUtil.bitmap2String(fingerprintPicture)).compose(RxSchedulersHelper.schedulerNewThreadToMain()).subscribe(result -> {
                DialogUtil.hideLoadingDialog();
                enrollDialog.dismiss();
                Intent intent = new Intent(getContext(), VerifyFingerprintActivity.class);
                // The server's data is passed as-is under "key", cast to Serializable so it fits
                // in the intent.
                intent.putExtra("key", (Serializable) result.getData());
                intent.putExtra("publicKey", publicKey);
                intent.putExtra("privateKey", privateKey);
                intent.putExtra("fingerprintPicture", pictureFileName);
                // Registration is only finished when VerifyFingerprintActivity returns
                // RESULT_FINGERPRINT_SUCCESS under REQUEST_FINGERPRINT; until then the buttons are
                // left unchanged.
                startActivityForResult(intent, REQUEST_FINGERPRINT);
            }, new RxOnError(getContext()) {
                @Override
                public void error(Throwable e) {
                    DialogUtil.hideLoadingDialog();
                    // Server errors show a toast only when they have a non-empty message;
                    // otherwise the loading dialog just closes.
                    if (e != null && e.getMessage() != null && !e.getMessage().isEmpty()) {
                        ToastUtil.makeText(requireContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            // Failures before the request is sent, such as key generation or loading the bitmap,
            // are logged and shown in a toast, and the loading dialog is hidden.
            Log.d(TAG, e != null && e.getMessage() != null ? e.getMessage() : e.toString());
            DialogUtil.hideLoadingDialog();
            ToastUtil.makeText(requireContext(), e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Works through the scheduler helper like dobReg, so the callbacks touch views on the main
     * thread.
     */
    private void dobUnReg(String deviceId) {
        DialogUtil.showLoadingDialog(getContext(), getString(R.string.loading));

        RetrofitHelper.unEnrollBiometric(deviceId, "YOUR_CLIENT_ID").compose(RxSchedulersHelper.schedulerNewThreadToMain()).subscribe(result -> {
            DialogUtil.hideLoadingDialog();
            // After the server confirms, the register button comes back and the unregister button
            // hides, the reverse of initBehavior's enrolled state.
            btnRegFingerprint.setVisibility(View.VISIBLE);
            btnUnRegFingerprint.setVisibility(View.INVISIBLE);
            new MaterialDialog.Builder(getContext()).content(R.string.cancel_fingerprint_success).positiveText(getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                }
            }).show().setCanceledOnTouchOutside(false);

            // Local fingerprint data is cleared only after the server call succeeds; on error the
            // buttons and local state stay as they were.
            RSAUtil.unEnrollBiometric(getContext());
        }, new RxOnError(getContext()) {
            @Override
            public void error(Throwable e) {
                // Unlike dobReg, a failed unregistration gives no message of its own here beyond
                // what RxOnError itself does.
                DialogUtil.hideLoadingDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code under REQUEST_FINGERPRINT, such as a cancel, leaves the buttons
        // unchanged.
        if (requestCode == REQUEST_FINGERPRINT) {
            if (resultCode == RESULT_FINGERPRINT_SUCCESS) {
                btnRegFingerprint.setVisibility(View.INVISIBLE);
                btnUnRegFingerprint.setVisibility(View.VISIBLE);
                new MaterialDialog.Builder(getContext()).content(R.string.set_fingerprint_success).positiveText(getString(R.string.ok)).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                }).show().setCanceledOnTouchOutside(false);

            }
        } else if (requestCode == CAPTURE_FOR_FINGERPRINT) {
            // Only a successful capture continues: the file name is stored first, because dobReg
            // reads it once the scan succeeds, then scanning starts and the registration dialog
            // opens.
            if (resultCode == Activity.RESULT_OK) {
                this.pictureFileName = data.getStringExtra("FileName");
                initFingerPrint();
                showbRegDialog();
            }
        }
    }

}
