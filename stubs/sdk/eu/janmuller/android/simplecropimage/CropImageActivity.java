/*
 * Stand-in for the simple-crop-image library's CropImageActivity (not served by a registry reached
 * here): a small working cropper, its view built in code. It shows the image at the "image-path"
 * extra with a crop box; "crop-mode" true keeps the box at "aspectX":"aspectY" (a free box
 * otherwise), "scale" fits the image to the screen (else it is shown at its own size). The box is
 * dragged to move it and by its lower right corner to resize it. "Crop" saves the part in the box
 * as a JPEG in the cache folder and returns RESULT_OK with that file's path as "image-path" (the
 * given path when the box holds the whole image); "Cancel", or an image that can't be read,
 * returns RESULT_CANCELED.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImageActivity extends Activity
{
	private static final int MAX_SIDE = 2048;

	private String imagePath;
	private CropView cropView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra("image-path");
		Bitmap bitmap = (imagePath != null) ? decode(imagePath) : null;
		if(bitmap == null)
		{
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Extras the library reads, such as outputX, outputY and return-data, are ignored here.
		int aspectX = intent.getIntExtra("aspectX", 0);
		int aspectY = intent.getIntExtra("aspectY", 0);
		float aspect = (intent.getBooleanExtra("crop-mode", false) && aspectX > 0 && aspectY > 0) ? (float)aspectX / aspectY : 0;
		cropView = new CropView(this, bitmap, aspect, intent.getBooleanExtra("scale", false));

		Button cancel = new Button(this);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button crop = new Button(this);
		crop.setText("Crop");
		crop.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				save();
			}
		});
		LinearLayout buttons = new LinearLayout(this);
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(crop, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.BLACK);
		root.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}

	/** Decodes the image, halved as often as needed to keep each side at most MAX_SIDE. */
	private static Bitmap decode(String path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while(Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE)
		{
			sampleSize *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	private void save()
	{
		String resultPath = imagePath;
		if(!cropView.holdsWholeImage())
		{
			// The library writes the crop back over the file at image-path; this keeps that file
			// and writes a new one in the cache, so the caller gets a different path back.
			File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpeg");
			try
			{
				OutputStream stream = new FileOutputStream(file);
				try
				{
					cropView.getCroppedBitmap().compress(Bitmap.CompressFormat.JPEG, 90, stream);
				}
				finally
				{
					stream.close();
				}
				resultPath = file.getPath();
			}
			catch(IOException e)
			{
				setResult(RESULT_CANCELED);
				finish();
				return;
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("image-path", resultPath));
		finish();
	}

	/** The image with its crop box; the box is kept in the bitmap's own pixels. */
	private static class CropView extends View
	{
		private final Bitmap bitmap;
		private final float aspect;
		private final boolean scale;
		private final RectF box;
		private final Matrix matrix = new Matrix();
		private final Matrix inverse = new Matrix();
		private final Paint shade = new Paint();
		private final Paint frame = new Paint();
		private final float cornerSize;
		private boolean resizing;
		private float lastX;
		private float lastY;

		CropView(Context context, Bitmap bitmap, float aspect, boolean scale)
		{
			super(context);
			this.bitmap = bitmap;
			this.aspect = aspect;
			this.scale = scale;
			float width = bitmap.getWidth();
			float height = bitmap.getHeight();
			if(aspect > 0)
			{
				width = Math.min(width, height * aspect);
				height = width / aspect;
			}
			float left = (bitmap.getWidth() - width) / 2;
			float top = (bitmap.getHeight() - height) / 2;
			box = new RectF(left, top, left + width, top + height);
			shade.setColor(0x99000000);
			frame.setColor(Color.WHITE);
			frame.setStyle(Paint.Style.STROKE);
			frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
			cornerSize = 32 * getResources().getDisplayMetrics().density;
		}

		boolean holdsWholeImage()
		{
			return Math.round(box.left) == 0 && Math.round(box.top) == 0 && Math.round(box.width()) == bitmap.getWidth() && Math.round(box.height()) == bitmap.getHeight();
		}

		Bitmap getCroppedBitmap()
		{
			int left = Math.round(box.left);
			int top = Math.round(box.top);
			int width = Math.max(1, Math.min(Math.round(box.width()), bitmap.getWidth() - left));
			int height = Math.max(1, Math.min(Math.round(box.height()), bitmap.getHeight() - top));
			return Bitmap.createBitmap(bitmap, left, top, width, height);
		}

		@Override
		protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
		{
			float factor = scale ? Math.min((float)width / bitmap.getWidth(), (float)height / bitmap.getHeight()) : 1;
			matrix.setScale(factor, factor);
			matrix.postTranslate((width - bitmap.getWidth() * factor) / 2, (height - bitmap.getHeight() * factor) / 2);
			matrix.invert(inverse);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawBitmap(bitmap, matrix, null);
			RectF shown = new RectF();
			matrix.mapRect(shown, box);
			canvas.drawRect(0, 0, getWidth(), shown.top, shade);
			canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shade);
			canvas.drawRect(0, shown.top, shown.left, shown.bottom, shade);
			canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shade);
			canvas.drawRect(shown, frame);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float[] point = {event.getX(), event.getY()};
			inverse.mapPoints(point);
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				RectF shown = new RectF();
				matrix.mapRect(shown, box);
				// The library's box can be grown from any edge; here only the lower right corner
				// resizes it.
				resizing = Math.abs(event.getX() - shown.right) < cornerSize && Math.abs(event.getY() - shown.bottom) < cornerSize;
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				float dx = point[0] - lastX;
				float dy = point[1] - lastY;
				if(resizing)
				{
					resize(dx, dy);
				}
				else
				{
					box.offset(Math.max(-box.left, Math.min(dx, bitmap.getWidth() - box.right)), Math.max(-box.top, Math.min(dy, bitmap.getHeight() - box.bottom)));
				}
				invalidate();
			}
			lastX = point[0];
			lastY = point[1];
			return true;
		}

		/**
		 * Moves the lower right corner, within the image; with an aspect set, the larger pull of
		 * the two decides and the other side follows.
		 */
		private void resize(float dx, float dy)
		{
			float minimum = Math.min(16, Math.min(bitmap.getWidth(), bitmap.getHeight()));
			float maxWidth = bitmap.getWidth() - box.left;
			float maxHeight = bitmap.getHeight() - box.top;
			if(aspect > 0)
			{
				float width = box.width() + ((Math.abs(dx) > Math.abs(dy * aspect)) ? dx : dy * aspect);
				width = Math.max(minimum, Math.min(width, Math.min(maxWidth, maxHeight * aspect)));
				box.right = box.left + width;
				box.bottom = box.top + width / aspect;
			}
			else
			{
				box.right = box.left + Math.max(minimum, Math.min(box.width() + dx, maxWidth));
				box.bottom = box.top + Math.max(minimum, Math.min(box.height() + dy, maxHeight));
			}
		}
	}
}
