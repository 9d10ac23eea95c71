/*
 * Inflates every layout XML in the source tree. Each one is looked up by its file name as a field
 * of R.layout, and every failure is collected, so a single run reports all broken layouts at once.
 */
package com.welvevia;

import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app (src/main/res/layout) inflates, with the app's theme, under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void everyLayoutInflates() throws Exception {
        // The app theme is applied, so theme attributes used in the layouts resolve.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        List<String> failed = new ArrayList<>();
        // The path is relative to the working directory, which must be the module root. list()
        // gives null if the folder is not found there.
        String[] layouts = new File("src/main/res/layout").list();
        for (String file : layouts) {
            // For example, activity_main.xml becomes the field name activity_main.
            String name = file.replace(".xml", "");
            try {
                // A parent with attachToRoot false makes layout_ attributes get read as in real
                // use without attaching the view. Only RuntimeExceptions are collected; a file
                // with no matching R field fails the test at once.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(context), false);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        // A floor on the count, so a wrong or empty folder cannot pass with nothing inflated.
        assertTrue(layouts.length >= 101);
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
