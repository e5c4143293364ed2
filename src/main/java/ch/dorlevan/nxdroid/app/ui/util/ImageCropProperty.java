/*
 * Animation property that forwards each float to setCropProgress on the target ImageClipView.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import android.view.View;

final class ImageCropProperty extends FloatValueProperty {
   final ImageClipView clipView2;

   ImageCropProperty(ImageClipView view, String name) {
      super(view, name);
      this.clipView2 = view;
   }

   @Override
   public final void setFloatValue(Object target, float value) {
      ((ImageClipView)((View)target)).setCropProgress(value);
   }

   @Override
   public final Object get(Object target) {
      // Reading is not supported and always returns null; animateCrop supplies both the start and
      // end values.
      return null;
   }
}
