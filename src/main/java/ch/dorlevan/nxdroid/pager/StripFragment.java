package ch.dorlevan.nxdroid.pager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class StripFragment.
 */
public final class StripFragment extends Fragment {
 
 /** The forward container. */
 private ViewGroup forwardContainer;
 
 /** The back container. */
 private ViewGroup backContainer;
 
 /** The back text view. */
 private TextView backTextView;
 
 /** The forward text view. */
 private TextView forwardTextView;
 
 /** The current text view. */
 private TextView currentTextView;
 
 /** The back text. */
 private String backText;
 
 /** The forward text. */
 private String forwardText;
 
 /** The current text. */
 private String currentText;
  
 /** The listeners. */
 List<StripListener> listeners = new ArrayList<StripListener>();
 
 /**
  * Adds the listener.
  *
  * @param listener the listener
  */
 public void addListener(final StripListener listener) {
  // Listeners are never removed and are read directly by the click listeners. A listener added
  // twice is notified twice.
  listeners.add(listener);
 }

 /**
  * Sets the back text.
  *
  * @param text the new back text
  */
 public void setBackText(final String text) {
  // The text is always stored, but views are updated only once they exist. Null or
  // empty text hides the back container as INVISIBLE, which keeps its layout space.
  backText = text;
  if(backTextView != null)
   if(text != null && text.length() > 0) {
    backContainer.setVisibility(View.VISIBLE);
    backTextView.setText(text);
   } else
    backContainer.setVisibility(View.INVISIBLE);
 }
 
 /**
  * Sets the current text.
  *
  * @param text the new current text
  */
 public void setCurrentText(final String text) {
  currentText = text;
  if(currentTextView != null)
   currentTextView.setText(text);
 }
 
 /**
  * Sets the forward text.
  *
  * @param text the new forward text
  */
 public void setForwardText(final String text) {
  // Same rule as the back text: the text is stored, and null or empty text hides the forward
  // container.
  forwardText = text;
  if(forwardTextView != null)
   if(text != null && text.length() > 0) {
    forwardContainer.setVisibility(View.VISIBLE);
    forwardTextView.setText(text);
   } else {
    forwardContainer.setVisibility(View.INVISIBLE);
   }
 }
 
 /* (non-Javadoc)
 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
 */
 @Override
 public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
  super.onCreateView(inflater, container, savedInstanceState);
  
  // Inflate the layout for this fragment.
  View root = inflater.inflate(R.layout.pager_strip_fragment, container, false);
   
  // Initialize component references.
  forwardContainer = (ViewGroup)root.findViewById(R.id.Forward);
  backContainer = (ViewGroup)root.findViewById(R.id.Back);
  forwardTextView = (TextView)root.findViewById(R.id.ForwardText);
  backTextView = (TextView)root.findViewById(R.id.BackText);
  currentTextView = (TextView)root.findViewById(R.id.CurrentText);
  
  // Pre-set attributes.
  setBackText(backText);
  setCurrentText(currentText);
  setForwardText(forwardText);
  
  // Create click listeners.
  forwardContainer.setOnClickListener(new ForwardClickListener(this));
  backContainer.setOnClickListener(new BackClickListener(this));
  
  return root;
 }
 
}
