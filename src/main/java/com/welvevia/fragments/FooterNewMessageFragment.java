/*
 * Runs the footer for writing a new message: typing in a search field fills a contact list, and a
 * picked row, a finished search or a tap on attach or send turns the search into a Recipient in
 * the list shown above the message box. The message box takes text and emoji, and the emoji popup
 * follows the soft keyboard. On send, the recipients and text become a JSON SMS object, either for
 * one number or for a group, wrapped in a Message and passed to the FooterListener. The host
 * context is that listener, so the sending happens outside this fragment. The recipients list and
 * the views exist only from onViewCreated onward, so most public helpers depend on that step
 * having run.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.emojicon.EmojiconsPopup;
import com.belrifen.dev.emojicon.listeners.OnEmojiconBackspaceClickedListener;
import com.belrifen.dev.emojicon.listeners.OnEmojiconClickedListener;
import com.belrifen.dev.emojicon.listeners.OnSoftKeyboardOpenCloseListener;
import com.belrifen.dev.emojicon.models.Emojicon;
import com.belrifen.dev.emojicon.views.EmojiconEditText;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.DialerNewMessageAdapter;
import com.welvevia.adapters.RecipientsAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.FooterListener;
import com.welvevia.listeners.HeaderListener;
import com.welvevia.models.Message;
import com.welvevia.models.Recipient;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Handles its own clicks, list item clicks, scrolling, search text changes, editor actions, focus
 * changes and RecipientsAdapter removals, so one instance receives every UI event of the footer
 * and shares its fields across all those callbacks.
 */
