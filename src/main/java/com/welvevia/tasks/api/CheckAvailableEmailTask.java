/*
 * Asks the backend whether an email address is available for an account and passes the raw answer
 * to an APIListener under API_CHECK_AVAILABLE_EMAIL. The address travels as a query parameter, so
 * no JSON is built and no exception handling is needed.
 */
package com.welvevia.tasks.api;

import android.content.Context;
import android.net.Uri;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class CheckAvailableEmailTask extends MASCBaseTask
{
	private APIListener listener;

	//------------------------------------------------------------------------------------------------------------------------

	public CheckAvailableEmailTask(Context context, APIListener listener, ProgressBarListener progressBarListener)
	{
		super(context, progressBarListener, Constants.API_CHECK_AVAILABLE_EMAIL);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public String doInBackgroundMethod(String... params)
	{
		// The email comes first and the account id second, the reverse of most tasks here. The
		// last two params are the credential pair.
		String email           = params[0];
		String accountId       = params[1];
		String credentialScope = params[2];
		String credential      = params[3];

		// The email is URL encoded before it is appended.
		String restUrl = "https://api-backend.example/v2/account/" + accountId + "/email?username=" + Uri.encode(email);

		// No request object is given, so the query string carries everything the backend receives.
		HttpUtility connection = new HttpUtility();
		connection.setAuthorization(credentialScope + " " + credential);
		// The two-argument connect overload is used, with no third flag.
		return connection.connect(context, restUrl);
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onCancelledMethod(String result)
	{
		// A cancelled run reports through the same callback.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onPostExecuteMethod(String result)
	{
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_CHECK_AVAILABLE_EMAIL, result);
		}
	}
}
