/*
 * Bound Android service that sends the app's backend API calls and routes every reply through one
 * callback. Each request method logs its inputs and does nothing further when no internet is
 * reported. Otherwise it hands the call to APIRequest with this service as the APIListener,
 * reading the session account id, token type and access token from SharedPreferencesWrapper at the
 * moment of the call. Replies arrive in onBackendResponse, which reads the JSON envelope and
 * forwards results to the single registered MASCDataServiceListener. On a 401 it may remember the
 * failed request code, so that after a later successful refreshToken a hub or contacts reload (or,
 * on the splash screen, a states fetch) starts using the most recently stored progress bar
 * listener or spinner view. Clients reach the instance through LocalBinder and must register a
 * listener with setMASCDataServiceListener before results reach any screen.
 */
package com.welvevia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.belrifen.dev.BaseService;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.activities.SplashActivity;
import com.welvevia.fragments.AppLaunchSecurityFragment;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.models.Message;
import com.welvevia.tasks.api.QueryHubTask;
import com.welvevia.tasks.api.QueryThreadTask;
import com.welvevia.wrappers.APIRequest;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Implements APIListener so that passing MASCDataService.this to APIRequest sends every reply back
 * to onBackendResponse on this one instance. All fields below are shared by every bound client, so
 * one caller's listener, spinner or progress bar can be replaced by the next caller's.
 */
public class MASCDataService extends BaseService implements APIListener {
    /**
     * Passed to each ViewUtility.showToast call in onBackendResponse. It is set only together with
     * the listener, so the latest registration decides it, and it is false until
     * setMASCDataServiceListener first runs.
     */
    private boolean showToast;
    /**
     * Starts at -1, which the refresh branch of onBackendResponse reads as no pending request. It
     * is assigned only on the 401 path and is not reset after a reload, so once set it keeps
     * steering later refreshes until another 401 overwrites it.
     */
    private int lastRequestCode = -1; //request that hit an expired session; decides what to reload after a token refresh

    /**
     * Single receiver for processed replies, errors and refresh failures. Registering again
     * replaces it. While it is null, replies reach no screen and a 401 is remembered in
     * lastRequestCode instead of being reported.
     */
    private MASCDataServiceListener listener;
    /**
     * Last progress bar listener stored by a request method. It is reused by the reload that
     * onBackendResponse starts after a successful token refresh, so that reload reports to
     * whichever screen stored one last, not necessarily the screen whose request failed.
     */
    private ProgressBarListener progressBarListener;

    /**
     * Spinner from the last fetchStates, fetchTimezones or fetchContent call, null until one of
     * them runs. It is kept so that a successful refresh on the splash screen can call fetchStates
     * again with the same view.
     */
    private ImageView requestTokenSpinnerView = null;

    /**
     * Callback contract for bound screens; only one implementation is held at a time in the
     * listener field.
     */
    public interface MASCDataServiceListener {
        /**
         * Receives the raw response text for ordinary replies and also on the 401 path, after any
         * onResponseError call; implementations must dispatch on requestCode and read the status
         * themselves.
         */
        void onResponseProcessed(int requestCode, String response);
        /**
         * Fired only for a 401 on a request other than sign-in or hub-thread queries, when a
         * listener is set and FormatUtility.isValid accepts the envelope's error; reason is the
         * envelope's status message.
         */
        void onResponseError(String error, String reason);
        /**
         * Fired when the API_REFRESH_TOKEN reply is not status 200 or its token cannot be parsed.
         * No reload is started in that case, so the screen must decide what to do, for example
         * return to sign-in.
         */
        void onRefreshTokenFailed();
    }

/**
 * Nothing happens on a start command; all work comes from direct calls by clients holding the
 * binder.
 */
@Override
public void onBaseServiceStartCommand(Intent intent, int flags, int startId) {

    }

    @Override
    public IBinder onBaseServiceBind() {
        // Each bind gets a new LocalBinder, but every one of them returns this same service
        // instance, so all clients share the listener and stored views.
        return new LocalBinder();
    }

    @Override
    public void onBaseServiceRebind(Intent intent) {

    }

    @Override
    public boolean onBaseServiceUnbind(Intent intent) {
        // Reports true as the unbind result; the rebind hook above does no work, so a client that
        // binds again only needs the binder it is given.
        return true;
    }

    /**
     * No cleanup runs on destroy; the listener, spinner and progress bar references stay in the
     * fields until the instance itself goes away.
     */
    @Override
    public void onBaseServiceDestroy() {

    }

