/*
 * Shows and edits the signed-in account's profile: name, email, phone, birth date, gender, time
 * zone, two opt-in switches and a profile image. refreshViews fills the widgets from the account
 * values in SharedPreferencesWrapper, and lets the JSON passed through newInstance override them.
 * submit reads the widgets back and either hands the values to the host's save callback or, when
 * the phone number is new or differs, sends them to the host for phone confirmation. isDataChanged
 * compares the widgets with the stored account to report unsaved edits. The host must implement
 * both SettingsListener and ProgressBarListener.
 */
package com.welvevia.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.belrifen.dev.dialogfragments.DatePickerDialogFragment;
import com.belrifen.dev.listeners.TimeDatePickerListener;
import com.belrifen.dev.switchbutton.SwitchButton;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.views.RoundedImageView;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.R;
import com.welvevia.activities.TopActivity;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.views.FontAwesomeTextView;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;

import org.json.JSONException;

/**
 * Fragment for the profile settings screen; it is its own listener for pull-to-refresh, clicks,
 * the time zone spinner, the gender and switch toggles, and the birth date picker.
 */
public class SettingMyInformation extends MASCBaseFragment
		implements
		SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener,
		AdapterView.OnItemSelectedListener,
		CompoundButton.OnCheckedChangeListener,
		TimeDatePickerListener {

	/**
	 * Argument key under which newInstance stores the confirmation data as a JSON string, read
	 * back in onCreate.
	 */
	private static final String KEY_MY_INFORMATION_DATA = "myInfomationData";

	private SwipeRefreshLayout refreshLayout;
	private SettingsListener listener;
	private ProgressBarListener progressBarListener;
	private RoundedImageView roundedImageView;
	private Spinner timezoneSpinner;
	private EditText firstNameView;
	private EditText lastNameView;
	private EditText emailAddressView;
	private EditText phoneNumberView;
	private EditText birthdayView;
	private RadioButton maleRadioButton;
	private RadioButton femaleRadioButton;
	private SwitchButton specialOffersSwitchButton;
	private SwitchButton mascTipsSwitchButton;
	/**
	 * Profile values returned from a phone confirmation step; when non-null they override the
	 * stored account values in refreshViews and supply the confirmed number that submit compares
	 * against.
	 */
	private JSONObjectWrapper mMyInfomationData = null;

	/**
	 * Time zone objects loaded in onCreate; the spinner rows and spinnerPosition index into this
	 * array, so both must stay in the same order.
	 */
	private JSONArrayWrapper mJsonArrayWrapperTimezones;
	private int spinnerPosition;
	/**
	 * At most one of imageObject, imageResource with avatarName, and imageBitmap is set by the
	 * addImage overloads; each one clears the others.
	 */
	private JSONObjectWrapper imageObject;
	private int imageResource = -1;
	private String avatarName = null;
	private Bitmap imageBitmap;
	/**
	 * Birth date parts, with monthOfYear zero-based as date pickers use it; -1 means no date has
	 * been loaded or picked, and submit then sends an empty date.
	 */
	private int year = -1;
	private int monthOfYear = -1;
	private int dayOfMonth = -1;
	/**
	 * Set only by the addImage overloads and cleared by refreshViews and clearDataChanged; field
	 * edits are detected separately by comparing widgets in isDataChanged.
	 */
	private boolean dataChanged = false;

	/**
	 * A null argument is stored as an empty string, which onCreate does not parse when it fails
	 * isValidTrim.
	 */
	public static SettingMyInformation newInstance(
			JSONObjectWrapper myInformationData) {
		SettingMyInformation fragment = new SettingMyInformation();
		Bundle args = new Bundle();
		args.putString(KEY_MY_INFORMATION_DATA, myInformationData != null ? myInformationData.toString() : "");
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	@Override
	public void setFragmentId() {
		fragmentId = 125;
		MASCLog.w(this, "setFragmentId fragmentId:" + fragmentId + "***");
	}

	/**
	 * setRefreshing(true) is posted to the view's queue so it runs after any pending layout of the
	 * refresh layout; the result tells the caller whether a refresh layout exists yet.
	 */
	@Override
	public boolean showRefreshLayout() {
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
		MASCLog.w(this, "dismissRefreshLayout");
		if (refreshLayout != null) {
			refreshLayout.setRefreshing(false);
			return true;
		}
		return false;
	}

	/**
	 * Both casts throw ClassCastException unless the host context implements SettingsListener and
	 * ProgressBarListener.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.listener = (SettingsListener) context;
		this.progressBarListener = (ProgressBarListener) context;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.mMyInfomationData = null;
		// The time zone list is loaded before the views exist, because refreshViews and submit
		// index into it.
		mJsonArrayWrapperTimezones = SharedPreferencesWrapper
				.getTimezones(getActivity());
		// A parse failure is logged and leaves mMyInfomationData null, so the fragment then shows
		// only the stored account values.
		Bundle args = this.getArguments();
		if (args != null) {
			try {
				String value = args.getString(KEY_MY_INFORMATION_DATA, "");
				if (FormatUtility.isValidTrim(value)) {
					mMyInfomationData = new JSONObjectWrapper(value.trim());
				}
			} catch (JSONException e) {
				MASCLog.print(getActivity(), e);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		return inflater.inflate(R.layout.fragment_setting_my_information,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle bundle) {
		super.onViewCreated(view, bundle);
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.settingMyInformationRefreshLayout);

		RelativeLayout rightButton1 = (RelativeLayout) view
				.findViewById(R.id.headerRightButton1);
		FontAwesomeTextView rightButtonText1 = (FontAwesomeTextView) view
				.findViewById(R.id.headerRightText1);

		RelativeLayout imageButton = (RelativeLayout) view
				.findViewById(R.id.settingMyInformationImageButton);
		roundedImageView = (RoundedImageView) view
				.findViewById(R.id.settingMyInformationImage);
		// The corner radius is applied only while the fragment is attached and resources are
		// available.
		if (getActivity() != null && getActivity().getResources() != null) {
			roundedImageView.setCornerRadius(getActivity().getResources()
					.getDimension(R.dimen.image_corner_radius));
		}
		timezoneSpinner = (Spinner) view
				.findViewById(R.id.settingMyInformationTimeSpinner);

		firstNameView = (EditText) view
				.findViewById(R.id.settingMyInformationFirstname);

		lastNameView = (EditText) view
				.findViewById(R.id.settingMyInformationLastname);

		emailAddressView = (EditText) view
				.findViewById(R.id.settingMyInformationUsername);

		phoneNumberView = (EditText) view
				.findViewById(R.id.settingMyInformationPhonenumber);

		birthdayView = (EditText) view
				.findViewById(R.id.settingMyInformationDateofbirth);

		maleRadioButton = (RadioButton) view
				.findViewById(R.id.settingMyInformationGendermale);

		femaleRadioButton = (RadioButton) view
				.findViewById(R.id.settingMyInformationGenderfemale);

		specialOffersSwitchButton = (SwitchButton) view
				.findViewById(R.id.settingMyInformationSendofferSwitchButton);

		mascTipsSwitchButton = (SwitchButton) view
				.findViewById(R.id.settingMyInformationMascTipsSwitchButton);

		RelativeLayout myprofileEditButton = (RelativeLayout) view
				.findViewById(R.id.settingMyInformationBirthdayEditButton);

		// The placeholder photo is shown until refreshViews loads an account image or avatar.
		roundedImageView.setImageResource(R.mipmap.contact_no_photo);
		try {
			((TopActivity) getActivity())
					.setActionbarTitle(getActivity().getString(
							R.string.my_information_string));
		} catch (ClassCastException e) {
			MASCLog.print(getActivity(), e);
		} catch (Exception e) {
			MASCLog.print(getActivity(), e);
		}

		// The header's right button becomes a check mark that calls submit through onClick.
		rightButton1.setVisibility(View.VISIBLE);
		rightButtonText1.setText(R.string.fa_check);
		
		specialOffersSwitchButton
				.setCheckedBackDrawable(R.mipmap.switch_button_on);
		specialOffersSwitchButton
				.setUncheckedBackDrawable(R.mipmap.switch_button_off);
		specialOffersSwitchButton
				.setThumbDrawableRes(R.mipmap.switch_button_circle);

		mascTipsSwitchButton
				.setCheckedBackDrawable(R.mipmap.switch_button_on);
		mascTipsSwitchButton
				.setUncheckedBackDrawable(R.mipmap.switch_button_off);
		mascTipsSwitchButton
				.setThumbDrawableRes(R.mipmap.switch_button_circle);

		// A pull-to-refresh asks the host for fresh account data in onRefresh.
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.global_primary_color,
				R.color.global_primary_color, R.color.global_primary_color,
				R.color.global_primary_color);
		refreshLayout.setEnabled(true);

		imageButton.setOnClickListener(this);
		myprofileEditButton.setOnClickListener(this);
		rightButton1.setOnClickListener(this);
		timezoneSpinner.setOnItemSelectedListener(this);
		maleRadioButton.setOnCheckedChangeListener(this);
		femaleRadioButton.setOnCheckedChangeListener(this);
		specialOffersSwitchButton.setOnCheckedChangeListener(this);
		mascTipsSwitchButton.setOnCheckedChangeListener(this);

		MASCLog.w(this, "SettingMyInformation myInfomationData:"
				+ (mMyInfomationData != null ? mMyInfomationData.toString()
						: "NULL") + "***");

		// Confirmation data passed in through the arguments is submitted at once, and the listener
		// is told it was stored. refreshViews runs first so the fields hold the confirmation data
		// that submit reads.
		if (mMyInfomationData != null) {
			// mMyInfomationData is not cleared after this, so the later refreshViews call also
			// shows the confirmation values over the stored ones.
			refreshViews();
			submit();
			if (listener != null)
				listener.onSettingsMyInformationDataStored();
		}

		// get account data from SharedPref
		refreshViews();
	}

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
	 * Resets dataChanged, then loads every stored account value, applies any override from
	 * mMyInfomationData, and writes the results into the widgets. A JSONException is logged and
	 * stops filling at the point where it was thrown.
	 */
	public void refreshViews() {
		try {
			dataChanged = false;
			MASCLog.w(
					this,
					"refreshViews getAccountInfoObject:"
							+ SharedPreferencesWrapper
									.getAccountInfoObject(getActivity()));

			imageObject = SharedPreferencesWrapper
					.getAccountImage(getActivity());
			String timezoneDescription = SharedPreferencesWrapper
					.getAccountTimezoneDescription(getActivity());
			String firstName = SharedPreferencesWrapper
					.getAccountFirstName(getActivity());
			String lastName = SharedPreferencesWrapper
					.getAccountLastName(getActivity());
			String emailAddress = SharedPreferencesWrapper
					.getAccountEmailAddress(getActivity());
			String dateOfBirth = SharedPreferencesWrapper
					.getAccountDateOfBirth(getActivity());

			// ISO date-time form, converted to MM/dd/yyyy
			if (FormatUtility.isValid(dateOfBirth)
					&& dateOfBirth.matches("[0-9\\-]+T[0-9\\:]+")) {
				// The ISO value only decides the format; the year, month and day are read from
				// their own stored fields, defaulting to 1970, 1 and 1 when invalid.
				String yearString = SharedPreferencesWrapper
						.getAccountDateOfBirthYYYY(getActivity()).trim();
				String monthOfYearString = SharedPreferencesWrapper
						.getAccountDateOfBirthMM(getActivity()).trim();
				String dayOfMonthString = SharedPreferencesWrapper
						.getAccountDateOfBirthDD(getActivity()).trim();

				year = FormatUtility.isValid(yearString) ? Integer
						.valueOf(yearString) : 1970;
				monthOfYear = FormatUtility.isValid(monthOfYearString) ? Integer
						.valueOf(monthOfYearString) : 1;
				// Stored months are 1-based, while monthOfYear is kept zero-based for the picker
				// and shifted back for display; for example a stored month of 7 becomes 6 and
				// shows as 07 in 07/04/1985.
				monthOfYear -= 1;
				dayOfMonth = FormatUtility.isValid(dayOfMonthString) ? Integer
						.valueOf(dayOfMonthString) : 1;
				dateOfBirth = FormatUtility.getFormattedNumber(
						monthOfYear + 1, 2)
						+ "/"
						+ FormatUtility.getFormattedNumber(dayOfMonth, 2)
						+ "/" + year;
			} else if (FormatUtility.isValid(dateOfBirth)
					&& dateOfBirth.matches("[0-9\\/]+")) {

			} else {
				// A date already made only of digits and slashes is kept as it is; any other value
				// is shown as empty.
				dateOfBirth = "";
			}
			String phoneNumber = SharedPreferencesWrapper
					.getAccountPhoneNumber(getActivity());
			int gender = SharedPreferencesWrapper.getAccountGender(getActivity());
			boolean allowMarketing = SharedPreferencesWrapper
					.isAccountAllowMarketing(getActivity());
			boolean mascTip = SharedPreferencesWrapper
					.isAccountMASCTip(getActivity());

			// This local variable hides the avatarName field, so loading a stored avatar does not
			// change what getAvatarName returns.
			String avatarName = SharedPreferencesWrapper
					.getAccountAvatarName(getActivity());

			// A stored image object takes priority over a stored avatar name; the image is
			// downloaded into roundedImageView with the placeholder as fallback.
			if (JSONObjectWrapper.isValid(imageObject)) {
				long imageId = imageObject.get("id", -1);
				String imageUrl = imageObject.get("url", "");

				Functions.downloadImage(getActivity(),
						this,
						progressBarListener,
						roundedImageView,
						null, // fileUri
						null, // selectedImageFile
						imageId, // imageId
						imageUrl, // imageUrl
						null, // imageBitmap
						1080, // tileSize
						false,
						R.mipmap.contact_no_photo);
			} else if (FormatUtility.isValidTrim(avatarName)) {
				// Linear search for the avatar name in Constants.AVATAR_NAME; the same index in
				// the parallel AVATAR_RES_ID array names the mipmap resource. An unknown name, or
				// a resource id that resolves to 0 or less, keeps the placeholder.
				int i = -1;
				for (int j = 0; j < Constants.AVATAR_NAME.length; j++) {
					if (avatarName.contentEquals(Constants.AVATAR_NAME[j])) {
						i = j;
						break;
					}
				}
				if (i >= 0) {
					imageResource = Utilities.getImageResourceIdFromString(
							getActivity(),
							R.mipmap.class,
							Constants.AVATAR_RES_ID[i]);
					if (imageResource > 0) {
						roundedImageView.setImageResource(imageResource);
					}
				}
			}

			// Confirmation data overrides every field; a missing gender defaults to 1 (male) and a
			// missing switch value to false.
			if (mMyInfomationData != null
					&& !mMyInfomationData.toString().trim().contentEquals("")) {
				MASCLog.w(this, "myInfoData:" + mMyInfomationData + "***");
				firstName = mMyInfomationData.get("firstname", "");
				lastName = mMyInfomationData.get("lastname", "");
				emailAddress = mMyInfomationData.get("email", "");
				dateOfBirth = mMyInfomationData.get("dateOfBirth", "");
				gender = mMyInfomationData.get("gender", 1);
				phoneNumber = mMyInfomationData.get("phoneNumber", "");
				String timeZone = mMyInfomationData.get("timeZone", "");
				// The timeZone entry is itself a JSON string, as written by submit; its
				// description replaces the stored one only when present.
				JSONObjectWrapper timeZoneObject = new JSONObjectWrapper();
				if (FormatUtility.isValidTrim(timeZone)) {
					timeZoneObject = new JSONObjectWrapper(timeZone.trim());
				}
				if (timeZoneObject != null
						&& timeZoneObject.has("description")) {
					timezoneDescription = timeZoneObject.get("description", "");
				}
				allowMarketing = mMyInfomationData.get("allowMarketing",
						false);
				mascTip = mMyInfomationData.get("mascTip", false);
			}

			firstNameView.setText(firstName);
			lastNameView.setText(lastName);
			emailAddressView.setText(emailAddress);
			birthdayView.setText(dateOfBirth);
			// The phone number is shown in its formatted form, and isDataChanged formats the
			// stored number the same way before comparing.
			phoneNumberView.setText(Functions.formatCompletePhoneNumber(phoneNumber));
			// Gender codes: 1 checks male, 2 checks female, and any other value leaves both
			// unchecked.
			maleRadioButton.setChecked(gender == 1 ? true : false);
			femaleRadioButton.setChecked(gender == 2 ? true : false);

			specialOffersSwitchButton.setChecked(allowMarketing);
			mascTipsSwitchButton.setChecked(mascTip);

			// A new adapter is created on each call, so repeated refreshes never add duplicate
			// rows.
			ArrayAdapter<String> timezoneAdapter = new ArrayAdapter<String>(
					getActivity(), android.R.layout.simple_spinner_item);
			timezoneAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			timezoneAdapter.setNotifyOnChange(true);
			timezoneSpinner.setAdapter(timezoneAdapter);

			// With no time zone list, the spinner shows only this single description. When a list
			// exists the adapter is cleared and filled from it, so rows line up with indexes in
			// mJsonArrayWrapperTimezones.
			timezoneAdapter.add(timezoneDescription);
			if (mJsonArrayWrapperTimezones != null
					&& mJsonArrayWrapperTimezones.length() > 0) {
				timezoneAdapter.clear();

				for (int i = 0; i < mJsonArrayWrapperTimezones.length(); i++) {
					timezoneAdapter
							.add(mJsonArrayWrapperTimezones
									.getJSONObjectWrapper(i).get("description", ""));
				}

				// Selection uses the stored description, not one from confirmation data; with no
				// stored zone, the first entry containing "Pacific" is chosen. If nothing matches,
				// spinnerPosition keeps its previous value.
				String tz = SharedPreferencesWrapper
						.getAccountTimezoneDescription(getActivity());
				for (int i = 0; i < mJsonArrayWrapperTimezones.length(); i++) {
					if (!tz.contentEquals("")
							&& tz.contentEquals(mJsonArrayWrapperTimezones
									.getJSONObjectWrapper(i).get("description", ""))) {
						timezoneSpinner.setSelection(i, true);
						spinnerPosition = i;
						break;
					} else if (tz.contentEquals("")
							&& mJsonArrayWrapperTimezones
									.getJSONObjectWrapper(i).get("description", "").contains("Pacific")) {
						timezoneSpinner.setSelection(i, true);
						spinnerPosition = i;
						break;
					}
				}
			}
		} catch (JSONException e) {
			MASCLog.print(getActivity(), e);
		}
	}

	/**
	 * Read by the host to learn which avatar resource was chosen; -1 means none.
	 */
	public int getImageResource() {
		MASCLog.w(this, "getImageResource imageResource:" + imageResource
				+ "***");
		return imageResource;
	}

	public String getAvatarName() {
		return avatarName;
	}

	public Bitmap getImageBitmap() {
		return imageBitmap;
	}

	/**
	 * Selects a built-in avatar; a resourceId of zero or less is ignored and changes nothing.
	 */
	public void addImage(final int resourceId, final String pAvatarName) {
		MASCLog.w(
				this,
				"addImage resourceId:"
						+ resourceId
						+ "|avatarName:"
						+ (pAvatarName != null ? pAvatarName : "NULL") + "***");

		if (resourceId > 0) {
			imageResource = resourceId;
			avatarName = pAvatarName;
			imageBitmap = null;
			imageObject = null;
			roundedImageView.setVisibility(View.VISIBLE);
			// The image is set through post, so it is applied on the view's message queue after
			// pending work.
			roundedImageView.post(new Runnable() {

				@Override
				public void run() {
					roundedImageView.setImageResource(resourceId);
				}
			});
			dataChanged = true;
		}
	}

	/**
	 * Selects a picked bitmap; a null bitmap is ignored.
	 */
	public void addImage(final Bitmap bitmap) {
		MASCLog.w(this,
				"addImage bitmap:" + (bitmap != null ? "OK" : "NULL") + "***");

		if (bitmap != null) {
			imageResource = -1;
			avatarName = null;
			imageBitmap = bitmap;
			imageObject = null;
			roundedImageView.setVisibility(View.VISIBLE);
			roundedImageView.post(new Runnable() {

				@Override
				public void run() {
					roundedImageView.setImageBitmap(bitmap);
				}
			});
			dataChanged = true;
		}
	}

	/**
	 * Selects a gallery item by its JSON; the photo is fetched from its "url".
	 */
	public void addImage(final JSONObjectWrapper galleryItemObject) {
		MASCLog.w(
				this,
				"addImage galleryItemObject:"
						+ (galleryItemObject != null ? galleryItemObject
								.toString() : "NULL") + "***");

		if (galleryItemObject != null) {
			try {
				imageResource = -1;
				avatarName = null;
				imageBitmap = null;
				if (imageObject == null) {
					imageObject = new JSONObjectWrapper();
				}
				imageObject = new JSONObjectWrapper(galleryItemObject);
				// The view is hidden while the download runs, and the progress bar is keyed by the
				// URL plus the 1080 tile size used for the download.
				roundedImageView.setVisibility(View.GONE);
				MASCLog.w(this, "addImage imageObject:" + imageObject + "***");

				String imageUrl = imageObject.get("url", "");
				if (progressBarListener != null)
					progressBarListener.onShowProgressBar(imageUrl
							+ "1080");

				// Any cached copy named after the URL is deleted first, so the download fetches
				// the image again instead of reusing an old file.
				String filenameFromUrl = Functions.getFilenameFromUrl(
						imageUrl, ".jpg");
				File userImageFile = new File(getActivity().getCacheDir(),
						filenameFromUrl);
				if (userImageFile != null && userImageFile.exists()) {
					userImageFile.delete();
				}
				// An imageId of -1 with a URL downloads by URL only, unlike refreshViews, which
				// passes the stored id.
				Functions.downloadImage(getActivity(),
						this,
						progressBarListener,
						roundedImageView,
						null, // fileUri
						null, // selectedImageFile
						-1, // imageId
						imageUrl, // imageUrl
						null, // imageBitmap
						1080, // tileSize
						false,
						R.mipmap.contact_no_photo);
				dataChanged = true;
			} catch (JSONException e) {
				MASCLog.print(getActivity(), e);
			}
		}
	}

	/**
	 * Returns true at the first difference between a widget and the stored account value, or when
	 * an image was picked. The comparison is always against stored preferences, so confirmation
	 * values shown by refreshViews count as changes.
	 */
	public boolean isDataChanged() {
		if (dataChanged) {
			return true;
		}

		String firstName = SharedPreferencesWrapper
				.getAccountFirstName(getActivity());
		String lastName = SharedPreferencesWrapper
				.getAccountLastName(getActivity());
		String emailAddress = SharedPreferencesWrapper
				.getAccountEmailAddress(getActivity());
		String dateOfBirth = SharedPreferencesWrapper
				.getAccountDateOfBirth(getActivity());

		if (FormatUtility.isValid(dateOfBirth)
				&& dateOfBirth.matches("[0-9\\-]+T[0-9\\:]+")) {
			// The same date conversion as refreshViews, so an unchanged date compares equal to the
			// birthday field text.
			String yearString = SharedPreferencesWrapper
					.getAccountDateOfBirthYYYY(getActivity()).trim();
			String monthOfYearString = SharedPreferencesWrapper
					.getAccountDateOfBirthMM(getActivity()).trim();
			String dayOfMonthString = SharedPreferencesWrapper
					.getAccountDateOfBirthDD(getActivity()).trim();

			int year = FormatUtility.isValid(yearString) ? Integer
					.valueOf(yearString) : 1970;
			int monthOfYear = FormatUtility.isValid(monthOfYearString) ? Integer
					.valueOf(monthOfYearString) : 1;
			monthOfYear -= 1;
			int dayOfMonth = FormatUtility.isValid(dayOfMonthString) ? Integer
					.valueOf(dayOfMonthString) : 1;
			dateOfBirth = FormatUtility.getFormattedNumber(monthOfYear + 1, 2)
					+ "/"
					+ FormatUtility.getFormattedNumber(dayOfMonth, 2)
					+ "/"
					+ year;
		} else if (FormatUtility.isValid(dateOfBirth)
				&& dateOfBirth.matches("[0-9\\/]+")) {

		} else {
			dateOfBirth = "";
		}
		String phoneNumber = SharedPreferencesWrapper
				.getAccountPhoneNumber(getActivity());
		int gender = SharedPreferencesWrapper.getAccountGender(getActivity());
		boolean allowMarketing = SharedPreferencesWrapper
				.isAccountAllowMarketing(getActivity());
		boolean mascTip = SharedPreferencesWrapper
				.isAccountMASCTip(getActivity());

		// A null widget means the views were never created, and that field is skipped.
		if (firstNameView != null && !firstNameView.getEditableText().toString().contentEquals(firstName)) {
			return true;
		}

		if (lastNameView != null && !lastNameView.getEditableText().toString().contentEquals(lastName)) {
			return true;
		}

		if (emailAddressView != null && !emailAddressView.getEditableText().toString().contentEquals(emailAddress)) {
			return true;
		}

		if (birthdayView != null && !birthdayView.getEditableText().toString().contentEquals(dateOfBirth)) {
			return true;
		}

		if (phoneNumberView != null && !phoneNumberView.getEditableText().toString().contentEquals(Functions.formatCompletePhoneNumber(phoneNumber))) {
			return true;
		}

		// Both radio buttons are checked, so selecting "neither" (gender 3) also counts as a
		// change when the stored gender is 1 or 2.
		if (maleRadioButton != null && maleRadioButton.isChecked() != (gender == 1)) {
			return true;
		}
		if (femaleRadioButton != null && femaleRadioButton.isChecked() != (gender == 2)) {
			return true;
		}

		if (specialOffersSwitchButton != null && specialOffersSwitchButton.isChecked() != allowMarketing) {
			return true;
		}
		if (mascTipsSwitchButton != null && mascTipsSwitchButton.isChecked() != mascTip) {
			return true;
		}
		
		// Finds the index refreshViews would select (stored description, or the first "Pacific"
		// entry) and reports a change if the spinner is elsewhere; if no entry matches, the time
		// zone is not compared.
		if (mJsonArrayWrapperTimezones != null && mJsonArrayWrapperTimezones.length() > 0) {
			String timezoneDescription = SharedPreferencesWrapper
					.getAccountTimezoneDescription(getActivity());
			for (int i = 0; i < mJsonArrayWrapperTimezones.length(); i++) {
				if (!timezoneDescription.contentEquals("")
						&& timezoneDescription.contentEquals(mJsonArrayWrapperTimezones
								.getJSONObjectWrapper(i).get("description", ""))) {
					if (spinnerPosition == i) {
						break;
					} else {
						return true;
					}
				} else if (timezoneDescription.contentEquals("") && mJsonArrayWrapperTimezones.getJSONObjectWrapper(i)
						.get("description", "")
						.contains("Pacific")) {
					if (spinnerPosition == i) {
						break;
					} else {
						return true;
					}
				}
			}
		}

		MASCLog.w(this, "isDataChanged dataChanged:" + dataChanged + "***");
		return dataChanged;
	}

	/**
	 * Lets the host reset the image flag, for example after it has saved the selected image.
	 */
	public void clearDataChanged() {
		MASCLog.w(this, "clearDataChanged");
		dataChanged = false;
	}

	/**
	 * The check button path: phone confirmation is preferred over a direct save when the number
	 * calls for it.
	 */
	public void submit() {
		submit(false);
	}

	/**
	 * With bUpdate true the values are always saved directly. Otherwise confirmation is requested
	 * when no phone number is stored, or when the new valid number lacks the last ten characters
	 * of the stored number (only without confirmation data) or of the confirmed number. Otherwise
	 * the values are saved.
	 */
	public void submit(boolean bUpdate) {
		String phoneNumber = phoneNumberView != null && phoneNumberView.getEditableText() != null ? 
				phoneNumberView.getEditableText().toString().trim() : "";
		String validPhoneNumber = Functions.getValidPhoneNumber(phoneNumber);
		String originalPhoneNumber = SharedPreferencesWrapper
				.getAccountPhoneNumber(getActivity());
		// spinnerPosition indexes the loaded time zone array, the same order used to fill the
		// spinner.
		JSONObjectWrapper timezoneObject = mJsonArrayWrapperTimezones
				.getJSONObjectWrapper(spinnerPosition);

		String firstName = firstNameView != null && firstNameView.getEditableText() != null ? 
				firstNameView.getEditableText().toString().trim() : "";
		String lastName = lastNameView != null && lastNameView.getEditableText() != null ? 
				lastNameView.getEditableText().toString().trim() : "";
		String emailAddress = emailAddressView != null && emailAddressView.getEditableText() != null ? 
				emailAddressView.getEditableText().toString().trim() : "";
		// The birth date comes from the year, month and day fields set by refreshViews, the
		// birthday edit button or the picker, not from the birthday text; for example 1990, 0, 15
		// gives 01/15/1990.
		String dateOfBirth = year != -1 && monthOfYear != -1 && dayOfMonth != -1 ?
				FormatUtility.getFormattedNumber(monthOfYear + 1, 2) + "/"
				+ FormatUtility.getFormattedNumber(dayOfMonth, 2) + "/"
				+ year : "";
		// Gender code 3 is sent when neither radio button is checked.
		int gender = maleRadioButton.isChecked() ? 1
				: femaleRadioButton.isChecked() ? 2 : 3;
		boolean allowMarketing = specialOffersSwitchButton.isChecked();
		boolean mascTip = mascTipsSwitchButton.isChecked();
		// A null result from checkDateOfBirth stops both save calls below, while the confirmation
		// path still runs.
		dateOfBirth = Functions.checkDateOfBirth(getActivity(), dateOfBirth);
		
		// Stays empty without confirmation data, so the confirmed-number check below cannot
		// trigger.
		String confirmedPhoneNumber = "";
		if (mMyInfomationData!=null) {
			confirmedPhoneNumber = mMyInfomationData.get("phoneNumber", "");
		}
		
		MASCLog.w(this, "submit validPhoneNumber:"
				+ (validPhoneNumber != null ? validPhoneNumber : "NULL")
				+ "|phoneNumber:"
				+ (phoneNumber != null ? phoneNumber : "NULL")
				+ "|originalPhoneNumber:"
				+ (originalPhoneNumber != null ? originalPhoneNumber : "NULL") 
				+ "|confirmedPhoneNumber:" 
				+ confirmedPhoneNumber + "***");

		if (listener != null
				&& bUpdate) {

			if (dateOfBirth != null) {
				listener.onSettingsMyInformationSave(
						firstName,
						"",
						lastName,
						emailAddress,
						dateOfBirth,
						gender,
						validPhoneNumber != null ? validPhoneNumber : phoneNumber,
						imageObject, timezoneObject, allowMarketing, mascTip);
			}
		} else if (listener != null
				&& (originalPhoneNumber.length() == 0
				|| (mMyInfomationData == null
				&& validPhoneNumber != null
				&& (originalPhoneNumber != null
				&& originalPhoneNumber.length() > 10
				&& !validPhoneNumber.contains(originalPhoneNumber.substring(originalPhoneNumber.length()-10))))
				|| (validPhoneNumber != null
				&& (confirmedPhoneNumber != null
				&& confirmedPhoneNumber.length() > 10
				&& !validPhoneNumber.contains(confirmedPhoneNumber.substring(confirmedPhoneNumber.length()-10)))))
				) {
			// Worked case: a stored "+15551234567" has the last ten characters "5551234567"; a new
			// valid number "+15559876543" does not contain them, so confirmation is requested.
			try {
				JSONObjectWrapper myInfomationData = new JSONObjectWrapper();
				myInfomationData.put("firstname", firstName);
				myInfomationData.put("middleInitial", "");
				myInfomationData.put("lastname", lastName);
				myInfomationData.put("email", emailAddress);
				// The confirmation payload takes the birthday field text as shown, not the checked
				// date used for saving.
				myInfomationData.put("dateOfBirth", birthdayView.getEditableText().toString().trim());
				myInfomationData.put("gender", gender);
				myInfomationData.put("phoneNumber", validPhoneNumber);
				// The time zone is embedded as a JSON string, which refreshViews parses back when
				// the data returns.
				myInfomationData.put("timeZone",
						timezoneObject != null ? timezoneObject.toString() : "");
				myInfomationData.put("allowMarketing", allowMarketing);
				myInfomationData.put("mascTip", mascTip);
				listener.onSettingsMyInformationSendPhoneConfirmation(myInfomationData);
			} catch (JSONException e) {
				MASCLog.print(getActivity(), e);
			}
		} else if (listener != null
				&& dateOfBirth != null) {

			// The same save call as the bUpdate branch, with the normalized phone number when one
			// was produced and the typed text otherwise.
			listener.onSettingsMyInformationSave(
					firstName,
					"",
					lastName,
					emailAddress,
					dateOfBirth,
					gender,
					validPhoneNumber != null ? validPhoneNumber : phoneNumber,
					imageObject, timezoneObject, allowMarketing, mascTip);
		}
	}

	/**
	 * The host is expected to reload the account; the refresh indicator is turned off through
	 * dismissRefreshLayout.
	 */
	@Override
	public void onRefresh() {
		MASCLog.w(this, "onRefresh");
		if (listener != null)
			listener.onSettingsMyInformationRefresh();
	}

	/**
	 * The keyboard is hidden first so it does not stay over a dialog or an image chooser the host
	 * opens.
	 */
	@Override
	public void onClick(View v) {
		ViewUtility.hideSoftKeyboard(getActivity());
		switch (v.getId()) {
		case R.id.settingMyInformationImageButton:
			if (listener != null)
				listener.onSettingsMyInformationChangeImage(v);
			break;

		case R.id.headerRightButton1:
			submit();
			break;

		case R.id.settingMyInformationBirthdayEditButton: {
			// The picker always starts from the stored birth date, with defaults of 1970, January
			// and the first of the month, not from a date picked earlier.
			String yearString = SharedPreferencesWrapper
					.getAccountDateOfBirthYYYY(getActivity()).trim();
			String monthOfYearString = SharedPreferencesWrapper
					.getAccountDateOfBirthMM(getActivity()).trim();
			String dayOfMonthString = SharedPreferencesWrapper
					.getAccountDateOfBirthDD(getActivity()).trim();

			year = FormatUtility.isValid(yearString) ? Integer
					.valueOf(yearString) : 1970;
			monthOfYear = FormatUtility.isValid(monthOfYearString) ? Integer
					.valueOf(monthOfYearString) : 1;
			monthOfYear -= 1;
			dayOfMonth = FormatUtility.isValid(dayOfMonthString) ? Integer
					.valueOf(dayOfMonthString) : 1;
			// The control id comes back in onDatePicked, which then updates the date fields.
			DatePickerDialogFragment.show(getActivity(), this,
					R.id.settingMyInformationBirthdayEditButton, year, monthOfYear,
					dayOfMonth);
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Only the position is recorded; submit and isDataChanged read it later. Programmatic
	 * setSelection calls in refreshViews also land here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		if (parent.getId() == R.id.settingMyInformationTimeSpinner) {
			spinnerPosition = position;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Only logs the change; the checked states are read directly by submit and isDataChanged.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		MASCLog.w(this, "onCheckedChanged isChecked:" + isChecked + "***");
		switch (buttonView.getId()) {
		case R.id.settingMyInformationGendermale:
			if (isChecked) {
				MASCLog.w(this, "onCheckedChanged: male selected.");
			}
			break;

		case R.id.settingMyInformationGenderfemale:
			if (isChecked) {
				MASCLog.w(this, "onCheckedChanged: female selected.");
			}
			break;

		case R.id.settingMyInformationSendofferSwitchButton:
			MASCLog.w(this, "onCheckedChanged: allowMarketing:" + isChecked + "***");
			break;

		case R.id.settingMyInformationMascTipsSwitchButton:
			MASCLog.w(this, "onCheckedChanged: mascTip:" + isChecked + "***");
			break;

		default:
			break;
		}

	}

	/**
	 * Stores the picked date for submit and shows it with the month shifted back to 1-based;
	 * dataChanged is not set, because isDataChanged finds the new text by comparison.
	 */
	@Override
	public void onDatePicked(int controlId, int year, int monthOfYear,
			int dayOfMonth) {
		MASCLog.w(this, "onDatePicked controlId:" + controlId + "|year:"
				+ year + "|monthOfYear:" + monthOfYear + "|dayOfMonth:"
				+ dayOfMonth + "***");
		this.year = year;
		this.monthOfYear = monthOfYear;
		this.dayOfMonth = dayOfMonth;

		birthdayView.setText(FormatUtility.getFormattedNumber(monthOfYear + 1, 2) + "/" + FormatUtility.getFormattedNumber(dayOfMonth, 2) + "/" + year);
	}

	/**
	 * Time picking is not used on this screen.
	 */
	@Override
	public void onTimePicked(int controlId, int hourOfDay, int minute) {
	}
}
