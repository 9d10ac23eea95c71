/*
 * Looks up sign-up numbers for an area code without any authorization and passes the response to
 * an APIListener under API_CHECK_CREATE_ACCOUNT_AREA. Two constructors choose how progress is
 * shown: by a message string, or by a ProgressBarListener tied to the request code.
 */
package com.welvevia.tasks.api;

import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class CheckCreateAccountAreaTask extends MASCBaseTask
{
	private APIListener listener;

	//------------------------------------------------------------------------------------------------------------------------

	public CheckCreateAccountAreaTask(FragmentActivity activity, APIListener listener, String progressBarMessage)
	{
		// The message variant passes no request code to the base class. The listener still
		// receives API_CHECK_CREATE_ACCOUNT_AREA.
		super(activity, progressBarMessage, false);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	public CheckCreateAccountAreaTask(FragmentActivity activity, APIListener listener, ProgressBarListener progessBarListener)
	{
		super(activity, progessBarListener, Constants.API_CHECK_CREATE_ACCOUNT_AREA);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Only params[0] is read. Any extra params are ignored.
		String areaCode  = params[0];

		// The area code is appended without encoding, e.g. "212" gives ...?areaCode=212, and a
		// null value gives ...?areaCode=null.
		String restUrl = "https://api-backend.example/v2/account/signup/did?areaCode=" + areaCode;

		// No authorization header is set, as this lookup runs before an account exists.
		HttpUtility connection = new HttpUtility();
		return connection.connect(context, restUrl);
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onCancelledMethod(String result)
	{
		// Cancellation is forwarded to the same listener call.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onPostExecuteMethod(String result)
	{
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_CHECK_CREATE_ACCOUNT_AREA, result);
		}
	}
}
