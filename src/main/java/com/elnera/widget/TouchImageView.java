/*
 * An ImageView drawn through its own Matrix. fitImage resets it to a centered fit at scale 1,
 * pinches multiply it around the fingers, and single-finger drags move it only while zoomed in.
 * Any new drawable or size change refits the image and drops the zoom.
 */
package com.elnera.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、单指拖动的ImageView；图片先按居中适应显示，缩放范围为适应大小的1到4倍
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private Matrix imageMatrix;
	private ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		imageMatrix = new Matrix();
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamp the running scale, then apply only the ratio actually reached: at 3.5 with
				// a gesture factor of 1.5, the scale becomes 4 and the matrix grows by 4/3.5.
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				if (scale == 1f) {
					// Back at 1, the image snaps to the fitted, centered position, removing any
					// offset left from dragging.
					fitImage();
				} else {
					setImageMatrix(imageMatrix);
				}
				return true;
			}
		});
		// Before layout the view has no size, so this only installs an identity matrix;
		// onSizeChanged refits later.
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时也会调用此方法，那时还未初始化
		if (imageMatrix != null) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		scale = 1f;
		imageMatrix.reset();
		if (drawable != null && viewWidth > 0 && viewHeight > 0
				&& drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			float dw = drawable.getIntrinsicWidth();
			float dh = drawable.getIntrinsicHeight();
			// The smaller ratio makes the whole image fit: 2000x1000 in a 1080x1920 view gives
			// 0.54, so it is drawn at 1080x540 and moved down 690.
			float fit = Math.min(viewWidth / dw, viewHeight / dh);
			imageMatrix.postScale(fit, fit);
			imageMatrix.postTranslate((viewWidth - dw * fit) / 2, (viewHeight - dh * fit) / 2);
		}
		setImageMatrix(imageMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 抬起一根手指后以剩下的手指为拖动起点
			int index = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(index);
			lastY = event.getY(index);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only single-finger moves outside a pinch drag the image, and only while it is zoomed
			// past the fit.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1 && scale > 1f) {
				imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				setImageMatrix(imageMatrix);
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		// Always true, so the view keeps receiving the whole gesture.
		return true;
	}
}
