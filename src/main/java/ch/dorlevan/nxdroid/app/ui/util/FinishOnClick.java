/*
 * Click handler that closes the given activity; NetworkUtils attaches it to the error dialog's OK
 * button.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import android.support.v4.app.FragmentActivity;
import android.view.View;

final class FinishOnClick implements View.OnClickListener {
   final FragmentActivity activity;

   FinishOnClick(FragmentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.finish();
   }
}
