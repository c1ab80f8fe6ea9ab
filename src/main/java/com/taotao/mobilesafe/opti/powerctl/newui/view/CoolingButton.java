/*
 * Shows a reading as text and as two weighted bars that split one strip, switches its colours
 * between two schemes, and plays a squash-and-stretch scale animation. The constructor inflates
 * the child layout into this view and only then builds the animator, which targets that layout.
 * startAnimation replays the one stored animator set. Its listener forwards start and end to
 * whatever CoolingCallback is set at that moment, so a callback set after starting still gets
 * onEnd.
 */
package com.taotao.mobilesafe.opti.powerctl.newui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taotao.mobilesafe.opti.powerctl.R;


public class CoolingButton extends FrameLayout {
   private Context context ;
   private FrameLayout batteryContainer ;
   private TextView batteryTempText ;
   private View batteryTop ;
   private View batteryBottom ;
   private ImageView batteryImage ;
   private TextView proText ;
   private View percentSymbol;
   /**
    * Built once in setupAnimation and reused by every startAnimation call.
    */
   private AnimatorSet animator ;
   private CoolingCallback callback ;
   
   public interface CoolingCallback {
	   public void onStart() ;
	   public void onEnd() ;
   }
   
   public void setCallback(CoolingCallback callback) {
	   this.callback = callback ;
   }
   /**
    * initViews must run before setupAnimation, because the scale animators are given
    * batteryContainer as their target.
    */
   public CoolingButton(Context context, AttributeSet attr) {
	   super(context, attr) ;   
	   this.context = context ;
	   initViews() ;
	   setupAnimation() ;
   }
   
   private void initViews() {
	   // With a non-null root, inflate attaches the layout to this view and returns the root
	   // itself, so batteryContainer is this button and the scale animation scales the whole
	   // button.
	   batteryContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.cooling_button, this) ;
	   batteryTop = batteryContainer.findViewById(R.id.battery_temp_top) ;
	   batteryBottom = batteryContainer.findViewById(R.id.battery_temp_bottom) ;
	   batteryTempText = (TextView) batteryContainer.findViewById(R.id.battery_temp_val) ;
	   percentSymbol = batteryContainer.findViewById(R.id.percent_sym);
	   batteryImage = (ImageView) batteryContainer.findViewById(R.id.chief_page_battery_image) ;
	   proText = (TextView) batteryContainer.findViewById(R.id.chief_page_pro) ;
   }
   
   /**
    * The casts need both bar views to sit in a LinearLayout. Their weights share 100, so a temp of
    * 36.5 gives the top bar 63.5 and the bottom bar 36.5, and the bottom bar fills 36.5% of the
    * weighted space.
    */
   public void setBatteryTemp(float temp) {
	   LinearLayout.LayoutParams paramsTop = (LinearLayout.LayoutParams) batteryTop.getLayoutParams() ;
	   LinearLayout.LayoutParams paramsBottom = (LinearLayout.LayoutParams) batteryBottom.getLayoutParams() ;
	   
	   paramsTop.weight = 100 - temp ;
	   paramsBottom.weight = temp ;
	   
	   // Passing the params back requests a new layout; changing the weight fields alone would
	   // not.
	   batteryTop.setLayoutParams(paramsTop) ;
	   batteryBottom.setLayoutParams(paramsBottom) ;
	   
	   // One decimal place in the default locale, so 36.46 shows as 36.5, and some locales use a
	   // comma.
	   String tempText = String.format("%.1f", temp) ;
	   batteryTempText.setText(tempText);
	   percentSymbol.setVisibility(View.VISIBLE);
   }

   /**
    * Each view is null-checked because findViewById returns null when the layout lacks that id.
    */
   public void setButtonSafeColor() {
	   if(batteryImage != null) batteryImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.battery)) ;
	   if(batteryTop != null) batteryTop.setBackgroundColor(context.getResources().getColor(R.color.battery_top_color)) ;
	   if(batteryBottom != null) batteryBottom.setBackgroundColor(context.getResources().getColor(R.color.battery_bottom_color)) ;
	   if(proText != null) proText.setTextColor(context.getResources().getColor(R.color.safe_color));
   }
   
   public void setButtonWarnColor() {
	   if(batteryImage != null) batteryImage.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.battery_warn)) ;
	   if(batteryTop != null) batteryTop.setBackgroundColor(context.getResources().getColor(R.color.battery_top_color_warn)) ;
	   if(batteryBottom != null) batteryBottom.setBackgroundColor(context.getResources().getColor(R.color.battery_bottom_color_warn)) ;
	   if(proText != null) proText.setTextColor(context.getResources().getColor(R.color.dangerous_color));
   }
   public void setupAnimation() {
	   // Six keyframes are spread evenly over the duration, so each of the five segments takes
	   // about 98 ms.
	   ObjectAnimator scaleX = ObjectAnimator.ofFloat(batteryContainer, "scaleX", new float[] { 1.1f, 0.4f, 1.1f, 0.8f, 1.0f, 1.0f }) ;
	   // 164 * 3 = 492 ms; scaleY uses the same length so both axes end together.
	   scaleX.setDuration(164 * 3) ;
	   
	   ObjectAnimator scaleY = ObjectAnimator.ofFloat(batteryContainer, "scaleY", new float[] { 0.9f, 1.0f, 0.6f, 1.0f, 0.9f, 1.0f }) ;
	   scaleY.setDuration(164 * 3) ;
	   
	   animator = new AnimatorSet() ;
	   // The set's interpolator is applied to its child animators, replacing their default easing.
	   animator.setInterpolator(new LinearInterpolator()) ;
	   animator.addListener(new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) { // end
			if(callback != null) callback.onEnd();
		} 

		@Override
		public void onAnimationStart(Animator animation) {  // start
			if(callback != null) callback.onStart();
		}});
	   
	   animator.playTogether(scaleX, scaleY) ;
   }
   
   public void startAnimation() {
	   // A call while the set is running is ignored instead of restarting it midway.
	   if(!animator.isRunning()) animator.start() ;
   }
}
