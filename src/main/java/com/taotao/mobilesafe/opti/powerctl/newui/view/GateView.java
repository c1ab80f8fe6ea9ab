/*
 * Draws layered bitmaps inside a circle and pushes them outward from the centre by a progress
 * distance. One bitmap is drawn at six angles 60 degrees apart, and four others are drawn at
 * chosen angles over it. Each layer shifts along the direction its rotated top faces, so raising
 * progress opens the layers apart. An ObjectAnimator drives the progress property through
 * setProgress and getProgress; finishAnimation cancels a running one, animates progress to 240 and
 * then reports to the listener. Bitmaps are decoded once the size is known, decoded again on a
 * later attach, and recycled at detach.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.taotao.mobilesafe.opti.powerctl.R;


public class GateView extends View {
	public interface ProcessAnimationListener {
		public void onProcessFinished(boolean result);
	}

	private int width;
	private int height;
	private int centerX;
	private int centerY;
	private Context context;

	/**
	 * With base 0 and step -60, steps 0 to 5 give angles 0, -60, -120, -180, -240 and -300,
	 * covering the full circle.
	 */
	private int baseAngle = 0;
	private int angleStep = -60;

	/**
	 * Pixels each layer is moved from the centre; setProgress keeps it within 0 to maxProgress.
	 */
	private int progress = 0;
	private int vortexAngle = 0;

	private int maxProgress = 500;
	private int maxVortexAngle = 360;

	private Bitmap gateBitmap;
	private Bitmap innerGateBitmap;
	private Bitmap outerGateBitmap;
	private Bitmap sideBitmap;
	private Bitmap coreBitmap;
	
	/**
	 * The animator whose end may notify the listener; it is replaced on each start and cleared by
	 * finishAnimation before a cancel.
	 */
	private Animator progressAnimator;
	private ProcessAnimationListener animationListener;
	private BitmapDrawable gateDrawable;
	private BitmapDrawable innerGateDrawable;
	private BitmapDrawable outerGateDrawable;
	private BitmapDrawable sideDrawable;
	private BitmapDrawable coreDrawable;

	/**
	 * Taken from gateBitmap; every layer is drawn in a box of this size.
	 */
	private int bitmapWidth;
	private int bitmapHeight;
	/**
	 * Scratch values recomputed before each layer in onDraw.
	 */
	private int angle;
	private double radian;
	private Path clipPath;
	private boolean animFinished = true;

	public GateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	/**
	 * ObjectAnimator finds setProgress and getProgress by the property name, so each frame goes
	 * through setProgress's clamp and redraw. The run starts from the current progress and ends at
	 * 240, lasting 400 ms after the delay.
	 */
	private void startFinishAnimation(final boolean finished, int delay) {
		animFinished = false;
		// Kept in a final local so the listener can tell whether it is still the current animator.
		final Animator animator = progressAnimator = ObjectAnimator.ofInt(this, "progress", new int[] {getProgress(), 240});
		progressAnimator.setDuration(400L);
		progressAnimator.setStartDelay(delay);
		// The layers start slowly and speed up toward 240.
		progressAnimator.setInterpolator(new AccelerateInterpolator());
		progressAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				// Only the animator still stored in progressAnimator notifies. One that was
				// cleared or replaced before ending stays silent, so the listener gets one call
				// per finish run.
				if (animator == progressAnimator && animationListener != null)
					animationListener.onProcessFinished(finished);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		progressAnimator.start();
	}

	private void loadBitmaps() {
		// Each bitmap is decoded only when missing or recycled, so a resize reuses live bitmaps,
		// while the drawables, box size and clip path are rebuilt.
		if (gateBitmap == null || gateBitmap.isRecycled())
			gateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.db);
		if (innerGateBitmap == null || innerGateBitmap.isRecycled())
			innerGateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dc);
		if (sideBitmap == null || sideBitmap.isRecycled())
			sideBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.de);
		if (outerGateBitmap == null || outerGateBitmap.isRecycled())
			outerGateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.dd);
		if (coreBitmap == null || coreBitmap.isRecycled())
			coreBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.df);
		gateDrawable = new BitmapDrawable(gateBitmap);
		innerGateDrawable = new BitmapDrawable(innerGateBitmap);
		sideDrawable = new BitmapDrawable(sideBitmap);
		outerGateDrawable = new BitmapDrawable(outerGateBitmap);
		coreDrawable = new BitmapDrawable(coreBitmap);
		// The box size comes from the gate bitmap, so the other drawables are scaled to its bounds
		// when drawn.
		bitmapWidth = gateBitmap.getWidth();
		bitmapHeight = gateBitmap.getHeight();
		clipPath = new Path();
		// A circle centred at half the width, with a radius of half the gate bitmap width; layers
		// pushed past it are cut off.
		clipPath.addCircle(this.centerX, this.centerX, this.bitmapWidth / 2, Path.Direction.CW);
		// Canvas.clipPath is not supported with hardware acceleration before API 18, so those
		// versions draw this view in software. Before API 11 there are no layer types.
		if (Build.VERSION.SDK_INT < 18 && Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void finishAnimation() {
		// The field is cleared before cancel because cancel also fires onAnimationEnd, and the
		// identity check then skips the listener for the old run.
		if (this.progressAnimator != null && this.progressAnimator.isRunning()) {
			Animator old = this.progressAnimator;
			this.progressAnimator = null;
			old.cancel();
		}
		// Always finishes with result true and no delay.
		this.startFinishAnimation(true, 0);
	}

	// Reports the current progress
	public int getProgress() {
		return this.progress;
	}

	// Always reports 0
	public int getVortexAngle() {
		return 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The clip is set before the first save, so the circle applies to every layer; each
		// save/restore pair undoes only that layer's translate and rotate.
		canvas.clipPath(this.clipPath);

		canvas.save();
		angle = baseAngle + angleStep * 0;
		// abs maps -60 to 60 degrees and -300 to 300. With progress 100, angle 0 moves the box
		// straight up by 100 px. Angle -60 gives sin 0.866 and cos 0.5, which moves the box 86.6
		// px left and 50 px up, the way its top faces after a 60 degree counter-clockwise
		// rotation.
		radian = Math.abs(angle) * Math.PI / 180;
		// At progress 0 this centres the box: width 400 and a 300 px bitmap give (50, 50).
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		// Rotation is about the box centre, in the already translated coordinates.
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		gateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		gateDrawable.draw(canvas);
		canvas.restore();

		canvas.save();
		// The next five blocks repeat this step with multiples 1 to 5, putting the gate bitmap at
		// all six angles.
		angle = baseAngle + angleStep * 1;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		gateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		gateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 2;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		gateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		gateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 3;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		gateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		gateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 4;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		gateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		gateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 5;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		gateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		gateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		// Later draws cover earlier ones. After the six gate copies come the inner bitmap at all
		// six angles, the outer one at steps 1, 2, 4 and 5, and the side one at steps 0 and 3,
		// interleaved in this order.
		angle = baseAngle + angleStep * 0;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		innerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		innerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 0;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		sideDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		sideDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 5;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		innerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		innerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 1;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		outerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		outerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 4;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		innerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		innerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 2;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		outerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		outerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 3;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		innerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		innerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 3;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		sideDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		sideDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 2;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		innerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		innerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 4;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		outerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		outerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 1;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		innerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		innerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 5;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		outerGateDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		outerGateDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		// The core bitmap is drawn last, at steps 0 and 3, so it sits above every other layer.
		angle = baseAngle + angleStep * 0;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		coreDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		coreDrawable.draw(canvas);
		canvas.restore();
		canvas.save();

		angle = baseAngle + angleStep * 3;
		radian = Math.abs(angle) * Math.PI / 180;
		canvas.translate((float) (centerY - bitmapWidth / 2) - (float) (Math.sin(radian) * progress), (float) (centerY - bitmapHeight / 2)
				- (float) (Math.cos(radian) * progress));
		canvas.rotate(angle, bitmapWidth / 2, bitmapHeight / 2);
		coreDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
		coreDrawable.draw(canvas);
		canvas.restore();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Both centre values come from the width, so the layers and the clip are centred on a
		// square the size of the width.
		this.width = getWidth();
		this.height = getHeight();
		this.centerX = this.width / 2;
		this.centerY = this.width / 2;
		// The bitmaps and clip path depend on the view size, so they are built here, and again on
		// a later attach. onDraw relies on this having run first.
		this.loadBitmaps();
	}

	public void setAnimFinish(boolean result){
		this.animFinished = result;
	}
	
	public void setProcessAnimationListener(ProcessAnimationListener listener) {
		this.animationListener = listener;
	}

	public void setProgress(int prog) {
		// Negative values throw, and values over maxProgress are clamped, so 620 is stored as 500.
		if (prog < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		if (prog > maxProgress) {
			prog = maxProgress;
		}
		if (prog <= maxProgress) {
			this.progress = prog;
			// postInvalidate lets this setter be called from a thread other than the UI thread.
			postInvalidate();
		}
	}

	public void setVortexAngle(int va) {
		// Same pattern with the cap maxVortexAngle: 400 is stored as 360.
		if (va < 0) {
			throw new IllegalArgumentException("vortexAngle not less than 0");
		}
		if (va > maxVortexAngle) {
			va = maxVortexAngle;
		}
		if (va <= maxVortexAngle) {
			this.vortexAngle = va;
			postInvalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view attached again with the same size gets no onSizeChanged, so the bitmaps
		// recycled at detach are loaded here.
		if (gateDrawable != null)
			loadBitmaps();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (gateBitmap != null && !gateBitmap.isRecycled()) {
			gateBitmap.recycle();
			gateBitmap = null;
		}
		if (innerGateBitmap != null && !innerGateBitmap.isRecycled()) {
			innerGateBitmap.recycle();
			innerGateBitmap = null;
		}
		
		if (sideBitmap != null && !sideBitmap.isRecycled()) {
			sideBitmap.recycle();
			sideBitmap = null;
		}
		if (outerGateBitmap != null && !outerGateBitmap.isRecycled()) {
			outerGateBitmap.recycle();
			outerGateBitmap = null;
		}
		if (coreBitmap != null && !coreBitmap.isRecycled()) {
			coreBitmap.recycle();
			coreBitmap = null;
		}
	}
	
	
}
