/*
 * A zoomable, draggable image view: a one-finger drag or a two-finger pinch builds a candidate
 * transform in matrix1, starting from the savedMatrix snapshot taken when the gesture began.
 * matrixCheck tests that candidate against the view's size, and only an accepted candidate is
 * copied into matrix and redrawn. A second press within 500 ms returns drawing to ImageView and
 * switches the scale type between CENTER and CENTER_INSIDE. A delayed handler message closes that
 * double-tap window. The view size is captured at the first pre-draw and is used both by the
 * bounds check and by CreatNewPhoto, which renders the current transform into a bitmap.
 */
package com.zaldator.share.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * Zoomable, draggable image view. Until the first touch, ImageView draws the image. After that,
 * onDraw paints the bitmap held in photo with this class's own matrix.
 */
public class PhotoView extends ImageView{

        

	/**
	 * Position of the press that started a drag; each move translates by the total offset from
	 * this point.
	 */
	float x_down = 0;
	float y_down = 0;
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing when the second finger went down; for example, 100 px growing to 150 px gives
	 * a scale of 1.5.
	 */
	float oldDist = 1f;
	float oldRotation = 0;

	Bitmap photo;
	/**
	 * matrix is the transform onDraw paints with; matrix1 is a scratch candidate; savedMatrix is
	 * the snapshot each move rebuilds from, so moves do not compound.
	 */
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix();

	int mode = 0;// 初始状态
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int CANCELDOUBLECLICK = 4;

	boolean matrixCheck = false;

	/**
	 * The view's measured size, not the device screen; both stay 0 until the first pre-draw.
	 */
	int widthScreen;
	int heightScreen;
	private boolean measured = false;

	private boolean drawSameToSuper = true;
	
	public PhotoView(Context context) {
		super(context);
		initPhotoView();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPhotoView();
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPhotoView();
	}

