/*
 * Base AsyncTask that runs a subclass's string work in the background while a progress indicator
 * and a watchdog timer run. Constructors select the indicator: a ProgressHUD dialog built from an
 * image view, from input fields, or from a message, or a ProgressBarListener told to show and hide
 * a bar by id. onPreExecute shows the indicator and starts the timer. Completion goes through
 * onPostExecute or onCancelled, which hide the indicator, call the subclass hook and then stop the
 * timer. A timer timeout or a cancelled HUD dialog cancels the task.
 */
package com.welvevia;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrifen.dev.listeners.TimerListener;
import com.belrifen.dev.progresshud.ProgressHUD;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.Timer;
import com.welvevia.listeners.ProgressBarListener;
import com.welvevia.wrappers.MASCLog;

public abstract class MASCBaseTask extends AsyncTask<String,Boolean,String> implements DialogInterface.OnCancelListener, TimerListener
{
	/**
	 * Null for the listener-based constructors, and null in the message constructors when the
	 * message is not valid, so no dialog shows.
	 */
	private ProgressHUD progressHUD;
    private ProgressBarListener progressBarListener;
    /**
     * Handed back to the listener on show and hide so it can tell which bar belongs to this task;
     * long ids become decimal strings, e.g. 42 becomes "42".
     */
    private String progressBarId;
    /**
     * Gates showing either indicator and hiding the listener bar; the HUD is dismissed whenever it
     * is showing, whatever this flag says.
     */
    private boolean showProgressBar;
	protected Context context;
	private Timer timer;
	
	public MASCBaseTask(Context context, ImageView imageView)
	{
        this.context = context;
        showProgressBar = true;
		progressHUD = new ProgressHUD(context, imageView);
		// Every constructor builds the timer with the same arguments and this task as its
		// listener, so onTimeOut below receives the expiry.
		timer = new Timer(-1,40000,this);
	}
	
	public MASCBaseTask(FragmentActivity context, EditText[] editTexts, View[] viewsToClose)
	{
		this.context = context;
		showProgressBar = true;
		progressHUD = new ProgressHUD(context,editTexts,viewsToClose,true);
		timer = new Timer(-1,40000,this);
	}

	public MASCBaseTask(Context context, EditText[] editTexts, View[] viewsToClose)
	{
		this.context = context;
		showProgressBar = true;
		progressHUD = new ProgressHUD(context,editTexts,viewsToClose,true);
		timer = new Timer(-1,40000,this);
	}

	public MASCBaseTask(Context context, ProgressBarListener progressBarListener, long id)
	{
		// The long and boolean variants all end in the four-argument listener constructor, which
		// takes showProgressBar as true unless it is given.
		this(context,progressBarListener,String.valueOf(id));
	}
	
	public MASCBaseTask(Context context, ProgressBarListener progressBarListener, String progressBarId)
	{
		this(context,progressBarListener,true,progressBarId);
	}
	
	public MASCBaseTask(Context context, ProgressBarListener progressBarListener, boolean showProgressBar, long id)
	{
		this(context,progressBarListener,showProgressBar,String.valueOf(id));
	}
	
	public MASCBaseTask(Context context, ProgressBarListener progressBarListener, boolean showProgressBar, String progressBarId)
	{
		this.context = context;
		this.progressBarListener = progressBarListener;
		this.showProgressBar = showProgressBar;
		this.progressBarId = progressBarId;
		timer = new Timer(-1,40000,this);
	}
	
	public MASCBaseTask(FragmentActivity context, String message)
	{
		this(context,message,false);
	}

	public MASCBaseTask(Context context, String message)
	{
		this(context,message,false);
	}
	
	public MASCBaseTask(FragmentActivity context, String message, boolean cancelable)
	{
		this(context,true,message,cancelable);
	}
	
	public MASCBaseTask(Context context, String message, boolean cancelable)
	{
		this(context,true,message,cancelable);
	}
	
	public MASCBaseTask(FragmentActivity context, boolean showProgressBar, String message, boolean cancelable)
	{
		this.context = context;
		this.showProgressBar = showProgressBar;
		// Passing this task as the cancel listener routes a cancelled HUD to onCancel, which
		// cancels the task.
		progressHUD = FormatUtility.isValid(message) ? new ProgressHUD(context, message, cancelable, this) : null;
		timer = new Timer(-1,40000,this);
	}
	
	public MASCBaseTask(Context context, boolean showProgressBar, String message, boolean cancelable)
	{
		this.context = context;
		this.showProgressBar = showProgressBar;
		progressHUD = FormatUtility.isValid(message) ? new ProgressHUD(context, message, cancelable, this) : null;
		timer = new Timer(-1,40000,this);
	}
	
	public abstract void onPostExecuteMethod(String result);
	public abstract void onCancelledMethod(String result);
	public abstract String doInBackgroundMethod(String... strings);
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		MASCLog.i(context,"onPreExecute");
		if (showProgressBar && progressBarListener != null)
		    progressBarListener.onShowProgressBar(progressBarId);
		// The isShowing check keeps a HUD that is already on screen from being shown again.
		if (showProgressBar && progressHUD != null && !progressHUD.isShowing())
			progressHUD.show();
		// The timer starts only after the progress UI is up, so its period covers the background
		// run.
		timer.startTimer(false);
	}
	
	@Override
	protected void onProgressUpdate(Boolean... paramsArray)
	{
		super.onProgressUpdate(paramsArray);
		MASCLog.i(context,"onProgressUpdate");
	}
	
	@Override
	protected String doInBackground(String... strings)
	{
		// A null parameter array is logged as "NULL" and still passed on unchanged to the
		// subclass.
		MASCLog.i(context,"doInBackground paramsCount:" + (strings != null ? strings.length: "NULL") + "***");
		return doInBackgroundMethod(strings);
	}

	@Override
	protected void onCancelled(String result)
	{
		// AsyncTask calls this instead of onPostExecute once the task is cancelled, so both paths
		// hide the progress UI and stop the timer.
		super.onCancelled();
		MASCLog.i(context,"onCancelled result:" + (result != null ? result : "NULL") + "***");
		if (showProgressBar && progressBarListener != null)
		    progressBarListener.onHideProgressBar(progressBarId);
		if (progressHUD != null && progressHUD.isShowing())
			progressHUD.dismiss();
		// The subclass hook runs before stopTimer, in the same order as in onPostExecute.
		onCancelledMethod(result);
		timer.stopTimer();
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		MASCLog.i(context,"onPostExecute result:" + (result != null ? result : "NULL") + "***");
		if (showProgressBar && progressBarListener != null)
		    progressBarListener.onHideProgressBar(progressBarId);
		if (progressHUD != null && progressHUD.isShowing())
			progressHUD.dismiss();
		onPostExecuteMethod(result);
		timer.stopTimer();
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		MASCLog.w(context,"onCancel");
		// cancel(true) lets AsyncTask interrupt the running background thread, and the result then
		// arrives through onCancelled rather than onPostExecute.
		cancel(true);
		if (progressHUD != null && progressHUD.isShowing())
			progressHUD.dismiss();
	}

	@Override
	public void onTimeOut(int timerId, int period, long elapsedSeconds) 
	{
		MASCLog.w(context,"onTimeOut timerId:" + timerId + "|period:" + period + "|elapsedSeconds:" + elapsedSeconds + "***");
		// Cancelling here sends the task down the onCancelled path, which hides the progress UI
		// and stops the timer.
		cancel(true);
	}
}
