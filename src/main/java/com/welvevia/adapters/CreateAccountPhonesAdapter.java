/*
 * Lists phone numbers from a JSON array so one can be picked during account creation, showing each
 * formatted and putting a check icon only on the row equal to selectedPosition. selectedPosition
 * starts at 0, so the first number is checked until setSelectedPosition is called.
 * getSelectedPosition returns the selected number's text rather than the index; a JSON error there
 * or in getItem is logged and yields "".
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.R;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class CreateAccountPhonesAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private JSONArrayWrapper phoneNumbers;
    private int selectedPosition;

    public CreateAccountPhonesAdapter(Context context, JSONArrayWrapper phoneNumbers) {
        this.inflater = LayoutInflater.from(context);
        this.phoneNumbers = phoneNumbers;
    }

    public void setPhoneNumbers(JSONArrayWrapper phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    /**
     * Only stores the index; rows show the new check after the list redraws.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * With selectedPosition 2 this returns the third string in the array, not the number 2.
     */
    public String getSelectedPosition() {
        try {
            return this.phoneNumbers.getString(this.selectedPosition);
        } catch (JSONException e) {
            MASCLog.print(this.inflater.getContext(), e);
            return "";
        }
    }

    @Override
    public int getCount() {
        // phoneNumbers must be non-null here, since it is used without a check.
        return this.phoneNumbers.length();
    }

    @Override
    public String getItem(int position) {
        try {
            return this.phoneNumbers.getString(position);
        } catch (JSONException e) {
            MASCLog.print(this.inflater.getContext(), e);
            return "";
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no other stable key.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.create_account_select_phone_item, null);
            holder = new ViewHolder();
            holder.checkIcon = (FontAwesomeTextView) convertView.findViewById(R.id.createAccountSelectPhoneItemCheck);
            holder.phoneNumberView = (TextView) convertView.findViewById(R.id.createAccountSelectPhoneItemNumber);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        // Positions past the current array length leave the view unchanged.
        if (position < this.getCount()) {
            String number = this.getItem(position);
            holder.phoneNumberView.setText(Functions.formatCompletePhoneNumber(number));

            if (this.selectedPosition == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space so the numbers line up on every row.
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        FontAwesomeTextView checkIcon;
        TextView phoneNumberView;
    }
}
