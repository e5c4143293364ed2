/*
 * ImageView that draws only a horizontal slice of itself and serves as the animated logo in the
 * loading dialog. animateCrop runs an endless two-second ObjectAnimator from 0 to 1 through
 * cropProperty, which calls setCropProgress. That method turns the progress into cropRect and
 * invalidates, and onDraw clips to cropRect. The property and the animation exist only on API 14
 * and up; below that cropProperty is null and the image is drawn whole.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Property;
import android.widget.ImageView;

public class ImageClipView extends ImageView {
   /**
    * Starts empty, so on API 14 and up nothing is drawn until setCropProgress has produced a
    * non-empty window.
    */
   private final RectF cropRect = new RectF();
   public final Property cropProperty;

   public ImageClipView(Context context) {
      super(context);
      this.cropProperty = (Property)(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH?new ImageCropProperty(this, "imageCrop"):null);
   }

   public ImageClipView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.cropProperty = (Property)(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH?new ImageCropProperty(this, "imageCrop"):null);
   }

   public ImageClipView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.cropProperty = (Property)(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH?new ImageCropProperty(this, "imageCrop"):null);
   }

   public final void animateCrop() {
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         ObjectAnimator animator = ObjectAnimator.ofFloat(this, this.cropProperty, new float[]{0.0F, 1.0F});
         // -1 makes the animator repeat without end, restarting each cycle at 0.
         animator.setRepeatCount(-1 + 0);
         animator.setDuration(2000L);
         animator.start();
      }
   }

   // Maps progress 0..1 to a horizontal clip window that grows in from the left and then shrinks out to the right
   public final void setCropProgress(float progress) {
      if(this.getDrawable() != null) {
         int width = this.getWidth();
         int height = this.getHeight();
         // Skipped until layout has given the view a size, since the window is scaled by width and
         // height.
         if(width > 0 && height > 0) {
            // Trace: progress 0.25 gives offset -0.5 and a window from 0 to 0.5 of the width; 0.5
            // gives the full width; 0.75 gives 0.5 to 1; both 0 and 1 give an empty window.
            float offset = 2.0F * progress - 1.0F;
            float left;
            if(offset > 0.0F) {
               left = offset;
            } else {
               left = 0.0F;
            }

            float right;
            if(offset < 0.0F) {
               right = 1.0F + offset;
            } else {
               right = 1.0F;
            }

            this.cropRect.set(left * (float)width, 0.0F, right * (float)width, (float)height);
            this.invalidate();
         }
      }

   }

   @Override
   protected void onDraw(Canvas canvas) {
      boolean clip = true;
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
         // An empty rect skips clipping and, below, skips drawing altogether. A rect the size of
         // the whole view also skips clipping because it would cut nothing.
         if(!this.cropRect.isEmpty()) {
            int width = this.getWidth();
            int height = this.getHeight();
            boolean coversView;
            if(this.cropRect.width() == (float)width && this.cropRect.height() == (float)height) {
               coversView = true;
            } else {
               coversView = false;
            }

            if(coversView) {
               clip = false;
            }
         } else {
            clip = false;
         }

         if(clip) {
            canvas.clipRect(this.cropRect);
         }

         if(this.cropRect.isEmpty()) {
            return;
         }
      }

      super.onDraw(canvas);
   }
}
