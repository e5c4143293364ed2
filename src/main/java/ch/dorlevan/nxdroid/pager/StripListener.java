package ch.dorlevan.nxdroid.pager;

/**
 * The listener interface for receiving strip events. Listeners are registered with a {@link StripFragment} using its addListener method and are notified when the back or forward part of the strip is clicked.
 */
public interface StripListener {
 
 /**
  * On back clicked.
  */
 public void onBackClicked();
 
 
 /**
  * On forward clicked.
  */
 public void onForwardClicked();
  
}
