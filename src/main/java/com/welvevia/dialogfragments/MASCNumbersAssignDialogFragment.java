/*
 * Lets the user pick another account number to take over from a number being deleted, and hands
 * that choice to the host activity. The delete request arrives as a JSON string argument, is
 * parsed in onCreate, and its "did" entry identifies the number to leave out. createDialogView
 * builds the list from the account numbers stored in shared preferences, minus that one. A tap
 * passes the request and the chosen number to the listener and closes the dialog.
 */
package com.welvevia.dialogfragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.welvevia.MASCBaseDialogFragment;
import com.welvevia.R;
import com.welvevia.adapters.MASCNumbersAssignDialogAdapter;
import com.welvevia.listeners.MASCNumbersListener;
import com.welvevia.models.MASCNumber;
import com.welvevia.wrappers.Functions;
import com.welvevia.wrappers.MASCLog;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import java.util.ArrayList;

import org.json.JSONException;

public class MASCNumbersAssignDialogFragment extends MASCBaseDialogFragment
	implements AdapterView.OnItemClickListener
{
	public static final String TAG = MASCNumbersAssignDialogFragment.class.getSimpleName();
	private static final String ARG_REQUEST_OBJECT = "requestObject";
	private JSONObjectWrapper deleteNumberRequest;
	private ArrayList<MASCNumber> mascNumbers;
	private MASCNumbersListener listener;

	public MASCNumbersAssignDialogFragment()
	{
	}

	private static MASCNumbersAssignDialogFragment newInstance(JSONObjectWrapper requestObject)
	{
		MASCNumbersAssignDialogFragment mascNumbersDialogFragment = new MASCNumbersAssignDialogFragment();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		// The wrapper is stored as its string form so it fits in the Bundle; onCreate parses it
		// back into deleteNumberRequest.
		args.putString(ARG_REQUEST_OBJECT, requestObject.toString());
		mascNumbersDialogFragment.setArguments(args);
		return mascNumbersDialogFragment;
	}

	public static void show(FragmentActivity activity, JSONObjectWrapper requestObject)
	{
		FragmentManager manager = showDialog(activity, TAG);
		if (manager == null)
		{
			return;
		}
		MASCNumbersAssignDialogFragment mascNumbersDialogFragment = newInstance(requestObject);
		if (!mascNumbersDialogFragment.isVisible())
		{
			mascNumbersDialogFragment.show(manager, TAG);
		}
		manager.popBackStack();
	}

	@Override
	protected void sendGoogleAnalyticsTracker()
	{
		Functions.sendGoogleAnalyticsTracker(this);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The host activity must implement MASCNumbersListener or attaching throws
		// ClassCastException.
		listener = (MASCNumbersListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null)
		{
			try
			{
				String requestObject = args.getString(ARG_REQUEST_OBJECT);
				// Only a string that passes the wrapper's validity check is parsed; otherwise
				// deleteNumberRequest stays null.
				if (JSONObjectWrapper.isValid(requestObject))
				{
					deleteNumberRequest = new JSONObjectWrapper(requestObject.trim());
				}
			}
			catch (JSONException jex)
			{
				MASCLog.print(getActivity(), jex);
			}
		}
	}

	@Override
	protected View createDialogView()
	{
		View view = View.inflate(getActivity(),
			com.welvevia.R.layout.dialog_masc_numbers_assign, null);
		ListView assignList = (ListView) view.findViewById(com.welvevia.R.id.mascNumbersAssignList);
		assignList.setOnItemClickListener(this);
		mascNumbers = new ArrayList<MASCNumber>();
		JSONArrayWrapper accountMASCNumbers = SharedPreferencesWrapper.getAccountMASCNumbers(getActivity());
		// The "did" object of the request describes the number being deleted; an empty wrapper is
		// used when that key is absent.
		MASCNumber deleteMascNumber = new MASCNumber(getActivity(),
			deleteNumberRequest.get("did", new JSONObjectWrapper()));
		MASCNumber currentMASCNumber;
		for (int counter = 0; counter < accountMASCNumbers.length(); counter++)
		{
			currentMASCNumber = new MASCNumber(getActivity(),
				accountMASCNumbers.getJSONObjectWrapper(counter));
			// Numbers sharing the deleted number's profile id are left out; for example stored
			// profile ids 1, 2 and 3 with "did" profile 2 list only 1 and 3.
			if (deleteMascNumber.getProfileId() != currentMASCNumber.getProfileId())
			{
				mascNumbers.add(currentMASCNumber);
			}
		}
		MASCNumbersAssignDialogAdapter adapter = new MASCNumbersAssignDialogAdapter(getActivity(),
			mascNumbers);
		assignList.setAdapter(adapter);
		return view;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		super.onDismiss(dialog);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (listener != null)
		{
			// position indexes mascNumbers, the same list given to the adapter, so the tapped row
			// and the reported number match.
			listener.onMASCNumbersItemAssignToNewProfile(deleteNumberRequest, mascNumbers.get(position));
		}
		dismiss();
	}
}
