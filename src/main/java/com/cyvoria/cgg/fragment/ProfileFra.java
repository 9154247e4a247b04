/*
 * Shows and edits the signed-in employee's profile: name, email, mobile number, password and head
 * picture. initView loads the stored UserInfo into the fields. checkData validates the edits and
 * fills the shared string fields that UpdateEmployeeProfileThread sends to the server. A picked
 * photo is shrunk and Base64-encoded on CompressPictureThread. Both threads report back through
 * mHandler with numeric message codes, and only while isDestroy is false. Navigating away with
 * unsaved edits goes through a confirmation dialog first.
 */
package com.cyvoria.cgg.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.activity.ChangeMobileActivity;
import com.cyvoria.cgg.activity.NavigationAct;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.http.HttpUtil;
import com.cyvoria.cgg.http.MD5Util;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyAnimation;
import com.cyvoria.cgg.util.MyDialog;
import com.cyvoria.cgg.util.MyImageFactory;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.MyTool;
import com.cyvoria.cgg.view.ImageTextMenuView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProfileFra extends Fragment implements View.OnClickListener {

	private View view;
	/**
	 * Set in onDestroyView and cleared in onResume; the worker threads read it before posting to
	 * mHandler, so no message is sent once the view is gone.
	 */
	private boolean isDestroy = false;
	
	private ImageView more, iv_loadingImageView, iv_change_mobile;
	private ProgressBar progressBar;
	private View profileLine;
	private ImageTextMenuView profile, employerList, register;
	private TextView title, save, tv_mobileNo;
	private EditText et_name, et_oldPassword, et_password, et_confrimPassword,
			et_email;
	private ImageView iv_head;
	private Uri selectedImage;
	private ContentResolver resolver;
	private Config config;
	private Bitmap compressBitmap;
	
	/**
	 * Scratch values shared between checkData, the update thread, updateUserInfo and the handler.
	 * By the time the upload runs, the two password fields hold MD5 hashes, not the typed text.
	 */
	private String email, name, mobileNo, oldPassword, newPassword,
			confrimPassword, encodedIcon, extension;
	/**
	 * True when checkData found at least one field differing from userInfo; Save only uploads when
	 * this is set.
	 */
	private boolean isEdit;
	private UserInfo userInfo;

	private CompressPictureThread compressThread;
	private UpdateEmployeeProfileThread updateThread;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fra_profile, null);
		initView();
		return view;

	}

	private void initView() {
		more = (ImageView) view.findViewById(R.id.more);
		more.setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.title);
		save = (TextView) view.findViewById(R.id.save);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		et_name = (EditText) view.findViewById(R.id.name);
		tv_mobileNo = (TextView) view.findViewById(R.id.tv_mobileNo);
		et_oldPassword = (EditText) view.findViewById(R.id.oldPassword);
		et_password = (EditText) view.findViewById(R.id.password);
		et_confrimPassword = (EditText) view.findViewById(R.id.et_confrimPassword);
		et_email = (EditText) view.findViewById(R.id.et_email);
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		iv_loadingImageView = (ImageView) view.findViewById(R.id.iv_loadingImageView);

		// encodedIcon starts as the stored icon string, so it matches userInfo until a new photo
		// is compressed; checkData and checkDataIsEdit rely on that comparison.
		userInfo = new DataBaseService(getActivity()).getUserInfo();
		et_name.setText(userInfo.getName());
		tv_mobileNo.setText(userInfo.getMobileNo());
		et_email.setText(userInfo.getEmail());
		encodedIcon = userInfo.getEncodedIcon();
		iv_head.setImageBitmap(MyTool.StringToBitmap(encodedIcon, getActivity(),
				R.drawable.head_empty));
		iv_head.setOnClickListener(this);
		save.setOnClickListener(this);

		MyAnimation.updateTitle(title, getString(R.string.profile),
				getActivity());

		iv_change_mobile = (ImageView) view.findViewById(R.id.iv_change_mobile);
		iv_change_mobile.setOnClickListener(this);
		
		profile = (ImageTextMenuView) view.findViewById(R.id.profile);
		profile.setText(R.string.profile_l);
		profile.setImage(R.drawable.profile);
		profile.setLinecolor(R.color.line_red);
		profile.setOnClickListener(this);

		employerList = (ImageTextMenuView) view.findViewById(R.id.employerList);
		employerList.setText(R.string.employer_list_l);
		employerList.setImage(R.drawable.employer_list);
		employerList.setLinecolor(R.color.line_blue);
		employerList.setOnClickListener(this);

		register = (ImageTextMenuView) view.findViewById(R.id.register);
		register.setText(R.string.face_record);
		register.setImage(R.drawable.register);
		register.setLinecolor(R.color.line_yellow);
		register.setOnClickListener(this);

		profileLine = view.findViewById(R.id.profileLine);
		profileLine.setBackgroundColor(getResources()
				.getColor(R.color.line_red));

	}

	@Override
	public void onResume() {
		super.onResume();
		isDestroy = false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		isDestroy = true;

		// Interrupting only requests a stop; the run methods do not check the interrupt flag, so
		// isDestroy is what actually keeps late results away from the view.
		if (updateThread != null && updateThread.isAlive()) {
			updateThread.interrupt();
		}

		if (compressThread != null && compressThread.isAlive()) {
			compressThread.interrupt();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile:
			MyAnimation.updateTitle(title, getString(R.string.profile),
					getActivity());

			break;
		case R.id.employerList:
			// Unsaved edits route through a dialog instead of switching directly, so the user can
			// save first or discard.
			if (checkDataIsEdit()) {
				exitDialogTo(new EmployerListFra());
			} else {
				NavigationAct navigationAct = (NavigationAct) getActivity();
				navigationAct.switchFragmentTo(new EmployerListFra());
			}
			break;
		case R.id.register:
			if (checkDataIsEdit()) {
				exitDialogTo(new RegisterFra());
			} else {
				NavigationAct navigationAct = (NavigationAct) getActivity();
				navigationAct.switchFragmentTo(new RegisterFra());
			}
			
			break;
		case R.id.iv_head:
			Animation mAnimation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.round_image_anim);
			iv_head.startAnimation(mAnimation);
			askPermission();

			break;
		case R.id.iv_change_mobile:
			Intent intentActivity = new Intent(getActivity(),ChangeMobileActivity.class);
			startActivityForResult(intentActivity, MyTool.CHANGE_MOBILE_REQUEST);
			break;
		case R.id.more:
			if (checkDataIsEdit()) {
				exitDialogToLeftMenu();
			} else {
				NavigationAct navigationAct = (NavigationAct) getActivity();
				navigationAct.showMySlide();
			}
			break;
		case R.id.save:
			// checkData returns false after showing its own shake or message, so nothing else is
			// needed on failure; when it passes but nothing changed, only a "not modified" toast
			// is shown.
			if (checkData()) {
				if (isEdit) {
					showProgressBar();
					startUpdateThread();
				} else {
					MyToast.makeTextImmediately(getActivity(),
							getString(R.string.not_modified), Toast.LENGTH_SHORT);
				}
			}

			break;
		default:
			break;
		}
	}

	/*–––––––––––––––––––––––––––※打开相片相关配置※––––––––––––––––––––––––––––*/
	public void openPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, MyTool.RESULT_CHOOSE_PTOHO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing intent leaves the current picture untouched.
		if (requestCode == MyTool.RESULT_CHOOSE_PTOHO
				&& resultCode == Activity.RESULT_OK && data != null) {
			selectedImage = data.getData();
			startCompressThread();
			// The head image stays hidden behind the loading animation until message 37 or 38
			// restores it.
			iv_head.setVisibility(View.GONE);
			iv_loadingImageView.setVisibility(View.VISIBLE);
			AnimationDrawable animationDrawable = (AnimationDrawable) iv_loadingImageView
					.getBackground();
			animationDrawable.start();

		}
		
		// The change-mobile screen is assumed to have already written the new number to the
		// database, so it is re-read instead of taken from the intent.
		if(requestCode == MyTool.CHANGE_MOBILE_REQUEST && resultCode == Activity.RESULT_OK) {
			userInfo = new DataBaseService(getActivity()).getUserInfo();
			tv_mobileNo.setText(userInfo.getMobileNo());
		}

	}

	/**
	 * 已有权限时直接打开相册，否则申请权限
	 */
	private void askPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// The request code 6 is not handled anywhere here, so granting the permission does
				// not open the picker by itself; the user must tap the head image again.
				ActivityCompat.requestPermissions(getActivity(),
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						6);
			} else {
				openPhoto();
			}
		} else {
			openPhoto();
		}
	}

	/*–––––––––––––※图片压缩线程※–––––––––––––*/
	private class CompressPictureThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column; the inner finally closes the cursor even if reading the column throws.
				Cursor cursor = getActivity().getContentResolver().query(
						selectedImage, filePathColumn, null, null, null);
				String picturePath;
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
				Bitmap bm = BitmapFactory.decodeFile(picturePath);
				// Shrinks the decoded image with a limit of 800 before encoding, keeping the
				// Base64 string sent to the server smaller.
				compressBitmap = MyImageFactory.compressRatioNot(bm, 800);
				if (Debug.isDebuggerConnected()) {
					MyImageFactory
							.saveMyBitmap("压缩", compressBitmap);
				}
				
				byte[] tempByte = MyTool.bitmapToBytes(compressBitmap);
				// Writing encodedIcon here makes it differ from userInfo's icon, which later makes
				// checkData mark the profile as edited and set the extension to JPG.
				encodedIcon = MyTool.encodeByteToBase64(tempByte);

				if (!isDestroy) {
					mHandler.sendEmptyMessage(37);
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (!isDestroy) {
					mHandler.sendEmptyMessage(38);
				}
			}

		}
	}

	/**
	 * Validates in the order email, name, password, then icon, and stops at the first problem with
	 * false. isEdit is reset first and set whenever a field differs from userInfo, so after a true
	 * result it tells whether an upload is needed.
	 */
	private boolean checkData() {
		boolean result = false;
		isEdit = false;
		Animation shake = AnimationUtils.loadAnimation(getActivity(),
				R.anim.widget_shake);

		mobileNo = tv_mobileNo.getText().toString();
		/**
		 * 电邮判断
		 */
		email = et_email.getText().toString();
		// An empty email is always rejected; the regex only runs when the email differs from the
		// stored one, so an unchanged stored address is accepted as is.
		if (email.isEmpty()) {
			isEdit = true;
			et_email.startAnimation(shake);
			return result;
		} else if (!email.equals(userInfo.getEmail())) {
			isEdit = true;
			Pattern pattern = Pattern.compile("^([a-zA-Z0-9_-])+@([a-zA-Z0-9_-])+(\\.([a-zA-Z0-9_-])+)+$");
			Matcher matcher = pattern.matcher(email);
			boolean flag = matcher.matches();
			if (!flag) {
				MyToast.makeTextImmediately(getActivity(),
						getString(R.string.wrong_email_format), Toast.LENGTH_SHORT);
				et_email.startAnimation(shake);
				return result;
			}
		}

		/**
		 * 名稱判断
		 */
		name = et_name.getText().toString();
		if (name.isEmpty()) {
			isEdit = true;
			et_name.startAnimation(shake);
			return result;
		} else if (!name.equals(userInfo.getName())) {
			isEdit = true;
		}
		
		/**
		 * 密碼檢查
		 */
		oldPassword = et_oldPassword.getText().toString();
		newPassword = et_password.getText().toString();
		confrimPassword = et_confrimPassword.getText().toString();
		
		config = new Config(getActivity());
		// All three password boxes empty means no password change, and the empty strings are sent
		// as-is.
		if(oldPassword.isEmpty() && newPassword.isEmpty() && confrimPassword.isEmpty()){
			oldPassword = "";
			newPassword = "";
			confrimPassword = "";
		} else {
			
			// Exactly one of old and new being filled is rejected. Both filled, or both empty with
			// only the confirmation filled, falls through to the full check. For example, old "",
			// new "", confirm "x" fails the match test below.
			if(!newPassword.isEmpty() && oldPassword.isEmpty()){
				et_oldPassword.startAnimation(shake);
				return result;
			} else if (!oldPassword.isEmpty() && newPassword.isEmpty()){
				et_password.startAnimation(shake);
				return result;
			} else {
				isEdit = true;
				
				if(confrimPassword == null || !confrimPassword.equals(newPassword)){
					MyToast.makeTextImmediately(getActivity(), getString(R.string.password_not_match), Toast.LENGTH_LONG);
					et_password.startAnimation(shake);
					et_confrimPassword.startAnimation(shake);
					return result;
				}
				
				// The old password is checked locally against the decrypted copy kept in shared
				// preferences, before any network call.
				if(!oldPassword.equals(MyTool.decrypt(config.getSharedPreference("password")))){
					MyDialog.dialog(getActivity(), getString(R.string.wrong_password), null, getString(R.string.yes), null);
					et_oldPassword.startAnimation(shake);
					return result;
				}
				
				if(!MyTool.checkPassword(newPassword)){
					et_password.startAnimation(shake);
					MyToast.makeTextImmediately(getActivity(), getString(R.string.create_wrong_password), Toast.LENGTH_LONG);
					return result;
				}
				// Both are hashed only after every check passes; newPassword.isEmpty() is then
				// false, which updateUserInfo and message 33 use to detect a password change.
				oldPassword = MD5Util.MD5(oldPassword);
				newPassword = MD5Util.MD5(newPassword);
			}
		}

		// The extension tells the server whether a new image is included: empty when the icon is
		// unchanged, JPG after a new photo was compressed.
		if (encodedIcon.equals(userInfo.getEncodedIcon())) {
			extension = "";
		} else {
			isEdit = true;
			extension = "JPG";
		}
		
		result = true;
		
		return result;
	}

	/**
	 * Returns true as soon as any difference is found and false only when email and name match
	 * userInfo, all three password boxes are empty, and the icon string is unchanged. Unlike
	 * checkData, it performs no validation and shows no feedback.
	 */
	private boolean checkDataIsEdit() {

		boolean result = true;
		/**
		 * 電郵判斷
		 */
		email = et_email.getText().toString();
		if (email.equals(userInfo.getEmail())) {
			/**
			 * 名稱判断
			 */
			name = et_name.getText().toString();
			if (name.equals(userInfo.getName())) {
				/**
				 * 密碼檢查
				 */
				oldPassword = et_oldPassword.getText().toString();
				newPassword = et_password.getText().toString();
				confrimPassword = et_confrimPassword.getText().toString();

				if (oldPassword.isEmpty() && newPassword.isEmpty()
						&& confrimPassword.isEmpty()) {

					result = !TextUtils.equals(encodedIcon, userInfo.getEncodedIcon());

				}
			}
		}

		return result;
	}

	/**
	 * The old reference is dropped without being stopped, so onDestroyView can only interrupt the
	 * most recent thread.
	 */
	private void startUpdateThread() {
		if (updateThread != null) {
			updateThread = null;
		}
		updateThread = new UpdateEmployeeProfileThread();
		updateThread.start();
	}

	/**
	 * Runs on the update thread after a successful upload. It stores the MD5 hash in userInfo and
	 * the encrypted plain confirmation text in preferences, which is what checkData later decrypts
	 * and compares.
	 */
	private void updateUserInfo() {

		userInfo.setEmail(email);
		userInfo.setMobileNo(mobileNo);
		userInfo.setName(name);
		if (!newPassword.isEmpty()) {
			userInfo.setPassword(newPassword);
			config.setSharedPreference("password", MyTool.encrypt(confrimPassword));
		}
		
		new DataBaseService(getActivity()).saveUserInfo(userInfo);
	}

	private void startCompressThread() {
		if (compressThread != null) {
			compressThread = null;
		}
		compressThread = new CompressPictureThread();
		compressThread.start();

	}

	private void showProgressBar() {
		save.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	private void hideProgressBar() {
		save.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
	}

	/*–――――――――――――――――――――――※上传更新资料※――――――――――――――――――――――*/
	private class UpdateEmployeeProfileThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				// A network exception is only printed; no message is sent, so the progress bar
				// stays visible and Save stays hidden.
				boolean isSuccess = HttpUtil.employeeUpdateProfile(
						userInfo.getId(), name, mobileNo, oldPassword,
						newPassword, encodedIcon, extension, email);

				if (!isDestroy) {
					if (isSuccess) {
						updateUserInfo();
						// Cleared so that a second Save without new edits reports "not modified".
						isEdit = false;
						mHandler.sendEmptyMessage(33);
					} else {
						mHandler.sendEmptyMessage(34);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Created with the default constructor, so messages run on the looper of the thread that built
	 * the fragment, which lets the worker threads touch views indirectly through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 资料更新成功
			case 33:
				hideProgressBar();
				// Saves the user info a second time from the UI thread and also stores the new
				// icon string, which updateUserInfo does not set. From then on, checkDataIsEdit
				// treats the uploaded photo as unchanged.
				userInfo.setName(name);
				userInfo.setMobileNo(mobileNo);
				if (!newPassword.isEmpty()) {
					userInfo.setPassword(newPassword);
				}
				userInfo.setEncodedIcon(encodedIcon);
				new DataBaseService(getActivity()).saveUserInfo(userInfo);
				MyToast.makeTextImmediately(getActivity(),
						getString(R.string.update_success), Toast.LENGTH_SHORT);
				// Clearing the password boxes returns the form to the "no password change" state
				// expected by checkData and checkDataIsEdit.
				et_oldPassword.setText("");
				et_password.setText("");
				et_confrimPassword.setText("");
				
				// The host activity is notified only if it implements the interface, so other
				// hosts work without it.
				if(getActivity() instanceof UpdateLeftMenuListener){
					((UpdateLeftMenuListener) getActivity()).updateLeftMenu(userInfo);
				}
				
				break;
			// 资料更新失败
			case 34:
				hideProgressBar();
				MyToast.makeTextImmediately(getActivity(),
						getString(R.string.update_false), Toast.LENGTH_SHORT);
				break;

			// 图片压缩完成
			case 37:
				iv_loadingImageView.setVisibility(View.GONE);
				iv_head.setVisibility(View.VISIBLE);
				// Shows the compressed bitmap that was kept in the field, which is the same image
				// that was just encoded into encodedIcon.
				iv_head.setImageBitmap(compressBitmap);
				break;

			// 图片压缩失败
			case 38:
				iv_loadingImageView.setVisibility(View.GONE);
				iv_head.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		}

	};

	/**
	 * Yes saves (if checkData passes) and stays on this screen without opening the menu; No
	 * discards the edits and opens the slide menu. Cancelling by touching outside is disabled, so
	 * one button must be chosen.
	 */
	private void exitDialogToLeftMenu() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(getString(R.string.data_save));

		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (checkData()) {
							showProgressBar();
							startUpdateThread();
						}
					}
				});

		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						NavigationAct navigationAct = (NavigationAct) getActivity();
						navigationAct.showMySlide();
					}

				});

		builder.setCancelable(false);
		builder.show();

	}

	/**
	 * Works the same way as exitDialogToLeftMenu, but No switches to the given fragment. After
	 * Yes, the user remains here even after a successful save.
	 */
	private void exitDialogTo(final Fragment next) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		builder.setTitle(getString(R.string.data_save));

		builder.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (checkData()) {
							showProgressBar();
							startUpdateThread();
						}
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						NavigationAct navigationAct = (NavigationAct) getActivity();
						navigationAct.switchFragmentTo(next);
						dialog.dismiss();
					}

				});

		builder.setCancelable(false);
		builder.show();

	}
	
	/**
	 * Implemented by a host activity that wants the refreshed UserInfo after a successful save,
	 * for example to redraw its side menu.
	 */
	public interface UpdateLeftMenuListener{
		void updateLeftMenu(UserInfo userInfo);
	}

	/*–◆◆◆◆◆◆◆–※切换到EmployerList主页※–◆◆◆◆◆◆◆–*/
	private void switchToEmployerList() {
		// Adding to the back stack lets Back return to this profile screen.
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();// 实例化碎片事务对象
		transaction.replace(R.id.fragment_content, new EmployerListFra());
		transaction.addToBackStack(null);
		transaction.commit();// 提交事务
	}
	
	private void switchToRegister(){
		// Replaces the content without adding to the back stack, so Back does not return here.
		getFragmentManager()
		.beginTransaction()
		.replace(R.id.fragment_content,
				new RegisterFra()).commit();
	}
}
