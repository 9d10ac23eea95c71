/*
 * Lets the user look up available phone numbers by area code or by ZIP code, pick one and confirm
 * it. Typing in the code field calls sendCode once enough characters are entered. sendCode checks
 * the length and the connection, then sends an area or ZIP request with this fragment as the
 * APIListener. onBackendResponse fills the list through setList or shows a modal tagged
 * ALERTBOX_ADD_NUMBER. The select button opens a confirm modal that carries the chosen number, and
 * its positive click builds a MASCNumber and hands it to the host's MASCNumbersListener. The
 * isSelectPhoneByArea flag is the shared state that picks the labels, the length limit and the
 * request sent.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseActivity;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.adapters.CreateAccountPhonesAdapter;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.APIRequest;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

/**
 * This one instance receives every callback: clicks, item clicks, text changes, API replies and
 * alert buttons. The host activity must implement both MASCNumbersListener and
 * AlertDialogListener, or the casts in onAttach throw ClassCastException.
 */
public class MASCProfileWizardDialogFragment_1 extends MASCBaseDialogFragment implements APIListener, View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, AlertDialogListener {

	public static final String TAG = MASCProfileWizardDialogFragment_1.class.getSimpleName();
	
	/**
	 * The host activity, cast in onAttach; every alert button callback is forwarded to it before
	 * this fragment acts on its own request codes.
	 */
	private AlertDialogListener alertDialogListener;
	
	private MASCNumbersListener listener;
	/**
	 * True means area-code mode and false means ZIP mode; it starts in area mode and only setViews
	 * changes it, called from the option button.
	 */
	private boolean isSelectPhoneByArea = true;
	
	private TextView messageView;
	private EditText codeInputView;
	private TextView optionButton;
	private RelativeLayout selectPhoneButton;
	private ListView listView;
	
	public MASCProfileWizardDialogFragment_1() {
		super();
	}

	/**
	 * Private so that callers go through show, which attaches an empty argument Bundle.
	 */
	private static MASCProfileWizardDialogFragment_1 newInstance() {
		MASCProfileWizardDialogFragment_1 fragment = new MASCProfileWizardDialogFragment_1();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}
	
