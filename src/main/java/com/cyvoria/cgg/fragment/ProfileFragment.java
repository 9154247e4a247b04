/*
 * Shows the signed-in employee's profile (name, email, mobile number, avatar, password) and lets
 * the user edit it, send the changes to the server, or unregister the account and log out.
 * initView fills the widgets from the UserInfo held by EmployeeApplication. Save runs checkData,
 * which validates the input and copies it into fields, then starts UpdateEmployeeProfileThread,
 * which calls HttpUtil.employeeUpdateProfile and reports back to mHandler with message 33 or 34.
 * Tapping the avatar goes through askPermission to an image picker (request code 3);
 * onActivityResult then starts CompressPictureThread, which replaces encodedIcon and posts message
 * 37. The worker threads and the handler share the working fields, and isDestroy stops results
 * from being posted after the view is gone.
 */
package com.cyvoria.cgg.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.ChangeMobileActivity;
import com.cyvoria.cgg.activity.LoginActivity;
import com.cyvoria.cgg.activity.NavigationActivity;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.base.ActivityTaskManager;
import com.cyvoria.cgg.data.NavigationEvent;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.network.RetrofitHelper;
import com.cyvoria.cgg.network.customrx.RxOnError;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.DialogUtil;
import com.cyvoria.cgg.util.EmojiUtil;
import com.cyvoria.cgg.util.ImageFactoryUtil;
import com.cyvoria.cgg.util.ScopeStorageUtil;
import com.cyvoria.cgg.util.SoftHandler;
import com.cyvoria.cgg.util.ToastUtil;
import com.cyvoria.cgg.util.ToolUtil;
import com.cyvoria.cgg.view.ImageTextMenuView;

