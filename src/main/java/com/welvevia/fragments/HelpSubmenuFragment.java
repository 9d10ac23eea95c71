/*
 * Shows the help submenu as a list built from the lite label and icon arrays and sets the action
 * bar title. Tapped positions are reported to the host activity through HelpSubmenuListener, which
 * the host must implement. There is no refresh layout, so both refresh hooks return false.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.HelpSubmenuAdapter;
import com.welvevia.listeners.HelpSubmenuListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

public class HelpSubmenuFragment extends MASCBaseFragment
	implements AdapterView.OnItemClickListener {

	private HelpSubmenuListener listener;
	private ListView listview;

	public static HelpSubmenuFragment newInstance() {
		HelpSubmenuFragment fragment = new HelpSubmenuFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public HelpSubmenuFragment() {}

	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void setFragmentId() {
		fragmentId = 109;
		MASCLog.w(this, "setFragmentId fragmentId:"+fragmentId+"***");
	}

	@Override
	public boolean showRefreshLayout() {
		// No refresh layout exists here, so false tells callers nothing was shown.
		MASCLog.w(this, "showRefreshLayout");
		return false;
	}

	@Override
	public boolean dismissRefreshLayout() {
		MASCLog.w(this, "dismissRefreshLayout");
		return false;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Throws ClassCastException at attach if the host does not implement HelpSubmenuListener.
		listener = (HelpSubmenuListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_help_submenu, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listview = (ListView) view.findViewById(R.id.helpSubmenuList);
		try {
			// When the host is not a TopActivity, the failure is logged and the title stays
			// unchanged.
			TopActivity topActivity = (TopActivity) getActivity();
			topActivity.setActionbarTitle(getActivity().getString(R.string.help_string));
		} catch(ClassCastException e) {
			MASCLog.print(getActivity(), e);
		} catch(Exception e) {
			MASCLog.print(getActivity(), e);
		}

		listview.setOnItemClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// These full-list values are overwritten below, so only the lite arrays reach the adapter.
		int[] helpList = Constants.HELP_SUBMENU_LIST;
		int[] helpIcons = Constants.HELP_SUBMENU_ICONS;
		((MascApplication) getActivity().getApplication()).isBaseProdSubscription();
		// The lite menu is shown regardless of the subscription
		helpList = Constants.HELP_SUBMENU_LIST_LITE;
		helpIcons = Constants.HELP_SUBMENU_ICONS_LITE;

		// A new adapter is set on every start, so labels and icons must stay the same length and
		// order.
		HelpSubmenuAdapter adapter = new HelpSubmenuAdapter(getActivity(), helpList, helpIcons);
		listview.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int pos, long id) {
		MASCLog.w(this, "onItemClick position:"+pos+"***");
		if (listener != null) {
			// The position indexes the lite list shown, so the host must map it against the lite
			// constants.
			listener.onHelpSubmenuClicked(pos);
		}
	}
}
