package ch.dorlevan.nxdroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal bar made of coloured segments, each taking a percentage of the width, drawn from
 * left to right in the order they are added.
 */
public class SegmentedBarView extends View {

	private final List<Float> percents = new ArrayList<Float>();
	private final List<Integer> colors = new ArrayList<Integer>();
	private final Paint paint = new Paint();

	public SegmentedBarView(Context context) {
		super(context);
	}

	public SegmentedBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds a segment of the given percentage (0..100) of the width. */
	public void addSegment(float percent, int color) {
		percents.add(percent);
		colors.add(color);
		invalidate();
	}

	public void clearSegments() {
		percents.clear();
		colors.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = 0;
		for (int i = 0; i < percents.size(); i++) {
			float width = getWidth() * percents.get(i) / 100f;
			paint.setColor(colors.get(i));
			canvas.drawRect(left, 0, left + width, getHeight(), paint);
			left += width;
		}
	}
}
