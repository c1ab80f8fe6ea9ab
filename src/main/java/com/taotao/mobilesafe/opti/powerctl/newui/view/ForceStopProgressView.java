/*
 * Draws a ring-shaped progress indicator: a wide track circle, an arc over it whose sweep in
 * degrees is the progress value, and two thin rings bounding it. animateProgress starts a linear
 * Scroller and invalidates. computeScroll, run during drawing, turns each scroller position into
 * progress, calls onProgress and posts another redraw. When the run ends, it calls onFinish once.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

public class ForceStopProgressView extends View {

	public interface ProgressCallback {
		public void onProgress(float p) ; 
		public void onFinish() ;
	}
	private RectF arcBounds;

	private int trackColor = 0xFFCFD8DC;
	private int progressColor = 0xFFFFFFFF;
	private int highlightColor = 0xFF2196F3;

	private float progress = 0.0f;
	/**
	 * -90 starts the arc at 12 o'clock, because canvas angles run clockwise from 3 o'clock.
	 */
	private int startAngle = -90 ;
	
	private Paint ringPaint;
	private Paint trackPaint;
	private Paint arcPaint;
	
	private float strokeWidth;
	private float ringRadius;

	private Scroller scroller = null ;
	private boolean scrolling = false ;
	private ProgressCallback progressCallback = null ;
	
	private int padding = 0;

	public ForceStopProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At density 2 the thin rings get a 20 px stroke, and ringRadius is 70 px, which serves as
		// the stroke width of the track and the arc.
		strokeWidth = dpToPx(context, 10) ;
		ringRadius = (float)(strokeWidth * 3.5) ;
		padding = dpToPx(context, 2);
		
		ringPaint = new Paint();
		ringPaint.setColor(progressColor);
		ringPaint.setStrokeWidth(strokeWidth);
		ringPaint.setAntiAlias(true);
		ringPaint.setStyle(Paint.Style.STROKE);
		

		trackPaint = new Paint();
		trackPaint.setColor(trackColor);
		trackPaint.setStrokeWidth(ringRadius);
		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.STROKE);
		
		arcPaint = new Paint() ;
		arcPaint.setStrokeWidth(ringRadius);
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		
		scroller = new Scroller(getContext(), new LinearInterpolator());
	}
	
	public static int dpToPx(Context context, float dp) {
		// Rounds to the nearest pixel: density 2.75 and 2 dp give 5.5 + 0.5 = 6 px.
		return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5f) ;
	}
	
	private void setProgress(float progress) {
		this.progress = progress ;
		if(progressCallback != null) {
			progressCallback.onProgress(progress);
		}
		postInvalidate();
	}
	
	// The scroller runs in thousandths of the progress value
	public void animateProgress(float from, float to, int duration) {
		scrolling = true ; 
		// If a run is still going, the new one starts from the current progress instead of from,
		// so the arc does not jump. Otherwise from 0 to 0.5 gives startX 0 and dx 500.
		if(!scroller.isFinished()) {
			scroller.abortAnimation() ;
			scroller.startScroll((int)(this.progress * 1000), 0, (int)(to * 1000 - this.progress * 1000), 0, duration);
		} else {
			scroller.startScroll((int)(from * 1000), 0, (int)(to * 1000 - from * 1000), 0, duration);
		}
		invalidate();
	}

	
	@Override
	public void computeScroll() {
		// setProgress posts a redraw, which calls computeScroll again and keeps the loop going
		// until the scroller stops.
		if(scroller.computeScrollOffset()) {
			setProgress(scroller.getCurrX() / 1000f);
		}
		
		// The scrolling flag limits onFinish to one call per animateProgress.
		if(scrolling && scroller.isFinished()) {
			scrolling = false; 
			if(progressCallback != null) {
				progressCallback.onFinish();
			}
			postInvalidate();
		}
	}

	public float getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The centre is (r, r), so the drawing fills a square the size of the width. With width
		// 200, strokeWidth 20 and ringRadius 70, ringR is 90, trackR is 65, and the track stroke
		// covers radii 30 to 100.
		int r = getWidth() / 2;
		int ringR = (int)(r - strokeWidth / 2);
		int trackR = (int)(r - ringRadius / 2) ; 
		// Computed on the first draw and reused afterwards. It is inset by padding, so the arc's
		// radius is trackR minus padding.
		if(arcBounds == null) arcBounds = new RectF(r - trackR + padding, r - trackR + padding, r + trackR -padding, r + trackR - padding) ;
		
		canvas.drawCircle(r, r, trackR, trackPaint);

		arcPaint.setColor(Color.parseColor("#37bba1"));
		canvas.drawArc(arcBounds, startAngle + 0, progress / 1f , false, arcPaint);
		
		// The rings are drawn last so they cover the edges of the track and the arc.
		canvas.drawCircle(r, r, ringR, ringPaint);
		canvas.drawCircle(r, r, trackR - (ringR - trackR) - padding * 2, ringPaint);
	}

	public void setProColor(int color) {
		this.highlightColor = color;
		invalidate();
	}

	public void setProgressCallback(ProgressCallback progressCallback) {
		this.progressCallback = progressCallback;
	}
}
