/*
 * Base fragment that reports each of its lifecycle steps, from create to detach, to the activity
 * hosting it. onAttach sends the subclass analytics, has the subclass set fragmentId, and then
 * casts the context to MASCBaseFragmentListener, so a host that does not implement it fails there
 * with a ClassCastException. Each later callback calls super first and then the matching listener
 * method. Subclasses also decide how a refresh layout is shown and dismissed.
 */
package com.welvevia;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrifen.dev.BaseFragment;
import com.belrifen.dev.utilities.ViewUtility;

public abstract class MASCBaseFragment extends BaseFragment
{
	/**
	 * The host activity, taken from the context in onAttach; every later callback reports to it.
	 */
	private MASCBaseFragmentListener listener;
	/**
	 * Set by the subclass in setFragmentId and read by the listener through getFragmentId to tell
	 * fragments apart.
	 */
	protected int fragmentId;
	
	public interface MASCBaseFragmentListener
	{
		public void onCreateBaseFragment(MASCBaseFragment fragment);
		public void onViewCreatedBaseFragment(MASCBaseFragment fragment);
		public void onActivityCreatedBaseFragment(MASCBaseFragment fragment);
		public void onStartBaseFragment(MASCBaseFragment fragment);
		public void onResumeBaseFragment(MASCBaseFragment fragment);
		public void onPauseBaseFragment(MASCBaseFragment fragment);
		public void onStopBaseFragment(MASCBaseFragment fragment);
		public void onDestroyViewBaseFragment(MASCBaseFragment fragment);
		public void onDestroyBaseFragment(MASCBaseFragment fragment);
		public void onDetachBaseFragment(MASCBaseFragment fragment);
	}
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		sendGoogleAnalyticsTracker();
		// setFragmentId runs before the listener is stored, so the id is already set when
		// onCreateBaseFragment first reports this fragment.
		setFragmentId();
		// Casting null yields null, so the listener is null only if onAttach got a null context;
		// the null checks below cover that case.
		this.listener = (MASCBaseFragmentListener)context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// onAttach precedes onCreate, so the listener is already set here unless it was null.
		if (listener != null)
			listener.onCreateBaseFragment(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		if (listener != null)
			listener.onViewCreatedBaseFragment(this);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		if (listener != null)
			listener.onActivityCreatedBaseFragment(this);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		if (listener != null)
			listener.onStartBaseFragment(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (listener != null)
			listener.onResumeBaseFragment(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		if (listener != null)
			listener.onPauseBaseFragment(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (listener != null)
			listener.onStopBaseFragment(this);
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		if (listener != null)
			listener.onDestroyViewBaseFragment(this);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (listener != null)
			listener.onDestroyBaseFragment(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		if (listener != null)
			listener.onDetachBaseFragment(this);
		// The keyboard is hidden after the listener has been notified of the detach.
		ViewUtility.hideSoftKeyboard(getActivity());
	}
	
	public int getFragmentId()
	{
		return fragmentId;
	}

	/**
	 * Must assign fragmentId; it is called from onAttach on every attach.
	 */
	public abstract void setFragmentId();
	public abstract boolean showRefreshLayout();
	public abstract boolean dismissRefreshLayout();
	protected abstract void sendGoogleAnalyticsTracker();
}
