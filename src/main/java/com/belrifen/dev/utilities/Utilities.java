package com.belrifen.dev.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.wrappers.PrintException;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Locale;

public class Utilities {
    private final static long DAY_MILLIS = 24L * 60 * 60 * 1000;

    // FOLDERS AND FILES

    /**
     * Returns the app's folder on external storage, or its sub-folder when sub is given, created when missing.
     * Without external storage the app's internal files folder is used.
     */
    public static File getAppFolder(final Context context, final String sub) {
        File folder = context.getExternalFilesDir(sub);
        if(folder == null) {
            folder = sub != null ? new File(context.getFilesDir(), sub) : context.getFilesDir();
        }
        folder.mkdirs();
        return folder;
    }

    /**
     * Deletes the files under the folder (and its sub-folders) that were last changed more than the given days
     * ago.
     *
     * @return a summary such as "deleted 2 of 5 files"
     */
    public static String deleteOldCachedFiles(final File folder, final int days) {
        final int[] counts = new int[2];
        deleteOldFiles(folder, System.currentTimeMillis() - days * DAY_MILLIS, counts);
        return "deleted " + counts[0] + " of " + counts[1] + " files";
    }

    private static void deleteOldFiles(final File folder, final long before, final int[] counts) {
        final File[] files = folder != null ? folder.listFiles() : null;
        if(files == null) {
            return;
        }
        for(final File file : files) {
            if(file.isDirectory()) {
                deleteOldFiles(file, before, counts);
            }
            else {
                counts[1]++;
                if(file.lastModified() < before && file.delete()) {
                    counts[0]++;
                }
            }
        }
    }

    /**
     * Writes the bytes to the file; overwrite false keeps an existing file and fails.
     *
     * @return true on success, also reported to the listener's onComplete
     */
    public static boolean saveFile(final Context context, final byte[] data, final File file, final ProgressListener listener, final boolean overwrite) {
        return copyToFile(context, data != null ? new ByteArrayInputStream(data) : null, data != null ? data.length : 0, file, listener, overwrite);
    }

