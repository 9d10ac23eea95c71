/*
 * Shows and edits one contact in a two-tab form holding name fields, birthday, phone numbers,
 * email addresses, a greeting, a profile number and per-contact call, text, email and
 * do-not-disturb settings. onCreate reads a contact id, a delimited details string and an optional
 * JSON contact from the arguments, and onViewCreated binds the views and calls initialize, which
 * fills the form from the passed JSON for status 301 or from the local content database for status
 * 303. Later edits go through the add, edit and discard methods, which keep each data list and its
 * spinner adapter in step and set dataChanged. Saving builds a JSON contact in getContactObject
 * and hands it to the hosting activity, which must implement both ContactDetailListener and
 * ProgressBarListener.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.belrifen.dev.dialogfragments.DatePickerDialogFragment;
import com.belrifen.dev.listeners.TimeDatePickerListener;
import com.belrifen.dev.switchbutton.SwitchButton;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.views.RoundedImageView;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.listeners.ContactDetailListener;
import com.welvevia.listeners.ImageByteArrayDownloadTaskListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.AudioMessageGreeting;
import com.welvevia.models.MASCNumber;
import com.welvevia.tasks.ApplyProfileImageTask;
import com.welvevia.tasks.ImageByteArrayDownloadTask;
import com.welvevia.tasks.SaveBitmapToCacheFileTask;
import com.welvevia.views.ArialButton;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

import pl.droidsonroids.gif.GifImageView;

/**
 * The fragment is its own listener for clicks, spinner selections, switch toggles, pull-to-refresh
 * and the date picker, so every callback switches on the view id; a new control needs an id branch
 * in the matching method or its events are ignored.
 */
public class ContactDetailsFragment extends MASCBaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener, TimeDatePickerListener {
	
	/**
	 * Argument keys written by newInstance and read back in onCreate; both sides must use the same
	 * constant, or the read returns its default (-1 for the id, null for the strings).
	 */
	private static final String KEY_CONTACT_ID = "contactId";
    private static final String KEY_CONTACT_DETAILS = "contactDetails";
    private static final String KEY_CONTACT_OBJECT = "contactObject";
	
	/**
	 * Host activity, cast in onAttach; it receives save, update, refresh and the add, edit,
	 * discard, call, SMS and email requests raised by the buttons.
	 */
	private ContactDetailListener listener;
	/**
	 * Same host seen as a progress bar owner; the image paths show and hide a bar keyed by the
	 * image url followed by "1080".
	 */
	private ProgressBarListener progressBarListener;
	
	private SwipeRefreshLayout refreshLayout;
	private ArialButton contactInformationTab;
    private ArialButton contactSettingsTab;
    private ScrollView mainLayout;
    private ScrollView additionalInfoLayout;
    private RelativeLayout headerCallButton;
    private RelativeLayout headerMessageButton;
    private RelativeLayout headerEmailButton;
    private FontAwesomeTextView contactHeaderFavorite; 
    private RelativeLayout profileImageButton;
    private RoundedImageView roundedImageView;
    private GifImageView imageProgress;
    private EditText firstNameView;
    private EditText lastNameView;
    private EditText companyView;
    private EditText birthdayView;
    private EditText nicknameView;
    private Spinner phonesSpinner;
    private RelativeLayout editPhoneNumberButton;
    private RelativeLayout discardPhoneNumberButton;
    private FontAwesomeTextView editPhoneNumberView;
    private FontAwesomeTextView discardPhoneNumberView;
    private Spinner emailsSpinner;
    private RelativeLayout editEmailAddressButton;
    private RelativeLayout discardEmailAddressButton;
    private FontAwesomeTextView editEmailAddressView;
    private FontAwesomeTextView discardEmailAddressView;
    private Spinner audioMessagesSpinner;
    private RelativeLayout editGreetingButton;
    private RelativeLayout deleteGreetingButton;
    private FontAwesomeTextView editGreetingView;
    private FontAwesomeTextView deleteGreetingView;
    private SwitchButton callsSwitchButton;
    private SwitchButton textsSwitchButton;
    private SwitchButton emailsSwitchButton;
    private SwitchButton blockAllSwitchButton;
    private SwitchButton overrideDNDSwitchButton;
    private Spinner callSettingSpinner;
    private Spinner profileNumbersSpinner;
    
    /**
     * Spinner adapters hold display strings built by addToSpinner as "description - value"; the
     * edit and discard methods remove entries by that exact string, so the text built on removal
     * must match the text built on insertion character for character.
     */
    private ArrayAdapter<String> phoneNumbersAdapter;
    private ArrayAdapter<String> emailAddressesAdapter;
    private ArrayAdapter<String> audioMessagesAdapter;
    private ArrayAdapter<String> profileNumbersAdapter;
    
    /**
     * Data lists kept parallel to the phone, email and greeting spinners: index i here backs
     * spinner position i, which is how the edit and discard buttons find the object to hand to the
     * listener.
     */
    private ArrayList<JSONObjectWrapper> phoneNumbersArray;
    private ArrayList<JSONObjectWrapper> emailAddressesArray;
    private ArrayList<JSONObjectWrapper> audioMessagesArray;
    
    /**
     * Selected spinner rows, updated by onItemSelected; for status 303 the phone position is also
     * preset to the row flagged isDefault before the spinner selection is applied.
     */
    private int spinnerPhoneNumberPosition;
    private int spinnerEmailAddressPosition;
    /**
     * Index into profileNumbersArray that getContactObject uses to pick the profileID; it stays 0
     * unless initialize finds a matching or active number.
     */
    private int spinnerProfileNumberPosition = 0;

    /**
     * Created lazily in initialize and filled from the account numbers in preferences, in the same
     * order as profileNumbersAdapter.
     */
    private ArrayList<MASCNumber> profileNumbersArray;
    
    /**
     * -1 means no stored contact: onSaveButtonClicked then calls onContactDetailSave instead of
     * onContactDetailUpdate, and getContactObject writes contactID 0.
     */
    private long contactId = -1;
    private JSONObjectWrapper contactObject;
    /**
     * Parts joined by "@#@#@": part 0 is parsed as an integer status (only 301 and 303 are
     * handled), and part 1, when present, is a phone number or email address. For example
     * "303@#@#@+15550000000" gives status 303 and detail "+15550000000".
     */
    private String contactDetails;
    /**
     * JSON sent as the contact's "image" on save; read from the database column for status 303 and
     * overwritten field by field when a gallery item is picked.
     */
    private JSONObjectWrapper imageObject;
    /**
     * The last image shown, exposed through getters: a resource id above 0 clears the bitmap, and
     * a bitmap resets the resource to -1, so at most one of them is in use.
     */
    private Bitmap imageBitmap;
    private int imageResource = -1;
    /**
     * Part 1 of contactDetails once initialize has run; the SMS button treats the empty string as
     * no detail and falls back to the stored contact.
     */
    private String contactDetail = "";
    
    /**
     * Preference flags mirrored by the switches; these defaults are what a status 301 contact
     * starts with.
     */
    private boolean favorited = false;
    private boolean isCallsEnabled = true;
    private boolean isTextsEnabled = true;
    private boolean isEmailsEnabled = true;
    private boolean isBlockAllEnabled = false;
    private boolean isOverrideDND = false;
    /**
     * Stored call setting, one of 2, 3 or 4 in the shown code, mapped to call-setting spinner
     * positions 0, 1 and 2 by setCallSetting and refreshCallSetting.
     */
    private int callSetting = 2;

    /**
     * Set by every list edit, image change and favourite flip; cleared only by clearDataChanged
     * after it has reinitialized the form.
     */
    private boolean dataChanged = false;
    /**
     * Birthday parts with a zero-based month, the same convention the date picker reports; -1 in
     * any part means no birthday and the formatted date is left empty.
     */
    private int year = -1;
    private int monthOfYear = -1;
    private int dayOfMonth = -1;
    
	/**
	 * Packs the three values into arguments so they survive fragment re-creation; a null
	 * contactObject is stored as an empty string, so the key is present as a string in every case.
	 */
	public static ContactDetailsFragment newInstance(long contactId,
			String contactDetails, JSONObjectWrapper contactObject) {
		ContactDetailsFragment fragment = new ContactDetailsFragment();
		
		Bundle args = new Bundle();
        args.putLong(KEY_CONTACT_ID, contactId);
        args.putString(KEY_CONTACT_DETAILS, contactDetails);
        args.putString(KEY_CONTACT_OBJECT,
                contactObject != null ? contactObject.toString() : "");
        
        fragment.setArguments(args);
        return fragment;
	}
	
