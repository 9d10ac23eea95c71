/*
 * Posts a new email address for an account to the backend and passes the raw response string to an
 * APIListener. doInBackgroundMethod reads positional params, builds a JSON body holding the
 * numeric account id and the address, and sends it with an authorization header. Both completion
 * paths report the result under the API_MASC_EMAIL_ADD code.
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

public class AddMASCEmailTask extends MASCBaseTask
{
	/**
	 * May be null, in which case onPostExecuteMethod drops the result.
	 */
	private APIListener listener;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public AddMASCEmailTask(Context context, APIListener listener, ProgressBarListener progressBarListener)
	{
		super(context, progressBarListener, Constants.API_MASC_EMAIL_ADD);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Positional order matters: account id, email address, credential scope, credential. Fewer
		// than four params throws ArrayIndexOutOfBoundsException.
		String accountId       = params[0];
		String emailAddress    = params[1];
		String credentialScope = params[2];
		String credential      = params[3];

		try
		{
			// Create JSON Object for request
			JSONObjectWrapper addMASCEmailRequest = new JSONObjectWrapper();
			// Integer.valueOf throws NumberFormatException for a non-numeric id, and the
			// JSONException handler below does not catch it.
			addMASCEmailRequest.put("accountID", Integer.valueOf(accountId));
			addMASCEmailRequest.put("emailAddress", emailAddress);
			
			String restUrl = "https://api-backend.example/v2/account/" + accountId + "/email";

			HttpUtility connection = new HttpUtility(addMASCEmailRequest);
			// The header value is the scope and the credential joined by one space, e.g. scope
			// "Bearer" with credential "abc" gives "Bearer abc".
			connection.setAuthorization(credentialScope + " " + credential);
			
			return connection.connect(context, restUrl, false);
		}
		catch(JSONException ex)
		{
			MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
		}

		// Reached only after a logged JSONException, so the listener then receives null.
		return null;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onCancelledMethod(String result)
	{
		// A cancelled run reports through the same listener call as a finished one.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onPostExecuteMethod(String result)
	{
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_MASC_EMAIL_ADD, result);
		}
	}
}
