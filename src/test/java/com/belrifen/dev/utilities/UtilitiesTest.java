/*
 * Checks two Utilities file helpers under Robolectric on real files in the application's cache
 * directory. copyFile is driven twice through one listener that records each success flag from
 * onComplete, in call order. The first call copies an existing source over a longer, older
 * destination. The second uses a source that was never written. deleteOldCachedFiles is given the
 * cache root and a 30-day limit, with one file back-dated past it.
 */
package com.belrifen.dev.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.belrifen.dev.listeners.ProgressListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Utilities: the file copy that sending a recording waits on, and the start-up cache clean-up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilitiesTest {
    @Test
    public void copyFileCopiesOverAnOldCopyAndReportsTheOutcome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File source = new File(context.getCacheDir(), "recording.wav");
        File destination = new File(context.getCacheDir(), "tempMascAudio.wav");
        Files.write(source.toPath(), new byte[]{1, 2, 3});
        // Five bytes in the destination beforehand, so a copy that kept the old tail would leave
        // more than the source's three.
        Files.write(destination.toPath(), new byte[]{9, 9, 9, 9, 9});
        final ArrayList<Boolean> outcomes = new ArrayList<>();
        ProgressListener listener = new ProgressListener() {
            @Override
            public void onProgress(float progress, float total) {
            }

            @Override
            public void onComplete(Context context, boolean success) {
                // onProgress is ignored; only the final outcome of each copy is collected.
                outcomes.add(success);
            }
        };

        Utilities.copyFile(context, source, destination, listener, true);
        // This source file never exists, so the copy fails and must report false without touching
        // the destination.
        Utilities.copyFile(context, new File(context.getCacheDir(), "missing.wav"), destination, listener, true);

        // The destination holds exactly the first copy's three bytes, so the failed second copy
        // left it as it was.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(destination.toPath()));
        assertEquals(2, outcomes.size());
        assertTrue(outcomes.get(0));
        assertFalse(outcomes.get(1));
    }

    @Test
    public void deleteOldCachedFilesDeletesOnlyFilesOlderThanTheDays() throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
        cache.mkdirs();
        File old = new File(cache, "old.jpg");
        File recent = new File(cache, "recent.jpg");
        Files.write(old.toPath(), new byte[]{1});
        Files.write(recent.toPath(), new byte[]{1});
        // 31 days is 31 × 24 × 60 × 60 × 1000 = 2,678,400,000 ms, more than an int holds
        // (2,147,483,647). The L on 31 keeps the product in long.
        old.setLastModified(System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000);

        // The files sit one folder down, in images, so the call has to reach into subfolders of
        // the directory it is given.
        Utilities.deleteOldCachedFiles(cache.getParentFile(), 30);

        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
