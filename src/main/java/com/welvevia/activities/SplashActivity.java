/*
 * Decides where the app goes after launch: a stored active session opens the main screen,
 * otherwise cached configuration (states, timezones, terms, privacy policy) is topped up from the
 * data service before the login or landing page opens. init runs once, started by whichever comes
 * first of the data service start callback or a 2.5 second delayed post from onPostCreate, and the
 * initCalled flag makes the later call return. Fetching is a sequential chain: each step either
 * issues a request, whose answer arrives in onResponseProcessed and resumes the chain, or moves
 * straight to the next step when its data is cached or no request can be made. After the last
 * step, once all four lists are valid, nextMove picks the next screen.
 */
package com.welvevia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.welvevia.MASCBaseActivity;
import com.welvevia.MASCDataService;
import com.welvevia.MascApplication;
import com.welvevia.R;
import com.welvevia.dialogfragments.CustomModalFragment;
import com.welvevia.wrappers.APIResponse;
import com.welvevia.wrappers.Badge;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import org.json.JSONException;

//
//	SplashActivity
//
//	extends MASCBaseActivity
//
//	implements MASCDataServiceListener, AlertDialogListener
//
public class SplashActivity extends MASCBaseActivity
implements MASCDataService.MASCDataServiceListener, AlertDialogListener {
	
	//--------------------------------------------------------------------------------
	//
	//	Private static final constants
	//

	//
	//	SplashActivity alertbox IDs
	//
	private static final int ID_ALERTBOX_SHOULD_EXIT = 250;
	/**
	 * Request code of the error dialog shown when a token refresh fails; a positive click on it
	 * finishes the activity.
	 */
	private static final int ID_ALERTBOX_ERROR = 255;
	/**
	 * Static but not final; nothing in this class assigns it, so it stays false and the fetches
	 * run one after another. If it were true, fetchAll would issue all four requests at once and
	 * the fetch steps would not chain to the next one.
	 */
	private static boolean FETCH_PARALLEL = false;

	//--------------------------------------------------------------------------------
	//
	//	Private variables
	//
	private boolean initCalled = false;
	/**
	 * Handed to every data service fetch call; it is the spinner image from the splash layout.
	 */
	private ImageView spinnerView;

	//--------------------------------------------------------------------------------
	//
	//	Protected method implementation
	//
	
	@Override
	protected void sendGoogleAnalyticsTracker() {
		Functions.sendGoogleAnalyticsTracker(this);
	}
	
	//	Data service notifies this activity of service initialization complete
	@Override
	protected void dataServiceStarted() {
		//	Give data service activity callback
		if (((MascApplication) getApplication()).getDataService() != null) {
			((MascApplication) getApplication()).getDataService().setMASCDataServiceListener(this, true);
		}
		// The listener is registered before init so that responses to any fetch init starts are
		// delivered here. If the delayed post already ran init, this call returns at the
		// initCalled check.
		init();
	}
	
    //--------------------------------------------------------------------------------
    //
    //	Android callbacks
    //
    
	//	activity oncreate
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Builds the splash view and keeps the spinner for fetch calls. The no-title request comes
		// before setContentView, as the window requires. On every creation it then stores
		// preference version 37, stores the current time as the first rating review timestamp and
		// cancels notification 99.
		super.onCreate(savedInstanceState);

		//	Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		//	Set the view
		View view = View.inflate(this,R.layout.splash,null);
		
		//	Get controls
		spinnerView = (ImageView) view.findViewById(R.id.splashSpinner);

		//	Set up the layout view
		this.setContentView(view);
		
		//	Set the preference version
		SharedPreferencesWrapper.setPreferenceVersion(this,37);

		//	Set timestamp
		SharedPreferencesWrapper.setFirstRatingReviewTimestamp(this,System.currentTimeMillis());

		//	Cancel notification
		NotificationMessage.cancel(this,99);
	}
	
	//	activity onstart
	@Override
	protected void onStart() {
		// On every start the launcher badge is refreshed to the count of unread items.
		super.onStart();
		
		//	Set the number of badge
		Badge.setBadge(this,Functions.countAllUnreadItems(this));
		
	}

	//	activity onpostcreate
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		//	Delete old cached files
		String resultString = Utilities.deleteOldCachedFiles(this.getCacheDir(),30);
		// The string returned by the cache cleanup is only logged; nothing else reads it.
		MASCLog.e(this,"DeleteCachedFiles resultString:" + resultString + "#######");
		
		// Second route into init: 2500 ms after onPostCreate it runs even if dataServiceStarted
		// has not fired, and whichever call comes second returns at the initCalled check.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				init();
			}

		}, 2500L);
	}

    private void init() {
    	MASCLog.w(this,"init initCalled:" + initCalled + "***");
    	
    	//	Dont call more than once
    	if (initCalled) {
    		return;
    	}
    	// Set before any branching so that a later call cannot start a second fetch chain or open
    	// a second screen.
    	initCalled = true;
    	
    	//	Determine next move based on session status
    	if (Functions.isSessionActive(this) && (SharedPreferencesWrapper.getSessionAccountId(this) > 0)) {
    		
    		((MascApplication) getApplication()).setFreshLogin(true);
    		
    		//	Show main
    		this.showMain();
    	} else {
    		//	Fetch all config settings
    		if ((HardwareUtility.isInternetAvailable(this)) && (FETCH_PARALLEL)) {
    			// Not reached while FETCH_PARALLEL is false.
    			this.fetchAll();
    		} else {
	    		if (((HardwareUtility.isInternetAvailable(this)) && (!FETCH_PARALLEL))) {
	    			// Starts the sequential chain: states, then timezones, then terms, then
	    			// policy.
	    			this.fetchStates();
	    		} else {
	    			// With no internet, fetching is skipped and the stored first-login flag alone
	    			// picks the next page.
	    			this.determineNextPageIfSessionNotActive();
	    		}
    		}
    		
    	}
    }
	
    //	Determine next best page for when going from splash to home
    private void determineNextPageIfSessionNotActive() {
    	boolean isAppLoggedInFirstTime = SharedPreferencesWrapper.isAppLoggedInFirstTime(this);
    	MASCLog.w(this,"determineNextPageIfSessionNotActive isAppLoggedInFirstTime:" + isAppLoggedInFirstTime + "***");
    	
		// When the flag is set the login page opens, otherwise the landing page. Both paths finish
		// the splash, so Back from the next screen does not return here.
		if (isAppLoggedInFirstTime) {
    		this.showLoginPage();
    	} else {
    		this.showLandingPage();
		}	    	
    }
        
    private void showLandingPage() {
    	MASCLog.w(this,"showLandingPage");

    	//	Start the Landing Page
    	Intent intent = new Intent(this,LandingPageActivity.class);
    	this.startActivity(intent);
    	this.finish();
    }

    private void showLoginPage() {
    	MASCLog.w(this,"showLoginPage");

    	//	Start the login page
    	Intent intent = new Intent(this,LoginActivity.class);
    	this.startActivity(intent);
    	this.finish();
    }
    
    private void showMain() {
    	String intentExtra = "";
    	
    	//	Extras to see if started from a notification
    	Bundle extras = getIntent().getExtras();
    	// A notification can start this activity with a notificationIntentExtra string. A
    	// non-empty value is forwarded unchanged to MainActivity; an empty or missing one adds no
    	// extra.
    	if (extras != null) {
	        if (extras.containsKey("notificationIntentExtra")) {
	        	intentExtra = extras.getString("notificationIntentExtra","");
	        }
    	}
    	
    	MASCLog.w(this,"showMain intentExtra:" + intentExtra + "***");

    	//	Start the main
    	Intent intent = new Intent(this,MainActivity.class);
        if (intentExtra.contentEquals("") == false) {
        	intent.putExtra("notificationIntentExtra",intentExtra);
        }
        this.startActivity(intent);
        this.finish();
    }
        
    private void nextMove() {
    	//	Show the main page if an account id is stored
    	boolean isLoggedIn = (SharedPreferencesWrapper.getSessionAccountId(this) != -1);
    	// Any stored id other than -1 counts as logged in here, while init requires an id above
    	// zero; for example, a stored 0 opens MainActivity from this method.
    	if (isLoggedIn) {
    		this.showMain();
    	} else {
    		this.determineNextPageIfSessionNotActive();
    	}
    }
    
    private void fetchAll() {
    	MASCLog.w(this,"fetchAll");

    	//	Fetch config
    	this.fetchStates();
    	this.fetchTimezones();
    	this.fetchTerms();
    	this.fetchPolicy();
    }
    
    private boolean isFetchedAll() {
        //	Read preferences
    	JSONArrayWrapper states = SharedPreferencesWrapper.getStates(this);
    	JSONArrayWrapper timezones = SharedPreferencesWrapper.getTimezones(this);
    	JSONArrayWrapper terms = SharedPreferencesWrapper.getContentTerms(this);
    	JSONArrayWrapper policy = SharedPreferencesWrapper.getContentPrivacyPolicy(this);

    	//	Check validity
        boolean isFetchedAll = JSONArrayWrapper.isValid(states);
        // Starts from the states check and clears the flag if any of the other three lists is
        // invalid, so the result is true only when all four are valid.
        if (JSONArrayWrapper.isValid(timezones) == false) 	isFetchedAll = false;
        if (JSONArrayWrapper.isValid(terms) == false) 		isFetchedAll = false;
        if (JSONArrayWrapper.isValid(policy) == false) 		isFetchedAll = false;
        MASCLog.w(this,"isFetchedAll isFetchedAll:" + isFetchedAll + "***");
        MASCLog.w(this,"isFetchedAll states:" + (states != null ? states.toString() : "NULL") + "***");
        MASCLog.w(this,"isFetchedAll timezones:" + (timezones != null ? timezones.toString() : "NULL") + "***");
        MASCLog.w(this,"isFetchedAll terms:" + (terms != null ? terms.toString() : "NULL") + "***");
        MASCLog.w(this,"isFetchedAll policy:" + (policy != null ? policy.toString() : "NULL") + "***");
        MASCLog.w(this,"isFetchedAll isFetchedAll:" + isFetchedAll + "***");
        return isFetchedAll;
    }
    
    private void fetchStates() {
        //	Read preferences
    	JSONArrayWrapper states = SharedPreferencesWrapper.getStates(this);
    	MASCLog.w(this,"fetchStates states:" + (states != null ? states.toString() : "NULL") + "***");
    	// A request is made only when the cached list is invalid, the data service exists and
    	// internet is up; otherwise the chain moves on to timezones at once. When a request is
    	// made, onResponseProcessed continues the chain.
    	if ((JSONArrayWrapper.isValid(states) == false) && (((MascApplication) getApplication()).getDataService() != null) && (HardwareUtility.isInternetAvailable(this))) {
    		((MascApplication) getApplication()).getDataService().fetchStates(spinnerView);
    	} else {
    		if (FETCH_PARALLEL == false) {
    			this.fetchTimezones();
    		}
    	}
    	
    }

    private void fetchTimezones() {
        //	Read preferences
    	JSONArrayWrapper timezones = SharedPreferencesWrapper.getTimezones(this);
    	MASCLog.w(this,"fetchTimezones timezones:" + (timezones != null ? timezones.toString() : "NULL") + "***");
    	// Same rule as fetchStates, continuing to terms.
    	if ((JSONArrayWrapper.isValid(timezones) == false) && (((MascApplication) getApplication()).getDataService() != null) && (HardwareUtility.isInternetAvailable(this))) {
    		((MascApplication) getApplication()).getDataService().fetchTimezones(spinnerView);
    	} else {
    		if (FETCH_PARALLEL == false) {
    			this.fetchTerms();
    		}
    	}
    }
    
    private void fetchTerms() {
        //	Read preferences
    	JSONArrayWrapper terms = SharedPreferencesWrapper.getContentTerms(this);
    	MASCLog.w(this,"fetchTerms terms:" + (terms != null ? terms.toString() : "NULL") + "***");
    	// Terms are requested as content with code AccntAgree; the response handler tells terms
    	// from policy by that code.
    	if ((JSONArrayWrapper.isValid(terms) == false) && (((MascApplication) getApplication()).getDataService() != null) && (HardwareUtility.isInternetAvailable(this))) {
    		((MascApplication) getApplication()).getDataService().fetchContent(spinnerView, "AccntAgree");
    	} else {
    		if (FETCH_PARALLEL == false) {
    			this.fetchPolicy();
    		}
    	}
    }
    
    private void fetchPolicy() {
        //	Read preferences
    	JSONArrayWrapper policy = SharedPreferencesWrapper.getContentPrivacyPolicy(this);
    	MASCLog.w(this,"fetchPolicy policy:" + (policy != null ? policy.toString() : "NULL") + "***");
    	// Last step: when nothing needs requesting, the next screen opens only if all four lists
    	// are valid. For example, with no internet and no cached timezones, isFetchedAll is false
    	// and no screen is started from here.
    	if ((JSONArrayWrapper.isValid(policy) == false) && (((MascApplication) getApplication()).getDataService() != null) && (HardwareUtility.isInternetAvailable(this))) {
    		((MascApplication) getApplication()).getDataService().fetchContent(spinnerView, "Policy");
    	} else {
    		if (isFetchedAll()) {
    			this.nextMove();
    		}
    	}
    	
    }
    
	@Override
	public void onRefreshTokenFailed() {
		MASCLog.w(this,"onRefreshTokenFailed");
		// The dialog uses ID_ALERTBOX_ERROR, so its OK button finishes the splash.
		CustomModalFragment.show(this,this.getString(R.string.error_string),this.getString(R.string.connection_failed_or_timed_out_string),ID_ALERTBOX_ERROR,this.getString(R.string.ok_string),null);
	}
    
	@Override
	public void onResponseError(String error, String reason) {
		MASCLog.w(this,"onResponseError error:" + (error == null ? "NULL" : error) + "|reason:" + (reason != null ? reason : "NULL") + "***");
		// Blank reasons are ignored. For a non-blank reason, the toast call receives as its flag
		// whether getTopActivitiesStarted is above zero.
		if (FormatUtility.isValidTrim(reason)) {
			ViewUtility.showToast(this,reason,((MascApplication) getApplication()).getTopActivitiesStarted() > 0);
		}		
	}

	@Override
	public void onResponseProcessed(int operation, String response) {
		MASCLog.e(this,"onResponseProcessed requestCode:" + operation + "|response:" + (response != null ? response : "NULL") + "***");

		try {
			JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
			// A blank or null response leaves an empty wrapper, so the APIResponse getters below
			// read from an empty object instead of parsing.
			if (FormatUtility.isValidTrim(response)) {
				jsonObjectWrapper = new JSONObjectWrapper(response.trim()); 
			}

			//	Decompose response
			//	Status code	(use when getting APIResponse)
			int statusCode = APIResponse.getStatusCode(jsonObjectWrapper);

			//	Status message
			String reason = APIResponse.getStatusMessage(jsonObjectWrapper);
			
			//	The error
			String error = APIResponse.getError(jsonObjectWrapper);
			
			//	Result (if method provides string simple) (use when method has JSONArray, JSONObject, or string)
			String result = APIResponse.getResult(jsonObjectWrapper);
			String resultSimple = APIResponse.getResultSimple(jsonObjectWrapper);
			String resultSpecial = APIResponse.getResultSpecial(jsonObjectWrapper);
			
			//	Return object (if coder provided use when method has JSONObject)
			JSONObjectWrapper returnObject = APIResponse.getReturnObject(jsonObjectWrapper);
			String returnString = APIResponse.getReturnString(jsonObjectWrapper);
			
			//	Return value (if coder provided use when method has string of long or boolean)
			long returnLong = APIResponse.getReturnLong(jsonObjectWrapper);
			boolean returnBoolean = APIResponse.getReturnBoolean(jsonObjectWrapper);
			MASCLog.w(this,"onResponseProcessed statusCode:" + statusCode + "|reason:" + reason + "|error:" + error + "***");
			MASCLog.w(this,"onResponseProcessed result:" + result + "***");
			MASCLog.w(this,"onResponseProcessed resultSimple:" + resultSimple + "***");
			MASCLog.w(this,"onResponseProcessed resultSpecial:" + resultSpecial + "***");
			MASCLog.w(this,"onResponseProcessed returnObject:" + (returnObject != null ? returnObject.toString() : "NULL") + "|returnString:" + returnString + "|returnLong:" + returnLong + "|returnBoolean:" + returnBoolean + "***");

			// Each fetch case saves its data only on status 200 with a non-blank payload. It then
			// calls nextMove when everything is cached, or else calls the next fetch step, so a
			// failed response still advances the chain and leaves that list unsaved.
			switch (operation) {
				
			//	States
			case Constants.API_FETCH_STATES: {
				if ((statusCode == 200) && FormatUtility.isValidTrim(result)) {
					//	Save it to SharedPreferences
					SharedPreferencesWrapper.setStates(this,new JSONArrayWrapper(result.trim()));
				}
				
				if (isFetchedAll()) {
					//	Perform next move
					this.nextMove();
				} else {
					if ((FETCH_PARALLEL == false) || (isFetchedAll() == false)) {
						this.fetchTimezones();
					}
				}
				
				//	It is ok to not have error
				break;
			}

			//	Timezones
			case Constants.API_FETCH_TIMEZONES: {
				if ((statusCode == 200) && FormatUtility.isValidTrim(result)) {
					//	Save it to SharedPreferences
					SharedPreferencesWrapper.setTimezones(this,new JSONArrayWrapper(result.trim()));
				}
							
				if (isFetchedAll()) {
					//	Perform next move
					this.nextMove();
				} else {
					if ((FETCH_PARALLEL == false) || (isFetchedAll() == false)) {
						this.fetchTerms();
					}
				}
				
				//	It is ok to not have error
				break;
			}
			
			//	Content (terms or policy)
			case Constants.API_FETCH_CONTENT: {
				if (statusCode == 200) {
					JSONArrayWrapper contents = new JSONArrayWrapper();
					// Content arrives as a JSON array in resultSimple; a blank value leaves an
					// empty array, so the loop does nothing.
					if (FormatUtility.isValidTrim(resultSimple)) {
						contents = new JSONArrayWrapper(resultSimple.trim());
					}

					MASCLog.w(this,"Content contentsLength:" + (contents != null ? contents.length() : "NULL") + "|contents:" + (contents != null ? contents.toString() : "NULL") + "***");

					//	Loop through contents
					for (int index = 0; index < contents.length(); index++) {
						JSONObjectWrapper jsonObjectWrapperTemp = contents.getJSONObjectWrapper(index);
						// The first element whose code is AccntAgree marks the array as terms. It
						// is stored as terms with the cached policy kept, and the chain then goes
						// on to policy. The break leaves the loop, not the switch.
						if (jsonObjectWrapperTemp.get("code","").contentEquals("AccntAgree")) {
							//	Save it to SharedPreferences
							SharedPreferencesWrapper.setContent(this,contents,SharedPreferencesWrapper.getContentPrivacyPolicy(this));
							
							if (isFetchedAll()) {
								//	Perform next move
								this.nextMove();
							} else {
								if ((FETCH_PARALLEL == false) || (isFetchedAll() == false)) {
									this.fetchPolicy();
								}
							}
							break;
						} else if (jsonObjectWrapperTemp.get("code","").contentEquals("Policy")) {
							//	Save it to SharedPreferences
							SharedPreferencesWrapper.setContent(this,SharedPreferencesWrapper.getContentTerms(this),contents);
							
							// A Policy array is stored with the cached terms kept; as this is the
							// last step, it only moves on when all four lists are valid.
							if (isFetchedAll()) {
								//	Perform next move
								this.nextMove();
							}
							break;
						}
					}
				}

				//	It is ok to not have error
				break;
			}
			}
		} catch (JSONException e) {
			// A malformed response or payload ends handling of this response after logging, so the
			// chain is not advanced for it.
			MASCLog.print(this,e);
		}
	}

	@Override
	public void onAlertboxPositiveButtonClick(int requestCode, Object data) {
		// Both known dialogs finish the activity on their positive button; other request codes are
		// ignored.
		switch (requestCode) {
		//	Alert box about force exit to android platform
		case ID_ALERTBOX_SHOULD_EXIT: {
			this.finish();
			break;
		}
		case ID_ALERTBOX_ERROR: {
			this.finish();
			break;
		}
		}
	}

	@Override
	public void onAlertboxNegativeButtonClick(int requestCode, Object data) {
	}
	
	@Override
	public void onAlertboxNeutralButtonClick(int requestCode, Object data) {
	}

	@Override
	public void onAlertboxMultiChoiceClick(int requestCode, int itemIndex, boolean itemChecked, Object data) {
	}
	
	/**
	 * Left empty, so Back does nothing while the splash is shown.
	 */
	@Override
	public void onBackPressed() {
		//	Dont allow back button
	}
	
}
