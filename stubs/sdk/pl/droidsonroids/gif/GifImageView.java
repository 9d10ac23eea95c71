/*
 * Stand-in for android-gif-drawable's GifImageView: the served library loads a native Android
 * library, which a plain JVM (the tests) can't load. A plain ImageView that layouts inflate;
 * given a GifDrawable it shows the GIF's first frame, without animation.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView
{
	public GifImageView(Context context, AttributeSet attrs)
	{
		// Unlike the library, a GIF src here is not animated.
		super(context, attrs);
	}
}
