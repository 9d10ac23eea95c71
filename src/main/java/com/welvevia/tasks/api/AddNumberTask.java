/*
 * Asks the backend to attach a phone number to an account. The caller passes the number as JSON
 * text, and the response string goes to an APIListener under API_NUMBER_ADD. doInBackgroundMethod
 * parses the optional number object, wraps it with fixed and caller values in a request body, and
 * sends it with an authorization header built from the last two params.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class AddNumberTask extends MASCBaseTask
{
	private APIListener listener;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public AddNumberTask(Context context, APIListener listener, ProgressBarListener progressBarListener)
	{
		super(context, progressBarListener, Constants.API_NUMBER_ADD);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Five positional params are expected in this order: account id, number JSON, country
		// code, credential scope, credential.
		String accountId       = params[0];
		String did             = params[1];
		String countryCode     = params[2];
		String credentialScope = params[3];
		String credential      = params[4];

		try
		{
			// Create JSON Object for request
			JSONObjectWrapper didObject = null;

			// The literal text "null" is treated like a missing value, so didObject stays null
			// instead of being parsed.
			if(did != null && did.contentEquals("null"))
			{
				// Skip
			}
			else if(FormatUtility.isValidTrim(did))
			{
				// Only text that passes isValidTrim is parsed, and it is trimmed first. A parse
				// failure ends in the catch block, which makes the method return null.
				didObject = new JSONObjectWrapper(did.trim());
			}

			// Create JSON Object for request
			JSONObjectWrapper addNumberRequest = new JSONObjectWrapper();
			// The user id is always sent as 0. Only the account id comes from the caller.
			addNumberRequest.put("userID", 0);
			addNumberRequest.put("accountID", Integer.valueOf(accountId));
			// When the number was skipped or invalid, the null didObject is put here as is.
			addNumberRequest.put("did", didObject);
			addNumberRequest.put("countryCode", countryCode);
			
			String restUrl = "https://api-backend.example/v2/account/" + accountId + "/did";

			HttpUtility connection = new HttpUtility(addNumberRequest);
			connection.setAuthorization(credentialScope + " " + credential);
			
			return connection.connect(context, restUrl, false);
		}
		catch(JSONException ex)
		{
			MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
		}

		// Null reaches the listener after any JSONException.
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
			this.listener.onBackendResponse(Constants.API_NUMBER_ADD, result);
		}
	}
}
