/*
 * Adapts android.util.Property to a float setter so that ObjectAnimator can drive a value on an
 * ImageClipView.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import android.annotation.TargetApi;
import android.util.Property;

@TargetApi(14)
public abstract class FloatValueProperty extends Property {
   final ImageClipView clipView;

   public FloatValueProperty(ImageClipView view, String name) {
      super(Float.class, name);
      this.clipView = view;
   }

   public abstract void setFloatValue(Object target, float value);

   @Override
   public void set(Object target, Object value) {
      // Unboxes the animator's Float; a value of another type throws ClassCastException.
      this.setFloatValue(target, ((Float)value).floatValue());
   }
}