	public static void show(FragmentActivity fragmentActivity) {
		// When showDialog yields no FragmentManager, nothing is shown.
		FragmentManager fragmentManager = showDialog(fragmentActivity, TAG);
		if(fragmentManager == null) {
			return;
		}
		
		MASCProfileWizardDialogFragment_1 fragment = MASCProfileWizardDialogFragment_1.newInstance();
		if(!fragment.isVisible()) {
			fragment.show(fragmentManager, TAG);
		}
		fragmentManager.popBackStack();
	}
	
	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(MASCProfileWizardDialogFragment_1.this);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// These casts tie the fragment to its host: a host that lacks either interface fails here,
		// on attach, rather than later in a callback.
		listener = (MASCNumbersListener) activity;
		alertDialogListener = (AlertDialogListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	protected View createDialogView() {
		// Binds the views and routes the clear, option and select buttons and list item taps to
		// this fragment.
		View view = View.inflate(getActivity(), R.layout.dialog_masc_profile_wizard_1, null);
		
		messageView = (TextView) view.findViewById(R.id.mascNumberAddNumberSelectPhoneMessage);
		
		codeInputView = (EditText) view.findViewById(R.id.mascNumberAddNumberSelectPhoneCodeInput);
		
		RelativeLayout clearButton = (RelativeLayout) view.findViewById(R.id.mascNumberAddNumberSelectPhoneClearButton);
		optionButton = (TextView) view.findViewById(R.id.mascNumberAddNumberSelectPhoneOptionButton);
		selectPhoneButton = (RelativeLayout) view.findViewById(R.id.mascNumberAddNumberSelectPhoneButton);
		
		listView = (ListView) view.findViewById(R.id.mascNumberAddNumberSelectPhoneList);
		
		clearButton.setOnClickListener(MASCProfileWizardDialogFragment_1.this);
		optionButton.setOnClickListener(MASCProfileWizardDialogFragment_1.this);
		selectPhoneButton.setOnClickListener(MASCProfileWizardDialogFragment_1.this);
		listView.setOnItemClickListener(MASCProfileWizardDialogFragment_1.this);
		
		codeInputView.addTextChangedListener(MASCProfileWizardDialogFragment_1.this);
		
		// The select button stays hidden until setList receives a non-empty array.
		selectPhoneButton.setVisibility(View.INVISIBLE);
		
		// Runs after the TextWatcher is attached, so clearing the text here also passes through
		// onTextChanged.
		clearFocusInputView();
		
		return view;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	/**
	 * Stores the mode and swaps the prompt and the option label, so the option button always
	 * offers the other mode; in area mode, for example, it reads search by location. The cursor is
	 * then moved to the end of the current text.
	 */
	private void setViews(boolean isSelectPhoneByArea) {
		this.isSelectPhoneByArea = isSelectPhoneByArea;
		MASCLog.w(MASCProfileWizardDialogFragment_1.this, "setViews isSelectPhoneByArea:"+isSelectPhoneByArea+"***");
		if(isSelectPhoneByArea) {
			messageView.setText(R.string.enter_area_code_string);
			optionButton.setText(R.string.search_by_location_string);
		} else {
			messageView.setText(R.string.enter_zip_code_string);
			optionButton.setText(R.string.search_by_area_code_string);			
		}
		codeInputView.setSelection(codeInputView.getEditableText().toString().length());
	}
	
	/**
	 * Only the length is validated. In area mode the trimmed input must have at least
	 * area_code_digit_limit characters, in ZIP mode at least zip_code_digit_limit; otherwise a
	 * modal with request code -1 appears and nothing is sent. Connectivity is checked only after
	 * the input passes, and the reply comes back to onBackendResponse under the matching request
	 * constant.
	 */
	private void sendCode() {
		ViewUtility.hideSoftKeyboard(getActivity());
		
		String inputCode = codeInputView.getEditableText().toString().trim();
		MASCLog.w(MASCProfileWizardDialogFragment_1.this, "sendCode inputCode:"+inputCode+"***");
		if(isSelectPhoneByArea) {
			if(!FormatUtility.isValid(inputCode) || inputCode.length() < getActivity().getResources().getInteger(R.integer.area_code_digit_limit)) {
				CustomModalFragment.show(getActivity(), getActivity().getString(R.string.invalid_area_code_string), getString(R.string.invalid_area_code_message_2), -1, getActivity().getString(R.string.ok_string), null);
				return;
			} 
		} 
		else {
			if(!FormatUtility.isValid(inputCode) || inputCode.length() < getActivity().getResources().getInteger(R.integer.zip_code_digit_limit)) {
				CustomModalFragment.show(getActivity(), getActivity().getString(R.string.invalid_zip_code_string), getString(R.string.invalid_zip_code_message_2), -1, getActivity().getString(R.string.ok_string), null);
				return;
			} 
		} 
		if(!HardwareUtility.isInternetAvailable(getActivity())) {
			CustomModalFragment.show(getActivity(), getActivity().getString(R.string.error_string), getActivity().getString(R.string.no_internet_connection_available_string), -1, getActivity().getString(R.string.ok_string), null);
		} else if(isSelectPhoneByArea && getActivity()!=null) {
			APIRequest.checkCreateAccountArea((MASCBaseActivity)getActivity(), MASCProfileWizardDialogFragment_1.this, null, inputCode);
		} else if(!isSelectPhoneByArea && getActivity()!=null) {
			APIRequest.checkCreateAccountZip((MASCBaseActivity)getActivity(), MASCProfileWizardDialogFragment_1.this, null, inputCode);
		}
		
	}
	
	/**
	 * An existing adapter is reused: its selected position is reset to 0 before the new numbers
	 * are set, so each lookup starts from the first entry. A null array leaves the list untouched.
	 * The select button becomes visible only for a non-null array with at least one entry.
	 */
	private void setList(JSONArrayWrapper phoneNumbers) {
		MASCLog.w(MASCProfileWizardDialogFragment_1.this, "setList phoneNumbers:"+((phoneNumbers!=null)?phoneNumbers.toString():"NULL")+"***");
		if(listView.getAdapter()!=null && phoneNumbers!=null) {
			CreateAccountPhonesAdapter adapter = (CreateAccountPhonesAdapter)listView.getAdapter();
			adapter.setSelectedPosition(0);
			adapter.setPhoneNumbers(phoneNumbers);
			adapter.notifyDataSetChanged();
			
		} else if(phoneNumbers!=null) {
			
			listView.setAdapter(new CreateAccountPhonesAdapter(getActivity(), phoneNumbers));
						
		}
		
		if(phoneNumbers!=null && phoneNumbers.length()>0) {
			selectPhoneButton.setVisibility(View.VISIBLE);
		} else {
			selectPhoneButton.setVisibility(View.INVISIBLE);
		}
		
		ViewUtility.hideSoftKeyboard(getActivity());
	}
	
	/**
	 * Passes an empty array rather than null, so an existing adapter is emptied and the select
	 * button is hidden; with no adapter yet, setList creates one over the empty array.
	 */
	private void clearList() {
		MASCLog.w(MASCProfileWizardDialogFragment_1.this, "clearList");
		setList(new JSONArrayWrapper());
	}
	
	/**
	 * Clearing the text, focusing the field and raising the keyboard ready the form for a fresh
	 * code; the option button, the clear button and the ALERTBOX_ADD_NUMBER OK all reset through
	 * here.
	 */
	private void clearFocusInputView() {
		MASCLog.w(MASCProfileWizardDialogFragment_1.this, "clearFocusInputView");
		codeInputView.setText("");
		codeInputView.requestFocus();
		ViewUtility.showSoftKeyboard(getActivity());
	}

	/**
	 * A null response gets only a toast. A body that fails JSONObjectWrapper.isValid is replaced
	 * by an empty object, and APIResponse derives the status and result from that.
	 */
	@Override
	public void onBackendResponse(int requestCode, String response) {
		MASCLog.e(getActivity(), "MASCProfileWizardDialogFragment_1 requestCode:"+requestCode+"|response:"+(response!=null?response:"NULL")+"***");
		if(response == null) {
			ViewUtility.showToast(getActivity(), getActivity().getString(R.string.an_error_has_occured_check_internet_string), true);
			return;
		}
		
		try {
			JSONObjectWrapper responseObject = new JSONObjectWrapper();
			if(JSONObjectWrapper.isValid(response)) {
				responseObject = new JSONObjectWrapper(response.trim());
			}
			
			int statusCode = APIResponse.getStatusCode(responseObject);
			String result = APIResponse.getResult(responseObject);
			
			MASCLog.w(getActivity(), "MASCProfileWizardDialogFragment_1 statusCode:"+statusCode+"|result:"+result+"***");
			
			MASCBaseFragment fragment = (MASCBaseFragment)((MascApplication)getActivity().getApplicationContext()).getFragment();
			
			MASCLog.w(getActivity(), "MASCProfileWizardDialogFragment_1 requestCode:"+requestCode+"|fragment:"+(fragment!=null?fragment.getClass().getName():"NULL")+"***");
			
			switch(requestCode) {
				// area code lookup
				case Constants.API_CHECK_CREATE_ACCOUNT_AREA: {
					if(statusCode == 200 && FormatUtility.isValidTrim(result)) {
						setList(new JSONArrayWrapper(result.trim()));
						
					} else if(statusCode == 204) {
						CustomModalFragment.show(getActivity(), MASCProfileWizardDialogFragment_1.this, getActivity().getString(R.string.error_string), 
								getString(R.string.invalid_area_code_message), Constants.ALERTBOX_ADD_NUMBER,
								getActivity().getString(R.string.ok_string), null);
					} else if(FormatUtility.isValidTrim(result) && new JSONObjectWrapper(result.trim())!=null 
							&& new JSONObjectWrapper(result.trim()).has("message")) {
						String message = new JSONObjectWrapper(result.trim()).get("message", "");
						CustomModalFragment.show(getActivity(), MASCProfileWizardDialogFragment_1.this, getActivity().getString(R.string.invalid_area_code_string), 
								message, Constants.ALERTBOX_ADD_NUMBER,
								getActivity().getString(R.string.ok_string), null);
					} else {
						CustomModalFragment.show(getActivity(), MASCProfileWizardDialogFragment_1.this, getActivity().getString(R.string.invalid_area_code_string), 
								getString(R.string.invalid_area_code_message_2), Constants.ALERTBOX_ADD_NUMBER,
								getActivity().getString(R.string.ok_string), null);
					} 
					break;
				}
				
				// zip code lookup
				case Constants.API_CHECK_CREATE_ACCOUNT_ZIP: {
					if(statusCode == 200 && FormatUtility.isValidTrim(result)) {
						setList(new JSONArrayWrapper(result.trim()));
						
					} else if(statusCode == 204) {
						CustomModalFragment.show(getActivity(), MASCProfileWizardDialogFragment_1.this, getActivity().getString(R.string.error_string), 
								getString(R.string.invalid_zip_code_message), Constants.ALERTBOX_ADD_NUMBER,
								getActivity().getString(R.string.ok_string), null);
					} else if(FormatUtility.isValidTrim(result) && new JSONObjectWrapper(result.trim())!=null 
							&& new JSONObjectWrapper(result.trim()).has("message")) {
						String message = new JSONObjectWrapper(result.trim()).get("message", "");
						CustomModalFragment.show(getActivity(), MASCProfileWizardDialogFragment_1.this, getActivity().getString(R.string.invalid_zip_code_string), 
								message, Constants.ALERTBOX_ADD_NUMBER,
								getActivity().getString(R.string.ok_string), null);
					} else {
						CustomModalFragment.show(getActivity(), MASCProfileWizardDialogFragment_1.this, getActivity().getString(R.string.invalid_zip_code_string), 
								getString(R.string.invalid_zip_code_message_2), Constants.ALERTBOX_ADD_NUMBER,
								getActivity().getString(R.string.ok_string), null);
					}
					break;
				}
			}
		} catch (JSONException exception) {
			MASCLog.print(MASCProfileWizardDialogFragment_1.this.getActivity(), exception);
		} catch (Exception exception) {
			MASCLog.print(MASCProfileWizardDialogFragment_1.this.getActivity(), exception);
		}
	}

	/**
	 * Every click first hides the keyboard.
	 */
	@Override
	public void onClick(View view) {
		ViewUtility.hideSoftKeyboard(getActivity());
		switch(view.getId()) {
			// Does nothing until the adapter holds entries. The confirm modal carries the number
			// as its payload, which onAlertboxPositiveButtonClick reads back.
			case R.id.mascNumberAddNumberSelectPhoneButton: {
				if(listView.getAdapter()!=null) {
					CreateAccountPhonesAdapter adapter = (CreateAccountPhonesAdapter)listView.getAdapter();
					
					if(adapter.getCount()>0) {
						// getSelectedPosition returns the selected entry as the phone number
						// string that is passed on.
						String phoneNumber = adapter.getSelectedPosition();
						CustomModalFragment.show(getActivity(), MASCProfileWizardDialogFragment_1.this, "", "You selected "+Functions.formatCompletePhoneNumber(phoneNumber)+" as your MASC Number.", Constants.ALERTBOX_CONFIRM_NUMBER_PROFILE_WIZARD, "GO BACK", "CONFIRM", phoneNumber);
					}
				}
				break;
			}
			// Clears the list and the field before flipping the mode, so results and digits from
			// one mode are not left behind in the other.
			case R.id.mascNumberAddNumberSelectPhoneOptionButton: {
				clearList();
				clearFocusInputView();
				
				setViews(!isSelectPhoneByArea);
				break;
			}
			
			case R.id.mascNumberAddNumberSelectPhoneClearButton: {
				clearList();
				clearFocusInputView();
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		MASCLog.w(MASCProfileWizardDialogFragment_1.this, "onItemClick position:"+position+"***");
		ViewUtility.hideSoftKeyboard(getActivity());
		if(listView.getAdapter()!=null) {
			CreateAccountPhonesAdapter adapter = (CreateAccountPhonesAdapter)listView.getAdapter();
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
		
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Runs on every edit, including the programmatic setText in clearFocusInputView.
		MASCLog.w(MASCProfileWizardDialogFragment_1.this, "onTextChanged charSequence:"+charSequence+"|count:"+count+"***");
		// send the lookup automatically once enough digits are entered
		if(isSelectPhoneByArea && charSequence.length()>=getActivity().getResources().getInteger(R.integer.area_code_digit_limit) ||
				charSequence.length() >= getActivity().getResources().getInteger(R.integer.zip_code_digit_limit)
				) {
			sendCode();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void onAlertboxNeutralButtonClick(int requestCode, Object object) {
		// Neutral, multi-choice and negative clicks are only forwarded to the host.
		if(alertDialogListener!=null) {
			alertDialogListener.onAlertboxNeutralButtonClick(requestCode, object);
		}
	}

	/**
	 * Forwards to the host first, then handles this fragment's own request codes.
	 */
	@Override
	public void onAlertboxPositiveButtonClick(int requestCode, Object object) {
		if(alertDialogListener!=null) {
			alertDialogListener.onAlertboxPositiveButtonClick(requestCode, object);
		}
		
		switch(requestCode) {
			// Resets the form so the user can try another code after any lookup error.
			case Constants.ALERTBOX_ADD_NUMBER: {
				clearList();
				clearFocusInputView();
				break;
			}
			
			// Casts the payload back to the number string set in onClick, builds a MASCNumber from
			// it and stores it through the listener.
			case Constants.ALERTBOX_CONFIRM_NUMBER_PROFILE_WIZARD: {
				
				if(listener!=null) {
					String phoneNumber = (String)object;
					
					MASCNumber mascNumberInstance = Functions.createProfileNumber(getActivity(), phoneNumber);
					listener.onMASCNumbersAddNumberStoreNew(mascNumberInstance);
				}
				// Dismisses even when no listener is set.
				dismiss();
				
				break;
			}
			
		}
		
	}

	@Override
	public void onAlertboxMultiChoiceClick(int requestCode, int item, boolean isChecked, Object object) {
		if(alertDialogListener!=null) {
			alertDialogListener.onAlertboxMultiChoiceClick(requestCode, item, isChecked, object);
		}
	}

	@Override
	public void onAlertboxNegativeButtonClick(int requestCode, Object object) {
		if(alertDialogListener!=null) {
			alertDialogListener.onAlertboxNegativeButtonClick(requestCode, object);
		}
	}
}