import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ProfileFragment extends Fragment {
    private static final String TAG = ProfileFragment.class.getName();
    private View view;
    private TextView save;
    private TextView title;
    private ProgressBar progressBar;
    private EditText etName;
    private EditText etEmail;
    private EditText etPassword;
    private EditText etOldPassword;
    private EditText etConfrimPassword;
    private ImageView ivHead;
    private ImageView ivLoadingImageView;

    private TextView tvMobileNo;

    //注销控件
    private Button unregister;
    private Button cancel;
    private ScrollView scrollView;
    private LinearLayout linearLayout;
    private EditText etUnregisterCountry;
    private EditText etUnregisterNumber;
    private EditText etUnregisterPassword;
    private Button etUnregister;

    /**
     * Built from the application context in initView and used there to read the stored phone
     * number and country code; the unregister path also reads the stored access token through it.
     */
    private Config config;

    private CompressPictureThread compressThread;

    /**
     * Written by CompressPictureThread and displayed by the handler when message 37 arrives.
     */
    private Bitmap compressBitmap;

    private UserInfo userInfo;
    /**
     * Set by checkData to true when any field differs from userInfo, and also when an empty or
     * invalid field is found. Save only starts an update when it is true; the update thread clears
     * it after a successful save.
     */
    private boolean isEdit;
    private UpdateEmployeeProfileThread updateThread;
    /**
     * Working copies filled by checkData or checkDataIsEdit on the main thread, then read by
     * UpdateEmployeeProfileThread and by the handler's case 33.
     */
    private String email;
    private String mobileNo;
    private String name;
    private String oldPassword;
    private String newPassword;
    private String confrimPassword;
    private String extension;
    /**
     * Server error text stored by the update thread before it posts message 34; set to null on an
     * exception so the handler falls through to the generic failure toast.
     */
    private String message;
    /**
     * Base64 avatar. It starts as the value from userInfo and is replaced by
     * CompressPictureThread; comparing it with userInfo's icon is how the avatar is judged as
     * changed.
     */
    private String encodedIcon;

    private Uri selectedImage;
    /**
     * Set to true in onDestroyView and back to false in onResume; worker threads check it before
     * posting to mHandler.
     */
    private boolean isDestroy = false;

    /**
     * Implemented by the host activity so it can refresh its side menu after a successful save;
     * the handler's case 33 checks for it with instanceof, so a host that does not implement it is
     * simply skipped.
     */
    public interface UpdateLeftMenuListener {
        void updateLeftMenu(UserInfo userInfo);
    }

    /**
     * Worker threads send message codes here so that view updates run on the handler's thread
     * rather than on the worker thread.
     */
    private final Handler mHandler = new SoftHandler<>(this, new SoftHandler.MessageHandler() {
        @Override
        public void handleMessage(Message msg) {
            // The fragment may already be detached when a delayed message arrives; getString and
            // requireContext below need it attached.
            if (!isAdded()) return;
            switch (msg.what) {
                // Sent by the update thread after the server reports success. The submitted values
                // are copied into userInfo and stored again in EmployeeApplication; the email was
                // already set by updateUserInfo on the worker thread.
                case 33: {
                    hideProgressBar();
                    userInfo.setName(name);
                    userInfo.setMobileNo(mobileNo);
                    // newPassword holds the MD5Util.md5 value produced by checkData, or an empty
                    // string when no password change was requested, so the stored password is
                    // replaced only in the first case.
                    if (!newPassword.isEmpty()) userInfo.setPassword(newPassword);
                    userInfo.setEncodedIcon(encodedIcon);
                    EmployeeApplication.getInstance().setUserInfo(userInfo);

                    ToastUtil.makeTextImmediately(getString(R.string.update_success), Toast.LENGTH_SHORT);
                    //修改完成，清空密码框
                    etOldPassword.setText("");
                    etPassword.setText("");
                    etConfrimPassword.setText("");

                    if (getActivity() instanceof UpdateLeftMenuListener) {
                        UpdateLeftMenuListener ul = (UpdateLeftMenuListener) getActivity();
                        ul.updateLeftMenu(userInfo);
                    }
                    break;
                }
                // Failure path. Two server messages get specific toasts; any other text, including
                // the null set after an exception, shows the generic failure toast.
                case 34: {
                    hideProgressBar();
                    if ("duplicateEmail".equals(message)) {
                        ToastUtil.makeTextImmediately(getString(R.string.duplicate_email), Toast.LENGTH_SHORT);
                    } else if ("Password not match".equals(message)) {
                        ToastUtil.makeTextImmediately(getString(R.string.warning_error_old_psd), Toast.LENGTH_SHORT);
                    } else {
                        ToastUtil.makeTextImmediately(getString(R.string.update_false), Toast.LENGTH_SHORT);
                    }

                    break;
                }
                // Sent by CompressPictureThread when it finishes: the loading animation is hidden
                // and the avatar shows the compressed bitmap. encodedIcon already holds the new
                // image, so the next checkData treats the avatar as changed.
                case 37: {
                    ivLoadingImageView.setVisibility(View.GONE);
                    ivHead.setVisibility(View.VISIBLE);
                    ivHead.setImageBitmap(compressBitmap);

                    break;
                }
                // Sent by the logout thread in the unregister flow; it hides the progress dialog
                // shown before that thread started, closes every activity tracked by
                // ActivityTaskManager and opens the login screen.
                case 6:
                    //退出登录完成，关闭页面释放资源
                    DialogUtil.hideCustomProgressDialog();
                    ActivityTaskManager.getInstance().closeAllActivity();
                    startActivity(new Intent(requireContext(), LoginActivity.class));
                    break;
            }
        }

        // Undoes showProgressBar so the save button can be pressed again.
        private void hideProgressBar() {
            save.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not taken from the
        // container.
        view = inflater.inflate(R.layout.fra_profile, null);
        initView();
        return view;
    }

    /**
     * Wires every control on the page. Some listeners refer to scrollView, linearLayout, save and
     * title before these are assigned, which works because they are read only on click. config
     * must exist before the stored number is read, and userInfo must be loaded before the fields
     * are filled or any click can call checkData.
     */
    private void initView() {
        //更多
        ImageView more = view.findViewById(R.id.more);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否修改资料
                if (checkDataIsEdit()) {
                    exitDialogToLeftMenu();
                } else {
                    EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
                }
            }
        });

        //注销按钮
        unregister = view.findViewById(R.id.bt_unregister);
        // Swaps the profile form for the unregister panel and hides save, which does not apply
        // there; cancel reverses each of these steps.
        unregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.setVisibility(View.GONE);
                linearLayout.setVisibility(View.VISIBLE);
                save.setVisibility(View.INVISIBLE);
                title.setText(R.string.unregister_title);
            }
        });

        //修改资料界面
        scrollView = view.findViewById(R.id.fr_user);
        //注销界面
        linearLayout = view.findViewById(R.id.fg_unregister);

        //注销取消
        cancel = view.findViewById(R.id.bt_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                save.setVisibility(View.VISIBLE);
                title.setText(R.string.profile);

            }
        });

        //注销
        etUnregister = view.findViewById(R.id.unregister_bt);
        etUnregister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf on the Editable yields its current text, so an untouched field
                // gives an empty string and fails the checks below.
                String country = String.valueOf(etUnregisterCountry.getText());
                String number = String.valueOf(etUnregisterNumber.getText());
                String password = String.valueOf(etUnregisterPassword.getText());
                if (country.isEmpty()) {
                    etUnregisterNumber.setError(getString(R.string.country_phone_field_required));
                } else if (number.isEmpty()) {
                    etUnregisterNumber.setError(getString(R.string.country_phone_field_required));
                } else if (password.isEmpty()) {
                    etUnregisterPassword.setError(getString(R.string.this_field_required));
                } else {
                    //如果全部填写，添加提示框
                    AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setMessage(getString(R.string.unregister_confirm));
                    // On confirmation the unregister request is sent. Only a response whose
                    // "status" key equals "success" counts as success; any other response is
                    // reported as a wrong password.
                    builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
                        RetrofitHelper.unregister(country, number, password).subscribe(object -> {
                            if (object.containsKey("status") && object.getString("status").equals("success")) {
                                //注销完成，退出登录
                                ToastUtil.show(requireActivity(), getString(R.string.unregister_success));
                                // Copies the stored access token into Config so that
                                // HttpUtil.logout in the thread below can read it through
                                // Config.getAccessToken.
                                Config.setAccessToken(config.getSharedPreference("accessToken"));
                                DialogUtil.showCustomProgressDialog(requireContext(), getString(R.string.logouting));
                                // The logout call and the clearing of the user both run off the
                                // main thread; message 6 signals completion and dismisses the
                                // progress dialog shown just above.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();
                                        //退出登录
                                        HttpUtil.logout(Config.getAccessToken());
                                        //销毁UserInfo
                                        EmployeeApplication.getInstance().logout();
                                        //处理结束后发送handler
                                        mHandler.sendEmptyMessage(6);
                                    }
                                }.start();
                            } else {
                                ToastUtil.show(requireActivity(), getString(R.string.unregister_wrong_password));
                            }
                        }, new RxOnError(requireContext()) {
                            @Override
                            public void error(Throwable e) {
                            }
                        });
                        // The confirm dialog is closed right after subscribing, without waiting
                        // for the server's answer.
                        dialog.dismiss();
                    });
                    builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                        dialog.dismiss();
                    });
                    // Not cancelable, so the dialog can only be closed with one of its two
                    // buttons.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        });
        //密码输入框，设置空点击事件
        etUnregisterPassword = view.findViewById(R.id.et_password);
        etUnregisterPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //动态数据国家
        etUnregisterCountry = view.findViewById(R.id.et_country);
        //限制输入长度
        InputFilter[] filters = {new InputFilter.LengthFilter(6)};
        etUnregisterCountry.setFilters(filters);
        etUnregisterCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //动态号码数据
        etUnregisterNumber = view.findViewById(R.id.et_phone);
        etUnregisterNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //读取存储用户手机
        config = new Config(requireContext().getApplicationContext());
        // The code treats the stored value "default" as meaning no number is saved. A saved number
        // is passed through ToolUtil.decrypt before display; the country code is shown as stored.
        if (!config.getSharedPreference("number").equals("default")) {
            etUnregisterNumber.setText(ToolUtil.decrypt(config.getSharedPreference("number")));
            etUnregisterCountry.setText(config.getSharedPreference("code"));
        }
        // Both fields are locked to the stored values, so the user can only type the password on
        // the unregister panel.
        etUnregisterCountry.setEnabled(false);
        etUnregisterNumber.setEnabled(false);
        //隐藏密码输入
        etUnregisterPassword.setInputType(128 + 1);
        title = view.findViewById(R.id.title);
        save = view.findViewById(R.id.save);
        progressBar = view.findViewById(R.id.progressBar);
        etName = view.findViewById(R.id.name);
        tvMobileNo = view.findViewById(R.id.tv_mobileNo);
        etOldPassword = view.findViewById(R.id.oldPassword);
        etPassword = view.findViewById(R.id.password);
        etConfrimPassword = view.findViewById(R.id.et_confrimPassword);
        etEmail = view.findViewById(R.id.et_email);
        ivHead = view.findViewById(R.id.iv_head);
        ivLoadingImageView = view.findViewById(R.id.iv_loadingImageView);
        //初始化UserInfo
        userInfo = EmployeeApplication.getInstance().getUserInfo();
        //各控件默认值
        etName.setText(EmojiUtil.unicodeToUtf8(userInfo.getName()));
        // Formats the number as "+", the country code, a space and the number: country 852 with
        // number 12345678 shows "+852 12345678".
        tvMobileNo.setText("+" + userInfo.getMobileCountryNo() + " " + userInfo.getMobileNo());
        //邮箱
        etEmail.setText(userInfo.getEmail());
        //解码base64获取的头像
        encodedIcon = userInfo.getEncodedIcon();
        ivHead.setImageBitmap(ToolUtil.stringToBitmap(encodedIcon, getActivity(), R.drawable.avatar));
        ivHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //头像点击动画
                Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.round_image_anim);//加载动画资源文件
                ivHead.startAnimation(shake);
                askPermission();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // checkData validates the input and fills the working fields. The 80-character
                // limit is checked afterwards against the emoji-to-unicode converted name, so
                // converted emoji count toward it. When nothing differs from userInfo, isEdit
                // stays false and only a "not modified" toast appears.
                if (checkData()) {
                    if (name.length() >= 80) {
                        //发送错误信息
                        ToastUtil.makeTextImmediately(getString(R.string.name_nimiety), Toast.LENGTH_LONG);
                    } else if (isEdit) {
                        showProgressBar();
                        startUpdateThread();
                    } else {
                        ToastUtil.makeTextImmediately(getString(R.string.not_modified), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        title.setText(R.string.profile);

        //切换电话号码
        ImageView ivChangeMobile = view.findViewById(R.id.iv_change_mobile);
        ivChangeMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ChangeMobileActivity.class);
                // Request code 5 is handled in onActivityResult, which refreshes the displayed
                // mobile number.
                startActivityForResult(intent, 5);
            }
        });

        // Menu entry for the current page: a click only resets the title.
        ImageTextMenuView navigation = view.findViewById(R.id.profile);
        navigation.setText(R.string.profile_l);
        navigation.setImage(R.drawable.profile);
        navigation.setLinecolor(R.color.line_red);
        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title.setText(R.string.profile);
            }
        });

        ImageTextMenuView employerList = view.findViewById(R.id.employerList);
        employerList.setText(R.string.employer_list_l);
        employerList.setImage(R.drawable.employer_list);
        employerList.setLinecolor(R.color.line_blue);
        employerList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断是否修改资料
                if (checkDataIsEdit()) {
                    exitDialogTo(new EmployerListFragment());
                } else {
                    ((NavigationActivity) getActivity()).switchFragmentTo(new EmployerListFragment());
                }
            }
        });

        ImageTextMenuView register = view.findViewById(R.id.register);
        register.setText(R.string.face_record);
        register.setImage(R.drawable.register);
        register.setLinecolor(R.color.line_yellow);
        register.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //判断是否修改资料
                if (checkDataIsEdit()) {
                    exitDialogTo(new RegisterFragment());
                } else {
                    ((NavigationActivity) getActivity()).switchFragmentTo(new RegisterFragment());
                }
            }
        });

        ImageTextMenuView faceprint = view.findViewById(R.id.face_print);
        faceprint.setText(R.string.fingerprint);
        faceprint.setImage(R.drawable.tab_fingerprint);
        faceprint.setLinecolor(R.color.line_yellow);
        // Switches directly, without the unsaved-change check the two entries above use.
        faceprint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationActivity) getActivity()).switchFragmentTo(new FingerprintFragment());
            }
        });

        View profileLine = view.findViewById(R.id.profileLine);
        profileLine.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.line_red));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag again so that, after a view is recreated, worker threads can post their
        // results.
        isDestroy = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isDestroy = true;
        // Interrupting only matters to blocking calls inside the threads; isDestroy, set just
        // above, is what stops them from posting results to mHandler.
        if (updateThread != null && updateThread.isAlive()) updateThread.interrupt();
        if (compressThread != null && compressThread.isAlive()) compressThread.interrupt();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择本地图片
        if (requestCode == 3 && resultCode == -1 && data != null) {
            selectedImage = data.getData();
            startCompressThread();
            ivHead.setVisibility(View.GONE);
            ivLoadingImageView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) ivLoadingImageView.getBackground()).start();
        }

        //切换电话号码activity
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            userInfo = EmployeeApplication.getInstance().getUserInfo();
            tvMobileNo.setText("+" + userInfo.getMobileCountryNo() + " " + userInfo.getMobileNo());
        }
    }

    /**
     * 检查用户信息 修改
     */
    private boolean checkData() {
        isEdit = false;
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.widget_shake);//加载动画资源文件
        // The mobile number is not editable here and is always sent unchanged; changes to it go
        // through ChangeMobileActivity.
        mobileNo = userInfo.getMobileNo();

        //邮箱
        email = etEmail.getText().toString();
        // An empty email is rejected; isEdit is still set to true before returning false.
        if (email.isEmpty()) {
            isEdit = true;
            etEmail.startAnimation(shake);
            return false;
        } else {
            if (!email.equals(userInfo.getEmail())) {
                isEdit = true;
                if (!ToolUtil.isValidEmailAddress(email)) {
                    ToastUtil.makeTextImmediately(getString(R.string.wrong_email_format), Toast.LENGTH_SHORT);
                    etEmail.startAnimation(shake);
                    return false;
                }
            }
        }
        //名字
        name = etName.getText().toString();
        // Converted to the same unicode form as the stored name (initView displays it with
        // unicodeToUtf8), so comparing the two catches real edits only.
        name = EmojiUtil.tranEmojiToUnicode(name);
        if (name.isEmpty()) {
            isEdit = true;
            etName.startAnimation(shake);
            return false;
        } else {
            if (!name.equals(userInfo.getName())) {
                isEdit = true;
            }
        }
        //密码
        oldPassword = etOldPassword.getText().toString();
        newPassword = etPassword.getText().toString();
        confrimPassword = etConfrimPassword.getText().toString();

        // All three fields empty means no password change. If any is filled, old and new are both
        // required, confirm must equal new, and ToolUtil.checkPassword must accept new. Example:
        // old "abc" with new empty → the new-password field shakes and false is returned.
        if (oldPassword.isEmpty() && newPassword.isEmpty() && confrimPassword.isEmpty()) {
            oldPassword = "";
            newPassword = "";
            confrimPassword = "";
        } else {
            if (!newPassword.isEmpty() && oldPassword.isEmpty()) {
                etOldPassword.startAnimation(shake);
                return false;
            }
            if (!oldPassword.isEmpty() && newPassword.isEmpty()) {
                etPassword.startAnimation(shake);
                return false;
            }
            isEdit = true;
            if (confrimPassword == null || !confrimPassword.equals(newPassword)) {
                ToastUtil.makeTextImmediately(getString(R.string.password_not_match), Toast.LENGTH_LONG);
                etPassword.startAnimation(shake);
                etConfrimPassword.startAnimation(shake);
                return false;
            }

            if (!ToolUtil.checkPassword(newPassword)) {
                etPassword.startAnimation(shake);
                ToastUtil.makeTextImmediately(getString(R.string.create_wrong_password), Toast.LENGTH_LONG);
                return false;
            }
            // Hashing happens only after every check has passed; without a password change both
            // stay empty strings and are sent that way.
            oldPassword = MD5Util.md5(oldPassword);
            newPassword = MD5Util.md5(newPassword);
        }

        //base64
        if (encodedIcon.equals(userInfo.getEncodedIcon())) {
            extension = "";
        } else {
            isEdit = true;
            extension = "JPG";
        }
        return true;
    }

    /**
     * 检查用户资料是否被修改
     */
    private boolean checkDataIsEdit() {
        //邮箱
        email = etEmail.getText().toString();
        if (!email.equals(userInfo.getEmail())) {
            return true;
        }

        //名字
        name = etName.getText().toString();
        name = EmojiUtil.tranEmojiToUnicode(name);
        if (!name.equals(userInfo.getName())) {
            return true;
        }

        //密码
        oldPassword = etOldPassword.getText().toString();
        newPassword = etPassword.getText().toString();
        confrimPassword = etConfrimPassword.getText().toString();
        if (!oldPassword.isEmpty() || !newPassword.isEmpty() || !confrimPassword.isEmpty()) {
            return true;
        }

        //头像
        if (!Objects.equals(encodedIcon, userInfo.getEncodedIcon())) {
            return true;
        }
        return false;
    }	//end checkDataIsEdit

    /**
     * 修改用户资料
     */
    private class UpdateEmployeeProfileThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                // Passwords are lowercased before sending; when no change was requested both are
                // empty strings.
                Map<String, Object> resultMap = HttpUtil.employeeUpdateProfile(
                        userInfo.getId(), name, userInfo.getMobileCountryNo(), userInfo.getMobileNo(), oldPassword.toLowerCase(), newPassword.toLowerCase(), encodedIcon, extension, email);
                Object broadcastType = resultMap.get("broadcastType");
                // On a token timeout the thread returns without posting any message to the
                // handler.
                if ("tokenTimeOut".equals(broadcastType)) {
                    return;
                }

                // Unboxes the result, so a missing "isSuccess" entry throws and ends in the catch
                // below as a failure.
                boolean isSuccess = (Boolean) resultMap.get("isSuccess");
                // Checked after the network call, which may outlast the view.
                if (isDestroy) return;
                if (isSuccess) {
                    // Email, mobile number and name are stored on this thread; case 33 then copies
                    // name, mobile number, password and icon again on the handler side.
                    updateUserInfo();
                    isEdit = false;
                    mHandler.sendEmptyMessage(33);
                } else {
                    message = (String) resultMap.get("message");
                    mHandler.sendEmptyMessage(34);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                message = null;
                if (!isDestroy) mHandler.sendEmptyMessage(34);
                // Sets this thread's interrupt flag again before it ends.
                Thread.currentThread().interrupt();
            }
        }

        private void updateUserInfo() {
            userInfo.setEmail(email);
            userInfo.setMobileNo(mobileNo);
            userInfo.setName(name);

            EmployeeApplication.getInstance().setUserInfo(userInfo);
        }
    }

    /**
     * 压缩图片
     */
    private class CompressPictureThread extends Thread {
        @Override
        public void run() {
            super.run();
            try {
                String file = ScopeStorageUtil.copyFileToInternal(getContext(), selectedImage, ScopeStorageUtil.getMetaFromUri(
                        getContext(),
                        selectedImage,
                        OpenableColumns.DISPLAY_NAME
                ));
                Bitmap bitmap = BitmapFactory.decodeFile(file);
                compressBitmap = ImageFactoryUtil.compressRatioNot(bitmap, 800f);
                // 将bitmap转化为byte数组
                byte[] bytes = ToolUtil.bitmapToBytes(compressBitmap);
                //将byte数组转化为base64编码
                encodedIcon = ToolUtil.encodeByteToBase64(bytes);
                ScopeStorageUtil.clearCopyCache(getContext());

                if (!isDestroy) mHandler.sendEmptyMessage(37);

            } catch (Exception e) {
                Log.d(TAG, e.getMessage() == null ? e.toString() : e.getMessage());
                // The runnable runs later on the handler's thread, so isAdded is checked again
                // before the avatar is restored in place of the loading animation.
                if (!isDestroy) mHandler.post(() -> {
                    if (!isAdded()) return;
                    ivLoadingImageView.setVisibility(View.GONE);
                    ivHead.setVisibility(View.VISIBLE);
                });
            }
        }
    }

    /**
     * Hides save while an update runs so it cannot be pressed again; the handler's hideProgressBar
     * reverses this.
     */
    private void showProgressBar() {
        save.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 退出对话框：切换到左侧菜单栏
     */
    private void exitDialogToLeftMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.data_save));
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            dialog.dismiss();
            if (checkData()) {
                showProgressBar();
                startUpdateThread();
            }
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            dialog.dismiss();
            EventBus.getDefault().post(new NavigationEvent("toggleMenu"));
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 退出对话框：切换到 next 栏（雇主列表或人脸录入）
     */
    private void exitDialogTo(Fragment next) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(getString(R.string.data_save));
        builder.setPositiveButton(getString(R.string.yes), (dialog, which) -> {
            if (checkData()) {
                showProgressBar();
                startUpdateThread();
            }
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
            ((NavigationActivity) getActivity()).switchFragmentTo(next);
            dialog.dismiss();
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 开始修改资料线程
     */
    private void startUpdateThread() {
        // Only the reference is replaced; an earlier thread that is still running is not stopped
        // and can still post its result.
        if (updateThread != null) updateThread = null;
        updateThread = new UpdateEmployeeProfileThread();
        updateThread.start();
    }

    /**
     * 开始压缩图片线程
     */
    private void startCompressThread() {
        if (compressThread != null) compressThread = null;
        compressThread = new CompressPictureThread();
        compressThread.start();
    }

    /**
     * 打开相册，获取照片
     */
    public void openPhoto() {
        // The picker result comes back with request code 3.
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 3);
    }

    /**
     * From Android 13 (TIRAMISU) the system photo picker is used and no permission is checked.
     * Older versions need both storage permissions granted; otherwise they are requested with code
     * 1000 and onRequestPermissionsResult continues.
     */
    private void askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            intent.setType("image/*");
            startActivityForResult(Intent.createChooser(intent, "选择一个图片"), 3);
        } else {
            if (ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED) {
                openPhoto();
            } else {
                requestPermissions(
                        new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        1000
                );
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The gallery opens only if every requested permission was granted; an empty result array,
        // as when the request is cancelled, does nothing.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                for (int g : grantResults)
                    if (g != PackageManager.PERMISSION_GRANTED) return;
                openPhoto();
            }
        }
    }
}
