package ch.dorlevan.nxdroid.pager;

import android.view.View;

/**
 * The Class ForwardClickListener.
 */
final class ForwardClickListener implements View.OnClickListener {
 
 /** The owner. */
 final StripFragment owner;
 
 /**
  * Instantiates a new forward click listener.
  *
  * @param owner the owner
  */
 ForwardClickListener(final StripFragment owner) {
  this.owner = owner;
 }

 /* (non-Javadoc)
 * @see android.view.View.OnClickListener#onClick(android.view.View)
 */
 public final void onClick(final View view) {
  // Notifies every listener in registration order. Adding a listener from inside the callback
  // throws ConcurrentModificationException.
  for(StripListener listener : owner.listeners)
   listener.onForwardClicked();
 }
 
}
