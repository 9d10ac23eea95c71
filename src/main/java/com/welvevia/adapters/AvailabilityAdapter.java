/*
 * Binds a JSON array of availability entries to list rows, each showing a schedule description, a
 * start-to-end time range and an on/off switch. getView inflates or recycles a row, reads the
 * entry at that position and wires the row's menu button and switch to the SettingsListener. Edit
 * requests pass the whole entry, while toggle events pass only the entry's id. getCount, getItem
 * and getView all read the same array, so replacing it through setList changes every later lookup.
 */
package com.welvevia.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.switchbutton.SwitchButton;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.R;
import com.welvevia.listeners.SettingsListener;

public class AvailabilityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private SettingsListener listener;
    private JSONArrayWrapper availabilityArray;

    public AvailabilityAdapter(Context context, JSONArrayWrapper availabilityArray, SettingsListener listener) {
        inflater = LayoutInflater.from(context);
        this.availabilityArray = availabilityArray;
        this.listener = listener;
    }

    /**
     * Swaps only the reference; rows show the new entries once the adapter reports a data change,
     * as through notifyDataSetChanged.
     */
    public void setList(JSONArrayWrapper list) {
        this.availabilityArray = list;
    }

    @Override
    public int getCount() {
        return availabilityArray.length();
    }

    @Override
    public JSONObjectWrapper getItem(int i) {
        return availabilityArray.getJSONObjectWrapper(i);
    }

    @Override
    public long getItemId(int i) {
        // Reads the entry's "id" field, passing -1 as the fallback.
        return getItem(i).get("id",-1);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View View, ViewGroup viewGroup) {
        ViewHolder holder;
        Context context = inflater.getContext();
        // With no row to reuse, a new one is inflated and its child views are cached in a
        // ViewHolder kept as the view's tag, so recycled rows skip findViewById.
        if (View == null) {
            View = inflater.inflate(R.layout.fragment_setting_availability_item, null);

            holder = new ViewHolder();
            holder.switchButton = View.findViewById(R.id.settingAvailabilityItemSwitchButton);
            holder.descriptionView = View.findViewById(R.id.settingAvailabilityItemDescription);
            holder.timeView = View.findViewById(R.id.settingAvailabilityItemTime);
            holder.menuButton = View.findViewById(R.id.settingAvailabilityItemMenuButton);

            holder.switchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
            holder.switchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
            holder.switchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);

            View.setTag(holder);
        }
        else {
            holder = (ViewHolder) View.getTag();
        }

        if (i < getCount()) {
            final JSONObjectWrapper availabilityObject = getItem(i);
            long id = availabilityObject.get("id", -1);
            final boolean isSwitched = availabilityObject.get("switch", false);
            // An empty wrapper is the fallback for a missing "schedule", and its description falls
            // back to an empty string.
            JSONObjectWrapper scheduleObject = availabilityObject.get("schedule", new JSONObjectWrapper());
            if (scheduleObject != null) {
                String description = scheduleObject.get("description", "");
                holder.descriptionView.setText(description);
            }
            String startTime = availabilityObject.get("startTime","");
            String endTime = availabilityObject.get("endTime","");

            // A recycled row still holds the listener bound to its old entry, so it is detached
            // first; otherwise setChecked below would report a toggle for that entry.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.switchButton.setChecked(isSwitched);
            // The long id is boxed to a Long here, which is the type the cast in onCheckedChanged
            // expects.
            holder.switchButton.setTag(id);
            // For example, startTime "09:00" and endTime "17:00" display as "09:00 - 17:00".
            holder.timeView.setText(startTime + " - " + endTime);
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onSettingsAvailabilityEdit(availabilityObject);
                    }
                }
            });
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // Only a change away from the "switch" value read at bind time is reported; a
                    // check that matches it sends nothing.
                    if (listener != null && isSwitched != isChecked) {
                        long id = (Long) compoundButton.getTag();
                        listener.onSettingsAvailabilityToggle(id, isChecked);
                    }
                }
            });
        }
        return View;
    }

    private class ViewHolder {
        TextView descriptionView;
        TextView timeView;
        SwitchButton switchButton;
        RelativeLayout menuButton;
    }
}
