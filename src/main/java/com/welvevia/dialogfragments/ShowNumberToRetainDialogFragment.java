/*
 * Asks the user to pick one of the account's stored numbers to keep, in a dialog that cannot be
 * cancelled. The list is built from shared preferences into mascNumbersList and shown through
 * MASCNumbersDialogAdapter. Tapping an item passes that number to the host activity's
 * MASCNumberRetainListener and closes the dialog.
 */
package com.welvevia.dialogfragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.adapters.MASCNumbersDialogAdapter;
import com.welvevia.listeners.MASCNumberRetainListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.util.ArrayList;

public class ShowNumberToRetainDialogFragment extends MASCBaseDialogFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = ShowNumberToRetainDialogFragment.class.getSimpleName();
    private MASCNumberRetainListener listener;
    /**
     * Holds the numbers in the adapter's item order, so list positions index straight into it.
     */
    private ArrayList<MASCNumber> mascNumbersList;

    private static ShowNumberToRetainDialogFragment newInstance() {
        ShowNumberToRetainDialogFragment f = new ShowNumberToRetainDialogFragment();

        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    public static void show(FragmentActivity fragmentActivity) {
        FragmentManager fragmentManager = MASCBaseDialogFragment.showDialog(fragmentActivity, TAG);
        if(fragmentManager == null) return;

        ShowNumberToRetainDialogFragment fragment = ShowNumberToRetainDialogFragment.newInstance();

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
        // The host activity must implement MASCNumberRetainListener; otherwise the cast throws
        // ClassCastException.
        this.listener = (MASCNumberRetainListener) activity;
     }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected View createDialogView() {
        View view = View.inflate(getActivity(), R.layout.dialog_show_number_to_retain, null);

        ListView listViewMASCNumbers = (ListView) view.findViewById(R.id.showNumberToRetainList);
        listViewMASCNumbers.setOnItemClickListener(this);

        JSONArrayWrapper jsonArrayMASCNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(getActivity());
        this.mascNumbersList = new ArrayList<>();
        // With no stored numbers the list stays empty.
        if ((jsonArrayMASCNumbers != null) && (jsonArrayMASCNumbers.length() > 0)) {
            this.mascNumbersList = new ArrayList<>();
            for (int i = 0; i < jsonArrayMASCNumbers.length(); i++) {
                MASCNumber mascNumber = new MASCNumber(getActivity(), jsonArrayMASCNumbers.getJSONObjectWrapper(i));
                this.mascNumbersList.add(mascNumber);
            }
        }
        // Unlike the adapter in ShowNumberProfilesDialogFragment, this one is built with an extra
        // false argument.
        MASCNumbersDialogAdapter adapter = new MASCNumbersDialogAdapter(getActivity(), this.mascNumbersList, false);
        listViewMASCNumbers.setAdapter(adapter);

        // Back presses and outside touches no longer dismiss the dialog, so an item tap is the
        // only way this code closes it.
        setCancelable(false);

        return view;
    }

    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MASCLog.w(this, "onItemClick position:" + position + "***");

        // Without a listener the choice is dropped, but the dialog still closes.
        if (this.listener != null) {
            MASCNumber mascNumberSelected = this.mascNumbersList.get(position);
            this.listener.onMASCNumberRetainSelected(mascNumberSelected);
        }

        dismiss();
    }
}
