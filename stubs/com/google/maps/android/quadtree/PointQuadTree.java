// Stand-in for the maps clustering utilities' com.google.maps.android.quadtree.PointQuadTree and
// its Item (the library is not in the build): items placed by their point in the unit square, add,
// clear, and search(bounds), the items whose point lies in the bounds. Points outside the square
// are not kept. A node splits in four once it holds more than 50 items.
package com.google.maps.android.quadtree;

import com.google.maps.android.geometry.Bounds;
import com.google.maps.android.geometry.Point;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PointQuadTree {
    public interface Item {
        Point getPoint();
    }

    private static final int MAX_ELEMENTS = 50;
    private static final int MAX_DEPTH = 40;

    private final Bounds bounds;
    private final int depth;
    private List<Item> items;
    private List<PointQuadTree> children;

    public PointQuadTree() {
        this(new Bounds(0, 1, 0, 1), 0);
    }

    private PointQuadTree(Bounds bounds, int depth) {
        this.bounds = bounds;
        this.depth = depth;
    }

    public void add(Item item) {
        Point point = item.getPoint();
        if (bounds.contains(point.x, point.y)) {
            insert(point.x, point.y, item);
        }
    }

    private void insert(double x, double y, Item item) {
        if (children != null) {
            double midX = (bounds.minX + bounds.maxX) / 2;
            double midY = (bounds.minY + bounds.maxY) / 2;
            children.get((y < midY ? 0 : 2) + (x < midX ? 0 : 1)).insert(x, y, item);
            return;
        }
        if (items == null) {
            items = new ArrayList<Item>();
        }
        items.add(item);
        if (items.size() > MAX_ELEMENTS && depth < MAX_DEPTH) {
            split();
        }
    }

    private void split() {
        double midX = (bounds.minX + bounds.maxX) / 2;
        double midY = (bounds.minY + bounds.maxY) / 2;
        children = new ArrayList<PointQuadTree>(4);
        children.add(new PointQuadTree(new Bounds(bounds.minX, midX, bounds.minY, midY), depth + 1));
        children.add(new PointQuadTree(new Bounds(midX, bounds.maxX, bounds.minY, midY), depth + 1));
        children.add(new PointQuadTree(new Bounds(bounds.minX, midX, midY, bounds.maxY), depth + 1));
        children.add(new PointQuadTree(new Bounds(midX, bounds.maxX, midY, bounds.maxY), depth + 1));
        List<Item> held = items;
        items = null;
        for (Item item : held) {
            Point point = item.getPoint();
            insert(point.x, point.y, item);
        }
    }

    public void clear() {
        children = null;
        items = null;
    }

    public Collection search(Bounds searchBounds) {
        List<Item> results = new ArrayList<Item>();
        search(searchBounds, results);
        return results;
    }

    private void search(Bounds searchBounds, List<Item> results) {
        if (!bounds.intersects(searchBounds)) {
            return;
        }
        if (children != null) {
            for (PointQuadTree child : children) {
                child.search(searchBounds, results);
            }
        } else if (items != null) {
            for (Item item : items) {
                Point point = item.getPoint();
                if (searchBounds.contains(point.x, point.y)) {
                    results.add(item);
                }
            }
        }
    }
}
