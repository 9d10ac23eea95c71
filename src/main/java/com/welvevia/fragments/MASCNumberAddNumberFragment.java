/*
 * Lets the user enter an area code or zip code, hands that code to the hosting activity through
 * MASCNumbersListener once enough digits are typed, then lists the returned numbers and asks the
 * user to confirm the chosen one. onAttach takes the host as the listener, onViewCreated wires the
 * views, and onStart fills in the account's area code and switches to area-code mode. Text changes
 * call sendCode, which picks the listener method from the isSelectPhoneByArea flag. Results come
 * back through the public setList. The select button then opens a confirmation modal for the
 * chosen row.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.adapters.CreateAccountPhonesAdapter;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

public class MASCNumberAddNumberFragment extends MASCBaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher {

    /**
     * An empty Bundle is still attached, so getArguments returns a Bundle rather than null for
     * instances made here.
     */
    public static MASCNumberAddNumberFragment newInstance()
    {
        MASCNumberAddNumberFragment fragment = new MASCNumberAddNumberFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void sendGoogleAnalyticsTracker()
    {
        Functions.sendGoogleAnalyticsTracker(this);
    }

    @Override
    public void setFragmentId()
    {
        fragmentId = 113;

        MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
    }

    @Override
    public boolean showRefreshLayout()
    {
        MASCLog.w(this, "showRefreshLayout");

        if(refreshLayout != null) {

            // The setRefreshing(true) call is posted to the view's message queue instead of being
            // run now; the return value only reports whether the layout existed.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                }
            });

            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean dismissRefreshLayout()
    {
        MASCLog.w(this, "dismissRefreshLayout");

        if(refreshLayout != null) {
            // Unlike showRefreshLayout, this runs at once rather than being posted.
            refreshLayout.setRefreshing(false);
            return true;
        } else {
            return false;
        }
    }

    private MASCNumbersListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement MASCNumbersListener, or this cast throws ClassCastException
        // during attach.
        listener = (MASCNumbersListener) context;
    }

    //Views
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView messageView;
    private EditText codeInputView;
    private TextView optionButton;
    private RelativeLayout selectPhoneButton;

    //Values
    private boolean isSelectPhoneByArea = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_masc_number_add_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.messageView = (TextView) view.findViewById(R.id.mascNumberAddNumberSelectPhoneMessage);
        this.codeInputView = (EditText) view.findViewById(R.id.mascNumberAddNumberSelectPhoneCodeInput);
        RelativeLayout clearButton = (RelativeLayout) view.findViewById(R.id.mascNumberAddNumberSelectPhoneClearButton);
        this.optionButton = (TextView) view.findViewById(R.id.mascNumberAddNumberSelectPhoneOptionButton);
        this.selectPhoneButton = (RelativeLayout) view.findViewById(R.id.mascNumberAddNumberSelectPhoneButton);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mascNumberAddNumberRefreshLayout);
        this.listView = (ListView) view.findViewById(R.id.mascNumberAddNumberSelectPhoneList);

        // The title is only set when the host is a TopActivity; with any other host the exception
        // is logged and the title is left unchanged.
        try {
            ((TopActivity) getActivity()).setActionbarTitle(getActivity().getString( R.string.add_masc_number_string ) );
        } catch(ClassCastException e) {
            MASCLog.print(getActivity(), e);
        } catch(Exception e) {
            MASCLog.print(getActivity(), e);
        }

        this.refreshLayout.setOnRefreshListener(this);

        // The same color is passed four times, so the spinner uses a single color.
        this.refreshLayout.setColorSchemeResources(R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color, R.color.global_primary_color);
        this.refreshLayout.setEnabled(true);

        clearButton.setOnClickListener(this);
        optionButton.setOnClickListener(this);
        selectPhoneButton.setOnClickListener(this);

        this.listView.setOnItemClickListener(this);

        this.codeInputView.addTextChangedListener(this);

        // The select button stays hidden until setList receives a non-empty list.
        this.selectPhoneButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();

        String phoneNumber = SharedPreferencesWrapper.getAccountPhoneNumber(getActivity());
        // If formatting gives null, the input is left with whatever text it already had.
        JSONObjectWrapper formattedPhoneNumberObject = Functions.formatPhoneNumber(phoneNumber);

        MASCLog.w(this, "isSelectPhoneByArea:" + isSelectPhoneByArea + "|phoneNumber:" + phoneNumber + "|formattedPhoneNumberObject:" + ((formattedPhoneNumberObject != null)? formattedPhoneNumberObject:"NULL") + "***");

        if (formattedPhoneNumberObject != null) {
            String formattedAreaCode = formattedPhoneNumberObject.get("formatAreaCode", "");

            // setText fires onTextChanged at once, while isSelectPhoneByArea still holds its old
            // value, because setViews(true) runs only afterwards; an area code long enough to
            // reach a limit is therefore sent straight away.
            this.codeInputView.setText(formattedAreaCode);
        }

        // Every start resets the screen to area-code mode, even if the user had switched to zip
        // mode before leaving.
        setViews(true);
        ViewUtility.hideSoftKeyboard(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void setViews(boolean isSelectPhoneByArea)
    {
        this.isSelectPhoneByArea = isSelectPhoneByArea;

        MASCLog.w(this, "setViews isSelectPhoneByArea:" +  isSelectPhoneByArea + "***");

        if(isSelectPhoneByArea == true)
        {
            this.messageView.setText(R.string.enter_area_code_string);
            this.optionButton.setText(R.string.search_by_location_string);
        }
        else
        {
            this.messageView.setText(R.string.enter_zip_code_string);
            this.optionButton.setText(R.string.search_by_area_code_string);
        }

        // Moves the cursor to the end of the current text so further typing appends.
        this.codeInputView.setSelection(this.codeInputView.getEditableText().toString().length());
    }

    private void sendCode()
    {
        ViewUtility.hideSoftKeyboard(getActivity());

        // Surrounding whitespace is trimmed before the code is reported.
        String inputCode = this.codeInputView.getEditableText().toString().trim();

        MASCLog.w(this, "sendCode inputCode:" + inputCode + "***");

        // With no listener, neither branch runs and the code is silently dropped.
        if (this.isSelectPhoneByArea == true && this.listener != null) {
            this.listener.onMASCNumberAreaCodeEntered(inputCode);
        } else if (this.isSelectPhoneByArea == false && this.listener != null) {
            this.listener.onMASCNumberZipCodeEntered(inputCode);
        }
    }

    public void setList(JSONArrayWrapper phoneNumbers)
    {
        MASCLog.w(this, "setList phoneNumbers:" + ((phoneNumbers != null)? phoneNumbers.toString():"NULL") + "***");

        // An existing adapter is reused and its selection is reset to row 0, so a new result set
        // always starts with the first number chosen. A null list leaves the adapter as it is.
        if(this.listView.getAdapter() != null && phoneNumbers != null) {
            CreateAccountPhonesAdapter adapter = (CreateAccountPhonesAdapter) this.listView.getAdapter();
            adapter.setSelectedPosition(0);
            adapter.setPhoneNumbers(phoneNumbers);
            adapter.notifyDataSetChanged();
        } else if(phoneNumbers != null) {
            // The adapter is only created by the first non-null list.
            this.listView.setAdapter(new CreateAccountPhonesAdapter(getActivity(), phoneNumbers));
        }

        // A null list or an empty one hides the select button.
        if(phoneNumbers != null && phoneNumbers.length() > 0) {
            this.selectPhoneButton.setVisibility(View.VISIBLE);
        } else {
            this.selectPhoneButton.setVisibility(View.INVISIBLE);
        }

        ViewUtility.hideSoftKeyboard(getActivity());
    }

    public void clearList()
    {
        MASCLog.w(this, "clearList");

        // An empty array rather than null is passed, so an existing adapter is actually emptied
        // instead of keeping its old rows.
        setList(new JSONArrayWrapper());
    }

    public void clearFocusInputView()
    {
        MASCLog.w(this, "clearFocusInputView");

        this.codeInputView.setText("");
        // Focus is returned to the input so the user can type the next code at once.
        this.codeInputView.requestFocus();
    }

    @Override
    public void onRefresh()
    {
        MASCLog.w(this, "onRefresh");

        // Pull-to-refresh reloads nothing; it only stops the spinner.
        dismissRefreshLayout();
    }

    @Override
    public void onClick(View v)
    {
        ViewUtility.hideSoftKeyboard(getActivity());

        switch(v.getId())
        {
            case R.id.mascNumberAddNumberSelectPhoneClearButton: {
                clearList();
                clearFocusInputView();
                ViewUtility.showSoftKeyboard(getActivity());
                break;
            }
            // The list and the input are cleared before the mode flips, so results for one kind of
            // code are never shown under the other mode's labels.
            case R.id.mascNumberAddNumberSelectPhoneOptionButton: {
                clearList();
                clearFocusInputView();
                ViewUtility.showSoftKeyboard(getActivity());
                // Negating the current flag toggles between area-code and zip-code mode, and the
                // labels are updated to match.
                setViews(!isSelectPhoneByArea);
                break;
            }
            case R.id.mascNumberAddNumberSelectPhoneButton: {

                if (this.listView.getAdapter() != null) {
                    CreateAccountPhonesAdapter adapter = (CreateAccountPhonesAdapter) this.listView.getAdapter();

                    if (adapter.getCount() > 0) {
                        // getSelectedPosition returns a String that is formatted as a phone number
                        // for the message and also passed as the modal's last argument.
                        String selectedPosition = adapter.getSelectedPosition();

                        String message = "You selected " + Functions.formatCompletePhoneNumber(selectedPosition) + " as your MASC Number.";

                        // An empty string is passed as the modal's title, and the chosen number is
                        // carried along with the ALERTBOX_CONFIRM_NUMBER dialog.
                        CustomModalFragment.show(getActivity(), "", message, Constants.ALERTBOX_CONFIRM_NUMBER, "GO BACK", "CONFIRM", selectedPosition);
                    }
                }

                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ViewUtility.hideSoftKeyboard(getActivity());

        if (this.listView.getAdapter() != null) {
            CreateAccountPhonesAdapter adapter = (CreateAccountPhonesAdapter) this.listView.getAdapter();
            // Only the adapter's selection changes here; the number is acted on later, through the
            // select button.
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        MASCLog.w(this, "onTextChanged charSequence:" + s + "|count:" + count + "***");

        // Text can change while no activity is attached, and the limits are read from resources,
        // so the check is skipped in that case.
        if(getActivity() != null && getActivity().getResources() != null) {
            // The zip limit is not tied to a mode. In zip mode only the zip limit applies; in area
            // mode whichever limit is reached first triggers the send. Because the test is >=,
            // each extra character typed past a limit sends the code again. For example, with an
            // area limit of 3, typing "5", "51", "512" in area mode sends on the third character,
            // and "5121" sends again.
            if ((this.isSelectPhoneByArea == true && s.length() >= getActivity().getResources().getInteger(R.integer.area_code_digit_limit)) ||
                    s.length() >= getActivity().getResources().getInteger(R.integer.zip_code_digit_limit)) {
                sendCode();
            }
        }
    }

    /**
     * beforeTextChanged and afterTextChanged are empty, as TextWatcher requires them; all of the
     * work happens in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}
}
