/*
 * Sends an account cancellation request to the backend, optionally listing phone numbers to keep,
 * and passes the response to an APIListener under API_CANCEL_SERVICE. The numbers arrive as JSON
 * array text in the second param. This is the only task here that builds a JSON array from caller
 * input.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class CancelServiceTask extends MASCBaseTask
{
	private APIListener listener;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public CancelServiceTask(Context context, APIListener listener, ProgressBarListener progressBarListener)
	{
		super(context, progressBarListener, Constants.API_CANCEL_SERVICE);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Expects account id, phone-to-keep JSON array text, credential scope and credential, in
		// that order.
		String accountId       = params[0];
		String phoneToKeep     = params[1];
		String credentialScope = params[2];
		String credential      = params[3];

		try
		{
			// Create JSON Array for the phone numbers to keep
			JSONArrayWrapper phoneToKeepObject = null;

			// Only text that passes isValidTrim is parsed, and it is trimmed first. Otherwise
			// phoneToKeepObject stays null and the request is still sent.
			if(FormatUtility.isValidTrim(phoneToKeep))
			{
				// The text must be a JSON array, e.g. ["5551234"]. Object text or malformed text
				// goes to the catch block, and the method returns null without sending anything.
				phoneToKeepObject = new JSONArrayWrapper(phoneToKeep.trim());
			}

			// Create JSON Object for request
			JSONObjectWrapper cancleServiceRequest = new JSONObjectWrapper();
			// The body carries only this key. The account id appears in the URL path alone.
			cancleServiceRequest.put("phoneToKeep", phoneToKeepObject);
			
			String restUrl = "https://api-backend.example/v2/account/" + accountId + "/cancel";

			HttpUtility connection = new HttpUtility(cancleServiceRequest);
			connection.setAuthorization(credentialScope + " " + credential);
			
			// Uses the two-argument connect overload, unlike most tasks here, which pass false as
			// a third argument.
			return connection.connect(context, restUrl);
		}
		catch(JSONException ex)
		{
			MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
		}

		// The listener receives null after a JSON failure.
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
			this.listener.onBackendResponse(Constants.API_CANCEL_SERVICE, result);
		}
	}
}
