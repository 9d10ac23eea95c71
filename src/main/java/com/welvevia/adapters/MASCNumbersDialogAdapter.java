/*
 * Shows MASCNumbers in a dialog, one row per number with its formatted number, label, profile
 * color and an optional check mark for active numbers. There are no click handlers; the hosting
 * dialog deals with selection. The showActive flag, fixed at construction, decides whether the
 * check can appear. setList swaps the data and needs a notify call to redraw, and a null list
 * counts as empty.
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
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;

import java.util.ArrayList;

/**
 * MASC
 * MASCNumbersDialogAdapter
 */

public class MASCNumbersDialogAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<MASCNumber> list;
    /**
     * Defaults to true, so the two-argument constructor shows the check for active numbers.
     */
    private boolean showActive = true;

    /**
     * MASCNumbersDialogAdapter
     * @param context
     */

    public MASCNumbersDialogAdapter(Context context, ArrayList<MASCNumber> list) {

        //Invoke Super
        super();

        //Initialize inflater
        this.inflater = LayoutInflater.from(context);

        //Set List
        this.list = list;

    }

    /**
     * Passing false hides every check mark, whichever numbers are active.
     */
    public MASCNumbersDialogAdapter(Context context, ArrayList<MASCNumber> list, boolean showActive) {

        //Invoke Super
        super();

        //Initialize inflater
        this.inflater = LayoutInflater.from(context);

        //Set List
        this.list = list;
        this.showActive = showActive;
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged to redraw.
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
        // Returns the model's id. It reads the list without a null check, so the list must be set
        // when this is called.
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
        Context context = this.inflater.getContext();

        if (view == null) {

            //Get View
            view = this.inflater.inflate(R.layout.dialog_show_number_profiles_item, null);

            //Initialize Holder
            holder = new ViewHolder();
            holder.checkView = view.findViewById(R.id.showNumberProfilesItemCheck);
            holder.profileColor = view.findViewById(R.id.showNumberProfilesItemLabelColor);
            holder.mascNumberView = view.findViewById(R.id.showNumberProfilesItemMASCNumber);
            holder.labelView = view.findViewById(R.id.showNumberProfilesItemLabel);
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
                // Both must hold. showActive true with an active number gives VISIBLE. showActive
                // false, or an inactive number, gives INVISIBLE, which keeps the check's space so
                // rows stay aligned.
                holder.checkView.setVisibility((this.showActive&&active)?View.VISIBLE:View.INVISIBLE);
                holder.mascNumberView.setText(Functions.formatCompletePhoneNumber(number));
                holder.labelView.setText(label);

                // The color strip and label styling come from the number's profile id and label.
                Functions.setProfileColor(context, holder.profileColor, holder.labelView, mascNumberInstance.getProfileId(), mascNumberInstance.getLabel(), false);

            } else {

                // A null entry falls back to profile id -1 and an empty label.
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
    }
}
