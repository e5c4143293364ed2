// Stand-in for the maps clustering utilities' com.google.maps.android.ui.IconGenerator (the library
// is not in the build): draws a marker icon from a content view on a background. setContentView
// (its text view is the view itself or its child with the id "text"), setBackground, and
// makeIcon(text), the bitmap of the view showing the text. Until a content view is set, the
// content is a plain text view.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class IconGenerator {
    private final Context context;
    private final FrameLayout container;
    private TextView textView;

    public IconGenerator(Context context) {
        this.context = context;
        this.container = new FrameLayout(context);
        setContentView(new TextView(context));
    }

    public void setContentView(View contentView) {
        container.removeAllViews();
        container.addView(contentView);
        if (contentView instanceof TextView) {
            textView = (TextView) contentView;
        } else {
            int id = context.getResources().getIdentifier("text", "id", context.getPackageName());
            View found = contentView.findViewById(id);
            textView = found instanceof TextView ? (TextView) found : null;
        }
    }

    public void setBackground(Drawable background) {
        container.setBackground(background);
    }

    public Bitmap makeIcon(String text) {
        if (textView != null) {
            textView.setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        container.measure(unspecified, unspecified);
        int width = Math.max(1, container.getMeasuredWidth());
        int height = Math.max(1, container.getMeasuredHeight());
        container.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        container.draw(new Canvas(bitmap));
        return bitmap;
    }
}
