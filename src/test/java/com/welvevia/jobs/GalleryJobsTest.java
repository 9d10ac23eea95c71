/*
 * Drives the app's gallery screens end to end through AppDriver. Each test signs in a fresh
 * account, opens the gallery from the drawer and picks rows of the "+" menu. Intents the app
 * starts (file manager, camera, phone picker, crop screen) are answered with receiveResult, as the
 * system would answer them. Uploads are checked by reading the gallery cursor from
 * SharedPreferencesWrapper and decoding the bounds of the served image. Camera and picker results
 * are backed by MediaStoreStandIn, a content provider under MediaStore.AUTHORITY whose static rows
 * the tests fill before a result arrives. Each step is followed by driver.run with a millisecond
 * count before its checks.
 */
package com.welvevia.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevia.AppDriver;
import com.welvevia.R;
import com.welvevia.activities.FileManagerActivity;
import com.welvevia.activities.GalleryActivity;
import com.welvevia.wrappers.SharedPreferencesWrapper;

import eu.janmuller.android.simplecropimage.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Gallery, taking, choosing and cropping images, and the file manager, from the
 * app's start; the camera, the phone's picker and the media store are answered as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryJobsTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    @Test
    public void galleryUploadsShowsSendsMailsSavesAndRemoves() throws Exception {
        // Each test uses its own phone number so that createAccount makes a distinct account.
        GalleryActivity gallery = openGallery("5554000001");
        // an empty gallery: the backend answers 400 and the grid gives way to "No images"
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.galleryNorecord).getVisibility());

        // "+" → Documents → the file manager (images only) → the chosen file is uploaded
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // choose returns the intent that the menu row started; here it must name
        // FileManagerActivity with imageFilesOnly set to true.
        Intent files = choose(gallery, "Documents");
        assertEquals(FileManagerActivity.class.getName(), files.getComponent().getClassName());
        assertTrue(files.getBooleanExtra("imageFilesOnly", false));
        // A real 120x90 JPEG on external storage, so the upload can later be decoded and its width
        // compared.
        File photo = image(new File(Environment.getExternalStorageDirectory(), "beach.jpg"), 120, 90);
        // The file manager's answer carries the chosen path under intentChosenFile, the same extra
        // FileManagerActivity returns in the third test.
        shadowOf(gallery).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("intentChosenFile", photo.getPath()));
        driver.run(4000);
        assertEquals(1, gridCount(gallery));
        int[] size = uploadedSize(gallery, 0);
        // The served width is expected to equal the original 120, so this upload is not scaled.
        assertEquals(120, size[0]);

        // the pager: send it as a picture message
        View share = pager(gallery).getDialog().findViewById(R.id.showGalleryImageShareButton);
        share.performClick();
        driver.run(500);
        // The share tap opens SendImageDialogFragment, looked up by its tag once the run has let
        // it show.
        DialogFragment send = (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("SendImageDialogFragment");
        EditText to = send.getDialog().findViewById(R.id.sendImageSearchEdittext);
        to.requestFocus();
        to.setText("5554000099");
        to.clearFocus();
        ((EditText) send.getDialog().findViewById(R.id.sendImageTextbody)).setText("a view");
        send.getDialog().findViewById(R.id.sendImageSendButton).performClick();
        driver.run(4000);
        // The hub is read straight from the backend and must hold the number in its +1 form.
        assertTrue(hub(gallery).contains("+15554000099"));

        // save to the Download folder
        pager(gallery).getDialog().findViewById(R.id.showGalleryImageSaveButton).performClick();
        driver.run(3000);
        assertEquals("Gallery image downloaded to device Download folder.", modalMessage(gallery));
        // The saved copy is expected in the app's own downloads folder, named after the last path
        // segment of the gallery URL.
        assertTrue(new File(gallery.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), new File(new URL(galleryUrl(gallery, 0)).getPath()).getName()).exists());
        ShadowDialog.getLatestDialog().dismiss();

        // attach to a mail: without an app mail address the app first asks for one
        pager(gallery).getDialog().findViewById(R.id.showGalleryImageMailButton).performClick();
        driver.run(500);
        // Only the prompt text is checked; back then leaves without giving an address.
        assertTrue(AppDriver.texts(gallery.getWindow().getDecorView()).contains("MASC Email"));
        gallery.onBackPressed();
        driver.run(500);

        // remove: modal 211, then the backend forgets it and the grid empties
        pager(gallery).getDialog().findViewById(R.id.showGalleryImageRemoveButton).performClick();
        driver.run(500);
        // modalMessage reads the message view of the CustomModalFragment shown for the remove tap.
        assertEquals("Remove this gallery image?", modalMessage(gallery));
        ((DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("CustomModalFragment")).getDialog()
                .findViewById(R.id.customModalButtonPositive).performClick(); // "Remove"
        driver.run(3000);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.galleryNorecord).getVisibility());
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ((com.welvevia.MascApplication) gallery.getApplication()).getFragment()).onRefresh();
        driver.run(3000);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.galleryNorecord).getVisibility());

        // a file of over 2,000,000 bytes that no image decoder reads is uploaded as it is
        File scan = new File(Environment.getExternalStorageDirectory(), "scan.jpg");
        // 2,000,100 bytes of the value 7 form no image header, so no decoder reads them; the file
        // is still expected to upload as one tile.
        byte[] unreadable = new byte[2000100];
        java.util.Arrays.fill(unreadable, (byte) 7);
        java.nio.file.Files.write(scan.toPath(), unreadable);
        files = choose(gallery, "Documents");
        shadowOf(gallery).receiveResult(files, Activity.RESULT_OK, new Intent().putExtra("intentChosenFile", scan.getPath()));
        driver.run(4000);
        assertEquals(1, gridCount(gallery));
    }

    @Test
    public void photoIsTakenRotatedResizedCroppedAndUploadedAfterPermissionsAndPicksAreRefused() throws Exception {
        // rows is static and outlives a single test, so it is emptied before the camera flow fills
        // it.
        MediaStoreStandIn.rows.clear();
        GalleryActivity gallery = openGallery("5554000002");

        // camera permission denied: a toast, and no camera
        Intent asked = choose(gallery, "Take Photo");
        // Without camera permission, the first thing started is the system permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        // Drains the started-activity queue, so the later assertNull sees only what the denial
        // itself starts.
        while (shadowOf(gallery).getNextStartedActivity() != null) {
            // the permission dialog's other requests
        }
        // 652 is the request code the app asked with; the same code is passed back along with a
        // denial.
        assertEquals(652, shadowOf(gallery).getLastRequestedPermission().requestCode);
        gallery.onRequestPermissionsResult(652, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Camera access is denied.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gallery).getNextStartedActivity());

        // granted: the camera takes a 200x100 photo that the media store records as turned 90°
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marks external storage as mounted so the camera path has somewhere to write.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage
        Intent camera = choose(gallery, "Take Photo");
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_1.jpg"), 200, 100);
        // The row gives a 90 degree orientation and a taken time one second ahead of now, and it
        // points at the file the camera would have left.
        MediaStoreStandIn.rows.add(new Object[] {1, shot.getPath(), 90, System.currentTimeMillis() + 1000, "IMG_1.jpg"});
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent());
        driver.run(2000);
        // After the camera result, the file at the row's path is expected to be deleted.
        assertFalse(shot.exists()); // the media store's copy is removed

        // the crop screen gets the processed photo and returns it; the app uploads it
        Intent cropIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        Intent cropped = crop(cropIntent);
        shadowOf(gallery).receiveResult(cropIntent, Activity.RESULT_OK, cropped);
        driver.run(4000);
        assertEquals(1, gridCount(gallery));
        int[] size = uploadedSize(gallery, 0);
        // Worked numbers: 200x100 turned 90 degrees is 100x200, and 0.7 of each side is 70x140.
        assertEquals(70, size[0]); // turned upright, then resized by 0.7
        assertEquals(140, size[1]);

        // a cancelled pick from the phone's gallery changes nothing
        Intent pick = choose(gallery, "Phone Gallery");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A cancelled pick carries no intent; nothing new starts and the grid keeps its one tile.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_CANCELED, null);
        driver.run(1000);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(1, gridCount(gallery));

        // a chosen phone image is copied to the cache and handed to the crop screen
        File phoneImage = image(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cat.jpg"), 64, 64);
        MediaStoreStandIn.rows.add(new Object[] {2, phoneImage.getPath(), 0, 0L, "cat.jpg"});
        pick = choose(gallery, "Phone Gallery");
        // The URI's last segment, 2, matches this row's _id, so the provider's openFile serves
        // cat.jpg.
        shadowOf(gallery).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/2")));
        driver.run(2000);
        cropIntent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
        File copy = new File(cropIntent.getStringExtra("image-path"));
        // The crop screen gets the copy's path under image-path; it must lie in the app's cache
        // folder and match the source in length.
        assertTrue(copy.getPath().startsWith(gallery.getCacheDir().getPath()));
        assertEquals(phoneImage.length(), copy.length());
    }

    @Test
    public void fileManagerBrowsesFoldersAndReturnsTheChosenImage() throws Exception {
        GalleryActivity gallery = openGallery("5554000003");
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent files = choose(gallery, "Documents");
        // The folder gets a sub-folder, two images whose extensions differ in case, a hidden image
        // and a text file.
        File root = new File(Environment.getExternalStorageDirectory(), "files");
        image(new File(root, "album/b.png"), 10, 10);
        image(new File(root, "a.JPG"), 10, 10);
        image(new File(root, ".hidden.jpg"), 10, 10);
        new FileOutputStream(new File(root, "notes.txt")).close();

        // Starts the very intent the gallery started, so imageFilesOnly is true here.
        FileManagerActivity manager = driver.start(files);
        browse(manager, root);
        // The folder is listed first; the hidden file and notes.txt are left out, and the
        // upper-case .JPG is accepted.
        assertEquals(List.of("album", "a.JPG"), names(manager));
        ListView list = manager.findViewById(R.id.fileManagerList);
        // Row 0 is album, so the tap enters it; the next tap on row 0 picks b.png and finishes
        // with RESULT_OK.
        list.performItemClick(null, 0, 0);
        assertEquals(List.of("b.png"), names(manager));
        list.performItemClick(null, 0, 0);
        assertTrue(manager.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manager).getResultCode());
        assertEquals(new File(root, "album/b.png").getPath(), shadowOf(manager).getResultIntent().getStringExtra("intentChosenFile"));

        // a mail attachment (openMailDocuments) may be any file
        FileManagerActivity any = driver.start(new Intent(gallery, FileManagerActivity.class).putExtra("imageFilesOnly", false));
        browse(any, root);
        // With imageFilesOnly false, notes.txt is listed as well, but the hidden file still is
        // not.
        assertEquals(List.of("album", "a.JPG", "notes.txt"), names(any));
    }

    // ---- helpers ----

    /** Signs in a new account and opens the gallery from the drawer's row 4. */
    private GalleryActivity openGallery(String phone) throws Exception {
        // Setting the system property log to true sends Robolectric's log to standard output.
        if (Boolean.getBoolean("log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver.createAccount(phone, "secret12", "555");
        Activity main = driver.signIn(phone, "secret12");
        assertNotNull(main);
        ListView drawer = main.findViewById(R.id.mainDrawerList);
        DrawerLayout layout = main.findViewById(R.id.mainDrawerLayout);
        layout.openDrawer(drawer, false);
        // Row 4 of the drawer list opens the gallery; performItemClick is given that row's view,
        // position and id.
        drawer.performItemClick(drawer.getChildAt(4), 4, drawer.getItemIdAtPosition(4));
        layout.closeDrawer(drawer, false); // the drawer's closing slide, ended at once
        Activity gallery = driver.follow(5000);
        // If some other screen opened, its toString becomes the failure message.
        assertTrue(String.valueOf(gallery), gallery instanceof GalleryActivity);
        driver.run(2000);
        return (GalleryActivity) gallery;
    }

    /** Taps the action bar's "+", then the context menu's row; returns the intent started, if any. */
    private Intent choose(Activity activity, String row) {
        activity.findViewById(R.id.actionbarIconNew).performClick();
        driver.run(300);
        // The "+" tap shows an AlertDialog list, taken here as the latest dialog.
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getCount(); i++) {
            // Rows are matched by their text; if none matches, nothing is clicked and the result
            // is whatever was started next, possibly null.
            if (row.equals(menu.getItemAtPosition(i).toString())) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
            }
        }
        driver.run(300);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Crops as the user would: the crop screen opens on the image and "Crop" is tapped. */
    private Intent crop(Intent intent) {
        // setup takes the crop activity through create, start and resume, so its views exist
        // before the button is searched.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        for (View view : views(crop.getWindow().getDecorView())) {
            if (view instanceof Button && "Crop".contentEquals(((Button) view).getText())) {
                view.performClick();
            }
        }
        // If no button reads "Crop", nothing is clicked and the result-code check fails here.
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        return shadowOf(crop).getResultIntent();
    }

    /** Taps the first gallery tile and returns the pager dialog. */
    private DialogFragment pager(FragmentActivity gallery) {
        AdapterView<?> grid = gallery.findViewById(R.id.galleryGrid);
        // Only the first tile is used; getChildAt(0) is the on-screen view at position 0.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        driver.run(300);
        return (DialogFragment) gallery.getSupportFragmentManager().findFragmentByTag("ShowGalleryImageDialogFragment");
    }

    private static int gridCount(Activity gallery) {
        AdapterView<?> grid = gallery.findViewById(R.id.galleryGrid);
        // A hidden grid or one without an adapter counts as empty, matching the "No images" state.
        return grid.getVisibility() == View.VISIBLE && grid.getAdapter() != null ? grid.getAdapter().getCount() : 0;
    }

    /** Width and height of the gallery item's image as the backend serves it. */
    private static int[] uploadedSize(Activity activity, int position) throws Exception {
        String url = galleryUrl(activity, position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so outWidth and outHeight give the served size without
        // building a bitmap.
        options.inJustDecodeBounds = true;
        try (InputStream in = new URL(url).openStream()) {
            BitmapFactory.decodeStream(in, null, options);
        }
        return new int[] {options.outWidth, options.outHeight};
    }

    private static String galleryUrl(Activity activity, int position) {
        // The gallery cursor of the session's account; the URL at the given position is read and
        // the cursor closed.
        Cursor cursor = SharedPreferencesWrapper.getGallery(activity, SharedPreferencesWrapper.getSessionAccountId(activity));
        cursor.moveToPosition(position);
        String url = cursor.getString(cursor.getColumnIndex("galleryUrl"));
        cursor.close();
        return url;
    }

    /** The account's hub as the backend lists it. */
    private static String hub(Activity activity) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("https://api.backend.example/v2/account/"
                + SharedPreferencesWrapper.getSessionAccountId(activity) + "/hub").openConnection();
        // The header is the session's token type and access token joined by one space.
        c.setRequestProperty("Authorization", SharedPreferencesWrapper.getSessionTokenType(activity) + " "
                + SharedPreferencesWrapper.getSessionAccessToken(activity));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    private static String modalMessage(FragmentActivity activity) {
        DialogFragment modal = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomModalFragment");
        return ((TextView) modal.getDialog().findViewById(R.id.customModalMessage)).getText().toString();
    }

    /** Opens a folder in the file manager as a tap on it would, from the root it shows. */
    private static void browse(FileManagerActivity manager, File folder) throws Exception {
        // Reflection reaches the private methods; renaming either one or changing its parameter
        // type makes getDeclaredMethod throw NoSuchMethodException.
        java.lang.reflect.Method list = FileManagerActivity.class.getDeclaredMethod("addFilesToList", File.class);
        java.lang.reflect.Method show = FileManagerActivity.class.getDeclaredMethod("refreshList", ArrayList.class);
        list.setAccessible(true);
        show.setAccessible(true);
        show.invoke(manager, list.invoke(manager, folder));
    }

    private static List<String> names(FileManagerActivity manager) {
        ListView list = manager.findViewById(R.id.fileManagerList);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are File objects, and only their names are compared.
            out.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return out;
    }

    private static File image(File file, int width, int height) throws Exception {
        // Parent folders are made first so that nested paths such as album/b.png can be written.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (OutputStream out = new FileOutputStream(file)) {
            // endsWith is case-sensitive: only a name ending in lower-case .png is written as PNG,
            // and all others, including a.JPG, as JPEG at quality 90.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Collects the whole tree under the view depth-first, each parent before its children.
     */
    private static List<View> views(View view) {
        List<View> out = new ArrayList<>();
        out.add(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(views(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Android's media store as the camera and the picker leave it: image rows (_id, _data,
     * orientation, datetaken, _display_name), newest first, each readable by its content URI.
     */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Each row follows the column order in query: _id, _data, orientation, datetaken,
         * _display_name.
         */
        static final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = {"_id", "_data", "orientation", "datetaken", "_display_name"};
            MatrixCursor cursor = new MatrixCursor(columns);
            // Walking from the end puts the row added last first.
            for (int i = rows.size() - 1; i >= 0; i--) {
                // A URI ending in "media" matches every row, and one ending in an id matches only
                // that row; projection, selection and order are ignored.
                if (uri.getLastPathSegment().equals("media") || uri.getLastPathSegment().equals(String.valueOf(rows.get(i)[0]))) {
                    cursor.addRow(rows.get(i));
                }
            }
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            for (Object[] row : rows) {
                if (uri.getLastPathSegment().equals(String.valueOf(row[0]))) {
                    // The file at the row's _data path is opened read-only; an id that is not in
                    // rows ends in FileNotFoundException.
                    return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
            throw new java.io.FileNotFoundException(uri.toString());
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports image/jpeg, PNG files too.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update change nothing and report no rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
