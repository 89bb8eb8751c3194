/*
 * Shows a remote screen bitmap scaled to fit the view, aspect ratio kept and centred, and maps
 * touches back to bitmap pixels. setBitmap stores the frame and schedules a redraw. onDraw calls
 * resize, which sets imageScale, and then computes paddingLeft and paddingTop. onTouchEvent reuses
 * those three fields, so touches are reported only after a frame has been drawn, and only while
 * edit mode is on.
 */
package com.jalrinia.vnc.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

/**
 * 绘制远程设备界面的view
 */
public class DeviceScreenView extends View {
	public static final String TAG = "DeviceScreenView";
	/**
	 * 远程设备的画面
	 */
	private Bitmap bitmap;

	/**
	 * 画布
	 */
	private Canvas canvas;

	/**
	 * 窗口和远程设备的缩放比例
	 */
	private float imageScale = 0;

	/**
	 * 界面画布离窗口左边的距离
	 */
	private int paddingLeft = 0;
	/**
	 * 界面画布离窗口顶部边的距离
	 */
	private int paddingTop = 0;

	/**
	 * 可编辑状态设置
	 */
	private boolean isEditMode = true;

	/**
	 * 界面点击监听器
	 */
	private ClickListener clickListener;

	/**
	 * Receives the event action with coordinates already divided by imageScale, so they are in the
	 * unscaled bitmap's pixels.
	 */
	public interface ClickListener {
		/**
		 * 点击方法调用
		 *
		 * @param action          事件type
		 * @param remoteLocalionX 远端点击x轴坐标
		 * @param remoteLocalionY y轴坐标
		 */
		void onClick(int action, int remoteLocalionX, int remoteLocalionY);
	}

	public DeviceScreenView(Context context) {
		super(context);
		init();
	}

	public DeviceScreenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DeviceScreenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 设置点击监听
	 *
	 * @param clickListener 点击监听器
	 */
	public void setClickListener(ClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 设置编辑标准
	 *
	 * @param editMode 是否可编辑
	 */
	public void setEditMode(boolean editMode) {
		isEditMode = editMode;
	}


	/**
	 * 初始化
	 */
	private void init() {
		// Clears the will-not-draw flag so the framework calls onDraw for this view.
		setWillNotDraw(false);
	}

	/**
	 * 当自定义view大小改变的时候，将现有的图形按照现在的大小创建Bitmap
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Bitmap localBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(localBitmap);

		Log.d(TAG, String.format("[onSizeChanged] width: %d, height: %d", w, h));
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// postInvalidate queues the redraw on the UI thread, so frames may be set from another
		// thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null && canvas != null) {
			int viewWidth = getWidth();
			int viewHeight = getHeight();

			Bitmap outBitmap = resize(bitmap, viewWidth, viewHeight);
			if (outBitmap == null) {
				return;
			}

			int outBitmapWidth = outBitmap.getWidth();
			int outBitmapHeight = outBitmap.getHeight();

			//计算画布放到画布中间的开始坐标点x
			paddingLeft = 0;
			// Only an axis with spare room gets padding: a 640x360 image in a 640x720 view gets
			// paddingLeft 0 and paddingTop 180.
			if (outBitmapWidth < viewWidth) {
				paddingLeft = (viewWidth - outBitmapWidth) / 2;
			}
			//计算画布放到画布中间的开始坐标点y
			paddingTop = 0;
			if (outBitmapHeight < viewHeight) {
				paddingTop = (viewHeight - outBitmapHeight) / 2;
			}

			canvas.drawBitmap(outBitmap, paddingLeft, paddingTop, null);
		} else {
			Log.d(TAG, String.format("[onDraw] canvas or bitmap is null: %b, canvas: %b", bitmap == null, canvas == null));
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//不允许编辑,不响应事件
		if (!isEditMode) {
			return super.onTouchEvent(event);
		}

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN ||
				action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_MOVE) {

			float x = event.getX();
			float y = event.getY();
			//不在界面内发送
			if (imageScale > 0 && x >= paddingLeft && y >= paddingTop && x < getWidth() - paddingLeft && y < getHeight() - paddingTop) {
				// With a 1280x720 frame drawn at scale 0.5 and paddingTop 180, a touch at (100,
				// 280) maps to (200, 200).
				int localX = Math.round((x - paddingLeft) / imageScale);
				int localY = Math.round((y - paddingTop) / imageScale);
				if (clickListener != null) {
					clickListener.onClick(event.getAction(), localX, localY);
				}
			}

			//调用performClick
			if (MotionEvent.ACTION_UP == event.getAction()) {
				performClick();
			}
		}
		// Returning true consumes DOWN, so the view keeps receiving the MOVE and UP events of the
		// same gesture.
		return true;
	}

	/**
	 * 返回指定大小的图像
	 *
	 * @param bm            图像数据缓冲区
	 * @param viewWidth     最终图像的宽
	 * @param viewHeight    最终图像的高
	 * @return 调整大小的图像
	 */
	private Bitmap resize(Bitmap bm, int viewWidth, int viewHeight) {
		if (bm == null) {
			Log.d(TAG, "[resize] resize bitmap is null");
			return null;
		}

		//获得宽高缩放比
		imageScale = viewHeight / (float) bm.getHeight();
		int resizeWidth = Math.round(bm.getWidth() * imageScale);

		int resizeHeight;
		if (viewWidth < resizeWidth) {
			imageScale = viewWidth / (float) bm.getWidth();
			resizeWidth = viewWidth;
			resizeHeight = Math.round(bm.getHeight() * imageScale);
		} else {
			resizeHeight = viewHeight;
		}

		bm = Bitmap.createScaledBitmap(bm, resizeWidth, resizeHeight, true);
		return bm;
	}

}
