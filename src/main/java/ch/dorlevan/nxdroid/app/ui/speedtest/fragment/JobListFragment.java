/*
 * List fragment that shows the client's speed test jobs and a one-button test control.
 * onCreateView inflates the layout, starts the rotating circle animation, wires the touch listener
 * and creates the refresh dialog. onActivityCreated, which runs after it, registers a
 * JobListServerListener with NxDroid, fills the list once and shows the dialog if a refresh is
 * already running. The jobs list, the refresh dialog and the inflater are shared with the
 * package's adapter, listener and runnable classes. onDestroyView unregisters the listener.
 */
package ch.dorlevan.nxdroid.app.ui.speedtest.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import ch.dorlevan.nxdroid.app.ui.dialog.LoadingDialog;
import ch.dorlevan.nxdroid.lib.NxDroid;

import it.wind.windnet.R;

import java.util.LinkedList;

public final class JobListFragment extends ListFragment
{
    /**
     * Registered with NxDroid from onActivityCreated until onDestroyView, and null after that.
     */
    private JobListServerListener listener;
    BaseAdapter adapter;
    private JobListHost host;
	private ViewGroup jobListContainer;
    TextView emptyView;
    FrameLayout oneButtonPanel;

    // jobs shown in the list; guarded by synchronizing on the list itself
    LinkedList jobs = new LinkedList();
    LoadingDialog refreshDialog;
    LayoutInflater layoutInflater;

    Context appContext;

    /**
     * Creates a new job list fragment for the given host.
     */
    public static JobListFragment newInstance(JobListHost host)
    {
        JobListFragment f = new JobListFragment();

		f.host = host;

        return f;
    }

    public JobListFragment()
    {
        // The adapter is created once, in the constructor, so the same instance is reattached
        // whenever the view is recreated.
        this.adapter = new JobListAdapter(this);
    }

    /**
     * Shows the refresh dialog over jobListContainer unless it is already added or the activity is
     * missing or finishing. It is called from onActivityCreated and from RefreshStartedRunnable.
     */
    final void showRefreshingDialog()
    {
		final Activity activity = this.getActivity();
		
        if(!this.refreshDialog.isAdded() && activity != null && !activity.isFinishing())
        {
        	this.refreshDialog.show(this.getChildFragmentManager(), this
					.jobListContainer);
        }
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        NxDroid nxDroid = NxDroid.sharedInstance();

        // The Handler is created on the thread running onActivityCreated, the main thread, so
        // every runnable the listener posts runs there.
        this.listener = new JobListServerListener(this, new Handler());

        nxDroid.addServerCommListener(this.listener);

        // Calling onJobListChange directly loads the current jobs at once instead of waiting for
        // the next server notification.
        this.listener.onJobListChange();

        // Covers a refresh that began before the listener was registered, because that refresh's
        // start event was never delivered here.
        if (nxDroid.isRefreshingConfig())
        {
            showRefreshingDialog();
        }
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
		
		// attachToRoot is false because the fragment framework attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.job_list_fragment, container, false);

        // Kept so that JobListAdapter.getView can inflate rows later.
        this.layoutInflater = inflater;
        this.emptyView = (TextView) rootView.findViewById(android.R.id.empty);
        this.jobListContainer = (ViewGroup) rootView
                .findViewById(R.id.JobListContainer);

        this.oneButtonPanel = (FrameLayout)rootView.findViewById(R.id.OneButtonTestPanel);
        FrameLayout refreshCircle = (FrameLayout)rootView.findViewById(R.id.OneButtonTestRotatingImage);
        Animation circleAnimation = AnimationUtils.loadAnimation(this.getActivity(), R.anim.rotate_circle);
        refreshCircle.startAnimation(circleAnimation);
        
        FrameLayout oneButtonTestButton = (FrameLayout)rootView.findViewById(R.id.OneButtonTestButton);
        oneButtonTestButton.setOnTouchListener(new OneButtonTouchListener(this));
        
        this.setListAdapter(this.adapter);

        this.refreshDialog = new LoadingDialog();
        this.refreshDialog
                .setCancelListener(new CancelRefreshClickListener(this));
        // getActivity is non-null here because onCreateView runs only while the fragment is
        // attached.
        this.appContext = this.getActivity().getApplicationContext();

        return rootView;
    }



    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        NxDroid nxDroid = NxDroid.sharedInstance();
        // Unregistering stops NxDroid from calling the listener once the fragment's view is gone.
        nxDroid.removeServerCommListener(listener);
        listener = null;
    }
}
