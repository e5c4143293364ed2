/*
 * Full-screen translucent dialog that shows the animated logo while a BooleanLoader runs in a
 * LoadingTask. onCreateDialog builds the dialog and creates the task, and onCreateView starts it.
 * When the task finishes it dismisses the dialog, unless the view was destroyed or a rerun was
 * requested. task, rerunRequested and destroyed are shared with LoadingTask and changed under the
 * fragment's monitor.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.wind.windnet.R;

public final class LoadingDialogFragment extends DialogFragment {
   BooleanLoader callback;
   private Context context;
   Dialog dialog;
   AsyncTask task = null;
   boolean rerunRequested = false;
   boolean destroyed = false;

   /**
    * onCreateDialog later uses the stored context, and LoadingTask uses the callback.
    */
   public static synchronized LoadingDialogFragment newInstance(BooleanLoader callback, Context context) {
      LoadingDialogFragment fragment = new LoadingDialogFragment();
      fragment.callback = callback;
      fragment.context = context;
      return fragment;
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      this.dialog = new Dialog(this.context, android.R.style.Theme_Translucent_NoTitleBar);
      this.dialog.setContentView(R.layout.loading_fragment);
      ((ImageClipView)this.dialog.findViewById(R.id.logo)).animateCrop();
      synchronized(this) {
         // A task still running is asked to run once more when it finishes
         if(this.task == null || this.task.getStatus() == AsyncTask.Status.FINISHED) {
            this.task = (AsyncTask)(new LoadingTask(this));
            this.rerunRequested = false;
         } else {
            this.rerunRequested = true;
         }
      }

      return this.dialog;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Only a task still PENDING, that is one just created by onCreateDialog, is executed. So
      // onCreateDialog must run first, and a task is never started twice.
      if(this.task != null && this.task.getStatus() == AsyncTask.Status.PENDING) {
         this.task.execute(new Void[0]);
      }

      synchronized(this) {
         this.destroyed = false;
      }

      return super.onCreateView(inflater, container, savedInstanceState);
   }

   @Override
   public final void onDestroyView() {
      super.onDestroyView();
      synchronized(this) {
         // Once this is set, a finishing task neither dismisses the dialog nor starts a rerun.
         this.destroyed = true;
      }
   }
}
