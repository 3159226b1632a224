/*
 * Draws a centred square viewfinder, two thirds of the view's shorter side, and dims everything
 * around it. It outlines the square in green and marks candidate decode points as amber dots.
 * addPossibleResultPoint can run off the UI thread and redraws with postInvalidate. drawViewfinder
 * clears the points and redraws with invalidate. Both methods, and onDraw, lock the point list.
 */
package com.garvatia.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描取景框：中间的方框外加遮罩，识别过程中画出可能的定位点
 */
public final class ErcodeScanView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Written from the decoder's callback and read in onDraw, so every access locks on this list.
	 */
	private final List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>();

	public ErcodeScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void drawViewfinder() {
		synchronized (possibleResultPoints) {
			possibleResultPoints.clear();
		}
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (possibleResultPoints) {
			possibleResultPoints.add(point);
		}
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		// Example: a 1080x1920 view gives size 720 and a frame from (180,600) to (900,1320).
		int size = Math.min(w, h) * 2 / 3;
		Rect frame = new Rect((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// These four rectangles cover the area above, left of, right of and below the frame
		// without overlapping it.
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(0xFF00C853);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFC107);
		synchronized (possibleResultPoints) {
			for (ResultPoint p : possibleResultPoints) {
				// Each point's x is scaled by size/w and its y by size/h, then offset from the
				// frame's top-left corner.
				canvas.drawCircle(frame.left + p.getX() * size / w, frame.top + p.getY() * size / h, 6, paint);
			}
		}
	}
}
