/*
 * Shows one message hub's thread as a list, with a header of contact actions, a compose box with
 * an emoji popup, and a selection mode for copying or deleting items. refreshViews works out which
 * hub row to show, syncs its contact and decides which header buttons appear, then calls
 * refreshAdapter. refreshAdapter loads the hub display row and thread rows into a
 * HubThreadAdapter, applies a scroll target and switches the layout between compose and selection
 * mode. Sending goes through getSmsObject, which builds and caches the outgoing message map until
 * clearMessage drops it. Most user actions are handed to the host activity through
 * HubThreadListener, which onAttach takes from the context.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belrifen.dev.emojicon.EmojiconsPopup;
import com.belrifen.dev.emojicon.listeners.OnEmojiconBackspaceClickedListener;
import com.belrifen.dev.emojicon.listeners.OnEmojiconClickedListener;
import com.belrifen.dev.emojicon.listeners.OnSoftKeyboardOpenCloseListener;
import com.belrifen.dev.emojicon.models.Emojicon;
import com.belrifen.dev.emojicon.views.EmojiconEditText;
import com.belrifen.dev.listeners.SwipeDismissListViewTouchListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.HubThreadAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.ShowImageDialogFragment;
import com.welvevia.listeners.HubThreadListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.Message;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;

import org.json.JSONException;

/**
 * The fragment is its own listener for pull-to-refresh, button clicks, list item clicks, long
 * clicks and list scrolling, so onViewCreated registers this on each of those views and onClick
 * tells the buttons apart by view id.
 */
public class HubThreadFragment extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, AbsListView.OnScrollListener {
    /**
     * Argument keys written by newInstance and read back in onCreate; the two places must use the
     * same keys.
     */
    private static final String KEY_HUB_ID = "hubId";
    private static final String KEY_HUB_POSITION = "hubPosition";

    /**
     * Delegates screen tracking to Functions, passing this fragment.
     */
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    public void setFragmentId() {
        this.fragmentId = 103;
        MASCLog.w(this, "setFragmentId fragmentId:" + this.fragmentId + "***");
    }

    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");

        // Returns true once the spinner request is queued, not once it is visible; returns false
        // before onViewCreated has set refreshLayout.
        if (refreshLayout != null) {
            // setRefreshing runs from the view's message queue instead of directly, so it takes
            // effect after whatever is already queued on the view, including its first layout.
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

    public boolean dismissRefreshLayout() {
        MASCLog.w(this, "dismissRefreshLayout");

        // Unlike showRefreshLayout, this stops the spinner immediately instead of posting the
        // call.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            return true;
        }

        return false;
    }

    /**
     * Hub being shown. With -1, refreshViews looks the hub up by hubPosition instead; after any
     * successful lookup this holds the hub row's real id.
     */
    private long hubId;
    /**
     * Row index into the account's full hub cursor, used only while hubId is -1; a negative value
     * means there is nothing to look up.
     */
    private int hubPosition;

    /**
     * Both refer to the host activity, cast in onAttach; HubThreadListener receives nearly every
     * user action, and new adapters are given both.
     */
    private HubThreadListener listener;
    private ProgressBarListener progressBarListener;

    private ListView listview;
    private LinearLayout menubar;
    private RelativeLayout addContactButton;
    private RelativeLayout viewContactButton;
    private RelativeLayout callButton;
    private RelativeLayout mailButton;

    /**
     * Flipped by each select-all tap and kept across selection sessions; its value decides whether
     * the adapter selects or clears all items.
     */
    private boolean selectedAll = false;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout deleteOptionsButton;
    private RelativeLayout cancelDeleteButton;
    private RelativeLayout selectAllButton;
    private RelativeLayout copyTextButton;
    private RelativeLayout deleteSelectedButton;

    private RelativeLayout messageContentLayout;
    private RelativeLayout showAttachmentButton;
    private RelativeLayout sendButton;
    private FontAwesomeTextView showAttachmentView;

    private EmojiconEditText messageContent;

    /**
     * Emoji keyboard attached to the thread container; it is created in onViewCreated, so the
     * emoji methods check it for null.
     */
    private EmojiconsPopup popup;

    /**
     * Recorded audio waiting to be sent; while it is set, sendSMS routes the message through
     * onSendAudio instead of onSendSMS.
     */
    private File audioFile = null;

    /**
     * Contact map for the hub. refreshViews sets it, and every successful refreshAdapter lookup
     * reassigns it, first by contact id and then by address.
     */
    private JSONObjectWrapper contactObject;
    /**
     * Outgoing message built by getSmsObject and reused for later sends with only its message text
     * replaced; clearMessage sets it back to null so the next send rebuilds the addresses.
     */
    private JSONObjectWrapper smsObject;

    /**
     * Mirrors the showCheckboxes argument of the last refreshAdapter call, that is, whether the
     * list is in selection mode.
     */
    private boolean showCheckboxes;

    /**
     * Display form of the hub address from the last refreshAdapter; the call button dials it when
     * the hub has no contact id.
     */
    private String formattedHubAddress = null;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param hubId       Hub ID.
     * @param hubPosition Hub Position in Database Cursor.
     * @return A new instance of fragment HubThreadFragment.
     */
    public static HubThreadFragment newInstance(long hubId, int hubPosition) {
        HubThreadFragment fragment = new HubThreadFragment();

        Bundle args = new Bundle();

        // A hubId of -1 together with a hubPosition selects the hub by its row in the account's
        // hub list instead of by id; see refreshViews.
        args.putLong(KEY_HUB_ID, hubId);
        args.putInt(KEY_HUB_POSITION, hubPosition);

        fragment.setArguments(args);

        return fragment;
    }