public class FooterNewMessageFragment extends MASCBaseFragment implements
                                              View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener,
                                              TextWatcher, TextView.OnEditorActionListener, View.OnFocusChangeListener,
                                              RecipientsAdapter.RecipientsListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate; the two places must use the
     * same constants.
     */
    private static final String KEY_DEFAULT_RECIPIENT_NAME = "defaultRecipientName";
    private static final String KEY_DEFAULT_RECIPIENT_NUMBER = "defaultRecipientNumber";
    private static final String KEY_DEFAULT_MESSAGE = "defaultMessage";

    private RelativeLayout header;
    private TextView headerSubtitle;
    private EditText searchEditText;
    private ListView listview, recipientsList;
    private RelativeLayout sendButton, showAttachmentButton;
    private EmojiconEditText messageContent;
    private LinearLayout resipientsLayout;
    private FontAwesomeTextView showAttachmentView;

    /**
     * smsObject holds a built message between getSmsObject and the send methods, which set it back
     * to null after use. contactObject holds the contact last looked up for a recipient number.
     */
    private JSONObjectWrapper smsObject, contactObject;
    /**
     * Created in onViewCreated, so getRecipients returns null before the view exists.
     */
    private ArrayList<Recipient> recipients;
    /**
     * When non-null, sendSMS hands the message to onSendAudio instead of onSendSMS.
     */
    private File audioFile = null;
    private EmojiconsPopup popup;
    private FooterListener listener;
    private HeaderListener headerListener;
    private String defaultRecipientName, defaultRecipientNumber, defaultMessage;
    /**
     * Stores the three defaults as fragment arguments so they are still there when the system
     * recreates the fragment; onCreate trims them and onViewCreated applies them.
     */
    public static FooterNewMessageFragment newInstance(String defaultRecipientName, String defaultRecipientNumber, String defaultMessage) {
        FooterNewMessageFragment fragment = new FooterNewMessageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_DEFAULT_RECIPIENT_NAME, defaultRecipientName);
        args.putString(KEY_DEFAULT_RECIPIENT_NUMBER, defaultRecipientNumber);
        args.putString(KEY_DEFAULT_MESSAGE, defaultMessage);
        fragment.setArguments(args);
        return fragment;
    }
    public FooterNewMessageFragment() {
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        fragmentId = 120;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout() {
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
        // The attaching context is cast to both listener types, so a host that implements only one
        // of them fails here with a ClassCastException.
        headerListener = (HeaderListener) context;
        listener = (FooterListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The "" default covers a missing key, so trim() has a string to work on. If there are
            // no arguments at all, the three fields stay null and later code checks for that.
            defaultRecipientName = bundle.getString(KEY_DEFAULT_RECIPIENT_NAME, "").trim();
            defaultRecipientNumber = bundle.getString(KEY_DEFAULT_RECIPIENT_NUMBER, "").trim();
            defaultMessage = bundle.getString(KEY_DEFAULT_MESSAGE, "").trim();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewgroup, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_footer_new_message, viewgroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View rootView = view.findViewById(R.id.footerNewMessageContainer);

        header = (RelativeLayout) view.findViewById(R.id.footerNewMessageHeader);
        RelativeLayout headerSubtitleButton = (RelativeLayout) view.findViewById(R.id.headerSubtitleButton);
        headerSubtitle = (TextView) view.findViewById(R.id.headerSubtitleText);

        searchEditText = (EditText) view.findViewById(R.id.footerNewMessageSearchEdittext);
        listview = (ListView) view.findViewById(R.id.footerNewMessageList);
        resipientsLayout = (LinearLayout) view.findViewById(R.id.footerNewMessageRecipientslayout);
        recipientsList = (ListView) view.findViewById(R.id.footerNewMessageRecipientsList);
        showAttachmentButton = (RelativeLayout) view.findViewById(R.id.messageShowAttachmentButton);
        sendButton = (RelativeLayout) view.findViewById(R.id.messageSendButton);
        showAttachmentView = (FontAwesomeTextView) view.findViewById(R.id.messageShowAttachment);
        messageContent = (EmojiconEditText) view.findViewById(R.id.messageContent);

        // The title is set only when the host is a TopActivity; otherwise the exception is logged
        // and setup goes on.
        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.new_message_string));
        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }

        setProfileBar();

        headerSubtitleButton.setOnClickListener(this);
        showAttachmentButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
        searchEditText.setOnFocusChangeListener(this);

        listview.setOnItemClickListener(this);
        listview.setOnScrollListener(this);

        recipients = new ArrayList<>();

        MASCLog.w(getActivity(), "defaultRecipientName:" + (defaultRecipientName != null ? defaultRecipientName : "NULL") + "|defaultRecipientNumber:" + (defaultRecipientNumber != null ? defaultRecipientNumber : "NULL") + "***");

        // A default recipient is added when the name is valid or the number is made only of '+'
        // and digits. For example, name "" with "+15551234567" adds a number-only recipient, while
        // a valid name with "555-1234" is added with an empty number, because the hyphen fails the
        // pattern.
        if (FormatUtility.isValid(defaultRecipientName) || (defaultRecipientNumber != null && defaultRecipientNumber.matches("[+0-9]+"))) {
            addRecipient(FormatUtility.isValid(defaultRecipientName) ? defaultRecipientName : "",
                         defaultRecipientNumber != null && defaultRecipientNumber.matches("[+0-9]+") ? defaultRecipientNumber : "");
        }

        // The popup is anchored to the root container so it can sit over the area at the bottom of
        // the footer.
        popup = new EmojiconsPopup(rootView, getActivity());
        popup.setSizeForSoftKeyboard();

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MASCLog.w(getActivity(), "onEmojiconsDismiss");
                hideEmojicons();
            }
        });

        popup.setOnSoftKeyboardOpenCloseListener(new OnSoftKeyboardOpenCloseListener() {
            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
                MASCLog.w(getActivity(), "onEmojiconsKeyboardOpen keyBoardHeight:" + keyBoardHeight + "***");
            }

            @Override
            public void onKeyboardClose() {
                MASCLog.w(getActivity(), "onEmojiconsKeyboardClose popIsShowing:" + popup.isShowing() + "***");
                // Closing the keyboard also dismisses the emoji popup, and the dismiss listener
                // above then calls hideEmojicons to reset the attachment icon.
                if (popup.isShowing())
                    popup.dismiss();
            }
        });

        popup.setOnEmojiconClickedListener(new OnEmojiconClickedListener() {
            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (messageContent == null || emojicon == null) {
                    return;
                }

                // Start is negative when the box has no cursor, so the emoji is appended.
                // Otherwise the selection is replaced; min and max handle a backwards selection,
                // so a selection from 5 to 2 replaces characters 2 to 5.
                int start = messageContent.getSelectionStart();
                int end = messageContent.getSelectionEnd();
                if (start < 0) {
                    messageContent.append(emojicon.getEmoji());
                } else {
                    messageContent.getText().replace(Math.min(start, end),
                                                     Math.max(start, end), emojicon.getEmoji(), 0,
                                                     emojicon.getEmoji().length());
                }
            }
        });

        popup.setOnEmojiconBackspaceClickedListener(new OnEmojiconBackspaceClickedListener() {
            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A synthetic DEL key event makes the edit text delete as a keyboard backspace
                // would, so multi-character emoji are removed by the view's own key handling.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                messageContent.dispatchKeyEvent(event);
            }
        });

        // Applied last, once the emoji listeners are in place; if there were no arguments,
        // defaultMessage is null here.
        messageContent.setText(defaultMessage);
    }

    @Override
    public void onStart() {
        super.onStart();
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

    /**
     * Reuses the existing adapter when there is one and gives it the same list instance, so the
     * fragment and the adapter always work on one shared list.
     */
    private void refreshRecipientsList(ArrayList<Recipient> recipients) {
        if (recipientsList.getAdapter() != null) {
            RecipientsAdapter adapter = ((RecipientsAdapter) recipientsList.getAdapter());
            adapter.setList(recipients);
            adapter.notifyDataSetChanged();
        } else {
            recipientsList.setAdapter(new RecipientsAdapter(getActivity(), this, recipients));
        }
    }

    /**
     * Trims both parts, then checks for a duplicate by comparing the last 10 characters of the
     * numbers. For example, "+15551234567" and "5551234567" both end in "5551234567", so the
     * second one is rejected. Numbers shorter than 10 characters, including the empty number used
     * for "MASCBOT", are never counted as duplicates.
     */
    private void addRecipient(String recipientName, String recipientNumber) {
        MASCLog.w(this, "addRecipient recipientName:" + recipientName + "|recipientNumber:" + recipientNumber + "***");
        Recipient recipient = new Recipient(recipientName.trim(), recipientNumber.trim());
        boolean alreadyAdded = false;
        String newRecipientNumber = recipient.getNumber();

        for (int i = 0; i < recipients.size(); i++) {
            String existingRecipientNumber = recipients.get(i).getNumber();
            // Do not add recipient if the last 10 digits of the new phone number is equal to the last
            // 10 digits of an existing phone number
            if (newRecipientNumber.length() >= 10 && existingRecipientNumber.length() >= 10 && newRecipientNumber.substring(newRecipientNumber.length() - 10).contentEquals(existingRecipientNumber.substring(existingRecipientNumber.length() - 10))) {
                alreadyAdded = true;
                break;
            }
        }

        if (alreadyAdded) {
            // A rejected duplicate only shows a toast. The last argument depends on whether
            // MascApplication counts any started top activities.
            ViewUtility.showToast(getActivity(), Functions.formatCompletePhoneNumber(recipient.getNumber()) + " is already added.", ((MascApplication) getActivity().getApplication()).getTopActivitiesStarted() > 0);
        } else {
            recipients.add(recipient);
            MASCLog.w(this, "Recipient added:" + recipient.getName() + " " + Functions.formatCompletePhoneNumber(recipient.getNumber()) + "***");
        }

        // The recipients area is made visible here and hidden again only in onRecipientRemoved
        // when the list becomes empty.
        if (recipients.size() > 0)
            resipientsLayout.setVisibility(View.VISIBLE);
        refreshRecipientsList(recipients);
        // Clearing the search field calls onTextChanged, which reloads the full contact list into
        // the suggestions.
        searchEditText.setText("");

        // The contact is looked up with the untrimmed recipientNumber argument, and this runs even
        // when the recipient was rejected as a duplicate.
        contactObject = SharedPreferencesWrapper.getContactObject(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity()), recipientNumber);
    }

    /**
     * Commits the search field's text as a recipient. It is called on the search action, on loss
     * of focus, and before attach or send, so text the user typed but never confirmed is still
     * picked up.
     */
    private void getSearchInput(View view) {
        String searchInput = ((EditText) view).getEditableText().toString().trim();
        MASCLog.w(this, "getSearchInput searchInput:" + searchInput + "***");

        // Input that looks like a formatted phone number (10 to 16 characters, such as spaces,
        // '+', digits, parentheses, hyphens and dots) is stripped down to '+' and digits; for
        // example "(555) 123-4567" becomes "5551234567".
        if (searchInput.matches("[ +0-9)(-.]{10,16}")) {
            searchInput = searchInput.replaceAll("[-.() ]", "");
        }

        MASCLog.w(this, "searchInput:" + searchInput + "***");
        // Empty input does nothing. Any other input must be email-shaped, or 10 or more characters
        // of '+' and digits, or the user gets the "Invalid recipient." toast.
        if (FormatUtility.isValid(searchInput)) {

            if (searchInput.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}") || (searchInput.length() >= 10 && searchInput.matches("[+0-9]+"))) {
                ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
                long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
//              Perform a phone number content search
                Cursor cursor = contentManager == null ? null : contentManager.searchContactPhone(getActivity(), accountId, searchInput, 310, false);
//              If there is not result found for phone numbers, perform a search of emails
                if (cursor == null || cursor.getCount() == 0) {
                    if (cursor != null)
                        cursor.close();
                    cursor = contentManager == null ? null : contentManager.searchContactEmail(getActivity(), accountId, searchInput, 310, false);
                }

                // Only the first matching row is used, even if several contacts match.
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String recipientName;
                    String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                    String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                    // Build recipient's name, prioritize nickname but if empty, build name based on first and last names
                    recipientName = nickname.trim().contentEquals("") ? (firstName + " " + lastName) : nickname;
                    addRecipient(recipientName, phoneNumber);
                } else if (!searchInput.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}"))
                    // Only add recipient if it is a valid phone number and not an email address
                    addRecipient("", searchInput);
                // The cursor is closed here whether it came from the phone search or the email
                // search.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            } else {
                ViewUtility.showToast(getActivity(), "Invalid recipient.", ((MascApplication) getActivity().getApplication()).getTopActivitiesStarted() > 0);
            }
        }
    }
    /**
     * Styles the header and subtitle through Functions.setProfileBarColorText; it runs in
     * onViewCreated right after those views are found.
     */
    public void setProfileBar() {
        MASCLog.w(this, "setProfileBar");
        Functions.setProfileBarColorText(getActivity(), header, headerSubtitle, null);
    }
    /**
     * Returns the contact set by the latest addRecipient or getSmsObject call, or null if neither
     * has run.
     */
    public JSONObjectWrapper getContactObject() {
        return contactObject;
    }
    public ArrayList<Recipient> getRecipients() {
        return recipients;
    }
    /**
     * Empties the shared list in place and refreshes the adapter; the recipients area's visibility
     * is left unchanged.
     */
    public void clearRecipients()
    {
        recipients.clear();
        refreshRecipientsList(recipients);
    }
    /**
     * Both emoji queries return false before onViewCreated has created the popup.
     */
    public boolean isEmojiconsShown() {
        MASCLog.w(this, "isEmojiconsShown");
        boolean flag = popup != null && popup.isShowing();
        return flag;
    }
    public boolean isEmojiconsKeyboardOpen() {
        MASCLog.w(this, "isEmojiconsKeyboardOpen");
        boolean flag = popup != null && popup.isKeyBoardOpen();
        return flag;
    }
    /**
     * Switches the attachment icon to the keyboard glyph even when the popup is already showing.
     * The popup is shown at once when the keyboard is open and through showAtBottomPending when it
     * is closed.
     */
    public void showEmojicons() {
        MASCLog.w(this, "showEmojicons");
        showAttachmentView.setText(R.string.fa_keyboard);

        if (popup != null && !popup.isShowing() && popup.isKeyBoardOpen())
            popup.showAtBottom();
        else if (popup != null && !popup.isShowing() && !popup.isKeyBoardOpen()) {
	        popup.showAtBottomPending();
        }
    }
    /**
     * Puts the paperclip glyph back and dismisses the popup if it is showing. The popup's dismiss
     * listener also calls this method, so the icon is reset however the popup was closed.
     */
    public void hideEmojicons() {
        MASCLog.w(this, "hideEmojicons");
        showAttachmentView.setText(R.string.fa_paperclip);

        if (popup != null && popup.isShowing())
            popup.dismiss();
    }
    public RelativeLayout getShowAttachmentButton() {
        return showAttachmentButton;
    }
    public RelativeLayout getSendButton() {
        return sendButton;
    }
    /**
     * Sending is turned off by removing the click listener, so taps stop reaching onClick; the
     * view's enabled state is left unchanged.
     */
    public void enableSendButton(boolean sendable) {
        MASCLog.w(getActivity(), "enableSendButton enabled:" + sendable + "***");
        if (sendButton != null)
            if (sendable)
                sendButton.setOnClickListener(this);
            else {
                sendButton.setOnClickListener(null);
            }
    }
    public EmojiconEditText getEmojiconEditText() {
        return messageContent;
    }
    /**
     * Returns the trimmed text, or "" when the view has not been created or has no editable text.
     */
    public String getContent() {
        if (messageContent == null) {
            return "";
        }
        if (messageContent.getEditableText() == null) {
            return "";
        }

        if (messageContent.getEditableText().toString() == null) {
            return "";
        }
        return messageContent.getEditableText().toString().trim();
    }
    public void setContent(String content) {
        MASCLog.w(this, "setContent content:" + (content != null ? content : "NULL") + "***");
        if (messageContent != null)
            messageContent.setText(content);
    }
    /**
     * Removes the attachment drawable along with the text; the audioFile field itself is left set.
     */
    public void clearMessage() {
        MASCLog.w(this, "clearMessage");
        if (messageContent != null) {
            messageContent.setText("");
            messageContent.setCompoundDrawables(null, null, null, null);
        }
    }
    /**
     * The file is stored even when it is null or missing, but the attachment icon appears only for
     * a file that exists. sendSMS checks just for non-null, so a stored missing file still goes
     * through onSendAudio.
     */
    public void setAudioFile(File file) {
        MASCLog.w(this, "setAudioFile audioFile:" + (file != null ? file.getName() : "AudioNULL") + "***");
        audioFile = file;

        if (audioFile != null && audioFile.exists()) {
            Drawable img = getActivity().getResources().getDrawable(R.mipmap.ic_action_attachment);

            messageContent.setCompoundDrawablesWithIntrinsicBounds(img, null, null, null);
        } else
            messageContent.setCompoundDrawables(null, null, null, null);
    }
    public File getAudioFile() {
        return audioFile;
    }
    /**
     * Deletes the file from storage when it exists and always forgets the reference afterward.
     */
    public void clearAudioFile() {
        MASCLog.w(this, "clearAudioFile");
        if (audioFile != null && audioFile.exists()) {
            audioFile.delete();
            messageContent.setCompoundDrawables(null, null, null, null);
        }
        audioFile = null;
    }

    public JSONObjectWrapper getSmsObject(String phoneNumber, String content) {
        try {
            // Reuse an existing sms object, only updating its destination and message
            if (smsObject != null) {
                smsObject.put("destinationNumber", phoneNumber);
                smsObject.put("message", content);
                return smsObject;
            } else {
                contactObject = SharedPreferencesWrapper.getContactObject(getActivity(), SharedPreferencesWrapper.getSessionAccountId(getActivity()), phoneNumber);
                if (!JSONObjectWrapper.isValid(contactObject)) {
                    JSONObjectWrapper number = new JSONObjectWrapper();
                    number.put("number", phoneNumber);
                    number.put("description", "Home");
                    JSONArrayWrapper jsonArray = new JSONArrayWrapper();
                    jsonArray.put(number);

                    contactObject = new JSONObjectWrapper();
                    contactObject.put("phone", jsonArray);
                }

                String originatingNumber = Functions.getProfileNumber(getActivity(), phoneNumber);
                String nowDate = FormatUtility.getFormattedDate(System.currentTimeMillis(), "MM/dd/yyyy");

                smsObject = new JSONObjectWrapper();
                smsObject.put("id", 0);
                smsObject.put("originatingNumber", originatingNumber);
                smsObject.put("destinationNumber", phoneNumber);
                smsObject.put("message", content);
                smsObject.put("status", 2);
                smsObject.put("date", nowDate);
                MASCLog.w(this, "getSmsObject smsObject:" + smsObject + "***");
                return smsObject;
            }
        } catch (JSONException e) {
            MASCLog.print(getActivity(), e);
            return null;
        }
    }

    /**
     * A blank content falls back to the message box text. The media array is always set, holding
     * one entry for a valid gallery item and empty otherwise. Nothing is built when there is no
     * listener.
     */
    public void sendSMS(String phoneNumber, String content, JSONObjectWrapper galleryItem) {
        if (!FormatUtility.isValid(content)) {
            content = getContent();
        }
        MASCLog.w(this, "sendSMS content:" + content + "|galleryItem:" + (galleryItem != null ? galleryItem.toString() : "NULL") + "***");
        if (listener != null) {
            try {
                JSONObjectWrapper object = getSmsObject(phoneNumber, content);
                if (JSONObjectWrapper.isValid(galleryItem)) {
                    String url = galleryItem.get("url", "");
                    String name = galleryItem.get("name", "");
                    JSONObjectWrapper media = new JSONObjectWrapper();
                    media.put("url", url);
                    media.put("mediaType", 1);
                    media.put("name", name);
                    JSONArrayWrapper jsonArray = new JSONArrayWrapper();
                    jsonArray.put(media);
                    object.put("media", jsonArray);
                } else
                    object.put("media", new JSONArrayWrapper());

                Message message = new Message(object, 1);
                // Cleared once the Message is built, so the next send builds a new object with a
                // fresh date and contact lookup instead of reusing this one.
                smsObject = null;
                if (audioFile != null)
                    listener.onSendAudio(audioFile, message);
	            else
                    listener.onSendSMS(message);
            } catch (JSONException e) {
                MASCLog.print(getActivity(), e);
            }
        }
    }
    /**
     * Gathers every recipient's number into one JSON array that goes out with a single message
     * whose destination is empty. Unlike sendSMS, it returns without sending when the content is
     * still blank after the fallback, and it takes no notice of an attached audio file.
     */
    public void sendGroupSMS(ArrayList<Recipient> mRecipients, String content, JSONObjectWrapper galleryItem) {
        if (!FormatUtility.isValid(content)) {
            content = getContent();
        }
        JSONArrayWrapper jsonArray = new JSONArrayWrapper();
        if (mRecipients != null)
            for (Recipient recipient : mRecipients) {
                jsonArray.put(recipient.getNumber());
            }

        MASCLog.w(this, "sendGroupSMS content:" + content + "|phoneNumbersArray:" + jsonArray.toString() + "|galleryItem:" + (galleryItem != null ? galleryItem.toString() : "NULL") + "***");
        if (!FormatUtility.isValid(content) || listener == null) {
            return;
        }

        try {
            smsObject = getSmsObject("", content);
            if (JSONObjectWrapper.isValid(galleryItem)) {
                String url = galleryItem.get("url", "");
                String name = galleryItem.get("name", "");
                JSONObjectWrapper media = new JSONObjectWrapper();
                media.put("url", url);
                media.put("mediaType", 1);
                media.put("name", name);
                JSONArrayWrapper mediaArray = new JSONArrayWrapper();
                mediaArray.put(media);
                smsObject.put("media", mediaArray);
            } else {
                smsObject.put("media", new JSONArrayWrapper());
            }
            Message message = new Message(smsObject, 1);
            smsObject = null;
            listener.onSendGroupSMS(message, jsonArray);
        } catch (JSONException e) {
            MASCLog.print(getActivity(), e);
        }
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden for every click except attach and send, so typing in the message
        // box is not interrupted by those two buttons.
        int id = view.getId();
        if (id != R.id.messageShowAttachmentButton && id != R.id.messageSendButton)
            ViewUtility.hideSoftKeyboard(getActivity());
        switch (id) {
            case R.id.headerSubtitleButton:
                if (headerListener != null) 
                    headerListener.onHeaderShowNumbers();
                break;
            case R.id.messageShowAttachmentButton:
                if (listener != null) {
                    // Pending search text becomes a recipient before the attachment UI opens.
                    getSearchInput(searchEditText);
                    listener.onShowAttachment(view);
                }
                break;
            case R.id.messageSendButton:
                // The typed search text is committed first, so the recipient count below includes
                // it.
                getSearchInput(searchEditText);
                // More than one recipient goes through sendGroupSMS and exactly one through
                // sendSMS. A recipient named "MASCBOT" is sent with "MASCBOT" as the destination,
                // because its stored number is empty; with no recipients, nothing is sent.
                if (recipients != null && recipients.size() > 1)
                    sendGroupSMS(recipients, getContent(), null);
                else if (recipients != null && recipients.size() > 0) {
                    if (recipients.get(0).getName().contentEquals("MASCBOT"))
                        sendSMS("MASCBOT", getContent(), null);
                    else
                        sendSMS(recipients.get(0).getNumber(), getContent(), null);
                }
                break;
        }
    }

    /**
     * A positive row id is looked up as a phone number in the content database and added as a
     * recipient. Other ids are checked against the adapter's own cursor row, and only rows marked
     * internal or named "MASCBOT" add the "MASCBOT" recipient; every other row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parentAdapterView, View view, int position, long id) {
        MASCLog.w(this, "onItemClick position:" + position + "|id:" + id + "***");
        ViewUtility.hideSoftKeyboard(getActivity());

        if (id > 0) {
            ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
            Cursor cursor = contentManager == null ? null : contentManager.selectPhoneNumber(id);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                String recipientName;
                String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                // Build recipient's name, prioritize nickname but if empty, build name based on first and last names
                recipientName = nickname.contentEquals("") ? (firstName + " " + lastName) : nickname;
                addRecipient(recipientName, phoneNumber);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } else {
            if (listview.getAdapter() != null) {
                Cursor cursor = ((DialerNewMessageAdapter) listview.getAdapter()).getCursor();
                // The adapter's own cursor is only read here; the adapter keeps it open.
                if (cursor != null && position < cursor.getCount()) {
                    cursor.moveToPosition(position);
                    // Boolean.valueOf gives true only for the text "true", ignoring case, so any
                    // other stored value counts as not internal.
                    boolean isInternal = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("internal")));
                    String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                    String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                    String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                    if (isInternal || lastName.contentEquals("MASCBOT") || firstName.contentEquals("MASCBOT") || nickname.contentEquals("MASCBOT")) {
                        addRecipient("MASCBOT", "");
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        MASCLog.i(this, "onScrollStateChanged scrollState:" + scrollState + "***");
        // Both a fling and a touch scroll hide the keyboard, so the list can be browsed without
        // the keyboard covering it; reaching idle does nothing.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                ViewUtility.hideSoftKeyboard(getActivity());
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                ViewUtility.hideSoftKeyboard(getActivity());
                break;
        }
    }
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    /**
     * Runs a database query on every change to the search field, including the clear done by
     * addRecipient. A non-empty filter searches phone numbers; empty text loads all contacts of
     * the session account.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        MASCLog.w(this,
                "onTextChanged charSequenceLength:" + (charSequence != null ? charSequence.length() : "NULL")
                        + "|charSequence:" + (charSequence != null ? charSequence.toString() : "NULL") + "***");

        if (charSequence == null) {
            return;
        }
        String filter = charSequence.toString().trim();
        long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
        ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();

        Cursor cursor;
        if (FormatUtility.isValid(filter)) {
//          Get phone numbers list based on search filter
            cursor = contentManager == null ? null : contentManager.searchContactPhone(getActivity(), accountId, filter, 310, false);
        } else
//          Display full list of contacts from the database if filter is null or empty
            cursor = contentManager == null ? null : contentManager.selectContact(accountId, -1);

        MASCLog.w(this, "onTextChanged cursorCount:" + (cursor != null ? cursor.getCount() : "NULL") + "***");

        // Update adapter for auto populated contacts list
        if (listview.getAdapter() != null) {
            DialerNewMessageAdapter adapter = (DialerNewMessageAdapter) listview.getAdapter();
            adapter.setCursor(cursor);
            adapter.notifyDataSetChanged();
        } else {
            listview.setAdapter(new DialerNewMessageAdapter(getActivity(), cursor));
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Hides the keyboard and always returns true, so every editor action is consumed. Only the
     * search action from the search field commits its text as a recipient.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        ViewUtility.hideSoftKeyboard(getActivity());

        if (actionId == EditorInfo.IME_ACTION_SEARCH && view.getId() == R.id.footerNewMessageSearchEdittext) {
            getSearchInput(view);
        }

        return true;
    }

    /**
     * Losing focus on the search field commits its text, so moving to the message box adds the
     * typed recipient.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        MASCLog.w(this, "onFocusChange hasFocus:" + hasFocus + "***");
        if (view.getId() == R.id.footerNewMessageSearchEdittext && !hasFocus)
            getSearchInput(view);
    }

    /**
     * Removes the given recipient from the shared list and refreshes the adapter. When the list
     * becomes empty, the recipients area is also hidden, the reverse of the show in addRecipient.
     */
    @Override
    public void onRecipientRemoved(Recipient recipient) {
        MASCLog.w(this, "onRecipientRemoved recipient:" + recipient.getName() + "," + recipient.getNumber() + "***");
        recipients.remove(recipient);

        if (recipients.size() == 0) {
            refreshRecipientsList(recipients);
            resipientsLayout.setVisibility(View.GONE);
        } else
            refreshRecipientsList(recipients);
    }
}
