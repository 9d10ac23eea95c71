/*
 * Lists blocked entries from a JSON array in one of two modes fixed at construction: phone numbers
 * when isBlockNumber is true, email addresses otherwise. Each row shows the number or email and a
 * delete button, and number rows also show an edit button. Button clicks pass the whole entry
 * object to the SettingsListener callback that matches the mode, and nothing is sent when no
 * listener was given.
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
import com.welvevia.listeners.SettingsListener;
import com.welvevia.wrappers.Functions;

public class BlockedNumbersEmailsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private SettingsListener listener;
    private JSONArrayWrapper dataArray;
    private boolean isBlockNumber;

    public BlockedNumbersEmailsAdapter(Context context, JSONArrayWrapper dataArray, SettingsListener listener, boolean isBlockNumber) {
        inflater = LayoutInflater.from(context);
        this.dataArray = dataArray;
        this.listener = listener;
        this.isBlockNumber = isBlockNumber;
    }

    /**
     * Swaps only the reference; rows show the new entries once the adapter reports a data change,
     * as through notifyDataSetChanged.
     */
    public void setList(JSONArrayWrapper list) {
        this.dataArray = list;
    }

    @Override
    public int getCount() {
        return dataArray.length();
    }

    @Override
    public JSONObjectWrapper getItem(int i) {
        return dataArray.getJSONObjectWrapper(i);
    }

    @Override
    public long getItemId(int i) {
        // Both modes read the entry's "id" field, passing -1 as the fallback.
        if (isBlockNumber) {
           return getItem(i).get("id",-1);
        }

        return getItem(i).get("id",-1);
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int i, View View, ViewGroup viewGroup) {
        ViewHolder holder;
        // With no row to reuse, a new one is inflated and its child views are cached in a
        // ViewHolder kept as the view's tag, so recycled rows skip findViewById.
        if (View == null) {
            View = inflater.inflate(R.layout.fragment_setting_blocked_numbers_emails_item, null);

            holder = new ViewHolder();
            holder.contentView = View.findViewById(R.id.settingBlockedNumbersEmailsItemContent);
            holder.deleteButton = View.findViewById(R.id.settingBlockedNumbersEmailsItemDeleteButton);
            holder.editButton = View.findViewById(R.id.settingBlockedNumbersEmailsItemEditButton);

            View.setTag(holder);
        }
        else {
            holder = (ViewHolder) View.getTag();
        }

        // Positions past the end of the array return the row without filling it.
        if (i < getCount()) {
            final JSONObjectWrapper dataObject = getItem(i);
            // Numbers are read from "phone" and shown through Functions.formatCompletePhoneNumber,
            // while emails are read from "email" and shown as stored; a missing field becomes an
            // empty string.
            if (isBlockNumber) {
                String phone = dataObject.get("phone", "");
                holder.contentView.setText(Functions.formatCompletePhoneNumber(phone));
            }
            else {
                String email = dataObject.get("email", "");
                holder.contentView.setText(email);
            }

            // Edit is offered only for numbers; in email mode the button is set to GONE, so it
            // takes no space in the row.
            if (isBlockNumber) {
                holder.editButton.setVisibility(View.VISIBLE);
                holder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isBlockNumber) {
                            if (listener != null) {
                                listener.onSettingsBlockedNumbersEditNumber(dataObject);
                            }
                        }
                    }
                });
            }
            else {
                holder.editButton.setVisibility(View.GONE);
            }

            // Delete routes by mode to onSettingsBlockedNumbersDeleteNumber or
            // onSettingsBlockedEmailsDeleteEmail. Either way the callback receives the entry
            // captured for this position when the row was bound.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isBlockNumber) {
                        if (listener != null) {
                            listener.onSettingsBlockedNumbersDeleteNumber(dataObject);
                        }
                    }
                    else if (!isBlockNumber) {
                        if (listener != null) {
                            listener.onSettingsBlockedEmailsDeleteEmail(dataObject);
                        }
                    }
                }
            });
        }
        return View;
    }

    private class ViewHolder {
        TextView contentView;
        RelativeLayout deleteButton;
        RelativeLayout editButton;
    }
}
