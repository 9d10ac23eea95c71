/*
 * Looks up sign-up numbers for a ZIP code without any authorization and passes the response to an
 * APIListener under API_CHECK_CREATE_ACCOUNT_ZIP. Either constructor can be used: one takes a
 * progress message, the other a ProgressBarListener bound to the request code.
 */
package com.welvevia.tasks.api;

import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class CheckCreateAccountZipTask extends MASCBaseTask
{
	private APIListener listener;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public CheckCreateAccountZipTask(FragmentActivity activity, APIListener listener, String progressBarMeesage)
	{
		// The message variant passes no request code to the base class. The listener code is fixed
		// in onPostExecuteMethod either way.
		super(activity, progressBarMeesage, false);
		this.listener = listener;
	}
	
	//------------------------------------------------------------------------------------------------------------------------

	public CheckCreateAccountZipTask(FragmentActivity activity, APIListener listener, ProgressBarListener progressBarListener)
	{
		super(activity, progressBarListener, Constants.API_CHECK_CREATE_ACCOUNT_ZIP);
		this.listener = listener;
	}
	
	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Only params[0] is read.
		String zipCode  = params[0];

		// The ZIP code is appended unencoded, e.g. "10001" gives .../did/zip?zipcode=10001. The
		// query key is lower case "zipcode".
		String restUrl = "https://api-backend.example/v2/account/signup/did/zip?zipcode=" + zipCode;

		// No authorization header is set for this pre-sign-up lookup.
		HttpUtility connection = new HttpUtility();
		return connection.connect(context, restUrl);
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onCancelledMethod(String result)
	{
		// Cancellation reuses the completion path.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onPostExecuteMethod(String result)
	{
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_CHECK_CREATE_ACCOUNT_ZIP, result);
		}
	}
}
