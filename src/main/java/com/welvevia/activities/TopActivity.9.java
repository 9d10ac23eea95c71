package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.database.ContentManager;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.MASCNumbersAssignDialogFragment;
import com.welvevia.fragments.ContactDetailsFragment;
import com.welvevia.fragments.FooterNewMessageFragment;
import com.welvevia.fragments.HubThreadFragment;
import com.welvevia.fragments.MASCNumberUpdateNumberFragment;
import com.welvevia.fragments.MASCNumbersFragment;
import com.welvevia.fragments.SettingSecurityAppLaunch;
import com.welvevia.listeners.AppLaunchSecurityListener;
import com.welvevia.listeners.ContactDetailListener;
import com.welvevia.listeners.ContactDialogFragmentListener;
import com.welvevia.listeners.ContactsListener;
import com.welvevia.listeners.DrawerListener;
import com.welvevia.listeners.FileDownloadTaskListener;
import com.welvevia.listeners.FooterListener;
import com.welvevia.listeners.GalleryListener;
import com.welvevia.listeners.HeaderListener;
import com.welvevia.listeners.HelpSubmenuListener;
import com.welvevia.listeners.HubListener;
import com.welvevia.listeners.HubThreadListener;
import com.welvevia.listeners.HubThreadShowImageListener;
import com.welvevia.listeners.MASCEmailListener;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.listeners.RatingListener;
import com.welvevia.listeners.SMSAttachmentsDialogListener;
import com.welvevia.listeners.SettingsListener;
import com.welvevia.models.Message;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

