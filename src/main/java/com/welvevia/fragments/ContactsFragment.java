/*
 * Shows the signed-in account's contacts in a sectioned, fast-scrolling list, and queries the
 * content manager again whenever the status, sort or search text changes. refreshAdapter does all
 * the loading: onStart, typing, the keyboard's search key and outside callers all pass it a
 * status, a sort read from preferences and optional search text. It picks one query, then either
 * puts the new cursor into the existing ContactsAdapter inside a SectionAdapter or builds both.
 * Row clicks, swipes and each row's option buttons become calls on the host activity through
 * ContactsListener. The contactStatus field is shared state: every refresh overwrites it, so after
 * a search, later plain refreshes reuse status 304.
 */
package com.welvevia.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.adapters.SectionAdapter;
import com.belrifen.dev.listeners.SectionizerListener;
import com.belrifen.dev.listeners.SoftKeyboardListener;
import com.belrifen.dev.listeners.SwipeDismissListViewTouchListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.views.IndexableListView;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.ContactsAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.ContactOptionsListener;
import com.welvevia.listeners.ContactsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

/**
 * The fragment registers itself as the refresh, click, scroll, editor, text-watcher, keyboard and
 * row-option listener, so all of these callbacks come back to this one object and can reach its
 * views and contactStatus.
 */
public class ContactsFragment extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextView.OnEditorActionListener, TextWatcher, SoftKeyboardListener, ContactOptionsListener
{
	/**
	 * Bundle key under which newInstance stores the status and onCreate reads it back.
	 */
	private static final String KEY_CONTACT_STATUS = "contactStatus";

	private SwipeRefreshLayout refreshLayout;
	private ContactsListener listener;

	private RelativeLayout footerLayout;
	private TextView footerFavoritesIcon;
	private EditText searchInputView;
	private IndexableListView listview;
	private TextView noContactsView;

	/**
	 * Status used only when the fragment has no arguments; newInstance always supplies one.
	 */
	private int contactStatus = 303;

	/**
	 * Puts the status into the arguments bundle rather than a field, so Android restores it when
	 * it recreates the fragment.
	 */
	public static ContactsFragment newInstance(int contactStatus)
	{
		final ContactsFragment contactsFragment = new ContactsFragment();

		final Bundle bundle = new Bundle();
		bundle.putInt(KEY_CONTACT_STATUS, contactStatus);

		contactsFragment.setArguments(bundle);
		return contactsFragment;
	}

	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void setFragmentId()
	{
		// Fixed id for this screen, assigned through the base-class hook.
		fragmentId = 106;
		MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
	}

