/*
 * Changes an account password by sending the username, current password and new password as a PUT
 * request body. The raw response goes to an APIListener under API_CHANGE_PASSWORD. No account id
 * is used: the URL is fixed, and the account is named only by the username in the body and by the
 * authorization header.
 */
package com.welvevia.tasks.api;

import android.content.Context;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class ChangePasswordTask extends MASCBaseTask
{
	private APIListener listener;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public ChangePasswordTask(Context context, APIListener listener, ProgressBarListener progressBarListener)
	{
		super(context, progressBarListener, Constants.API_CHANGE_PASSWORD);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Order: username, current password, new password, credential scope, credential. Fewer
		// than five params throws ArrayIndexOutOfBoundsException.
		String username          = params[0];
		String currentPassword   = params[1];
		String newPassword       = params[2];
		String credentialScope   = params[3];
		String credential        = params[4];

		try
		{
			// Create JSON Object for request
			JSONObjectWrapper changePasswordRequest = new JSONObjectWrapper();
			changePasswordRequest.put("username", username);
			// The keys are all lower case ("currentpassword", "newpassword"), unlike the
			// camel-case keys of the other requests here.
			changePasswordRequest.put("currentpassword", currentPassword);
			changePasswordRequest.put("newpassword", newPassword);
			
			String restUrl = "https://api-backend.example/v2/account/credential";

			// A PUT to a fixed path, with nothing from the params in the URL.
			HttpUtility connection = new HttpUtility(changePasswordRequest, "PUT");
			connection.setAuthorization(credentialScope + " " + credential);
			
			return connection.connect(context, restUrl, false);
		}
		catch(JSONException ex)
		{
			MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
		}

		// After a logged JSONException, null is returned and reaches the listener unchanged.
		return null;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onCancelledMethod(String result)
	{
		// Cancellation and completion share one listener callback.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onPostExecuteMethod(String result)
	{
		// With no listener the result is discarded.
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_CHANGE_PASSWORD, result);
		}
	}
}
