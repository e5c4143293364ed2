// Stand-in for Google Play services' com.google.android.gms.maps.SupportMapFragment (the maps
// library does not run here): a support fragment whose view is a plain panel, as nothing is drawn.
// It makes its GoogleMap with the GoogleMapOptions found under "MapOptions" in its arguments.
// getMap is null until the fragment's view is made, the same map after that.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) {
            Bundle args = getArguments();
            GoogleMapOptions options = args != null ? (GoogleMapOptions) args.getParcelable("MapOptions") : null;
            map = new GoogleMap(inflater.getContext().getApplicationContext(), options);
        }
        return new FrameLayout(inflater.getContext());
    }

    public final GoogleMap getMap() {
        return map;
    }
}
