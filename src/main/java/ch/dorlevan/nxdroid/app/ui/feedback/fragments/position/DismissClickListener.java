/*
 * Closes the position dialog it holds whenever the view this listener is attached to is clicked.
 */
package ch.dorlevan.nxdroid.app.ui.feedback.fragments.position;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final PositionDialogFragment dialog;
    
    DismissClickListener(PositionDialogFragment d){
        super();
        
        dialog = d;
    }
    
    
    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
   
}
