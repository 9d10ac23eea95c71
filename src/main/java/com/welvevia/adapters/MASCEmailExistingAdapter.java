/*
 * Feeds a list with one row per object in a JSON array of email addresses, showing each object's
 * trimmed "emailAddress" value next to edit and delete buttons. Taps on those buttons pass the
 * row's object to the listener, which carries out the change or removal. getCount and getItem
 * treat a null array as empty. getView fills recycled rows through a ViewHolder kept in the view's
 * tag.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.R;
import com.welvevia.listeners.MASCEmailListener;

/**
 * MASC
 * MASCEmailExistingAdapter
 */

public class MASCEmailExistingAdapter extends BaseAdapter {

    //Invoked Values
    private LayoutInflater inflater;
    /**
     * May be null; the adapter then reports zero rows and getView binds nothing.
     */
    private JSONArrayWrapper mascEmailAddresses;
    /**
     * May be null, in which case both row buttons do nothing when tapped.
     */
    private MASCEmailListener listener;

    /**
     * MASCEmailExistingAdapter
     * @param context
     * @param mascEmailAddresses
     * @param listener
     */

    public MASCEmailExistingAdapter(Context context, JSONArrayWrapper mascEmailAddresses, MASCEmailListener listener) {

        //Invoke Super
        super();

        //Set Values
        this.inflater = LayoutInflater.from(context);
        this.mascEmailAddresses = mascEmailAddresses;
        this.listener = listener;

    }

    @Override
    public int getCount() {
        if(mascEmailAddresses != null) {
            return this.mascEmailAddresses.length();
        }
        return 0;
    }

    @Override
    public JSONObjectWrapper getItem(int position) {
        if(mascEmailAddresses != null) {
            return this.mascEmailAddresses.getJSONObjectWrapper(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it changes whenever entries before it are added or
        // removed.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // No recycled row is available, so a new one is inflated and its child views are cached in
        // a holder tag, which skips the lookups when the row is reused.
        if (view == null) {

            view = this.inflater.inflate(R.layout.fragment_masc_email_existing_item, null);
            holder = new ViewHolder();
            holder.mascEmailAddressView = view.findViewById(R.id.mascEmailExistingItemEmailAddress);
            holder.editButton = view.findViewById(R.id.mascEmailExistingItemEditButton);
            holder.deleteButton = view.findViewById(R.id.mascEmailExistingItemDeleteButton);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Guards against a position past the current count; such a row is returned unchanged.
        if (position < getCount()) {

            final JSONObjectWrapper mascEmailAddressObject = getItem(position);

            //Check If Item Exists
            if(mascEmailAddressObject != null) {

                //Values
                String emailAddress = mascEmailAddressObject.get("emailAddress", "").trim();

                //Set Text Views
                holder.mascEmailAddressView.setText(emailAddress);

                //Click Listener
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            // The final local ties this listener to the entry bound now. Rebinding
                            // a recycled row installs a new listener, so a tap always reports the
                            // entry the row currently shows.
                            listener.onMASCEmailExistingItemChangeEmail(mascEmailAddressObject);
                        }
                    }
                });

                //Delete Button
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onMASCEmailExistingItemRemoveEmail(mascEmailAddressObject);
                        }
                    }
                });

            } else {

                //Disabled
                holder.editButton.setOnClickListener(null);
                // A recycled row whose entry is missing loses its old listeners, so its buttons
                // cannot report an entry it no longer shows.
                holder.deleteButton.setOnClickListener(null);

            }

        }

        return view;

    }

    /*****************************************
     * View Holder
     *****************************************/

    private class ViewHolder {
        TextView mascEmailAddressView;
        /**
         * Both buttons are plain layouts that become clickable through the listeners set in
         * getView.
         */
        RelativeLayout editButton, deleteButton;
    }

}
