/*
 * Shows the hub list for the signed-in account and routes every user action on it to the hosting
 * activity. On resume it queries ContentManager for hub rows filtered by the session account id
 * and the stored hub display type, then binds the cursor to a HubAdapter on the ListView, or shows
 * the empty-state text when there are no rows. Pull-to-refresh, the header subtitle tap, row taps
 * and the per-row option buttons revealed by swiping are forwarded through HubListener and
 * HeaderListener, which onAttach takes from the host by casting. The view fields are set only in
 * onViewCreated, and a banner ad is loaded there too.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.listeners.SwipeDismissListViewTouchListener;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.HubAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.HeaderListener;
import com.welvevia.listeners.HubListener;
import com.welvevia.listeners.HubOptionsListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

/**
 * The fragment registers itself as the refresh, click and item-click listener, and HubAdapter
 * receives it as the HubOptionsListener, so its option buttons call back into the onHubOption
 * methods below.
 */
public class HubFragment extends MASCBaseFragment
		implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, HubOptionsListener {
	
	
	/**
	 * The header and its subtitle are handed together to Functions.setProfileBarColorText by both
	 * setProfileBar overloads.
	 */
	private RelativeLayout header;
	private TextView headerSubtitle;

    /**
     * Both listeners are the host activity cast in onAttach; a host lacking either interface makes
     * onAttach throw ClassCastException.
     */
    private HeaderListener headerListener;
	private HubListener listener;

	
	/**
	 * Null until onViewCreated runs, which is why several methods below check listview or
	 * refreshLayout before use.
	 */
	private SwipeRefreshLayout refreshLayout;
	private ListView listview;
	private TextView noCommunicationsView;

    private AdView adView;

	
	/**
	 * Arguments are an empty bundle, so the fragment carries no per-instance state through
	 * recreation.
	 */
	public static HubFragment newInstance() {
		HubFragment mInstance = new HubFragment();
		Bundle mBundle = new Bundle();
		mInstance.setArguments(mBundle);
		
		return mInstance;
	}
	
	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	@Override
	public void setFragmentId() {
		fragmentId = 102;
		
		MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
	}
	
	@Override
	public boolean showRefreshLayout() {
		MASCLog.w(this, "showRefreshLayout");
		
		if (refreshLayout != null) {
			// Posted to the view's message queue, so the spinner turns on after this method
			// returns; true only means the layout exists, not that the spinner is already showing.
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}
			});
			
			return true;
		}
		
		return false;
	}

	@Override
	public boolean dismissRefreshLayout() {
		MASCLog.w(this, "dismissRefreshLayout");
		
		if (refreshLayout != null) {
			// Applied immediately rather than posted, so a show request still waiting in the queue
			// will run after this call and turn the spinner back on.
			refreshLayout.setRefreshing(false);
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

        headerListener = (HeaderListener)activity;
		listener = (HubListener)activity;

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hub, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		this.header = (RelativeLayout)v.findViewById(R.id.hubHeader);

        RelativeLayout headerButton = (RelativeLayout)v.findViewById(R.id.headerSubtitleButton);
        this.headerSubtitle = (TextView)v.findViewById(R.id.headerSubtitleText);

		this.refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.hubRefreshLayout);
        this.listview = (ListView)v.findViewById(R.id.hubList);
        this.noCommunicationsView = (TextView)v.findViewById(R.id.hubNoCommunications);

		// The action bar title is set only when the host is a TopActivity; a failed cast or any
		// other exception is logged and the view setup carries on.
		try {
            ((TopActivity)this.getActivity()).setActionbarTitle(this.getActivity().getString(R.string.hub_string));
		} catch(ClassCastException e) {
            MASCLog.print(this.getActivity(), e);
		} catch(Exception e) {
            MASCLog.print(this.getActivity(), e);
		}

        // With no MASCNumber, the header is coloured and filled from a null object.
        this.setProfileBar();

        this.refreshLayout.setOnRefreshListener(this);
        // The same colour is given four times, so the refresh spinner never cycles colours.
        this.refreshLayout.setColorSchemeResources(
				R.color.global_primary_color,
				R.color.global_primary_color,
				R.color.global_primary_color,
				R.color.global_primary_color
                );
        this.refreshLayout.setEnabled(true);

        headerButton.setOnClickListener(this);
        this.listview.setOnItemClickListener(this);

        this.adView = (AdView)v.findViewById(R.id.hubAdBanner);
        // The request is issued before the listener is attached; every callback only writes a log
        // line.
        this.adView.loadAd(new AdRequest.Builder().build());
        this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                MASCLog.w(HubFragment.this.getActivity(), "AdBanner onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                MASCLog.w(HubFragment.this.getActivity(), "AdBanner onAdFailedToLoad errorCode:" + errorCode + "|ERROR_CODE_INTERNAL_ERROR:" + AdRequest.ERROR_CODE_INTERNAL_ERROR + "|ERROR_CODE_INVALID_REQUEST:" + AdRequest.ERROR_CODE_INVALID_REQUEST + "|ERROR_CODE_NETWORK_ERROR:" + AdRequest.ERROR_CODE_NETWORK_ERROR + "|ERROR_CODE_NO_FILL:" + AdRequest.ERROR_CODE_NO_FILL + "***");
            }

            @Override
            public void onAdOpened() {
                MASCLog.w(HubFragment.this.getActivity(), "AdBanner onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                MASCLog.w(HubFragment.this.getActivity(), "AdBanner onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                MASCLog.w(HubFragment.this.getActivity(), "AdBanner onAdClosed");
            }
        });
	}

    @Override
    public void onStart() {
        super.onStart();

        // The list is made visible on each start; refreshAdapter later switches to the empty view
        // if the cursor has no rows.
        this.showList(true);
    }
	
	@Override
	public void onResume() {
		super.onResume();

        // The manager is null when the fragment has no activity or application, and then no cursor
        // is queried and the list is left unchanged.
        ContentManager cMan = this.getActivity() == null || this.getActivity().getApplication() == null ? null : ((MascApplication)this.getActivity().getApplication()).openContentManager();
        Cursor cursor = cMan == null ? null : cMan.selectHubDisplayByType(SharedPreferencesWrapper.getSessionAccountId(this.getActivity()), SharedPreferencesWrapper.getHubDisplayType(this.getActivity()));

        if (cursor != null) {
            // The same cursor is bound twice, once now and once more from a Handler post that runs
            // after the current main-thread message; each pass also installs a fresh swipe touch
            // listener.
            this.refreshAdapter(cursor);

            final Cursor mCursor = cursor;
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    HubFragment.this.refreshAdapter(mCursor);
                }
            });
        }
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	public void refreshAdapter(Cursor cursor) {
        // The default adapterScroll value only reaches the log line in the two-argument overload.
        this.refreshAdapter(cursor, 761);
    }

	/**
	 * A null cursor leaves the adapter untouched and the list visible. A cursor with zero rows
	 * switches to the empty-state text. Otherwise an existing adapter gets the new cursor and is
	 * notified, or a new HubAdapter is built with the host listener and this fragment as the
	 * options listener.
	 */
	public void refreshAdapter(Cursor cursor, int adapterScroll) {
		MASCLog.w(this, "refreshAdapter cursorCount:" + (cursor != null ? cursor.getCount() : "NULL") + "|adapterScroll:" + adapterScroll + "***");
	
		if (this.listview != null) {
            this.showList(true);

            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    this.showList(false);
                } else {
                    if (this.listview.getAdapter() != null) {
                        HubAdapter adapter = (HubAdapter)this.listview.getAdapter();
                        adapter.setData(cursor);

                        adapter.notifyDataSetChanged();
                    } else {
                        HubAdapter adapter = new HubAdapter(this.getActivity(), cursor, this.listener, this);

                        this.listview.setAdapter(adapter);
                    }
                }
            }

            // Replaces any previous touch listener on each call, and canSwipe returns true for
            // every row, so all rows can be swiped.
            this.listview.setOnTouchListener(new SwipeDismissListViewTouchListener(this.listview,
                    new SwipeDismissListViewTouchListener.SwipeListener() {

                        @Override
                        public boolean canSwipe(int position) {
                            return true;
                        }

                        @Override
                        public void onSwipeFinish(ListView listview, long[] ids, int[] positions) {
                            // These brackets exist only for the log: ids {5,9} with positions
                            // {0,3} become "[5,9]" and "[0,3]". The loop stops at the shorter
                            // array.
                            StringBuilder data = new StringBuilder();
                            StringBuilder data2 = new StringBuilder();

                            data.append("[");
                            data2.append("[");

                            int dataCounter = 0;
                            while ((dataCounter < ids.length) && (dataCounter < positions.length)) {
                                if (dataCounter != 0) {
                                    data.append(",");
                                    data2.append(",");
                                }

                                data.append(ids[dataCounter]);
                                data2.append(positions[dataCounter]);
                                dataCounter++;
                            }

                            data.append("]");
                            data2.append("]");


                            MASCLog.w(listview.getContext(), "onSwipeFinish ids:" + data.toString() + "|positions:" + data2.toString() + "***");

                            if (listview.getAdapter() != null) {
                                HubAdapter adapter = (HubAdapter) listview.getAdapter();

                                // Each swiped row flips its option layout, and one notify
                                // afterwards redraws them all at once.
                                for (int pos : positions) {
                                    adapter.toggleOptionLayout(pos);
                                }

                                adapter.notifyDataSetChanged();

                                MASCLog.w(listview.getContext(), "adapterCount:" + adapter.getCount() + "***");

                                // When a swiped row is the last one and its options are now open,
                                // the list jumps to its end; with 4 rows, swiping position 3 open
                                // calls setSelection(3).
                                for (int pos : positions) {
                                    if ((pos == (adapter.getCount() - 1)) && (adapter.getToggleOption(pos))) {
                                        HubFragment.this.onHubOptionScrollToBottom();
                                    }
                                }
                            }
                        }

                    }, false, false, -1));
        }
	}

	public void setProfileBar() {
		MASCLog.w(this, "setProfileBar");

        // A null number goes to the same helper that setProfileBar(MASCNumber) uses with a real
        // one.
        Functions.setProfileBarColorText(this.getActivity(), this.header, this.headerSubtitle, null);
	}
	
	public void setProfileBar(MASCNumber mascNumber) {
		// The wrapper is built twice, once for the log and once for the helper.
		MASCLog.w(this, "setProfileBar mascNumber:" + (mascNumber != null ? mascNumber.getJSONObjectWrapper(this.getActivity()) : null) + "***");

		Functions.setProfileBarColorText(this.getActivity(), this.header, this.headerSubtitle, mascNumber != null ? mascNumber.getJSONObjectWrapper(this.getActivity()) : null);
	}
	
	public void clearToggleOptionLayout() {
		MASCLog.w(this, "clearToggleOptionLayout");

		if (this.listview != null && this.listview.getAdapter() != null) {
			HubAdapter adapter = (HubAdapter)this.listview.getAdapter();
			// Clears the adapter's open option layouts, then notifies so every row redraws closed.
			adapter.clearToggleOption();
			
			adapter.notifyDataSetChanged();
		}
	}
	
	public int getListCount() {
		// Returns 0 before the view exists or before any adapter has been set.
		if (this.listview != null && this.listview.getAdapter() != null) {
            return this.listview.getAdapter().getCount();
        }

        return 0;
	}
	
	/**
	 * noCommunicationsView is used without a null check, so this must only run after
	 * onViewCreated.
	 */
	public void showList(boolean show) {
		MASCLog.w(this, "showList show:" +  show + "****");
		
		if (show) {
			if (this.listview != null) {
                this.listview.setVisibility(View.VISIBLE);
            }

            this.noCommunicationsView.setVisibility(View.GONE);
		} else {
			if (this.listview != null) {
                this.listview.setVisibility(View.GONE);
            }

            this.noCommunicationsView.setVisibility(View.VISIBLE);
		}
	}

	
	@Override
	public void onRefresh() {
		MASCLog.w(this, "onRefresh");
		
		// Refresh is handed to the host; nothing here stops the spinner, which is left to a later
		// dismissRefreshLayout call.
		if (this.listener != null) {
            this.listener.onHubRefresh();
        }
	}

	
	@Override
	public void onClick(View v) {
		// Hide soft keyboard
        ViewUtility.hideSoftKeyboard(this.getActivity());

        // Header
		if (v.getId() == R.id.headerSubtitleButton && this.headerListener != null) {
            this.headerListener.onHeaderShowNumbers();
		}
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MASCLog.w(this, "onItemClick position:" + position + "|id:" + id + "***");
	
		if (this.listener != null) {
            // The adapter's row id is passed on as the thread id to open.
            this.listener.onHubViewThread(id);
        }
	}

	@Override
	public void onHubOptionFavorite(long hubId, boolean favorite) {
		MASCLog.w(this, "onHubOptionFavorite hubId:" + hubId + "|favorite:" + favorite + "***");

        JSONObjectWrapper jContact;

        // The contact is found from the session account id and the contact id stored in
        // preferences for this hub.
        long aid = SharedPreferencesWrapper.getSessionAccountId(this.getActivity());
        long cid = SharedPreferencesWrapper.getHubContactId(this.getActivity(), hubId);

        // When no valid stored contact exists, the favourite change is dropped silently.
        if (JSONObjectWrapper.isValid(jContact = SharedPreferencesWrapper.getContactObject(this.getActivity(), aid, cid))) {
            // A contact with no preference key yields an empty wrapper, which then takes the
            // default branch below.
            JSONObjectWrapper jPreference = jContact.get("preference", new JSONObjectWrapper());

            try {
                // Only isFavorite changes on a stored non-empty preference. A missing or empty one
                // gets isFavorite plus a full set of default flags and callSetting 2.
                if (JSONObjectWrapper.isValid(jPreference)) {
                    jPreference.put("isFavorite", favorite);
                } else {
                    jPreference = new JSONObjectWrapper();

                    jPreference.put("isFavorite", favorite);
                    jPreference.put("isCall", true);
                    jPreference.put("isText", true);
                    jPreference.put("isEmail", true);
                    jPreference.put("isOverrideDND", false);
                    jPreference.put("callSetting", 2);
                }

                // The updated contact is given to the host with true; nothing is written back to
                // preferences here.
                jContact.put("preference", jPreference);

                if (this.listener != null) {
                    this.listener.onContactDetailUpdate(jContact, true);
                }
            } catch (JSONException e) {
                MASCLog.print(this.getActivity(), e);
            }
        }
	}

    @Override
    public void onHubOptionAddContact(View v, long threadId) {
        MASCLog.w(this, "onHubOptionAddContact hubId:" + threadId + "***");

        // Looks up the hub row for this thread id to read its contact id and address.
        ContentManager cMan = this.getActivity() == null || this.getActivity().getApplication() == null ? null : ((MascApplication)this.getActivity().getApplication()).openContentManager();
        Cursor cursor = cMan == null ? null : cMan.selectHub(threadId);

        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();

            // A contactID of zero or less means the address has no saved contact.
            long cid = cursor.getLong(cursor.getColumnIndex("contactID"));
            String address = cursor.getString(cursor.getColumnIndex("communicationAddress"));

            // Only unknown addresses, other than the bot and support, can be added
            if ((cid <= 0) && (this.listener != null) && ((!address.trim().contentEquals("MASCBOT")) && (!address.trim().contentEquals("MASC Support")))) {
                this.listener.onHubAddToContacts(v, address);
            }
        }

        // The cursor is closed whether or not the add option went ahead.
        if ((cursor != null) && (!cursor.isClosed())) {
            cursor.close();
        }
    }
	
	@Override
	public void onHubOptionViewContact(long hubId) {
		MASCLog.w(this, "onHubOptionViewContact hubId:" + hubId + "***");

        long cid = SharedPreferencesWrapper.getHubContactId(this.getActivity(), hubId);

        if (this.listener != null) {
            this.listener.onContactView(cid);
        }
	}
	
	@Override
	public void onHubOptionCall(long hubId) {
		// Calls by saved contact when the hub row has one, and otherwise by the first usable phone
		// number found in the thread's messages.
		ContentManager cMan = this.getActivity() == null || this.getActivity().getApplication() == null ? null : ((MascApplication)this.getActivity().getApplication()).openContentManager();
		Cursor cursor = cMan == null ? null : cMan.selectHub(hubId);

		boolean processed = false;
		
		MASCLog.w(this, "onHubOptionCall hubId:" + hubId + "|cursorCount:" + (cursor != null ? cursor.getCount() : "NULL") + "***");

		// Try starting a call
		if ((this.listener != null) && (cursor != null) && (cursor.getCount() > 0)) {
			cursor.moveToFirst();

			long pid = cursor.getLong(cursor.getColumnIndex("contactID"));
		
			if (pid > 0) {
                // A positive contact id calls by contact and marks the request handled, so the
                // thread scan is skipped.
                this.listener.onCall(pid);

                processed = true;
            }
		}
		
		// The hub cursor is closed before the thread cursor is opened, so only one is held at a
		// time.
		if ((cursor != null) && (!cursor.isClosed())) {
            cursor.close();
        }
		
		// Otherwise, call the first phone number found in the thread
		if ((!processed) && (this.listener != null)) {
			// Falls back to the thread's messages, using the same display type that filters the
			// hub list.
			Cursor threadCursor = cMan == null ? null : cMan.selectAllThreads(hubId, SharedPreferencesWrapper.getHubDisplayType(this.getActivity()));
			
			if(threadCursor != null && (threadCursor.getCount() > 0)) {
				for (int ii = 0; ii < threadCursor.getCount(); ii++) {
					threadCursor.moveToPosition(ii);

					int direction = threadCursor.getInt(threadCursor.getColumnIndex("direction"));

					String tempAddress = threadCursor.getString(threadCursor.getColumnIndex("fromColumn"));
					String tempAddress2 = threadCursor.getString(threadCursor.getColumnIndex("toColumn"));
					
					// Direction 1 takes the from address and direction 2 the to address; any other
					// direction gives null and the row is skipped.
					String hubAddress = direction == 1 ? tempAddress : direction == 2 ? tempAddress2 : null;
					
					MASCLog.w(this, "onHubOptionCall hubAddress:" + hubAddress + "***");

					// The trimmed address must be only digits and plus signs: " 0123 " becomes
					// "0123" and is called, while "012-3" fails and the scan moves on to the next
					// row.
					if (hubAddress != null && hubAddress.trim().matches("[+0-9]+")) {
                        this.listener.onCall(hubAddress.trim());
                        break;
					}
				}
			}
			
			if (threadCursor != null && (!threadCursor.isClosed())) {
                threadCursor.close();
            }
		}
	}
	
	@Override
	public void onHubOptionReadThread(long hubId) {
		MASCLog.w(this, "onHubOptionReadThread hubId:" + hubId + "***");

        if (this.listener != null) {
            this.listener.onHubViewThread(hubId);
        }
	}

    @Override
    public void onHubOptionMail(long hubId) {
        // Mirrors onHubOptionCall: emails by saved contact when there is one, otherwise the first
        // address in the thread that looks like an email.
        ContentManager cMan = this.getActivity() == null || this.getActivity().getApplication() == null ? null : ((MascApplication)this.getActivity().getApplication()).openContentManager();
        Cursor cursor = cMan == null ? null : cMan.selectHub(hubId);

        boolean processed = false;

        MASCLog.w(this, "onHubOptionMail hubId:" + hubId + "|cursorCount:" + (cursor != null ? cursor.getCount() : "NULL") + "***");

        // Try starting an email
        if ((this.listener != null) && (cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();

            long cid = cursor.getLong(cursor.getColumnIndex("contactID"));

            if (cid > 0) {
                // A positive contact id emails by contact and skips the thread scan.
                this.listener.onEmail(cid);

                processed = true;
            }
        }

        // Closed before the fallback query so the two cursors are never open together.
        if ((cursor != null) && (!cursor.isClosed())) {
            cursor.close();
        }

        // Otherwise, email the first address found in the thread
        if ((!processed) && (this.listener != null)) {
            // Same display type filter as the hub list, so only messages shown under that type are
            // searched.
            Cursor threadCursor = cMan == null ? null : cMan.selectAllThreads(hubId, SharedPreferencesWrapper.getHubDisplayType(this.getActivity()));

            if(threadCursor != null && (threadCursor.getCount() > 0)) {
                for (int ii = 0; ii < threadCursor.getCount(); ii++) {
                    threadCursor.moveToPosition(ii);

                    int direction = threadCursor.getInt(threadCursor.getColumnIndex("direction"));

                    String tempAddress = threadCursor.getString(threadCursor.getColumnIndex("fromColumn"));
                    String tempAddress2 = threadCursor.getString(threadCursor.getColumnIndex("toColumn"));

                    String hubAddress = direction == 1 ? tempAddress : direction == 2 ? tempAddress2 : null;

                    MASCLog.w(this, "onHubOptionMail hubAddress:" + hubAddress + "***");

                    if (hubAddress != null && hubAddress.trim().matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}")) {
                        this.listener.onEmail(hubAddress.trim());
                        break;
                    }
                }
            }

            // The thread cursor is closed whether or not an address was found.
            if (threadCursor != null && (!threadCursor.isClosed())) {
                threadCursor.close();
            }
        }
    }
	
	@Override
	public void onHubOptionHub(long hubId) {
		MASCLog.w(this, "onHubOptionHub hubId:" + hubId + "***");

        if (this.listener != null) {
            // This option asks the host to delete the hub with this id.
            this.listener.onHubDelete(hubId);
        }
	}
	
	@Override
	public void onHubOptionScrollToBottom() {
		MASCLog.w(this, "onHubOptionScrollToBottom");

		if (this.listview != null) {
            // Selects the last row by position, which scrolls the list to its end.
            this.listview.setSelection(this.listview.getCount() - 1);
        }
	}
}
