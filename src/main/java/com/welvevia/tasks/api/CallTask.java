/*
 * Asks the backend to place a call between two numbers for an account and hands the raw response
 * to an APIListener under API_HUB_CALL. The positional params supply the account id, both ends of
 * the call and the credential pair. The request body and the URL are built from the same account
 * id.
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

public class CallTask extends MASCBaseTask
{
	private APIListener listener;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public CallTask(Context context, APIListener listener, ProgressBarListener progressBarListener)
	{
		super(context, progressBarListener, Constants.API_HUB_CALL);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Order: account id, from, to, credential scope, credential. Missing entries throw
		// ArrayIndexOutOfBoundsException.
		String accountId       = params[0];
		String from            = params[1];
		String to              = params[2];
		String credentialScope = params[3];
		String credential      = params[4];

		try
		{
			// Create JSON Object for request
			JSONObjectWrapper callRequest = new JSONObjectWrapper();
			// Unlike the other account requests, the account id goes under the key "id" here, not
			// "accountID".
			callRequest.put("id", Integer.valueOf(accountId));
			callRequest.put("from", from);
			callRequest.put("to", to);
			
			// The account id is inserted into the path unencoded, e.g. "42" gives
			// .../account/42/hub/call/free.
			String restUrl = "https://api-backend.example/v2/account/" + accountId + "/hub/call/free";

			HttpUtility connection = new HttpUtility(callRequest);
			// A null scope or credential becomes the text "null" through string concatenation.
			connection.setAuthorization(credentialScope + " " + credential);
			
			return connection.connect(context, restUrl, false);
		}
		catch(JSONException ex)
		{
			MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
		}

		// Null is returned only after a JSONException has been logged.
		return null;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onCancelledMethod(String result)
	{
		// A cancellation is reported the same way as a completion.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onPostExecuteMethod(String result)
	{
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_HUB_CALL, result);
		}
	}
}
