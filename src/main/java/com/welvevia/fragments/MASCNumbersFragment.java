/*
 * Shows the account's stored numbers in a swipe-to-refresh list, with buttons for help, a Base
 * subscription and an upgrade. Once onViewCreated binds the views and listeners, onStart calls
 * refreshViews. refreshViews rebuilds the MASCNumber list from shared preferences and hands it to
 * a MASCNumbersAdapter that is created once and reused after that. Refresh swipes, the subscribe
 * button and row taps go to the host activity as MASCNumbersListener calls and are not handled
 * here. The host drives the spinner through showRefreshLayout and dismissRefreshLayout, which
 * return false and do nothing before the view exists.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.MASCNumbersAdapter;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.util.ArrayList;

public class MASCNumbersFragment extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener
{
	//======================================================================
	// Instance Variable(s)
	//======================================================================
	
	private MASCNumbersListener listener;
	/**
	 * Written by purchaseNewDID and read by isPurchaseNewDID; nothing else in this class reads it.
	 */
	private boolean purchaseNewDID = false;
	
	private SwipeRefreshLayout refreshLayout;
	
	private LinearLayout messageView;
    private RelativeLayout purchaseBaseButton;
	private RelativeLayout upgradeButton;
	private TextView statistics;
	
	/**
	 * Rows behind the list. onItemClick indexes into this list by position, so it must stay the
	 * same list that was last handed to the adapter.
	 */
	private ArrayList<MASCNumber> mascNumbersList;
	private ListView listView;
	/**
	 * refreshViews can give this note new layout params that place it above the upgrade button.
	 */
	private TextView noteView;
	
	
	//======================================================================
	// Constructor(s)
	//======================================================================
	
	public static MASCNumbersFragment newInstance()
	{
		MASCNumbersFragment fragment = new MASCNumbersFragment();
		
		// arguments
		Bundle args = new Bundle();
		// The arguments are attached even though they are empty, so getArguments on this fragment
		// returns a Bundle rather than null.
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
		fragmentId = 111;
		MASCLog.w(this, "setFragmentId fragmentId:"+fragmentId+"***");
	}
	
	@Override
	public boolean showRefreshLayout()
	{
		MASCLog.w(this, "showRefreshLayout");
		if (refreshLayout != null)
		{
			// The spinner is turned on through the view's message queue rather than directly. The
			// method returns true once the request is queued, even though the spinner has not
			// started yet.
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
		// Before onViewCreated, or when the fragment has no view, nothing can show a spinner, and
		// the caller learns that from false.
		return false;
	}
	
	@Override
	public boolean dismissRefreshLayout()
	{
		MASCLog.w(this, "dismissRefreshLayout");
		if (refreshLayout != null)
		{
			// Unlike showRefreshLayout, this stops the spinner at once without posting.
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
		// The host activity must implement MASCNumbersListener; otherwise this cast throws
		// ClassCastException and attaching fails.
		listener = (MASCNumbersListener) context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Passing false leaves attaching the inflated view to the container.
		return inflater.inflate(R.layout.fragment_masc_numbers, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// Binds every view that refreshViews and the click handlers use, so it must run before
		// onStart. The title is only set when the activity is a TopActivity; a failed cast or any
		// other error is logged and the screen still loads.
		super.onViewCreated(view, savedInstanceState);
		
		// message
		messageView = (LinearLayout) view.findViewById(R.id.mascNumbersMessageLayout);
		
		// question button
		RelativeLayout questionButton = (RelativeLayout) view.findViewById(R.id.mascNumbersQuestionButton);
		
		// purchase Base™ button
        purchaseBaseButton = (RelativeLayout) view.findViewById(R.id.mascNumbersPurchaseBaseButton);
		
		// upgrade button
		upgradeButton = (RelativeLayout) view.findViewById(R.id.mascNumbersUpgradeButton);
		
		// profile usage
		statistics = (TextView) view.findViewById(R.id.mascNumbersStatistics);
		
		// refresh layout
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mascNumbersRefreshLayout);
		
		// dids list
		listView = (ListView) view.findViewById(R.id.mascNumbersList);
		
		// note
		noteView = (TextView) view.findViewById(R.id.mascNumbersNote);
		
		// header
		try
		{
			((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.number_profiles_string));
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
		// The same color is passed four times, so the spinner keeps one color while it cycles.
		refreshLayout.setColorSchemeResources
		(
				R.color.global_primary_color,
				R.color.global_primary_color,
				R.color.global_primary_color,
				R.color.global_primary_color
		);
		refreshLayout.setEnabled(true); // allow swipe to refresh
		
		
		// set on click listeners
		questionButton.setOnClickListener(this);
		// All three buttons share this fragment's onClick, which tells them apart by view id.
		purchaseBaseButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		
		// set on item clicks
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, so returning to this screen re-reads the numbers stored in
		// preferences.
		refreshViews();		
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

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
	}
	
	
	//======================================================================
	// Custom Method(s)
	//======================================================================

	public void purchaseNewDID(boolean purchaseNewDID)
	{
		this.purchaseNewDID = purchaseNewDID;
	}
	
	public boolean isPurchaseNewDID()
	{
		return(purchaseNewDID);
	}
	
	public void refreshViews()
	{
		// If preferences hold null or an empty array, the loop is skipped and the adapter receives
		// an empty list.
		JSONArrayWrapper mascNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(getActivity());
		mascNumbersList = new ArrayList<>();
		if ( (mascNumbers != null) && (mascNumbers.length() > 0) )
		{
			mascNumbersList = new ArrayList<MASCNumber>();
			for (int i = 0; i < mascNumbers.length(); i++)
			{
				// Each stored JSON object becomes one MASCNumber, in array order, so list
				// positions match array indexes.
				MASCNumber mascNumber = new MASCNumber(getActivity(), mascNumbers.getJSONObjectWrapper(i));
				mascNumbersList.add(mascNumber);
			}
		}
		
		// list view
		if (listView.getAdapter() != null)
		{
			// An existing adapter keeps its listener and only swaps data, so a refresh keeps the
			// list and its adapter in place.
			MASCNumbersAdapter mascNumbersAdapter = (MASCNumbersAdapter) listView.getAdapter();
			mascNumbersAdapter.setList(mascNumbersList);
			mascNumbersAdapter.notifyDataSetChanged();
		}
		else
		{
			// The first call creates the adapter and passes the listener along so that rows can
			// call back to the host.
			listView.setAdapter(new MASCNumbersAdapter(getActivity(), mascNumbersList, listener));
		}
		
		// determine whether to show message view, or upgrade button
		switch (72)
		{
			// The switch value is the constant 72, so case 72 is the branch taken. This case shows
			// the message view, hides the upgrade button and sets up usage and subscription state.
			case 71:
			{
                messageView.setVisibility(View.VISIBLE);
                upgradeButton.setVisibility(View.GONE);

                // determine whether user subscribe to prod™ already
                boolean isBaseProdSubscription = false;
                if (getActivity().getApplication() != null)
                {
                    // The subscription state comes from the application object, and the code
                    // expects that object to be a MascApplication.
                    isBaseProdSubscription = ((MascApplication) getActivity().getApplication()).isBaseProdSubscription();
                }

                long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
                // The allowed count is stored per account, keyed by the session account id.
                int allowedNumberCount = SharedPreferencesWrapper.getAllowedNumberCount(getActivity(), accountId);
                MASCLog.w(this, "refreshViews isBaseProdSubscription:"+isBaseProdSubscription+"|allowedNumberCount:"+allowedNumberCount+"|mascNumbers:"+mascNumbers+"***");
				
				// statistics
                if (allowedNumberCount > 0)
                {
					// The count comes from the stored array, not from the list. For example, 3
					// stored numbers with 5 allowed gives "Profile Usage: 3 of 5", and a null
					// array prints "0".
					String profileUsage = "Profile Usage: " + (mascNumbers != null ? mascNumbers.length() : "0") + " of " + allowedNumberCount;
					MASCLog.w(getActivity(), "refreshViews profileUsage:"+profileUsage+"***");
					statistics.setVisibility(View.VISIBLE);
					statistics.setText(profileUsage);
                }
				else
				{
					// INVISIBLE, not GONE, so the statistics line still takes up its space in the
					// layout.
					statistics.setVisibility(View.INVISIBLE);
				}
				
				// subscribe
				if (!isBaseProdSubscription)
                {
                    purchaseBaseButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    // An existing subscriber keeps the button's space but cannot see or tap it.
                    purchaseBaseButton.setVisibility(View.INVISIBLE);
                }
				break;
			}
			case 72:
			{
                // Hides the message, Base button and statistics, and shows only the upgrade path.
                messageView.setVisibility(View.GONE);
                purchaseBaseButton.setVisibility(View.INVISIBLE);
				statistics.setVisibility(View.GONE);
                upgradeButton.setVisibility(View.VISIBLE);

				// note view layout params
				RelativeLayout.LayoutParams noteViewParams = new RelativeLayout.LayoutParams
				(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT
				);
				// A fresh params object replaces any rules the note had before, leaving only
				// "above the upgrade button" with wrap-content size.
				noteViewParams.addRule(RelativeLayout.ABOVE, R.id.mascNumbersUpgradeButton);
				noteView.setLayoutParams(noteViewParams);
				break;
			}
			default:
				break;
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
			// The fragment does not reload anything itself; the listener decides what a refresh
			// does.
			listener.onMASCNumbersRefresh();
		}
	}
	
	
	//======================================================================
	// View.OnClickListener Implementation(s)
	//======================================================================
	
	@Override
	public void onClick(View v)
	{
		// hide keyboard
		ViewUtility.hideSoftKeyboard(getActivity());
		
		// The soft keyboard is hidden first, whichever view was tapped.
		switch (v.getId())
		{
			case R.id.mascNumbersQuestionButton:
				
				// Opens a modal with an empty title, the numbers help text and a single OK button.
				CustomModalFragment.show
				(
					getActivity(),
					"",
					getActivity().getString(R.string.numbers_page_question),
					-1,
					getActivity().getString(R.string.ok_string),
					null
				);
				
				break;
				
			case R.id.mascNumbersPurchaseBaseButton:
				
				if (listener != null)
				{
					// Subscribing is handed to the host through the listener and is skipped if no
					// listener is attached.
					listener.onMASCNumbersSubscribeToBase();
				}
				
				break;

			case R.id.mascNumbersUpgradeButton:

				// Opens the Play store listing for the package name held in resources.
				Utilities.openGooglePlayAppLink(getActivity(), -1, getActivity().getString(R.string.masc_package_name));

				break;
		}
	}
	
	
	//======================================================================
	// AdapterView.OnItemClickListener Implementation(s)
	//======================================================================
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		MASCLog.w(this, "onItemClick position:"+position+"***");
		
		// DID Listener
		if (listener != null)
		{
			// The position indexes mascNumbersList directly, so the tapped row and the chosen
			// number agree only while the adapter holds this same list.
			MASCNumber mascNumber = mascNumbersList.get(position);
			listener.onMASCNumbersItemSetActive(mascNumber);
		}

	}
}
