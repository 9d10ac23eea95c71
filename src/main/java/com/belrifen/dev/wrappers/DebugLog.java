/*
 * Static helpers over android.util.Log that return Log's result; except in w(Context, String), the
 * context and fragment arguments are not used. The file-writing w overload, and PrintException,
 * write through writeFile. writeFile names each file fileName plus LOG_FILE_EXTENSION, the same
 * suffix deleteWrittenFile filters on.
 */
package com.belrifen.dev.wrappers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logcat wrapper that can also write a line to a debug file. Every file it writes ends with
 * LOG_FILE_EXTENSION, so deleteWrittenFile can find them again.
 */
public class DebugLog
{
	public final static String LOG_FILE_EXTENSION = ".log";

	public static int i(Context context, String tag, String msg)
	{
		// String.valueOf turns a null message into the text "null".
		return Log.i(tag, String.valueOf(msg));
	}

	public static int i(Fragment fragment, String tag, String msg)
	{
		return Log.i(tag, String.valueOf(msg));
	}

	public static int w(Context context, String msg)
	{
		// The tag is the package name, or "DebugLog" when context is null.
		return Log.w(context != null ? context.getPackageName() : "DebugLog", String.valueOf(msg));
	}

	public static int w(Context context, String tag, String msg)
	{
		return Log.w(tag, String.valueOf(msg));
	}

	public static int w(Fragment fragment, String tag, String msg)
	{
		return Log.w(tag, String.valueOf(msg));
	}

	/**
	 * Logs the line and writes it to fileName + LOG_FILE_EXTENSION in folder.
	 *
	 * @param append true adds the line to the file, false replaces the file's content
	 * @param timestamp true puts the date and time before the line
	 */
	public static int w(Context context, String tag, String msg, boolean append, boolean timestamp, File folder, String fileName)
	{
		String line = String.valueOf(msg);
		// The timestamp goes only into the file; logcat gets the bare message.
		if (timestamp)
			line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + " " + line;
		// The file is written on the calling thread before the log call. A failed write is logged
		// by writeFile and does not stop the log line.
		writeFile(folder, fileName, line, append);
		return Log.w(tag, String.valueOf(msg));
	}

	public static int e(Context context, String tag, String msg)
	{
		return Log.e(tag, String.valueOf(msg));
	}

	public static int e(Fragment fragment, String tag, String msg)
	{
		return Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Deletes the debug files written to folder.
	 *
	 * @return true when at least one file was deleted
	 */
	public static boolean deleteWrittenFile(Context context, File folder)
	{
		boolean deleted = false;
		// A null folder, or one that cannot be listed, gives null here and so a result of false.
		File[] files = (folder != null) ? folder.listFiles() : null;
		if (files != null) {
			for (File file : files) {
				// Subfolders and files without the extension are kept. One success is enough for
				// true, even if other deletes fail.
				if (file.isFile() && file.getName().endsWith(LOG_FILE_EXTENSION) && file.delete())
					deleted = true;
			}
		}
		return deleted;
	}

	/**
	 * Package-private, so PrintException can append to the same kind of file.
	 */
	static void writeFile(File folder, String fileName, String text, boolean append)
	{
		// A null folder or file name writes nothing and logs nothing.
		if (folder == null || fileName == null)
			return;
		FileWriter writer = null;
		try {
			// The result of mkdirs is ignored. If the folder still does not exist, the FileWriter
			// throws, and the catch logs the failure.
			folder.mkdirs();
			writer = new FileWriter(new File(folder, fileName + LOG_FILE_EXTENSION), append);
			// Every write ends with a newline, so appended entries stay one per line.
			writer.write(text + "\n");
		}
		catch (IOException ioe) {
			Log.w("DebugLog", "writeFile failed: " + ioe.getMessage());
		}
		finally {
			if (writer != null) {
				// Closing in finally releases the file even when the write fails; a failed close
				// is ignored.
				try { writer.close(); } catch (IOException ignored) { }
			}
		}
	}
}