    /**
     * Replaces the listener and the toast flag in one step. The return value reports only whether
     * a non-null listener is now set: passing null clears it and returns false, after which
     * replies are logged and toasts still follow the new flag.
     */
    public boolean setMASCDataServiceListener(MASCDataServiceListener listener, boolean showToast) {
        this.listener = listener;
        this.showToast = showToast;
        MASCLog.w(MASCDataService.this, "setMASCDataServiceListener listener:" + (listener != null ? "OK" : "NULL") + "|showToast:" + showToast + "***");
        return (this.listener != null);
    }
    /**
     * Entry point for callers that have met an expired session. It only starts the refresh; what
     * is reloaded afterwards is decided in onBackendResponse from lastRequestCode and the current
     * activity.
     */
    public void onUnauthorizedSession() {
        MASCLog.w(MASCDataService.this, "onUnauthorizedSession");
        refreshToken();
    }
    /**
     * Sends the stored refresh token, and the reply comes back with request code
     * Constants.API_REFRESH_TOKEN. When offline nothing is sent and no callback fires, so neither
     * onRefreshTokenFailed nor a reload happens.
     */
    public void refreshToken() {
        MASCLog.w(MASCDataService.this, "refreshToken requestTokenSpinnerView:" + ((requestTokenSpinnerView != null) ? "OKAY" : "NULL") + "***");
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.refreshToken(MASCDataService.this, MASCDataService.this, SharedPreferencesWrapper.getSessionRefreshToken(MASCDataService.this));
        }
    }
    /**
     * The spinner is stored before the connectivity check, so even an offline call replaces
     * requestTokenSpinnerView. This is also the call repeated after a refresh on the splash screen
     * when no 401 request is remembered. No session token is sent.
     */
    public void fetchStates(ImageView spinnerView) {
        MASCLog.w(MASCDataService.this, "fetchStates spinnerView:" + ((spinnerView != null) ? "OKAY" : "NULL") + "***");
        this.requestTokenSpinnerView = spinnerView;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.fetchStates(MASCDataService.this, MASCDataService.this, spinnerView);
        }
    }
    /**
     * Overwrites the shared spinner just like fetchStates, so a later post-refresh fetchStates on
     * the splash screen would animate this view instead. No account id or token is sent.
     */
    public void fetchTimezones(ImageView spinnerView) {
        MASCLog.w(MASCDataService.this, "fetchTimezones spinnerView:" + ((spinnerView != null) ? "OKAY" : "NULL") + "***");
        this.requestTokenSpinnerView = spinnerView;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.fetchTimezones(MASCDataService.this, MASCDataService.this, spinnerView);
        }
    }
    /**
     * The log substitutes NULL for a missing code, but code itself is passed to APIRequest
     * unchanged. Like the two fetches above it stores the spinner and sends no session
     * credentials.
     */
    public void fetchContent(ImageView spinnerView, String code) {
        MASCLog.w(MASCDataService.this, "fetchContent spinnerView:" + ((spinnerView != null) ? "OKAY" : "NULL") + "|code:" + ((code != null) ? code : "NULL") + "***");
        this.requestTokenSpinnerView = spinnerView;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.fetchContent(MASCDataService.this, MASCDataService.this, spinnerView, code);
        }
    }
    /**
     * Uses the activity as the request context but this service as listener, so the answer still
     * lands in onBackendResponse. The connectivity check here uses the service context, and the
     * progress bar is stored for any post-refresh reload.
     */
    public void checkCreateAccountArea(FragmentActivity activity, ProgressBarListener progressBar, String areaCode) {
        MASCLog.w(MASCDataService.this, "checkCreateAccountArea areaCode:" + areaCode + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.checkCreateAccountArea(activity, MASCDataService.this, progressBar, areaCode);
        }
    }
    /**
     * Same flow as the area check, except that logging and the connectivity test use the activity
     * context. The zip code is sent as given, with no formatting.
     */
    public void checkCreateAccountZip(FragmentActivity activity, ProgressBarListener progressBar, String zipCode) {
        MASCLog.w(activity, "checkCreateAccountZip zipCode:" + zipCode + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(activity)) {
            APIRequest.checkCreateAccountZip(activity, MASCDataService.this, progressBar, zipCode);
        }
    }
    /**
     * Overload that takes a status message instead of a progress bar listener. It leaves
     * progressBarListener untouched, so a later post-refresh reload keeps reporting to whatever
     * listener an earlier call stored.
     */
    public void checkCreateAccountPhoneNumber(FragmentActivity activity, String statusMessage, String phoneNumber) {
        MASCLog.w(activity, "checkCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "|message:" + ((statusMessage != null) ? statusMessage : "NULL") + "***");
        if (HardwareUtility.isInternetAvailable(activity)) {
            APIRequest.checkCreateAccountPhoneNumber(activity, MASCDataService.this, statusMessage, phoneNumber);
        }
    }
    /**
     * Progress bar variant of the phone number check; the listener goes only to APIRequest and is
     * not stored in the shared field.
     */
    public void checkCreateAccountPhoneNumber(FragmentActivity activity, ProgressBarListener progressBar, String phoneNumber) {
        MASCLog.w(activity, "checkCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "***");
        if (HardwareUtility.isInternetAvailable(activity)) {
            APIRequest.checkCreateAccountPhoneNumber(activity, MASCDataService.this, progressBar, phoneNumber);
        }
    }
    /**
     * Status message variant of the confirmation request; the number is sent exactly as entered,
     * parentheses included, unlike the validation calls below.
     */
    public void confirmCreateAccountPhoneNumber(FragmentActivity activity, String statusMessage, String phoneNumber) {
        MASCLog.w(activity, "confirmCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "|message:" + ((statusMessage != null) ? statusMessage : "NULL") + "***");
        if (HardwareUtility.isInternetAvailable(activity)) {
            APIRequest.confirmCreateAccountPhoneNumber(activity, MASCDataService.this, statusMessage, phoneNumber);
        }
    }
    /**
     * Progress bar variant of the confirmation request; like the other sign-up phone calls it does
     * not store the listener.
     */
    public void confirmCreateAccountPhoneNumber(FragmentActivity activity, ProgressBarListener progressBar, String phoneNumber) {
        MASCLog.w(activity, "confirmCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "***");
        if (HardwareUtility.isInternetAvailable(activity)) {
            APIRequest.confirmCreateAccountPhoneNumber(activity, MASCDataService.this, progressBar, phoneNumber);
        }
    }
    /**
     * Asks for the confirmation to be sent again with a status message; no state in this service
     * changes.
     */
    public void confirmResendCreateAccountPhoneNumber(FragmentActivity activity, String statusMessage, String phoneNumber) {
        MASCLog.w(activity, "confirmResendCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "|message:" + ((statusMessage != null) ? statusMessage : "NULL") + "***");
        if (HardwareUtility.isInternetAvailable(activity)) {
            APIRequest.confirmResendCreateAccountPhoneNumber(activity, MASCDataService.this, statusMessage, phoneNumber);
        }
    }
    /**
     * Progress bar variant of the resend; it shares the same no-op-when-offline rule, so a resend
     * pressed without connectivity gives no feedback from this class.
     */
    public void confirmResendCreateAccountPhoneNumber(FragmentActivity activity, ProgressBarListener progressBar, String phoneNumber) {
        MASCLog.w(activity, "confirmResendCreateAccountPhoneNumber phoneNumber:" + phoneNumber + "***");
        if (HardwareUtility.isInternetAvailable(activity)) {
            APIRequest.confirmResendCreateAccountPhoneNumber(activity, MASCDataService.this, progressBar, phoneNumber);
        }
    }
    /**
     * When online, phoneNumber must be non-null because parentheses are stripped before sending;
     * other characters are kept. Example: "(123)456-7890" is sent as "123456-7890", while the log
     * line above still prints the original text.
     */
    public void validateCreateAccountConfirmation(FragmentActivity activity, String statusMessage, String phoneNumber, String confirmationCode) {
        MASCLog.w(activity, "validateCreateAccountConfirmation phoneNumber:" + phoneNumber + "|confirmationCode:" + confirmationCode + "|message:" + ((statusMessage != null) ? statusMessage : "NULL") + "***");
        if (HardwareUtility.isInternetAvailable(activity)) {
            APIRequest.validateCreateAccountConfirmation(activity, MASCDataService.this, statusMessage, phoneNumber.replace("(", "").replace(")", ""), confirmationCode);
        }
    }
    /**
     * Strips parentheses the same way as the status message overload, so both validation paths
     * send identical numbers for the same input; the progress bar is passed on but not stored.
     */
    public void validateCreateAccountConfirmation(FragmentActivity activity, ProgressBarListener progressBar, String phoneNumber, String confirmationCode) {
        MASCLog.w(activity, "validateCreateAccountConfirmation phoneNumber:" + phoneNumber + "|confirmationCode:" + confirmationCode + "***");
        if (HardwareUtility.isInternetAvailable(activity)) {
            APIRequest.validateCreateAccountConfirmation(activity, MASCDataService.this, progressBar, phoneNumber.replace("(", "").replace(")", ""), confirmationCode);
        }
    }
    /**
     * Usable before sign-in. When the session account id is -1 the temporary account id is sent
     * instead: session -1 with temporary 42 sends 42, while session 7 sends 7 whatever the
     * temporary id is. The token pair is sent either way, and no progress bar is stored.
     */
    public void addSubscription(FragmentActivity activity, boolean showProgressDialog, int planType, String subscriptionId, int deviceType, String signedData, String signature, String subscriptionProof, String subscriptionData) {
        MASCLog.w(activity, "addSubscription showProgressDialog:" + showProgressDialog + "|type:" + planType + "|deviceId:" + subscriptionId + "|platform:" + deviceType + "|orderId:" + signedData + "|storeSid:" + signature + "|developerPayload:" + subscriptionProof + "|expiryDate:" + subscriptionData + "***");
        if (HardwareUtility.isInternetAvailable(activity)) {
            long accountId = SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this);
            long temporaryAccountId = SharedPreferencesWrapper.getTemporaryAccountId(MASCDataService.this);
            APIRequest.addSubscription(activity, MASCDataService.this, showProgressDialog, (accountId != -1) ? accountId : temporaryAccountId, planType, subscriptionId, deviceType, signedData, signature, subscriptionProof, subscriptionData, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }
    /**
     * Stores the progress bar, then sends the session account id and token pair. The dialog flag
     * is gated by the current fragment as described in the next comment.
     */
    public void fetchSubscription(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchSubscription showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            // The fragment is looked up only when online and cast to MASCBaseFragment. A null
            // result fails the instanceof test, so the requested flag passes through. Example:
            // showProgressDialog true while an AppLaunchSecurityFragment is current sends false,
            // so no dialog covers the security screen.
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.fetchSubscription(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Same gating and credentials as fetchSubscription; only the APIRequest call and therefore the
     * request code of the reply differ.
     */
    public void fetchSubscriptionAllowedNumbers(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchSubscriptionAllowedNumbers showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.fetchSubscriptionAllowedNumbers(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends only the token pair, no account id; the dialog flag is gated by the current fragment
     * like the other fetches.
     */
    public void fetchAd(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchAd showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.fetchAd(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The advertisement id travels with the session account id. A dialog is shown only when
     * requested and the security fragment is not current.
     */
    public void recordClickedAd(long advertisementId, ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "recordClickedAd adId:" + advertisementId + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.recordClickedAd(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), advertisementId, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Resets counters for the session account; the dialog flag is gated by the current fragment,
     * and the progress bar is stored.
     */
    public void resetAdCounters(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "resetAdCounters");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.resetAdCounters(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Stores progressBar in the shared field but passes neither it nor a dialog flag to
     * APIRequest, so the stored listener matters only to a later post-refresh reload.
     */
    public void logUsage(ProgressBarListener progressBar) {
        MASCLog.w(MASCDataService.this, "logUsage");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.logUsage(MASCDataService.this, MASCDataService.this, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }
    /**
     * Both passwords are masked in the log while the username is printed. Only the token pair
     * authenticates the call; no account id is sent.
     */
    public void changePassword(ProgressBarListener progressBar, String username, String password, String newPassword) {
        MASCLog.w(MASCDataService.this, "changePassword username:" + username + "|currentPassword:***|newPassword:***" + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.changePassword(MASCDataService.this, MASCDataService.this, progressBar, username, password, newPassword, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends the requested status as given; despite the log text nothing is flipped here. The
     * progress bar goes to APIRequest but is not stored in progressBarListener.
     */
    public void updateAppLaunchSecurity(ProgressBarListener progressBar, boolean status) {
        MASCLog.w(MASCDataService.this, "toggleAppLaunchSecurity status:" + status);
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.toggleAppLaunchSecurity(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), status, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The PIN is masked in the log and sent with the session account id and token pair.
     */
    public void updatePIN(ProgressBarListener progressBar, String pin) {
        MASCLog.w(MASCDataService.this, "updatePIN pin:***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updatePIN(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), pin, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Fetches the account's audio messages; the dialog flag is gated by the current fragment.
     */
    public void fetchAudioMessages(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchAudioMessages showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.fetchAudioMessages(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The log prints DNE when the file is null or does not exist, but the file is passed to
     * APIRequest as given, together with the display name and session credentials.
     */
    public void addAudioMessage(ProgressBarListener progressBar, File audioFile, String name) {
        MASCLog.w(MASCDataService.this, "addAudioMessage greetingName:" + name + "|audioFile:" + ((audioFile != null && audioFile.exists()) ? audioFile.getPath() : "DNE") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.addAudioMessage(MASCDataService.this, MASCDataService.this, progressBar, audioFile, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), name, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The whole object is logged through toString and sent as is; fields inside it are not checked
     * here.
     */
    public void updateAudioMessage(ProgressBarListener progressBar, JSONObjectWrapper audioMessageObject) {
        MASCLog.w(MASCDataService.this, "updateAudioMessage audioMessageObject:" + ((audioMessageObject != null) ? audioMessageObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updateAudioMessage(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), audioMessageObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends the chosen message object with the session account id; which message becomes default
     * is carried inside the object.
     */
    public void setDefaultAudioMessage(ProgressBarListener progressBar, JSONObjectWrapper audioMessageObject) {
        MASCLog.w(MASCDataService.this, "setDefaultAudioMessage audioMessageObject:" + ((audioMessageObject != null) ? audioMessageObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.setDefaultAudioMessage(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), audioMessageObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Same shape as the update call; only the APIRequest method differs.
     */
    public void deleteAudioMessage(ProgressBarListener progressBar, JSONObjectWrapper audioMessageObject) {
        MASCLog.w(MASCDataService.this, "deleteAudioMessage audioMessageObject:" + ((audioMessageObject != null) ? audioMessageObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteAudioMessage(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), audioMessageObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Fetches blocked numbers; the dialog is suppressed while the security fragment is current.
     */
    public void fetchBlockedNumbers(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchBlockedNumbers showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.fetchBlockedNumbers(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The blocked number object is sent unchanged with the session account id and token pair.
     */
    public void addBlockedNumber(ProgressBarListener progressBar, JSONObjectWrapper blockedNumberObject) {
        MASCLog.w(MASCDataService.this, "addBlockedNumber blockedNumberObject:" + ((blockedNumberObject != null) ? blockedNumberObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.addBlockedNumber(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), blockedNumberObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Deletion is identified by the object passed in; nothing is removed locally.
     */
    public void deleteBlockedNumber(ProgressBarListener progressBar, JSONObjectWrapper blockedNumberObject) {
        MASCLog.w(MASCDataService.this, "deleteBlockedNumber blockedNumberObject:" + ((blockedNumberObject != null) ? blockedNumberObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteBlockedNumber(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), blockedNumberObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Update follows the same pattern as add and delete, sending the full object.
     */
    public void updateBlockedNumber(ProgressBarListener progressBar, JSONObjectWrapper blockedNumberObject) {
        MASCLog.w(MASCDataService.this, "updateBlockedNumber blockedNumberObject:" + ((blockedNumberObject != null) ? blockedNumberObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updateBlockedNumber(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), blockedNumberObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Fetches blocked email addresses; the dialog is gated by the current fragment.
     */
    public void fetchBlockedEmails(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchBlockedEmails showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.fetchBlockedEmails(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends the blocked email object unchanged with the session credentials.
     */
    public void addBlockedEmail(ProgressBarListener progressBar, JSONObjectWrapper blockedEmailObject) {
        MASCLog.w(MASCDataService.this, "addBlockedEmail blockedEmailObject:" + ((blockedEmailObject != null) ? blockedEmailObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.addBlockedEmail(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), blockedEmailObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Deletes by the object passed in; the listener sees the outcome through onResponseProcessed.
     */
    public void deleteBlockedEmail(ProgressBarListener progressBar, JSONObjectWrapper blockedEmailObject) {
        MASCLog.w(MASCDataService.this, "deleteBlockedEmail blockedEmailObject:" + ((blockedEmailObject != null) ? blockedEmailObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteBlockedEmail(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), blockedEmailObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Fetches availability entries; the dialog is gated by the current fragment.
     */
    public void fetchAvailability(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchAvailability showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.fetchAvailability(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The availability object is logged in full and sent with the session account id.
     */
    public void addAvailability(ProgressBarListener progressBar, JSONObjectWrapper availabilityObject) {
        MASCLog.w(MASCDataService.this, "addAvailability availabilityObject:" + ((availabilityObject != null) ? availabilityObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.addAvailability(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), availabilityObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Update sends the full object, the same as add.
     */
    public void updateAvailability(ProgressBarListener progressBar, JSONObjectWrapper availabilityObject) {
        MASCLog.w(MASCDataService.this, "updateAvailability availabilityObject:" + ((availabilityObject != null) ? availabilityObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updateAvailability(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), availabilityObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Toggles by numeric id rather than by object; the id is logged and passed through unchanged.
     */
    public void toggleAvailability(ProgressBarListener progressBar, long availabilityId) {
        MASCLog.w(MASCDataService.this, "toggleAvailability availabilityId:" + availabilityId + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.toggleAvailability(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), availabilityId, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Deletes by object; apart from the APIRequest method it is the same as update.
     */
    public void deleteAvailability(ProgressBarListener progressBar, JSONObjectWrapper availabilityObject) {
        MASCLog.w(MASCDataService.this, "deleteAvailability availabilityObject:" + ((availabilityObject != null) ? availabilityObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteAvailability(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), availabilityObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Unlike fetchAvailability, showProgressDialog is passed through without the security fragment
     * check, so a dialog can appear over the security screen if requested.
     */
    public void fetchAccountAvailability(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchAccountAvailability showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.fetchAccountAvailability(MASCDataService.this, MASCDataService.this, progressBar, showProgressDialog, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The mute flag is sent as given with the session account id; the dialog flag is not gated.
     */
    public void toggleAccountAvailability(ProgressBarListener progressBar, boolean showProgressDialog, boolean mute) {
        MASCLog.w(MASCDataService.this, "toggleAccountAvailability showProgressDialog:" + showProgressDialog + "|isSwitched:" + mute + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.toggleAccountAvailability(MASCDataService.this, MASCDataService.this, progressBar, showProgressDialog, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), mute, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Fetches statistics; the dialog is gated by the current fragment.
     */
    public void fetchStatistics(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchStatistics showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.fetchStatistics(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends the notification settings object unchanged with the session account id.
     */
    public void updateNotification(ProgressBarListener progressBar, JSONObjectWrapper notificationObject) {
        MASCLog.w(MASCDataService.this, "updateNotification notificationObject:" + ((notificationObject != null) ? notificationObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updateNotification(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), notificationObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends only the session account id and token pair; any local cleanup after the reply is up to
     * the listener.
     */
    public void destroyData(ProgressBarListener progressBar) {
        MASCLog.w(MASCDataService.this, "destroyData");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.destroyData(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The phone number array is logged through toString and sent with the session account id.
     */
    public void cancelService(ProgressBarListener progressBar, JSONArrayWrapper phoneNumbersArray) {
        MASCLog.w(MASCDataService.this, "cancelService phoneNumbers:" + ((phoneNumbersArray != null) ? phoneNumbersArray.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.cancelService(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), phoneNumbersArray, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Rating, platform and version are passed through; the log guards a null version, and the
     * value itself goes on unchanged.
     */
    public void sendRatingReviewResult(ProgressBarListener progressBar, int rating, int platform, String version) {
        MASCLog.w(MASCDataService.this, "sendRatingReviewResult rating:" + rating + "|platform:" + platform + "|version:" + ((version != null) ? version : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.sendRatingReviewResult(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), rating, platform, version, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Queries the account; the dialog is gated by the current fragment.
     */
    public void queryAccount(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "queryAccount showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.queryAccount(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends the account JSON text and the optional image bytes and path with only the token pair,
     * no account id. The dialog flag is not gated, and the log prints the image length or NULL.
     */
    public void updateAccount(ProgressBarListener progressBar, boolean showProgressDialog, String accountInfoJSON, byte[] imageBytes, String imagePath) {
        MASCLog.w(MASCDataService.this, "updateAccount showProgressDialog:" + showProgressDialog + "|accountInfo" + ((accountInfoJSON != null) ? accountInfoJSON : "NULL") + "|imageDataLength:" + ((imageBytes != null) ? imageBytes.length : "NULL") + "|imageName:" + ((imagePath != null) ? imagePath : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updateAccount(MASCDataService.this, MASCDataService.this, progressBar, showProgressDialog, accountInfoJSON, imageBytes, imagePath, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends the tip flag with the session account id; the dialog flag is passed through as given.
     */
    public void updateAccountMASCTip(ProgressBarListener progressBar, boolean showProgressDialog, boolean mascTip) {
        MASCLog.w(MASCDataService.this, "updateAccountMASCTip showProgressDialog:" + showProgressDialog + "|mascTip" + mascTip + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updateAccountMASCTip(MASCDataService.this, MASCDataService.this, progressBar, showProgressDialog, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), mascTip, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Also the reload target after a refresh, both for remembered request code 505 and, off the
     * splash screen, when no code is remembered; those calls pass false, so no dialog appears
     * during the reload.
     */
    public void queryContacts(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "queryContacts showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.queryContacts(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The contact object, optional bitmap and downsizing flag go to APIRequest with the session
     * account id; the log only records whether a bitmap is present.
     */
    public void addContact(ProgressBarListener progressBar, boolean downsizeAllImages, JSONObjectWrapper contactObject, Bitmap contactImage) {
        MASCLog.w(MASCDataService.this, "addContact downsizeAllImages:" + downsizeAllImages + "|contactObject:" + ((contactObject != null) ? contactObject.toString() : "NULL") + "|imageBitmap:" + ((contactImage != null) ? "OK" : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.addContact(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), downsizeAllImages, contactObject, contactImage, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * silentUpdate is passed through as given, ahead of the account id; the log only records
     * whether a bitmap is present.
     */
    public void updateContact(ProgressBarListener progressBar, boolean silentUpdate, boolean downsizeAllImages, JSONObjectWrapper contactObject, Bitmap imageBitmap) {
        MASCLog.w(MASCDataService.this, "updateContact silentUpdate:" + silentUpdate + "|downsizeAllImages:" + downsizeAllImages + "|contactObject:" + ((contactObject != null) ? contactObject.toString() : "NULL") + "|imageBitmap:" + ((imageBitmap != null) ? "OK" : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updateContact(MASCDataService.this, MASCDataService.this, progressBar, silentUpdate, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), downsizeAllImages, contactObject, imageBitmap, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends the selected native contact ids and the importSelected flag; the log prints the list
     * size or NULL, and the list goes on unchanged.
     */
    public void importContacts(ProgressBarListener progressBar, ArrayList<Long> selectedNativeContactIds, boolean importSelected) {
        MASCLog.w(MASCDataService.this, "importContacts importSelected:" + importSelected + "|selectedNativeContactIdsSize:" + ((selectedNativeContactIds != null) ? selectedNativeContactIds.size() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.importContacts(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), selectedNativeContactIds, importSelected, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Deletes a single contact identified by the object passed in.
     */
    public void deleteContact(ProgressBarListener progressBar, JSONObjectWrapper contactObject) {
        MASCLog.w(MASCDataService.this, "deleteContact contactObject:" + ((contactObject != null) ? contactObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteContact(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), contactObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Deletes contacts matching the given entry date text; the value may be null as far as the log
     * is concerned and is passed on unchanged.
     */
    public void deleteContacts(ProgressBarListener progressBar, String matchEntryDate) {
        MASCLog.w(MASCDataService.this, "deleteContacts matchEntryDate:" + ((matchEntryDate != null) ? matchEntryDate : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteContacts(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), matchEntryDate, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Always asks for page 0 and returns nothing. This is the overload the refresh path calls with
     * false, because a boolean argument selects it over the paging version.
     */
    public void queryHub(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "queryHub showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.queryHub(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), 0, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Paging overload. It always sends true for the dialog, without the security fragment check,
     * and returns the task APIRequest creates. When offline it returns null, so callers must
     * handle null. Example: page 2 online returns the task for page 2.
     */
    public QueryHubTask queryHub(ProgressBarListener progressBar, int pageNumber) {
        MASCLog.w(MASCDataService.this, "queryHub page:" + pageNumber + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            return APIRequest.queryHub(MASCDataService.this, MASCDataService.this, progressBar, true, pageNumber, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
        return null;
    }
    /**
     * Returns the thread query task for the hub and page, or null when offline; no dialog flag is
     * sent. A 401 reply with this kind of request code skips the 401 branch in onBackendResponse.
     */
    public QueryThreadTask queryThread(ProgressBarListener progressBar, long hubId, int pageNumber) {
        MASCLog.w(MASCDataService.this, "queryThread hubId:" + hubId + "|page:" + pageNumber + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            return APIRequest.queryThread(MASCDataService.this, MASCDataService.this, progressBar, hubId, pageNumber, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
        return null;
    }
    /**
     * The account id comes from the argument instead of preferences, so a thread item can be
     * queried for an account other than the session one; the token pair still comes from the
     * session.
     */
    public void queryThreadItem(ProgressBarListener progressBar, boolean showProgressDialog, long hubId, long threadId, long accountId) {
        MASCLog.w(MASCDataService.this, "queryThreadItem showProgressDialog:" + showProgressDialog + "|hubId:" + hubId + "|threadId:" + threadId + "|accountId:" + accountId + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.queryThreadItem(MASCDataService.this, MASCDataService.this, progressBar, showProgressDialog, hubId, threadId, accountId, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * No progress bar parameter, so the shared listener is left alone; the hub id array is sent as
     * given.
     */
    public void deleteHub(JSONArrayWrapper hubIdsArray) {
        MASCLog.w(MASCDataService.this, "deleteHub hubIdsArray:" + ((hubIdsArray != null) ? hubIdsArray.toString() : "NULL") + "***");
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteHub(MASCDataService.this, MASCDataService.this, hubIdsArray, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }
    /**
     * Deletes threads within one hub; the thread id array and hub id are passed through with the
     * session credentials.
     */
    public void deleteHubThread(JSONArrayWrapper threadIdsArray, long hubId) {
        MASCLog.w(MASCDataService.this, "deleteHubThread threadIdsArray:" + ((threadIdsArray != null) ? threadIdsArray.toString() : "NULL") + "***");
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteHubThread(MASCDataService.this, MASCDataService.this, threadIdsArray, hubId, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }
    /**
     * Both numbers are passed through as given; the log substitutes NULL for missing values.
     */
    public void call(ProgressBarListener progressBar, String fromMASCNumber, String toNumber) {
        MASCLog.w(MASCDataService.this, "call from:" + ((fromMASCNumber != null) ? fromMASCNumber : "NULL") + "|to:" + ((toNumber != null) ? toNumber : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.call(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), fromMASCNumber, toNumber, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The log serialises the message through getJSONObject only when it is non-null; the message
     * object itself goes to APIRequest.
     */
    public void sendSMS(ProgressBarListener progressBar, Message message) {
        MASCLog.w(MASCDataService.this, "sendSMS message:" + ((message != null) ? message.getJSONObject().toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.sendSMS(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), message, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends one message to the given phone number array; both are logged in full.
     */
    public void sendGroupSMS(ProgressBarListener progressBar, Message message, JSONArrayWrapper phoneNumbersArray) {
        MASCLog.w(MASCDataService.this, "sendGroupSMS message:" + ((message != null) ? message.getJSONObject().toString() : "NULL") + "|phoneNumbersArray:" + ((phoneNumbersArray != null) ? phoneNumbersArray.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.sendGroupSMS(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), message, phoneNumbersArray, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }
    /**
     * Reports a hub as read; no progress bar is stored or sent.
     */
    public void readSMS(long hubId) {
        MASCLog.w(MASCDataService.this, "readSMS hubId:" + hubId + "***");
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.readSMS(MASCDataService.this, MASCDataService.this, hubId, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }
    /**
     * Same shape as sendSMS; only the APIRequest method differs.
     */
    public void sendMMS(ProgressBarListener progressBar, Message message) {
        MASCLog.w(MASCDataService.this, "sendMMS message:" + ((message != null) ? message.getJSONObject().toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.sendMMS(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), message, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The drawable, file list and message go to APIRequest together; the log records only the list
     * size.
     */
    public void sendAudio(ProgressBarListener progressBar, Drawable audioDrawable, ArrayList<File> audioFileList, Message message) {
        MASCLog.w(MASCDataService.this, "sendAudio audioFilesSize:" + ((audioFileList != null) ? audioFileList.size() : "NULL") + "|message:" + ((message != null) ? message.getJSONObject().toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.sendAudio(MASCDataService.this, MASCDataService.this, progressBar, audioDrawable, audioFileList, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), message, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Attachments and gallery ids are logged by size only; here the session account id is passed
     * after them, unlike most other calls.
     */
    public void sendMail(ProgressBarListener progressBar, Message message, ArrayList<File> attachmentsArray, ArrayList<Long> galleryArray) {
        MASCLog.w(MASCDataService.this, "sendMail message:" + ((message != null) ? message.getJSONObject().toString() : "NULL") + "|fileAttachmentsSize:" + ((attachmentsArray != null) ? attachmentsArray.size() : "NULL") + "|galleryAttachmentsSize:" + ((galleryArray != null) ? galleryArray.size() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.sendMail(MASCDataService.this, MASCDataService.this, progressBar, message, attachmentsArray, galleryArray, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The country code is sent separately from the number object; both are logged with NULL
     * fallbacks.
     */
    public void addNumber(ProgressBarListener progressBar, JSONObjectWrapper mascNumberObject, String countryCode) {
        MASCLog.w(MASCDataService.this, "addNumber mascNumberObject:" + ((mascNumberObject != null) ? mascNumberObject.toString() : "NULL") + "|countryCode:" + ((countryCode != null) ? countryCode : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.addNumber(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), mascNumberObject, countryCode, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }
    /**
     * A null instance is replaced by an empty JSONObjectWrapper so the request still goes out. A
     * non-null one is converted twice, once for the log and once for the request. The dialog flag
     * is passed through as given.
     */
    public void updateNumberActive(ProgressBarListener progressBar, boolean showProgressDialog, MASCNumber mascNumberInstance) {
        MASCLog.w(MASCDataService.this, "updateNumberActive showProgressDialog:" + showProgressDialog + "|mascNumberInstance:" + ((mascNumberInstance != null) ? mascNumberInstance.getJSONObjectWrapper(MASCDataService.this).toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updateNumberActive(MASCDataService.this, MASCDataService.this, progressBar, showProgressDialog, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), ((mascNumberInstance != null) ? mascNumberInstance.getJSONObjectWrapper(MASCDataService.this) : new JSONObjectWrapper()), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }
    /**
     * There is no null substitute here: when online, mascNumberInstance must be non-null because
     * it is converted for the request.
     */
    public void updateNumber(ProgressBarListener progressBar, MASCNumber mascNumberInstance) {
        MASCLog.w(MASCDataService.this, "updateNumber mascNumberInstance:" + ((mascNumberInstance != null) ? mascNumberInstance.getJSONObjectWrapper(MASCDataService.this).toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.updateNumber(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), mascNumberInstance.getJSONObjectWrapper(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }
    /**
     * Sends the object and token pair only; no session account id is added.
     */
    public void deleteNumber(ProgressBarListener progressBar, JSONObjectWrapper deleteNumberObject) {
        MASCLog.w(MASCDataService.this, "deleteNumber deleteNumberObject:" + ((deleteNumberObject != null) ? deleteNumberObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteNumber(MASCDataService.this, MASCDataService.this, progressBar, deleteNumberObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Adds the given email address for the session account.
     */
    public void addMASCEmailAddress(ProgressBarListener progressBar, String emailAddress) {
        MASCLog.w(MASCDataService.this, "addMASCEmailAddress emailAddress:" + ((emailAddress != null) ? emailAddress : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.addMASCEmailAddress(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), emailAddress, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Sends the old address object and the new address together, so the change happens in one
     * request.
     */
    public void changeMASCEmailAddress(ProgressBarListener progressBar, JSONObjectWrapper oldMascEmailAddressObject, String newEmailAddress) {
        MASCLog.w(MASCDataService.this, "changeMASCEmailAddress oldMascEmailAddressObject:" + ((oldMascEmailAddressObject != null) ? oldMascEmailAddressObject.toString() : "NULL") + "|newEmailAddress:" + ((newEmailAddress != null) ? newEmailAddress : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.changeMASCEmailAddress(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), oldMascEmailAddressObject, newEmailAddress, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Deletes the address identified by the object passed in.
     */
    public void deleteMASCEmailAddress(ProgressBarListener progressBar, JSONObjectWrapper emailAddressObject) {
        MASCLog.w(MASCDataService.this, "deleteMASCEmailAddress emailAddressObject:" + ((emailAddressObject != null) ? emailAddressObject.toString() : "NULL") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteMASCEmailAddress(MASCDataService.this, MASCDataService.this, progressBar, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), emailAddressObject, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Checks a user name for availability; the session account id is passed after the name.
     */
    public void checkAvailableEmailAddress(ProgressBarListener progressBar, String emailUsername) {
        MASCLog.w(MASCDataService.this, "checkAvailableEmailAddress emailUsername:" + emailUsername + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.checkAvailableEmailAddress(MASCDataService.this, MASCDataService.this, progressBar, emailUsername, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Fetches gallery items; the dialog is gated by the current fragment.
     */
    public void fetchGallery(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchGallery showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplication()).getFragment();
            APIRequest.fetchGallery(MASCDataService.this, MASCDataService.this, progressBar, (showProgressDialog && !(fragment instanceof AppLaunchSecurityFragment)), SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The log prints DNE for a null or missing file, but the file goes to APIRequest as given; the
     * dialog flag is not gated.
     */
    public void uploadGallery(ProgressBarListener progressBar, boolean showProgressDialog, File file) {
        MASCLog.w(MASCDataService.this, "uploadGallery showProgressDialog:" + showProgressDialog + "|imageFile:" + ((file != null && file.exists()) ? file.getPath() : "DNE") + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.uploadGallery(MASCDataService.this, MASCDataService.this, progressBar, showProgressDialog, file, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * No progress bar is involved, so the shared listener stays as it was; the item array is sent
     * unchanged.
     */
    public void deleteGalleryImage(JSONArrayWrapper galleryItems) {
        MASCLog.w(MASCDataService.this, "deleteGalleryImage galleryItems:" + ((galleryItems != null) ? galleryItems.toString() : "NULL") + "***");
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.deleteGalleryImage(MASCDataService.this, MASCDataService.this, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), galleryItems, SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * The dialog flag is passed through without the security fragment check.
     */
    public void fetchOperator(ProgressBarListener progressBar, boolean showProgressDialog) {
        MASCLog.w(MASCDataService.this, "fetchOperator showProgressDialog:" + showProgressDialog + "***");
        this.progressBarListener = progressBar;
        if (HardwareUtility.isInternetAvailable(MASCDataService.this)) {
            APIRequest.fetchOperator(MASCDataService.this, MASCDataService.this, progressBar, showProgressDialog, SharedPreferencesWrapper.getSessionAccountId(MASCDataService.this), SharedPreferencesWrapper.getSessionTokenType(MASCDataService.this), SharedPreferencesWrapper.getSessionAccessToken(MASCDataService.this));
        }
    }

    /**
     * Single callback for every request this service sends. The request code selects the handling,
     * and the raw text is what the listener receives.
     */
    @Override
    public void onBackendResponse(int requestCode, String response) {
        // Prints the raw body except for refresh-token replies, whose body is replaced by [hidden]
        // so tokens stay out of the log; the result log below does the same.
        MASCLog.e(MASCDataService.this, "onBackendResponse requestCode:" + requestCode + "|response:" + ((response != null) ? ((requestCode != Constants.API_REFRESH_TOKEN) ? response : "[hidden]") : "NULL") + "***");
        // A null response only raises a toast asking the user to check the connection; no listener
        // method is called, so a waiting screen gets no result.
        if (response == null) {
            ViewUtility.showToast(MASCDataService.this, getString(R.string.an_error_has_occured_check_internet_string), showToast);
        } else if (response.trim().contentEquals("null")) {
            ViewUtility.showToast(MASCDataService.this, "Null API response received.", showToast);
        } else {
            try {
                JSONObjectWrapper response_object = new JSONObjectWrapper();
                // Empty or whitespace-only text is not parsed; the empty wrapper created above is
                // kept, so the status getters run on an empty object.
                if (FormatUtility.isValidTrim(response)) {
                    response_object = new JSONObjectWrapper(response.trim());
                }
                // Status code, message, error and result come from the envelope through
                // APIResponse; badly formed text throws and ends in the JSONException handler.
                int status_code = APIResponse.getStatusCode(response_object);
                String statusmessage = APIResponse.getStatusMessage(response_object);
                String error = APIResponse.getError(response_object);
                String result = APIResponse.getResult(response_object);
                MASCLog.w(MASCDataService.this, "onBackendResponse requestCode:" + requestCode + "|statusCode:" + status_code + "|reason:" + statusmessage + "|error:" + error + "***");
                MASCLog.w(MASCDataService.this, "onBackendResponse requestCode:" + requestCode + "|result:" + ((requestCode != Constants.API_REFRESH_TOKEN) ? result : "[hidden]") + "***");
                // The current fragment is fetched only for the log line that follows, which prints
                // its class name or NULL.
                MASCBaseFragment fragment = (MASCBaseFragment) ((MascApplication) getApplicationContext()).getFragment();
                MASCLog.w(MASCDataService.this, "onBackendResponse requestCode:" + requestCode + "|lastRequestCode:" + lastRequestCode + "|listener:" + ((listener != null) ? "OK" : "NULL") + "|fragment:" + ((fragment != null) ? fragment.getClass().getName() : "NULL") + "***");
                // A 401 is handled here for every request except sign-in and hub-thread queries,
                // which fall to the generic branch. A 401 on the refresh call itself also lands
                // here. Example: a contacts query with status 401, a listener set and an empty
                // error stores that code in lastRequestCode, then onResponseProcessed still fires.
                if ((status_code == 401) && (requestCode != Constants.API_SIGN_IN) && (requestCode != Constants.API_QUERY_HUB_THREAD)) {
                    // With a listener and an error FormatUtility.isValid accepts, the error is
                    // reported and lastRequestCode is left alone; otherwise the code is remembered
                    // so the next successful refresh reloads.
                    if ((listener != null) && FormatUtility.isValid(error)) {
                        listener.onResponseError(error, statusmessage);
                    } else {
                        lastRequestCode = requestCode;
                    }
                    // The listener receives the raw response even on a 401, after any
                    // onResponseError, so screens can see both calls for one reply.
                    if (listener != null) {
                        listener.onResponseProcessed(requestCode, response);
                    }
                } else if (requestCode == Constants.API_REFRESH_TOKEN) {
                    // Success needs status 200 and APIResponse.parseToken returning true for the
                    // result text; either failing goes to onRefreshTokenFailed.
                    if ((status_code == 200) && APIResponse.parseToken(MASCDataService.this, result)) {
                        // After the token parse succeeds, it registers with the Azure
                        // NotificationsManager again using the given sender id string and
                        // AzureHandler as the handler class.
                        NotificationsManager.handleNotifications(MASCDataService.this, "YOUR_SENDER_ID", AzureHandler.class);
                        // With a remembered code, that code picks the reload: 505 reloads
                        // contacts, and any other value reloads the hub at page 0, both without a
                        // dialog and using the last stored progressBarListener.
                        if (lastRequestCode != -1) {
                            if (lastRequestCode != 505) {
                                queryHub(progressBarListener, false);
                            } else {
                                queryContacts(progressBarListener, false);
                            }
                        } else {
                            // With no remembered code, the current activity decides: on
                            // SplashActivity the states list is fetched again with the saved
                            // spinner, and anywhere else contacts are reloaded.
                            if (((MascApplication) getApplicationContext()).getMASCBaseActivity() instanceof SplashActivity) {
                                fetchStates(requestTokenSpinnerView);
                            } else {
                                queryContacts(progressBarListener, false);
                            }
                        }
                    } else {
                        // A failed refresh only notifies the listener; with no listener it leaves
                        // no trace beyond the log.
                        if (listener != null) {
                            listener.onRefreshTokenFailed();
                        }
                    }
                } else {
                    // All other replies, including non-401 errors and any reply for sign-in or
                    // hub-thread queries, go straight to the listener as raw text; status handling
                    // is left to it.
                    if (listener != null) {
                        listener.onResponseProcessed(requestCode, response);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is printed to a log in the app's Downloads folder, and the
                // listener is not notified.
                MASCLog.print(MASCDataService.this, e, Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS));
            } catch (Exception e) {
                // Also catches anything thrown by the listener callbacks, which run inside this
                // try block, so a failing screen handler is logged rather than crashing the
                // callback.
                MASCLog.print(MASCDataService.this, e, Utilities.getAppFolder(this, Environment.DIRECTORY_DOWNLOADS));
            }
        }
    }


    /**
     * Binder given to clients; getService returns this running instance, so clients call the
     * request methods and register their listener directly on it.
     */
    public class LocalBinder extends Binder {
        public MASCDataService getService() {
            return (MASCDataService.this);
        }
    }
}
