// Stand-in for the maps clustering utilities' PointQuadTree (obfuscated com.google.maps.android.d.a;
// the library is not in the build): items placed by their point in the unit square, a(item) add,
// a() clear, a(bounds) search, the items whose point lies in the bounds. Points outside the square
// are not kept. A node splits in four once it holds more than 50 items.
package com.google.maps.android.d;


import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class a_2 {
    private static final int MAX_ELEMENTS = 50;
    private static final int MAX_DEPTH = 40;

    private final com.google.maps.android.b.a_2 bounds;
    private final int depth;
    private List<b_2> items;
    private List<a_2> children;

    public a_2() {
        this(new com.google.maps.android.b.a_2(0, 1, 0, 1), 0);
    }

    private a_2(com.google.maps.android.b.a_2 bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    public void a(b_2 item) {
        com.google.maps.android.b.b_2 point = item.d();
        if (bounds.contains(point.a, point.b)) {
            insert(point.a, point.b, item);
        }
    }

    private void insert(double x, double y, b_2 item) {
        if (children != null) {
            double midX = (bounds.minX + bounds.maxX) / 2;
            double midY = (bounds.minY + bounds.maxY) / 2;
            children.get((y < midY ? 0 : 2) + (x < midX ? 0 : 1)).insert(x, y, item);
            return;
        }
        if (items == null) {
            items = new ArrayList<b_2>();
        }
        items.add(item);
        if (items.size() > MAX_ELEMENTS && depth < MAX_DEPTH) {
            split();
        }
    }

    private void split() {
        double midX = (bounds.minX + bounds.maxX) / 2;
        double midY = (bounds.minY + bounds.maxY) / 2;
        children = new ArrayList<a_2>(4);
        children.add(new a_2(new com.google.maps.android.b.a_2(bounds.minX, midX, bounds.minY, midY), depth + 1));
        children.add(new a_2(new com.google.maps.android.b.a_2(midX, bounds.maxX, bounds.minY, midY), depth + 1));
        children.add(new a_2(new com.google.maps.android.b.a_2(bounds.minX, midX, midY, bounds.maxY), depth + 1));
        children.add(new a_2(new com.google.maps.android.b.a_2(midX, bounds.maxX, midY, bounds.maxY), depth + 1));
        List<b_2> held = items;
        items = null;
        for (b_2 item : held) {
            com.google.maps.android.b.b_2 point = item.d();
            insert(point.a, point.b, item);
        }
    }

    public void a() {
        children = null;
        items = null;
    }

    public Collection a(com.google.maps.android.b.a_2 searchBounds) {
        List<b_2> results = new ArrayList<b_2>();
        search(searchBounds, results);
        return results;
    }

    private void search(com.google.maps.android.b.a_2 searchBounds, List<b_2> results) {
        if (!bounds.intersects(searchBounds)) {
            return;
        }
        if (children != null) {
            for (a_2 child : children) {
                child.search(searchBounds, results);
            }
        } else if (items != null) {
            for (b_2 item : items) {
                com.google.maps.android.b.b_2 point = item.d();
                if (searchBounds.contains(point.a, point.b)) {
                    results.add(item);
                }
            }
        }
    }
}
