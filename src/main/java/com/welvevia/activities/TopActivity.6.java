package com.welvevia.activities;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.crashlytics.android.Crashlytics;
import com.welvevia.MASCBaseFragment;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.dialogfragments.MASCProfileWizardDialogFragment_1;
import com.welvevia.dialogfragments.ShowImageDialogFragment;
import com.welvevia.fragments.HubFragment;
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
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import trash.AndroidCustomFieldScribe;

/**
 * Base activity for the app's screens. It owns the shared slide-in progress bar and the guarded
 * calls to the data service, and it implements the listener interfaces so fragments and dialogs
 * can report back to whichever screen is showing.
 */
@SuppressLint("UseSparseArrays")
public abstract class TopActivity extends AdActivity implements MASCBaseFragment.MASCBaseFragmentListener,
    TimerListener, DrawerListener, AlertDialogListener, View.OnClickListener, AdapterView.OnItemClickListener,
    ProgressBarListener, MASCDataService.MASCDataServiceListener, HeaderListener, FooterListener,
    AppLaunchSecurityListener, HubListener, HubThreadListener, HubThreadShowImageListener, ContactsListener,
    ContactDetailListener, ContactDialogFragmentListener, GalleryListener, MASCNumbersListener,
    SMSAttachmentsDialogListener, SettingsListener, RatingListener, HelpSubmenuListener, MASCEmailListener,
    FileDownloadTaskListener, FileSaveTaskListener {

  private RelativeLayout mainProgressBar;

  private Animation slideShow;
  private Animation slideHide;

  /**
   * The bar starts hidden, so the first animated show can start at once.
   */
  private AnimationState animationState = AnimationState.HIDE_ENDED;

  /**
   * The show and hide methods here only read the two ENDED states, and only set them on the
   * non-animated path. The STARTED states are never set in this class.
   */
  private enum AnimationState {
    SHOW_STARTED, SHOW_ENDED, HIDE_STARTED, HIDE_ENDED
  }

  /**
   * Nothing happens for a null, missing or zero-length file, so an empty download opens no viewer.
   */
  private void openDownloadedFile(File file) {
    if (file != null && file.exists() && file.length() > 0) {
      try {
        String filename = file.getName();
        String filePath = file.getPath();

        MASCLog.w(this, "openDownloadedFile filename:" + filename + "|filePath:" + filePath + "***");

        // Extensions match only in all lower or all upper case. "photo.Jpg" matches no branch and
        // goes to openRandomFile.
        if (filename.endsWith(".pdf") || filename.endsWith(".PDF")) {
          Utilities.openPDFFile(this, file);
        } else if (filename.endsWith(".txt") || filename.endsWith(".TXT")) {
          Utilities.openTextFile(this, file);
        } else if (filename.endsWith(".jpg") || filename.endsWith(".JPG") || filename.endsWith(".jpeg") || filename.endsWith(".JPEG") || filename.endsWith(".bmp") || filename.endsWith(".BMP") || filename.endsWith(".png") || filename.endsWith(".PNG") || filename.endsWith(".gif") || filename.endsWith(".GIF")) {
          // Images open in the app's own dialog with an empty title. The other known types go to
          // the Utilities helpers.
          ShowImageDialogFragment.show(this, "", file, true);
        } else if (filename.endsWith(".htm") || filename.endsWith(".HTM") || filename.endsWith(".html") || filename.endsWith(".HTML")) {
          Utilities.openHtmlFile(this, file);
        } else {
          Utilities.openRandomFile(this, file);
        }
      } catch (Exception ex) {
        MASCLog.print(this, ex);
      }
    }
  }

  /**
   * Only the first card in the file is read. Any later cards in a multi-card file are ignored.
   */
  private void openVcard(File file) {
    if (file != null && file.exists() && file.length() > 0) {
      try {
        String filename = file.getName();
        String filePath = file.getPath();

        MASCLog.w(this, "openVcard filename:" + filename + "|filePath:" + filePath + "***");

        VCardReader vReader = new VCardReader(file);
        // The custom scribe is registered before readAll so custom fields are parsed along with
        // the standard properties.
        vReader.registerScribe(new AndroidCustomFieldScribe());

        List<VCard> vCards = vReader.readAll();

        // A file that holds no cards opens nothing.
        if (vCards.size() > 0) {
          VCard vCard = vCards.get(0);

          StructuredName structuredName = vCard.getStructuredName();

          JSONArrayWrapper jArrayPhoneNumbers = new JSONArrayWrapper();
          JSONArrayWrapper jArrayEmailAddresses = new JSONArrayWrapper();

          // Every imported number is tagged with this fixed country, whatever the card says.
          String country = "United States";
          String countryCode = "US";

          List<Telephone> telephones = vCard.getTelephoneNumbers();

          // The position of each number decides its description
          for (int a = 0; a < telephones.size(); a++) {
            Telephone telephone = telephones.get(a);
            String phoneNumberType = "";

            switch (a) {
              case 0:
                phoneNumberType = "Home";
                break;
              case 1:
                phoneNumberType = "Work";
                break;
              case 2:
                phoneNumberType = "Mobile";
                break;
              case 3:
                phoneNumberType = "Travel";
                break;
              case 4:
                phoneNumberType = "Wearable";
                break;
              case 5:
                phoneNumberType = "MASC";
                break;
              default:
                phoneNumberType = "Other";
                break;
            }

            JSONObjectWrapper joPhoneNumber = new JSONObjectWrapper();

            joPhoneNumber.put("number", telephone.getText());
            joPhoneNumber.put("description", phoneNumberType);
            joPhoneNumber.put("country", country);
            joPhoneNumber.put("countryCode", countryCode);
            // No imported number is marked as the default.
            joPhoneNumber.put("default", false);

            jArrayPhoneNumbers.put(joPhoneNumber);
          }

          List<Email> emails = vCard.getEmails();

          // Emails are also labelled by position: the first is "Work", the second "Play" and all
          // the rest "Casual".
          for (int a = 0; a < emails.size(); a++) {
            Email email = emails.get(a);
            String emailAddressType = "";

            switch (a) {
              case 0:
                emailAddressType = "Work";
                break;
              case 1:
                emailAddressType = "Play";
                break;
              default:
                emailAddressType = "Casual";
                break;
            }

            JSONObjectWrapper joEmailAddress = new JSONObjectWrapper();

            // An id of 0 is sent with every imported address, so each one carries the same id.
            joEmailAddress.put("id", 0);
            joEmailAddress.put("emailAddress", email.getValue());
            joEmailAddress.put("description", emailAddressType);

            jArrayEmailAddresses.put(joEmailAddress);
          }

          JSONObjectWrapper joContact = new JSONObjectWrapper();

          // Names come from the structured name (N) property. The formatted name (FN) is not used.
          joContact.put("lastname", structuredName.getFamily());
          joContact.put("firstname", structuredName.getGiven());
          joContact.put("phone", jArrayPhoneNumbers);
          joContact.put("email", jArrayEmailAddresses);

          JSONObjectWrapper joContactDetails = new JSONObjectWrapper();
          // The status code is sent as a string, not a number.
          joContactDetails.put("contactStatus", String.valueOf(301));
          joContactDetails.put("contactObject", joContact);

          // The contact details screen receives the whole contact as one JSON string.
          openContactDetailsActivity(joContactDetails.toString());
        }
      } catch (FileNotFoundException ex) {
        MASCLog.print(this, ex);
      } catch (IOException ex) {
        MASCLog.print(this, ex);
      } catch (Exception ex) {
        MASCLog.print(this, ex);
      }
    }
  }

  private void purchaseNumber() {
    long accountId = SharedPreferencesWrapper.getSessionAccountId(this);
    int allowedNumberCount = SharedPreferencesWrapper.getAllowedNumberCount(this, accountId);

    MASCLog.w(this, "purchaseNumber allowedNumberCount:" + allowedNumberCount + "***");

    // With no allowance at all (0 or less), the method shows nothing and returns.
    if (allowedNumberCount < 1) {
      return;
    }

    JSONArrayWrapper jArrayMASCNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(this);
    boolean isTrialSubscription = ((MascApplication) getApplication()).isTrialSubscription();
    boolean isBaseProdSubscription = ((MascApplication) getApplication()).isBaseProdSubscription();

    MASCLog.w(this, "purchaseNumber mascNumbersCount:" + ((jArrayMASCNumbers != null) ? jArrayMASCNumbers.length() : "NULL") + "|isTrialSubscription:" + isTrialSubscription + "|isBaseProdSubscription:" + isBaseProdSubscription + "***");

    // There is room when one more number still fits. For example, with 2 numbers and an allowance
    // of 3, 2 + 1 <= 3 opens the wizard. With 3 numbers, 3 + 1 > 3 leads to one of the dialogs
    // below.
    if (jArrayMASCNumbers != null && jArrayMASCNumbers.length() + 1 <= allowedNumberCount) {
      MASCProfileWizardDialogFragment_1.show(this);
    } else if (!isBaseProdSubscription && jArrayMASCNumbers != null && jArrayMASCNumbers.length() + 1 > allowedNumberCount) {
      CustomModalFragment.show(this, this.getString(R.string.warning_string), "Your account is in trial mode and limited to " + allowedNumberCount + " phone numbers. Upgrade your account today to receive a total of 3 Phone Numbers.", 226, this.getString(R.string.cancel_string), this.getString(R.string.purchase_string), null);
    } else if (jArrayMASCNumbers != null && jArrayMASCNumbers.length() + 1 > allowedNumberCount) {
      CustomModalFragment.show(this, this, this.getString(R.string.warning_string), "Basic MASC subscription provides 3 phone numbers. Do you want to purchase an additional phone number?", 228, this.getString(R.string.no_string), this.getString(R.string.yes_string), null);
    }
  }

  private boolean isMainProgressBarShown() {
    // The bar counts as shown as soon as it is VISIBLE, even while its hide animation is still
    // running.
    return mainProgressBar.getVisibility() == View.VISIBLE;
  }

  private void showMainProgressBar() {
    showMainProgressBar(true);
  }

  private void showMainProgressBar(boolean animate) {
    MASCLog.w(this, "showMainProgressBar animate:" + animate + "***");

    // Visibility is set before the animation so the slide-in is drawn.
    mainProgressBar.setVisibility(View.VISIBLE);

    // Without animation the state jumps straight to SHOW_ENDED, which lets a later animated hide
    // run.
    if (!animate) {
      animationState = AnimationState.SHOW_ENDED;
    } else {
      // The slide-in starts only from HIDE_ENDED. Calling this again while the bar is shown or
      // animating only sets it VISIBLE.
      if (animationState == AnimationState.HIDE_ENDED) {
        mainProgressBar.startAnimation(slideShow);
      }
    }
  }

  private void hideMainProgressBar() {
    hideMainProgressBar(true);
  }

  private void hideMainProgressBar(boolean animate) {
    MASCLog.w(this, "hideMainProgressBar animate:" + animate + "***");

    // Without animation the bar goes GONE at once and the state resets, so the next animated show
    // can start.
    if (!animate) {
      animationState = AnimationState.HIDE_ENDED;

      mainProgressBar.setVisibility(View.GONE);
    } else {
      // The slide-out starts only from SHOW_ENDED. In any other state the call does nothing, and
      // the bar stays as it is.
      if (animationState == AnimationState.SHOW_ENDED) {
        // The bar is kept VISIBLE for the animation. This method never sets GONE on this path.
        mainProgressBar.setVisibility(View.VISIBLE);
        mainProgressBar.startAnimation(slideHide);
      }
    }
  }

  private void setHubFragmentCursor(final Cursor cursor) {
    // With no scroll value given, 761 is passed as adapterScroll.
    setHubFragmentCursor(cursor, 761);
  }

  private void setHubFragmentCursor(final Cursor cursor, final int adapterScroll) {
    // The refresh applies only when the fragment held by the application is the hub. For any other
    // fragment the cursor is not applied.
    MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) this.getApplication()).getFragment();

    if (fragment instanceof HubFragment) {
      // The refresh is posted rather than called directly, so it runs on a later pass of this
      // thread's message loop, after the current work is done.
      new Handler().post(new Runnable() {
        @Override
        public void run() {
          ((HubFragment) fragment).refreshAdapter(cursor, adapterScroll);
        }
      });
    }
  }

  private void logCrashlyticsUserInformation() {
    long sessionAccountId = SharedPreferencesWrapper.getSessionAccountId(this);
    long temporaryAccountId = SharedPreferencesWrapper.getTemporaryAccountId(this);
    // An account id of -1 means there is no session, so the temporary account id is used instead.
    long finalAccountId = (sessionAccountId != -1) ? sessionAccountId : temporaryAccountId;

    String accountEmailAddress = SharedPreferencesWrapper.getAccountEmailAddress(this);
    String accountUsername = SharedPreferencesWrapper.getAccountCredentialsUsername(this);

    int versionCode = Utilities.getApplicationVersionCode(this);
    String versionName = Utilities.getApplicationVersionName(this);

    MASCLog.w(this, "logCrashlyticsUserInformation finalAccountId:" + finalAccountId + "|accountEmailAddress:" + accountEmailAddress + "|accountUsername:" + accountUsername + "|versionCode:" + versionCode + "|versionName:" + versionName + "***");

    // A user identifier is set only for a positive id. Email and name are set either way.
    if (finalAccountId > 0) {
      Crashlytics.setUserIdentifier(String.valueOf(finalAccountId));
    }

    Crashlytics.setUserEmail(accountEmailAddress);
    // The name joins username, version code and version name. For example, user "abc" on code 42,
    // name "1.2" gives "abc|42(1.2)".
    Crashlytics.setUserName(accountUsername + "|" + versionCode + "(" + versionName + ")");
  }

  private void fetchTerms(boolean showProgressDialog) {
    MASCLog.w(this, "fetchTerms showProgressDialog:" + showProgressDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    // Terms load only when the service exists and the network is up. Otherwise a requested
    // progress bar is hidden again so it does not stay up.
    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchContent(null, "AccntAgree");
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  private void fetchPolicy(boolean showProgressDialog) {
    MASCLog.w(this, "fetchPolicy showProgressDialog:" + showProgressDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchContent(null, "Policy");
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchSubscription(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchSubscription showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    // The fetch methods below check in this order. Offline with the dialog requested, the bar is
    // hidden and the error is shown. With a network and a service, the request is made. In every
    // other case the bar is hidden only if one was requested.
    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchSubscription(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchSubscriptionAllowedNumbers(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchSubscriptionAllowedNumbers showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchSubscriptionAllowedNumbers(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchAd() {
    MASCLog.w(this, "fetchAd");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchAd(null, false);
    }
  }

  protected void recordClickedAd(long adId) {
    MASCLog.w(this, "recordClickedAd adId:" + adId + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    // Unlike the fetch methods, being offline always shows the error dialog here.
    if (!HardwareUtility.isInternetAvailable(this)) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (adId > 0 && dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.recordClickedAd(adId, null, false);
    } else {
      this.onHideProgressBar("");
    }
  }

  /**
   * Usage is logged silently. When it is skipped there is no dialog and no change to the progress
   * bar.
   */
  protected void logUsage() {
    MASCLog.w(this, "logUsage");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.logUsage(this);
    }
  }

  protected void fetchAudioMessages(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchAudioMessages showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchAudioMessages(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchBlockedNumbers(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchBlockedNumbers showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchBlockedNumbers(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchBlockedEmails(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchBlockedEmails showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchBlockedEmails(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchAvailability(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchAvailability showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchAvailability(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchAccountAvaibility(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchAccountAvaibility showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchAccountAvailability(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void fetchStatistics(boolean showProgressDialog, boolean showNoInternetDialog) {
    MASCLog.w(this, "fetchStatistics showProgressDialog:" + showProgressDialog + "|showNoInternetDialog:" + showNoInternetDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    if (!HardwareUtility.isInternetAvailable(this) && showNoInternetDialog) {
      this.onHideProgressBar("");

      CustomModalFragment.show(this, this.getString(R.string.error_string), this.getString(R.string.no_internet_connection_available_string), -1, getString(R.string.ok_string), null);
    } else if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.fetchStatistics(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

  protected void queryAccount(boolean showProgressDialog) {
    MASCLog.w(this, "queryAccount showProgressDialog:" + showProgressDialog + "***");

    MASCDataService dataService = ((MascApplication) this.getApplication()).getDataService();

    // When no request is made, a requested progress bar is hidden again. No offline dialog is
    // shown here.
    if (dataService != null && HardwareUtility.isInternetAvailable(this)) {
      dataService.queryAccount(this, showProgressDialog);
    } else {
      if (showProgressDialog) {
        this.onHideProgressBar("");
      }
    }
  }

}
