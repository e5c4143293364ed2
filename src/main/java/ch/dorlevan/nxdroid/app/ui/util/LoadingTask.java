/*
 * AsyncTask that runs the owner fragment's BooleanLoader, with fetchResult on a worker thread and
 * handleResult on the main thread.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import android.os.AsyncTask;

final class LoadingTask extends AsyncTask {
   final LoadingDialogFragment owner;

   LoadingTask(LoadingDialogFragment owner) {
      this.owner = owner;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      return this.owner.callback.fetchResult();
   }

   @Override
   protected final void onPreExecute() {
   }

   @Override
   protected final void onProgressUpdate(Object[] values) {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean value = (Boolean)result;
      this.owner.callback.handleResult(value);
      // handleResult has already run at this point. If the view still exists, a requested rerun
      // starts a fresh task; otherwise the dialog closes and task is cleared.
      synchronized(this.owner) {
         if(!this.owner.destroyed) {
            if(this.owner.rerunRequested) {
               this.owner.rerunRequested = false;
               this.owner.task = new LoadingTask(this.owner).execute(new Void[0]);
            } else {
               this.owner.dialog.dismiss();
               this.owner.task = null;
            }

         }
      }
   }
}
