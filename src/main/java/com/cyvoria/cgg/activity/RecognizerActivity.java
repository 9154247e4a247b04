/*
 * Runs live face verification for the stored user. Camera frames are copied under the activity's
 * lock in onCameraFrame, and a background RecognizerThread rotates, downsizes, detects and crops
 * the face, then predicts it with an LBPH model and posts the result to a main-thread Handler. The
 * Handler shows the captured and stored faces. When the prediction's distance is within the
 * configured threshold, it returns the face id, score and a Base64 frame through setResult and
 * finishes. Boolean flags shared between the threads (bExitRecognition, bFrameProcessing, isOk)
 * stop or pause the worker. If no match arrives within 30 seconds of onResume, a popup offers to
 * log in again, re-register the face or leave.
 */
package com.cyvoria.cgg.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvoria.cgg.Config;
import com.cyvoria.cgg.application.EmployeeApplication;
import com.cyvoria.cgg.data.Prediction;
import com.cyvoria.cgg.data.UserInfo;
import com.cyvoria.cgg.db.DataBaseService;
import com.cyvoria.cgg.facerec.view.RecognizerCameraView;
import com.cyvoria.cgg.facerecognizer.DetectionBasedTracker;
import com.cyvoria.cgg.facerecognizer.FaceUtil;
import com.cyvoria.cgg.facerecognizer.JNIFaceUtil;
import com.cyvoria.cgg.facerecognizer.LBPHFaceRecognizer;
import com.cyvoria.cgg.facerecognizer.PhotoInfoUtil;
import com.cyvoria.cgg.staff.R;
import com.cyvoria.cgg.util.MyImageFactory;
import com.cyvoria.cgg.util.MyToast;
import com.cyvoria.cgg.util.MyTool;

