/*
 * Lists MASCNumbers in a dialog as single text rows that read the label, a " - " separator and the
 * formatted number. There is no listener, so taps are handled by whatever hosts the list. Rows are
 * recycled through a ViewHolder tag.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvevia.R;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;

import java.util.ArrayList;

/**
 * MASC
 * MASCNumbersAssignDialogAdapter
 */

public class MASCNumbersAssignDialogAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Read directly by getCount and getItem without a null check, so it must not be null.
     */
    private ArrayList<MASCNumber> mascNumbers;

    /**
     * MASCNumbersAssignDialogAdapter
     * @param context
     * @param mascNumbers
     */

    public MASCNumbersAssignDialogAdapter(Context context, ArrayList<MASCNumber> mascNumbers) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.mascNumbers = mascNumbers;
    }

    @Override
    public int getCount() {
        return this.mascNumbers.size();
    }

    @Override
    public MASCNumber getItem(int position) {
        return this.mascNumbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        //View Holder
        ViewHolder holder;

        // Inflate only when no recycled row is given; otherwise reuse its cached holder.
        if (view == null) {

            //Get View
            view = this.inflater.inflate(R.layout.dialog_masc_numbers_assign_item, null);

            //Initialize Holder
            holder = new ViewHolder();

            //Initialize Views
            holder.mascNumberView = view.findViewById(R.id.mascNumbersAssignMascNumber);

            //Set Tags
            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // For a label "Home", the row reads "Home - " followed by the number as
        // Functions.formatCompletePhoneNumber returns it. The label is concatenated as is, so a
        // null label shows as "null".
        if (position < getCount()) {

            //Get MASC Number
            MASCNumber mascNumber = getItem(position);

            //Set Values
            holder.mascNumberView.setText(mascNumber.getLabel() + " - " + Functions.formatCompletePhoneNumber(mascNumber.getNumber()));

        }

        return view;
    }

    /*****************************************
     * View Holder
     *****************************************/

    private class ViewHolder {
        TextView mascNumberView;
    }

}