	/**
	 * A drawable present at construction must be a BitmapDrawable, because getDrawable() is cast
	 * straight to BitmapDrawable.
	 */
	public void initPhotoView(){
		setScaleType(ScaleType.CENTER_INSIDE);
		if (getDrawable() != null) {
			photo = ((BitmapDrawable)getDrawable()).getBitmap();
		}

		matrix = new Matrix();
		// The measured flag limits capture to the first pre-draw, so later size changes are not
		// recorded; returning true lets drawing go ahead.
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if (!measured) {
					widthScreen = getMeasuredWidth();
					heightScreen = getMeasuredHeight();
					
					measured = true;
				}
				return true;
			}
		});
		// When the delayed CANCELDOUBLECLICK message arrives, this clears doubleClick, so the next
		// press counts as a fresh single press.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == CANCELDOUBLECLICK) {
					doubleClick = false;
				}
			}
		};

	}
	
	private Handler handler;
	private boolean doubleClick = false;
	@Override
	protected void onDraw(Canvas canvas) {
		if (drawSameToSuper) {
			super.onDraw(canvas);
			// Copying ImageView's current placement means the first custom draw starts exactly
			// where the image already sits.
			matrix = new Matrix(getImageMatrix());
		}else {
			canvas.save();
			// photo must already be set, either from the initial drawable or from setImageBitmap.
			canvas.drawBitmap(photo, matrix, null);
			canvas.restore();
		}
		
	}

	private boolean scaled = true;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A single press switches to the custom matrix drawing. Only a double tap switches back.

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (doubleClick) {
				mode = NONE;
				drawSameToSuper = true;
				if (scaled) {
					scaled = false;
					setScaleType(ScaleType.CENTER);
				}else {
					scaled = true;
					setScaleType(ScaleType.CENTER_INSIDE);
				}
				
			}else {
				mode = DRAG;
				drawSameToSuper = false;
				x_down = event.getX();
				y_down = event.getY();
				// Snapshot taken at press time, so each move applies the offset from the press to
				// this pose and not to the previous move's result.
				savedMatrix.set(matrix);
				doubleClick = true;
				// Dropping any pending cancel restarts the 500 ms window from this press.
				handler.removeMessages(CANCELDOUBLECLICK);
				handler.sendEmptyMessageDelayed(CANCELDOUBLECLICK, 500);
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			// spacing and midPoint read pointers 0 and 1, so this case needs at least two fingers
			// down.
			oldDist = spacing(event);
			oldRotation = rotation(event);
			savedMatrix.set(matrix);
			midPoint(mid, event);

			break;
		// Lifting any finger ends the gesture; the finger still down does nothing until a new
		// press.
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) {
				matrix1.set(savedMatrix);
				float newDist = spacing(event);
				float scale = (newDist / oldDist);
				matrix1.postScale(scale, scale, mid.x, mid.y);

				matrixCheck = matrixCheck();
				// A rejected candidate leaves matrix untouched, so the image stays at its last
				// accepted pose.
				if (!matrixCheck) {
					matrix.set(matrix1);
					invalidate();
				}
			} else if (mode == DRAG) {
				matrix1.set(savedMatrix);
				matrix1.postTranslate(event.getX() - x_down,
						event.getY() - y_down);

				matrixCheck = matrixCheck();
				if (!matrixCheck) {
					matrix.set(matrix1);
					invalidate();
				}
			}
			break;
		}

		
		return true;
	}

	/**
	 * Returns true when matrix1 should be rejected. It maps the bitmap's four corners through the
	 * affine part of matrix1 (values 0 to 5); for example, scale 2 with translate (10,20) on a 400
	 * px wide bitmap gives x1=10 and x2=810.
	 */
	private boolean matrixCheck() {
		// 图片缩放移动后的矩阵值
		float f[] = new float[9];
		matrix1.getValues(f);
		float values_1_0_zoom = f[0];
		float values_1_1_zoom = f[1];
		float values_1_2_zoom = f[2];
		float values_1_3_zoom = f[3];
		float values_1_4_zoom = f[4];
		float values_1_5_zoom = f[5];
		float x1 = values_1_0_zoom * 0 + values_1_1_zoom * 0 + values_1_2_zoom;
		float y1 = values_1_3_zoom * 0 + values_1_4_zoom * 0 + values_1_5_zoom;// 左上角端点坐标
		float x2 = values_1_0_zoom * photo.getWidth() + values_1_1_zoom * 0
				+ values_1_2_zoom;
		float y2 = values_1_3_zoom * photo.getWidth() + values_1_4_zoom * 0
				+ values_1_5_zoom;// 右上角端点坐标
		float x3 = values_1_0_zoom * 0 + values_1_1_zoom
				* photo.getHeight() + values_1_2_zoom;
		float y3 = values_1_3_zoom * 0 + values_1_4_zoom
				* photo.getHeight() + values_1_5_zoom;// 左下角端点坐标
		float x4 = values_1_0_zoom * photo.getWidth() + values_1_1_zoom
				* photo.getHeight() + values_1_2_zoom;
		float y4 = values_1_3_zoom * photo.getWidth() + values_1_4_zoom
				* photo.getHeight() + values_1_5_zoom;// 右下角端点坐标

		// Length of the mapped top edge; with widthScreen 900 this must lie in 300..2700, since
		// integer division gives 900/3 = 300.
		double width1 = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2)
				* (y1 - y2));// 缩放移动后图片的实时宽度

		if (width1 < widthScreen / 3 || width1 > 3 * widthScreen) {// 图片宽度小于屏幕宽度的1/3或大于3倍
			return true;

		}
		// Rejects the candidate if all four corners fall in the left third, and likewise in the
		// tests below for the right third and for the top and bottom thirds.
		if ((x1 < widthScreen / 3) && (x2 < widthScreen / 3)
				&& (x3 < widthScreen / 3) && (x4 < widthScreen / 3)) {// 图片右边移到屏幕中心以内
			return true;
		}
		if ((x1 > widthScreen * 2 / 3) && (x2 > widthScreen * 2 / 3)
				&& (x3 > widthScreen * 2 / 3) && (x4 > widthScreen * 2 / 3)) {// 图片左边移到屏幕中心以内
			return true;
		}

		if ((y1 < heightScreen / 3) && (y2 < heightScreen / 3)
				&& (y3 < heightScreen / 3) && (y4 < heightScreen / 3)) {// 图片下边移到屏幕中心以内
			return true;
		}
		if ((y1 > heightScreen * 2 / 3) && (y2 > heightScreen * 2 / 3)
				&& (y3 > heightScreen * 2 / 3) && (y4 > heightScreen * 2 / 3)) {// 图片上边移到屏幕中心以内
			return true;
		}

		return false;

	}

	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	private float rotation(MotionEvent event) {
		double delta_x = (event.getX(0) - event.getX(1));
		double delta_y = (event.getY(0) - event.getY(1));
		double radians = Math.atan2(delta_y, delta_x);
		return (float) Math.toDegrees(radians);
	}

	/**
	 * Paints photo with the current matrix onto a new ARGB_8888 bitmap the size of the view;
	 * pixels the image does not cover stay transparent, and a zero measured size makes
	 * createBitmap throw.
	 */
	public Bitmap CreatNewPhoto() {
		Bitmap bitmap = Bitmap.createBitmap(widthScreen, heightScreen,
				Bitmap.Config.ARGB_8888); // create a other bitmap
		Canvas canvas = new Canvas(bitmap); // new canvas
		canvas.drawBitmap(photo, matrix, null);// draw bitmap to canvas
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bitmap;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// The matrix read here may not yet reflect layout; while drawSameToSuper is true, onDraw
		// replaces it on every draw.
		matrix = new Matrix(getImageMatrix());
		photo = bm;
	}

}