    /**
     * Copies the file; the result comes back through listener.onComplete(context, success).
     */
    public static void copyFile(final Context context, final File source, final File destination, final ProgressListener listener, final boolean overwrite) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(source);
        }
        catch(final IOException ioe) {
            PrintException.print(context, ioe);
        }
        copyToFile(context, inputStream, source.length(), destination, listener, overwrite);
    }

    /**
     * Copies the content at the Uri to the file; the result comes back through listener.onComplete(context,
     * success).
     */
    public static void copyUriFile(final Context context, final Uri source, final File destination, final ProgressListener listener, final boolean overwrite) {
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(source);
        }
        catch(final Exception exception) {
            PrintException.print(context, exception);
        }
        copyToFile(context, inputStream, 0, destination, listener, overwrite);
    }

    /**
     * Copies the raw bytes of an image resource (e.g. a mipmap PNG) to the file.
     */
    public static boolean copyImageResourceFile(final Context context, final int resourceId, final File destination, final boolean overwrite) {
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        }
        catch(final Resources.NotFoundException nfe) {
            PrintException.print(context, nfe);
        }
        return copyToFile(context, inputStream, 0, destination, null, overwrite);
    }

    private static boolean copyToFile(final Context context, final InputStream inputStream, final long total, final File destination, final ProgressListener listener, final boolean overwrite) {
        boolean success = false;
        if(inputStream != null && (overwrite || !destination.exists())) {
            try {
                success = copyStreams(context, inputStream, new FileOutputStream(destination), listener, total, true);
            }
            catch(final IOException ioe) {
                PrintException.print(context, ioe);
            }
        }
        if(inputStream != null && !success) {
            closeQuietly(inputStream);
        }
        if(listener != null) {
            listener.onComplete(context, success);
        }
        return success;
    }

    // STREAMS

    /**
     * Copies the input to the output and closes both.
     */
    public static boolean copyStreams(final Context context, final InputStream inputStream, final OutputStream outputStream, final ProgressListener listener) {
        return copyStreams(context, inputStream, outputStream, listener, 0, true);
    }

    /**
     * Copies the input to the output, reporting progress as bytes copied of the bytes available at the start;
     * closeStreams false leaves both streams open for the caller.
     */
    public static boolean copyStreams(final Context context, final InputStream inputStream, final OutputStream outputStream, final ProgressListener listener, final boolean closeStreams) {
        long total = 0;
        try {
            total = inputStream.available();
        }
        catch(final IOException ioe) {
            // the total stays unknown
        }
        return copyStreams(context, inputStream, outputStream, listener, total, closeStreams);
    }

    private static boolean copyStreams(final Context context, final InputStream inputStream, final OutputStream outputStream, final ProgressListener listener, final long total, final boolean closeStreams) {
        try {
            final byte[] buffer = new byte[8192];
            long copied = 0;
            int read;
            while((read = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, read);
                copied += read;
                if(listener != null) {
                    listener.onProgress(copied, total);
                }
            }
            outputStream.flush();
            return true;
        }
        catch(final IOException ioe) {
            PrintException.print(context, ioe);
            return false;
        }
        finally {
            if(closeStreams) {
                closeQuietly(inputStream);
                closeQuietly(outputStream);
            }
        }
    }

    /**
     * Reads the stream to its end and closes it.
     *
     * @return the bytes, or null when reading failed
     */
    public static byte[] readStreamByteArray(final Context context, final InputStream inputStream, final ProgressListener listener) {
        return readStreamByteArray(context, inputStream, listener, 0);
    }

    private static byte[] readStreamByteArray(final Context context, final InputStream inputStream, final ProgressListener listener, final long total) {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        return copyStreams(context, inputStream, outputStream, listener, total, true) ? outputStream.toByteArray() : null;
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     *
     * @return the text, or null when reading failed
     */
    public static String readStreamString(final Context context, final InputStream inputStream, final ProgressListener listener) {
        final byte[] bytes = readStreamByteArray(context, inputStream, listener);
        return bytes != null ? new String(bytes, Charset.forName("UTF-8")) : null;
    }

    /**
     * Reads the reader to its end and closes it.
     *
     * @return the text, or null when reading failed
     */
    public static String readBufferedReader(final Context context, final InputStreamReader inputStreamReader) {
        final StringBuilder stringBuilder = new StringBuilder();
        try {
            final char[] buffer = new char[4096];
            int read;
            while((read = inputStreamReader.read(buffer)) != -1) {
                stringBuilder.append(buffer, 0, read);
            }
            return stringBuilder.toString();
        }
        catch(final IOException ioe) {
            PrintException.print(context, ioe);
            return null;
        }
        finally {
            closeQuietly(inputStreamReader);
        }
    }

    /**
     * Downloads the body of the url with a GET, reporting progress against the content length (0 when unknown).
     *
     * @return the bytes, or null when the answer is not 200 or the download failed
     */
    public static byte[] readStreamByteArrayFromUrl(final Context context, final String urlString, final ProgressListener listener) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urlString).openConnection();
            connection.setConnectTimeout(60000);
            connection.setReadTimeout(60000);
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return readStreamByteArray(context, connection.getInputStream(), listener, Math.max(0, connection.getContentLength()));
        }
        catch(final IOException ioe) {
            PrintException.print(context, ioe);
            return null;
        }
        finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes the text as UTF-8 and closes the stream.
     */
    public static void write(final OutputStream outputStream, final String text) throws IOException {
        try {
            outputStream.write(text.getBytes("UTF-8"));
            outputStream.flush();
        }
        finally {
            outputStream.close();
        }
    }

    private static void closeQuietly(final Closeable closeable) {
        try {
            closeable.close();
        }
        catch(final IOException ioe) {
            // already closed or broken
        }
    }

    // APPLICATION

    public static String getApplicationPackageName(final Context context) {
        return context.getPackageName();
    }

    public static int getApplicationVersionCode(final Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public static String getApplicationVersionName(final Context context) {
        final PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    private static PackageInfo getPackageInfo(final Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }
        catch(final PackageManager.NameNotFoundException nnfe) {
            return null;
        }
    }

    // IMAGES

    /**
     * Returns the value of the static int field named name in the given R class (e.g. R.mipmap.class), or 0 when
     * there is none.
     */
    public static int getImageResourceIdFromString(final Context context, final Class<?> resourceClass, final String name) {
        try {
            return resourceClass.getField(name).getInt(null);
        }
        catch(final Exception exception) {
            return 0;
        }
    }

    /**
     * @return the bitmap, or null when the file is missing or not an image
     */
    public static Bitmap getBitmapFromFile(final File file) {
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * @return the bitmap, or null when the bytes are not an image
     */
    public static Bitmap getBitmapFromByteArray(final byte[] data) {
        return data != null && data.length > 0 ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
    }

    public static Bitmap getBitmapFromResource(final Context context, final int resourceId) {
        return context != null ? BitmapFactory.decodeResource(context.getResources(), resourceId) : null;
    }

    /**
     * @return the bitmap as lossless PNG bytes, or null for no bitmap
     */
    public static byte[] getByteArrayFromBitmap(final Bitmap bitmap) {
        if(bitmap == null) {
            return null;
        }
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Writes the bitmap to the file as a JPEG of the given quality.
     */
    public static boolean bitmapCompress(final Context context, final Bitmap bitmap, final int quality, final File file) {
        try {
            final FileOutputStream outputStream = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            }
            finally {
                outputStream.close();
            }
        }
        catch(final IOException ioe) {
            PrintException.print(context, ioe);
            return false;
        }
    }

    /**
     * Decodes the file sampled down by a power of two while both sides stay at least size pixels.
     */
    public static Bitmap bitmapDecodeSampled(final File file, final int size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        options.inSampleSize = getSampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static Bitmap bitmapDecodeSampled(final byte[] data, final int size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = getSampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap bitmapDecodeSampled(final Resources resources, final int resourceId, final int size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, resourceId, options);
        options.inSampleSize = getSampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(resources, resourceId, options);
    }

    private static int getSampleSize(final BitmapFactory.Options options, final int size) {
        int sampleSize = 1;
        while(options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /**
     * Scales the bitmap by the factor, e.g. 0.7 gives 70% of each side.
     */
    public static Bitmap bitmapResizeByFactor(final Bitmap bitmap, final double factor) {
        if(bitmap == null) {
            return null;
        }
        final int width = Math.max(1, (int) (bitmap.getWidth() * factor));
        final int height = Math.max(1, (int) (bitmap.getHeight() * factor));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static Bitmap rotateBitmap(final Bitmap bitmap, final int degrees) {
        if(bitmap == null) {
            return null;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * @return the EXIF orientation of the image file (ExifInterface.ORIENTATION_*), ORIENTATION_NORMAL when unknown
     */
    public static int getImageOrientation(final Context context, final File file) {
        try {
            return new ExifInterface(file.getAbsolutePath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch(final IOException ioe) {
            PrintException.print(context, ioe);
            return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Asks the media scanner to look at the file again, so the gallery drops or shows it.
     */
    public static void refreshGalleryImages(final Context context, final File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }

    // INTENTS

    public static void composeEmail(final Context context, final String to, final String subject, final String body, final String chooserTitle) {
        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(context, Intent.createChooser(intent, chooserTitle));
    }

    public static void copyTextToClipboard(final Context context, final String text) {
        final ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * Opens the Play Store page of the package, or its web page when there is no store app; a requestCode of -1
     * asks for no result.
     */
    public static void openGooglePlayAppLink(final Activity activity, final int requestCode, final String packageName) {
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)), requestCode);
        }
        catch(final ActivityNotFoundException anfe) {
            startActivity(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openPDFFile(final Context context, final File file) {
        openFile(context, file, "application/pdf");
    }

    public static void openTextFile(final Context context, final File file) {
        openFile(context, file, "text/plain");
    }

    public static void openHtmlFile(final Context context, final File file) {
        openFile(context, file, "text/html");
    }

    public static void openVideoFile(final Context context, final File file) {
        openFile(context, file, "video/*");
    }

    /**
     * Opens the file with the type its extension names, or any type when the extension is unknown.
     */
    public static void openRandomFile(final Context context, final File file) {
        final String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase(Locale.US);
        final String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        openFile(context, file, mimeType != null ? mimeType : "*/*");
    }

    /**
     * Hands the viewer a content Uri from the app's FileProvider ("<package>.fileprovider"), which
     * the platform accepts where it refuses a file Uri (API 24 on), with leave to read it.
     */
    private static void openFile(final Context context, final File file, final String mimeType) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, intent);
    }

    private static void startActivity(final Context context, final Intent intent) {
        if(!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        }
        catch(final RuntimeException re) {
            // no app handles it
            PrintException.print(context, re);
        }
    }
}
