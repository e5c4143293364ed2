// Stand-in for the maps clustering utilities' IconGenerator (obfuscated
// com.google.maps.android.ui.b; the library is not in the build): draws a marker icon from a
// content view on a background. a(view) setContentView (its text view is the view itself or its
// child with the id "text"), a(drawable) setBackground, a(text) makeIcon, the bitmap of the view
// showing the text. Until a content view is set, the content is a plain text view.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class b_2 {
    private final Context context;
    private final FrameLayout container;
    private TextView textView;

    public b_2(Context context) {
        this.context = context;
        this.container = new FrameLayout(context);
        a(new TextView(context));
    }

    public void a(View contentView) {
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

    public void a(Drawable background) {
        container.setBackground(background);
    }

    public Bitmap a(String text) {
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
