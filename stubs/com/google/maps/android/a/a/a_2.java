// Stand-in for the maps clustering utilities' Algorithm (obfuscated com.google.maps.android.a.a.a;
// the library is not in the build): a(item) addItem, a(items) addItems, a() clearItems,
// b() getItems, a(zoom) getClusters, the clusters of the items at that camera zoom.
package com.google.maps.android.a.a;

import com.google.maps.android.a.b_2;

import java.util.Collection;
import java.util.Set;

public interface a_2 {
    void a(b_2 item);

    void a(Collection items);

    void a();

    Collection b();

    Set a(double zoom);
}