	@Override
	public boolean showRefreshLayout()
	{
		MASCLog.w(this, "showRefreshLayout");
		// Returns false before onViewCreated has bound the layout, so callers can tell that no
		// spinner was shown.
		if (refreshLayout != null)
		{
			// Posting delays setRefreshing until the layout's message queue runs, so the spinner
			// can show even when this is called before the layout is drawn.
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
		// Unlike showRefreshLayout this runs at once, so a dismiss that follows a show can be
		// queued behind it; setRefreshing(false) itself runs right away.
		if (refreshLayout != null)
		{
			refreshLayout.setRefreshing(false);
			return true;
		}
		return false;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host must implement ContactsListener; if it does not, this cast throws
		// ClassCastException and attach fails.
		this.listener = (ContactsListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Bundle args = getArguments();
		// Without arguments the field keeps its default of 303.
		if (args != null)
			contactStatus = args.getInt(KEY_CONTACT_STATUS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_contacts, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contactsListRefreshLayout);
		footerLayout = (RelativeLayout) view.findViewById(R.id.contactsFooter);
		footerFavoritesIcon = (TextView) view.findViewById(R.id.footerFavoritesIcon);
		searchInputView = (EditText) view.findViewById(R.id.contactsSearchInput);
		listview = (IndexableListView) view.findViewById(R.id.contactsList);
		noContactsView = (TextView) view.findViewById(R.id.contactsNoContacts);

		// Fast scroll on the IndexableListView uses the section titles that the sectionizer built
		// in refreshAdapter.
		listview.setFastScrollEnabled(true);

		// Setting the title needs the host to be a TopActivity; a failed cast or any other error
		// is only logged, so the rest of the view setup still runs.
		try
		{
			((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.contacts_string));
		}
		catch (ClassCastException e)
		{
			MASCLog.print(getActivity(), e);
		}
		catch (Exception e)
		{
			MASCLog.print(getActivity(), e);
		}

		refreshLayout.setOnRefreshListener(this);
		// The same colour is passed four times, so the refresh spinner never changes colour.
		refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
		refreshLayout.setEnabled(true);

		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);

		// Both the IME action and every text change lead to search, so typing searches live and
		// the search key searches once more.
		searchInputView.setOnEditorActionListener(this);
		searchInputView.addTextChangedListener(this);

		// Registers this fragment for keyboard show and hide callbacks; onSoftKeyboardShown uses
		// them to hide the footer.
		ViewUtility.setOnSoftKeyboardShown(view, this, 420);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Refreshes each time the fragment starts, with whatever status was stored last, so coming
		// back to the screen reloads data that may have changed.
		refreshAdapter();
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

	private void search(String searchInput)
	{
		MASCLog.w(this, "search searchInput:" + searchInput.trim() + "***");
		// Every search forces status 304 and so replaces the stored contactStatus; the search text
		// is trimmed before it is passed on.
		refreshAdapter(true, 304, SharedPreferencesWrapper.getLastSort(getActivity()), searchInput.trim());
	}

	public int getContactStatus()
	{
		return contactStatus;
	}

	public void refreshAdapter()
	{
		// Passing null search text makes refreshAdapter fall back to the text in the search field
		// when the status is 304.
		refreshAdapter(true, getContactStatus(), SharedPreferencesWrapper.getLastSort(getActivity()), null);
	}

	/**
	 * Picks a query from contactStatus, with 302, 304, 307, 308 and 309 chosen explicitly and
	 * every other value reading all contacts. On a non-empty cursor it binds the list; otherwise
	 * it closes the cursor and shows the empty view. Any exception is only logged, so the views
	 * can stay half updated.
	 */
	public void refreshAdapter(boolean showList, int contactStatus, int sort, String searchInput)
	{
		MASCLog.w(this, "refreshAdapter showList:" + showList + "|contactStatus:" + contactStatus + "|sort:" + sort + "|searchInput:" + (searchInput != null ? searchInput : "NULL") + "***");
		try
		{
			// Saved first, so even a refresh that later fails changes the status that later
			// refreshes use.
			this.contactStatus = contactStatus;

			// Resets the footer icon and title to their defaults; the 302 branch overrides both
			// below.
			footerFavoritesIcon.setText(R.string.fa_favorites_on);
			if (getActivity() != null && getActivity().getResources() != null)
				((TopActivity) getActivity()).setActionbarTitle(getActivity().getResources().getString(R.string.contacts_string));

			long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());

			// Null when the fragment is detached; every query below then yields a null cursor,
			// which leads to the empty view.
			final ContentManager contentManager = (getActivity() == null || getActivity().getApplication() == null) ? null : ((MascApplication) getActivity().getApplication()).openContentManager();

			Cursor contactsCursor = null;
			if (contactStatus == 302)
			{
				contactsCursor = contentManager == null ? null : contentManager.selectContacts(getActivity(), accountId, true, sort, true, true);

				// The text watcher is detached while the field is cleared; otherwise the change
				// would call search, which re-enters refreshAdapter with status 304 and replaces
				// this 302 result.
				searchInputView.removeTextChangedListener(this);
				searchInputView.setText("");
				searchInputView.addTextChangedListener(this);

				if (getActivity() != null && getActivity().getResources() != null)
					((TopActivity) getActivity()).setActionbarTitle(getActivity().getResources().getString(R.string.favorites_string));
				footerFavoritesIcon.setText(R.string.fa_hub);
			}
			else if (contactStatus == 304 && FormatUtility.isValid(searchInput))
			{
				// Phone numbers are tried first; email addresses are searched only when the phone
				// query finds nothing, and the empty phone cursor is closed before the email query
				// runs.
				contactsCursor = contentManager == null ? null : contentManager.searchContactPhone(getActivity(), accountId, searchInput, sort, true);
				if (contactsCursor == null || contactsCursor.getCount() == 0)
				{
					if (contactsCursor != null)
						contactsCursor.close();
					contactsCursor = contentManager == null ? null : contentManager.searchContactEmail(getActivity(), accountId, searchInput, sort, true);
				}
			}
			else if (contactStatus == 304 && !FormatUtility.isValid(searchInput) && !searchInputView.getEditableText().toString().trim().contentEquals(""))
			{
				// With no search text passed in, status 304 uses the field's current text, so
				// refreshAdapter() still shows the filtered list after onStart.
				searchInput = searchInputView.getEditableText().toString().trim();
				if (FormatUtility.isValid(searchInput))
				{
					// Quote characters are removed from the field text before it reaches the
					// queries; an explicit searchInput in the branch above is passed on unchanged.
					searchInput = searchInput.replace("'", "").replace("'", "").replace("\"", "");
					contactsCursor = contentManager == null ? null : contentManager.searchContactPhone(getActivity(), accountId, searchInput, sort, true);
					if (contactsCursor == null || contactsCursor.getCount() == 0)
					{
						if (contactsCursor != null)
							contactsCursor.close();
						contactsCursor = contentManager == null ? null : contentManager.searchContactEmail(getActivity(), accountId, searchInput, sort, true);
					}
				}
			}
			else if (contactStatus == 307)
			{
				contactsCursor = contentManager == null ? null : contentManager.selectContactsToday(getActivity(), accountId, sort, true, true);
			}
			else if (contactStatus == 308)
			{
				contactsCursor = contentManager == null ? null : contentManager.selectContactsThisWeek(getActivity(), accountId, sort, true, true);
			}
			else if (contactStatus == 309)
			{
				contactsCursor = contentManager == null ? null : contentManager.selectContactsThisMonth(getActivity(), accountId, sort, true, true);
			}
			else
			{
				// Also the fallback for status 304 when both the argument and the field are empty,
				// which is how clearing the search box brings back the full list.
				contactsCursor = contentManager == null ? null : contentManager.selectAllContacts(getActivity(), accountId, sort, true, true);
				// Only this branch clears the field with the watcher still attached, unlike the
				// 302 branch.
				if (contactStatus != 304)
					searchInputView.setText("");
			}

			MASCLog.w(this, "contactsCursorCount:" + (contactsCursor != null ? contactsCursor.getCount() : "NULL") + "***");
			// On success the cursor is handed to ContactsAdapter and is not closed here; only an
			// empty cursor is closed, in the else branch.
			if (contactsCursor != null && contactsCursor.getCount() > 0)
			{
				if (showList)
					listview.setVisibility(View.VISIBLE);
				else
					listview.setVisibility(View.GONE);

				// Turns a row's section key into the header text. Sort 312 uses the last segment
				// after the separator without uppercasing it, so "ab@#@#@cd" gives "cd". Any other
				// sort uses the uppercased first character, so "maria" gives "M". Null or "" gives
				// "". The sectionizer reads sort, so it is rebuilt on every refresh.
				final SectionizerListener sectionizer = new SectionizerListener()
				{
					@SuppressLint("DefaultLocale")
					@Override
					public String getSectionTitle(String sectionTitle)
					{
						if (sectionTitle == null)
							return "";
						else if (sort == 312)
						{
							// The section title is the part after the last "@#@#@" separator
							String[] lastNames = sectionTitle.split("@#@#@");
							// split returns an empty array when the key is made only of
							// separators; control then falls through and the whole key is
							// uppercased.
							if (lastNames.length > 0)
								return lastNames[lastNames.length - 1];
						}
						else if (sectionTitle.length() > 0 && sort != 312)
							sectionTitle = sectionTitle.substring(0, 1).toUpperCase();
						return sectionTitle.toUpperCase();
					}
				};

				// Reuses the existing adapters by swapping in the cursor, sort and sectionizer,
				// and notifies both so that the rows and the section headers are rebuilt for the
				// new data.
				if (listview.getAdapter() != null)
				{
					ContactsAdapter listAdapter = (ContactsAdapter) ((SectionAdapter) listview.getAdapter()).getListAdapter();
					listAdapter.setCursor(contactsCursor);
					listAdapter.setSort(sort);
					listAdapter.notifyDataSetChanged();

					SectionAdapter sectionAdapter = (SectionAdapter) listview.getAdapter();
					sectionAdapter.setListAdapter(listAdapter);
					sectionAdapter.setSectionizer(sectionizer);
					sectionAdapter.notifyDataSetChanged();
				}
				else
				{
					// First load: the fragment is passed as the adapter's option listener, so row
					// buttons call the onContactOption methods.
					ContactsAdapter contactsAdapter = new ContactsAdapter(getActivity(), contactsCursor, this, sort);
					SectionAdapter sectionAdapter = new SectionAdapter<>(getActivity(), contactsAdapter, R.layout.section_header, R.id.title, sectionizer);

					listview.setAdapter(sectionAdapter);
				}

				// A new swipe listener replaces the previous one on every non-empty refresh.
				// canSwipe returns true for every row, so any row can be swiped to toggle its
				// option layout.
				listview.setOnTouchListener(new SwipeDismissListViewTouchListener(listview, new SwipeDismissListViewTouchListener.SwipeListener()
				{
					@Override
					public boolean canSwipe(int position)
					{
						return true;
					}

					@Override
					public void onSwipeFinish(ListView listView, long[] ids, int[] positions)
					{
						// Builds the bracketed id and position lists only for the log; the loop
						// stops at the shorter array if the two lengths differ.
						StringBuilder idString = new StringBuilder().append("[");
						StringBuilder positionString = new StringBuilder().append("[");
						for (int i = 0; i < ids.length && i < positions.length; i++)
						{
							if (i != 0)
							{
								idString = idString.append(",");
								positionString = positionString.append(",");
							}
							idString = idString.append(ids[i]);
							positionString = positionString.append(positions[i]);
						}
						idString = idString.append("]");
						positionString = positionString.append("]");
						MASCLog.w(listView.getContext(), "onSwipeFinish ids:" + idString.toString() + "|positions:" + positionString.toString() + "***");

						if (listview.getAdapter() != null)
						{
							ContactsAdapter listAdapter = (ContactsAdapter) ((SectionAdapter) listview.getAdapter()).getListAdapter();

							SectionAdapter sectionAdapter = (SectionAdapter) listview.getAdapter();

							// Positions are in the SectionAdapter's numbering, headers included,
							// so the id is read through sectionAdapter.getItemId before it is
							// toggled in ContactsAdapter.
							for (int position : positions)
								listAdapter.toggleOptionLayout(sectionAdapter.getItemId(position));
							listAdapter.notifyDataSetChanged();

							sectionAdapter.setListAdapter(listAdapter);
							sectionAdapter.notifyDataSetChanged();

							MASCLog.w(listView.getContext(), "adapterCount:" + listAdapter.getCount() + "***");

							for (int position : positions)
							{
								// If the last row's options were just opened, the list scrolls to
								// the bottom so the opened layout is in view; the check runs after
								// the toggle, so a closed row does not scroll.
								if (position == sectionAdapter.getCount() - 1 && listAdapter.getToggleOption(sectionAdapter.getItemId(position)))
									onContactOptionScrollToBottom();
							}
						}
					}
				}, false, false, -1));

				noContactsView.setVisibility(View.GONE);
			}
			else
			{
				if (contactsCursor != null)
					contactsCursor.close();
				// The list is hidden whether or not showList was set, because there is nothing to
				// show.
				listview.setVisibility(View.GONE);
				noContactsView.setVisibility(View.VISIBLE);
			}
		}
		catch (ClassCastException e)
		{
			MASCLog.print(getActivity(), e);
		}
		catch (Exception e)
		{
			MASCLog.print(getActivity(), e);
		}
	}

	public void clearToggleOptionLayout()
	{
		MASCLog.w(this, "clearToggleOptionLayout");
		// Does nothing before the first non-empty load, because no adapter exists until then.
		if (listview.getAdapter() != null)
		{
			ContactsAdapter listAdapter = (ContactsAdapter) ((SectionAdapter) listview.getAdapter()).getListAdapter();

			SectionAdapter sectionAdapter = (SectionAdapter) listview.getAdapter();

			// Closes every opened option row and notifies both adapters so that the rows draw
			// again in their closed state.
			listAdapter.clearToggleOption();
			listAdapter.notifyDataSetChanged();

			sectionAdapter.setListAdapter(listAdapter);
			sectionAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh()
	{
		MASCLog.w(this, "onRefresh");
		// The fragment does not query again here; the host reloads the data and is expected to
		// call back, for example through refreshAdapter and dismissRefreshLayout.
		if (listener != null)
			listener.onContactsRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, final long contactId)
	{
		MASCLog.w(this, "onItemClick position:" + position + "***");
		if (listener != null)
		{
			boolean isInternal = false;

			long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
			final ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();

			final Cursor cursorContactInfo = contentManager == null ? null : contentManager.selectContact(accountId, contactId);
			if (cursorContactInfo != null && cursorContactInfo.getCount() > 0)
			{
				cursorContactInfo.moveToFirst();
				String firstName = cursorContactInfo.getString(cursorContactInfo.getColumnIndex("firstName"));
				String lastName = cursorContactInfo.getString(cursorContactInfo.getColumnIndex("lastName"));
				String nickname = cursorContactInfo.getString(cursorContactInfo.getColumnIndex("nickname"));
				// The assignment inside the condition records the flag for the later check, so a
				// contact row that cannot be found counts as not internal and still opens the
				// view.
				if (isInternal = Boolean.valueOf(cursorContactInfo.getString(cursorContactInfo.getColumnIndex("internal"))))
				{
					if (lastName.contentEquals("MASCBOT") || firstName.contentEquals("MASCBOT") || nickname.contentEquals("MASCBOT"))
						onContactOptionMessage(contactId);

					else if (lastName.contentEquals("MASC Support") || firstName.contentEquals("MASC Support") || nickname.contentEquals("MASC Support"))
					{
						if (listener != null)
							listener.onEmail(contactId, true);
					}
				}
			}

			// The cursor is closed before the listener is called, so no cursor stays open while
			// the host changes screens.
			if (cursorContactInfo != null && !cursorContactInfo.isClosed())
				cursorContactInfo.close();

			if (!isInternal)
				listener.onContactView(contactId);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState)
	{
		MASCLog.i(this, "onScrollStateChanged scrollState:" + scrollState + "***");
		// The keyboard is hidden as soon as the user drags or flings the list; an idle state
		// changes nothing.
		switch (scrollState)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ViewUtility.hideSoftKeyboard(getActivity());
				break;
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i1, int i2)
	{
	}

	@Override
	public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent)
	{
		// The keyboard is hidden for every editor action, but a search runs only for the search
		// action; returning true consumes every action.
		ViewUtility.hideSoftKeyboard(getActivity());
		if (i == EditorInfo.IME_ACTION_SEARCH)
			search(searchInputView.getEditableText().toString().trim());
		return true;
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int end, int count)
	{
		MASCLog.w(this, "onTextChanged charSequence:" + charSequence + "***");
		// Runs a full query on every change, including the programmatic setText("") calls in
		// refreshAdapter while the watcher is attached.
		search(charSequence.toString());
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after)
	{
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
	}

	@Override
	public void onSoftKeyboardShown(boolean isShowing, int currentHeight, int differenceHeight)
	{
		// The footer is changed only when the keyboard state and the footer's visibility disagree,
		// so repeated callbacks in the same state neither log nor relayout.
		if (isShowing && footerLayout.getVisibility() == View.VISIBLE)
		{
			MASCLog.w(this, "onSoftKeyboardShown isShowing:" + isShowing + "|rootViewHeight:" + currentHeight + "|pageViewHeight:" + differenceHeight + "***");
			footerLayout.setVisibility(View.GONE);
		}
		else if (!isShowing && footerLayout.getVisibility() == View.GONE)
		{
			MASCLog.w(this, "onSoftKeyboardShown isShowing:" + isShowing + "|rootViewHeight:" + currentHeight + "|pageViewHeight:" + differenceHeight + "***");
			footerLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onContactOptionFavorite(long contactId, boolean isFavorite)
	{
		MASCLog.w(this, "onContactOptionFavorite contactId:" + contactId + "|favorite:" + isFavorite + "***");
		// This and the other simple option callbacks only forward the contact id and are ignored
		// while no listener is attached.
		if (listener != null)
			listener.onContactFavorite(contactId, isFavorite);
	}

	@Override
	public void onContactOptionView(long contactId)
	{
		MASCLog.w(this, "onContactOptionView contactId:" + contactId + "***");
		if (listener != null)
			listener.onContactView(contactId);
	}

	@Override
	public void onContactOptionCall(long contactId)
	{
		MASCLog.w(this, "onContactOptionCall contactId:" + contactId + "***");
		if (listener != null)
			listener.onCall(contactId);
	}

	@Override
	public void onContactOptionMessage(long contactId)
	{
		MASCLog.w(this, "onContactOptionMessage contactId:" + contactId + "***");
		if (listener != null && contactId > 0)
		{
			long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
			final ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();

			final Cursor cursorHubDisplay = contentManager == null ? null : contentManager.selectHubDisplayByContactId(contactId);
			// Both cursors are opened up front even though only one branch may use them; both are
			// closed at the end of the method.
			final Cursor cursorContactInfo = contentManager == null ? null : contentManager.selectContact(accountId, contactId);
			MASCLog.w(this, "onContactOptionMessage cursorHubCount:" + (cursorHubDisplay != null ? cursorHubDisplay.getCount() : "NULL") + "|cursorContactCount:" + (cursorContactInfo != null ? cursorContactInfo.getCount() : "NULL") + "***");
			if (cursorHubDisplay != null && cursorHubDisplay.getCount() > 0)
			{
				String hubAddress;
				long hubId;

				cursorHubDisplay.moveToFirst();
				hubId = cursorHubDisplay.getLong(cursorHubDisplay.getColumnIndex("hubDisplayHubId"));
				hubAddress = cursorHubDisplay.getString(cursorHubDisplay.getColumnIndex("hubDisplayAddress"));

				if (!hubAddress.contentEquals("MASC Support"))
					listener.onContactMessage(hubId, -1, "", "");
			}
			else if (cursorContactInfo != null && cursorContactInfo.getCount() > 0)
			{
				cursorContactInfo.moveToFirst();
				boolean isInternal = Boolean.valueOf(cursorContactInfo.getString(cursorContactInfo.getColumnIndex("internal")));
				String lastName = cursorContactInfo.getString(cursorContactInfo.getColumnIndex("lastName"));
				String firstName = cursorContactInfo.getString(cursorContactInfo.getColumnIndex("firstName"));
				String nickname = cursorContactInfo.getString(cursorContactInfo.getColumnIndex("nickname"));
				// The nickname is used when present; otherwise the name becomes "first last".
				String contactName = nickname.contentEquals("") ? firstName + " " + lastName : nickname;

				if (isInternal && (lastName.contentEquals("MASCBOT") || firstName.contentEquals("MASCBOT") || nickname.contentEquals("MASCBOT")))
				{
					final Cursor cursorMascbotHub = contentManager == null ? null : contentManager.selectHubDisplayByHubAddress("MASCBOT");
					if (cursorMascbotHub != null && cursorMascbotHub.getCount() > 0)
					{
						long hubId;
						cursorMascbotHub.moveToFirst();
						hubId = cursorMascbotHub.getLong(cursorMascbotHub.getColumnIndex("hubDisplayHubId"));
						listener.onContactMessage(hubId, -1, "", "");
					}
					else
						listener.onContactMessage(-1L, -1, "MASCBOT", "");

					if (cursorMascbotHub != null && !cursorMascbotHub.isClosed())
						cursorMascbotHub.close();
				}
				else
				{
					final Cursor cursorPhoneNumbers = contentManager == null ? null : contentManager.selectPhoneNumbers(contactId);
					final Cursor cursorEmailAddresses = contentManager == null ? null : contentManager.selectEmailAddresses(contactId);

					String destination = "";
					if (cursorPhoneNumbers != null && cursorPhoneNumbers.getCount() > 0)
					{
						cursorPhoneNumbers.moveToFirst();
						destination = cursorPhoneNumbers.getString(cursorPhoneNumbers.getColumnIndex("phoneNumber"));
					}
					else if (cursorEmailAddresses != null && cursorEmailAddresses.getCount() > 0)
					{
						cursorEmailAddresses.moveToFirst();
						destination = cursorEmailAddresses.getString(cursorEmailAddresses.getColumnIndex("emailAddress"));
					}

					MASCLog.w(this, "onContactOptionMessage destinationNumber:" + destination + "|cursorPhoneNumbersCount:" + (cursorPhoneNumbers != null ? cursorPhoneNumbers.getCount() : "NULL") + "|cursorEmailAddressesCount:" + (cursorEmailAddresses != null ? cursorEmailAddresses.getCount() : "NULL") + "***");
					// The phone and email cursors are closed as soon as the destination string is
					// read, before the hub lookup.
					if (cursorPhoneNumbers != null && !cursorPhoneNumbers.isClosed())
						cursorPhoneNumbers.close();
					if (cursorEmailAddresses != null && !cursorEmailAddresses.isClosed())
						cursorEmailAddresses.close();

					final Cursor cursorHubDisplays = contentManager == null ? null : contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(getActivity()));

					if (FormatUtility.isValid(destination) && cursorHubDisplays != null && cursorHubDisplays.getCount() > 0)
					{
						String hubAddress;
						int hubIndex = -1;
						for (int i = 0; i < cursorHubDisplays.getCount(); i++)
						{
							cursorHubDisplays.moveToPosition(i);
							hubAddress = cursorHubDisplays.getString(cursorHubDisplays.getColumnIndex("hubDisplayAddress"));

							MASCLog.w(this, "onContactOptionMessage hubAddress:" + hubAddress + "|cursorHubCount:" + (cursorHubDisplays != null ? cursorHubDisplays.getCount() : "NULL") + "***");
							// Same address, or a phone number containing the last 10 digits of the hub's number
							if (FormatUtility.isValid(hubAddress) && !hubAddress.contentEquals("MASC Support") && (destination.contentEquals(hubAddress) || (destination.matches("[+0-9]+") && hubAddress.matches("[+0-9]+") && hubAddress.length() >= 10 && destination.contains(hubAddress.substring(hubAddress.length() - 10)))))
							{
								hubIndex = i;
								break;
							}
						}
						// hubIndex is the cursor position of the first match, or -1 when no hub
						// matched; the host receives it together with the name and destination.
						listener.onContactMessage(-1L, hubIndex, contactName, destination);
					}
					else if (FormatUtility.isValid(destination))
						listener.onContactMessage(-1L, -1, contactName, destination);

					if (cursorHubDisplays != null && !cursorHubDisplays.isClosed())
						cursorHubDisplays.close();
				}
			}

			if (cursorHubDisplay != null && !cursorHubDisplay.isClosed())
				cursorHubDisplay.close();

			if (cursorContactInfo != null && !cursorContactInfo.isClosed())
				cursorContactInfo.close();
		}
	}

	@Override
	public void onContactOptionMail(long contactId)
	{
		MASCLog.w(this, "onContactOptionMail contactId:" + contactId + "***");
		if (listener != null)
			listener.onEmail(contactId, false);
	}

	@Override
	public void onContactOptionDelete(long contactId)
	{
		MASCLog.w(this, "onContactOptionDelete contactId:" + contactId + "***");
		if (listener != null)
		{
			// The delete request carries the contact's stored JSON from preferences, looked up by
			// the session account id, rather than just the id.
			final JSONObjectWrapper jsonObj = SharedPreferencesWrapper.getContactObject(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity()), contactId);
			listener.onContactDelete(jsonObj);
		}
	}

	@Override
	public void onContactOptionScrollToBottom()
	{
		MASCLog.w(this, "onContactOptionScrollToBottom");
		// Selecting the last index scrolls that row into view; the swipe handler calls this after
		// it opens the bottom row's options.
		if (listview != null)
			listview.setSelection(listview.getCount() - 1);
	}
}
