package ch.dorlevan.nxdroid.pager;

import android.view.View;

/**
 * The Class BackClickListener.
 */
final class BackClickListener implements View.OnClickListener {
 
 /** The owner. */
 final StripFragment owner;
 
 /**
  * Instantiates a new back click listener.
  *
  * @param owner the owner
  */
 BackClickListener(final StripFragment owner) {
  this.owner = owner;
 }

 /* (non-Javadoc)
 * @see android.view.View.OnClickListener#onClick(android.view.View)
 */
 public final void onClick(final View view) {
  // Same rule as the forward click: every listener in registration order, and none may be added
  // during the callback.
  for(StripListener listener : owner.listeners)
   listener.onBackClicked();
 }
 
}