	@Override
	protected void sendGoogleAnalyticsTracker() {
		// Delegates the screen tracking call to Functions with this fragment.
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	@Override
	public void setFragmentId() {
		// Assigns this screen's fixed id into the base-class field and logs it.
		fragmentId = 114;
		MASCLog.w(this, "setFragmentId fragmentId:"+fragmentId+"***");
	}
	
	@Override
	public boolean showRefreshLayout() {
		// Returns false before onViewCreated has bound refreshLayout; otherwise the spinner start
		// is posted to the view's queue instead of set directly, so it runs on the UI thread after
		// pending layout work.
		MASCLog.w(this, "showRefreshLayout");
		if (refreshLayout != null) {
			refreshLayout.post(new Runnable() {
				@Override
				public void run() {
					refreshLayout.setRefreshing(true);
				}    
			});
			return true;
		}
		
		return false;
	}

	@Override
	public boolean dismissRefreshLayout() {
		// Stops the refresh spinner directly, with the same false result when the layout is not
		// bound yet.
		MASCLog.w(this, "dismissRefreshLayout");
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onAttach(Context context) {
		// Both casts run on attach, so a host that does not implement both interfaces fails here
		// with ClassCastException rather than later on a click.
		super.onAttach(context);

		listener = (ContactDetailListener) context;
		progressBarListener = (ProgressBarListener) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Arguments are only present when the fragment came from newInstance; without them
		// contactId stays -1 and contactDetails null, and initialize later does nothing beyond
		// setting up the adapters.
		Bundle arguments = getArguments();
		if (arguments != null) {
			setContactId(arguments.getLong(KEY_CONTACT_ID, -1));
			setContactDetails(arguments.getString(KEY_CONTACT_DETAILS));
			try {
				// A contact string that does not parse throws JSONException, which is logged, and
				// contactObject stays null; status 301 then fills the form with empty names and no
				// phones or emails.
				setContactObject(new JSONObjectWrapper(arguments.getString(KEY_CONTACT_OBJECT)));
			} catch (JSONException e) {
				MASCLog.print(getActivity(), e);
			}
			MASCLog.w(this, "onCreate contactId:" + contactId + 
                    "|contactDetails:" +
                    (contactDetails != null ? contactDetails : "NULL") +
                    "|contactObject:" +
                    (contactObject != null ? contactObject.toString() : "NULL") +
                    "***");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contact_details, container,
				false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {		
		// Binds every view, wires all listeners to this fragment and only then calls initialize,
		// because initialize sets spinner selections and switch states that rely on the adapters
		// and listeners existing.
		super.onViewCreated(view, savedInstanceState);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.contactDetailRefreshLayout);
		FontAwesomeTextView headerRightTextOptionsMenu = (FontAwesomeTextView) view.findViewById(R.id.headerRightText1);
		RelativeLayout headerRightButton1 = (RelativeLayout) view.findViewById(R.id.headerRightButton1);
		RelativeLayout contactHeaderFavoriteButton = (RelativeLayout) view.findViewById(R.id.contactDetailsOptionFavoriteButton);
		headerCallButton = (RelativeLayout) view.findViewById(R.id.contactDetailsOptionCallButton);
		headerMessageButton = (RelativeLayout) view.findViewById(R.id.contactDetailsOptionSmsButton);
		headerEmailButton = (RelativeLayout) view.findViewById(R.id.contactDetailsOptionMailButton);
		contactHeaderFavorite = (FontAwesomeTextView) view.findViewById(R.id.contactDetailsOptionFavorite);
		contactInformationTab = (ArialButton) view.findViewById(R.id.contactDetailsTabInformation);
		contactSettingsTab = (ArialButton) view.findViewById(R.id.contactDetailsTabContactSettings);
		mainLayout = (ScrollView) view.findViewById(R.id.contactDetailsMainLayout);
		additionalInfoLayout = (ScrollView) view.findViewById(R.id.contactDetailsAdditionalInfoLayout);
		profileImageButton = (RelativeLayout) view.findViewById(R.id.contactDetailsImageButton);
		roundedImageView = (RoundedImageView) view.findViewById(R.id.contactDetailsImage);
		// The corner radius needs resources from the activity, so it is skipped when the fragment
		// is not attached.
		if (getActivity() != null && getActivity().getResources() != null)
		roundedImageView.setCornerRadius(getActivity().getResources().getDimension(R.dimen.image_corner_radius));
		imageProgress = (GifImageView) view.findViewById(R.id.contactDetailsImageProgress);
		firstNameView = (EditText) view.findViewById(R.id.contactDetailsFirstname);
		lastNameView = (EditText) view.findViewById(R.id.contactDetailsLastname);
		companyView = (EditText) view.findViewById(R.id.contactDetailsCompany);
		birthdayView = (EditText) view.findViewById(R.id.contactDetailsBirthday);
		nicknameView = (EditText) view.findViewById(R.id.contactDetailsNickname);
		RelativeLayout birthdayEditButton = (RelativeLayout) view.findViewById(R.id.contactDetailsBirthdayEditButton);
		phonesSpinner = (Spinner) view.findViewById(R.id.contactDetailsPhoneNumbersSpinner);
		RelativeLayout addPhoneNumberButton = (RelativeLayout) view.findViewById(R.id.contactDetailsAddPhoneNumberButton);
		editPhoneNumberButton = (RelativeLayout) view.findViewById(R.id.contactDetailsEditPhoneNumberButton);
		discardPhoneNumberButton = (RelativeLayout) view.findViewById(R.id.contactDetailsDiscardPhoneNumberButton);
		editPhoneNumberView = (FontAwesomeTextView) view.findViewById(R.id.contactDetailsEditPhoneNumber);
		discardPhoneNumberView = (FontAwesomeTextView) view.findViewById(R.id.contactDetailsDiscardPhoneNumber);
		emailsSpinner = (Spinner) view.findViewById(R.id.contactDetailsEmailAddressesSpinner);
		RelativeLayout addEmailAddressButton = (RelativeLayout) view.findViewById(R.id.contactDetailsAddEmailAddressButton);
		editEmailAddressButton = (RelativeLayout) view.findViewById(R.id.contactDetailsEditEmailAddressButton);
		discardEmailAddressButton = (RelativeLayout) view.findViewById(R.id.contactDetailsDiscardEmailAddressButton);
		editEmailAddressView = (FontAwesomeTextView) view.findViewById(R.id.contactDetailsEditEmailAddress);
		discardEmailAddressView = (FontAwesomeTextView) view.findViewById(R.id.contactDetailsDiscardEmailAddress);
		audioMessagesSpinner = (Spinner) view.findViewById(R.id.contactDetailsAudioMessagesSpinner);
		RelativeLayout addGreetingButton = (RelativeLayout) view.findViewById(R.id.contactDetailsAddGreetingButton);
		editGreetingButton = (RelativeLayout) view.findViewById(R.id.contactDetailsEditGreetingButton);
		deleteGreetingButton = (RelativeLayout) view.findViewById(R.id.contactDetailsDeleteGreetingButton);
		editGreetingView = (FontAwesomeTextView) view.findViewById(R.id.contactDetailsEditGreeting);
		deleteGreetingView = (FontAwesomeTextView) view.findViewById(R.id.contactDetailsDeleteGreeting);
		callsSwitchButton = (SwitchButton) view.findViewById(R.id.contactDetailsCallsSwitchButton);
		textsSwitchButton = (SwitchButton) view.findViewById(R.id.contactDetailsTextsSwitchButton);
		emailsSwitchButton = (SwitchButton) view.findViewById(R.id.contactDetailsEmailsSwitchButton);
		blockAllSwitchButton = (SwitchButton) view.findViewById(R.id.contactDetailsBlockAllSwitchButton);
        overrideDNDSwitchButton = (SwitchButton) view.findViewById(R.id.contactDetailsOverrideDNDSwitchButton);
		callSettingSpinner = (Spinner) view.findViewById(R.id.contactDetailsCallSettingSpinner);
		profileNumbersSpinner = (Spinner) view.findViewById(R.id.contactDetailsNumbersSpinner);
		
		// Sets the action bar title when the host is a TopActivity; any other host throws
		// ClassCastException, which is logged and ignored. For status 303 initialize later
		// replaces this title with the contact's formatted address.
		try {
			((TopActivity) getActivity()).setActionbarTitle(getActivity().getString(R.string.contacts_string));
		} catch (ClassCastException cce) {
			MASCLog.print(getActivity(), cce);
		} catch (Exception e) {
			MASCLog.print(getActivity(), e);
		}
		// The right header button becomes the save button with a check icon; onClick sends its id
		// to onSaveButtonClicked.
		headerRightButton1.setVisibility(View.VISIBLE);
		headerRightTextOptionsMenu.setText(R.string.fa_check);
		// Placeholder photo shown until initialize or an image task supplies the real one.
		roundedImageView.setImageResource(R.mipmap.contact_no_photo);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.global_primary_color,
                R.color.global_primary_color, R.color.global_primary_color,
                R.color.global_primary_color);
        // Pull-to-refresh stays enabled; onRefresh hands the request to the host.
        refreshLayout.setEnabled(true);
		headerRightButton1.setOnClickListener(this);
		contactHeaderFavoriteButton.setOnClickListener(this);
		headerCallButton.setOnClickListener(this);
		headerMessageButton.setOnClickListener(this);
		headerEmailButton.setOnClickListener(this);
		contactInformationTab.setOnClickListener(this);
		contactSettingsTab.setOnClickListener(this);
		profileImageButton.setOnClickListener(this);
		birthdayEditButton.setOnClickListener(this);
		addPhoneNumberButton.setOnClickListener(this);
		addEmailAddressButton.setOnClickListener(this);
		addGreetingButton.setOnClickListener(this);
		editPhoneNumberButton.setOnClickListener(this);
		editEmailAddressButton.setOnClickListener(this);
		editGreetingButton.setOnClickListener(this);
		discardPhoneNumberButton.setOnClickListener(this);
		discardEmailAddressButton.setOnClickListener(this);
		deleteGreetingButton.setOnClickListener(this);
		phonesSpinner.setOnItemSelectedListener(this);
		emailsSpinner.setOnItemSelectedListener(this);
		audioMessagesSpinner.setOnItemSelectedListener(this);
		profileNumbersSpinner.setOnItemSelectedListener(this);
		callsSwitchButton.setOnCheckedChangeListener(this);
		textsSwitchButton.setOnCheckedChangeListener(this);
		emailsSwitchButton.setOnCheckedChangeListener(this);
		blockAllSwitchButton.setOnCheckedChangeListener(this);
        overrideDNDSwitchButton.setOnCheckedChangeListener(this);
		// Call, message and email header buttons start hidden and are shown only once initialize
		// or an add method finds at least one phone number or email address.
		headerCallButton.setVisibility(View.GONE);
		headerMessageButton.setVisibility(View.GONE);
		headerEmailButton.setVisibility(View.GONE);
		// All five switches get the same on, off and thumb drawables.
		callsSwitchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        callsSwitchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        callsSwitchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);
        textsSwitchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        textsSwitchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        textsSwitchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);
        emailsSwitchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        emailsSwitchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        emailsSwitchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);
        blockAllSwitchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        blockAllSwitchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        blockAllSwitchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);
        overrideDNDSwitchButton.setCheckedBackDrawable(R.mipmap.switch_button_on);
        overrideDNDSwitchButton.setUncheckedBackDrawable(R.mipmap.switch_button_off);
        overrideDNDSwitchButton.setThumbDrawableRes(R.mipmap.switch_button_circle);
		// First fill of the form; true makes initialize create the adapters and build the lists.
		initialize(true);
	}
	
	/**
	 * Lifecycle overrides that only call the base class.
	 */
	@Override
	public void onStart() {
		super.onStart();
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
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * With initialState true it creates the phone, email and profile adapters and builds the data
	 * lists; with false, as called from clearDataChanged, status 301 refreshes only the switches
	 * while status 303 reloads fields, preferences and selections but keeps the existing lists and
	 * adapters. Any exception, including a status that is not a number, is caught and logged,
	 * which can leave the form partly filled.
	 */
	public void initialize(boolean initialState) {
		MASCLog.w(getActivity(), "initialize initialState:" + initialState + "|contactId:" + contactId + "|contactDetails:" + (contactDetails != null ? contactDetails : "NULL") + "***");

		if (initialState) {
            // setNotifyOnChange(true) makes every add and remove on these adapters refresh the
            // spinner at once, which the add, edit and discard methods rely on.
            phoneNumbersAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            phoneNumbersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            phoneNumbersAdapter.setNotifyOnChange(true);
            phonesSpinner.setAdapter(phoneNumbersAdapter);
            
            emailAddressesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            emailAddressesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            emailAddressesAdapter.setNotifyOnChange(true);
            emailsSpinner.setAdapter(emailAddressesAdapter);
            
            profileNumbersAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
            profileNumbersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            profileNumbersAdapter.setNotifyOnChange(true);
            profileNumbersSpinner.setAdapter(profileNumbersAdapter);
        }
        try {
            // Everything below needs a usable details string; without one only the adapters above
            // exist and the form keeps its layout defaults.
            if (FormatUtility.isValid(contactDetails)) {
            	// Switches are first set from the current flags; for status 301 these are the
            	// field defaults, calls, texts and emails on with block-all and do-not-disturb
            	// off.
            	callsSwitchButton.setChecked(isCallsEnabled());
            	textsSwitchButton.setChecked(isTextsEnabled());
            	emailsSwitchButton.setChecked(isEmailsEnabled());
            	blockAllSwitchButton.setChecked(isBlockAllEnabled());
                overrideDNDSwitchButton.setChecked(isOverrideDND());
                
                // Created once and reused, so later passes append to the same list.
                if (profileNumbersArray == null)
    				profileNumbersArray = new ArrayList<MASCNumber>();
    			
    			long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
                String[] contactDetailsParts = contactDetails.split("@#@#@");
                // Integer.valueOf throws NumberFormatException for a non-numeric first part, which
                // the generic catch at the end logs.
                int contactStatus = Integer.valueOf(contactDetailsParts[0]);
                MASCLog.w(getActivity(), "contactStatus:" + contactStatus + "***");

                // Only statuses 301 and 303 fill the form; any other value skips straight to
                // refreshButtons.
                switch (contactStatus) {
                    // Status 301 fills the form from the passed contactObject alone: first and
                    // last name plus its "phone" and "email" arrays, with company, nickname and
                    // birthday cleared, and only on the initial pass.
                    case 301: {
                        if (initialState) {
                            phoneNumbersArray = new ArrayList<JSONObjectWrapper>();
                            emailAddressesArray = new ArrayList<JSONObjectWrapper>();
                            String firstname = "";
                            String lastname = "";
                            JSONArrayWrapper phoneJSONArray = null;
                            JSONArrayWrapper emailJSONArray = null;

                            if (contactObject != null) {
                                firstname = contactObject.get("firstname", "");
                                lastname = contactObject.get("lastname", "");
                                phoneJSONArray = contactObject.get("phone", new JSONArrayWrapper());
                                emailJSONArray = contactObject.get("email", new JSONArrayWrapper());
                            }

                            firstNameView.setText(firstname);
                            lastNameView.setText(lastname);
                            companyView.setText("");
                            nicknameView.setText("");
                            birthdayView.setText("");
                            // Id 0 selects the greeting whose id is 0 when the account has one;
                            // otherwise the first greeting stays selected.
                            loadAudioMessages(0);

                            if (phoneJSONArray != null && phoneJSONArray.length() > 0) {
                            	// Each initial pass starts from empty lists. The
                            	// data list and the adapter are filled in the same order, so
                            	// adapter position i matches list index i.
                            	if (phoneNumbersArray == null)
                            		phoneNumbersArray = new ArrayList<JSONObjectWrapper>();
                            	
                                for (int i = 0; i < phoneJSONArray.length(); i++) {
                                    JSONObjectWrapper phoneNumberObject = phoneJSONArray.getJSONObjectWrapper(i);

                                    MASCLog.w(ContactDetailsFragment.this, "ContactDetailsFragment " + i + " adding phoneNumberObject:" + phoneNumberObject.toString() + "***");
                                    phoneNumbersArray.add(phoneNumberObject);
                                    phoneNumbersAdapter.add(addToSpinner(phoneNumberObject.get("description", ""), Functions.formatCompletePhoneNumber(phoneNumberObject.get("number", ""))));
                                }

                                // Call and message are shown only when the passed contact brought
                                // at least one phone number.
                                headerCallButton.setVisibility(View.VISIBLE);
                                headerMessageButton.setVisibility(View.VISIBLE);
                            }

                            if (emailJSONArray != null && emailJSONArray.length() > 0) {
                            	if (emailAddressesArray == null)
                            		emailAddressesArray = new ArrayList<JSONObjectWrapper>();
                            	
                                for (int i = 0; i < emailJSONArray.length(); i++) {
                                    JSONObjectWrapper emailAddressObject = emailJSONArray.getJSONObjectWrapper(i);

                                    MASCLog.w(ContactDetailsFragment.this, "ContactDetailsFragment " + i + " adding emailAddressObject:" + emailAddressObject.toString() + "***");
                                    emailAddressesArray.add(emailAddressObject);
                                    emailAddressesAdapter.add(addToSpinner(emailAddressObject.get("description", ""), emailAddressObject.get("emailAddress", "")));
                                }

                                headerEmailButton.setVisibility(View.VISIBLE);
                            }

                            // The account number used in the most recent thread with this contact;
                            // when it stays null, the profile spinner falls back to the account's
                            // active number.
                            JSONObjectWrapper mascNumberObject = null;

                            if (contactDetailsParts.length > 1) {
                                contactDetail = contactDetailsParts[1];

                                if (contactDetail.matches("[+0-9]+")) {
                                    if (phoneNumbersArray == null)
                                        phoneNumbersArray = new ArrayList<JSONObjectWrapper>();
                                    
                                    JSONObjectWrapper phoneNumberObject = new JSONObjectWrapper();
                                    phoneNumberObject.put("number", contactDetail);
                                    phoneNumberObject.put("description", "Home");

                                    phoneNumbersArray.add(phoneNumberObject);
                                    phoneNumbersAdapter.add(addToSpinner("Home", Functions.formatCompletePhoneNumber(contactDetail)));

                                    headerCallButton.setVisibility(View.VISIBLE);
                                    headerMessageButton.setVisibility(View.VISIBLE);
                                } else if (contactDetail.matches("[a-z@.]+")) {
                                    if (emailAddressesArray == null)
                                        emailAddressesArray = new ArrayList<JSONObjectWrapper>();
                                    
                                    JSONObjectWrapper emailAddressObject = new JSONObjectWrapper();
                                    emailAddressObject.put("emailAddress", contactDetail);
                                    emailAddressObject.put("description", "Work");

                                    MASCLog.w(ContactDetailsFragment.this, "ContactDetailsFragment adding emailAddressObject:" + emailAddressObject.toString() + "***");
                                    emailAddressesArray.add(emailAddressObject);
                                    emailAddressesAdapter.add(addToSpinner("Work", contactDetail));

                                    headerEmailButton.setVisibility(View.VISIBLE);
                                }

                                ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
                                // Threads for this account and detail; a missing content manager
                                // yields no cursor and leaves mascNumberObject null.
                                Cursor cursor = (contentManager == null ? null : contentManager.selectThreads(accountId, contactDetail));

                                // Find the account number used in the latest thread with this contact
                                if (cursor != null && cursor.getCount() > 0)
                                    for (int i = cursor.getCount() - 1; i >= 0; i--) {
                                        cursor.moveToPosition(i);

                                        String to = cursor.getString(cursor.getColumnIndex("toColumn"));
                                        String from = cursor.getString(cursor.getColumnIndex("fromColumn"));
                                        MASCLog.w(ContactDetailsFragment.this, "to:" + to + "|from:" + from + "|contactDetail:" + contactDetail + "***");

                                        if (contactDetail.length() >= 10 && to.contains(contactDetail.substring(contactDetail.length() - 10)))
                                            mascNumberObject = SharedPreferencesWrapper.getAccountMASCNumber(getActivity(), from);

                                        if (mascNumberObject == null && contactDetail.length() >= 10 && from.contains(contactDetail.substring(contactDetail.length() - 10)))
                                            mascNumberObject = SharedPreferencesWrapper.getAccountMASCNumber(getActivity(), to);

                                        if (mascNumberObject != null) {
                                            MASCLog.w(ContactDetailsFragment.this, "defaultMascNumberObject:" + mascNumberObject + "***");
                                            break;
                                        }
                                    }

                                // The thread cursor is closed whether or not a number was found.
                                if (cursor != null && !cursor.isClosed())
                                    cursor.close();
                            }

                            // Profile numbers are appended in preference order. A found thread
                            // number selects the row with the same profileID; without one, each
                            // active number overwrites the position, so the last active one wins.
                            // For numbers [inactive, active, active] and no thread match the
                            // position ends at 2.
                            JSONArrayWrapper mascNumbersArray = SharedPreferencesWrapper.getAccountMASCNumbers(getActivity());
                            for (int i = 0; i < mascNumbersArray.length(); i++) {
                                MASCNumber mascNumber = new MASCNumber(getActivity(), mascNumbersArray.getJSONObjectWrapper(i));

                                profileNumbersArray.add(mascNumber);
                                profileNumbersAdapter.add(mascNumber.getLabel() + " - " + Functions.formatCompletePhoneNumber(mascNumber.getNumber()));

                                if (mascNumberObject != null && mascNumber.getProfileId() == mascNumberObject.get("profileID", -1))
                                    spinnerProfileNumberPosition = i;
                                else if (mascNumberObject == null && mascNumber.isActive())
                                    spinnerProfileNumberPosition = i;
                            }

                            // Setting the selection later fires onItemSelected, which writes the
                            // same index back into spinnerProfileNumberPosition.
                            profileNumbersSpinner.setSelection(spinnerProfileNumberPosition);
                        }
                        break;
                    }
                    // Status 303 loads a stored contact by contactId from the content database;
                    // ids of 0 or below skip the whole branch.
                    case 303: {
                        if (contactId > 0) {
                            ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
                            // Three cursors are read: the contact row, its phone rows and its
                            // email rows; all are closed after the branch, whether or not the
                            // contact row exists.
                            Cursor cursor = (contentManager == null ? null : contentManager.selectContact(accountId, contactId));
                            Cursor cursorPhoneNumbers = (contentManager == null ? null : contentManager.selectPhoneNumbers(contactId));
                            Cursor cursorEmailAddresses = (contentManager == null ? null : contentManager.selectEmailAddresses(contactId));

                            MASCLog.w(ContactDetailsFragment.this, "ContactDetailsFragment contactId:" + contactId + "|cursorCount:" + cursor.getCount() +
                                    "|cursorPhoneNumbersCount:" + cursorPhoneNumbers.getCount() + "|cursorEmailAddressesCount:" + cursorEmailAddresses.getCount() + "***");
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                // The preference column holds JSON; missing flags read as false
                                // and a missing callSetting as 2. Block-all has no stored flag of
                                // its own and is switched on exactly when calls, texts and emails
                                // are all off.
                                String preference = cursor.getString(cursor.getColumnIndex("preference"));
                                JSONObjectWrapper preferenceObject = new JSONObjectWrapper();

                                if (FormatUtility.isValidTrim(preference))
                                    preferenceObject = new JSONObjectWrapper(preference.trim());

                                if (preferenceObject != null && preferenceObject.length() > 0) {
                                    setCallsEnabled(preferenceObject.get("isCall", false));
                                    setTextsEnabled(preferenceObject.get("isText", false));
                                    setEmailsEnabled(preferenceObject.get("isEmail", false));
                                    setOverrideDND(preferenceObject.get("isOverrideDND", false));

                                    callSetting = preferenceObject.get("callSetting", 2);
                                    setFavorited(preferenceObject.get("isFavorite", false));
                                    // humanTouch false skips the internet check, so the stored
                                    // favourite is always shown.
                                    setFavoritedIcon(isFavorited(), false);
                                    callsSwitchButton.setChecked(isCallsEnabled());
                                    textsSwitchButton.setChecked(isTextsEnabled());
                                    emailsSwitchButton.setChecked(isEmailsEnabled());
                                    blockAllSwitchButton.setChecked(!isCallsEnabled() && !isTextsEnabled() && !isEmailsEnabled());
                                    overrideDNDSwitchButton.setChecked(isOverrideDND());
                                }

                                // Rebuilds the call-setting spinner from the callSetting value
                                // just read.
                                refreshCallSetting();

                                long profileID = cursor.getLong(cursor.getColumnIndex("profileID"));
                                String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
                                String firstName = cursor.getString(cursor.getColumnIndex("firstName"));
                                String lastName = cursor.getString(cursor.getColumnIndex("lastName"));
                                String company = cursor.getString(cursor.getColumnIndex("company"));
                                String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
                                String dateOfBirth = cursor.getString(cursor.getColumnIndex("dateOfBirth"));

                                String image = cursor.getString(cursor.getColumnIndex("image"));
                                String greeting = cursor.getString(cursor.getColumnIndex("greeting"));

                                imageObject = new JSONObjectWrapper();
                                if (FormatUtility.isValidTrim(image))
                                    imageObject = new JSONObjectWrapper(image.trim());

                                JSONObjectWrapper greetingObject = new JSONObjectWrapper();
                                if (FormatUtility.isValidTrim(greeting))
                                    greetingObject = new JSONObjectWrapper(greeting.trim());

                                // When the first, last or nick name equals one of two fixed names,
                                // that name is passed to the image helpers as a default detail;
                                // otherwise they receive null.
                                String defaultContactDetail = null;
                                if (lastName.contentEquals("MASCBOT") || firstName.contentEquals("MASCBOT") || nickname.contentEquals("MASCBOT"))
                                    defaultContactDetail = "MASCBOT";
                                else if (lastName.contentEquals("MASC Support") || firstName.contentEquals("MASC Support") || nickname.contentEquals("MASC Support"))
                                    defaultContactDetail = "MASC Support";

                                // A synchronous look-up at size 1080 is tried first; when it
                                // yields nothing, ApplyProfileImageTask runs on the thread pool
                                // with the view and progress gif and sets the image when it
                                // finishes.
                                Bitmap bitmap = Functions.parseContactImage(getActivity(), contactId, imageUrl, defaultContactDetail, 1080);
                                if (bitmap != null) {
                                    roundedImageView.setVisibility(View.VISIBLE);
                                    roundedImageView.setImageBitmap(bitmap);
                                    imageProgress.setVisibility(View.GONE);
                                } else {
                                    ApplyProfileImageTask applyImageTask = new ApplyProfileImageTask(getActivity(), roundedImageView, imageProgress, bitmap == null, 1080);
                                    applyImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{String.valueOf(contactId), imageUrl, defaultContactDetail});
                                }

                                // The action bar title set in onViewCreated is replaced by the
                                // contact's formatted address.
                                String formattedAddress = Functions.formatHubAddress(getActivity(), contactId, "");
                                ((TopActivity) getActivity()).setActionbarTitle(formattedAddress);

                                firstNameView.setText(firstName);
                                lastNameView.setText(lastName);
                                companyView.setText(company);
                                nicknameView.setText(nickname);

                                // The month is stored zero-based and a missing month gives 0 - 1 =
                                // -1. If the helpers return "1990", "07" and "04", the fields
                                // become 1990, 6 and 4 and the field shows "07/04/1990"; any
                                // missing part leaves the birthday field empty.
                                String year = Functions.getYear(dateOfBirth).trim();
                                String month = Functions.getMonth(dateOfBirth).trim();
                                String day = Functions.getDate(dateOfBirth).trim();
                                this.year = (FormatUtility.isValid(year) ? Integer.valueOf(year) : -1);
                                this.monthOfYear = ((FormatUtility.isValid(month) ? Integer.valueOf(month) : 0) - 1);
                                this.dayOfMonth = (FormatUtility.isValid(day) ? Integer.valueOf(day) : -1);

                                String formattedDOB = "";
                                if (this.year != -1 && this.monthOfYear != -1 && this.dayOfMonth != -1)
                                    formattedDOB = FormatUtility.getFormattedNumber(this.monthOfYear + 1, 2) + "/" +
                                            FormatUtility.getFormattedNumber(this.dayOfMonth, 2) + "/" +
                                            this.year;
                                birthdayView.setText(formattedDOB);

                                // Phone rows are copied only on the initial pass. Blank
                                // descriptions are filled by row position: Home, Work, Mobile,
                                // Travel, Wearable, a sixth fixed label, then Other for every
                                // later row.
                                if (initialState) {
                                    phoneNumbersArray = new ArrayList<JSONObjectWrapper>();

                                    for (int i = 0; i < cursorPhoneNumbers.getCount(); i++) {
                                        cursorPhoneNumbers.moveToPosition(i);

                                        String phoneNumber = cursorPhoneNumbers.getString(cursorPhoneNumbers.getColumnIndex("phoneNumber"));
                                        String description = cursorPhoneNumbers.getString(cursorPhoneNumbers.getColumnIndex("phoneDescription"));
                                        String country = cursorPhoneNumbers.getString(cursorPhoneNumbers.getColumnIndex("country"));
                                        String countryCode = cursorPhoneNumbers.getString(cursorPhoneNumbers.getColumnIndex("countryCode"));
                                        boolean isDefault = Boolean.valueOf(cursorPhoneNumbers.getString(cursorPhoneNumbers.getColumnIndex("isDefault")));

                                        if (!FormatUtility.isValid(description))
                                            if (i == 0)
                                                description = "Home";
                                            else if (i == 1)
                                                description = "Work";
                                            else if (i == 2)
                                                description = "Mobile";
                                            else if (i == 3)
                                                description = "Travel";
                                            else if (i == 4)
                                                description = "Wearable";
                                            else if (i == 5)
                                                description = "MASC";
                                            else
                                                description = "Other";

                                        // The spinner position follows the row flagged isDefault;
                                        // if several are flagged the last one wins, and if none
                                        // is, the previous position is kept.
                                        if (isDefault)
                                            spinnerPhoneNumberPosition = i;

                                        JSONObjectWrapper phoneNumberObject = new JSONObjectWrapper();
                                        phoneNumberObject.put("number", phoneNumber);
                                        phoneNumberObject.put("description", description);
                                        phoneNumberObject.put("country", country);
                                        phoneNumberObject.put("countryCode", countryCode);
                                        phoneNumberObject.put("default", isDefault);

                                        MASCLog.w(ContactDetailsFragment.this, "ContactDetailsFragment " + i + " adding phoneNumberObject:" + phoneNumberObject.toString() + "***");
                                        phoneNumbersArray.add(phoneNumberObject);
                                        phoneNumbersAdapter.add(addToSpinner(description, Functions.formatCompletePhoneNumber(phoneNumber)));
                                    }
                                }
                                // The selection is applied on refresh passes too, so it restores
                                // the user's last phone choice.
                                phonesSpinner.setSelection(spinnerPhoneNumberPosition);

                                // Call and message are shown only while the list holds at least
                                // one phone number.
                                if (phoneNumbersArray.size() > 0) {
                                    headerCallButton.setVisibility(View.VISIBLE);
                                    headerMessageButton.setVisibility(View.VISIBLE);
                                } else {
                                    headerCallButton.setVisibility(View.GONE);
                                    headerMessageButton.setVisibility(View.GONE);
                                }

                                if (initialState) {
                                    // Email rows are copied only on the initial pass; blank
                                    // descriptions default to Work, then Play, then Casual for the
                                    // third row onward, and the row id is kept in the object that
                                    // goes out on save.
                                    emailAddressesArray = new ArrayList<JSONObjectWrapper>();

                                    for (int i = 0; i < cursorEmailAddresses.getCount(); i++) {
                                        cursorEmailAddresses.moveToPosition(i);

                                        long emailId = cursorEmailAddresses.getLong(cursorEmailAddresses.getColumnIndex("emailId"));
                                        String emailAddress = cursorEmailAddresses.getString(cursorEmailAddresses.getColumnIndex("emailAddress"));
                                        String description = cursorEmailAddresses.getString(cursorEmailAddresses.getColumnIndex("emailDescription"));

                                        if (!FormatUtility.isValid(description))
                                            if (i == 0)
                                                description = "Work";
                                            else if (i == 1)
                                                description = "Play";
                                            else
                                                description = "Casual";

                                        JSONObjectWrapper emailAddressObject = new JSONObjectWrapper();
                                        emailAddressObject.put("id", emailId);
                                        emailAddressObject.put("emailAddress", emailAddress);
                                        emailAddressObject.put("description", description);

                                        MASCLog.w(ContactDetailsFragment.this, "ContactDetailsFragment " + i + " adding emailAddressObject:" + emailAddressObject.toString() + "***");
                                        emailAddressesArray.add(emailAddressObject);
                                        emailAddressesAdapter.add(addToSpinner(description, emailAddress.trim()));
                                    }
                                }

                                if (emailAddressesArray.size() > 0)
                                    headerEmailButton.setVisibility(View.VISIBLE);
                                else
                                    headerEmailButton.setVisibility(View.GONE);

                                // The stored greeting is selected by its id; a missing or invalid
                                // greeting falls back to id 0.
                                if (JSONObjectWrapper.isValid(greetingObject))
                                    loadAudioMessages(greetingObject.get("id", -1));
                                else
                                    loadAudioMessages(0);

                                // Profile numbers are listed only on the initial pass; the row
                                // whose profileId equals the contact's profileID is preselected,
                                // the last match winning.
                                if (initialState) {
                                    JSONArrayWrapper mascNumbersArray = SharedPreferencesWrapper.getAccountMASCNumbers(getActivity());
                                    for (int i = 0; i < mascNumbersArray.length(); i++) {
                                        MASCNumber mascNumber = new MASCNumber(getActivity(), mascNumbersArray.getJSONObjectWrapper(i));

                                        if (mascNumber.getProfileId() == profileID)
                                            spinnerProfileNumberPosition = i;

                                        profileNumbersArray.add(mascNumber);
                                        profileNumbersAdapter.add(mascNumber.getLabel() + " - " + Functions.formatCompletePhoneNumber(mascNumber.getNumber()));
                                    }
                                }

                                profileNumbersSpinner.setSelection(spinnerProfileNumberPosition);
                            }

                            if (cursor != null && !cursor.isClosed())
                                cursor.close();

                            if (cursorPhoneNumbers != null && !cursorPhoneNumbers.isClosed())
                                cursorPhoneNumbers.close();

                            if (cursorEmailAddresses != null && !cursorEmailAddresses.isClosed())
                                cursorEmailAddresses.close();

                            // The detail that opened the screen is added to the stored contact
                            // through addPhoneNumber or addEmailAddress, which validate it and set
                            // dataChanged. A detail like "+1555" passes the digit pattern here but
                            // fails the 10-to-16 character check in addPhoneNumber, so an error
                            // dialog is shown and nothing is added.
                            if (initialState && contactDetailsParts.length > 1) {
                                contactDetail = contactDetailsParts[1].trim();

                                if (contactDetail.matches("[+0-9]+")) {
                                    JSONObjectWrapper phoneNumberObject = new JSONObjectWrapper();
                                    phoneNumberObject.put("number", contactDetail);
                                    phoneNumberObject.put("description", "Other");
                                    phoneNumberObject.put("default", false);

                                    addPhoneNumber(phoneNumberObject);
                                } else if (contactDetail.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}")) {
                                    JSONObjectWrapper emailAddressObject = new JSONObjectWrapper();
                                    emailAddressObject.put("emailAddress", contactDetail);
                                    emailAddressObject.put("description", "Casual");

                                    addEmailAddress(emailAddressObject);
                                }
                            }
                        }
                        break;
                    }
                }
                // Enables or greys the edit and discard buttons according to the adapter counts
                // just built.
                refreshButtons();
            }
        } catch (ClassCastException cce) {
            MASCLog.print(getActivity(), cce);
        } catch (JSONException je) {
            MASCLog.print(getActivity(), je);
        } catch (Exception e) {
            MASCLog.print(getActivity(), e);
        }
    }
	
	private String addToSpinner(String description, String content) {
		return description + " - " + content;
	}
	
	private void onSaveButtonClicked() {
		// Builds the contact from the form and sends it as an update when a stored id exists,
		// otherwise as a new contact; a JSONException inside getContactObject makes it pass null.
		JSONObjectWrapper contactObject = getContactObject();
		if (contactId != -1)
			listener.onContactDetailUpdate(contactObject, false);
		else
			listener.onContactDetailSave(contactObject);
	}
	
	/**
	 * Takes the first usable source in this order: a resource id above 0, a given bitmap, the
	 * in-memory cache for the url at size 1080, a cache file for the url, then a network download.
	 * Each branch sets imageResource or imageBitmap and posts the image to the view on the UI
	 * thread.
	 */
	private void downloadContactImage(final Context context, final long contactId, 
			String imageUrl, final int imageResource, final Bitmap bitmap, 
			final ProgressBarListener listener, final ImageView imageView, 
			final boolean saveToFile, boolean showImageChange) {
		// With showImageChange the view is hidden first and shown again by whichever branch
		// supplies an image.
		if (showImageChange && imageView != null)
			imageView.setVisibility(View.GONE);
		
		// The memory cache is checked before the branch is chosen, so this lookup runs even when a
		// resource or bitmap is given.
		final Bitmap cachedBitmap = ((MascApplication) context.getApplicationContext()).getCachedBitmap(imageUrl, 1080);
		MASCLog.w(context, "downloadContactImage contactId:" + contactId + 
                "|imageUrl:" + (imageUrl != null ? imageUrl : "NULL") + "|imageResource:" + imageResource + 
                "|bitmap:" + (bitmap != null ? "OKAY" : "NULL") + "|saveToFile:" + saveToFile + 
                "|imageView:" + (imageView != null ? "OKAY" : "NULL") + 
                "|cachedBitmap:" + (cachedBitmap != null ? "OKAY" : "NULL") + "***");

		String filename = "";
		File cacheFile = null;
		// Cache file name is derived from the url with a ".jpg" suffix in the app cache directory;
		// with no valid url both the cache and file branches are skipped.
		if (FormatUtility.isValid(imageUrl)) {
			filename = Functions.getFilenameFromUrl(imageUrl, ".jpg");
			cacheFile = new File(context.getCacheDir(), filename);
		}

		if (imageResource > 0) {
			this.imageResource = imageResource;
			imageBitmap = null;
			if (imageView != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageResource(imageResource);
					}
				});
			}
		} else if (bitmap != null) {
			this.imageResource = -1;
			imageBitmap = bitmap;
			
			if (imageView != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
			
			// With saveToFile, the given bitmap replaces the cached copies at sizes 1080, 192 and
			// 60 under the contact's stored imageUrl and is written to the cache file in the
			// background; all of this happens only when the contact row exists.
			if (saveToFile) {
				long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
				ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
				Cursor cursor = (contentManager == null ? null : contentManager.selectContact(accountId, contactId));
				
				String contactImageUrl = "";
				
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					contactImageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
					
					((MascApplication) context.getApplicationContext()).removeCachedBitmap(contactImageUrl, 1080);
					((MascApplication) context.getApplicationContext()).addCachedBitmap(contactImageUrl, 1080, bitmap);
					
					// The bitmap is encoded once to bytes so the two smaller sizes can be decoded
					// by sampling from the same bytes.
					byte bytes[] = Utilities.getByteArrayFromBitmap(bitmap);

					Bitmap bitmapThread = Utilities.bitmapDecodeSampled(bytes, 192);
					((MascApplication) context.getApplicationContext()).removeCachedBitmap(contactImageUrl, 192);
					((MascApplication) context.getApplicationContext()).addCachedBitmap(contactImageUrl, 192, bitmapThread);
					
					Bitmap bitmapMini = Utilities.bitmapDecodeSampled(bytes, 60);
					((MascApplication) context.getApplicationContext()).removeCachedBitmap(contactImageUrl, 60);
					((MascApplication) context.getApplicationContext()).addCachedBitmap(contactImageUrl, 60, bitmapMini);

					String imageFilename = Functions.getFilenameFromUrl(contactImageUrl, ".jpg");
					new SaveBitmapToCacheFileTask(context, bitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{imageFilename});
				}
				
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		} else if (cachedBitmap != null  && FormatUtility.isValid(imageUrl)) {
			imageBitmap = cachedBitmap;
			if (imageView != null) {
				imageView.setVisibility(View.VISIBLE);
				imageView.post(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(cachedBitmap);
					}
				});
			}
			
			if (saveToFile)
				new SaveBitmapToCacheFileTask(context, cachedBitmap).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{filename});
		} else if (cacheFile != null && cacheFile.exists() && FormatUtility.isValid(imageUrl)) {
			final Bitmap bitmapFromFile = Utilities.bitmapDecodeSampled(cacheFile, 1080);
			if (bitmapFromFile != null) {
				imageBitmap = bitmapFromFile;
				if (imageView != null) {
					imageView.setVisibility(View.VISIBLE);
					imageView.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmapFromFile);
						}
					});
				}
				((MascApplication) context.getApplicationContext()).addCachedBitmap(imageUrl, 1080, bitmapFromFile);
			}
		} else if (FormatUtility.isValid(imageUrl) && HardwareUtility.isInternetAvailable(context)) {
			if (showImageChange && listener != null)
				listener.onShowProgressBar(imageUrl + "1080");
			
			int internetThreadType = !saveToFile ? 1 : 0;
			new ImageByteArrayDownloadTask(context, imageView, null, 
					null, new ImageByteArrayDownloadTaskListener() {
				@Override
				public void onImageByteArrayDownloadCompleted(
						Context context, final ImageView imageView,
						GifImageView gifImageProgressView,
						View[] viewsToBeHidden, ProgressBarListener listener,
						long contactId, int type, boolean showImageChange,
						final String url, byte[] bytes) {
					// Runs when the download finishes; null bytes show the error icon on the view,
					// otherwise the bytes are decoded sampled to 1080 into imageBitmap.
					MASCLog.w(context, "onImageByteArrayDownloadCompleted contactId:" + contactId + "|type:" + type + "|flag:" + showImageChange + "|url:" + url + "***");
					if (bytes != null) {
						imageBitmap = Utilities.bitmapDecodeSampled(bytes, 1080);
						
						// The progress bar is hidden through the listener when one was passed,
						// otherwise by hiding the gif view.
						if (listener != null)
							listener.onHideProgressBar(url + "1080");
						else if (gifImageProgressView != null)
							gifImageProgressView.setVisibility(View.GONE);
						
						if (showImageChange && imageBitmap != null && imageView != null) {
							imageView.setVisibility(View.VISIBLE);
							imageView.post(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(imageBitmap);
								}
							});
						}
						
						// For type 0 the downloaded image replaces the cached copies at 1080, 192
						// and 60, is written to the cache file, and the contact row's image url is
						// updated through the content manager.
						if (context != null && context.getApplicationContext() != null 
								&& imageBitmap != null && type == 0) {
							((MascApplication) context.getApplicationContext()).removeCachedBitmap(url, 1080);
							((MascApplication) context.getApplicationContext()).addCachedBitmap(url, 1080, imageBitmap);
							
							String imageFilename = Functions.getFilenameFromUrl(url, ".jpg");
							Functions.saveImageToCacheFile(context,
									imageBitmap, imageFilename);
							
							Bitmap bitmapThread = Utilities.bitmapDecodeSampled(bytes, 192);
							((MascApplication) context.getApplicationContext()).removeCachedBitmap(url, 192);
							((MascApplication) context.getApplicationContext()).addCachedBitmap(url, 192, bitmapThread);
							
							Bitmap bitmapMini = Utilities.bitmapDecodeSampled(bytes, 60);
							((MascApplication) context.getApplicationContext()).removeCachedBitmap(url, 60);
							((MascApplication) context.getApplicationContext()).addCachedBitmap(url, 60, bitmapMini);
							
							long rowsAffected = 0;
							ContentManager contentManager = ((MascApplication) context.getApplicationContext()).openContentManager();
							if (contentManager != null)
								rowsAffected = contentManager.updateContact(contactId, url);
							
							MASCLog.w(context, "onImageBitmapDownloadCompleted1 contactId:" + contactId+ "|rowsAffected:" + rowsAffected + "***");
						}
					} else if (showImageChange && imageView != null)
						imageView.post(new Runnable() {
							@Override
							public void run() {
								imageView.setImageResource(R.mipmap.ic_action_error);
							}
						});
				}
			}, listener, null, contactId, internetThreadType, 
					showImageChange, false, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 
							new String[]{imageUrl});
		}
	}
	
	/**
	 * Each call builds a fresh adapter for the greeting spinner. The field list is rebuilt only
	 * when preferences hold at least one greeting; with none it keeps its previous contents while
	 * the spinner is empty.
	 */
	public void loadAudioMessages(long audioMessageId) {
		MASCLog.w(this, "loadAudioMessages audioMessageId:" + audioMessageId + "***");
		audioMessagesAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item);
		audioMessagesAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		audioMessagesAdapter.setNotifyOnChange(true);
		audioMessagesSpinner.setAdapter(audioMessagesAdapter);
		
		long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
		JSONArrayWrapper audioMessagesArray = SharedPreferencesWrapper.getAudioMessages(getActivity(), accountId);
		
		if (audioMessagesArray != null && audioMessagesArray.length() > 0) {
			this.audioMessagesArray = new ArrayList<JSONObjectWrapper>();
			for (int i = 0; i < audioMessagesArray.length(); i++) {
				JSONObjectWrapper audioMessageObject = audioMessagesArray.getJSONObjectWrapper(i);
				AudioMessageGreeting audioMessageGreeting = new AudioMessageGreeting(audioMessageObject);
				this.audioMessagesArray.add(audioMessageObject);
				audioMessagesAdapter.add(audioMessageGreeting.getName());
			}
		}
		// The first greeting is selected by default and replaced below by the one whose id equals
		// audioMessageId; with no match the first stays selected.
		audioMessagesSpinner.setSelection(0);

		// This loop reads the local JSON array from preferences, which shadows the field list of
		// the same name.
		for (int i = 0; audioMessagesArray != null && i < audioMessagesArray.length(); i++) {
			JSONObjectWrapper audioMessageObject = audioMessagesArray.getJSONObjectWrapper(i);
			if (audioMessageObject != null && audioMessageObject.get("id", -1) == audioMessageId) {
				audioMessagesSpinner.setSelection(i);
				break;
			}
		}
	}

	public void setCallSetting(final int spinnerPosition) {
		// Maps spinner positions 0, 1 and 2 to callSetting 2, 3 and 4, the inverse of the switch
		// in refreshCallSetting; any other position falls back to 2.
		switch (spinnerPosition) {
			case 0:
				callSetting = 2;
				break;
			case 1:
				callSetting = 3;
				break;
			case 2:
				callSetting = 4;
				break;
			default:
				callSetting = 2;
				break;
		}
		MASCLog.w(this, "setCallSetting position:" + spinnerPosition + 
				"|callSetting:" + callSetting + "***");
	}
	
	public void refreshCallSetting() {
		MASCLog.w(this, "refreshCallSetting");
		// Builds a fresh adapter from Constants.CALL_SETTING_OPTIONS and selects the row for
		// callSetting; the options must hold at least three entries for positions 1 and 2 to
		// exist.
		ArrayAdapter<String> callSettingAdapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_item);
		callSettingAdapter.setDropDownViewResource(
				android.R.layout.simple_spinner_dropdown_item);
		callSettingAdapter.setNotifyOnChange(true);
		// The listener is detached before the adapter and selection are set; a new adapter and
		// selection would otherwise fire onItemSelected, which forwards the position to the host.
		callSettingSpinner.setOnItemSelectedListener(null);
		callSettingSpinner.setAdapter(callSettingAdapter);
		for (int i = 0; i < Constants.CALL_SETTING_OPTIONS.length; i++)
			callSettingAdapter.add(Constants.CALL_SETTING_OPTIONS[i]);
		
		switch (callSetting) {
			case 2:
				callSettingSpinner.setSelection(0);
				break;
			case 3:
				callSettingSpinner.setSelection(1);
				break;
			case 4:
				callSettingSpinner.setSelection(2);
				break;
			default:
				callSettingSpinner.setSelection(0);
				break;
		}
		
		// Re-attach the listener later so the programmatic selection above is not reported
		callSettingSpinner.postDelayed(new Runnable() {
			@Override
			public void run() {
				callSettingSpinner.setOnItemSelectedListener(ContactDetailsFragment.this);
			}
		}, 400L);
	}
	
	/**
	 * Plain setters with logging; the form changes only when initialize runs again.
	 */
	public void setContactId(long contactId) {
		MASCLog.w(this, "setContactId contactId:" + contactId + "***");
		this.contactId = contactId;
	}

	public long getContactId() {
		MASCLog.w(this, "getContactId contactId:" + contactId + "***");
		return contactId;
	}
	
	public void setContactDetails(String details) {
		MASCLog.w(this, "setContactDetails contactDetails:" + details + "***");
		contactDetails = details;
	}

    public void setContactObject(JSONObjectWrapper contactObject) {
        MASCLog.w(this, "setContactObject contactObject:" + (contactObject != null ? contactObject.toString() : "NULL") + "***");
        this.contactObject = contactObject;
    }

	/**
	 * Returns true as soon as the flag is set. Otherwise status 301 counts any text in the five
	 * fields or any phone or email as a change, and status 303 compares the form with the stored
	 * copy read through SharedPreferencesWrapper.getContactObject. When no difference is found the
	 * flag's own value, false, is returned.
	 */
	public boolean isDataChanged() {
		MASCLog.w(this, "isDataChanged dataChanged:" + dataChanged + 
				"|contactDetails:" + (contactDetails != null ? contactDetails : "NULL") + "***");
		if (dataChanged)
			return true;
		
		if (FormatUtility.isValid(contactDetails)) {
			String[] contactDetailsParts = contactDetails.split("@#@#@");
			int contactStatus = Integer.valueOf(contactDetailsParts[0]);
			
			switch (contactStatus) {
			// The nested checks reach the break only when all five fields and both lists are
			// empty; any non-empty one falls through to return true.
			case 301: {
				if (firstNameView.getEditableText().toString().contentEquals(""))
					if (lastNameView.getEditableText().toString().contentEquals(""))
						if (companyView.getEditableText().toString().contentEquals(""))
							if (birthdayView.getEditableText().toString().contentEquals(""))
								if (nicknameView.getEditableText().toString().contentEquals(""))
									if (phoneNumbersArray == null || phoneNumbersArray.size() <= 0)
										if (emailAddressesArray == null || emailAddressesArray.size() <= 0) {
											break;
										}
				return true;
			}
			// Stored contacts are compared field by field, and the first difference returns true;
			// with no stored copy or contactId -1, the method reports no change.
			case 303: {
				if (contactId != -1) {
					long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
					JSONObjectWrapper contactOldJSONObject = SharedPreferencesWrapper.getContactObject(getActivity(), accountId, contactId);
					if (JSONObjectWrapper.isValid(contactOldJSONObject)) {
						JSONObjectWrapper preferenceJSONObject = contactOldJSONObject.get("preference", new JSONObjectWrapper());
						if (preferenceJSONObject != null) {
							// Each stored flag defaults to false, the same default initialize
							// uses, so an untouched switch compares equal.
							if (isCallsEnabled() != preferenceJSONObject.get("isCall", false))
								return true;

							if (isTextsEnabled() != preferenceJSONObject.get("isText", false))
								return true;

							if (isEmailsEnabled() != preferenceJSONObject.get("isEmail", false))
								return true;

                            if (isOverrideDND() != preferenceJSONObject.get("isOverrideDND", false))
                                return true;

							// The stored setting is mapped to a spinner position and compared with
							// the current selection; a stored 3 with the spinner at position 1 is
							// no change.
							int callSetting = preferenceJSONObject.get("callSetting", 2);
							int selectedPosition = callSettingSpinner.getSelectedItemPosition();
							switch (callSetting) {
								case 2:
									if (selectedPosition != 0)
										return true;
									break;
								case 3:
									if (selectedPosition != 1)
										return true;
									break;
								case 4:
									if (selectedPosition != 2)
										return true;
									break;
								default:
									if (selectedPosition != 0)
										return true;
									break;
							}
						}
						
						// Stored names are trimmed before the compare, while the field text is
						// not, so trailing spaces typed into a field count as a change.
						String firstname = contactOldJSONObject.get("firstname", "").trim();
						String lastname = contactOldJSONObject.get("lastname", "").trim();
						String company = contactOldJSONObject.get("company", "").trim();
						String nickname = contactOldJSONObject.get("nickName", "").trim();
						if (!firstNameView.getEditableText().toString().contentEquals(firstname))
							return true;
						if (!lastNameView.getEditableText().toString().contentEquals(lastname))
							return true;
						if (!companyView.getEditableText().toString().contentEquals(company))
							return true;
						if (!nicknameView.getEditableText().toString().contentEquals(nickname))
							return true;
						
						// The stored birthday is formatted with the same rules as initialize, so
						// an untouched birthday field gives an identical string.
						String birthdate = contactOldJSONObject.get("dateOfBirth", "").trim();
						String yearText = Functions.getYear(birthdate).trim();
						String monthText = Functions.getMonth(birthdate).trim();
						String dayText = Functions.getDate(birthdate).trim();
						int year = FormatUtility.isValid(yearText) ? Integer.valueOf(yearText) : -1;
						int monthOfYear = (FormatUtility.isValid(monthText) ? Integer.valueOf(monthText) : 0) - 1;
						int dayOfMonth = FormatUtility.isValid(dayText) ? Integer.valueOf(dayText) : -1;
						String formattedDOB = "";
						if (year != -1 && monthOfYear != -1 && dayOfMonth != -1)
							formattedDOB = FormatUtility.getFormattedNumber(monthOfYear + 1, 2) + "/" +
									FormatUtility.getFormattedNumber(dayOfMonth, 2) + "/" +
									year;
						if (!birthdayView.getEditableText().toString().contentEquals(formattedDOB))
							return true;

						// Without a stored greeting, any selection past the first row counts as a
						// change.
						JSONObjectWrapper greetingObject = contactOldJSONObject.get("greeting", new JSONObjectWrapper());
						if (!JSONObjectWrapper.isValid(greetingObject))
							if (audioMessagesSpinner.getSelectedItemPosition() > 0)
								return true;
						
						// With a stored greeting, its index in the preferences list is compared
						// with the spinner position; if its id is not in the list, no change is
						// reported.
						if (JSONObjectWrapper.isValid(greetingObject)) {
							long accountId1 = SharedPreferencesWrapper.getSessionAccountId(getActivity());
							JSONArrayWrapper audioMessagesArray = SharedPreferencesWrapper.getAudioMessages(getActivity(), accountId1);
							if (audioMessagesArray != null && audioMessagesArray.length() > 0) {
								long oldAudioId = greetingObject.get("id", -1);
								for (int j = 0; j < audioMessagesArray.length(); j++) {
									JSONObjectWrapper audioObject = audioMessagesArray.getJSONObjectWrapper(j);
									long audioId = audioObject.get("id", -1);
									int selectedPosition = audioMessagesSpinner.getSelectedItemPosition();
									if (audioId == oldAudioId) {
										if (selectedPosition != j)
											return true;
										break;
									}
								}
							}
						}
						
						// The stored profileID is looked up in the account numbers and its index
						// compared with the profile spinner; an id not in the list reports no
						// change.
						long profileId = contactOldJSONObject.get("profileID", -1);
						JSONArrayWrapper mascNumbersArray = SharedPreferencesWrapper.getAccountMASCNumbers(getActivity());
						for (int j = 0; j < mascNumbersArray.length(); j++) {
							MASCNumber mascNumber = new MASCNumber(getActivity(), mascNumbersArray.getJSONObjectWrapper(j));
							if (mascNumber.getProfileId() == profileId) {
								if (profileNumbersSpinner.getSelectedItemPosition() != j)
									return true;
								break;
							}
						}
					}
				}
				break;
			}
			}
		}
		
		return dataChanged;
	}
	
	public void updateDataChange() {
		// Rebuilds the contact from the form before storing it.
		updateDataChange(getContactObject());
	}
	
	public void updateDataChange(JSONObjectWrapper contactObject) {
		MASCLog.w(this, "updateDataChange contactObject:" + (contactObject != null ? contactObject
				.toString() : "NULL") + "***");
		// Stores the given contact through SharedPreferencesWrapper.updateContactObject under the
		// session account.
		long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
		SharedPreferencesWrapper.updateContactObject(getActivity(), accountId, 
				contactObject);
	}
	
	public void clearDataChanged(boolean initialState) {
		MASCLog.w(this, "clearDataChanged initialState:" + initialState + "***");
		// The form is rebuilt before the flag is cleared, because initialize itself can set
		// dataChanged through addPhoneNumber, addEmailAddress and setFavoritedIcon.
		initialize(initialState);
		dataChanged = false;
	}
	
	public void addImage(int imageResource, boolean showImageChange, boolean setDataChanged) {
		MASCLog.w(this, "addImage imageResource:" + imageResource + 
				"|showImageChange:" + showImageChange + 
				"|setDataChanged:" + setDataChanged + "***");
		// A resource image takes the first branch of downloadContactImage, with no url and no
		// saving.
		downloadContactImage(getActivity(), contactId, null, imageResource, null, 
				progressBarListener, roundedImageView, false, showImageChange);
		if (setDataChanged)
			dataChanged = true;
	}
	
	public void addImage(Bitmap bitmap, boolean saveToFile, boolean showImageChange, boolean setDataChanged) {
		MASCLog.w(this, "addImage bitmap:" + (bitmap != null ? "OK" : "NULL") + 
				"|saveToFile:" + saveToFile + 
				"|showImageChange:" + showImageChange +
                "|setDataChanged:" + setDataChanged + "***");
		// A bitmap takes the second branch; with saveToFile it also refreshes the caches and cache
		// file under the contact's stored image url.
		downloadContactImage(getActivity(), contactId, null, -1, bitmap, 
				progressBarListener, roundedImageView, saveToFile, showImageChange);
		if (setDataChanged)
			dataChanged = true;
	}
	
	public void addImage(JSONObjectWrapper galleryItemObject, boolean saveToFile, boolean setDataChanged) {
		MASCLog.w(this, "addImage galleryItemObject:" + galleryItemObject + "|saveToFile:" + saveToFile + "|setDataChanged:" + setDataChanged + "***");
		// A null gallery item is ignored. Otherwise five of its fields are copied into
		// imageObject, the image view is hidden and the progress bar shown under the item's url.
		if (galleryItemObject != null) {
			if (imageObject == null)
				imageObject = new JSONObjectWrapper();
			roundedImageView.setVisibility(View.GONE);
			try {
				imageObject.put("id", galleryItemObject.get("id", -1));
				imageObject.put("name", galleryItemObject.get("name", ""));
				imageObject.put("url", galleryItemObject.get("url", ""));
				imageObject.put("image", galleryItemObject.get("image", ""));
				imageObject.put("details", galleryItemObject.get("details", ""));
			} catch (JSONException je) {
				MASCLog.print(getActivity(), je);
			}
			MASCLog.w(this, "addImage profileImageObject:" + imageObject + "***");
			
			String url = galleryItemObject.get("url", "");
			if (progressBarListener != null)
				progressBarListener.onShowProgressBar(url + "1080");
			
			long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
			ContentManager contentManager = ((MascApplication) getActivity()
					.getApplication()).openContentManager();
			Cursor cursor = (contentManager == null ? null : contentManager.selectContact(accountId, contactId));
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				final String imageUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
				// The download runs when the picked url differs from the contact's stored url or
				// the stored url is empty; for a contact with no stored row it runs with contact
				// id -1.
				if (!url.contentEquals(imageUrl) || !FormatUtility.isValid(imageUrl))
					downloadContactImage(getActivity(), contactId, url, -1, null, 
							progressBarListener, roundedImageView, saveToFile, true);
			} else
				downloadContactImage(getActivity(), -1, url, -1, null, progressBarListener, 
						roundedImageView, saveToFile, true);

            if (cursor != null && !cursor.isClosed())
            	cursor.close();
            
            // The flag is set whenever an item was given, whether or not a download was started.
            if (setDataChanged)
            	dataChanged = true;
		}
	}
	
	public int getImageResource() {
		return imageResource;
	}
	
	public Bitmap getImageBitmap() {
		return imageBitmap;
	}
	
	public void addPhoneNumber(JSONObjectWrapper phoneNumberObject) {
		// Accepts 10 to 16 characters from the bracket set, which takes digits, spaces, plus,
		// parentheses, hyphens and dots. "(555) 123-4567" has 14 characters and passes; "12345"
		// fails, shows an error dialog and changes nothing.
		String number = phoneNumberObject.get("number", "").trim();
		if (!number.matches("[ +0-9)(-.]{10,16}"))
			CustomModalFragment.show(getActivity(), 
					getActivity().getString(R.string.error_string), 
					"Invalid phone number.", -1, 
					getActivity().getString(R.string.ok_string), null);
		else {
			if (phoneNumbersArray == null)
				phoneNumbersArray = new ArrayList<JSONObjectWrapper>();
			
			// The object joins the list only if the list does not already contain it, while its
			// display string is added to the adapter in every valid case.
			if (!phoneNumbersArray.contains(phoneNumberObject)) {
				phoneNumbersArray.add(phoneNumberObject);
				headerCallButton.setVisibility(View.VISIBLE);
				headerMessageButton.setVisibility(View.VISIBLE);
			}
			
			String addingPhoneNumber = addToSpinner(phoneNumberObject.get("description", "").trim(), 
					Functions.formatCompletePhoneNumber(phoneNumberObject.get("number", "").trim()));
			
			MASCLog.w(this, "addingPhoneNumber:" + addingPhoneNumber + "***");
			phoneNumbersAdapter.add(addingPhoneNumber);
			dataChanged = true;
			refreshButtons();
		}
	}
	
	public void addEmailAddress(JSONObjectWrapper emailAddressObject) {
		String email = emailAddressObject.get("emailAddress", "").trim();
		if (!email.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}"))
			CustomModalFragment.show(getActivity(), 
					getActivity().getString(R.string.error_string), 
					"Invalid email address.", -1, 
					getActivity().getString(R.string.ok_string), null);
		else {
			if (emailAddressesArray == null)
				emailAddressesArray = new ArrayList<JSONObjectWrapper>();
			
			if (!emailAddressesArray.contains(emailAddressObject)) {
				emailAddressesArray.add(emailAddressObject);
				headerEmailButton.setVisibility(View.VISIBLE);
			}
			
			String addingEmailAddress = addToSpinner(emailAddressObject.get("description", "").trim(), 
					emailAddressObject.get("emailAddress", "").trim());
			
			MASCLog.w(this, "addingEmailAddress:" + addingEmailAddress + "***");
			emailAddressesAdapter.add(addingEmailAddress);
			dataChanged = true;
			refreshButtons();
		}
	}
	
	/**
	 * Removes the first list entry whose formatted number equals the old object's formatted
	 * number, adds the new object unless already present, then swaps the old display string for
	 * the new one in the adapter.
	 */
	public void editPhoneNumber(JSONObjectWrapper oldPhoneNumberObject, 
			JSONObjectWrapper newPhoneNumberObject) {
		String number = newPhoneNumberObject.get("number", "").trim();
		if (!number.matches("[ +0-9)(-.]{10,16}"))
			CustomModalFragment.show(getActivity(), 
					getActivity().getString(R.string.error_string), 
					"Invalid phone number.", -1, 
					getActivity().getString(R.string.ok_string), null);
		else {
			if (phoneNumbersArray == null)
				phoneNumbersArray = new ArrayList<JSONObjectWrapper>();
			
			for (int i = 0; i < phoneNumbersArray.size(); i++) {
				String oldPhoneNumber = Functions.formatCompletePhoneNumber(phoneNumbersArray.get(i).get("number", ""));
				if (oldPhoneNumber.contentEquals(Functions.formatCompletePhoneNumber(oldPhoneNumberObject.get("number", "")))) {
					phoneNumbersArray.remove(i);
					break;
				}
			}
			
			if (!phoneNumbersArray.contains(newPhoneNumberObject)) {
				phoneNumbersArray.add(newPhoneNumberObject);
			}
			
			// Header visibility follows the list size after the swap.
			if (phoneNumbersArray.size() > 0) {
				headerCallButton.setVisibility(View.VISIBLE);
				headerMessageButton.setVisibility(View.VISIBLE);
			} else {
				headerCallButton.setVisibility(View.GONE);
				headerMessageButton.setVisibility(View.GONE);
			}
			
			String removingPhoneNumber = addToSpinner(oldPhoneNumberObject.get("description", "").trim(), 
					Functions.formatCompletePhoneNumber(oldPhoneNumberObject.get("number", "").trim()));
			String addingPhoneNumber = addToSpinner(newPhoneNumberObject.get("description", "").trim(), 
					Functions.formatCompletePhoneNumber(newPhoneNumberObject.get("number", "").trim()));
			
			MASCLog.w(this, "removingPhoneNumber:" + removingPhoneNumber + 
					"|addingPhoneNumber:" + addingPhoneNumber + "***");
			phoneNumbersAdapter.remove(removingPhoneNumber);
			phoneNumbersAdapter.add(addingPhoneNumber);
			dataChanged = true;
			refreshButtons();
		}
	}
	
	/**
	 * Removes the first list entry whose address equals the old object's address, compared
	 * untrimmed, then adds the new object and swaps the trimmed display strings in the adapter.
	 */
	public void editEmailAddress(JSONObjectWrapper oldEmailAddressObject, 
			JSONObjectWrapper newEmailAddressObject) {
		String email = newEmailAddressObject.get("emailAddress", "").trim();
		if (!email.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}"))
			CustomModalFragment.show(getActivity(), 
					getActivity().getString(R.string.error_string), 
					"Invalid email address.", -1, 
					getActivity().getString(R.string.ok_string), null);
		else {
			if (emailAddressesArray == null)
				emailAddressesArray = new ArrayList<JSONObjectWrapper>();
			
			for (int i = 0; i < emailAddressesArray.size(); i++) {
				String oldEmailAddress = emailAddressesArray.get(i).get("emailAddress", "");
				if (oldEmailAddress.contentEquals(oldEmailAddressObject.get("emailAddress", ""))) {
					emailAddressesArray.remove(i);
					break;
				}
			}
			
			if (!emailAddressesArray.contains(newEmailAddressObject)) {
				emailAddressesArray.add(newEmailAddressObject);
			}
			
			if (emailAddressesArray.size() > 0)
				headerEmailButton.setVisibility(View.VISIBLE);
			else
				headerEmailButton.setVisibility(View.GONE);
			
			String removingEmailAddress = addToSpinner(oldEmailAddressObject.get("description", "").trim(), 
					oldEmailAddressObject.get("emailAddress", "").trim());
			String addingEmailAddress = addToSpinner(newEmailAddressObject.get("description", "").trim(), 
					newEmailAddressObject.get("emailAddress", "").trim());
			
			MASCLog.w(this, "removingEmailAddress:" + removingEmailAddress + 
					"|addingEmailAddress:" + addingEmailAddress + "***");
			emailAddressesAdapter.remove(removingEmailAddress);
			emailAddressesAdapter.add(addingEmailAddress);
			dataChanged = true;
			refreshButtons();
		}
	}

	/**
	 * Needs phoneNumbersArray to exist. Removes the first entry whose formatted number matches and
	 * the adapter entry with the matching display string, then updates the header buttons and edit
	 * and discard state.
	 */
	public void discardPhone(JSONObjectWrapper phoneNumberObject) {
		for (int i = 0; i < phoneNumbersArray.size(); i++) {
			String oldPhoneNumber = Functions.formatCompletePhoneNumber(phoneNumbersArray.get(i).get("number", ""));
			if (oldPhoneNumber.contentEquals(Functions.formatCompletePhoneNumber(phoneNumberObject.get("number", "")))) {
				phoneNumbersArray.remove(i);
				break;
			}
		}
		
		if (phoneNumbersArray.size() > 0) {
			headerCallButton.setVisibility(View.VISIBLE);
			headerMessageButton.setVisibility(View.VISIBLE);
		} else {
			headerCallButton.setVisibility(View.GONE);
			headerMessageButton.setVisibility(View.GONE);
		}
		
		String removingPhoneNumber = addToSpinner(phoneNumberObject.get("description", "").trim(), 
				Functions.formatCompletePhoneNumber(phoneNumberObject.get("number", "").trim()));
		phoneNumbersAdapter.remove(removingPhoneNumber);
		dataChanged = true;
		refreshButtons();
	}
	
	/**
	 * Needs emailAddressesArray to exist. Removes the first entry whose address matches exactly
	 * and the matching display string from the adapter.
	 */
	public void discardEmail(JSONObjectWrapper emailAddressObject) {
		for (int i = 0; i < emailAddressesArray.size(); i++) {
			String oldEmailAddress = emailAddressesArray.get(i).get("emailAddress", "");
			if (oldEmailAddress.contentEquals(emailAddressObject.get("emailAddress", ""))) {
				emailAddressesArray.remove(i);
				break;
			}
		}
		
		if (emailAddressesArray.size() > 0)
			headerEmailButton.setVisibility(View.VISIBLE);
		else
			headerEmailButton.setVisibility(View.GONE);
		
		String removingEmailAddress = addToSpinner(emailAddressObject.get("description", "").trim(), 
				emailAddressObject.get("emailAddress", "").trim());
		emailAddressesAdapter.remove(removingEmailAddress);
		dataChanged = true;
		refreshButtons();
	}
	
	/**
	 * Edit and discard act on the selected row, so they are detached and greyed with the partial
	 * transparency colour while their adapter is empty, and reattached with the primary colour
	 * otherwise.
	 */
	private void refreshButtons() {
		if (phoneNumbersAdapter.getCount() > 0) {
			editPhoneNumberView.setTextColor(getActivity().getResources().getColor(R.color.global_primary_color));
			discardPhoneNumberView.setTextColor(getActivity().getResources().getColor(R.color.global_primary_color));
			editPhoneNumberButton.setOnClickListener(this);
			discardPhoneNumberButton.setOnClickListener(this);
		} else {
			editPhoneNumberButton.setOnClickListener(null);
			discardPhoneNumberButton.setOnClickListener(null);
			editPhoneNumberView.setTextColor(getActivity().getResources().getColor(R.color.transparent_partial));
			discardPhoneNumberView.setTextColor(getActivity().getResources().getColor(R.color.transparent_partial));
		}
		if (emailAddressesAdapter.getCount() > 0) {
			editEmailAddressView.setTextColor(getActivity().getResources().getColor(R.color.global_primary_color));
			discardEmailAddressView.setTextColor(getActivity().getResources().getColor(R.color.global_primary_color));
			editEmailAddressButton.setOnClickListener(this);
			discardEmailAddressButton.setOnClickListener(this);
		} else {
			editEmailAddressButton.setOnClickListener(null);
			discardEmailAddressButton.setOnClickListener(null);
			editEmailAddressView.setTextColor(getActivity().getResources().getColor(R.color.transparent_partial));
			discardEmailAddressView.setTextColor(getActivity().getResources().getColor(R.color.transparent_partial));
		}
	}
	
	private void setFavoritedIcon(boolean favorite, boolean humanTouch) {
		MASCLog.w(this, "setFavoritedIcon favorited:" + favorite + 
				"|humanTouch:" + humanTouch + "***");
		// A tap by the user while offline leaves the favourite unchanged; calls from code pass
		// humanTouch false and skip this check.
		if (humanTouch && !HardwareUtility.isInternetAvailable(getActivity()))
			return;
		
		// Only a real flip marks the form as changed.
		if (isFavorited() != favorite)
			dataChanged = true;
		setFavorited(favorite);
		if (favorite) {
			contactHeaderFavorite.setText(R.string.fa_favorites_on);
			if (getActivity() != null && getActivity().getResources() != null)
			contactHeaderFavorite.setTextColor(getActivity().getResources().getColor(R.color.favorite_icon_color));
		} else {
			contactHeaderFavorite.setText(R.string.fa_favorites_off);
			if (getActivity() != null && getActivity().getResources() != null)
			contactHeaderFavorite.setTextColor(getActivity().getResources().getColor(R.color.options_icon_color));
		}
	}
	
	private void setFavorited(boolean favorited) {
		MASCLog.w(this, "setFavorited favorited:" + favorited + "***");
		this.favorited = favorited;
	}
	
	/**
	 * The switch is set only when it differs; setChecked then calls onCheckedChanged, which calls
	 * this setter again with the same value, and the check stops that second call from recursing.
	 */
	private void setCallsEnabled(boolean callsEnabled) {
		MASCLog.w(this, "setCallsEnabled isCallsEnabled:" + callsEnabled + "***");
		isCallsEnabled = callsEnabled;
		if (callsSwitchButton.isChecked() != callsEnabled)
			callsSwitchButton.setChecked(callsEnabled);
	}
	
	private void setTextsEnabled(boolean textsEnabled) {
		MASCLog.w(this, "setTextsEnabled isTextsEnabled:" + textsEnabled + "***");
		isTextsEnabled = textsEnabled;
		if (textsSwitchButton.isChecked() != textsEnabled)
			textsSwitchButton.setChecked(textsEnabled);
	}
	
	private void setEmailsEnabled(boolean emailsEnabled) {
		MASCLog.w(this, "setEmailsEnabled isEmailsEnabled:" + emailsEnabled + "***");
		isEmailsEnabled = emailsEnabled;
		if (emailsSwitchButton.isChecked() != emailsEnabled)
			emailsSwitchButton.setChecked(emailsEnabled);
	}
	
	/**
	 * Block-all keeps its own flag and switch in step like the other setters.
	 */
	private void setBlockAllEnabled(boolean blockAll) {
		MASCLog.w(this, "setBlockAllEnabled isBlockAllEnabled:" + blockAll + "***");
		isBlockAllEnabled = blockAll;
		if (blockAllSwitchButton.isChecked() != blockAll)
			blockAllSwitchButton.setChecked(blockAll);
	}

	/**
	 * Stores the do-not-disturb override and syncs its switch the same way.
	 */
	private void setOverrideDND(boolean overrideDND) {
		MASCLog.w(this, "setOverrideDND isOverrideDND:" + overrideDND + "***");
		isOverrideDND = overrideDND;
		if (overrideDNDSwitchButton.isChecked() != overrideDND)
			overrideDNDSwitchButton.setChecked(overrideDND);
	}

	/**
	 * Getters for the preference flags; several log their value on each read.
	 */
	private boolean isFavorited() {
		return favorited;
	}

	private boolean isCallsEnabled() {
		return isCallsEnabled;
	}
	
	private boolean isTextsEnabled() {
		MASCLog.w(this, "isTextsEnabled isTextsEnabled:" + isTextsEnabled + "***");
		return isTextsEnabled;
	}
	
	private boolean isEmailsEnabled() {
		MASCLog.w(this, "isEmailsEnabled isEmailsEnabled:" + isEmailsEnabled + "***");
		return isEmailsEnabled;
	}
	
	private boolean isBlockAllEnabled() {
		MASCLog.w(this, "isBlockAllEnabled isBlockAllEnabled:" + isBlockAllEnabled + "***");
		return isBlockAllEnabled;
	}

	private boolean isOverrideDND() {
		MASCLog.w(this, "isOverrideDND isOverrideDND:" + isOverrideDND + "***");
		return isOverrideDND;
	}
	
	/**
	 * Starts from the stored preference object so keys this screen does not edit are kept, then
	 * overwrites the six it does. Fields, lists, profile, image and greeting are gathered into a
	 * new contact object; a JSONException is logged and null is returned.
	 */
	private JSONObjectWrapper getContactObject() {
		try {
			long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
			JSONObjectWrapper originalContactObject = SharedPreferencesWrapper
					.getContactObject(getActivity(), accountId, contactId);
			JSONObjectWrapper preferenceObject;
			if (originalContactObject != null) {
				preferenceObject = originalContactObject.get("preference", new JSONObjectWrapper());
				if (preferenceObject == null)
					preferenceObject = new JSONObjectWrapper();
			} else
				preferenceObject = new JSONObjectWrapper();
			
			preferenceObject.put("isFavorite", isFavorited());
			preferenceObject.put("isCall", isCallsEnabled());
			preferenceObject.put("isText", isTextsEnabled());
			preferenceObject.put("isEmail", isEmailsEnabled());
            preferenceObject.put("isOverrideDND", isOverrideDND());
			preferenceObject.put("callSetting", callSetting);

			String firstname = firstNameView.getEditableText().toString().trim();
			String lastname = lastNameView.getEditableText().toString().trim();		
			String company = companyView.getEditableText().toString().trim();
			String nickname = nicknameView.getEditableText().toString().trim();
			
			String formattedDOB = "";
			// Same date formatting as initialize: year 1990, monthOfYear 6 and day 4 give
			// "07/04/1990", and any part at -1 gives an empty date.
			if (year != -1 && monthOfYear != -1 && dayOfMonth != -1)
				formattedDOB = FormatUtility.getFormattedNumber(monthOfYear + 1, 2) + "/" +
						FormatUtility.getFormattedNumber(dayOfMonth, 2) + "/" +
						year;
			
			JSONArrayWrapper phoneNumbersJSONArray = new JSONArrayWrapper();
			if (phoneNumbersArray != null && phoneNumbersArray.size() > 0)
				for (JSONObjectWrapper phoneNumberObject : phoneNumbersArray){
					// Phones without a country get "United States" and "US"; the objects in the
					// list are changed in place, so the defaults stay on them after the call.
					if (!FormatUtility.isValid(phoneNumberObject.get("country", "")))
						phoneNumberObject.put("country", "United States");
					if (!FormatUtility.isValid(phoneNumberObject.get("countryCode", "")))
						phoneNumberObject.put("countryCode", "US");
					phoneNumbersJSONArray.put(phoneNumberObject);
				}
			JSONArrayWrapper emailAddressesJSONArray = new JSONArrayWrapper();
			if (emailAddressesArray != null && emailAddressesArray.size() > 0)
				for (JSONObjectWrapper emailAddressObject : emailAddressesArray)
					emailAddressesJSONArray.put(emailAddressObject);
			
			JSONObjectWrapper contactObject = new JSONObjectWrapper();
			// A new contact is sent with contactID 0.
			if (contactId != -1)
				contactObject.put("contactID", contactId);
			else
				contactObject.put("contactID", 0);
			// The profile is taken from the spinner's stored index; when the index is past the
			// list end, no profileID is written.
			if (profileNumbersArray != null && 
					profileNumbersArray.size() > spinnerProfileNumberPosition) {
				MASCNumber mascNumber = profileNumbersArray.get(spinnerProfileNumberPosition);
				if (mascNumber != null)
					contactObject.put("profileID", 
							(long) mascNumber.getProfileId());
			}
			contactObject.put("lastname", lastname);
			contactObject.put("firstname", firstname);
			contactObject.put("nickName", nickname);
			contactObject.put("company", company);
			contactObject.put("dateOfBirth", formattedDOB);
			contactObject.put("preference", preferenceObject);
			contactObject.put("phone", phoneNumbersJSONArray);
			contactObject.put("email", emailAddressesJSONArray);
			contactObject.put("image", imageObject);
			// Entry date is the current time formatted as MM/dd/yyyy.
			contactObject.put("entryDate",
					FormatUtility.getFormattedDate(System.currentTimeMillis(),
							"MM/dd/yyyy"));
			// The greeting is the field list entry at the spinner's selected position.
			if (audioMessagesArray != null && audioMessagesArray.size() > 0){
				JSONObjectWrapper greetingObject = audioMessagesArray.get(
				        audioMessagesSpinner.getSelectedItemPosition());
				if (greetingObject != null)
					contactObject.put("greeting", greetingObject);
			}

			// When checkDateOfBirth returns a value and a host is attached, it replaces both the
			// birthday field text and the dateOfBirth sent.
			String formattedBirthdayDate = Functions.checkDateOfBirth(getActivity(), formattedDOB);
			if (formattedBirthdayDate != null && listener != null) {
				birthdayView.setText(formattedBirthdayDate);
				contactObject.put("dateOfBirth", formattedBirthdayDate);
			}
			
			MASCLog.w(this, "getContactObject contactObject:" + contactObject + "***");
			return contactObject;
		} catch (JSONException je) {
			MASCLog.print(getActivity(), je);
		}
		
		return null;
	}
	
	@Override
	public void onRefresh() {
		// Pull-to-refresh is handed to the host.
		MASCLog.w(this, "onRefresh");
		if (listener != null)
			listener.onContactDetailRefresh();
	}
	
	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any click is handled.
		ViewUtility.hideSoftKeyboard(getActivity());
		switch (v.getId()) {
		case R.id.headerRightButton1: {
			onSaveButtonClicked();
			break;
		}
		// The favourite is flipped and saved at once; offline the flip is skipped, but the save
		// still runs with the old value.
		case R.id.contactDetailsOptionFavoriteButton: {
			setFavoritedIcon(!isFavorited(), true);
			onSaveButtonClicked();
			break;
		}
		// Status 301 with a phone-shaped detail dials it through the host with the matching
		// profile number; a non-phone detail does nothing. Other statuses call the stored contact
		// when its id is positive.
		case R.id.contactDetailsOptionCallButton: {
			String[] contactDetailsParts = contactDetails.split("@#@#@");
			int contactStatus = Integer.valueOf(contactDetailsParts[0]);
			
			if (listener != null && contactStatus == 301) {
				if (contactDetailsParts.length > 1) {
					contactDetail = contactDetailsParts[1];

					if (contactDetail.matches("[+0-9]+")) {
						String profileNumber = Functions.getProfileNumber(getActivity(), contactDetail);
						listener.onDialerCall(profileNumber, contactDetail);
					}
				}
			} else if (listener != null && contactId > 0)
				listener.onCall(contactId);
			break;
		}
		// Prefers the detail that opened the screen, sent with an empty name. Otherwise it uses
		// the stored contact: the number flagged isDefault, or the first phone row when none is
		// flagged, and the nickname or "first last" as the name.
		case R.id.contactDetailsOptionSmsButton: {
			if (listener != null && (contactId != -1 || !contactDetail.contentEquals(""))) {
				long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
				ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
				
				String contactName = "";
				String contactNumber = "";
				
				if (!contactDetail.contentEquals(""))
					contactNumber = contactDetail;
				else if (contactId != -1) {
					Cursor cursor = (contentManager == null ? null : contentManager.selectContact(accountId, contactId));
					
					if (cursor != null && cursor.getCount() > 0) {
						cursor.moveToFirst();
						String lastname = cursor.getString(cursor.getColumnIndex("lastName"));
						String firstname = cursor.getString(cursor.getColumnIndex("firstName"));
						String nickname = cursor.getString(cursor.getColumnIndex("nickname"));

						if (nickname.contentEquals(""))
							nickname = firstname + " " + lastname;

						Cursor cursorPhoneNumbers = (contentManager == null ? null : contentManager.selectPhoneNumbers(contactId));

						if (cursorPhoneNumbers != null && cursorPhoneNumbers.getCount() > 0) {
							for (int i = 0; i < cursorPhoneNumbers.getCount(); i++) {
								cursorPhoneNumbers.moveToPosition(i);
								
								boolean isDefault = Boolean.valueOf(cursorPhoneNumbers.getString(cursorPhoneNumbers.getColumnIndex("isDefault")));
								if (isDefault) {
									contactNumber = cursorPhoneNumbers.getString(cursorPhoneNumbers.getColumnIndex("phoneNumber"));
									break;
								}
							}
							
							if (!FormatUtility.isValid(contactNumber)) {
								cursorPhoneNumbers.moveToFirst();
								
								contactNumber = cursorPhoneNumbers.getString(cursorPhoneNumbers.getColumnIndex("phoneNumber"));
							}
						}
						
						contactName = nickname;
						
						if (cursorPhoneNumbers != null && !cursorPhoneNumbers.isClosed())
							cursorPhoneNumbers.close();
					}
					
					if (cursor != null && !cursor.isClosed())
						cursor.close();
				}
				listener.onContactDetailSendSMS(contactName, contactNumber);
			}
			break;
		}
		case R.id.contactDetailsOptionMailButton: {
			if (listener != null)
				listener.onEmail(contactId);
			break;
		}
		// The information tab shows the main layout and marks the left tab as selected.
		case R.id.contactDetailsTabInformation: {
			mainLayout.setVisibility(View.VISIBLE);
			additionalInfoLayout.setVisibility(View.GONE);
			contactInformationTab.setBackgroundResource(R.drawable.button_tab_left_transparent_selector);
			contactSettingsTab.setBackgroundResource(R.drawable.shape_semiround_right_transparent_partial);
			break;
		}
		// The settings tab shows the second layout and rebuilds the call-setting spinner each time
		// it is opened.
		case R.id.contactDetailsTabContactSettings: {
			mainLayout.setVisibility(View.GONE);
			additionalInfoLayout.setVisibility(View.VISIBLE);
			contactInformationTab.setBackgroundResource(R.drawable.shape_semiround_left_transparent_partial);
			contactSettingsTab.setBackgroundResource(R.drawable.button_tab_right_transparent_selector);
			refreshCallSetting();
			break;
		}
		case R.id.contactDetailsImageButton: {
			if (listener != null)
				listener.onContactDetailChangeImage(v);
			break;
		}
		case R.id.contactDetailsBirthdayEditButton: {
			// Opens the date picker with the current birthday parts, which are -1 when no birthday
			// is set.
			DatePickerDialogFragment.show(getActivity(), this, 
					R.id.contactDetailsBirthdayEditButton, 
					year, monthOfYear, dayOfMonth);
			break;
		}
		case R.id.contactDetailsAddPhoneNumberButton: {
			if (listener != null)
				listener.onContactDetailAddPhoneNumber();
			break;
		}
		case R.id.contactDetailsAddEmailAddressButton: {
			if (listener != null)
				listener.onContactDetailAddEmailAddress();
			break;
		}
		case R.id.contactDetailsAddGreetingButton: {
			if (listener != null)
				listener.onContactDetailAddGreeting(contactId);
			break;
		}
		// Edit and discard pass the object at the selected spinner position to the host, after
		// checking that both the adapter and the list hold a row at that index.
		case R.id.contactDetailsEditPhoneNumberButton: {
			if (listener != null && phoneNumbersAdapter.getCount() > 0 && 
					phoneNumbersArray != null && 
					phoneNumbersArray.size() > spinnerPhoneNumberPosition)
				listener.onContactDetailEditPhoneNumber(
						phoneNumbersArray.get(spinnerPhoneNumberPosition));
			break;
		}
		case R.id.contactDetailsEditEmailAddressButton: {
			if (listener != null && emailAddressesAdapter.getCount() > 0 && 
					emailAddressesArray != null && 
					emailAddressesArray.size() > spinnerEmailAddressPosition)
				listener.onContactDetailEditEmailAddress(
						emailAddressesArray.get(spinnerEmailAddressPosition));
			break;
		}
		// Edit and delete take the greeting from the preferences list at the spinner position, not
		// from the field list.
		case R.id.contactDetailsEditGreetingButton: {
			if (listener != null) {
				long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
				
				JSONArrayWrapper audioMessagesArray = SharedPreferencesWrapper.getAudioMessages(getActivity(), accountId);
				JSONObjectWrapper audioMessageObject = audioMessagesArray.getJSONObjectWrapper(audioMessagesSpinner.getSelectedItemPosition());
				listener.onContactDetailEditGreeting(audioMessageObject);
			}
			break;
		}
		case R.id.contactDetailsDiscardPhoneNumberButton: {
			if (listener != null && phoneNumbersAdapter.getCount() > 0 && 
					phoneNumbersArray != null && 
					phoneNumbersArray.size() > spinnerPhoneNumberPosition)
				listener.onContactDetailDiscardPhoneNumber(
						phoneNumbersArray.get(spinnerPhoneNumberPosition));
			break;
		}
		case R.id.contactDetailsDiscardEmailAddressButton: {
			if (listener != null && emailAddressesAdapter.getCount() > 0 && 
					emailAddressesArray != null && 
					emailAddressesArray.size() > spinnerEmailAddressPosition)
				listener.onContactDetailDiscardEmailAddress(
						emailAddressesArray.get(spinnerEmailAddressPosition));
			break;
		}
		case R.id.contactDetailsDeleteGreetingButton: {
			if (listener != null) {
				long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
				
				JSONArrayWrapper audioMessagesArray = SharedPreferencesWrapper.getAudioMessages(getActivity(), accountId);
				JSONObjectWrapper audioMessageObject = audioMessagesArray.getJSONObjectWrapper(audioMessagesSpinner.getSelectedItemPosition());
				listener.onContactDetailDeleteGreeting(audioMessageObject);
			}
			break;
		}
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
			case R.id.contactDetailsPhoneNumbersSpinner: {
				spinnerPhoneNumberPosition = position;
				MASCLog.w(this, "onItemSelected spinnerPhonePosition:" + position);
				break;
			}
			case R.id.contactDetailsEmailAddressesSpinner: {
				spinnerEmailAddressPosition = position;
				MASCLog.w(this, "onItemSelected spinnerEmailPosition:" + position);
				break;
			}
			// Reads the selected greeting from preferences and sets the edit and delete buttons
			// from its id and "default" flag.
			case R.id.contactDetailsAudioMessagesSpinner: {
				MASCLog.w(this, "onItemSelected spinnerAudioMessagesPosition:" + position);
				long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());
				
				JSONArrayWrapper audioMessagesArray = SharedPreferencesWrapper.getAudioMessages(getActivity(), accountId);
				JSONObjectWrapper audioMessageObject = audioMessagesArray.getJSONObjectWrapper(position);
				if (audioMessageObject != null) {
					long audioMessageId = audioMessageObject.get("id", -1);
					boolean isDefault = audioMessageObject.get("default", false);
					// Greeting with id 0 can be neither edited nor deleted; default greetings cannot be deleted
					if (audioMessageId == 0) {
						editGreetingButton.setOnClickListener(null);
						deleteGreetingButton.setOnClickListener(null);
						editGreetingView.setTextColor(getActivity().getResources().getColor(R.color.transparent_partial));
						deleteGreetingView.setTextColor(getActivity().getResources().getColor(R.color.transparent_partial));
					} else {
						editGreetingView.setTextColor(getActivity().getResources().getColor(R.color.global_primary_color));
						editGreetingButton.setOnClickListener(this);
						if (isDefault) {
							deleteGreetingButton.setOnClickListener(null);
							deleteGreetingView.setTextColor(getActivity().getResources().getColor(R.color.transparent_partial));
						} else {
							deleteGreetingView.setTextColor(getActivity().getResources().getColor(R.color.global_primary_color));
							deleteGreetingButton.setOnClickListener(this);
						}
					}
				}
				break;
			}
			// The call-setting position goes to the host; this branch does not change callSetting
			// here.
			case R.id.contactDetailsCallSettingSpinner: {
				if (listener != null)
					listener.onContactDetailEditCallSetting(position);
				break;
			}
			case R.id.contactDetailsNumbersSpinner: {
				spinnerProfileNumberPosition = position;
				MASCLog.w(this, "onItemSelected spinnerProfileNumberPosition:" + position);
				break;
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();
		MASCLog.w(this, "onCheckedChanged isChecked:" + isChecked + "|id:" + id + "***");
		switch (id) {
		case R.id.contactDetailsCallsSwitchButton: {
			if (!isBlockAllEnabled())
				setCallsEnabled(isChecked);
			
			break;
		}
		case R.id.contactDetailsTextsSwitchButton: {
			if (!isBlockAllEnabled())
				setTextsEnabled(isChecked);
			
			break;
		}
		case R.id.contactDetailsEmailsSwitchButton: {
			if (!isBlockAllEnabled())
				setEmailsEnabled(isChecked);
			
			break;
		}
		case R.id.contactDetailsBlockAllSwitchButton: {
			// Block-all is stored first; when it turns on, the three setters then force calls,
			// texts and emails off, and the guard above ignores their switch callbacks. When it
			// turns off, the flag is already cleared, so those callbacks pass the same values
			// through.
			setBlockAllEnabled(isChecked);
			
			setCallsEnabled(!isChecked);
			setTextsEnabled(!isChecked);
			setEmailsEnabled(!isChecked);

			break;
		}
        case R.id.contactDetailsOverrideDNDSwitchButton: {
            setOverrideDND(isChecked);

            break;
        }
		}
	}

	@Override
	public void onDatePicked(int id, int year, int monthOfYear, int dayOfMonth) {
		MASCLog.w(this, "onDatePicked controlId:" + id + 
				"|year:" + year + "|monthOfYear:" + monthOfYear + 
				"|dayOfMonth:" + dayOfMonth + "***");
		this.year = year;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;
		birthdayView.setText(FormatUtility.getFormattedNumber(monthOfYear + 1, 2) + "/" + 
    			FormatUtility.getFormattedNumber(dayOfMonth, 2) + "/" + 
    			year);
	}

	@Override
	public void onTimePicked(int id, int hour, int minute) {

	}
	
}
