/*
 * Shows one stored mail thread and lets the user close it, reply to it or open its attachments.
 * newInstance puts the thread id in the arguments, onCreate reads it back, and onStart queries the
 * thread row to fill the header, the HTML body and the attachment list. onStart also sets the
 * support flag that onClick reads, so a reply is allowed for a support thread even when no account
 * addresses are configured. Tapping an attachment row queries the thread again and passes the
 * medias entry at that row's position to the host activity through the listener that onAttach
 * takes from the context.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.MailFileAttachmentsAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.HubThreadListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

public class HubPreviewMailFragment extends MASCBaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Host activity cast in onAttach; every callback below checks it for null before use.
     */
    private HubThreadListener listener;

    /**
     * Stays 0 when the fragment was created without arguments holding the key.
     */
    private long threadId;
    /**
     * Becomes true in onStart when the counterpart address is a support address; nothing in this
     * class sets it back to false.
     */
    private boolean supportEmail = false;
    /**
     * Rebuilt from scratch on each onStart, so reloading never adds duplicate rows.
     */
    private ArrayList<File> fileAttachments;
    private static final String KEY_THREAD_ID = "threadId";


    private TextView toFromLabel;
    private TextView toFromField;
    private TextView subjectField;
    private LinearLayout fileAttachmentsLayout;
    private ListView fileAttachmentsListview;
    private WebView bodyField;

    /**
     * Keeps the id in the fragment arguments rather than a field, so the framework hands it back
     * when it recreates the fragment.
     */
    public static HubPreviewMailFragment newInstance(long threadId)
    {
        HubPreviewMailFragment fragment = new HubPreviewMailFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_THREAD_ID, threadId);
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
        fragmentId = 104;
        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }
    public boolean showRefreshLayout(){MASCLog.w(this, "showRefreshLayout");return false;}
    public boolean dismissRefreshLayout(){MASCLog.w(this, "dismissRefreshLayout");return false;}

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Throws ClassCastException if the hosting activity does not implement HubThreadListener.
        listener = (HubThreadListener) context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if(args != null)
        {
            // getLong returns 0 when the key is missing.
            threadId = args.getLong(KEY_THREAD_ID);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_hub_preview_mail, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        RelativeLayout leftButton = view.findViewById(R.id.headerLeftButton1);
        RelativeLayout rightButton = view.findViewById(R.id.headerRightButton1);
        FontAwesomeTextView leftText = view.findViewById(R.id.headerLeftText1);
        FontAwesomeTextView rightText = view.findViewById(R.id.headerRightText1);

        toFromLabel = view.findViewById(R.id.hubPreviewMailToFromlabel);
        toFromField = view.findViewById(R.id.hubPreviewMailToFromfield);
        subjectField = view.findViewById(R.id.hubPreviewMailSubjectfield);
        bodyField = view.findViewById(R.id.hubPreviewMailBodyfield);
        fileAttachmentsListview = view.findViewById(R.id.hubPreviewMailFileAttachmentsList);
        fileAttachmentsLayout = view.findViewById(R.id.hubPreviewMailFileAttachmentsLayout);

        // The left header button shows the close icon and the right one the reply icon; both go to
        // onClick, which tells them apart by view id.
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        leftText.setText(R.string.fa_close_remove);
        rightText.setText(R.string.fa_reply);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        fileAttachmentsListview.setOnItemClickListener(this);
    }
    @Override
    public void onStart()
    {
        super.onStart();

//      Load the content of this fragment
        try
        {
            // Runs on every start, so returning to this screen reloads the thread from the
            // database.
            ContentManager contentManager = ((MascApplication)getActivity().getApplication()).openContentManager();

            Cursor cursor;
            if(contentManager == null)
              cursor = null;
            else
                cursor = contentManager.selectThread(threadId);

            // A missing manager or an empty result leaves every field as the layout inflated it
            // and skips the attachment refresh.
            if(cursor != null && cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                // Columns are read by name, so they do not depend on the order the query returns
                // them in.
                String to = cursor.getString(cursor.getColumnIndex("toColumn"));
                String from = cursor.getString(cursor.getColumnIndex("fromColumn"));
                String subject = cursor.getString(cursor.getColumnIndex("subject"));
                String body = cursor.getString(cursor.getColumnIndex("body"));
                int direction = cursor.getInt(cursor.getColumnIndex("direction"));
                String medias = cursor.getString(cursor.getColumnIndex("medias"));

                // A null subject or body makes trim() throw; the catch-all below logs it, and the
                // remaining fields are not filled.
                subjectField.setText(subject.trim());
                MASCLog.w(this, "body:" + body + "***");
                // The stored markup is loaded as "text/html" as it is, so the WebView keeps its
                // tags and formatting, and a '%' or '#' in the text stays as written.
                bodyField.loadDataWithBaseURL(null, body.trim(), "text/html", "UTF-8", null);

                // 1 = received, 2 = sent
                if(direction == 1)
                {
                    // A received mail shows its sender with the From label and uses the sender as
                    // the action bar title; a direction other than 1 or 2 leaves the header
                    // unchanged.
                    toFromField.setText(from.trim());
                    toFromLabel.setText(R.string.from_string);
                    ((TopActivity)getActivity()).setActionbarTitle(from);


                    // The pattern needs a local part of letters, digits and . _ + -, then @, then
                    // one to three labels each ending in a dot, then 2 to 12 letters; an address
                    // with local part support, two domain labels and a three-letter ending passes,
                    // and the contains check then sets the flag.
                    if(from.trim().matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}") && from.contains("support@"))
                        supportEmail = true;
                }
                else if(direction == 2)
                {
                    // A sent mail shows its recipient with the To label and applies the same
                    // support test to that address.
                    toFromField.setText(to.trim());
                    toFromLabel.setText(R.string.to_string);
                    ((TopActivity)getActivity()).setActionbarTitle(to);


                    if(to.trim().matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}") && to.contains("support@"))
                        supportEmail = true;
                }

                fileAttachments = new ArrayList<>();
                JSONArrayWrapper mediasArray;
                // A null or malformed medias value becomes an empty array, which hides the
                // attachments section.
                if(JSONArrayWrapper.isValid(medias))
                {
                    mediasArray = new JSONArrayWrapper(medias);
                }
                else
                {
                    mediasArray = new JSONArrayWrapper();
                }

                // Entries that are not objects or whose name is blank are skipped; new File only
                // wraps the name and does not read the disk.
                for(int i=0; i<mediasArray.length(); i++)
                {
                    JSONObjectWrapper mediaObject = mediasArray.getJSONObjectWrapper(i);
                    if(mediaObject != null)
                    {
                        String name = mediaObject.get("name", "");
                        if(FormatUtility.isValidTrim(name))
                        {
                            File file = new File(name);
                            fileAttachments.add(file);
                        }
                    }
                }

                refreshFilesAdapter(fileAttachments);
            }

            // The cursor is closed whether or not it had rows.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }
        catch(ClassCastException e)
        {
            MASCLog.print(getActivity(), e);
        }
        catch(JSONException e)
        {
            MASCLog.print(getActivity(), e);
        }
        catch(Exception e)
        {
            // Any other failure is logged, and the screen keeps whatever was filled before it.
            MASCLog.print(getActivity(), e);
        }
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
     * Shows the attachments section only for a non-empty list, then gives the list to the adapter
     * and resizes the list view.
     */
    private void refreshFilesAdapter(ArrayList<File> fileAttachments)
    {
        if(fileAttachments != null && fileAttachments.size() > 0)
        {
            fileAttachmentsLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            fileAttachmentsLayout.setVisibility(View.GONE);
        }

        // The adapter made on the first load is reused, so later loads only swap its data.
        if(fileAttachmentsListview.getAdapter() != null)
        {
            MailFileAttachmentsAdapter adapter = (MailFileAttachmentsAdapter)fileAttachmentsListview.getAdapter();
            adapter.setFileAttachments(fileAttachments);
            adapter.notifyDataSetChanged();
        }
        else
        {
            fileAttachmentsListview.setAdapter(new MailFileAttachmentsAdapter(getActivity(), null, fileAttachments));
        }

//        Adjust the whole scrollview layout when this adapter is refreshed
        fileAttachmentsListview = ViewUtility.setListViewMaximumHeight(fileAttachmentsListview);
    }

    @Override
    public void onClick(View view)
    {
//      Hide the keyboard first
        ViewUtility.hideSoftKeyboard(getActivity());

        // The keyboard is hidden before either action so it does not stay over the next screen.
        switch(view.getId())
        {
            case R.id.headerLeftButton1:
                if(listener != null)
                    listener.onCommonBackPressed();
                break;
            case R.id.headerRightButton1:
                if(listener != null)
                {
                    ArrayList<String> addresses = SharedPreferencesWrapper.getAccountMASCEmailAddressesList(getActivity());
                    // The warning appears only when the thread is not a support thread and the
                    // stored address list is null or empty; a support thread with an empty list
                    // still opens the reply.
                    if(!supportEmail && (addresses == null || addresses.size() == 0))
                    {
//                      Warn that no MASC email address is set up yet
                        CustomModalFragment.show(getActivity(),
                                getActivity().getString(R.string.error_string),
                                getActivity().getString(R.string.masc_email_not_yet_set_up_warning),
                                -1,
                                getActivity().getString(R.string.ok_string),
                                null);
                    }
                    else
                    {
                        listener.onComposeMailPreview(threadId);
                    }
                }
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MASCLog.w(this, "onItemClick threadId:" + threadId + "***");
        // Queries the thread again instead of using the loaded list, because
        // onMailAttachmentClicked needs the full medias object, not only its name.
        ContentManager contentManager = ((MascApplication)getActivity().getApplication()).openContentManager();

        Cursor cursor;
        if(contentManager == null)
            cursor = null;
        else
            cursor = contentManager.selectThread(threadId);

        if(cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();

            try
            {
                // A malformed medias string throws JSONException, which is logged, and nothing is
                // opened.
                JSONArrayWrapper medias = new JSONArrayWrapper(cursor.getString(cursor.getColumnIndex("medias")));

                // The bounds check keeps a row position beyond the array, for example position 2
                // with two entries, from reaching getJSONObjectWrapper.
                if(listener != null && medias != null && medias.length() > position)
                {
                    JSONObjectWrapper media = medias.getJSONObjectWrapper(position);
                    listener.onMailAttachmentClicked(media);
                }
            }
            catch(JSONException e)
            {
                MASCLog.print(getActivity(), e);
            }
        }

        // Closed on every path, including when the JSON parse failed.
        if(cursor != null && !cursor.isClosed())
            cursor.close();
    }
}
