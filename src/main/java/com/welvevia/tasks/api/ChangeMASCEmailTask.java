/*
 * Changes the email address on an account with a PUT request and reports the response to an
 * APIListener under API_MASC_EMAIL_CHANGE. The current email arrives as JSON object text and is
 * embedded whole. The new address is sent as a plain string alongside it, with a fixed user id and
 * an empty contacts array.
 */
package com.welvevia.tasks.api;

import android.content.Context;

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

public class ChangeMASCEmailTask extends MASCBaseTask
{
	private APIListener listener;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public ChangeMASCEmailTask(Context context, APIListener listener, ProgressBarListener progressBarListener)
	{
		super(context, progressBarListener, Constants.API_MASC_EMAIL_CHANGE);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Order: account id, current-email JSON text, new email, credential scope, credential.
		String accountId       = params[0];
		String email           = params[1];
		String newEmail        = params[2];
		String credentialScope = params[3];
		String credential      = params[4];

		try
		{
			// Create JSON Object for the current email
			JSONObjectWrapper emailObject = (JSONObjectWrapper.isValid(email) ? new JSONObjectWrapper(email) : new JSONObjectWrapper());

			// Create JSON Object for request
			JSONObjectWrapper changeMASCEmailRequest = new JSONObjectWrapper();
			// The user id is always 0.
			changeMASCEmailRequest.put("userID", 0);
			changeMASCEmailRequest.put("accountID", Integer.valueOf(accountId));
			// When isValid rejects the current-email text, an empty JSON object is sent instead,
			// so the request still goes out.
			changeMASCEmailRequest.put("email", emailObject);
			changeMASCEmailRequest.put("newEmail", newEmail);
			// An empty contacts array is always sent, so no contacts are carried over by this
			// request.
			changeMASCEmailRequest.put("contacts", new JSONArrayWrapper());
			
			String restUrl = "https://api-backend.example/v2/account/" + accountId + "/email";

			// PUT is chosen explicitly. The add task posts to the same path without naming a
			// method.
			HttpUtility connection = new HttpUtility(changeMASCEmailRequest, "PUT");
			connection.setAuthorization(credentialScope + " " + credential);
			
			return connection.connect(context, restUrl, false);
		}
		catch(JSONException ex)
		{
			MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
		}

		// Null goes to the listener only after a logged JSONException.
		return null;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onCancelledMethod(String result)
	{
		// A cancelled run is forwarded to the same listener callback.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onPostExecuteMethod(String result)
	{
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_MASC_EMAIL_CHANGE, result);
		}
	}
}