import java.io.File;
import java.io.IOException;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class RecognizerActivity extends Activity implements CameraBridgeViewBase.CvCameraViewListener2, View.OnClickListener {
	private RecognizerCameraView mOpenCvCameraView;
	private UserInfo user;
	private LBPHFaceRecognizer recognizer;
	private static final int INIT_FACE_UTIL = 0;
	private static final int CAPTURE_SUCCESS = 1;
	private static final int INIT_INVALID_FILE = -1;
	private static final int INIT_TWO_IMAGES = -2;
	private static final int RECOGNIZE_UNKNOWN = -1;
	/**
	 * True once a face model is known to exist, either from JNIFaceUtil.needTrain() at start or
	 * after initFacerec returns a code other than -1 or -2 on the worker.
	 */
	private boolean bInitFacerec = false;
	/**
	 * Once true, the worker's loop returns and recognition ends for the life of this activity; it
	 * is set by back, the popup timer and the popup buttons, and briefly inside the worker while a
	 * prediction is built.
	 */
	private boolean bFrameProcessing = false;
	/**
	 * Stops the worker's loop; it is set on tracker failure, on pause and on destroy.
	 */
	private boolean bExitRecognition = false;

	/**
	 * Largest LBPH distance accepted as a match, read from preference FR with a default of 71.
	 */
	private int confidence;
	private int frontCameraOrientation;

	/**
	 * Lets a popup timer that fires after onPause do nothing.
	 */
	private boolean isExit = false;
	private Thread recognizeThread;
	/**
	 * Latest camera frames; onCameraFrame writes them and the worker clones them, both while
	 * holding the activity's monitor.
	 */
	private Mat mGray;
	private Mat mRgba;
	private DetectionBasedTracker mNativeDetector;
	private Handler handler;
	private TextView tvShowTip;
	private ImageView ivOld;
	private ImageView ivNew;

	/**
	 * bitmap holds the colour crop of the last face sent; old is the user's stored photo, loaded
	 * once and then reused.
	 */
	private Bitmap bitmap;
	private Bitmap old;

	private final int SHOW_POP_WINDOW = 1;
	private PopupWindow popupWindow;
	private View view;
	/**
	 * Reads the front camera's mount angle in degrees; onCameraFrame rotates frames when it is 90.
	 */
	private void detectFrontCameraOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
		frontCameraOrientation = info.orientation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detectFrontCameraOrientation();
		setContentView(R.layout.activity_recognizer);
		view = getWindow().getDecorView();
               
		// Keep the screen on while recognizing
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initData();
		initView();
	}

	private void initData() {
		DataBaseService dbService = new DataBaseService(this);
		user = dbService.getUserInfo();
		Config config = new Config(this);
		confidence = config.getSharedPreference("FR", 71);
		try {
			// If the native tracker cannot be set up, bExitRecognition makes the worker skip its
			// loop after the model step.
			mNativeDetector = DetectionBasedTracker.initDetectionBasedTracker(this);
			mNativeDetector.start();
		} catch (IOException e1) {
			e1.printStackTrace();
			bExitRecognition = true;
		}
		recognizer = new LBPHFaceRecognizer(0);

		bInitFacerec = JNIFaceUtil.needTrain();
		if (bInitFacerec)
			recognizer.load(FaceUtil.FACERECMODEL_FILEPATH);
		handler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				long faceId = msg.arg1;

				// arg2 of 1 carries a prediction with the face id in arg1; arg2 of 0 carries the
				// initFacerec result code in arg1.
				if (msg.arg2 == 1) {
					Prediction prediction = (Prediction) msg.getData().get("Prediction");
					String encodedImage = msg.getData().getString("encodedImage");
					if (getPackageName().contains("debug")) {
						MyToast.makeTextImmediately(
								RecognizerActivity.this, "face: " + String.valueOf(faceId) + " , confidence: "
										+ String.valueOf(prediction.confidence),
								Toast.LENGTH_SHORT);
					}
					if (bitmap != null){
						ivNew.setImageBitmap(bitmap);
					}
					if (old != null) {
						ivOld.setImageBitmap(old);
					}
					if (faceId != RECOGNIZE_UNKNOWN && user != null) {
						// A lower LBPH distance means a closer match: with the default of 71, a
						// score of 65 returns RESULT_OK, while 80 clears isOk so the worker
						// resumes sampling.
						if (prediction.confidence <= confidence) {
							Intent intent = new Intent();
							intent.putExtra("encodedImage", encodedImage);
							intent.putExtra("faceId", faceId);
							intent.putExtra("frIndex", (long) prediction.confidence);
							setResult(RESULT_OK, intent);
							finish();
						} else {
							isOk = false;
						}
					}
				} else if (msg.arg2 == 0) {
					// Reloads the model after a successful init; -1 and -2 mean no model was
					// built.
					if (faceId != INIT_TWO_IMAGES && faceId != INIT_INVALID_FILE) {
						recognizer.load(FaceUtil.FACERECMODEL_FILEPATH);
					}
				}
				return false;
			}
		});


		recognizeThread = new RecognizerThread();
		recognizeThread.start();
	}
	private volatile boolean isOk = false;

	public class RecognizerThread extends Thread {
		@Override
		public void run() {
			super.run();
              
			// Builds the model natively when none existed; the main thread loads it when the code
			// arrives.
			if (!bInitFacerec) {
				long msg = JNIFaceUtil.initFacerec();
				Message message = new Message();
				message.arg1 = (int) msg;
				message.arg2 = 0;
				handler.sendMessage(message);
				if ((int) msg != INIT_TWO_IMAGES)
					if ((int) msg != INIT_INVALID_FILE)
						bInitFacerec = true;
			}

			Mat submat = null;
			Mat mat = null;
			Mat gray = null;

			Mat rgba = null;
              
			// The loop ends on an exit request and waits while a sent prediction is pending.
			while (!bExitRecognition) {
				// A set bFrameProcessing ends the thread for good rather than pausing it.
				if (bFrameProcessing) {
					return;
				}
				try {
					// Waits in 100 ms steps while a sent prediction awaits the Handler; only a
					// rejected match clears isOk.
					if (isOk) {
						Thread.sleep(100);
						continue;
					}
					// Clones under the same monitor as onCameraFrame, so a frame is never read
					// while it is being replaced. Despite its name, gray holds the colour frame
					// and mat holds the grey one.
					synchronized (RecognizerActivity.this) {
						if (mRgba != null) {
							gray = mRgba.clone();
						}
						if (mGray != null) {
							mat = mGray.clone();
						}
					}
					if (mat != null) {
						if (mat.empty())
							continue;
					} else
						continue;
                      
					// A transpose followed by a flip around the x axis rotates each frame 90
					// degrees counter-clockwise, so a 640x480 frame becomes 480x640.
					Mat temp = mat.t();
					Core.flip(temp, mat, 0);

					Mat rgbaT = gray.t();
					// rgba first gets an unflipped transposed copy, which is replaced below by the
					// face crop when a face is found.
					rgba = gray.t();
					Core.flip(rgbaT, gray, 0);

					// Both images shrink to at most 320 pixels wide, so face rectangles found in
					// mat index the same pixels in gray.
					mat = preProcessMat(mat);
					gray = preProcessMat(gray);
                      
					Imgproc.equalizeHist(mat, mat);
					mNativeDetector.setMinFaceSize(mNativeDetector, mat);
					MatOfRect faces = new MatOfRect();
					Rect[] facesArray;
                      
					if (mNativeDetector != null) {
						mNativeDetector.detect(mat, faces);
					}
					facesArray = faces.toArray();
					// When several faces are found, only the last rectangle is kept.
					for (Rect rect : facesArray) {
						// Crop to the central part of the detected face
						Rect reRect = new Rect(rect.x + rect.width / 6, rect.y + rect.height / 6, rect.width / 3 * 2, rect.height / 4 * 3);
						submat = mat.submat(reRect);
						// The colour crop uses the full box and becomes the preview shown in
						// ivNew.
						rgba = gray.submat(rect);

					}
					if (submat != null && !submat.empty()) {
						bFrameProcessing = true;
						bitmap = Bitmap.createBitmap(rgba.cols(), rgba.rows(),Bitmap.Config.ARGB_8888);
						Utils.matToBitmap(rgba, bitmap);
						// Loads the stored photo named by the user's last face photo id, sized to
						// the grey crop.
						if(old == null){
							PhotoInfoUtil photoInfoUtil = new PhotoInfoUtil(user.getLastFrPhotoId(), user);
							old = photoInfoUtil.convertToBitmap(photoInfoUtil.getUserFolder() + File.separator + user.getLastFrPhotoId() + ".png", submat.cols(), submat.rows());
						}
						int[] label0 = new int[1];
                          
						double[] confidence = new double[1];
						// LBPH predicts on crops resized to the fixed FaceUtil size; label0 and
						// confidence are one-element out-parameters.
						Imgproc.resize(submat, submat, new Size(FaceUtil.IMAGE_WIDTH, FaceUtil.IMAGE_HEIGHT));
						recognizer.predict(submat, label0, confidence);

						Prediction prediction = new Prediction();
						prediction.faceId = label0[0];
						prediction.confidence = (int) confidence[0];
						Message msg = new Message();
						Bundle data = new Bundle();
						data.putSerializable("Prediction",
								prediction);

						// The whole downsized colour frame is copied to an RGB_565 bitmap, passed
						// through an identity Matrix, compressed and Base64-encoded as
						// encodedImage for the result Intent.
						Bitmap tempBitmap = Bitmap.createBitmap(gray.cols(), gray.rows(), Bitmap.Config.RGB_565);
						Utils.matToBitmap(gray, tempBitmap);
						Matrix matrix = new Matrix();
						tempBitmap = Bitmap.createBitmap(tempBitmap, 0, 0, tempBitmap.getWidth(), tempBitmap.getHeight(), matrix,true);
						String encodeFile = MyTool.encodeByteToBase64(MyTool.bitmapToBytes((MyImageFactory.compressRatioWith(tempBitmap,100f))));
						data.putString("encodedImage", encodeFile);
						msg.setData(data);
						msg.arg1 = prediction.faceId;
						msg.arg2 = 1;
						// Set before sending, so this thread waits until the prediction is handled.
						isOk = true;
						handler.sendMessage(msg);

						bFrameProcessing = false;
						tempBitmap.recycle();
					}
					// Each pass releases its Mats, because OpenCV keeps their pixel data in native
					// memory outside the Java heap.
					if (submat != null) {
						submat.release();
					}
					if (mat != null)
						mat.release();

					if (gray != null)
						gray.release();
                      
					if (rgba != null)
						rgba.release();

					if (temp != null)
						temp.release();

					if (rgbaT != null)
						rgbaT.release();
                      
                      
					faces.release();
					Thread.sleep(100);
					continue;

				} catch (InterruptedException e) {
					// onDestroy interrupts the thread, and an interrupt during a sleep ends it.
					return;
				} catch (Exception e) {
					// Any other failure is logged, and the loop retries with the next frame.
					e.printStackTrace();
					bFrameProcessing = false;
				}
			}
		}
	}

	/**
	 * Scales to 320 pixels wide while keeping the aspect ratio, never enlarges, and releases the
	 * input. For example, a 480x640 image gives a scale of 1.5 and becomes 320x427.
	 */
	private Mat preProcessMat(Mat in) {
		Mat mat = in.clone();
		int DETECTION_WIDTH = 320;
		float scale = mat.cols() / (float) DETECTION_WIDTH;
		if (mat.cols() > DETECTION_WIDTH) {
			int newHeight = Math.round(mat.rows() / scale);
			Imgproc.resize(mat, mat, new Size(DETECTION_WIDTH, newHeight));
		}
		in.release();
		Mat out = mat.clone();
		mat.release();
		return out;
	}

	private void initView() {
		mOpenCvCameraView = (RecognizerCameraView) findViewById(R.id.cv_facerec_camera);
		mOpenCvCameraView.setVisibility(View.VISIBLE);
		mOpenCvCameraView.setCvCameraViewListener(this);
		mOpenCvCameraView.enableView();

		Button btnBack = (Button) findViewById(R.id.btn_facerec_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				btn_facerec_back(view);
			}
		});

		ImageView ivHelp = (ImageView) findViewById(R.id.iv_help);
		ivHelp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
                          
			}
		});
		ivOld = (ImageView) findViewById(R.id.ivOld);
                        
		ivNew = (ImageView) findViewById(R.id.ivNew);
		if (getPackageName().contains("debug")){
			tvShowTip = (TextView) findViewById(R.id.tvShowTip);
			tvShowTip.setVisibility(View.VISIBLE);
			tvShowTip.setText("Accuracy: " + Config.androidAccuracy + " Threshold: " + Config.androidThreshold);
		}
	}

	public void btn_facerec_back(View view) {
		bFrameProcessing = true;
		finish();
	}

	@Override
	public void onPause() {
		super.onPause();
		isExit = true;
		bExitRecognition = true;
		// Removes the pending popup timer, which was posted with this activity as its token.
		handler.removeCallbacksAndMessages(this);
	}

	public void onResume() {
		super.onResume();
		isExit = false;
		// Shows the popup and stops recognition if no match has finished the activity within 30
		// seconds, or within 10 seconds while a debugger is attached.
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				if (!isExit) {
					bFrameProcessing = true;
					showPopupWindow();
				}
			}
		}, this, SystemClock.uptimeMillis() + (Debug.isDebuggerConnected()?10000:30000));
		if (mOpenCvCameraView != null)
			if (!mOpenCvCameraView.isEnabled())
				mOpenCvCameraView.enableView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mOpenCvCameraView != null)
			mOpenCvCameraView.disableView();
		bExitRecognition = true;
		recognizeThread.interrupt();
	}

	public void onCameraViewStarted(int width, int height) {
		synchronized (this) {
			mGray = new Mat();
			mRgba = new Mat();
		}
	}

	/**
	 * Tears down the native recognizer and releases the frame Mats; onCameraViewStarted creates
	 * fresh Mats when the view starts again.
	 */
	public void onCameraViewStopped() {
		JNIFaceUtil.destoryFacerec();
		synchronized (this) {
			mGray.release();
			mRgba.release();
		}
	}

	public Mat onCameraFrame(CameraBridgeViewBase.CvCameraViewFrame inputFrame) {
		synchronized (this) {
			// With a 90-degree front camera, frames are rotated 180 degrees into Mats owned here;
			// otherwise the camera's own Mats are referenced directly.
			if (frontCameraOrientation == 90) {
				if (mRgba == null)
					mRgba = new Mat();
				if (mGray == null)
					mGray = new Mat();
				Core.flip(inputFrame.rgba(), mRgba, -1);
				Core.flip(inputFrame.gray(), mGray, -1);
			} else {
				mRgba = inputFrame.rgba();
				mGray = inputFrame.gray();
			}
			return mRgba;
		}
	}

	/**
	 * Shows a full-screen, focusable popup whose three buttons all route to onClick.
	 */
	private void showPopupWindow() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_check_face, null);
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setAnimationStyle(R.style.mypopwindow_anim_style);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		Button bt_changeLogin = (Button) contentView.findViewById(R.id.bt_changeLogin);
		bt_changeLogin.setOnClickListener(this);
		Button bt_changeFace = (Button) contentView.findViewById(R.id.bt_changeFace);
		bt_changeFace.setOnClickListener(this);
		Button bt_exit = (Button) contentView.findViewById(R.id.bt_exit);
		bt_exit.setOnClickListener(this);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	@Override
	public void onClick(View v) {
		// Every choice stops the worker and closes the popup before acting.
		bFrameProcessing = true;
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		switch (v.getId()) {
			// Logging in again finishes this screen and the punch and navigation screens through
			// their static instances, then logs out.
			case R.id.bt_changeLogin:
				Intent intent = new Intent(this, LoginAct.class);
				startActivity(intent);
				finish();
				PunchConfirmAct.instance.finish();
				NavigationAct.instance.finish();
				EmployeeApplication.getInstance().logout();
				break;
			case R.id.bt_changeFace:
				finish();
				PunchConfirmAct.instance.finish();
				NavigationAct.instance.switch2RegisterFragment();
				break;
			case R.id.bt_exit:
				PunchConfirmAct.instance.finish();
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		bFrameProcessing = true;
		finish();
	}
}
