/*
 * Creates a free account by posting caller-supplied JSON text as the request body, with no
 * authorization header. The response goes to an APIListener under API_CREATE_ACCOUNT. Unlike the
 * other tasks here, a JSON failure yields an empty string rather than null.
 */
package com.welvevia.tasks.api;

import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.wrappers.Constants;
import com.welvevia.wrappers.MASCLog;

import org.json.JSONException;

public class CreateAccountTask extends MASCBaseTask
{
	private APIListener listener;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public CreateAccountTask(FragmentActivity activity, APIListener listener, String progressBarMeesage)
	{
		// Only a progress-message constructor exists. No request code is passed to the base class,
		// though the listener still receives API_CREATE_ACCOUNT.
		super(activity, progressBarMeesage, false);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public String doInBackgroundMethod(String... params)
	{
		// The whole request body arrives prebuilt as JSON text in params[0].
		String signupRequestJson  = params[0];
		
		try
		{
			// Text that is not a JSON object goes to the catch block, and nothing is sent.
			JSONObjectWrapper signupRequestJsonObject = new JSONObjectWrapper(signupRequestJson);
			String restUrl = "https://api-backend.example/v2/account/signup/free";
			HttpUtility connection = new HttpUtility(signupRequestJsonObject);
			// No authorization is set, since the account does not exist yet.
			return connection.connect(context, restUrl, false);
		}
		catch(JSONException ex)
		{
			MASCLog.print(context, ex, Utilities.getAppFolder(context, "Download"));
		}
		
		// An empty string, not null, is what the listener receives after a parse failure.
		return "";
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onCancelledMethod(String result)
	{
		// Cancellation is passed to the listener the same way as completion.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onPostExecuteMethod(String result)
	{
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_CREATE_ACCOUNT, result);
		}
	}
}
