/*
 * Lets a new account holder search for a phone number by area code or ZIP code, pick one from a
 * list, confirm it, and then submits the pending account creation. Typing into the code field runs
 * validation in sendCode, which starts an area or ZIP lookup through APIRequest. onBackendResponse
 * parses the reply and either fills the list through setList or shows an error dialog. The select
 * button opens a confirmation dialog; its positive click stores the chosen number in the
 * application's shared create-account object and sends the create-account request. A successful
 * creation opens the referral screen with request code 605, and that screen's boolean result is
 * passed back to this activity's caller.
 */
package com.welvevia.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.adapters.CreateAccountPhonesAdapter;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.APIRequest;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

public class CreateAccountSelectPhoneActivity extends MASCBaseActivity implements AlertDialogListener , View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher,APIListener{
	
	/**
	 * Current search mode. It starts in area-code mode, is changed only through setViews, and
	 * decides both the validation limits in sendCode and which lookup request is sent.
	 */
	private boolean isSelectPhoneByArea = true;
	
	private TextView messageView = null;
	private EditText codeInputView = null;
	private TextView optionButton = null;
	private RelativeLayout selectPhoneButton = null;
	/**
	 * Raw value of the "intentUsername" extra. It is used only to prefill the area code.
	 */
	private String phoneNumber;
	private ListView listView = null;
	
	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(CreateAccountSelectPhoneActivity.this);
	}
	
	@Override
	protected void dataServiceStarted() {
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View contentView = View.inflate(this, R.layout.create_account_select_phone, null);
		messageView = (TextView)contentView.findViewById(R.id.createAccountSelectPhoneMessage);
		codeInputView = (EditText)contentView.findViewById(R.id.createAccountSelectPhoneCodeInput);
		RelativeLayout clearButton = (RelativeLayout)contentView.findViewById(R.id.createAccountSelectPhoneClearButton);
		optionButton = (TextView)contentView.findViewById(R.id.createAccountSelectPhoneOptionButton);
		selectPhoneButton = (RelativeLayout)contentView.findViewById(R.id.createAccountSelectPhoneButton);
		listView = (ListView)contentView.findViewById(R.id.createAccountSelectPhoneList);
		
		setContentView(contentView);
		
		//set action bar
		android.app.ActionBar actionBar = getActionBar();
		if(actionBar!=null)
		{
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			
			View customActionBarView = View.inflate(this, R.layout.actionbar, null);
			RelativeLayout drawerIcon = (RelativeLayout)customActionBarView.findViewById(R.id.actionbarIconDrawer);
			RelativeLayout previousIcon = (RelativeLayout)customActionBarView.findViewById(R.id.actionbarIconPrevious);
			RelativeLayout ellipsisIcon = (RelativeLayout)customActionBarView.findViewById(R.id.actionbarIconEllipsis);
			RelativeLayout newIcon = (RelativeLayout)customActionBarView.findViewById(R.id.actionbarIconNew);
			TextView actionBarTitle = (TextView)customActionBarView.findViewById(R.id.actionbarTitle);
			
			actionBar.setCustomView(customActionBarView);
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_color)));
			
			drawerIcon.setVisibility(View.GONE);
			previousIcon.setVisibility(View.VISIBLE);
			ellipsisIcon.setVisibility(View.GONE);
			newIcon.setVisibility(View.GONE);
			
			previousIcon.setOnClickListener(this);
			actionBarTitle.setText(getString(R.string.create_account_select_phone_mesage));
		}
		
		// The watcher is attached before the area code is prefilled below. A prefilled code long
		// enough to pass the length check in onTextChanged therefore starts a lookup as soon as
		// the screen opens.
		codeInputView.addTextChangedListener(this);
		clearButton.setOnClickListener(this);
		optionButton.setOnClickListener(this);
		selectPhoneButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		// Stays hidden until setList receives a non-empty array, so confirmation cannot be offered
		// before any numbers have loaded.
		selectPhoneButton.setVisibility(View.INVISIBLE);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null)
		{
			phoneNumber = bundle.getString("intentUsername");
			JSONObjectWrapper formattedPhoneNumberObject = Functions.formatPhoneNumber(phoneNumber);
			MASCLog.w(this, "isSelectPhoneByArea:"+isSelectPhoneByArea+"|phoneNumber:"+phoneNumber+"|formattedPhoneNumberObject:"+(formattedPhoneNumberObject!=null?formattedPhoneNumberObject:"NULL")+"***");
			// If the number cannot be formatted, the field stays empty; otherwise a missing
			// "formatAreaCode" key yields an empty string.
			if(formattedPhoneNumberObject!=null)
			{
				String areaCode = formattedPhoneNumberObject.get("formatAreaCode", "");
				codeInputView.setText(areaCode);
			}
		}
		
		// Sets the area-code labels to match the default mode and moves the cursor to the end of
		// any prefilled text.
		setViews(true);
		
		ViewUtility.hideSoftKeyboard(this);
		
		//begin testfairy
		Functions.beginTestFairy(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 605 is the request code used to start CreateAccountReferralActivity after a successful
		// creation. Its "intentBoolean" result is copied into this activity's own result before it
		// closes, and a cancelled or extra-less result leaves this screen open.
		if(requestCode == 605)
		{
			if(resultCode == RESULT_OK)
			{
				Bundle bundle = data.getExtras();
				if(bundle!=null)
				{
					boolean useFreeDid = bundle.getBoolean("intentBoolean");
					Intent i = new Intent();
					i.putExtra("intentBoolean", useFreeDid);
					setResult(RESULT_OK, i);
					finish();
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		ViewUtility.hideSoftKeyboard(this);
	}
	 
	@Override
	protected void onResume() {
		super.onResume();
		ViewUtility.hideSoftKeyboard(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Records the mode and swaps the prompt and toggle labels to match. The toggle always shows
	 * the other mode, so in area mode it offers search by location.
	 */
	private void setViews(boolean isSelectPhoneByArea)
	{
		this.isSelectPhoneByArea = isSelectPhoneByArea;
		MASCLog.w(this, "setViews isSelectPhoneByArea:"+isSelectPhoneByArea+"***");
		if(this.isSelectPhoneByArea==true)
		{
			messageView.setText(R.string.enter_area_code_string);
			optionButton.setText(R.string.search_by_location_string);
		}
		else
		{
			messageView.setText(R.string.enter_zip_code_string);
			optionButton.setText(R.string.search_by_area_code_string);
		}
		
		// Moves the cursor to the end of the current input, which matters after a prefill or a
		// mode switch.
		codeInputView.setSelection(codeInputView.getEditableText().toString().length());
	}
	
	/**
	 * Reuses the existing adapter when there is one: it resets the selection to the first row and
	 * swaps in the new numbers. Otherwise it creates the adapter. A null array leaves the list
	 * unchanged, and a null or empty array hides the select button.
	 */
	private void setList(JSONArrayWrapper jsonArrayWrapper){
		
		if(listView.getAdapter()!= null && jsonArrayWrapper != null){
			CreateAccountPhonesAdapter createAccountPhonesAdapter = (CreateAccountPhonesAdapter) listView.getAdapter();
			createAccountPhonesAdapter.setSelectedPosition(0);
			createAccountPhonesAdapter.setPhoneNumbers(jsonArrayWrapper);
			createAccountPhonesAdapter.notifyDataSetChanged();
		}else if(jsonArrayWrapper != null){
			CreateAccountPhonesAdapter createAccountPhonesAdapter = new CreateAccountPhonesAdapter(CreateAccountSelectPhoneActivity.this, jsonArrayWrapper);
			listView.setAdapter(createAccountPhonesAdapter);
		}
		
		if(jsonArrayWrapper != null && jsonArrayWrapper.length() > 0){
			selectPhoneButton.setVisibility(View.VISIBLE);
		}else{
			selectPhoneButton.setVisibility(View.INVISIBLE);
		}
		ViewUtility.hideSoftKeyboard(CreateAccountSelectPhoneActivity.this);
	}
	
	/**
	 * Passing an empty array instead of null makes setList empty an existing adapter, or create an
	 * empty one, and hide the select button.
	 */
	private void clearList(){
		setList(new JSONArrayWrapper());
	}
	
	/**
	 * Checks run in order: the input must be non-empty and at least the mode's digit limit long,
	 * then a connection must be available, and only then is the request for the current mode sent.
	 * Every failure shows a dialog with id -1, which matches no case in
	 * onAlertboxPositiveButtonClick, so the input and list stay as they were.
	 */
	private void sendCode()
	{
		ViewUtility.hideSoftKeyboard(this);
		String inputCode = codeInputView.getEditableText().toString().trim();
		MASCLog.w(this, "sendCode inputCode:"+inputCode+"***");
		if(isSelectPhoneByArea==true && (
				FormatUtility.isValid(inputCode)==false || 
				inputCode.length() < getResources().getInteger(R.integer.area_code_digit_limit)
				))
		{
			CustomModalFragment.show(this, getString(R.string.invalid_area_code_string), 
					getString(R.string.invalid_area_code_message_2), 
					-1, getString(R.string.ok_string), null);
		}
		else if(isSelectPhoneByArea==false && (
				FormatUtility.isValid(inputCode)==false || 
				inputCode.length() < getResources().getInteger(R.integer.zip_code_digit_limit)
				))
		{
			CustomModalFragment.show(this, getString(R.string.invalid_zip_code_string), 
					getString(R.string.invalid_zip_code_message_2), 
					-1, getString(R.string.ok_string), null);
		}
		else if(HardwareUtility.isInternetAvailable(this)==false)
		{
			CustomModalFragment.show(this,getString(R.string.error_string) 
					,getString(R.string.no_internet_connection_available_string)
					, -1, getString(R.string.ok_string), null);
		}
		else
		{
			// The response arrives later in onBackendResponse, keyed by the API id for area or
			// ZIP.
			if(isSelectPhoneByArea==true)
			{
				APIRequest.checkCreateAccountArea(this, this, inputCode);
			}
			else if(isSelectPhoneByArea==false)
			{
				APIRequest.checkCreateAccountZip(this, this, inputCode);
			}
		}
	}
	
	/**
	 * Invalid-code dialogs reset the search so the user can type again. The confirm dialog carries
	 * the selected number as obj; it is stored with Platform 2 in the application-wide
	 * create-account object, and that whole object is sent to createAccount.
	 */
	@Override
	public void onAlertboxPositiveButtonClick(int id, Object obj) {
		
		switch(id)
		{
			case Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_AREA_ZIP_CODE:
				clearList();
				
				codeInputView.setText("");
				codeInputView.requestFocus();
				ViewUtility.showSoftKeyboard(this);
				break;
				
			case Constants.ALERTBOX_CREATE_ACCOUNT_CONFIRM_MASC_NUMBER:
				String mascNumber = (String)obj;
				((MascApplication)getApplication()).addCreateAccountObject("MascNumber", mascNumber);
				((MascApplication)getApplication()).addCreateAccountObject("Platform", 2);
				APIRequest.createAccount(this, this, ((MascApplication)getApplication()).getCreateAccountObject());
				break;
		}
		
	}
	
	@Override
	public void onAlertboxNeutralButtonClick(int id, Object obj) {
		
	}

	@Override
	public void onAlertboxNegativeButtonClick(int id, Object obj) {
		
	}

	@Override
	public void onAlertboxMultiChoiceClick(int id, int which, boolean isChecked, Object obj) {
		
	}
	
	@Override
	public void onClick(View view) {
		ViewUtility.hideSoftKeyboard(this);
		switch(view.getId())
		{
			case R.id.actionbarIconPrevious:
				onBackPressed();
				break;
				
			case R.id.createAccountSelectPhoneClearButton:
				clearList();
				
				codeInputView.setText("");
				codeInputView.requestFocus();
				ViewUtility.showSoftKeyboard(this);
				break;
				
			// Switching mode discards the current results and input first, so a list found by area
			// code is never shown under the ZIP prompt, and vice versa.
			case R.id.createAccountSelectPhoneOptionButton:
				clearList();
				
				codeInputView.setText("");
				codeInputView.requestFocus();
				ViewUtility.showSoftKeyboard(this);
				// Flips the mode.
				setViews(isSelectPhoneByArea == true ? false : true);
				break;
				
			case R.id.createAccountSelectPhoneButton:
				if(listView.getAdapter() != null){
					CreateAccountPhonesAdapter createAccountPhonesAdapter = (CreateAccountPhonesAdapter) listView.getAdapter();
					if(createAccountPhonesAdapter.getCount() > 0){
						// getSelectedPosition returns the number string of the selected row. That
						// string is shown formatted in the message and passed unformatted as the
						// dialog object that the CONFIRM button sends back.
						String selectedPhoneNumber = createAccountPhonesAdapter.getSelectedPosition();
						CustomModalFragment.show(CreateAccountSelectPhoneActivity.this, "", "You selected "+Functions.formatCompletePhoneNumber(selectedPhoneNumber)+" as your MASC Number.",  
								Constants.ALERTBOX_CREATE_ACCOUNT_CONFIRM_MASC_NUMBER, "GO BACK", "CONFIRM", selectedPhoneNumber);
					}
				}
				
				break;
		}
	}

	/**
	 * Only moves the highlighted row. The choice is read when the select button is pressed.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ViewUtility.hideSoftKeyboard(CreateAccountSelectPhoneActivity.this);
		
		if(listView.getAdapter()!= null){
			CreateAccountPhonesAdapter createAccountPhonesAdapter = (CreateAccountPhonesAdapter) listView.getAdapter();
			createAccountPhonesAdapter.setSelectedPosition(position);
			createAccountPhonesAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void afterTextChanged(Editable editable) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		MASCLog.w(this, "onTextChanged charSequence:"+charSequence+"|count:"+count+"***");
		// Starts a lookup whenever the text reaches the area-code limit while in area mode, or
		// reaches the ZIP-code limit in either mode. sendCode then applies the full mode-specific
		// validation.
		if((isSelectPhoneByArea==true && charSequence.length() >= getResources().getInteger(R.integer.area_code_digit_limit)) ||
				charSequence.length() >= getResources().getInteger(R.integer.zip_code_digit_limit))
		{
			sendCode();
		}
	}
	
	@Override
	public void onBackendResponse(int id, String response) {
		MASCLog.e(this, "onBackendResponse requestCode:"+id+"|response:"+(response!=null?response:"NULL")+"***");
		ViewUtility.hideSoftKeyboard(this);
		try
		{
			// An empty or blank response keeps an empty wrapper, so the status and result are read
			// from an object with no fields instead of failing to parse.
			JSONObjectWrapper responseJSONObject = new JSONObjectWrapper();
			if(FormatUtility.isValidTrim(response))
			{
				responseJSONObject = new JSONObjectWrapper(response.trim());
			}
			int statusCode = APIResponse.getStatusCode(responseJSONObject);
			String result = APIResponse.getResult(responseJSONObject);
			MASCLog.w(this, "onBackendResponse requestCode:"+id+"|statusCode:"+statusCode+"|result:"+result+"***");
			
			switch(id)
			{
				case Constants.API_CREATE_ACCOUNT:
					
					// The digits of the result become the referral id. Letters and newlines are
					// removed, and the id is kept only if nothing but digits remains. For example,
					// "ID42" becomes "42" and gives 42; any other leftover, such as a space,
					// leaves -1.
					if(statusCode==200)
					{
						String referralCode = result.trim().replaceAll("[a-zA-Z\n]+", "");
						referralCode = referralCode.replaceFirst("[a-zA-Z\n]+", "");
						long referralId = -1;
						if(referralCode.matches("[0-9]+")) 
						{
							referralId = Long.valueOf(referralCode);
						}
						Intent intent = new Intent(this,CreateAccountReferralActivity.class);
						intent.putExtra("paramLong", referralId);
						startActivityForResult(intent,605);
					}
					else if(statusCode==400 && result.trim().contains("Email not available"))
					{
						CustomModalFragment.show(this, getString(R.string.invalid_email_address_string), 
								getString(R.string.duplicate_email_address_message), 
								-1, getString(R.string.ok_string), null);
					}
					else if(responseJSONObject!=null && responseJSONObject.has("message"))
					{
						String message = responseJSONObject.get("message", "");
						if(FormatUtility.isValid(message))
						{
							CustomModalFragment.show(this, getString(R.string.error_string), 
									message, 
									-1, getString(R.string.ok_string), null);
						}
					}
					
					// Runs after every create-account response, whether it succeeded, failed with
					// a duplicate email, or failed for another reason.
					SharedPreferencesWrapper.signoutAccount(this);
					
					break;
				
				case Constants.API_CHECK_CREATE_ACCOUNT_AREA:
					// A 200 with a non-empty body is parsed as the JSON array of available
					// numbers. A 204 means no numbers were found for the code. Other statuses show
					// the body's "message" when there is one, otherwise a generic invalid-code
					// text.
					if(statusCode==200 && FormatUtility.isValidTrim(result))
					{
		    			JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(result.trim());
		    			setList(jsonArrayWrapper);
		    			
					}
					else if(statusCode==204)
		    		{
		    			// Every dialog in this branch uses the invalid area/ZIP id, so pressing OK
		    			// clears the list and input and reopens the keyboard.
		    			CustomModalFragment.show(this, getString(R.string.error_string), 
								 getString(R.string.invalid_area_code_message), 
								 Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_AREA_ZIP_CODE, getString(R.string.ok_string), null);
		    		}
		    		else
		    		{
		    			if(FormatUtility.isValidTrim(result)==false || new JSONObjectWrapper(result.trim())==null || new JSONObjectWrapper(result.trim()).has("message")==false)
		    			{
		    				CustomModalFragment.show(this, getString(R.string.invalid_area_code_string), 
		    						getString(R.string.invalid_area_code_message_2), 
		    						Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_AREA_ZIP_CODE, getString(R.string.ok_string), null);
		    			}
		    			else
		    			{
		    				String message = new JSONObjectWrapper(result.trim()).get("message", "");
		    				CustomModalFragment.show(this, getString(R.string.invalid_area_code_string), 
		    						message, 
		    						Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_AREA_ZIP_CODE, getString(R.string.ok_string), null);
		    			}
		    		}
					break;
					
				case Constants.API_CHECK_CREATE_ACCOUNT_ZIP:
					// Mirrors the area-code branch, with the ZIP-code strings.
					if(statusCode==200 && FormatUtility.isValidTrim(result))
					{
		    			JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(result.trim());
		    			setList(jsonArrayWrapper);
		    		}
					else if(statusCode==204)
					{
						CustomModalFragment.show(this, getString(R.string.error_string), 
								getString(R.string.invalid_zip_code_message), 
								Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_AREA_ZIP_CODE, getString(R.string.ok_string), null);
					}
		    		else
		    		{
		    			if(FormatUtility.isValidTrim(result)==false || new JSONObjectWrapper(result.trim())==null || new JSONObjectWrapper(result.trim()).has("message")==false)
		    			{
		    				CustomModalFragment.show(this, getString(R.string.invalid_zip_code_string), 
									getString(R.string.invalid_zip_code_message_2), 
									Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_AREA_ZIP_CODE, getString(R.string.ok_string), null);
		    			}
		    			else
		    			{
		    				String message = new JSONObjectWrapper(result.trim()).get("message", "");
		    				CustomModalFragment.show(this, getString(R.string.invalid_zip_code_string), 
									message, 
									Constants.ALERTBOX_CREATE_ACCOUNT_INVALID_AREA_ZIP_CODE, getString(R.string.ok_string), null);
		    			}
		    		}
					break;
			}
		}
		catch(JSONException e)
		{
			// A malformed body is only logged. No dialog is shown, and the list keeps its previous
			// contents.
			MASCLog.print(this, e);
		}
	}
}
