/*
 * Obfuscated name of support-v4's ViewPager.OnPageChangeListener, as the app implements it
 * (a(int,float,int) = onPageScrolled, a(int) = onPageSelected, b(int) = onPageScrollStateChanged):
 * hands the real listener's calls on to those methods.
 */
package android.support.v4.view;

public interface df extends ViewPager.OnPageChangeListener {
	void a(int position, float positionOffset, int positionOffsetPixels);

	void a(int position);

	void b(int state);

	@Override
	default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		a(position, positionOffset, positionOffsetPixels);
	}

	@Override
	default void onPageSelected(int position) {
		a(position);
	}

	@Override
	default void onPageScrollStateChanged(int state) {
		b(state);
	}
}
