/*
 * Base for dialog fragments whose content view comes from the subclass. onCreate sends the
 * subclass analytics, and onCreateDialog wraps the subclass view in a title-less Dialog that spans
 * the screen width and wraps its content height. onDestroyView hides the soft keyboard and logs
 * any failure instead of throwing. The static showDialog helper clears any fragment under the
 * given tag in a back-stack transaction and returns the FragmentManager so the caller can show the
 * new dialog.
 */
package com.welvevia;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.utilities.ViewUtility;
import com.welvevia.wrappers.MASCLog;

public abstract class MASCBaseDialogFragment extends DialogFragment
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		MASCLog.e(this,"onCreate");
		sendGoogleAnalyticsTracker();
	}

	protected abstract View createDialogView();
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		MASCLog.e(this,"onCreateDialog");
		View view = createDialogView();
		// With no view from the subclass, no dialog is built and null is returned to the
		// framework.
		if (view == null)
			return null;
		Dialog dialog = new Dialog(getActivity());
		// Hide dialog title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// setContentView follows requestWindowFeature because window features must be requested
		// before content is added.
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		// Starts from the window's current attributes so that only width, height and flags change.
		layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // ANDing with FLAG_DIM_BEHIND keeps that bit only if it was already set and clears every
        // other flag; e.g. DIM_BEHIND plus any other flag becomes DIM_BEHIND alone, and flags
        // without it become 0.
        layoutParams.flags = layoutParams.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        dialogWindow.setAttributes(layoutParams);
        return dialog;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();	
		MASCLog.e(this,"onDestroyView");
		try 
		{
			// Wrapped so that a failure while hiding the keyboard is logged and does not break
			// view teardown.
			ViewUtility.hideSoftKeyboard(getActivity());
		} 
		catch (Exception e) 
		{
			MASCLog.print(this,e,Utilities.getAppFolder(getActivity(),"Download"));
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		MASCLog.e(this,"onDestroy");
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		MASCLog.e(this,"onDetach");
	}
	
	protected static FragmentManager showDialog(final FragmentActivity context, final String tag) 
	{
		if (context == null)
			return null;
		try 
		{
			final FragmentManager fm = context.getSupportFragmentManager();
		    final FragmentTransaction ft = fm.beginTransaction();
		    final Fragment targetFragment = fm.findFragmentByTag(tag);
		    // Removing the old fragment under the same tag keeps two dialogs with one tag from
		    // stacking up.
		    if (targetFragment != null) 
		        ft.remove(targetFragment);
		    // Recording the removal on the back stack lets a back press reverse it.
		    ft.addToBackStack(null);
		    ft.commit();
		    return fm;
		} 
		catch (IllegalStateException e) 
		{
			// commit throws IllegalStateException when the activity has already saved its state;
			// this case, like any other exception, is logged and yields null.
			MASCLog.print(context,e,Utilities.getAppFolder(context,"Download"));
		}
		catch (Exception e)
		{
			MASCLog.print(context,e,Utilities.getAppFolder(context,"Download"));
		}
		return null;
	}

	protected abstract void sendGoogleAnalyticsTracker();
}