/**
 * Base for activities that share drawer, dialog, timer and data-service callbacks; fragment
 * callbacks act on whichever fragment MascApplication reports as current, so every cast is guarded
 * by instanceof.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener, TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener, ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener, AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener, ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener, SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener, FileDownloadTaskListener, FileSaveTaskListener {

	/**
	 * Assigned by subclasses; onAvailabilityToggle dereferences both without a null check, so they
	 * must be set before that callback can fire.
	 */
	protected DrawerLayout drawerLayout;
	protected ListView drawerList;

	/**
	 * Read only by negative request 220, which deletes its local row and then sets it back to null
	 * so a second click does nothing.
	 */
	private Message temporaryMessage;
	/**
	 * Holds the requested availability while the data-service call is pending; it is set before
	 * the call so the value is in place even if the reply comes back quickly.
	 */
	private boolean pendingDoNotDisturbFlag = false;

	/**
	 * @let Handle base fragment pause events
	 */
	@Override
	public void onPauseBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			// replaceAll treats the package name as a regex, so each dot matches any character;
			// with package "com.welvevia", "com.welvevia.fragments.HubThreadFragment" logs as
			// "fragments.HubThreadFragment".
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onPauseBaseFragment mascBaseFragment:" + className + "***");
	}

	/**
	 * @let Handle base fragment stop events
	 */
	@Override
	public void onStopBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onStopBaseFragment mascBaseFragment:" + className + "***");
	}

	/**
	 * @let Handle base fragment destroy view events
	 */
	@Override
	public void onDestroyViewBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onDestroyViewBaseFragment mascBaseFragment:" + className + "***");

		// Hide the main progress bar
		hideMainProgressBar();
	}

	/**
	 * @let Handle base fragment destroy events
	 */
	@Override
	public void onDestroyBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onDestroyBaseFragment mascBaseFragment:" + className + "***");

		// Hide the menubar popup
		if (mascBaseFragment instanceof HubThreadFragment) {

			// Hide the menubar
			((HubThreadFragment) mascBaseFragment).hideMenubar();
		}
	}

	/**
	 * @let Handle base fragment detach events
	 */
	@Override
	public void onDetachBaseFragment(MASCBaseFragment mascBaseFragment) {
		String className = "NULL";
		if (mascBaseFragment != null) {
			className = mascBaseFragment.getClass().getName().replaceAll(Utilities.getApplicationPackageName(this) + ".", "");
		}
		MASCLog.w(this, "onDetachBaseFragment mascBaseFragment:" + className + "***");
	}

	/**
	 * @let Handle timers
	 * @param int timerId
	 * @param int period
	 * @param long elapsedSeconds
	 * @return void
	 */
	@Override
	public void onTimeOut(final int timerId, final int period, final long elapsedSeconds) {
		// Looked up once per tick; it may be null or of any type, so it is only used after an
		// instanceof check.
		MASCBaseFragment currentMascBaseFragment = (MASCBaseFragment) ((MascApplication) TopActivity.this.getApplication()).getFragment();

		switch (timerId) {

			case 771:
				// Polling is skipped unless at least one top activity is started, so no hub
				// queries run while all are in the background.
				boolean mainActivityStarted = (((MascApplication) getApplication()).getTopActivitiesStarted() > 0);

				// Get the notification preference
				JSONObjectWrapper notification = SharedPreferencesWrapper.getAccountNotification(this);

				// Each flag defaults to false when missing, so an empty notification preference
				// still enables polling.
				boolean notificationSms = notification.get("sms", false);
				boolean notificationEmail = notification.get("email", false);
				boolean notificationVoicemail = notification.get("voicemail", false);

				MASCLog.i(TopActivity.this, "onTimeOut period:" + period + "|elapsedSeconds:" + elapsedSeconds + "|mainActivityStarted:" + mainActivityStarted + "|notificationSms:" + notificationSms + "|notificationEmail:" + notificationEmail + "|notificationVoicemail:" + notificationVoicemail + "***");

				// Query the hub every 15 seconds if no notifications have been selected
				if (mainActivityStarted && (elapsedSeconds % 15) == 0 && !notificationSms && !notificationEmail && !notificationVoicemail) {
					queryHub(false, false);
				}
				break;

			// Update outbound thread items
			case 772:
				long accountId = SharedPreferencesWrapper.getSessionAccountId(this);

				// Open the content manager
				ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();

				// Update outbound threads item records
				Integer updateMissedOutboundThreadItemsRowsAffected = (contentManager == null ? null : contentManager.updateMissedOutboundThreadItems(accountId));
				MASCLog.i(TopActivity.this, "onTimeOut period:" + period + "|updateMissedOutboundThreadItemsRowsAffected:" + updateMissedOutboundThreadItemsRowsAffected + "***");

				// Refresh the fragment
				if (currentMascBaseFragment instanceof HubThreadFragment) {

					// Refresh the outbound thread
					((HubThreadFragment) currentMascBaseFragment).refreshAdapter();
				}
				break;
		}
	}

	/**
	 * @let Internet is unavailable
	 */
	@Override
	public void onInternetUnavailable() {
		MASCLog.w(this, "onInternetUnavailable");

		String okString = getString(R.string.ok_string);
		CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, okString, null);
	}

	/**
	 * @let Handle availability toggle event
	 * @return void
	 */
	@Override
	public void onAvailabilityToggle(boolean isChecked) {
		MASCLog.w(this, "onAvailabilityToggle isChecked:" + isChecked);

		// Close the drawer
		if (drawerLayout.isDrawerOpen(drawerList)) {
			drawerLayout.closeDrawer(drawerList);
		}

		// Check if global DND is enabled
		if (((MascApplication) getApplication()).getGlobalDNDEnabled() && !isChecked) {
			CustomModalFragment.show(this, getString(R.string.warning_string), "You are currently in a defined Non-Availability window. To disable DND, please disable the individual Availability entry.", -1, getString(R.string.ok_string), null);

			refreshDrawerList();
		}

		// Check for internet connectivity
		else if (!HardwareUtility.isInternetAvailable(this)) {
			CustomModalFragment.show(this, getString(R.string.error_string), getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
		} else {

			// Store next availability state
			pendingDoNotDisturbFlag = isChecked;

			// Refresh the action bar
			refreshActionBarAvailability(false, isChecked);

			// Verify the data service is valid
			if (((MascApplication) getApplication()).getDataService() != null) {

				// Call for the update to availability
				((MascApplication) getApplication()).getDataService().toggleAccountAvailability(this, false, isChecked);
			}
		}
	}

	/**
	 * @let Handle alertbox negative button clicks
	 * @param int requestCode
	 * @param Object returnObject
	 * @return void
	 */
	@Override
	public void onAlertboxNegativeButtonClick(int requestCode, Object returnObject) {
		// returnObject is logged as "NULL" when absent so the line is still written.
		MASCLog.w(this, "onAlertboxNegativeButtonClick:" + requestCode + "|returnObject:" + (returnObject != null ? returnObject : "NULL") + "***");

		// A JSONException stops the whole switch; updates already made inside a loop stay applied.
		try {

			// Get the current fragment
			MASCBaseFragment mascBaseFragment = (MASCBaseFragment) ((MascApplication) TopActivity.this.getApplication()).getFragment();

			// Initialize
			long accountId = SharedPreferencesWrapper.getSessionAccountId(this);

			// Open the content manager
			ContentManager contentManager = ((MascApplication) getApplication()).openContentManager();

			// Handle the requestCode
			switch (requestCode) {

				// Reset the status of the selected hubs
				case 206:
					// For 206, returnObject must be a String holding a JSON array of hub ids; a
					// non-String value throws ClassCastException, which is not caught here.
					JSONArrayWrapper hubIdsArray = new JSONArrayWrapper((String) returnObject);
					for (int i = 0; i < hubIdsArray.length(); i++) {
						contentManager.updateHub(hubIdsArray.getLong(i), 742);
					}

					// The hub list is reloaded with the saved display type so the status changes
					// above show right away.
					Cursor cursor = contentManager.selectHubDisplayByType(accountId, SharedPreferencesWrapper.getHubDisplayType(this));
					setHubFragmentCursor(cursor);
					break;

				// Reset the status of the selected threads
				case 207:
				case 208:
					// For 207 and 208, returnObject is a JSON object; a missing "returnString"
					// gives an empty array, so nothing is updated but the thread list is still
					// refreshed.
					JSONObjectWrapper alertboxJsonObject = new JSONObjectWrapper((String) returnObject);
					JSONArrayWrapper threadIdsArray = alertboxJsonObject.get("returnString", new JSONArrayWrapper());

					for (int i = 0; i < threadIdsArray.length(); i++) {
						contentManager.updateThread(threadIdsArray.getLong(i), 742);
					}

					// Refresh the thread list
					if (mascBaseFragment instanceof HubThreadFragment) {
						long hubIdLong = ((HubThreadFragment) mascBaseFragment).getHubId();
						((HubThreadFragment) mascBaseFragment).refreshAdapter(hubIdLong, 761, ((HubThreadFragment) mascBaseFragment).showCheckboxes(), -1, ((HubThreadFragment) mascBaseFragment).getContent());
					}
					break;

				case 213:

					// Refresh the security switch button
					if (mascBaseFragment instanceof SettingSecurityAppLaunch) {
						((SettingSecurityAppLaunch) mascBaseFragment).refreshSecuritySwitchButton();
					}
					break;

				// Set the next rating review timestamp
				case 214:
					SharedPreferencesWrapper.setNextRatingReviewTimestamp(TopActivity.this);
					break;

				// Go back from the numbers screen
				case 219:
					// Back is only triggered if the numbers screen is still current, so a dialog
					// outliving its fragment does not pop another screen.
					if (mascBaseFragment instanceof MASCNumbersFragment) {
						onCommonBackPressed();
					}
					break;

				case 220:

					// Check if a temporary message exists
					if (temporaryMessage != null) {
						long temporaryLocalRowId = temporaryMessage.getLocalId();

						// Delete the previous temporary row
						int temporaryLocalRowRowsAffected = 0;
						// Ids of 0 or less mean the message has no local row, so there is nothing
						// to delete and zero rows are logged.
						if (temporaryLocalRowId > 0) {
							temporaryLocalRowRowsAffected = contentManager.deleteLocalThread(temporaryLocalRowId);
						}

						// The message is logged before the reference is cleared, since it is set
						// to null right after.
						MASCLog.w(this, "onRewardVideoAdLoaded rowsAffected:" + temporaryLocalRowRowsAffected + "|temporaryMessage:"  + temporaryMessage.getJSONObject() + "***");

						// Clear the temporary message
						temporaryMessage = null;

						// Clear the message and attachment
						if (mascBaseFragment instanceof FooterNewMessageFragment) {

							// Clear all of the contacts
							((FooterNewMessageFragment) mascBaseFragment).clearRecipients();

							// Clear the text message and attachment
							((FooterNewMessageFragment) mascBaseFragment).clearMessage();
							((FooterNewMessageFragment) mascBaseFragment).clearAudioFile();

							// Enable the send button
							((FooterNewMessageFragment) mascBaseFragment).enableSendButton(true);
						} else if (mascBaseFragment instanceof HubThreadFragment) {

							// Clear the text message and attachment
							((HubThreadFragment) mascBaseFragment).clearMessage();
							((HubThreadFragment) mascBaseFragment).clearAudioFile();

							// Enable the send button
							((HubThreadFragment) mascBaseFragment).enableSendButton(true);

							// Refresh the thread
							((HubThreadFragment) mascBaseFragment).refreshAdapter(((HubThreadFragment) mascBaseFragment).getHubId(), 762, ((HubThreadFragment) mascBaseFragment).showCheckboxes(), -1, ((HubThreadFragment) mascBaseFragment).getContent());
						}
					}
					break;

				// Sign out
				case 225:
					signOut();
					break;

				// Refresh the call setting option
				case 233:
					if (mascBaseFragment instanceof MASCNumberUpdateNumberFragment) {
						((MASCNumberUpdateNumberFragment) mascBaseFragment).refreshCallSetting();
					}
					break;

				// Refresh the contact detail screen
				case 234:
					if (mascBaseFragment instanceof ContactDetailsFragment) {
						((ContactDetailsFragment) mascBaseFragment).refreshCallSetting();
					}
					break;
			}
		} catch (JSONException exception) {
			MASCLog.print(this, exception);
		}
	}

	/**
	 * @let Handle Alertbox neutral button clicks
	 * @param int requestCode
	 * @param Object returnObject
	 * @return void
	 */
	@Override
	public void onAlertboxNeutralButtonClick(int requestCode, Object returnObject) {
		MASCLog.w(this, "onAlertboxNeutralButtonClick:" + requestCode + "|returnObject:" + (returnObject != null ? returnObject : "NULL") + "***");

		try {

			// Handle the requestCode
			switch (requestCode) {

				// Close the activity
				case 201:
					finish();
					break;

				// Show the number assign dialog
				case 212:
					// For 212, returnObject must be a JSON object string; parse failures are
					// logged and no dialog is shown.
					MASCNumbersAssignDialogFragment.show(this, new JSONObjectWrapper((String) returnObject));
					break;

				// Show advertisement
				case 220:
					showRewardedVideoAd();
					break;
			}
		} catch (JSONException exception) {
			MASCLog.print(this, exception);
		}
	}
}
