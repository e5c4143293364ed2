/*
 * Inflates an error layout and fills its text with one of two Play services messages, chosen by
 * the stored status.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.wind.windnet.R;

public final class PlayServicesErrorFragment extends Fragment {
   private int errorType;

   /**
    * errorType is the Play services status that the map could not be shown for.
    */
   public static PlayServicesErrorFragment newInstance(int errorType) {
      PlayServicesErrorFragment fragment = new PlayServicesErrorFragment();
      fragment.errorType = errorType;
      return fragment;
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      super.onCreateView(inflater, container, savedInstanceState);
      View view = inflater.inflate(R.layout.map_error_view, container, false);
      TextView textView = (TextView)view.findViewById(R.id.Text);
      // Only status 2 shows the unsupported text. Every other value shows the update text,
      // including 0 when the fragment was not built through newInstance.
      if(this.errorType == 2) {
         textView.setText(this.getString(R.string.common_google_play_services_unsupported_text));
      } else {
         textView.setText(this.getString(R.string.common_google_play_services_update_text));
      }

      return view;
   }
}
