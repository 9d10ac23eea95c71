package com.welvevia.wrappers;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PrintException;

import java.io.File;

/**
 * Log wrapper
 * 
 */
public class MASCLog {
	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int i(final Context context, final String msg) {
		// Each message is tagged with the app name looked up from the given context.
		return DebugLog.i(context, Functions.getAppName(context), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int i(final FragmentActivity context, final String msg) {
		return DebugLog.i(context, Functions.getAppName(context), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int i(final Fragment context, final String msg) {
		// The fragment's activity supplies the app name. That lookup depends on the fragment being
		// attached when it logs.
		return DebugLog.i(context, Functions.getAppName(context.getActivity()), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int i(final DialogFragment context, final String msg) {
		// As with Fragment, the app name comes from the host activity.
		return DebugLog.i(context, Functions.getAppName(context.getActivity()), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int w(final Context context, final String msg) {
		// Warning level. The arguments are handled the same way as in the i overloads.
		return DebugLog.w(context, Functions.getAppName(context), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int w(final FragmentActivity context, final String msg) {
		return DebugLog.w(context, Functions.getAppName(context), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int w(final Fragment context, final String msg) {
		// Needs the fragment attached, because the app name comes from its activity.
		return DebugLog.w(context, Functions.getAppName(context.getActivity()), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int w(final DialogFragment context, final String msg) {
		return DebugLog.w(context, Functions.getAppName(context.getActivity()), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int e(final Context context, final String msg) {
		// Error level. The arguments are handled the same way as in the i overloads.
		return DebugLog.e(context, Functions.getAppName(context), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int e(final FragmentActivity context, final String msg) {
		return DebugLog.e(context, Functions.getAppName(context), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int e(final Fragment context, final String msg) {
		// The app name comes from the host activity, so the fragment should be attached.
		return DebugLog.e(context, Functions.getAppName(context.getActivity()), msg);
	}

	/**
	 * @param context
	 *            context for where the logging resides
	 * @param msg
	 *            message to log
	 * 
	 * @return the result of the underlying log call
	 * 
	 */
	public static int e(final DialogFragment context, final String msg) {
		return DebugLog.e(context, Functions.getAppName(context.getActivity()), msg);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            exception to append to the log file
	 * 
	 */
	public static void print(final Context context, final Exception e) {
		// Picks the log folder from the build flavor: LITE passes "Download" to getAppFolder and
		// other builds pass null.
		MASCLog.print(context, e, Utilities.getAppFolder(context, Flavor.FLAVOR == Flavor.LITE ? "Download" : null));
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            error to append to the log file
	 * 
	 */
	public static void print(final Context context, final Error e) {
		// Same folder choice as the Exception overload. This overload also accepts Errors such as
		// OutOfMemoryError.
		MASCLog.print(context, e, Utilities.getAppFolder(context, Flavor.FLAVOR == Flavor.LITE ? "Download" : null));
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            exception to append to the log file
	 * 
	 */
	public static void print(final FragmentActivity context, final Exception e) {
		MASCLog.print(context, e, Utilities.getAppFolder(context, Flavor.FLAVOR == Flavor.LITE ? "Download" : null));
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            error to append to the log file
	 * 
	 */
	public static void print(final FragmentActivity context, final Error e) {
		MASCLog.print(context, e, Utilities.getAppFolder(context, Flavor.FLAVOR == Flavor.LITE ? "Download" : null));
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            exception to append to the log file
	 * 
	 */
	public static void print(final Fragment context, final Exception e) {
		// A null fragment gives a null directory here, and the call then goes to the
		// three-argument overload.
		MASCLog.print(context, e, (context != null) ? Utilities.getAppFolder(context.getActivity(), Flavor.FLAVOR == Flavor.LITE ? "Download" : null) : null);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            error to append to the log file
	 * 
	 */
	public static void print(final Fragment context, final Error e) {
		// Same folder choice and null handling as the Exception overload for Fragment.
		MASCLog.print(context, e, (context != null) ? Utilities.getAppFolder(context.getActivity(), Flavor.FLAVOR == Flavor.LITE ? "Download" : null) : null);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            exception to append to the log file
	 * 
	 */
	public static void print(final DialogFragment context, final Exception e) {
		// The folder is resolved from the dialog's host activity when the dialog is not null.
		MASCLog.print(context, e, (context != null) ? Utilities.getAppFolder(context.getActivity(), Flavor.FLAVOR == Flavor.LITE ? "Download" : null) : null);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            error to append to the log file
	 * 
	 */
	public static void print(final DialogFragment context, final Error e) {
		// Same as the Exception overload for DialogFragment, but for Errors.
		MASCLog.print(context, e, (context != null) ? Utilities.getAppFolder(context.getActivity(), Flavor.FLAVOR == Flavor.LITE ? "Download" : null) : null);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            exception to append to the log file
	 * @param directory
	 *            output directory for where the log file is to be saved
	 */
	public static void print(final Context context, final Exception e, final File directory) {
		// All print paths end in PrintException, which is given the app name and the target
		// directory.
		PrintException.print(context, Functions.getAppName(context), e, directory);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            error to append to the log file
	 * @param directory
	 *            output directory for where the log file is to be saved
	 */
	public static void print(final Context context, final Error e, final File directory) {
		PrintException.print(context, Functions.getAppName(context), e, directory);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            exception to append to the log file
	 * @param directory
	 *            output directory for where the log file is to be saved
	 */
	public static void print(final FragmentActivity context, final Exception e, final File directory) {
		PrintException.print(context, Functions.getAppName(context), e, directory);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            error to append to the log file
	 * @param directory
	 *            output directory for where the log file is to be saved
	 */
	public static void print(final FragmentActivity context, final Error e, final File directory) {
		PrintException.print(context, Functions.getAppName(context), e, directory);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            exception to append to the log file
	 * @param directory
	 *            output directory for where the log file is to be saved
	 */
	public static void print(final Fragment context, final Exception e, final File directory) {
		// Uses the host activity as both the context and the app-name source for the log file.
		PrintException.print(context.getActivity(), Functions.getAppName(context.getActivity()), e, directory);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            error to append to the log file
	 * @param directory
	 *            output directory for where the log file is to be saved
	 */
	public static void print(final Fragment context, final Error e, final File directory) {
		// Uses the host activity in the same way as the Exception overload.
		PrintException.print(context.getActivity(), Functions.getAppName(context.getActivity()), e, directory);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            exception to append to the log file
	 * @param directory
	 *            output directory for where the log file is to be saved
	 */
	public static void print(final DialogFragment context, final Exception e, final File directory) {
		// The dialog's host activity supplies the context and the app name.
		PrintException.print(context.getActivity(), Functions.getAppName(context.getActivity()), e, directory);
	}

	/**
	 * @param context
	 *            context for where the logging is resides
	 * @param e
	 *            error to append to the log file
	 * @param directory
	 *            output directory for where the log file is to be saved
	 */
	public static void print(final DialogFragment context, final Error e, final File directory) {
		// Same as the Exception overload for DialogFragment, but for Errors.
		PrintException.print(context.getActivity(), Functions.getAppName(context.getActivity()), e, directory);
	}
}
