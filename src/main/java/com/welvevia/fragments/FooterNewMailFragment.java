/*
 * A compose screen for a new email with To, Subject and Body fields, plus two attachment lists:
 * local files and gallery item ids. Factory arguments prefill the recipient and subject, and can
 * preload one gallery attachment. The attachment lists are made in onStart and kept on the
 * fragment, so they survive stop and start. Attachments are added through the setAttachment
 * overloads and removed by adapter callbacks, and every change redraws the matching list. The To
 * field suggests addresses from the contact email search in onFilter. The send button builds a
 * Message from the fields and passes it, with both lists, to the FooterListener.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrifen.dev.adapters.AutoCompleteAdapter;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.MailFileAttachmentsAdapter;
import com.welvevia.adapters.MailGalleryAttachmentsAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.listeners.FooterListener;
import com.welvevia.listeners.FooterNewMailAttachmentsListener;
import com.welvevia.models.Message;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class FooterNewMailFragment extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, FooterNewMailAttachmentsListener, AutoCompleteAdapter.AutoCompleteAdapterListener {

    private static final String KEY_TO_EMAIL = "toEmail";
    private static final String KEY_SUBJECT = "subject";
    private static final String KEY_GALLERY_ID = "galleryId";
    private static final String KEY_SUPPORT_EMAIL = "supportEmail";

    private FooterListener listener;

    private SwipeRefreshLayout refreshLayout;
    private ScrollView scrollView;

    private TextView centerTextView;

    private AutoCompleteTextView toField;
    private EditText subjectField;
    private EditText bodyField;

    private ArrayList<File> fileAttachments;
    private ListView fileAttachmentsListview;
    private ArrayList<Long> galleryAttachments;
    private GridView galleryAttachmentsGridview;

    private LinearLayout fileAttachmentsLayout;
    private LinearLayout galleryAttachmentsLayout;

    private AutoCompleteAdapter adapter;

    private String toEmail;
    private String subject;
    private long galleryId;
    private boolean supportEmail;

    public FooterNewMailFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the prefill values in the argument Bundle so onCreate can read them back whenever the
     * fragment is created. A galleryId above 0 asks for that gallery item to be attached on the
     * first start.
     */
    public static FooterNewMailFragment newInstance(String toEmail, String subject, long galleryId, boolean supportEmail) {

        FooterNewMailFragment fragment = new FooterNewMailFragment();

        Bundle bundle = new Bundle();
        bundle.putString(KEY_TO_EMAIL, toEmail);
        bundle.putString(KEY_SUBJECT, subject);
        bundle.putLong(KEY_GALLERY_ID, galleryId);
        bundle.putBoolean(KEY_SUPPORT_EMAIL, supportEmail);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Abstract method override
     */

    @Override
    protected void sendGoogleAnalyticsTracker() {

        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId() {
        // Sets the id this fragment reports through its base class.
        fragmentId = 122;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout() {
        MASCLog.w(this, "showRefreshLayout");

        if (refreshLayout != null) {
            // Posting the call to the view applies it after any layout pass still pending. The
            // method returns true as soon as the layout exists, before the spinner shows.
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
            // Returns false when the view has not been created yet, so callers can tell whether
            // anything was dismissed.
            refreshLayout.setRefreshing(false);

            return true;
        }

        return false;
    }

    /**
     * Lifecycle override
     */

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The hosting context must implement FooterListener, or this cast throws
        // ClassCastException.
        listener = (FooterListener)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // Both string arguments are trimmed once here. onStart then checks them with
            // FormatUtility before filling the fields.
            toEmail = bundle.getString(KEY_TO_EMAIL).trim();
            subject = bundle.getString(KEY_SUBJECT).trim();
            galleryId = bundle.getLong(KEY_GALLERY_ID);
            supportEmail = bundle.getBoolean(KEY_SUPPORT_EMAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_footer_new_mail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout  = (SwipeRefreshLayout)view.findViewById(R.id.footerNewMailRefreshLayout);
        scrollView = (ScrollView)view.findViewById(R.id.footerNewMailScrollView);

        centerTextView = (TextView)view.findViewById(R.id.headerCenterText);
        RelativeLayout leftRelativeLayout = (RelativeLayout)view.findViewById(R.id.headerLeftButton1);
        RelativeLayout rightRelativeLayout = (RelativeLayout)view.findViewById(R.id.headerRightButton1);
        RelativeLayout attachRelativeLayout = (RelativeLayout)view.findViewById(R.id.footerNewMailAttachButton);

        FontAwesomeTextView leftFontAwesomeTextView = (FontAwesomeTextView)view.findViewById(R.id.headerLeftText1);
        FontAwesomeTextView rightFontAwesomeTextView = (FontAwesomeTextView)view.findViewById(R.id.headerRightText1);

        toField = (AutoCompleteTextView)view.findViewById(R.id.footerNewMailTofield);
        subjectField = (EditText)view.findViewById(R.id.footerNewMailSubjectfield);
        bodyField = (EditText)view.findViewById(R.id.footerNewMailBodyfield);

        fileAttachmentsListview = (ListView)view.findViewById(R.id.footerNewMailFileAttachmentsList);
        galleryAttachmentsGridview = (GridView)view.findViewById(R.id.footerNewMailGalleryAttachmentsGrid);

        fileAttachmentsLayout = (LinearLayout)view.findViewById(R.id.footerNewMailFileAttachmentsLayout);
        galleryAttachmentsLayout = (LinearLayout)view.findViewById(R.id.footerNewMailGalleryAttachmentsLayout);

        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.compose_new_email_string));

        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }

        centerTextView.setVisibility(View.VISIBLE);
        leftRelativeLayout.setVisibility(View.VISIBLE);
        rightRelativeLayout.setVisibility(View.VISIBLE);
        leftFontAwesomeTextView.setText(R.string.fa_close_remove);
        rightFontAwesomeTextView.setText(R.string.fa_send);
        // Shrinks the send icon by 22 pixels and adds 12 pixels of top and bottom padding to its
        // button, measured from the current values.
        rightFontAwesomeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightFontAwesomeTextView.getTextSize() - 22);
        rightRelativeLayout.setPadding(rightRelativeLayout.getPaddingLeft(), rightRelativeLayout.getPaddingTop() + 12, rightRelativeLayout.getPaddingRight(), rightRelativeLayout.getPaddingBottom() + 12);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        // Swipe-to-refresh is turned off. The spinner appears only through showRefreshLayout.
        refreshLayout.setEnabled(false);

        leftRelativeLayout.setOnClickListener(this);
        rightRelativeLayout.setOnClickListener(this);
        attachRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The header shows the account's first address, or nothing when none is stored.
        centerTextView.setText(getFromField());

        if (FormatUtility.isValid(toEmail)) {
            toField.setText(toEmail);
        }

        if (FormatUtility.isValid(subject)) {
            subjectField.setText(subject);
        }

        // Both attachment lists are created on the first start and kept afterwards, so attachments
        // added earlier remain when the fragment stops and starts again.
        if (fileAttachments == null) {
            fileAttachments = new ArrayList<File>();
        }
        refreshFilesAdapter(fileAttachments);

        if (galleryAttachments == null) {
            galleryAttachments = new ArrayList<Long>();
        }

        // The preloaded gallery id is added once and then zeroed, so a later onStart does not add
        // it again. The first redraw waits 250 ms.
        if (galleryId > 0) {
            galleryAttachments.add(galleryId);
            galleryId = 0;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshGalleryAdapter(galleryAttachments);
                }
            }, 250);
        } else {
            refreshGalleryAdapter(galleryAttachments);
        }

        // A new suggestion adapter is made on every start. Setting the threshold to 1 lets
        // suggestions appear after the first typed character.
        adapter = new AutoCompleteAdapter(getActivity(), android.R.layout.select_dialog_item, this);
        adapter.setNotifyOnChange(true);

        toField.setThreshold(1);
        toField.setAdapter(adapter);

        // When a subject is already given, focus and the soft keyboard go straight to the body.
        if (FormatUtility.isValidTrim(subject)) {
            bodyField.requestFocus();
            ViewUtility.showSoftKeyboard(getActivity());
        }

        try {
            // Support mode replaces the title set in onViewCreated and hides the sender address.
            if (supportEmail) {
                ((TopActivity)getActivity()).setActionbarTitle(getActivity().getString(R.string.submit_support_string));
                centerTextView.setVisibility(View.GONE);
            }

        } catch (ClassCastException e) {
            MASCLog.print(getActivity(), e);

        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The keyboard is hidden on both detach and destroy, so it does not stay open after the
        // screen is gone.
        ViewUtility.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ViewUtility.hideSoftKeyboard(getActivity());
    }

    /**
     * Local methods
     */

    private void refreshFilesAdapter(ArrayList<File> files) {

        // The file section is shown only when there is at least one file. The adapter is made once
        // and then reused, with each call giving it the list again.
        if (files != null && files.size() > 0) {
            fileAttachmentsLayout.setVisibility(View.VISIBLE);
        } else {
            fileAttachmentsLayout.setVisibility(View.GONE);
        }

        if (fileAttachmentsListview.getAdapter() != null) {
            MailFileAttachmentsAdapter adapter = (MailFileAttachmentsAdapter)fileAttachmentsListview.getAdapter();
            adapter.setFileAttachments(files);
            adapter.notifyDataSetChanged();

        } else {
            fileAttachmentsListview.setAdapter(new MailFileAttachmentsAdapter(getActivity(), this, files));
        }

        // The list's height is reset after every change so it matches the new number of rows.
        fileAttachmentsListview = ViewUtility.setListViewMaximumHeight(fileAttachmentsListview);
    }

    private void refreshGalleryAdapter(final ArrayList<Long> galleryAttachments) {

        // The update is posted to the layout's queue, so it runs after any pending layout and not
        // at once.
        galleryAttachmentsLayout.post(new Runnable() {
            @Override
            public void run() {
                if (galleryAttachments != null && galleryAttachments.size() > 0) {
                    galleryAttachmentsLayout.setVisibility(View.VISIBLE);
                } else {
                    galleryAttachmentsLayout.setVisibility(View.GONE);
                }

                if (galleryAttachmentsGridview.getAdapter() != null) {
                    MailGalleryAttachmentsAdapter adapter = (MailGalleryAttachmentsAdapter)galleryAttachmentsGridview.getAdapter();
                    adapter.setGalleryAttachments(galleryAttachments);
                    adapter.notifyDataSetChanged();

                } else {
                    galleryAttachmentsGridview.setAdapter(new MailGalleryAttachmentsAdapter(getActivity(), FooterNewMailFragment.this, galleryAttachments));
                }

                // The grid's height is capped only when it holds more than 3 items.
                if (galleryAttachments.size() > 3) {
                    galleryAttachmentsGridview = ViewUtility.setGridViewMaximumHeight(galleryAttachmentsGridview);
                }
            }
        });
    }

    private void sendMail(ArrayList<File> fileAttachments, ArrayList<Long> galleryAttachments) {

        if (listener != null) {

            // The To text is saved into toEmail before the mail object is built.
            this.toEmail = getToField();

            JSONObjectWrapper obj = getMailObject();
            // If getMailObject hit a JSONException, obj is null at this point.
            Message message = new Message(obj, 3);

            listener.onSendMail(message, fileAttachments, galleryAttachments, supportEmail);
        }
    }

    /**
     * Getters and setters
     */

    public JSONObjectWrapper getMailObject() {

        // All four values are read from the fields at call time. To, subject and body are trimmed,
        // and the sender is the first stored account address.
        try {

            JSONObjectWrapper obj = new JSONObjectWrapper();
            obj.put("from", getFromField());
            obj.put("to", getToField());
            obj.put("subject", getSubject());
            obj.put("body", getBody());

            return obj;

        } catch (JSONException e) {
            MASCLog.print(getActivity(), e);

            return null;
        }
    }

    public String getFromField() {
        ArrayList<String> addresses = SharedPreferencesWrapper.getAccountMASCEmailAddressesList(getActivity());

        // Returns the first stored address, or an empty string when the list is missing or empty.
        if (addresses != null && addresses.size() > 0) {
            return addresses.get(0);
        }

        return "";
    }

    public String getToField() {

        return toField.getEditableText().toString().trim();
    }

    public String getSubject() {

        return subjectField.getEditableText().toString().trim();
    }

    public String getBody() {

        return bodyField.getEditableText().toString().trim();
    }

    public ArrayList<File> getFileAttachments() {

        return fileAttachments;
    }

    public ArrayList<Long> getGalleryAttachments() {

        return galleryAttachments;
    }

    /**
     * Calls clear() on both attachment lists, so it needs onStart to have created them first. The
     * lists on screen are not redrawn here.
     */
    public void clearAll() {
        toField.setText("");
        subjectField.setText("");
        bodyField.setText("");
        fileAttachments.clear();
        galleryAttachments.clear();
    }

    public void setAttachment(File attachmentFile) {
        // The log shows the path only when the file exists; otherwise it shows "DNE".
        MASCLog.w(this, "setAttachment attachmentFile:" + (attachmentFile != null && attachmentFile.exists() ? attachmentFile.getPath() : "DNE") + "***");

        if (attachmentFile != null) {
            // This needs fileAttachments, which onStart creates. After the list redraws, the
            // scroll view moves to the bottom 250 ms later so the new item can be seen.
            fileAttachments.add(attachmentFile);
            refreshFilesAdapter(fileAttachments);

            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 250);
        }
    }

    public void setAttachment(long galleryId) {
        MASCLog.w(this, "setAttachment galleryId:" + galleryId + "***");

        // Unlike the file overload, this one creates the gallery list when it is missing. Ids of 0
        // or below are ignored.
        if (galleryAttachments == null) {
            galleryAttachments = new ArrayList<Long>();
        }

        if (galleryId > 0) {
            galleryAttachments.add(galleryId);
            refreshGalleryAdapter(galleryAttachments);

            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 250);
        }
    }

    /**
     * Callback methods override
     */

    @Override
    public void onRefresh() {
        MASCLog.w(this, "onRefresh");

        // With swipe refresh turned off this is reached only if refreshing is started in code. It
        // simply stops the spinner.
        dismissRefreshLayout();
    }

    @Override
    public void onClick(View view) {
        // The keyboard is hidden before any button is handled. The send button passes the live
        // attachment lists, not copies.
        ViewUtility.hideSoftKeyboard(getActivity());

        switch (view.getId()) {

            case R.id.footerNewMailAttachButton:
                if (listener != null) {
                    listener.onMailAttachImage(view);
                }
                break;

            case R.id.headerLeftButton1:
                if (listener != null) {
                    listener.onCommonBackPressed();
                }
                break;

            case R.id.headerRightButton1:
                sendMail(fileAttachments, galleryAttachments);
                break;
        }
    }

    @Override
    public void onFileAttachmentDelete(int position) {
        // position is an index into the list the adapter shows. An index outside it makes
        // ArrayList.remove throw IndexOutOfBoundsException.
        fileAttachments.remove(position);
        refreshFilesAdapter(fileAttachments);
    }

    @Override
    public void onGalleryAttachmentDelete(int position) {
        galleryAttachments.remove(position);
        refreshGalleryAdapter(galleryAttachments);
    }

    @Override
    public ArrayList<String> onFilter(String input) {

        // Returns an empty list when there is no ContentManager or no match. Rows with a null
        // "emailAddress" are skipped.
        ArrayList<String> emailList = new ArrayList<String>();
        long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
        Cursor cursor = null;

        MascApplication application = ((MascApplication)getActivity().getApplication());
        ContentManager contentManager = application.openContentManager();

        if (contentManager != null) {

            // The same sort as the dialer's phone search is used for the email search.
            cursor = contentManager.searchContactEmail(getActivity(), accountId, input, Constants.CONTACT_SORT_FIRST_LAST_NICK, false);
        }

        Object cursorCount = (cursor != null ? Integer.valueOf(cursor.getCount()) : "NULL");
        MASCLog.w(this, "onFilter input:" + input + "|cursorCount:" + cursorCount + "***");

        if (cursor != null && cursor.getCount() > 0) {
            // Goes through every row in order, so the suggestions keep the search's sort order.
            for (int i = 0 ; i < cursor.getCount() ; i++) {

                cursor.moveToPosition(i);
                int emailAddressIndex = cursor.getColumnIndex("emailAddress");
                String emailAddress = cursor.getString(emailAddressIndex);

                MASCLog.w(this, i + " emailAddress:" + (emailAddress != null ? emailAddress : "NULL") + "***");

                if (emailAddress != null) {
                    emailList.add(emailAddress);
                }
            }
        }

        // The cursor is closed before returning, so only the copied strings leave this method.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return emailList;
    }
}
