/*
 * Shows the recipients of a new message; each row has a display name and a delete button that
 * reports the Recipient to the listener. getView first looks the recipient's number up in the
 * session account's contacts, then looks that contact up by id. The formatted number is appended
 * to the name when the number matches no contact or when the second lookup returns more than one
 * row. Otherwise the name alone is shown. Both cursors are closed on each bind.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.models.Recipient;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.util.ArrayList;

/**
 * MASC
 * RecipientsAdapter
 */

public class RecipientsAdapter extends BaseAdapter {

    //Invoked Values
    private LayoutInflater inflater;
    /**
     * Null makes delete taps do nothing.
     */
    private RecipientsListener listener;
    private ArrayList<Recipient> list;
    /**
     * Opened from the application in the constructor and used for both contact lookups.
     */
    private ContentManager contentManager;
    /**
     * Read once at construction; the lookups search this account's contacts.
     */
    private long accountId;

    /**
     * RecipientsAdapter
     * @param context
     * @param listener
     * @param recipients
     */

    public RecipientsAdapter(Context context, RecipientsListener listener, ArrayList<Recipient> recipients) {

        //Invoke Super
        super();

        //Initialize inflater
        this.inflater = LayoutInflater.from(context);

        //Set To Listener
        this.listener = listener;

        //Set Items
        this.list = recipients;
        this.accountId = SharedPreferencesWrapper.getSessionAccountId(context);
        // The cast requires the context's application to be a MascApplication.
        this.contentManager = ((MascApplication)context.getApplicationContext()).openContentManager();

    }

    public void setList(ArrayList<Recipient> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // No null check here, so the list passed in or set later must not be null.
        return this.list.size();
    }

    @Override
    public Recipient getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        //View Holder
        ViewHolder holder;

        if (view == null) {

            //Get View
            view = this.inflater.inflate(R.layout.fragment_footer_new_message_recipients_item, null);

            //Initialize Holder
            holder = new ViewHolder();
            holder.nameView = view.findViewById(R.id.footerNewMessageRecipientsItemRecipient);
            holder.deleteButton = view.findViewById(R.id.footerNewMessageRecipientsItemDeleteButton);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        //Check Position
        if (position < getCount()) {

            //Get Recipient
            final Recipient recipient = getItem(position);

            //Get Details
            String name = recipient.getName();
            String number = recipient.getNumber();

            //Select Contact
            Cursor searchCursor = this.contentManager==null?null:this.contentManager.searchContactPhone(this.inflater.getContext(), this.accountId, number, 310, false);
            // A match means the number belongs to a known contact; without one, the formatted
            // number is shown next to the name.
            if (searchCursor != null && searchCursor.getCount() > 0) {

                searchCursor.moveToFirst();
                // Only the first match's id is used for the second lookup.
                long contactId = searchCursor.getLong(searchCursor.getColumnIndex("id"));
                Cursor contactCursor = this.contentManager==null?null:this.contentManager.searchContactPhone(this.inflater.getContext(), this.accountId, contactId, 310, false);
                // Example: for a recipient "Ann", a contact lookup that returns two rows shows
                // "Ann " plus the formatted number. One row, or no cursor, shows "Ann" alone.
                if(contactCursor!=null&&contactCursor.getCount()>1) {
                    holder.nameView.setText(name + " " + Functions.formatCompletePhoneNumber(number));
                } else {
                    holder.nameView.setText(name);
                }

                //Close Contact Cursor
                if(contactCursor!=null&&!contactCursor.isClosed()) {
                    contactCursor.close();
                }

            } else {
                holder.nameView.setText(name + " " + Functions.formatCompletePhoneNumber(number));
            }

            //Close Search Cursor
            if(searchCursor!=null&&!searchCursor.isClosed()) {
                // Closed on every bind, matched or not, so each row releases its query.
                searchCursor.close();
            }

            //Set Click Listener
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        // Passes the Recipient object, not the position, so removal does not
                        // depend on the row's index.
                        listener.onRecipientRemoved(recipient);
                    }
                }
            });

        }

        return view;
    }


    /********************************************
     * View Holder
     ********************************************/

    private class ViewHolder {
        RelativeLayout deleteButton;
        TextView nameView;
    }


    /********************************************
     * Interface
     ********************************************/

    public interface RecipientsListener {
        /**
         * Called with the tapped row's Recipient; the adapter does not remove it from its own
         * list.
         */
        void onRecipientRemoved(Recipient recipient);
    }

}
