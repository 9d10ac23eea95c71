/*
 * Logs a throwable at error level with its stack trace. The second form uses appName as the tag
 * and, when a directory is given, appends the stack-trace text to a debug file named after that
 * tag through DebugLog.writeFile.
 */
package com.belrifen.dev.wrappers;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Writes an exception or error with its stack trace to logcat, and appends it to the app's debug
 * file when a directory is given.
 */
public class PrintException
{
	public static void print(Context context, Throwable throwable)
	{
		Log.e(context != null ? context.getPackageName() : "PrintException", String.valueOf(throwable), throwable);
	}

	public static void print(Context context, String appName, Throwable throwable, File directory)
	{
		// A null or empty app name falls back to "PrintException", for both the tag and the file
		// name.
		String tag = (appName != null && appName.length() > 0) ? appName : "PrintException";
		Log.e(tag, String.valueOf(throwable), throwable);
		if (directory != null)
			DebugLog.writeFile(directory, tag, Log.getStackTraceString(throwable), true);
	}
}
