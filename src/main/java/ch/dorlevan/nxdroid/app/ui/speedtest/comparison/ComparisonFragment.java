/*
 * A list fragment that shows comparison rows through ComparisonAdapter. It owns the items list and
 * the layout inflater that the adapter reads. The inflater is stored in onCreateView and the
 * adapter is attached in onActivityCreated, which the lifecycle calls after the view exists.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.comparison;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import it.wind.windnet.R;

import java.util.ArrayList;
import java.util.List;

public final class ComparisonFragment extends ListFragment {

	/**
	 * Shared with ComparisonAdapter, which reads its size and entries directly.
	 */
	List items = new ArrayList();
	/**
	 * Set in onCreateView; the adapter uses it to inflate every row.
	 */
	LayoutInflater inflater;

	// Adapter
	private BaseAdapter adapter = new ComparisonAdapter(this);

	/**
	 * These three values are set only through newInstance.
	 */
	private Integer firstValue;
	private Integer secondValue;
	private Integer thirdValue;

	public static ComparisonFragment newInstance(Integer firstHslValue, Integer secondHslValue, Integer thirdHslValue) {
		ComparisonFragment ditem = new ComparisonFragment();
		ditem.firstValue = firstHslValue;
		ditem.secondValue = secondHslValue;
		ditem.thirdValue = thirdHslValue;
		return ditem;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.speedtest_comparison_fragment, container, false);
		// Kept so the adapter can inflate rows without its own context.
		this.inflater = inflater;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is attached here, after onCreateView has set the inflater that getView
		// depends on.
		setListAdapter(adapter);
	}
}
