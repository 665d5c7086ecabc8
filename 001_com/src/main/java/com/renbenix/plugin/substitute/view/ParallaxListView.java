/*
 * ListView that resizes an attached header image: it grows when the list is pulled past its top,
 * shrinks toward a minimum as the content scrolls up, and animates to a fixed height when the
 * finger lifts. A second attached view gets a black background whose alpha follows how far down
 * the header image's bottom edge sits. Both views are used without null checks, so they are set
 * through the two setters before the list scrolls or is touched.
 */
package com.renbenix.plugin.substitute.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.util.UnitConversionUtil;

public class ParallaxListView extends ListView {
	private ImageView parallaxImage;
	private TextView headBackground;
	private int minHeight=100;
	public ParallaxListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(android.widget.ImageView imageView) {		
		this.parallaxImage = imageView;
		parallaxImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public void setmHeadBg(TextView headBg) {
		this.headBackground = headBg;
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY,
			int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// stretchImageBy returns false in every case, so the normal over-scroll handling always
		// runs after the image is resized.
		return stretchImageBy(deltaY) ? true : super.overScrollBy(deltaX,
				deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	private boolean stretchImageBy(int deltaY) {
		// A negative deltaY, from pulling down past the top, grows the image by that many pixels.
		// A positive one shrinks it, only while it is above minHeight and never below it.
		if (deltaY < 0) {
			parallaxImage.getLayoutParams().height = parallaxImage.getHeight() - deltaY;
			parallaxImage.requestLayout();
		} else if(parallaxImage.getHeight()>minHeight) {
			parallaxImage.getLayoutParams().height = Math.max(parallaxImage.getHeight()-deltaY, minHeight);
			parallaxImage.requestLayout();
		}
		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		try{
			ViewGroup vgRootView = (ViewGroup) parallaxImage.getParent().getParent();
			// The image's bottom edge is the grandparent's top plus the image height. Below the
			// 155 dp threshold and above 0, the alpha is 190 minus that edge in dp, written as two
			// hex digits: an edge at 100 dp gives 90, so "#5a000000". At 0 or below the alpha is
			// 0xbe (190), and at or above the threshold it is 0x23.
			if (vgRootView.getTop()+parallaxImage.getHeight()<UnitConversionUtil.Dp2Px(getContext(), 155)) {
				if(vgRootView.getTop()+parallaxImage.getHeight()>0){
					String aa="#";
					String bb =String.format("%02x", 190-UnitConversionUtil.Px2Dp(getContext(), vgRootView.getTop()+parallaxImage.getHeight()));
					String cc = "000000";
					headBackground.setBackgroundColor(Color.parseColor(aa+bb+cc));
				}else{
					headBackground.setBackgroundColor(Color.parseColor("#be000000"));
				}
			}else{
				headBackground.setBackgroundColor(Color.parseColor("#23000000"));
			}
		}catch(Exception e){
			e.printStackTrace();
			headBackground.setBackgroundColor(Color.parseColor("#23000000"));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// On release, the image animates from its current height to 160 dp over 300 ms.
			Animation animation = new ParallaxAnimation(this.parallaxImage,
					UnitConversionUtil.Dp2Px(getContext(), 160));
			animation.setDuration(300);
			parallaxImage.startAnimation(animation);
		}
		return super.onTouchEvent(event);
	}

	public class ParallaxAnimation extends Animation {
		private ImageView parallax;
		private int newHeight;
		private int interval;

		public ParallaxAnimation(ImageView image, int height) {
			this.parallax = image;
			this.newHeight = parallax.getHeight();
			// interval is the distance from the starting height to the target, and
			// applyTransformation subtracts the interpolated share of it. For example, going from
			// 600 to 480 px gives an interval of 120 and 540 px halfway through.
			this.interval = newHeight - height;
		}

		@Override
		protected void applyTransformation(float interpolatedTime,
				Transformation transformation) {
			parallax.getLayoutParams().height = (int) (newHeight - (interval * interpolatedTime));
			parallax.requestLayout();
			super.applyTransformation(interpolatedTime, transformation);
		}
	}
}
