/*
 * Asks the backend to check a phone number during sign-up and passes the raw response to an
 * APIListener under API_CHECK_CREATE_ACCOUNT_PHONE. One constructor shows a progress message; the
 * other uses a ProgressBarListener bound to the same request code. Both store the listener the
 * same way.
 */
package com.welvevia.tasks.api;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class CheckCreateAccountPhoneNumberTask extends MASCBaseTask
{
	private APIListener listener;

	//------------------------------------------------------------------------------------------------------------------------

	public CheckCreateAccountPhoneNumberTask(FragmentActivity activity, APIListener listener, String progressBarMessage)
	{
		// This variant passes no request code to the base class. The listener still receives the
		// phone-check code.
		super(activity, progressBarMessage, false);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	public CheckCreateAccountPhoneNumberTask(FragmentActivity activity, APIListener listener, ProgressBarListener progessBarListener)
	{
		super(activity, progessBarListener, Constants.API_CHECK_CREATE_ACCOUNT_PHONE);
		this.listener = listener;
	}
	
	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Only the first param is used.
		String phone  = params[0];

		// No authorization header is set; the phone value is URL-encoded.
		String restUrl = "https://api-backend.example/v2/account/signup/phone?Phone=" + Uri.encode(phone);

		// No request object is given. The only data sent is the encoded phone number in the query
		// string.
		HttpUtility connection = new HttpUtility();
		// The two-argument connect overload is used.
		return connection.connect(context, restUrl);
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override

	public void onCancelledMethod(String result)
	{
		// A cancelled run is forwarded to onPostExecuteMethod and reaches the listener like a
		// finished one.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onPostExecuteMethod(String result)
	{
		// When the listener is null, the response is dropped.
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_CHECK_CREATE_ACCOUNT_PHONE, result);
		}
	}
}
