/*
 * Lists MASCNumber models, one row per number with its formatted number, label, a check mark for
 * active numbers and a profile color. Copy and edit taps pass the row's model to the listener,
 * while the delete button stays hidden. setList only swaps the reference, so the caller must
 * notify the adapter afterwards. getCount and getItem treat a null list as empty, and rows are
 * recycled through a ViewHolder tag.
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

import com.welvevia.R;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;

import java.util.ArrayList;

/**
 * MASC
 * MASCNumbersAdapter
 */

public class MASCNumbersAdapter extends BaseAdapter {

    //Invoked Values
    private LayoutInflater inflater;
    /**
     * May be null; copy and edit taps are then ignored.
     */
    private MASCNumbersListener listener;
    private ArrayList<MASCNumber> list;

    /**
     * MASCNumbersAdapter
     * @param context
     */

    public MASCNumbersAdapter(Context context, ArrayList<MASCNumber> list, MASCNumbersListener listener) {

        //Invoke Super
        super();

        //Initialize inflater
        this.inflater = LayoutInflater.from(context);

        //Set List
        this.list = list;

        //Set To Listener
        this.listener = listener;

    }

    /**
     * Replaces the list reference without redrawing; call notifyDataSetChanged so the list picks
     * up the new rows.
     */
    public void setList(ArrayList<MASCNumber> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        if(list != null) {
            return this.list.size();
        }
        return 0;
    }

    @Override
    public MASCNumber getItem(int position) {
        if(list != null) {
            return this.list.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the model's own id, so a row keeps its id when the list is reordered. This reads
        // the list without a null check, so the list must be set whenever it is called.
        return this.list.get(position).getId();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        //View Holder
        ViewHolder holder;
        String label, number;
        final MASCNumber mascNumberInstance;
        boolean active;
        // The inflater's context is reused for the profile color calls below, so no separate
        // context field is kept.
        Context context = this.inflater.getContext();

        if (view == null) {

            //Get View
            view = this.inflater.inflate(R.layout.fragment_masc_numbers_item, null);

            //Initialize Holder
            holder = new ViewHolder();
            holder.checkView = view.findViewById(R.id.mascMumbersItemCheck);
            holder.profileColor = view.findViewById(R.id.mascNumbersItemLabelColor);
            holder.mascNumberView = view.findViewById(R.id.mascNumbersItemMASCNumber);
            holder.labelView = view.findViewById(R.id.mascNumbersItemLabel);
            holder.copyButton = view.findViewById(R.id.mascNumbersItemCopyButton);
            holder.editButton = view.findViewById(R.id.mascNumbersItemEditButton);
            holder.deleteButton = view.findViewById(R.id.mascNumbersItemDeleteButton);
            holder.deleteText = view.findViewById(R.id.mascNumbersItemDeleteText);
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Positions past the count return the row untouched.
        if (position < getCount()) {

            mascNumberInstance = this.getItem(position);

            if(mascNumberInstance!=null) {

                active = mascNumberInstance.isActive();
                label = mascNumberInstance.getLabel();
                number = mascNumberInstance.getNumber();
                // INVISIBLE rather than GONE keeps the check's space in the layout, so the number
                // and label sit in the same place for active and inactive rows.
                holder.checkView.setVisibility(active?View.VISIBLE:View.INVISIBLE);
                // The raw number is shown only after formatting by
                // Functions.formatCompletePhoneNumber.
                holder.mascNumberView.setText(Functions.formatCompletePhoneNumber(number));
                holder.labelView.setText(label);

                // Each bind replaces the listeners, so a recycled row reports the number it now
                // shows.
                holder.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Call Listener
                        if(listener!=null) {
                            listener.onMASCNumbersItemCopy(mascNumberInstance);
                        }
                    }
                });

                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Call Listener
                        if(listener!=null) {
                            listener.onMASCNumbersItemEdit(mascNumberInstance);
                        }
                    }
                });

                // Hidden on every bound row, and no delete listener is set here.
                holder.deleteButton.setVisibility(View.GONE);

                // The color strip and label styling are chosen from the number's profile id and
                // label.
                Functions.setProfileColor(context, holder.profileColor, holder.labelView, mascNumberInstance.getProfileId(), mascNumberInstance.getLabel(), false);

            } else {

                // A null entry falls back to profile id -1 and an empty label for the color and
                // label styling.
                Functions.setProfileColor(context, holder.profileColor, holder.labelView, -1, "", false);

            }

        }

        return view;
    }

    /********************************************
     * View Holder
     ********************************************/

    private class ViewHolder {
        TextView checkView;
        RelativeLayout profileColor;
        TextView mascNumberView;
        TextView labelView;
        RelativeLayout copyButton;
        RelativeLayout editButton;
        RelativeLayout deleteButton;
        FontAwesomeTextView deleteText;
    }
}
