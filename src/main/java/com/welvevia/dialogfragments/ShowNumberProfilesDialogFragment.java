/*
 * Lists the account's numbers stored in shared preferences and lets the user switch the active one
 * or open the full numbers screen. createDialogView turns the stored JSON array into MASCNumber
 * objects kept in mascNumbersList and shows them through MASCNumbersDialogAdapter, so a list
 * position indexes straight into that field. Choices go to the host activity's
 * MASCNumbersListener, and every click ends by dismissing the dialog.
 */
package com.welvevia.dialogfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.adapters.MASCNumbersDialogAdapter;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.util.ArrayList;

public class ShowNumberProfilesDialogFragment extends MASCBaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = ShowNumberProfilesDialogFragment.class.getSimpleName();
    private MASCNumbersListener listener;
    /**
     * Filled in createDialogView. onItemClick reads it by adapter position, so it must keep the
     * adapter's order.
     */
    private ArrayList<MASCNumber> mascNumbersList;

    private static ShowNumberProfilesDialogFragment newInstance() {
        ShowNumberProfilesDialogFragment f = new ShowNumberProfilesDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    public static void show(FragmentActivity fragmentActivity) {
        FragmentManager fragmentManager = MASCBaseDialogFragment.showDialog(fragmentActivity, TAG);
        if(fragmentManager == null) return;

        ShowNumberProfilesDialogFragment fragment = ShowNumberProfilesDialogFragment.newInstance();

        if(!fragment.isVisible()) {
            fragment.show(fragmentManager, TAG);
        }
        fragmentManager.popBackStack();
    }

    @Override
    protected void sendGoogleAnalyticsTracker() {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // The host activity must implement MASCNumbersListener; otherwise the cast throws
        // ClassCastException.
        this.listener = (MASCNumbersListener) activity;
     }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.dialog_show_number_profiles, null);

        ListView listViewMASCNumbers = (ListView) view.findViewById(R.id.showNumberProfilesList);

        RelativeLayout showNumbersButton = (RelativeLayout) view.findViewById(R.id.showNumberProfilesButton);
        showNumbersButton.setOnClickListener(this);

        listViewMASCNumbers.setOnItemClickListener(this);

        JSONArrayWrapper jsonArrayMASCNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(getActivity());
        this.mascNumbersList = new ArrayList<>();
        // Null or empty stored data leaves an empty list and an empty ListView.
        if ((jsonArrayMASCNumbers != null) && (jsonArrayMASCNumbers.length() > 0)) {
            this.mascNumbersList = new ArrayList<>();
            for (int i = 0; i < jsonArrayMASCNumbers.length(); i++) {
                MASCNumber mascNumber = new MASCNumber(getActivity(), jsonArrayMASCNumbers.getJSONObjectWrapper(i));
                this.mascNumbersList.add(mascNumber);
            }
        }
        MASCNumbersDialogAdapter adapter = new MASCNumbersDialogAdapter(getActivity(), this.mascNumbersList);
        listViewMASCNumbers.setAdapter(adapter);

        return view;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View view) {
        // The soft keyboard is hidden before any button is handled.
        ViewUtility.hideSoftKeyboard(getActivity());
        switch (view.getId()) {
            case R.id.showNumberProfilesButton:
                if (this.listener != null) {
                    this.listener.onMASCNumbersShow();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MASCLog.w(this, "onItemClick position:" + position + "***");

        // The position maps directly into the list because the adapter was built from it.
        MASCNumber selectedMASCNumber = this.mascNumbersList.get(position);
        // Picking the number that is already active does nothing but dismiss.
        if (!selectedMASCNumber.isActive()) {
            JSONArrayWrapper jsonArrayMASCNumbers = new JSONArrayWrapper();
            // Rewrites every entry so that only the chosen id is active. With A active and B and C
            // inactive, tapping C sets A false, B false and C true, and the array holds all three
            // in list order. The objects in mascNumbersList are changed in place before the
            // listener is called.
            for (int i = 0; i < this.mascNumbersList.size(); i++) {
                MASCNumber mascNumber = this.mascNumbersList.get(i);
                mascNumber.setIsActive(selectedMASCNumber.getId() == mascNumber.getId());
                jsonArrayMASCNumbers.put(mascNumber.getJSONObjectWrapper(getActivity()));
            }

            if (this.listener != null) {
                // The listener receives the chosen number and the full updated array; this method
                // does not write the array back to preferences itself.
                this.listener.onMASCNumbersItemQuickSetActive(selectedMASCNumber, jsonArrayMASCNumbers);
            }
        }
        dismiss();
    }
}
