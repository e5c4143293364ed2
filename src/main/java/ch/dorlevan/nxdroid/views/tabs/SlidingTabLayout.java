package ch.dorlevan.nxdroid.views.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled by the adapter's page titles. Tapping a tab
 * shows its page; the selected tab is underlined in the colorizer's indicator colour.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip strip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private boolean distributeEvenly;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		strip = new TabStrip(context);
		addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/** Tabs share the width equally instead of taking their text's width. */
	public void distributeEvenly() {
		distributeEvenly = true;
	}

	public void hideScrollbar() {
		setHorizontalScrollBarEnabled(false);
	}

	public void setCustomTabColorizer(TabColorizer colorizer) {
		strip.colorizer = colorizer;
		strip.invalidate();
	}

	/** Receives the pager's page changes after the tabs have followed them. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		strip.removeAllViews();
		viewPager = pager;
		if (pager == null) {
			return;
		}
		pager.setOnPageChangeListener(new PageListener());
		PagerAdapter adapter = pager.getAdapter();
		float density = getResources().getDisplayMetrics().density;
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setTextColor(Color.WHITE);
			int padding = (int) (12 * density);
			tab.setPadding(padding, padding, padding, padding);
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			LinearLayout.LayoutParams params = distributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			strip.addView(tab, params);
		}
		strip.select(pager.getCurrentItem(), 0f);
	}

	private final class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			strip.select(position, offset);
			View tab = strip.getChildAt(position);
			if (tab != null) {
				smoothScrollTo(tab.getLeft() + (int) (offset * tab.getWidth()), 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, offset, offsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			strip.select(position, 0f);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	/** The tabs' row; draws the indicator under the selected tab and the dividers between tabs. */
	private static final class TabStrip extends LinearLayout {
		TabColorizer colorizer;
		private final Paint paint = new Paint();
		private int selected;
		private float offset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		void select(int position, float offset) {
			selected = position;
			this.offset = offset;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setSelected(i == position);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			View tab = getChildAt(selected);
			if (tab == null || colorizer == null) {
				return;
			}
			float density = getResources().getDisplayMetrics().density;
			int left = tab.getLeft();
			int right = tab.getRight();
			View next = getChildAt(selected + 1);
			if (next != null && offset > 0f) {
				left = (int) (offset * next.getLeft() + (1f - offset) * left);
				right = (int) (offset * next.getRight() + (1f - offset) * right);
			}
			paint.setColor(colorizer.getIndicatorColor(selected));
			canvas.drawRect(left, getHeight() - 3 * density, right, getHeight(), paint);
			for (int i = 0; i < getChildCount() - 1; i++) {
				int color = colorizer.getDividerColor(i);
				if (color != 0) {
					paint.setColor(color);
					View child = getChildAt(i);
					canvas.drawRect(child.getRight(), getHeight() / 4, child.getRight() + density, getHeight() * 3 / 4, paint);
				}
			}
		}
	}
}
