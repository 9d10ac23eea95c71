/*
 * Lists the device's contacts from the Contacts provider in a fast-scroll list grouped by first
 * letter, and lets the user import a selection or all of them. refreshAdapter queries either every
 * contact or those whose display name contains the search text, sorted by name, and then either
 * builds an ImportContactsAdapter wrapped in a SectionAdapter or feeds the new cursor to the
 * existing pair. Each keystroke and the search key call search, which refreshes in search mode.
 * Every refresh starts a new empty selection list, shared by the item adapter and contactSelected.
 * The buttons give the host activity a cancel, the selected ids or a full import.
 */
package com.welvevia.fragments;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.adapters.SectionAdapter;
import com.belrifen.dev.listeners.SectionizerListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.views.IndexableListView;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.ImportContactsAdapter;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.ImportContactsAdapterListener;
import com.welvevia.listeners.ImportContactsListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import java.util.ArrayList;

public class ImportContactsFragment extends MASCBaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener,
        TextView.OnEditorActionListener, TextWatcher, ImportContactsAdapterListener
{
    /**
     * Host activity cast in onAttach; the click handlers check it for null.
     */
    private ImportContactsListener listener;

    private IndexableListView listview;
    private TextView noContactsView;
    private EditText searchInputView;

    /**
     * Replaced by a new empty list on each refresh, so changing the search text drops earlier
     * picks; contactSelected changes it in place and the adapter is given the same list.
     */
    private ArrayList<Long> selectedNativeContactIds;
    // 303 = all contacts, 304 = search
    private int contactStatus = 303;
    private String searchInput;

    public static ImportContactsFragment newInstance()
    {
        ImportContactsFragment fragment = new ImportContactsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker()
    {
        Functions.sendGoogleAnalyticsTracker(this);
    }
    public void setFragmentId()
    {
        fragmentId = 115;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }
    public boolean showRefreshLayout(){MASCLog.w(this, "showRefreshLayout");return false;}
    public boolean dismissRefreshLayout(){MASCLog.w(this, "dismissRefreshLayout");return false;}

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException if the host does not implement ImportContactsListener.
        listener = (ImportContactsListener) context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_import_contacts, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        searchInputView = view.findViewById(R.id.importContactsSearchInput);
        listview = view.findViewById(R.id.importContactsList);
        noContactsView = view.findViewById(R.id.importContactsNoContacts);

        RelativeLayout cancelButton = view.findViewById(R.id.importContactsCancelButton);
        RelativeLayout selectedButton = view.findViewById(R.id.importContactsSelectedButton);
        RelativeLayout allButton = view.findViewById(R.id.importContactsAllButton);

        // Fast scroll lets the user jump between the letter sections.
        listview.setFastScrollEnabled(true);

        // refreshAdapter later replaces this title with the import title when onStart loads the
        // list.
        try
        {
            ((TopActivity)getActivity()).setActionbarTitle(
                    getActivity().getString(R.string.contacts_string));
        }
        catch(ClassCastException e)
        {
            MASCLog.print(getActivity(), e);
        }
        catch(Exception e)
        {
            MASCLog.print(getActivity(), e);
        }


        // All three buttons share onClick, which tells them apart by view id.
        cancelButton.setOnClickListener(this);
        selectedButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        listview.setOnScrollListener(this);
        searchInputView.setOnEditorActionListener(this);
        searchInputView.addTextChangedListener(this);
    }
    @Override
    public void onStart()
    {
        super.onStart();

//      Load the contacts upon start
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

    /**
     * Every search runs in search mode with the trimmed text; input must not be null, since trim
     * is called on it.
     */
    private void search(String input)
    {
        MASCLog.w(this, "search searchInput:" + input.trim() + "***");

        refreshAdapter(304, input.trim());
    }
    /**
     * Each section is titled with the first character, upper-cased; for example zeta goes under Z,
     * while null and empty text both give an empty title.
     */
    private SectionizerListener getSectionizer()
    {
        return new SectionizerListener()
        {
            // toUpperCase here uses the device's default locale, and the annotation silences the
            // lint warning about that.
            @SuppressLint("DefaultLocale")
            @Override
            public String getSectionTitle(String text)
            {
                if (text == null)
                    return "";

                if (text.length() > 0)
                    return text.substring(0, 1).toUpperCase();
                else
                    return text.toUpperCase();
            }
        };
    }

    public int getContactStatus()
    {
        return contactStatus;
    }

    /**
     * Public, so other classes can ask for a reload in the current mode.
     */
    public void refreshAdapter()
    {
        refreshAdapter(getContactStatus(), null);
    }
    public void refreshAdapter(int contactStatus, String input)
    {
        MASCLog.w(this, "refreshAdapter contactStatus:" + contactStatus + "|searchInput:" + input + "***");

        // The mode is saved before querying so getContactStatus and the next plain refresh reuse
        // it.
        this.contactStatus = contactStatus;
        this.searchInput = input;

        try
        {
            ((TopActivity)getActivity()).setActionbarTitle(
                    getActivity().getString(R.string.import_contacts_string));
        }
        catch(ClassCastException e)
        {
            MASCLog.print(getActivity(), e);
        }
        catch(Exception e)
        {
            MASCLog.print(getActivity(), e);
        }

        Cursor cursor;
        // The text is bound as a selection argument wrapped in %, so an input of an matches any
        // name containing an; quotes in the input cannot break the SQL, but % or _ act as LIKE
        // wildcards.
        if(contactStatus == 304 && FormatUtility.isValid(input))
        {
            ContentResolver cr = getActivity().getApplication().getContentResolver();
            // Only the name and the row id are fetched, enough for the rows and the sections.
            String[] projection = new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID };
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection,
                    ContactsContract.Contacts.DISPLAY_NAME + " LIKE ?",
                    new String[] { "%" + input.trim() + "%" },
                    ContactsContract.Contacts.DISPLAY_NAME);
        }
        else
        {
            ContentResolver cr = getActivity().getApplication().getContentResolver();
            String[] projection = new String[] {ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID };
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, projection,
                    null, null, ContactsContract.Contacts.DISPLAY_NAME);

            // Outside search mode the search box is cleared so it matches the full list being
            // shown.
            if(contactStatus != 304)
                searchInputView.setText("");
        }




        MASCLog.w(this, "contactsCursorCount:" +
                ((cursor != null) ? cursor.getCount() : "NULL") + "***");


        // The new list goes to the adapter below, so rows show nothing selected after each
        // refresh.
        selectedNativeContactIds = new ArrayList<>();

        // A null cursor or zero rows hides the list and shows the empty-contacts message, and the
        // existing adapter keeps its old cursor.
        if(cursor != null && cursor.getCount() > 0)
        {
            // The adapters are built on the first non-empty load; later loads reuse them so the
            // list view keeps the same adapter objects.
            if(listview.getAdapter() != null)
            {
//              Update table adapter
                ImportContactsAdapter itemAdapter = (ImportContactsAdapter)
                        ((SectionAdapter) listview.getAdapter()).getListAdapter();
                itemAdapter.setCursor(cursor);
                itemAdapter.setSelectedItems(selectedNativeContactIds);
                itemAdapter.notifyDataSetChanged();

//              Update section adapter
                SectionAdapter sectionAdapter = ((SectionAdapter) listview.getAdapter());
                sectionAdapter.setListAdapter(itemAdapter);
                sectionAdapter.setSectionizer(getSectionizer());
                sectionAdapter.notifyDataSetChanged();
            }
            else
            {
                // Passing this as the adapter listener routes row toggles to contactSelected.
                ImportContactsAdapter itemAdapter = new ImportContactsAdapter(
                        getActivity(), this, cursor, selectedNativeContactIds);
                SectionAdapter sectionAdapter = new SectionAdapter(getActivity(),
                        itemAdapter, R.layout.section_header, R.id.title, getSectionizer());
                listview.setAdapter(sectionAdapter);
            }


            listview.setVisibility(View.VISIBLE);
            noContactsView.setVisibility(View.GONE);
        }
        else
        {
            listview.setVisibility(View.GONE);
            noContactsView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View view)
    {
        // The keyboard is hidden first so the modal or the next screen is not covered by it.
        ViewUtility.hideSoftKeyboard(getActivity());

        MASCLog.w(this, "onClick");

        switch(view.getId())
        {
            case R.id.importContactsCancelButton:
                if(listener != null)
                    listener.onImportContactsCancel();
                break;
            case R.id.importContactsSelectedButton:
                // Importing with nothing ticked shows a modal and calls no listener method.
                if(selectedNativeContactIds == null || selectedNativeContactIds.size() == 0)
                {
//                  Show a no contact selected warning
                    CustomModalFragment.show(
                            getActivity(),
                            getActivity().getString(R.string.error_string),
                            "No selected contact to import.",
                            -1,
                            getActivity().getString(R.string.ok_string),
                            null);
                }
                else
                {
                    if(listener != null)
                    listener.onImportSelectedContacts(selectedNativeContactIds);
                }
                break;
            case R.id.importContactsAllButton:
                if(listener != null)
                    listener.onImportAllContacts();
                break;
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        MASCLog.i(this, "onScrollStateChanged scrollState:" + scrollState + "***");
        // Touch scrolling and flinging both hide the keyboard so it does not cover the list; the
        // idle state does nothing.
        switch(scrollState)
        {
            case SCROLL_STATE_TOUCH_SCROLL:
                ViewUtility.hideSoftKeyboard(getActivity());
                break;
            case SCROLL_STATE_FLING:
                ViewUtility.hideSoftKeyboard(getActivity());
                break;
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
    }
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        // Returning true below consumes every editor action, so the keyboard's own handling of it
        // does not run.
        ViewUtility.hideSoftKeyboard(getActivity());

//      Search for a contact when the search action is pressed
        if(actionId == EditorInfo.IME_ACTION_SEARCH)
        {
            // The text watcher has already searched on each keystroke; the search key only runs
            // the same query once more.
            search(searchInputView.getEditableText().toString().trim());
        }

        return true;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        MASCLog.w(this, "onTextChanged charSequence:" + s + "***");

        // Each keystroke runs a new provider query and resets the selection; typing three letters
        // runs three queries.
        String input = s.toString();
        search(input);
    }
    @Override
    public void afterTextChanged(Editable s) {}
    @Override
    public void contactSelected(long contactId, boolean selected)
    {
        // Called by the item adapter when a row is ticked or unticked.
        MASCLog.w(this, "contactSelected nativeContactId:" + contactId + "|selected:" + selected + "***");

        if(selectedNativeContactIds != null)
        {
            // Ticking an id already in the list does not add it twice.
            if(selected && !selectedNativeContactIds.contains(contactId))
                selectedNativeContactIds.add(contactId);
            else if(!selected)
                selectedNativeContactIds.remove(contactId);
        }

        // The updated selection is pushed to both adapters so the visible rows show the change.
        if(listview.getAdapter() != null)
        {
//              Update table adapter
            ImportContactsAdapter itemAdapter = (ImportContactsAdapter)
                    ((SectionAdapter) listview.getAdapter()).getListAdapter();
            itemAdapter.setSelectedItems(selectedNativeContactIds);
            itemAdapter.notifyDataSetChanged();

//              Update section adapter
            SectionAdapter sectionAdapter = ((SectionAdapter) listview.getAdapter());
            sectionAdapter.setListAdapter(itemAdapter);
            sectionAdapter.setSectionizer(getSectionizer());
            sectionAdapter.notifyDataSetChanged();
        }
    }
}
