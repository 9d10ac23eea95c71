/*
 * Stand-in for android-gif-drawable's GifDrawable: the served library loads a native Android
 * library, which a plain JVM (the tests) can't load. It shows the GIF's first frame (what
 * BitmapFactory decodes), without animation; a file that can't be decoded throws IOException as
 * the library does. Members: those the app calls.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

/**
 * Extends BitmapDrawable here; the library's GifDrawable extends Drawable directly and adds
 * animation controls.
 */
public class GifDrawable extends BitmapDrawable
{
	public GifDrawable(File file) throws IOException
	{
		super(Resources.getSystem(), decodeFirstFrame(file));
	}

	private static Bitmap decodeFirstFrame(File file) throws IOException
	{
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		if(bitmap == null)
		{
			throw new IOException("cannot decode " + file);
		}
		return bitmap;
	}
}
