/*
 * Shows a non-cancelable dialog that sends one image, with optional text, to a phone recipient.
 * The image comes from a local file or from a gallery row looked up by id, and the recipient is
 * either fixed at creation or picked through a contact search. createDialogView loads the image,
 * gathers the stored numbers and chooses between the fixed-recipient label and the search field.
 * The search field feeds onTextChanged, onItemClick and getSearchInput, each of which may set
 * phoneNumberDestination and rerun setFromView to recolor the header. onClick passes the chosen
 * number, the text and galleryId to the host activity, then dismisses.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.views.ImageViewWrapper;
import com.belrifen.dev.views.ListViewMaxHeight;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.adapters.DialerNewMessageAdapter;
import com.welvevia.database.ContentManager;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.GalleryFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.listeners.SMSAttachmentsDialogListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.models.Recipient;
import com.welvevia.tasks.ProcessBitmapTask;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SendImageDialogFragment extends MASCBaseDialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener, TextWatcher, View.OnFocusChangeListener
{
	/**
	 * Used both as the tag passed to showDialog and as the fragment transaction tag, so both show
	 * overloads look up the same dialog slot.
	 */
	public static final String TAG = "SendImageDialogFragment";

	/**
	 * Fallback number used by onClick when the fixed-recipient label does not look like a phone
	 * number; reset in createDialogView and overwritten by every recipient choice.
	 */
	private String phoneNumberDestination = "";

	private TextView fromView;
	private TextView fixedRecipient;
	private EditText searchEditText;

	private RelativeLayout headerBar;

	private ListViewMaxHeight searchListView;

	/**
	 * Appended to in createDialogView with every stored number for the account, plus the incoming
	 * recipient when it is a raw number; it is only read there for the contains check.
	 */
	private ArrayList<String> phoneNumbersList;

	private EditText textBody;

	/**
	 * The host activity; onAttach casts it, so an activity that does not implement the interface
	 * throws ClassCastException there.
	 */
	private SMSAttachmentsDialogListener rsvpDialogListener;

	/**
	 * Argument keys written by newInstance and read back in onCreate.
	 */
	private static final String KEY_RECIPIENT_NUMBER = "recipientNumber";
	private static final String KEY_GALLERY_ID = "galleryId";
	private static final String KEY_TEXT_CONTENT = "textContent";
	private static final String KEY_IMAGE_FILE = "imageFile";

	/**
	 * Restored from the arguments in onCreate; imageFile stays null when the stored path is blank,
	 * and galleryId is -1 for the file overload of show.
	 */
	private File imageFile;
	private long galleryId;
	private String recipientNumber;
	private String textContent;

	/**
	 * Packs the arguments into a Bundle so they survive fragment re-creation; a null file is
	 * stored as an empty path, which onCreate turns back into no file.
	 */
	private static SendImageDialogFragment newInstance(String recipientNumber, String textContent, long galleryId, File imageFile)
	{
		SendImageDialogFragment fragment = new SendImageDialogFragment();

		Bundle bundle = new Bundle();
		bundle.putString(KEY_RECIPIENT_NUMBER, recipientNumber);
		bundle.putString(KEY_TEXT_CONTENT, textContent);
		bundle.putLong(KEY_GALLERY_ID, galleryId);
		bundle.putString(KEY_IMAGE_FILE, imageFile != null ? imageFile.getAbsolutePath() : "");
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Gallery variant: passes a null file so createDialogView takes the gallery-row lookup. A null
	 * FragmentManager from showDialog aborts without showing, and the back stack is popped once
	 * after show.
	 */
	public static void show(FragmentActivity activity, String recipientNumber, String textContent, long galleryId)
	{
		FragmentManager fragmentManager = showDialog(activity, TAG);
		if(fragmentManager == null) { return; }
		SendImageDialogFragment fragment = newInstance(recipientNumber, textContent, galleryId, null);
		if(!fragment.isVisible()) { fragment.show(fragmentManager, TAG); }
		fragmentManager.popBackStack();
	}

	/**
	 * File variant: galleryId is fixed at -1, and that value is what the listener receives on
	 * send.
	 */
	public static void show(FragmentActivity activity, String recipientNumber, String textContent, File imageFile)
	{
		FragmentManager fragmentManager = showDialog(activity, TAG);
		if(fragmentManager == null) { return; }
		SendImageDialogFragment fragment = newInstance(recipientNumber, textContent, -1, imageFile);
		if(!fragment.isVisible()) { fragment.show(fragmentManager, TAG); }
		fragmentManager.popBackStack();
	}

	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		rsvpDialogListener = (SMSAttachmentsDialogListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without arguments the fields keep their defaults: null strings, galleryId 0 and no file.
		Bundle bundle = getArguments();
		if(bundle != null)
		{
			recipientNumber = bundle.getString(KEY_RECIPIENT_NUMBER);
			galleryId = bundle.getLong(KEY_GALLERY_ID);
			textContent = bundle.getString(KEY_TEXT_CONTENT);
			String imageFileString = bundle.getString(KEY_IMAGE_FILE);
			if(FormatUtility.isValidTrim(imageFileString))
			{
				imageFile = new File(imageFileString);
			}
		}
	}

	@Override
	protected View createDialogView()
	{
		// Inflates the layout, wires listeners, loads the image and decides how the recipient is
		// shown before the dialog is displayed.
		View view = View.inflate(getActivity(), R.layout.dialog_send_image, null);

		headerBar = (RelativeLayout) view.findViewById(R.id.sendImageDialogHeaderBar);
		fromView = (TextView) view.findViewById(R.id.sendImageFrom);
		searchEditText = (EditText) view.findViewById(R.id.sendImageSearchEdittext);
		searchListView = (ListViewMaxHeight) view.findViewById(R.id.sendImageSearchList);
		fixedRecipient = (TextView) view.findViewById(R.id.sendImageFixedRecipient);
		textBody = (EditText) view.findViewById(R.id.sendImageTextbody);
		ImageViewWrapper imageViewWrapper = (ImageViewWrapper) view.findViewById(R.id.sendImageImage);
		// Plain ImageView alias of the wrapper, used as the target for non-GIF gallery downloads.
		ImageView imageView = imageViewWrapper;
		GifImageView gifImageView = (GifImageView) view.findViewById(R.id.sendImageView);
		GifImageView progressBar = (GifImageView) view.findViewById(R.id.sendImageProgress);
		RelativeLayout closeButton = (RelativeLayout) view.findViewById(R.id.sendImageCloseButton);
		RelativeLayout sendButton = (RelativeLayout) view.findViewById(R.id.sendImageSendButton);

		TextView sendText = (TextView) view.findViewById(R.id.sendImageSend);
		// Shrinks the send label by 22 pixels from its inflated size; COMPLEX_UNIT_PX keeps the
		// value in raw pixels, so no density scaling is applied a second time.
		float textSizePixels = sendText.getTextSize();
		sendText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels - 22.0F);
		int paddingBase = 12;
		int paddingSuffix = 0;
		// paddingSuffix is 0, so the top and bottom padding each grow by 12 pixels.
		sendButton.setPadding(sendButton.getPaddingLeft(), sendButton.getPaddingTop() + paddingBase + paddingSuffix, sendButton.getPaddingRight(), sendButton.getPaddingBottom() + paddingBase);

		closeButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		searchListView.setOnItemClickListener(this);
		searchListView.setOnScrollListener(this);
		searchEditText.addTextChangedListener(this);
		searchEditText.setOnFocusChangeListener(this);

		final GifImageView progressBarFinal = progressBar;

		long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());

		final ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();

		MASCLog.w(this, "SendImageDialogFragment recipientNumber:" + recipientNumber + "|galleryId:" + galleryId + "|textContent:" + textContent + "***");

		// A file that exists takes precedence over galleryId; a missing or absent file falls
		// through to the gallery lookup.
		if(imageFile != null && imageFile.exists())
		{
			// GIF detection is a substring test on the name in all-lowercase or all-uppercase
			// form; any other name goes through the bitmap task.
			if(imageFile.getName().contains(".gif") || imageFile.getName().contains(".GIF"))
			{
				progressBarFinal.setVisibility(View.GONE);
				gifImageView.setVisibility(View.VISIBLE);
				try
				{
					// GifDrawable decodes the file on this thread; an IOException is only logged,
					// leaving the GIF view visible but empty with the progress bar already hidden.
					gifImageView.setImageDrawable(new GifDrawable(imageFile));
				}
				catch (IOException e)
				{
					MASCLog.print(getActivity(), e);
				}
			}
			else
			{
				final ImageView imageViewFinal = imageViewWrapper;

				// Non-GIF files are decoded by ProcessBitmapTask; its completion callback swaps
				// the progress bar for the image view and sets the bitmap.
				ProcessBitmapTask processBitmapTask = new ProcessBitmapTask(getActivity().getApplicationContext(), new ProcessBitmapTask.ProcessBitmapTaskListener()
				{
					@Override
					public void onProcessBitmapCompleted(Bitmap bitmap)
					{
						progressBarFinal.setVisibility(View.GONE);
						imageViewFinal.setVisibility(View.VISIBLE);
						imageViewFinal.setImageBitmap(bitmap);
					}
				}, false, imageFile);
				// THREAD_POOL_EXECUTOR lets the decode run in parallel with other AsyncTasks
				// instead of queuing behind them on the default serial executor.
				processBitmapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
		else
		{
			// With no usable file, the image is found through the gallery row for this account and
			// galleryId; no row leaves the progress bar as it is.
			Cursor cursor = contentManager == null ? null : contentManager.selectGallery(accountId, galleryId);
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				String galleryUrl = cursor.getString(cursor.getColumnIndex("galleryUrl"));
				String galleryTemporaryFileString = cursor.getString(cursor.getColumnIndex("galleryTemporaryFile"));
				File galleryTempFile = null;
				if(FormatUtility.isValidTrim(galleryTemporaryFileString)) { galleryTempFile = new File(galleryTemporaryFileString); }

				// The file name derived from the URL decides whether the GIF view or the plain
				// image view receives the download, and the row's temporary file is passed along
				// when one is recorded.
				String filename = Functions.getFilenameFromUrl(galleryUrl, ".jpg");
				boolean gifImage = filename.contains(".gif") || filename.contains(".GIF");

				MASCLog.w(this, "SendImageDialogFragment gifImage:" + gifImage + "|filename:" + (filename == null ? "NULL" : filename) + "***");

				MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getActivity().getApplication()).getFragment();
				Functions.downloadImage(getActivity(), fragment, null, gifImage ? gifImageView : imageView, progressBarFinal, null, -1, galleryUrl, galleryTempFile, 1080, false, -1);
			}

			// Closed whether or not a row was read.
			if(cursor != null && !cursor.isClosed()) { cursor.close(); }
		}

		// Created lazily and only appended to, never cleared here.
		if(phoneNumbersList == null) { phoneNumbersList = new ArrayList<String>(); }

		// Cleared so that only a match found in this pass, or the raw-number rule below, sets the
		// destination.
		phoneNumberDestination = "";

		Cursor cursor = contentManager == null ? null : contentManager.selectAllPhoneNumbers(accountId);
		boolean found = false;
		if(cursor != null && cursor.getCount() > 0)
		{
			// The scan runs to the end even after a match, because every row is also added to
			// phoneNumbersList.
			for(int index=0; index < cursor.getCount(); index++)
			{
				cursor.moveToPosition(index);

				String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));

				phoneNumbersList.add(phoneNumber);

				// An exact string match against a stored number selects it as the destination.
				if(recipientNumber.contentEquals(phoneNumber))
				{
					phoneNumberDestination = recipientNumber;
					found = true;
				}
			}
		}
		else
		{
			// No stored numbers at all means the user must search, so the search field is opened
			// at once.
			showSearchEditText();
		}

		if(cursor != null && !cursor.isClosed()) { cursor.close(); }

		// A recipient made only of digits and plus signs is accepted even when it is not stored:
		// for example, an unlisted "+15551234567" is added and selected, while a name or an
		// address fails the pattern.
		if(recipientNumber.matches("[+0-9]+"))
		{
			if(!phoneNumbersList.contains(recipientNumber))
			{
				phoneNumbersList.add(recipientNumber);
				phoneNumberDestination = recipientNumber;
				found = true;
			}
		}

		// Neither a stored match nor a raw number, so the search field is shown (possibly a second
		// time after the empty-cursor case).
		if(!found)
		{
			showSearchEditText();
		}

		textBody.setText(textContent);

		MASCLog.w(getActivity(), "SendImageDialogFragment cursorCount:" + (cursor == null ? "NULL" : cursor.getCount()) + "|found:" + found + "|phoneNumberDestination:" + phoneNumberDestination + "***");

		// Runs even when the destination is empty, because the header color depends mainly on the
		// host fragment.
		setFromView(phoneNumberDestination);

		// Back presses and outside touches cannot dismiss the dialog; only onClick does.
		setCancelable(false);

		return view;
	}

	@Override
    public void onDismiss(DialogInterface dialog)
    {
		super.onDismiss(dialog);
    }

	/**
	 * Swaps the fixed-recipient label for the search field and its result list, then focuses the
	 * field.
	 */
	private void showSearchEditText()
	{
		MASCLog.w(this, "showSearchEditText");

		fixedRecipient.setVisibility(View.GONE);

		searchEditText.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.VISIBLE);
		searchEditText.requestFocus();

		// Show the keyboard once the edit text has been laid out.
		searchEditText.post(new Runnable()
		{
			public void run()
			{
				ViewUtility.showSoftKeyboard(getActivity());
			}
		});
	}

	/**
	 * The label text set here is what onClick reads back, so it decides the sent number whenever
	 * it looks like a phone number.
	 */
	private void showFixedRecipient(String formattedRecipient)
	{
		MASCLog.w(this, "showFixedRecipient recipient:" + formattedRecipient + "***");

		searchEditText.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);

		fixedRecipient.setVisibility(View.VISIBLE);
		fixedRecipient.setText(formattedRecipient);
	}

	/**
	 * Chooses the MASCNumber whose profile colors the header, based on the fragment the
	 * application reports as current. A thread screen resolves the single destination; a
	 * new-message screen checks all its recipients and keeps a number only when every matched
	 * contact shares one profile id; a gallery screen contributes only its SMS object. Without a
	 * contact-based number, the SMS object's originatingNumber is used. Only mismatched profiles
	 * reset the header to the primary color and clear the from text.
	 */
	private void setFromView(String phoneNumberDestination)
	{
		MASCBaseFragment currentFragment = (MASCBaseFragment) ((MascApplication) getActivity().getApplication()).getFragment();

		boolean profileMatch = true;
		MASCNumber masc = null;
		JSONObjectWrapper smsObject = null;
		long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());

		ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();

		if(currentFragment instanceof HubThreadFragment)
		{
			HubThreadFragment threadFragment = (HubThreadFragment) currentFragment;
			// The SMS object is built from the thread's current content and serves as the fallback
			// source of the originating number.
			smsObject = threadFragment.getSmsObject(threadFragment.getContent());

			String phoneNumber = phoneNumberDestination;

			// 0 means no contact row matched.
			long profileId = 0;
			Cursor cursor = contentManager == null ? null : contentManager.searchContactPhone(getActivity(), accountId, phoneNumber, 310, false);
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				String nameFirst = cursor.getString(cursor.getColumnIndex("firstName"));
				String nameLast = cursor.getString(cursor.getColumnIndex("lastName"));
				// The label shows the phone number stored on the contact row rather than the one
				// passed in.
				phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
				profileId = cursor.getLong(cursor.getColumnIndex("profileID"));

				String displayName = nickname;
				// An empty nickname falls back to the first and last names: nickname "", "Ann",
				// "Lee" gives "Ann Lee - " followed by the formatted number.
				if(displayName.contentEquals("")) { displayName = nameFirst + " " + nameLast; }
				showFixedRecipient(displayName + " - " + Functions.formatCompletePhoneNumber(phoneNumber));

				masc = new MASCNumber(getActivity(), SharedPreferencesWrapper.getAccountMASCNumberByProfileId(getActivity(), profileId));
			}
			else
			{
				// An unknown number is still shown as the fixed recipient, so the thread case
				// always ends with the label visible.
				showFixedRecipient(Functions.formatCompletePhoneNumber(phoneNumber));
			}

			if(cursor != null && !cursor.isClosed()) { cursor.close(); }
		}
		else if(currentFragment instanceof FooterNewMessageFragment)
		{
			FooterNewMessageFragment newMessageFragment = (FooterNewMessageFragment) currentFragment;

			ArrayList<Recipient> recipients = newMessageFragment.getRecipients();
			if(recipients != null && recipients.size() > 0)
			{
				String textBody = newMessageFragment.getContent();

				StringBuilder displayName = new StringBuilder();

				Cursor cursor = null;
				// Profile id of the first matched contact; a later match with a different id
				// clears profileMatch. Ids 7, 7 keep the match, 7 then 9 break it, and recipients
				// with no contact row are left out of the check.
				long traversingProfileId = 0;
				long profileId;
				for(int index=0; index < recipients.size(); index++)
				{
					String destinationNumber = recipients.get(index).getNumber();
					// Only the first recipient's number, together with the footer text, builds the
					// SMS object.
					if(index == 0) { smsObject = newMessageFragment.getSmsObject(destinationNumber, textBody); }

					if(index > 0) { displayName.append(", "); }

					// The previous iteration's cursor is closed before the variable is reused.
					if(cursor != null && !cursor.isClosed()) { cursor.close(); }
					cursor = contentManager == null ? null : contentManager.searchContactPhone(getActivity(), accountId, destinationNumber, 310, false);

					MASCLog.i(this, "setFromView cursorCount:" + (cursor == null ? "NULL" : cursor.getCount()) + "|destinationNumber:" + destinationNumber + "***");

					if(cursor != null && cursor.getCount() > 0)
					{
						cursor.moveToFirst();

						String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
						String nameFirst = cursor.getString(cursor.getColumnIndex("firstName"));
						String nameLast = cursor.getString(cursor.getColumnIndex("lastName"));
						String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
						profileId = cursor.getLong(cursor.getColumnIndex("profileID"));

						String nameDisplay = nickname;
						if(nameDisplay.contentEquals("")) { nameDisplay = nameFirst + " " + nameLast; }
						displayName.append(nameDisplay + " - " + Functions.formatCompletePhoneNumber(phoneNumber));

						MASCLog.i(this, "setFromView traversingProfileId:" + traversingProfileId + "|profileId:" + profileId + "***");

						if(traversingProfileId != 0 && traversingProfileId != profileId)
						{
							profileMatch = false;
						}

						if(traversingProfileId == 0) { traversingProfileId = profileId; }
					}
					else
					{
						// An unmatched recipient contributes only its formatted number to the
						// comma-separated label.
						displayName.append(Functions.formatCompletePhoneNumber(destinationNumber));
					}
				}
				if(cursor != null && !cursor.isClosed()) { cursor.close(); }

				showFixedRecipient(displayName.toString());

				profileId = traversingProfileId;

				// Recipients with different profiles get no MASC number.
				if(profileMatch)
				{
					// A profile id of 0 means no recipient matched a contact, so masc stays null
					// and the SMS-object fallback below may apply.
					if(profileId != 0)
					{
						masc = new MASCNumber(getActivity(), SharedPreferencesWrapper.getAccountMASCNumberByProfileId(getActivity(), profileId));
					}
				}
			}
		}
		else if(currentFragment instanceof GalleryFragment)
		{
			GalleryFragment galleryFragment = (GalleryFragment) currentFragment;
			// The gallery screen supplies no contact lookup; its SMS object is built for the
			// current destination with empty text.
			smsObject = galleryFragment.getSmsObject("", phoneNumberDestination);
		}

		if(profileMatch)
		{
			// Applies only when no contact-based number was found and an SMS object exists, and
			// only if its originatingNumber is valid.
			if(masc == null && smsObject != null)
			{
				String originatingNumber = smsObject.get("originatingNumber", "");
				if(FormatUtility.isValid(originatingNumber))
				{
					masc = new MASCNumber(getActivity(), SharedPreferencesWrapper.getAccountMASCNumber(getActivity(), originatingNumber));
				}
			}
			Functions.setProfileColor(getActivity(), headerBar, fromView, masc, true);
		}
		else
		{
			int colorDefault = getActivity().getResources().getColor(R.color.global_primary_color);
			headerBar.setBackgroundColor(colorDefault);
			fromView.setText("");
		}

		MASCLog.w(this, "setFromView sameProfile:" + profileMatch + "|phoneNumberDestination:" + phoneNumberDestination + "|fragment:" + (currentFragment == null ? "NULL" : currentFragment.getClass().getName()) + "***");
	}

	@Override
	public void onClick(View view)
	{
		// The keyboard is hidden before any branch, and every click, including unknown ids, ends
		// in dismiss.
		ViewUtility.hideSoftKeyboard(getActivity());

		switch(view.getId())
		{
			case R.id.sendImageCloseButton:
				if(rsvpDialogListener != null)
				{
					rsvpDialogListener.onSendImageCancelled();
				}
				break;
			case R.id.sendImageSendButton:
				String textBody = this.textBody.getEditableText().toString().trim();
				if(rsvpDialogListener != null)
				{
					// The label is used only when visible and when it is 10 to 16 characters of
					// spaces, digits and the range '(' through '.'. A label such as "Ann Lee -
					// (555) 123-4567" contains letters, so phoneNumberDestination is sent instead.
					String enteredPhoneNumber = fixedRecipient.getVisibility() == View.VISIBLE ? fixedRecipient.getText().toString().trim() : "";
					String finalRecipient = enteredPhoneNumber;
					if(enteredPhoneNumber.contentEquals("") || !enteredPhoneNumber.matches("[ +0-9)(-.]{10,16}"))
					{
						finalRecipient = phoneNumberDestination;
					}
					MASCLog.w(this, "finalRecepient:" + finalRecipient + "|enteredPhoneNumber:" + enteredPhoneNumber + "|phoneNumberDestination:" + phoneNumberDestination + "***");
					// When formatPhoneNumber returns an object, the number is rebuilt as "+1"
					// followed by its area code and number parts; otherwise the chosen string is
					// sent unchanged.
					JSONObjectWrapper inputNumber = Functions.formatPhoneNumber(finalRecipient);
					finalRecipient = inputNumber != null ? "+1" + inputNumber.get("formatAreaCode", "") + inputNumber.get("formatPhoneNumber", "") : finalRecipient;

					// galleryId is -1 when the dialog was opened with a file.
					rsvpDialogListener.onSendImage(finalRecipient, textBody, galleryId);
				}
				break;
			default:
				break;
		}

		dismiss();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		MASCLog.w(this, "onItemClick position:" + position + "|id:" + id + "***");

		ViewUtility.hideSoftKeyboard(getActivity());

		// Only ids above 0 are treated as phone-number rows; other rows are ignored.
		if(id > 0)
		{
			ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
			Cursor cursor = contentManager == null ? null : contentManager.selectPhoneNumber(id);

			if(cursor.getCount() > 0)
			{
				cursor.moveToFirst();

				// Detached so that hiding the focused search field cannot trigger getSearchInput
				// and replace the picked number; it is not re-registered, so later focus changes
				// no longer run that parse.
				searchEditText.setOnFocusChangeListener(null);

				String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
				String nameFirst = cursor.getString(cursor.getColumnIndex("firstName"));
				String nameLast = cursor.getString(cursor.getColumnIndex("lastName"));
				phoneNumberDestination = cursor.getString(cursor.getColumnIndex("phoneNumber"));

				String displayName = nickname;
				if(displayName.contentEquals("")) { displayName = nameFirst + " " + nameLast; }
				showFixedRecipient(displayName + " - " + Functions.formatCompletePhoneNumber(phoneNumberDestination));

				// Recolors the header for the picked contact's number.
				setFromView(phoneNumberDestination);
			}

			if(cursor != null && !cursor.isClosed()) { cursor.close(); }
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState)
	{
		MASCLog.i(this, "onScrollStateChanged scrollState:" + scrollState + "***");

		// Touch scrolls and flings hide the keyboard so more results are visible; idle does
		// nothing.
		switch (scrollState)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				ViewUtility.hideSoftKeyboard(getActivity());
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				ViewUtility.hideSoftKeyboard(getActivity());
				break;
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int i, int i2, int i3)
	{
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
	{
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
	{
		MASCLog.w(this, "onTextChanged charSequenceLength:" + charSequence.length() + "|charSequence:" + charSequence + "***");

		// Each change requeries: input accepted by FormatUtility.isValid searches contacts by
		// phone, otherwise selectContact with -1 supplies the list.
		String phoneNumberInput = charSequence.toString().trim();

		long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());

		ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();

		Cursor cursor = FormatUtility.isValid(phoneNumberInput) ? (contentManager == null ? null : contentManager.searchContactPhone(getActivity(), accountId, phoneNumberInput, 310, false))
				: contentManager == null ? null : contentManager.selectContact(accountId, -1);

		MASCLog.w(this, "onTextChanged cursorCount:" + (cursor == null ? "NULL" : cursor.getCount()) + "***");

		// The first query creates the adapter and later ones swap the new cursor into it; the cast
		// holds because the adapter is only ever set just below.
		if(searchListView.getAdapter() != null)
		{
			DialerNewMessageAdapter dialerNewMessageAdapter = (DialerNewMessageAdapter) searchListView.getAdapter();
			dialerNewMessageAdapter.setCursor(cursor);
			dialerNewMessageAdapter.notifyDataSetChanged();
		}
		else
		{
			searchListView.setAdapter(new DialerNewMessageAdapter(getActivity(), cursor));
		}

		// The list height is recomputed only when there is a cursor to show.
		if(cursor != null)
		{
			searchListView.requestMaxHeight();
		}
	}

	@Override
	public void afterTextChanged(Editable editable)
	{
		MASCLog.w(this, "afterTextChanged charSequence:" + (editable != null ? editable.toString() : "NULL") + "***");
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus)
	{
		MASCLog.w(this, "onFocusChange hasFocus:" + hasFocus + "***");

		// Only the search field losing focus parses the typed text; gaining focus does nothing.
		switch(view.getId())
		{
			case R.id.sendImageSearchEdittext:
				if(!hasFocus)
				{
					getSearchInput(view);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Resolves free-typed text when the search field loses focus. Accepted forms are an email
	 * address or at least 10 digits and plus signs. A phone search runs first, then an email
	 * search; a contact match fixes the recipient to the contact's number, an unmatched number is
	 * used as typed, and an unmatched email leaves everything unchanged.
	 */
	private void getSearchInput(View view)
	{
		String searchInput = ((EditText) view).getEditableText().toString().trim();

		MASCLog.w(this, "getSearchInput searchInput:" + searchInput + "***");

		// Phone-shaped input, using the same pattern as onClick, is stripped of separators: "(555)
		// 123-4567" becomes "5551234567".
		if(searchInput.matches("[ +0-9)(-.]{10,16}"))
		{
			searchInput = searchInput.replaceAll("[-.() ]", "");
		}

		MASCLog.w(this, "getSearchInput searchInput:" + searchInput + "***");

		if(FormatUtility.isValid(searchInput))
		{
			if(searchInput.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}") || (searchInput.length() >= 10 && searchInput.matches("[+0-9]+")))
			{
				ContentManager contentManager = ((MascApplication) getActivity().getApplication()).openContentManager();
				long accountId = SharedPreferencesWrapper.getSessionAccountId(getActivity());

				Cursor cursor = contentManager == null ? null : contentManager.searchContactPhone(getActivity(), accountId, searchInput, 310, false);
				if(cursor == null || cursor.getCount() == 0)
				{
					if(cursor != null && !cursor.isClosed()) { cursor.close(); }
					cursor = contentManager == null ? null : contentManager.searchContactEmail(getActivity(), accountId, searchInput, 310, false);
				}

				MASCLog.w(this, "getSearchInput cursorCount:" + (cursor == null ? "NULL" : cursor.getCount()) + "***");

				if(cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToFirst();

					String nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					String nameFirst = cursor.getString(cursor.getColumnIndex("firstName"));
					String nameLast = cursor.getString(cursor.getColumnIndex("lastName"));
					String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));

					String displayName = nickname;
					if(displayName.contentEquals("")) { displayName = nameFirst + " " + nameLast; }
					showFixedRecipient(displayName + " - " + Functions.formatCompletePhoneNumber(phoneNumber));

					phoneNumberDestination = phoneNumber;
					setFromView(phoneNumber);
				}
				else if(!searchInput.matches("[A-Za-z0-9._+-]+@([A-Za-z0-9-]+\\.){1,3}[A-Za-z]{2,12}"))
				{
					showFixedRecipient(Functions.formatCompletePhoneNumber(searchInput));

					phoneNumberDestination = searchInput;
					setFromView(searchInput);
				}

				// Covers both the phone cursor and the email cursor that may have replaced it.
				if(cursor != null && !cursor.isClosed()) { cursor.close(); }
			}
			else
			{
				ViewUtility.showToast(getActivity(), "Invalid recipient.", ((MascApplication) getActivity().getApplication()).getTopActivitiesStarted() > 0);
			}
		}
	}
}