    public HubThreadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Bind Activity Listener.
        listener = (HubThreadListener) context;
        // Both casts throw ClassCastException unless the host activity implements
        // HubThreadListener and ProgressBarListener.
        progressBarListener = (ProgressBarListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // Without arguments both fields keep their default of 0, so refreshViews asks for hub id
        // 0.
        if (arguments != null) {
            hubId = arguments.getLong(KEY_HUB_ID);
            hubPosition = arguments.getInt(KEY_HUB_POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hub_thread, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View threadContainer = view.findViewById(R.id.hubThreadContainer);
        menubar = (LinearLayout) view.findViewById(R.id.hubThreadMenubar);
        RelativeLayout refreshButton = (RelativeLayout) view.findViewById(R.id.hubHeaderRefreshButton);
        callButton = (RelativeLayout) view.findViewById(R.id.hubHeaderCallButton);
        mailButton = (RelativeLayout) view.findViewById(R.id.hubHeaderEmailButton);
        addContactButton = (RelativeLayout) view.findViewById(R.id.hubHeaderAddContactButton);
        viewContactButton = (RelativeLayout) view.findViewById(R.id.hubHeaderViewContactButton);
        RelativeLayout deleteSMSButton = (RelativeLayout) view.findViewById(R.id.hubHeaderDeleteThreadItemsButton);
        deleteOptionsButton = (RelativeLayout) view.findViewById(R.id.hubThreadDeleteOptions);

        cancelDeleteButton = (RelativeLayout) view.findViewById(R.id.headerRightButton1);
        selectAllButton = (RelativeLayout) view.findViewById(R.id.headerRightButton2);
        copyTextButton = (RelativeLayout) view.findViewById(R.id.headerRightButton3);
        deleteSelectedButton = (RelativeLayout) view.findViewById(R.id.headerRightButton4);

        FontAwesomeTextView closeIcon = (FontAwesomeTextView) view.findViewById(R.id.headerRightText1);
        FontAwesomeTextView checkIcon = (FontAwesomeTextView) view.findViewById(R.id.headerRightText2);
        FontAwesomeTextView copyIcon = (FontAwesomeTextView) view.findViewById(R.id.headerRightText3);
        FontAwesomeTextView trashIcon = (FontAwesomeTextView) view.findViewById(R.id.headerRightText4);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.hubThreadRefreshLayout);
        listview = (ListView) view.findViewById(R.id.hubThreadList);
        // Normal transcript mode scrolls to the bottom when items are added only if the last item
        // is already in view, so reading older messages is not interrupted.
        listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        messageContentLayout = (RelativeLayout) view.findViewById(R.id.hubThreadMessage);
        showAttachmentButton = (RelativeLayout) view.findViewById(R.id.messageShowAttachmentButton);
        sendButton = (RelativeLayout) view.findViewById(R.id.messageSendButton);
        showAttachmentView = (FontAwesomeTextView) view.findViewById(R.id.messageShowAttachment);

        messageContent = (EmojiconEditText) view.findViewById(R.id.messageContent);


        // Hide Thread Delete Options Menubar
        deleteOptionsButton.setVisibility(View.GONE);
        // The selection-mode bar and its four buttons start hidden; refreshAdapter shows them when
        // showCheckboxes is true.
        cancelDeleteButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        copyTextButton.setVisibility(View.GONE);
        deleteSelectedButton.setVisibility(View.GONE);

        // The four header icons get their glyph strings here instead of from the layout.
        closeIcon.setText(R.string.fa_close_remove);
        checkIcon.setText(R.string.fa_check_square);
        copyIcon.setText(R.string.fa_copy);
        trashIcon.setText(R.string.fa_trash);

        refreshLayout.setOnRefreshListener(this);
        // The same color is given four times, so the spinner keeps one color instead of cycling.
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        refreshLayout.setEnabled(true);

        refreshButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        mailButton.setOnClickListener(this);
        addContactButton.setOnClickListener(this);
        viewContactButton.setOnClickListener(this);
        // Every button registered here shares onClick, which dispatches by view id.
        deleteSMSButton.setOnClickListener(this);
        cancelDeleteButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        copyTextButton.setOnClickListener(this);
        deleteSelectedButton.setOnClickListener(this);

        showAttachmentButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        // Tapping the text box also goes through onClick, where an email-only hub opens a mail
        // preview instead of the keyboard.
        messageContent.setOnClickListener(this);

        listview.setOnItemClickListener(this);
        listview.setOnItemLongClickListener(this);
        listview.setOnScrollListener(this);

        // Places the refresh layout between the menubar and the compose box; refreshAdapter,
        // showMenubar and hideMenubar rebuild these rules whenever the bars change.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.BELOW, R.id.hubThreadMenubar);
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.hubThreadMessage);

        refreshLayout.setLayoutParams(layoutParams);

        // The popup is attached to the whole thread container, not to the text box.
        popup = new EmojiconsPopup(threadContainer, getActivity());

        popup.setSizeForSoftKeyboard();

        //If the emoji popup is dismissed, hide the emojicons and restore the attachment icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                MASCLog.w(getActivity(), "onEmojiconsDismiss");

                // hideEmojicons restores the paperclip icon; its own dismiss call is skipped
                // because the popup is no longer showing at this point.
                hideEmojicons();
            }
        });

        //If the text keyboard closes, also dismiss the emoji popup
        popup.setOnSoftKeyboardOpenCloseListener(new OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                MASCLog.w(getActivity(), "onEmojiconsKeyboardOpen keyBoardHeight:" + keyBoardHeight + "***");
            }

            @Override
            public void onKeyboardClose() {
                MASCLog.w(getActivity(), "onEmojiconsKeyboardClose popIsShowing:" + popup.isShowing() + "***");

                if (popup.isShowing()) {
                    popup.dismiss();
                }
            }
        });

        //On emoji clicked, add it to edittext
        popup.setOnEmojiconClickedListener(new OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                // Ignores clicks that arrive before the text box exists or that carry no emoji.
                if (messageContent == null || emojicon == null) {
                    return;
                }

                int start = messageContent.getSelectionStart();
                int end = messageContent.getSelectionEnd();

                // A negative selection start means the box has no cursor, so the emoji goes at the
                // end. Otherwise it replaces the selected range, or is inserted at the cursor when
                // start equals end. Selection ends can be reversed, so min and max put them in
                // order: start 7 and end 3 replace characters 3 to 7.
                if (start < 0) {
                    messageContent.append(emojicon.getEmoji());
                } else {
                    int newStart = Math.min(start, end);
                    int newEnd = Math.max(start, end);

                    messageContent.getText().replace(newStart, newEnd, emojicon.getEmoji(), 0, emojicon.getEmoji().length());
                }
            }
        });

        //On backspace clicked, emulate the KEYCODE_DEL key event
        popup.setOnEmojiconBackspaceClickedListener(new OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View view) {
                // Action 0 is ACTION_DOWN. Dispatching a down event for KEYCODE_DEL makes the text
                // box delete before the cursor, as a keyboard backspace would.
                KeyEvent event = new KeyEvent(
                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.KEYCODE_ENDCALL);

                messageContent.dispatchKeyEvent(event);
            }
        });

        // Focus goes to the compose box once the view is built.
        messageContent.requestFocus();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume reloads the hub, the contact and the thread. 761 matches no scroll case in
        // refreshAdapter, so the list keeps its position.
        refreshViews(761);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Media playback owned by the adapter is stopped, and its players released, when the
        // fragment leaves its activity.
        if (listview != null && listview.getAdapter() != null) {
            HubThreadAdapter adapter = (HubThreadAdapter)listview.getAdapter();

            adapter.stopMediaPlayers();
            adapter.releaseMediaPlayers();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Works out which hub to show, syncs its stored contact id with the saved contact list,
     * reloads the thread through refreshAdapter and then decides which header buttons are visible.
     * adapterScroll is passed straight through to refreshAdapter. Does nothing once the fragment
     * has lost its activity.
     */
    public void refreshViews(int adapterScroll) {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().getApplication() == null) {
            return;
        }

        // Get Current Session Account ID from Shared Preferences.
        long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());

        ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
        Cursor cursorHub = null;

        // Lookup order: a hubId other than -1 wins. With hubId -1, a negative hubPosition means
        // there is nothing to show; otherwise the account's whole hub list is loaded and the row
        // at hubPosition is used.
        if (hubId != -1) {
            if (contentManager != null) {
                cursorHub = contentManager.selectHub(hubId);
            }
        } else if (hubPosition < 0) {
            cursorHub = null;
        } else if (contentManager != null) {
            cursorHub = contentManager.selectAllHub(accountId);
        }

        MASCLog.w(this, "refreshViews hubId:" + hubId + "|hubPosition:" + hubPosition + "|cursorCount:" + (cursorHub != null ? cursorHub.getCount() : "NULL") + "|adapterScroll:" + adapterScroll + "***");

        if (cursorHub != null && cursorHub.getCount() > 0) {
            cursorHub.moveToFirst();

            // When a position is given for a lookup without a hub id, the cursor moves to it and
            // that row is used. A position at or beyond the row count leaves the cursor off any row.
            if (hubId == -1 && hubPosition >= 0) {
                cursorHub.moveToPosition(hubPosition);
            }

            // From here on hubId holds the resolved id, so later calls such as onClick and
            // getSmsObject use it directly.
            hubId = cursorHub.getLong(cursorHub.getColumnIndex("id"));

            long contactId = cursorHub.getLong(cursorHub.getColumnIndex("contactID"));
            String hubAddress = cursorHub.getString(cursorHub.getColumnIndex("communicationAddress"));

            MASCLog.w(this, "refreshViews contactId:" + contactId + "|hubAddress:" + hubAddress + "***");

            // Refresh Contact Object.  Check and Update Contact ID if Contact List was Updated.
            if (contactId > 0) {
                contactObject = SharedPreferencesWrapper.getContactObject(getActivity(), accountId, contactId);
            } else if (FormatUtility.isValid(hubAddress)) {
                contactObject = SharedPreferencesWrapper.getContactObject(getActivity(), accountId, hubAddress);
            }

            // When neither a contact id nor a valid address is present, contactObject keeps what
            // the previous refresh left in it, and that map is what the next step compares
            // against.
            long newContactId = contactId;

            if (contactObject != null) {
                // The saved contact's own contactID is taken as current; when it differs from the
                // hub row's id, the hub row is rewritten. A contact map without contactID yields
                // -1, which also differs from any positive stored id.
                newContactId = contactObject.get("contactID", -1);

                MASCLog.w(this, "refreshViews newContactId:" + newContactId + "|contactObject:" + (contactObject != null ? contactObject.toString() : "NULL") + "***");

                if (contactId != newContactId) {
                    if (contentManager != null) {
                        contentManager.updateHub(hubId, newContactId);
                    }
                }
            }

            // The current compose text is passed along so refreshAdapter writes it back unchanged
            // instead of clearing it.
            refreshAdapter(hubId, adapterScroll, false, -1, getContent());

            Cursor cursorContact = null;

            if (contentManager != null) {
                cursorContact = contentManager.selectContact(accountId, newContactId);
            }

            MASCLog.w(this, "refreshViews cursorContactCount:" + (cursorContact != null ? cursorContact.getCount() : "NULL") + "***");

            String internal = "false";
            boolean isInternal = false;

            // Boolean.valueOf yields true only for the text true, in any letter case, so a missing
            // or different value leaves the contact treated as not internal.
            if (cursorContact != null && cursorContact.getCount() > 0) {
                cursorContact.moveToFirst();

                internal = cursorContact.getString(cursorContact.getColumnIndex("internal"));
                isInternal = Boolean.valueOf(internal);
            }

            if (cursorContact != null && !cursorContact.isClosed()) {
                cursorContact.close();
            }

            // Check for "Email Only" Thread
            boolean emailOnlyThread = isEmailOnlyThread();
            // An email-only hub cannot send from the compose box: the send button loses its click
            // listener and is hidden, and the attachment button is hidden too.
            boolean messageBoxEnable = !emailOnlyThread;

            enableSendButton(messageBoxEnable);

            sendButton.setVisibility(emailOnlyThread ? View.INVISIBLE : View.VISIBLE);
            showAttachmentButton.setVisibility(!emailOnlyThread ? View.VISIBLE : View.INVISIBLE);


            // All four header actions start hidden, and the steps below switch them on and off in
            // order. A later step overrides an earlier one, so the internal and special-address
            // checks at the end decide call, add and view last.
            callButton.setVisibility(View.GONE);
            mailButton.setVisibility(View.GONE);
            addContactButton.setVisibility(View.GONE);
            viewContactButton.setVisibility(View.GONE);

            // A known contact gets the view button, plus call and email only when its phone and
            // email arrays are non-empty; without one, the add-contact button is offered instead.
            if (newContactId > 0 && JSONObjectWrapper.isValid(contactObject)) {
                addContactButton.setVisibility(View.GONE);
                viewContactButton.setVisibility(View.VISIBLE);


                JSONArrayWrapper phoneNumbers = contactObject.get("phone", new JSONArrayWrapper());

                if (phoneNumbers != null && phoneNumbers.length() > 0) {
                    callButton.setVisibility(View.VISIBLE);
                }else{
                    callButton.setVisibility(View.GONE);
                }

                JSONArrayWrapper emails = contactObject.get("email", new JSONArrayWrapper());

                if (emails != null && emails.length() > 0) {
                    mailButton.setVisibility(View.VISIBLE);
                }else{
                    mailButton.setVisibility(View.GONE);
                }

            } else {
                addContactButton.setVisibility(View.VISIBLE);
                viewContactButton.setVisibility(View.GONE);
            }

            // A phone-like address turns call back on even without a contact. It must be either
            // only digits and plus signs, or 10 to 16 characters of digits, spaces and punctuation
            // such as parentheses, dashes and dots. For example (555) 010-0199 is 14 characters
            // and matches the second pattern.
            if (hubAddress.matches("[+0-9]+") || hubAddress.matches("[ +0-9)(-.]{10,16}")) {
                callButton.setVisibility(View.VISIBLE);
            }

            // An email-only hub shows the mail button even when the contact has no email
            // addresses.
            if (mailButton.getVisibility() == View.GONE && emailOnlyThread) {
                mailButton.setVisibility(View.VISIBLE);
            }

            // Internal contacts and the two fixed support addresses lose call, add and view here,
            // whatever the earlier steps decided; only mail can remain.
            if (isInternal) {
                callButton.setVisibility(View.GONE);
                addContactButton.setVisibility(View.GONE);
                viewContactButton.setVisibility(View.GONE);
            } else if (hubAddress.contentEquals("MASCBOT") || hubAddress.contentEquals("MASC Support")) {
                callButton.setVisibility(View.GONE);
                addContactButton.setVisibility(View.GONE);
                viewContactButton.setVisibility(View.GONE);
            }
        }

        // The hub cursor is closed here whether or not it had any rows.
        if (cursorHub != null && !cursorHub.isClosed()) {
            cursorHub.close();
        }
    }

    public long getHubId() {
        return hubId;
    }

    /**
     * True only when the hub has no thread rows of type 1 and at least one of type 3, checked with
     * two separate queries. Without a content manager it returns false, because the second query
     * never runs.
     */
    private boolean isEmailOnlyThread() {
        ContentManager contentManager = null;

        if (getActivity() != null && getActivity().getApplication() != null) {
            contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
        }

        Cursor cursorThreadSMS = null;

        if (contentManager != null) {
            cursorThreadSMS = contentManager.selectAllThreads(hubId, 1);
        }

        boolean emailOnlyThread = true;

        if (cursorThreadSMS != null) {
            emailOnlyThread = cursorThreadSMS.getCount() <= 0;
        }

        if (cursorThreadSMS != null && !cursorThreadSMS.isClosed()) {
            cursorThreadSMS.close();
        }

        if (emailOnlyThread) {
            Cursor cursorThreadEmail = null;

            if (contentManager != null) {
                cursorThreadEmail = contentManager.selectAllThreads(hubId, 3);
            }

            if (cursorThreadEmail == null || cursorThreadEmail.getCount() == 0) {
                emailOnlyThread = false;
            }

            if (cursorThreadEmail != null && !cursorThreadEmail.isClosed()) {
                cursorThreadEmail.close();
            }
        }

        MASCLog.w(this, "isEmailOnlyThread:" + emailOnlyThread + "***");

        return emailOnlyThread;
    }

    /**
     * Returns null until refreshAdapter has found the hub and attached an adapter.
     */
    public HubThreadAdapter getListAdapter() {
        if (listview != null && listview.getAdapter() != null) {
            return (HubThreadAdapter) listview.getAdapter();
        }

        return null;
    }

    public JSONObjectWrapper getContactObject() {
        return contactObject;
    }

    /**
     * Builds the outgoing message map for this hub. The originating number is one of the account's
     * own numbers and the destination is the hub's address, each found through a chain of
     * fallbacks. The result is cached in smsObject, so a later call only swaps in the new text.
     * Returns null when the hub display row is missing or a JSON write fails.
     */
    public JSONObjectWrapper getSmsObject(String content) {
        try {
            MASCLog.w(this, "getSmsObject hubId:" + hubId + "|smsObject:" + (smsObject != null ? smsObject.toString() : "NULL") + "***");

            if (smsObject != null) {
                smsObject.put("message", content);

                return smsObject;
            }

            // The date is today's date formatted as month/day/year.
            String date = FormatUtility.getFormattedDate(System.currentTimeMillis(), "MM/dd/yyyy");
            String originatingNumber = "";
            String destinationNumber = "";

            // Get Current Session Account ID from Shared Preferences.
            long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());

            ContentManager contentManager = null;

            if (getActivity() != null && getActivity().getApplication() != null) {
                contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
            }

            Cursor cursorHubDisplay = null;

            if (contentManager != null) {
                cursorHubDisplay = contentManager.selectHubDisplay(hubId);
            }

            if (cursorHubDisplay != null && cursorHubDisplay.getCount() > 0) {
                cursorHubDisplay.moveToFirst();

                long contactId = cursorHubDisplay.getLong(cursorHubDisplay.getColumnIndex("hubDisplayContactID"));
                String hubAddress = cursorHubDisplay.getString(cursorHubDisplay.getColumnIndex("hubDisplayAddress"));

                JSONObjectWrapper accountMASC = SharedPreferencesWrapper.getAccountMASCActiveNumber(getActivity());
                String museNumber = "";

                MASCLog.w(this, "getSmsObject contactId:" + contactId + "|hubAddress:" + hubAddress + "***");

                Cursor cursorThread = null;

                if (contentManager != null) {
                    cursorThread = contentManager.selectAllThreads(hubId, SharedPreferencesWrapper.getHubDisplayType(getActivity()));
                }

                // With a contact id of 0 or more, an address that is not purely digits and plus
                // signs is replaced by walking the thread rows from the last one backward.
                // Direction 1 rows offer their from value and direction 2 rows their to value,
                // until one is all digits and plus signs or the rows run out. When they run out,
                // the address is whatever the last examined row supplied, which may still not be
                // numeric.
                if (contactId >= 0) {
                    if (!hubAddress.matches("[+0-9]+")) {
                        // Loop thru hub thread items - starting from end - to find a number
                        for (int i = cursorThread.getCount() - 1; hubAddress == null || hubAddress.trim().contentEquals("") || !hubAddress.matches("[+0-9]+"); i--) {
                            if (i < 0) {
                                break; // end of for loop
                            }

                            cursorThread.moveToPosition(i);

                            int direction = cursorThread.getInt(cursorThread.getColumnIndex("direction"));

                            if (direction == 1) {
                                hubAddress = cursorThread.getString(cursorThread.getColumnIndex("fromColumn"));
                            } else if (direction == 2) {
                                hubAddress = cursorThread.getString(cursorThread.getColumnIndex("toColumn"));
                            }

                            MASCLog.w(this, "Index:" + i + "|communicationAddress:" + hubAddress + "***");
                        }
                    }

                    // The contact's profileID picks the account number tied to that profile; a
                    // missing profileID is passed on as -1.
                    JSONObjectWrapper contactObject = SharedPreferencesWrapper.getContactObject(getActivity(), accountId, contactId);

                    if (contactObject != null) {
                        long profileId = contactObject.get("profileID", -1);
                        JSONObjectWrapper defaultAccountMASC = SharedPreferencesWrapper.getAccountMASCNumberByProfileId(getActivity(), profileId);

                        if (defaultAccountMASC != null) {
                            museNumber = defaultAccountMASC.get("museNumber", "");
                        }
                    }
                }

                // When no address was found and a real contact exists, the contact's phone numbers
                // are used: the first whose isDefault reads true, or else the first row.
                if ((hubAddress == null || hubAddress.trim().contentEquals("")) && contactId > 0) {
                    String phoneNumber = "";
                    Cursor cursorPhone = null;

                    if (contentManager != null) {
                        cursorPhone = contentManager.selectPhoneNumbers(contactId);
                    }

                    if (cursorPhone != null && cursorPhone.getCount() > 0) {
                        for (int i = 0; i < cursorPhone.getCount(); i++) {
                            cursorPhone.moveToPosition(i);

                            boolean isDefault = Boolean.valueOf(cursorPhone.getString(cursorPhone.getColumnIndex("isDefault")));

                            if (isDefault == true) {
                                phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex("phoneNumber"));
                                break;
                            }
                        }

                        if (phoneNumber == null || phoneNumber.trim().contentEquals("")) {
                            cursorPhone.moveToFirst();

                            phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex("phoneNumber"));
                        }

                        hubAddress = phoneNumber;
                    }

                    if (cursorPhone != null && !cursorPhone.isClosed()) {
                        cursorPhone.close();
                    }
                }

                // If the contact's profile gave no number, the thread rows are searched from the
                // last one backward for one of the account's own numbers: the from value of
                // direction 2 rows, then the to value of direction 1 rows. The first row that
                // matches ends the search.
                if (museNumber.contentEquals("")) {
                    JSONObjectWrapper defaultMascNumberObject = null;

                    // Search for a MASC Number From Thread List
                    if (cursorThread != null && cursorThread.getCount() > 0) {
                        for (int i = cursorThread.getCount() - 1; i >= 0; i--) {
                            cursorThread.moveToPosition(i);

                            String to = cursorThread.getString(cursorThread.getColumnIndex("toColumn"));
                            String from = cursorThread.getString(cursorThread.getColumnIndex("fromColumn"));
                            int direction = cursorThread.getInt(cursorThread.getColumnIndex("direction"));

                            MASCLog.w(this, "to:" + to + "|from:" + from + "***");

                            if (FormatUtility.isValid(from) && direction == 2) {
                                defaultMascNumberObject = SharedPreferencesWrapper.getAccountMASCNumber(getActivity(), from);
                            }

                            if (defaultMascNumberObject == null && FormatUtility.isValid(to) && direction == 1) {
                                defaultMascNumberObject = SharedPreferencesWrapper.getAccountMASCNumber(getActivity(), to);
                            }

                            if (defaultMascNumberObject != null) {
                                MASCLog.w(this, "defaultMascNumberObject:" + defaultMascNumberObject + "***");

                                break;
                            }
                        }
                    }

                    if (defaultMascNumberObject != null) {
                        museNumber = defaultMascNumberObject.get("museNumber", "");
                    }
                }

                if (cursorThread != null && !cursorThread.isClosed()) {
                    cursorThread.close();
                }

                // The account's active number is the last fallback; if that is missing too, the
                // originating number stays empty.
                if (museNumber.contentEquals("") && accountMASC != null) {
                    museNumber = accountMASC.get("museNumber", "");
                }

                originatingNumber = museNumber;
                destinationNumber = hubAddress;

                smsObject = new JSONObjectWrapper();

                // Id 0 and status 2 are fixed values for every outgoing message built here.
                smsObject.put("id", 0);
                smsObject.put("originatingNumber", originatingNumber);
                smsObject.put("destinationNumber", destinationNumber);
                smsObject.put("message", content);
                smsObject.put("status", 2);
                smsObject.put("date", date);

                MASCLog.w(this, "getSmsObject smsObject:" + smsObject + "***");

                return smsObject;
            }

            if (cursorHubDisplay != null && !cursorHubDisplay.isClosed()) {
                cursorHubDisplay.close();
            }
        } catch (JSONException exception) {
            MASCLog.print(getActivity(), exception);
        }

        return null;
    }

    public boolean showCheckboxes() {
        return showCheckboxes;
    }

    /**
     * These overloads fill in defaults: no selection mode, no pre-checked item (-1), the current
     * compose text and markAsRead true. The versions without adapterScroll pass 761, which matches
     * no scroll case.
     */
    public void refreshAdapter() {
        refreshAdapter(getHubId(), 761, false, -1, getContent());
    }

    public void refreshAdapter(int adapterScroll) {
        refreshAdapter(getHubId(), adapterScroll, false, -1, getContent());
    }

    public void refreshAdapter(int adapterScroll, boolean markAsRead) {
        refreshAdapter(getHubId(), adapterScroll, false, -1, getContent(), markAsRead);
    }

    public void refreshAdapter(long hubId, int adapterScroll, boolean showCheckboxes, long threadIdCheck, String content) {
        refreshAdapter(hubId, adapterScroll, showCheckboxes, threadIdCheck, content, true);
    }

    /**
     * Loads the hub display row and its thread rows into the list adapter, marks the hub read,
     * installs swipe handling, applies the scroll target and switches between the compose and
     * selection layouts. adapterScroll 762 selects the last item, 763 uses the page arithmetic
     * below, and other values leave the position alone. threadIdCheck is the item to pre-check
     * when showCheckboxes is true. Without a hub display row the list is untouched, but the layout
     * and text steps at the end still run.
     */
    public void refreshAdapter(final long hubId, int adapterScroll, boolean showCheckboxes, long threadIdCheck, final String content, boolean markAsRead) {
        final ContentManager contentManager;

        MASCLog.w(this, "refreshAdapter hubId:" + hubId + "|adapterScroll:" + adapterScroll + "|showCheckboxes:" + showCheckboxes + "|threadIdCheck:" + threadIdCheck + "|content:" + content + "***");

        if (getActivity() == null) {
            return;
        }

        if (getActivity().getApplication() == null) {
            return;
        }

        contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();

        // Get Current Session Account ID from Shared Preferences.
        long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());

        Cursor cursorHubDisplay = null;

        if (contentManager != null) {
            cursorHubDisplay = contentManager.selectHubDisplay(hubId);
        }

        if (cursorHubDisplay != null && cursorHubDisplay.getCount() > 0) {
            cursorHubDisplay.moveToFirst();

            // this.hubId changes only when the row exists, so a failed lookup leaves the previous
            // hub in place.
            this.hubId = hubId;

            final long contactId = cursorHubDisplay.getLong(cursorHubDisplay.getColumnIndex("hubDisplayContactID"));
            final String imageUrl = cursorHubDisplay.getString(cursorHubDisplay.getColumnIndex("hubDisplayImageUrl"));
            final String internalContactName = cursorHubDisplay.getString(cursorHubDisplay.getColumnIndex("hubDisplayInternalContactName"));
            String hubAddress = cursorHubDisplay.getString(cursorHubDisplay.getColumnIndex("hubDisplayAddress"));

            // The contact is found by id first, and by address only when the id gives no valid
            // map.
            contactObject = SharedPreferencesWrapper.getContactObject(getActivity(), accountId, contactId);

            if (!JSONObjectWrapper.isValid(contactObject)) {
                contactObject = SharedPreferencesWrapper.getContactObject(getActivity(), accountId, hubAddress);
            }

            formattedHubAddress = Functions.formatHubAddress(getActivity(), contactId, hubAddress);

            setHeaderTitle(formattedHubAddress);

            int unreadItems = Functions.countUnreadItems(getActivity(), hubId);

            MASCLog.w(this, "refreshAdapter unreadItems:" + unreadItems + "***");

            // With markAsRead on and unread items present, the hub id is recorded in the
            // application's read set and the listener is told; both happen only when a listener is
            // attached.
            if (markAsRead && unreadItems > 0) {
                if(listener != null) {
                    ((MascApplication)getActivity().getApplication()).addReadHubId(hubId);

                    listener.onHubThreadReadSMS(hubId);
                }
            }

            Cursor cursorThread = null;

            if (contentManager != null) {
                // Which rows are loaded depends on the hub display type saved in shared
                // preferences.
                cursorThread = contentManager.selectAllThreads(hubId, SharedPreferencesWrapper.getHubDisplayType(getActivity()));
            }

            final HubThreadAdapter adapter;

            // An existing adapter is reused and given the new cursor and checkbox state. A new
            // adapter is created only when none is attached yet, and it starts without any
            // checkbox state applied.
            if (listview.getAdapter() != null) {
                MASCLog.w(this, "refreshAdapter - adapter OKAY.");

                adapter = (HubThreadAdapter) listview.getAdapter();

                adapter.setData(cursorThread, contactId, imageUrl, internalContactName);
                adapter.showDeleteCheckboxes(showCheckboxes, threadIdCheck);
                adapter.notifyDataSetChanged();
            } else {
                MASCLog.e(this, "refreshAdapter - adapter NULL.");

                adapter = new HubThreadAdapter(getActivity(), cursorThread, contactId, imageUrl, internalContactName, listener, progressBarListener);
                listview.setAdapter(adapter);
            }

            // Each call installs a new swipe listener in place of the previous one, capturing this
            // call's contact id, image and name values; every row can be swiped.
            SwipeDismissListViewTouchListener touchListener = new SwipeDismissListViewTouchListener(listview, new SwipeDismissListViewTouchListener.SwipeListener() {
                @Override
                public boolean canSwipe(int position) {
                    return true;
                }

                @Override
                public void onSwipeFinish(ListView listView, long[] idsArray, int[] positions) {
                    // Each swiped id is reported to the listener and written back through
                    // updateThread, and the ids are joined only for the log, as in [12,15]. Both
                    // the reporting and the database update are skipped when no listener is
                    // attached, though the list is still reloaded.
                    if (listener != null) {
                        StringBuilder ids = new StringBuilder();

                        ids.append("[");

                        for (int i = 0; i < idsArray.length; i++) {
                            if (i != 0) {
                                ids.append(",");
                            }

                            ids.append(idsArray[i]);

                            listener.onHubThreadSwiped(idsArray[i]);

                            contentManager.updateThread(idsArray[i], 741);
                        }

                        ids.append("]");

                        MASCLog.w(listView.getContext(), "onSwipeFinish ids:" + ids.toString() + "***");

                        listener.onHubThreadDeleteSwipedItems(hubId);
                    }

                    // The adapter gets a fresh thread query after the updates, so the list
                    // reflects the rewritten rows.
                    if (listView.getAdapter() != null) {
                        HubThreadAdapter swipedAdapter = (HubThreadAdapter) listView.getAdapter();

                        swipedAdapter.setData(contentManager.selectAllThreads(hubId, SharedPreferencesWrapper.getHubDisplayType(getActivity())), contactId, imageUrl, internalContactName);
                        swipedAdapter.notifyDataSetChanged();
                    }
                }
            }, true, true, ListView.CHOICE_MODE_NONE);

            listview.setOnTouchListener(touchListener);

            switch (adapterScroll) {
                case 762:
                    listview.setSelection(adapter.getCount() - 1);

                    break;
                // Works in pages of 15. A count that is a multiple of 15 and over 15 selects item
                // 15. Otherwise the selection is the last index within the final partial page,
                // raised to 2 when it would fall below 2 and the list has more than 2 items.
                // Examples: 30 items select 15; 37 give 37-1-30=6; 31 give 0, raised to 2; 15 give
                // -1, raised to 2; 2 give 1.
                case 763: {
                    int adapterCount = adapter.getCount();

                    if (adapterCount % 15 == 0 && adapterCount > 15) {
                        listview.setSelection(15);

                        MASCLog.w(this, "refreshAdapter adapterCount:" + adapterCount + "***");
                    } else {
                        int minAdapterIndex = 15 * (adapterCount / 15);
                        int selectionIndex = adapterCount - 1 - minAdapterIndex;

                        MASCLog.w(this, "refreshAdapter minAdapterIndex:" + minAdapterIndex + "|selectionIndex:" + selectionIndex + "|adapterCount:" + adapterCount + "***");

                        if (selectionIndex < 2 && adapterCount > 2) {
                            // TODO :: Auto scroll forced to SELECTION Index 2.
                            listview.setSelection(2);
                        } else {
                            listview.setSelection(selectionIndex);
                        }
                    }
                }
                break;
                default:
                    break;
            }

            // Thread items are marked read only while at least one top activity is started, and
            // the work is posted to a Handler so it runs after this refresh returns.
            int topActivitiesStarted = ((MascApplication) getActivity().getApplication()).getTopActivitiesStarted();

            if (topActivitiesStarted > 0) {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Update ThreadItems as Read
                        int rowsAffectedReadThreadItems = ((contentManager == null) ? 0 : contentManager.updateReadThreadItems(hubId));

                        // Refresh Hub Read Status
                        int rowsAffectedReadHubData = Functions.updateReadHubData(getActivity());

                        MASCLog.w(getActivity(), "rowsAffectedReadThreadItems:" + rowsAffectedReadThreadItems + "|rowsAffectedReadHubData:" + rowsAffectedReadHubData + "***");
                    }
                });
            }
        }

        if (cursorHubDisplay != null && !cursorHubDisplay.isClosed()) {
            cursorHubDisplay.close();
        }

        // These final steps run even when the hub display row was missing.
        this.showCheckboxes = showCheckboxes;

        // setContent rewrites the box only when the text differs, so the cursor survives a refresh
        // with unchanged text.
        setContent(content);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.BELOW, R.id.hubThreadMenubar);

        // Selection mode swaps the menubar for the delete-options bar and hides the compose box.
        // The second BELOW rule replaces the first, so the list sits under the delete-options bar
        // and, with no ABOVE rule, reaches the bottom.
        if (showCheckboxes) {
            menubar.setVisibility(View.GONE);

            deleteOptionsButton.setVisibility(View.VISIBLE);
            cancelDeleteButton.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.VISIBLE);
            copyTextButton.setVisibility(View.VISIBLE);
            deleteSelectedButton.setVisibility(View.VISIBLE);

            if (messageContentLayout.getVisibility() != View.GONE) {
                messageContentLayout.setVisibility(View.GONE);
            }

            layoutParams.addRule(RelativeLayout.BELOW, R.id.hubThreadDeleteOptions);
        } else {
            if (deleteOptionsButton != null) {
                deleteOptionsButton.setVisibility(View.GONE);
            }

            if (messageContentLayout.getVisibility() != View.VISIBLE) {
                messageContentLayout.setVisibility(View.VISIBLE);
            }

            layoutParams.addRule(RelativeLayout.BELOW, R.id.hubThreadMenubar);

            layoutParams.addRule(RelativeLayout.ABOVE, R.id.hubThreadMessage);
        }

        refreshLayout.setLayoutParams(layoutParams);
    }

    public boolean isMenubarShown() {
        return (menubar != null && menubar.getVisibility() == View.VISIBLE);
    }

    /**
     * Restores the compose-mode layout: menubar visible, delete-options bar hidden, list between
     * the menubar and the compose box. The adapter's checkbox state is not changed.
     */
    public void showMenubar() {
        MASCLog.w(this, "showMenubar");

        if (menubar != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            menubar.setVisibility(View.VISIBLE);
            deleteOptionsButton.setVisibility(View.GONE);

            layoutParams.addRule(RelativeLayout.BELOW, R.id.hubThreadMenubar);

            layoutParams.addRule(RelativeLayout.ABOVE, R.id.hubThreadMessage);

            refreshLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides both top bars, pins the list to the top of the parent above the compose box, then
     * turns off the adapter's checkboxes. The redraw is delayed 50 ms, as in the select-all and
     * copy handlers.
     */
    public void hideMenubar() {
        MASCLog.w(this, "hideMenubar");

        if (menubar != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            menubar.setVisibility(View.GONE);
            deleteOptionsButton.setVisibility(View.GONE);

            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

            layoutParams.addRule(RelativeLayout.ABOVE, R.id.hubThreadMessage);

            refreshLayout.setLayoutParams(layoutParams);

            if (listview.getAdapter() != null) {
                final HubThreadAdapter adapter = (HubThreadAdapter) listview.getAdapter();

                adapter.showDeleteCheckboxes(false, -1);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                }, 50);
            }
        }
    }

    /**
     * Returns 0 before the view is created.
     */
    public int getLastVisiblePosition() {
        if (listview != null) {
            return listview.getLastVisiblePosition();
        }

        return 0;
    }

    /**
     * The title reaches the host's action bar only when the activity is a TopActivity; any other
     * host, or any failure, is only logged.
     */
    public void setHeaderTitle(String title) {
        MASCLog.w(this, "setHeaderTitle title:" + title + "***");

        try {
            if (getActivity() != null) {
                ((TopActivity) getActivity()).setActionbarTitle(title);
            }
        } catch (ClassCastException exception) {
            MASCLog.print(getActivity(), exception);
        } catch (Exception exception) {
            MASCLog.print(getActivity(), exception);
        }
    }

    public boolean isEmojiconsShown() {
        MASCLog.w(this, "isEmojiconsShown");

        if (popup != null) {
            return popup.isShowing();
        }

        return false;
    }

    public boolean isEmojiconsKeyboardOpen() {
        MASCLog.w(this, "isEmojiconsKeyboardOpen");

        if (popup != null) {
            return popup.isKeyBoardOpen();
        }

        return false;
    }

    /**
     * The attachment icon switches to the keyboard glyph while emojis are up. With the soft
     * keyboard open the popup is shown directly, otherwise the pending variant is used. If the
     * popup is already showing, nothing is shown, but the icon still changes.
     */
    public void showEmojicons() {
        MASCLog.w(this, "showEmojicons");

        showAttachmentView.setText(R.string.fa_keyboard);

        if (popup != null && !popup.isShowing() && popup.isKeyBoardOpen()) {
            popup.showAtBottom();
        } else if (popup != null && !popup.isShowing() && !popup.isKeyBoardOpen()) {
            popup.showAtBottomPending();
        }
    }

    /**
     * Resets the icon to the paperclip whether or not the popup was showing; this is also what the
     * popup's dismiss callback calls.
     */
    public void hideEmojicons() {
        MASCLog.w(this, "hideEmojicons");

        showAttachmentView.setText(R.string.fa_paperclip);

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public RelativeLayout getShowAttachmentButton() {
        return showAttachmentButton;
    }

    public RelativeLayout getSendButton() {
        return sendButton;
    }

    /**
     * Enabling attaches this fragment as the click listener; disabling removes it, so taps on the
     * button do nothing.
     */
    public void enableSendButton(boolean b) {
        MASCLog.w(this, "enableSendButton enabled:" + b + "***");

        if (sendButton != null) {
            if (b) {
                sendButton.setOnClickListener(this);
            } else {
                sendButton.setOnClickListener(null);
            }
        }
    }

    public EmojiconEditText getEmojiconEditText() {
        return messageContent;
    }

    /**
     * Trimmed text of the compose box, or an empty string before the view exists; refreshes pass
     * it back in to keep typed text.
     */
    public String getContent() {
        if (messageContent != null) {
            return messageContent.getEditableText().toString().trim();
        }

        return "";
    }

    /**
     * Null is ignored. Text equal to the box's trimmed contents is left alone, so a refresh with
     * the current text keeps surrounding spaces and the cursor. After a rewrite the cursor moves
     * to the end.
     */
    public void setContent(String content) {
        if (content != null) {
            boolean equalContent = content.contentEquals(getContent());

            MASCLog.w(this, "setContent content:" + content + "|equalContent:" + equalContent + "***");

            if (!equalContent) {
                messageContent.setText(content);

                if (content.length() > 0) {
                    messageContent.setSelection(content.length());
                }
            }
        }
    }

    /**
     * Also removes any attachment icon and drops the cached smsObject, so the next send rebuilds
     * the addresses; audioFile is left as it is.
     */
    public void clearMessage() {
        MASCLog.w(this, "clearMessage");

        if (messageContent != null) {
            messageContent.setText("");
            messageContent.setCompoundDrawables(null, null, null, null);
        }

        smsObject = null;
    }

    /**
     * The file is stored even when null or missing, but the attachment icon is shown only for a
     * file that exists on disk.
     */
    public void setAudioFile(File file) {
        MASCLog.w(this, "setAudioFile audioFile:" + (file != null ? file.getName() : "AudioNULL") + "***");

        this.audioFile = file;

        if (getActivity() != null && getActivity().getResources() != null && file != null && file.exists()) {
            Drawable drawable = getActivity().getResources().getDrawable(R.mipmap.ic_action_attachment);

            messageContent.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        } else {
            messageContent.setCompoundDrawables(null, null, null, null);
        }
    }

    public File getAudioFile() {
        return audioFile;
    }

    /**
     * Deletes the file from storage, not only the reference; the icon is cleared only when an
     * existing file was deleted.
     */
    public void clearAudioFile() {
        MASCLog.w(this, "clearAudioFile");

        if (audioFile != null && audioFile.exists()) {
            audioFile.delete();

            messageContent.setCompoundDrawables(null, null, null, null);
        }

        audioFile = null;
    }

    /**
     * Invalid content falls back to the compose box text. When data is a valid map, its url and
     * name become a single media entry of type 1. With audioFile set the message goes out through
     * onSendAudio, otherwise through onSendSMS; nothing is sent without a listener. Neither the
     * compose box nor the cache is cleared here.
     */
    public void sendSMS(String content, JSONObjectWrapper data) {
        if (!FormatUtility.isValid(content)) {
            content = getContent();
        }

        MASCLog.w(this, "sendSMS content:" + content + "|galleryItem:" + (data != null ? data.toString() : "NULL") + "***");

        // Send SMS Message
        if (listener != null) {
            try {
                JSONObjectWrapper object = getSmsObject(content);

                if (object != null && JSONObjectWrapper.isValid(data)) {
                    String url = data.get("url", "");
                    String name = data.get("name", "");

                    JSONObjectWrapper filenameObject = new JSONObjectWrapper();

                    filenameObject.put("url", url);
                    filenameObject.put("mediaType", 1);
                    filenameObject.put("name", name);

                    JSONArrayWrapper mediaArray = new JSONArrayWrapper();

                    mediaArray.put(filenameObject);

                    object.put("media", mediaArray);
                }

                Message message = new Message(object, 1);

                if (audioFile != null) {
                    listener.onSendAudio(audioFile, message);
                } else {
                    listener.onSendSMS(message);
                }
            } catch (JSONException exception) {
                MASCLog.print(getActivity(), exception);
            }
        }
    }

    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");

        if (listener != null) {
            // This only asks the host to refresh; nothing here stops the spinner, which
            // dismissRefreshLayout does.
            listener.onHubThreadRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // The keyboard stays up for the attachment and send buttons so typing can continue; every
        // other click hides it.
        if (id != R.id.messageShowAttachmentButton && id != R.id.messageSendButton) {
            ViewUtility.hideSoftKeyboard(getActivity());
        }

        MASCLog.w(this, "onClick id:" + id + "***");

        ContentManager contentManager = null;

        if (getActivity() != null && getActivity().getApplication() != null) {
            contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
        }

        // Every action below needs the hub row, so when it cannot be loaded no button does
        // anything.
        Cursor cursorHub = null;

        if (contentManager != null) {
            cursorHub = contentManager.selectHub(hubId);
        }

        // Get Hub Data
        if (cursorHub != null && cursorHub.getCount() > 0) {
            cursorHub.moveToFirst();

            long contactId = cursorHub.getLong(cursorHub.getColumnIndex("contactID"));
            String hubAddress = cursorHub.getString(cursorHub.getColumnIndex("communicationAddress"));

            switch (id) {
                // A pull starts the spinner by itself but a button tap does not, so it is started
                // here before the same refresh runs.
                case R.id.hubHeaderRefreshButton:
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(true);
                    }

                    onRefresh();

                    break;
                case R.id.hubHeaderAddContactButton:
                    if (listener != null) {
                        // The two fixed support addresses cannot be added as contacts.
                        if(!hubAddress.trim().contentEquals("MASCBOT") && !hubAddress.trim().contentEquals("MASC Support")){
                            listener.onHubAddToContacts(view, hubAddress);
                        }
                    }

                    break;
                case R.id.hubHeaderViewContactButton:
                    if (listener != null) {
                        listener.onContactView(contactId);
                    }

                    break;
                case R.id.hubHeaderCallButton:
                    // A known contact is called by id. Otherwise a phone-like formatted address is
                    // stripped of spaces, plus signs, parentheses, dashes and dots and called as a
                    // number, so (555) 010-0199 becomes 5550100199.
                    if (listener != null && contactId > 0) {
                        listener.onCall(contactId);
                    } else if (listener != null && formattedHubAddress != null && (formattedHubAddress.matches("[+0-9]+") || formattedHubAddress.matches("[ +0-9)(-.]{10,16}"))) {
                        String number = formattedHubAddress.replaceAll("[ +(-.)]", "");

                        listener.onCall(number);
                    }

                    break;
                case R.id.hubHeaderDeleteThreadItemsButton:
                    if (listener != null) {
                        listener.onHubThreadShowDeleteCheckboxes();
                    }

                    break;
                case R.id.hubHeaderEmailButton:
                    if (listener != null) {
                        if (isEmailOnlyThread() && hubAddress.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}")) {
                            listener.onEmail(hubAddress);
                        } else {
                            listener.onEmail(contactId);
                        }
                    }

                    break;
                // The close button leaves selection mode, because refreshAdapter() passes
                // showCheckboxes false.
                case R.id.headerRightButton1:
                    refreshAdapter();

                    break;
                case R.id.headerRightButton2:
                    // Select All Adapter Items
                    final HubThreadAdapter adapter = (HubThreadAdapter) listview.getAdapter();

                    // Each tap flips between selecting and clearing all items; the redraw is
                    // delayed 50 ms.
                    selectedAll = !selectedAll;

                    adapter.selectAll(selectedAll);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    }, 50);

                    break;
                case R.id.headerRightButton3:
                    // Copy Checked Items To Clipboard
                    if (listener != null) {
                        // The listener copies the checked items and returns how many; the toast
                        // uses the plural for more than one. Selection is cleared only when
                        // something was copied, but refreshAdapter leaves selection mode either
                        // way.
                        int items = listener.onHubThreadCopyToClipboardCheckedItems();

                        if (items > 0) {
                            String notification = "Message" + ((items > 1) ? "s" : "") + " copied to clipboard.";

                            ViewUtility.showToast(getActivity(), notification, true);

                            final HubThreadAdapter threadAdapter = (HubThreadAdapter) listview.getAdapter();

                            threadAdapter.selectAll(false);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    threadAdapter.notifyDataSetChanged();
                                }
                            }, 50);
                        }

                        refreshAdapter();
                    }

                    break;
                case R.id.headerRightButton4:
                    // Delete Checked Items From Database
                    if (listener != null) {
                        // Deletion itself is left to the listener, which is given the hub id.
                        listener.onHubThreadDeleteCheckedItems(hubId);
                    }

                    break;
                case R.id.messageShowAttachmentButton:
                    // Show Emoji or File Attachment Options
                    if (listener != null) {
                        listener.onShowAttachment(view);
                    }

                    break;
                case R.id.messageSendButton:
                    // Send SMS Message
                    sendSMS(null, null);

                    break;
                // In an email-only hub that has thread rows, tapping the box opens a mail compose
                // preview for the last row's thread id instead of the keyboard.
                case R.id.messageContent:
                    Cursor cursor = null;

                    if (contentManager != null) {
                        cursor = contentManager.selectAllThreads(hubId, SharedPreferencesWrapper.getHubDisplayType(getActivity()));
                    }

                    // Check for "Email Only" Thread
                    if (isEmailOnlyThread() && listener != null && cursor != null && cursor.getCount() > 0) {
                        cursor.moveToLast();

                        long threadId = cursor.getLong(cursor.getColumnIndex("threadid"));

                        listener.onComposeMailPreview(threadId);
                    } else {
                        ViewUtility.showSoftKeyboard(getActivity());
                    }

                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    break;
                default:
                    break;
            }
        }

        if (cursorHub != null && !cursorHub.isClosed()) {
            cursorHub.close();
        }
    }

    /**
     * The row id is a thread id, used to load that single row. Type 1 rows with media open the
     * first media item, type 3 rows open a mail preview, and type 1 rows with status 4 and
     * direction 2 are resent. Other rows only hide the keyboard. A JSON parse failure is logged.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            ViewUtility.hideSoftKeyboard(getActivity());

            ContentManager contentManager = null;

            if (getActivity() != null && getActivity().getApplication() != null) {
                contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
            }

            Cursor cursor = null;

            if (contentManager != null) {
                cursor = contentManager.selectThread(id);
            }

            MASCLog.w(this, "onItemClick position:" + position + "|threadId:" + id + "|cursorCount:" + (cursor != null ? cursor.getCount() : "NULL") + "***");

            // Get Database Cursor of Clicked Thread Item.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                long threadLocalId = cursor.getLong(cursor.getColumnIndex("_id"));
                String from = cursor.getString(cursor.getColumnIndex("fromColumn"));
                String to = cursor.getString(cursor.getColumnIndex("toColumn"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                int status = cursor.getInt(cursor.getColumnIndex("status"));
                int direction = cursor.getInt(cursor.getColumnIndex("direction"));
                String entryDate = cursor.getString(cursor.getColumnIndex("entryDate"));

                JSONArrayWrapper medias = new JSONArrayWrapper(cursor.getString(cursor.getColumnIndex("medias")));
                String fileString = cursor.getString(cursor.getColumnIndex("mediaTemporaryFile"));
                File f = new File(fileString);

                MASCLog.w(this, "onItemClick threadLocalId:" + threadLocalId + "|threadId:" + id + "|from:" + from + "|to:" + to + "|body:" + body + "|type:" + type + "|status:" + status + "|direction:" + direction + "|date:" + entryDate + "|media:" + ((medias == null) ? "NULL" : medias.toString()) + "|fileString:" + fileString + "***");

                // Check for Image Attachment
                if (type == 1 && JSONArrayWrapper.isValid(medias)) {
                    String value = medias.getJSONObjectWrapper(0).get("url", "");

                    MASCLog.w(this, "url:" + (value != null ? value : "NULL") + "***");

                    if (JSONObjectWrapper.isValid(value)) {
                        Bitmap bitmap = ((MascApplication) getActivity().getApplicationContext()).getCachedBitmap(value, 1080);
                        // The file name comes from the URL with .jpg as the default extension. Gif
                        // and video are detected by substring in either letter case, and .3gp and
                        // .mov count as video; video files are looked for in the app's Download
                        // folder instead of the cache directory.
                        String filename = Functions.getFilenameFromUrl(value, ".jpg");
                        boolean gifImage = filename.contains(".gif") || filename.contains(".GIF");
                        boolean isVideoFile = filename.contains(".3gp") || filename.contains(".3GP") || filename.contains(".mov") || filename.contains(".MOV");
                        String redirectingUrlValue = ((MascApplication) getActivity().getApplication()).getRedirectingUrl(value);
                        File file = new File(getActivity().getCacheDir(), filename);

                        if (isVideoFile) {
                            file = new File(Utilities.getAppFolder(getActivity(), "Download"), filename);
                        }

                        MASCLog.w(this, "onItemClick bitmap:" + ((bitmap != null) ? "OK" : "NULL") + "|gifImage:" + gifImage + "|isVideoFile:" + isVideoFile + "|file:" + (file != null && file.exists() ? file.getPath() : "DNE") + "|filename:" + filename + "|redirectingUrlValue:" + redirectingUrlValue + "***");

                        // A downloaded video opens in a player. Otherwise the image dialog opens
                        // when there is anything to show: a gif, a cached bitmap, a cached file or
                        // a redirect URL. A video that is not downloaded yet falls through to the
                        // same check.
                        if (isVideoFile && file != null && file.exists()) {
                            Utilities.openVideoFile(getActivity(), file);
                        } else if (gifImage || bitmap != null || (file != null && file.exists()) || FormatUtility.isValid(redirectingUrlValue)) {
                            ShowImageDialogFragment.show(getActivity(), value, file, (direction == 1));
                        }
                    }
                } else if (listener != null && type == 3) {
                    // Email Thread Item
                    listener.onShowMailPreview(id);
                } else if (listener != null && type == 1 && status == 4 && direction == 2) {
                    // Delete Failed Thread Item before Resending, when Internet is Available
                    if (HardwareUtility.isInternetAvailable(getActivity())) {
                        // The old row is deleted only when online; offline, the resend still goes
                        // to the listener and the old row stays in place.
                        contentManager.deleteThread(id);

                        int topActivitiesStarted = ((MascApplication) getActivity().getApplication()).getTopActivitiesStarted();

                        ViewUtility.showToast(getActivity(), "Resending message...", (topActivitiesStarted > 0));
                    }

                    // The resend reuses the row's local id, thread id, addresses, body, date,
                    // media and temporary file.
                    Message message = new Message(threadLocalId, id, 1, from, to, body, 1, entryDate, medias, f, null, null, null, null, null, null);

                    listener.onSendSMS(message);
                }
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (JSONException exception) {
            MASCLog.print(getActivity(), exception);
        }
    }

    /**
     * Opens selection mode with the pressed row pre-checked; returning true consumes the long
     * press, so no item click follows.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        MASCLog.w(this, "onItemLongClick position:" + position + "|id:" + id + "***");

        ViewUtility.hideSoftKeyboard(getActivity());

        refreshAdapter(getHubId(), 761, true, id, getContent());

        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        MASCLog.i(this, "onScrollStateChanged scrollState:" + scrollState + "***");

        // Any finger scroll or fling hides the keyboard; going idle does nothing.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                break;
            case SCROLL_STATE_FLING:
                ViewUtility.hideSoftKeyboard(getActivity());
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                ViewUtility.hideSoftKeyboard(getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
