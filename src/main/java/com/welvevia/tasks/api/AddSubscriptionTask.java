/*
 * Registers a store purchase as a subscription for an account and returns an enriched result to
 * the listener. doInBackgroundMethod keeps the order id, store id, payload and expiry date in
 * fields while sending them. onPostExecuteMethod then merges those same four values into the
 * response JSON, so doInBackgroundMethod must run first or they are null. The merged object goes
 * to the listener under code 432, not a Constants value.
 */
package com.welvevia.tasks.api;

import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class AddSubscriptionTask extends MASCBaseTask
{
	private APIListener listener;

	/**
	 * These four values are written in the background step and read back in onPostExecuteMethod.
	 * They are the only state shared between the two.
	 */
	private String orderId;
	private String storeSid;
	private String developerPayload;
	private String expiryDate;

	/**
	 * Keys that onPostExecuteMethod adds to the listener's JSON, so the listener can match the
	 * response to the purchase it sent.
	 */
	public static final String JSON_RETURN_ORDER_ID         = "KEY_ORDER_ID";
	public static final String JSON_RETURN_STORE_SID        = "KEY_STORE_SID";
	public static final String JSON_RETURN_DEVELOPER_PAYLOAD = "KEY_DEVELOPER_PAYLOAD";
	public static final String JSON_RETURN_EXPIRY_DATE      = "KEY_EXPIRY_DATE";
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public AddSubscriptionTask(FragmentActivity activity, APIListener listener, boolean showSpinner)
	{
		// This task is built with a spinner flag and no progress listener or request code, unlike
		// the other tasks here.
		super(activity, showSpinner, null, false);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Ten positional params are expected. Index 0 is the account id; 1 to 3 are type, device
		// id and platform; 4 to 7 are the purchase fields; 8 and 9 are the credential scope and
		// the credential.
		String accountId       = params[0];
		String type            = params[1];
		String deviceId        = params[2];
		String platform        = params[3];
		this.orderId           = params[4];
		this.storeSid          = params[5];
		this.developerPayload  = params[6];
		this.expiryDate        = params[7];
		String credentialScope = params[8];
		String credential      = params[9];

		try
		{
			// Create JSON Object for request
			JSONObjectWrapper addSubscriptionRequest = new JSONObjectWrapper();

			addSubscriptionRequest.put("accountID", Integer.valueOf(accountId));
			// The type and platform must be numeric text, or Integer.valueOf throws
			// NumberFormatException, which is not caught here.
			addSubscriptionRequest.put("type", Integer.valueOf(type));
			addSubscriptionRequest.put("deviceID", deviceId);
			addSubscriptionRequest.put("platform", Integer.valueOf(platform));
			addSubscriptionRequest.put("orderId", this.orderId);
			addSubscriptionRequest.put("storeSid", this.storeSid);
			addSubscriptionRequest.put("developerPayload", this.developerPayload);
			addSubscriptionRequest.put("expiryDate", this.expiryDate);
			
			// Writes the whole request JSON to a debug log under the tag
			// AddSubscriptionRequestObject in the app's Download folder.
			DebugLog.w(this.context, Functions.getAppName(this.context), "AddSubsriptionTask requestObject:" + (addSubscriptionRequest != null ? addSubscriptionRequest.toString() : "NULL") + "***", false, false, Utilities.getAppFolder(this.context, "Download"), "AddSubscriptionRequestObject");
			
			String restUrl = "https://api-backend.example/v2/account/" + accountId + "/subscription";

			HttpUtility connection = new HttpUtility(addSubscriptionRequest);
			connection.setAuthorization(credentialScope + " " + credential);
			
			return connection.connect(this.context, restUrl, false);
		}
		catch(JSONException ex)
		{
			MASCLog.print(this.context, ex, Utilities.getAppFolder(this.context, "Download"));
		}

		return null;
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onCancelledMethod(String result)
	{
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onPostExecuteMethod(String result)
	{
		if(this.listener != null)
		{
			try
			{
				// Starts empty so the four purchase keys are still delivered when the response is
				// null or blank.
				JSONObjectWrapper verifiedPurchaseIdsJson = new JSONObjectWrapper();
				if(FormatUtility.isValidTrim(result))
				{
					// A non-blank response that is not valid JSON jumps to the catch block, and
					// then the listener is not called at all.
					verifiedPurchaseIdsJson = new JSONObjectWrapper(result.trim());
				}
				verifiedPurchaseIdsJson.put(JSON_RETURN_ORDER_ID, orderId);
				verifiedPurchaseIdsJson.put(JSON_RETURN_STORE_SID, storeSid);
				verifiedPurchaseIdsJson.put(JSON_RETURN_DEVELOPER_PAYLOAD, developerPayload);
				verifiedPurchaseIdsJson.put(JSON_RETURN_EXPIRY_DATE, expiryDate);
				
				// For a blank response, the listener receives an object holding only the four KEY_
				// entries.
				this.listener.onBackendResponse(432, verifiedPurchaseIdsJson.toString());
			}
			catch(JSONException ex)
			{
				MASCLog.print(this.context, ex, Utilities.getAppFolder(this.context, "Download"));
			}
		}
	}
}
