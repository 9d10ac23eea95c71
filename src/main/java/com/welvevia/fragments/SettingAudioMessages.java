/*
 * Lists the audio message greetings stored for the signed-in account, or shows a no-records view
 * when there are none. onStart reads the messages from shared preferences and passes them to
 * setList. setList creates an AudioMessagesAdapter on the first call and afterwards only swaps its
 * data. A swipe-to-refresh only notifies the host SettingsListener; setList is public, so new data
 * can also be pushed in from outside. On detach the adapter's media players are stopped and
 * released.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.AudioMessagesAdapter;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class SettingAudioMessages extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener
{
	
	//======================================================================
	// Instance Variable(s)
	//======================================================================
	
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Shown in place of the list whenever setList receives null or an empty array.
	 */
	private TextView noRecordsView;
	private ListView listview;
	
	/**
	 * The host activity cast in onAttach; it receives refresh requests and is also passed to the
	 * adapter.
	 */
	private SettingsListener listener;
	
	
	//======================================================================
	// Constructor(s)
	//======================================================================
	
	public static SettingAudioMessages newInstance()
	{
		SettingAudioMessages fragment = new SettingAudioMessages();
		
		// arguments
		Bundle args = new Bundle();
		// Empty arguments are still attached, so getArguments returns a Bundle.
		fragment.setArguments(args);
		
		return fragment;
	}
	
	
	//======================================================================
	// Abstract Implementation(s)
	//======================================================================
	
	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	
	//======================================================================
	// Implementations
	//======================================================================
	
	@Override
	public void setFragmentId()
	{
		fragmentId = 129;
		MASCLog.w(this, "setFragmentId fragmentId:"+fragmentId+"***");
	}
	
	@Override
	public boolean showRefreshLayout()
	{
		MASCLog.w(this, "showRefreshLayout");
		if (refreshLayout != null)
		{
			// Queues the spinner start on the view and returns true before it runs; before
			// onViewCreated it returns false.
			refreshLayout.post(new Runnable()
			{
				@Override
				public void run()
				{
					refreshLayout.setRefreshing(true);
				}
			});
			return true;
		}
		return false;
	}
	
	@Override
	public boolean dismissRefreshLayout()
	{
		MASCLog.w(this, "dismissRefreshLayout");
		if (refreshLayout != null)
		{
			// Stops the spinner immediately, with no posting.
			refreshLayout.setRefreshing(false);
			return true;
		}
		return false;
	}
	
	
	//======================================================================
	// Lifecycle Method(s)
	//======================================================================
	
	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Throws ClassCastException if the host activity does not implement SettingsListener.
		listener = (SettingsListener) context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_setting_audio_messages, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		
		// find views
		noRecordsView = (TextView) view.findViewById(R.id.settingAudioMessagesNoRecords);
		// These views must be bound before onStart, because setList uses noRecordsView and
		// listview without null checks.
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.settingAudioMessagesRefreshLayout);
		listview = (ListView) view.findViewById(R.id.settingAudioMessagesList);
		
		// header
		try
		{
			((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.audio_message_greetings_string));
		}
		catch (ClassCastException e)
		{
			MASCLog.print(getActivity(), e);
		}
		catch (Exception e)
		{
			MASCLog.print(getActivity(), e);
		}
		
		// set for refreshing
		refreshLayout.setOnRefreshListener(this);
		// One color repeated four times keeps the spinner a single color.
		refreshLayout.setColorSchemeResources
		(
				R.color.global_primary_color,
				R.color.global_primary_color,
				R.color.global_primary_color,
				R.color.global_primary_color
		);
		refreshLayout.setEnabled(true); // allow swipe to refresh
		
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The messages are read for the current session account each time the fragment starts.
		setList(SharedPreferencesWrapper.getAudioMessages(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity())));
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		// Stops any playback held by the adapter's media players once the fragment leaves its
		// activity, and releases them. Skipped if the view or adapter was never created.
		if (listview != null)
		{
			if (listview.getAdapter() != null)
			{
				AudioMessagesAdapter adapter = (AudioMessagesAdapter) listview.getAdapter();
				adapter.stopMediaPlayers();
				adapter.releaseMediaPlayers();
			}
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	
	//======================================================================
	// Custom Method(s)
	//======================================================================
	
	public void setList(JSONArrayWrapper audioMessages)
	{
		MASCLog.w(this, "setList audioMessages:"+audioMessages+"***");
		
		// Null and empty arrays are treated the same way: the list is hidden rather than given an
		// empty adapter.
		if ( (audioMessages != null) && (audioMessages.length() > 0) )
		{
			noRecordsView.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
			
			// An existing adapter only swaps its data and keeps its media players, so onDetach
			// still finds them.
			if (listview.getAdapter() != null)
			{
				AudioMessagesAdapter adapter = (AudioMessagesAdapter) listview.getAdapter();
				adapter.setList(audioMessages);
				adapter.notifyDataSetChanged();
			}
			else
			{
				listview.setAdapter(new AudioMessagesAdapter(getActivity(), listener, audioMessages));
			}
		}
		else
		{
			// Any adapter already set keeps its old data here; it is only hidden until non-empty
			// data arrives.
			noRecordsView.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		}
	}
	
	
	//======================================================================
	// SwipeRefreshLayout Implementation(s)
	//======================================================================
	
	@Override
	public void onRefresh()
	{
		MASCLog.w(this, "onRefresh");
		
		// Refresh Listener
		if (listener != null)
		{
			// The reload happens in the host; this fragment only signals it and has no new data
			// until setList is called again.
			listener.onSettingsAudioMessageRefresh();
		}
	}
}
