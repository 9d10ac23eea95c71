/*
 * Requests confirmation of a phone number during sign-up and passes the response to an APIListener
 * under API_CONFIRM_CREATE_ACCOUNT_PHONE. The phone number is URL-encoded into the query, so
 * spaces and plus signs survive, and no authorization header is sent. Progress is shown either by
 * a message or by a ProgressBarListener bound to the request code.
 */
package com.welvevia.tasks.api;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.HttpUtility;
import com.welvevia.MASCBaseTask;
import com.welvevia.listeners.APIListener;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.Constants;

public class ConfirmCreateAccountPhoneNumberTask extends MASCBaseTask
{
	private APIListener listener;
	
	//------------------------------------------------------------------------------------------------------------------------
	
	public ConfirmCreateAccountPhoneNumberTask(FragmentActivity activity, APIListener listener, String progressBarMessage)
	{
		// The message variant passes no request code to the base class. The listener code below is
		// used regardless.
		super(activity, progressBarMessage, false);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	public ConfirmCreateAccountPhoneNumberTask(FragmentActivity activity, APIListener listener, ProgressBarListener progessBarListener)
	{
		super(activity, progessBarListener, Constants.API_CONFIRM_CREATE_ACCOUNT_PHONE);
		this.listener = listener;
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public String doInBackgroundMethod(String... params)
	{
		// Only the first param is read.
		String phone  = params[0];

		// Uri.encode escapes reserved characters, e.g. "+1 555" becomes "%2B1%20555".
		String restUrl = "https://api-backend.example/v2/account/signup/phone/confirmation?Phone=" + Uri.encode(phone);

		// No request object and no authorization header are used.
		HttpUtility connection = new HttpUtility();
		return connection.connect(context, restUrl);
	}

	//------------------------------------------------------------------------------------------------------------------------
	
	@Override
	public void onCancelledMethod(String result)
	{
		// A cancelled run reaches the listener through the same call as a finished one.
		this.onPostExecuteMethod(result);
	}

	//------------------------------------------------------------------------------------------------------------------------

	@Override
	public void onPostExecuteMethod(String result)
	{
		if(this.listener != null)
		{
			this.listener.onBackendResponse(Constants.API_CONFIRM_CREATE_ACCOUNT_PHONE, result);
		}
	}
}
