/*
 * Builds a composite circular button by inflating a layout into this FrameLayout. It then reads
 * two styled attributes: a flag that starts a rotation animation on one child image, and a
 * drawable that is placed in another child image.
 */
package ch.dorlevan.nxdroid.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;


import it.wind.windnet.R;

public class CircleButton extends FrameLayout {

	private boolean rotating = false;
	
	/**
	 * This constructor takes no attributes and inflates nothing, so a button built in code this
	 * way has no children.
	 */
	public CircleButton(Context context) {
		super(context);
	}
	
	public CircleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}
	
	public CircleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}
	
	private void applyAttributes(Context context, AttributeSet attrs) {
		
		// Inflation must come first, because the findViewById lookups below expect the layout's
		// image views to already be children of this view.
		LayoutInflater.from(context).inflate(R.layout.circle_button, this);
		
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleButton, 0, 0);
		try {
			
			// attribute 0: rotation flag, attribute 1: center image
			rotating = typedArray.getBoolean(0, false);
			
			if(rotating) {
				Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_circle);
				ImageView rotateImageView = (ImageView) this.findViewById(R.id.RotateCircle);
				rotateImageView.startAnimation(rotateAnimation);
			}
			
			Drawable drawableCenterImage = typedArray.getDrawable(1);
			if(drawableCenterImage != null) {
				ImageView buttonImageView = (ImageView) this.findViewById(R.id.ButtonImage);
				buttonImageView.setImageDrawable(drawableCenterImage);
			}
			
		} finally {
			// Recycled in finally so the TypedArray is returned even if a lookup or the animation
			// load throws.
			typedArray.recycle();
		}
		
	}
}
