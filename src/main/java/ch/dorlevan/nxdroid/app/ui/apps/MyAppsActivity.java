/*
 * Shows a two-tab screen of data usage and tech usage: a pager backed by MyAppsPagerAdapter is
 * tied to a SlidingTabLayout with an orange indicator and opens on the page chosen by the intent.
 * The adapter stores each fragment it builds in this activity's fields, and
 * MyAppsPageChangeListener reads them to track each selected page.
 */
package ch.dorlevan.nxdroid.app.ui.apps;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import ch.dorlevan.nxdroid.app.NxDroidApp;
import ch.dorlevan.nxdroid.app.SectionActivity;
import ch.dorlevan.nxdroid.app.ui.apps.datausage.DataUsageFragment;
import ch.dorlevan.nxdroid.app.ui.apps.techusage.TechUsageFragment;
import ch.dorlevan.nxdroid.views.tabs.CustomViewPager;
import ch.dorlevan.nxdroid.views.tabs.SlidingTabLayout;

import it.wind.windnet.R;

public class MyAppsActivity extends SectionActivity {
	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private MyAppsPagerAdapter pagerAdapter;
	/**
	 * Package-private so the adapter can assign them and the page listener can read them; each
	 * stays null until getItem builds that page.
	 */
	DataUsageFragment dataUsageFragment;
	TechUsageFragment techUsageFragment;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_apps_view);
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.Toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationIcon(R.drawable.topbar_goback);
		
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new MyAppsPagerAdapter(this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		((CustomViewPager) viewPager).init();
		
		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.distributeEvenly();
		tabLayout.hideScrollbar();

		OrangeTabColorizer tabColorizer = new OrangeTabColorizer(this);
		tabLayout.setCustomTabColorizer(tabColorizer);

		
		tabLayout.setViewPager(viewPager);      
		// ViewPager clamps the value to the two pages, and a missing extra opens page 0.
		viewPager.setCurrentItem(getIntent().getIntExtra("PageViewPosition", 0));
		
		NxDroidApp.trackScreen("Dispositivo&App_Uso dei dati_daily", MyAppsActivity.this);
		
		// The listener is attached after the first page is chosen, so that page is tracked only by
		// the fixed call above.
		tabLayout.setOnPageChangeListener(new MyAppsPageChangeListener(this));
		
	}
	@Override
	public void onStop(){
		super.onStop();
		
		NxDroidApp.endSession();
	}
}
