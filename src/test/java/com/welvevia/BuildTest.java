/*
 * Reads one string resource and the application class name through Robolectric's application
 * context. With no @Config here, the class name comes from the merged manifest, so either
 * assertion failing points at build outputs that are missing or stale.
 */
package com.welvevia;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Fails when the build stops making R, the resources APK or the manifest that Robolectric reads. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void robolectricReadsTheAppsResourcesAndManifest() {
        Context context = RuntimeEnvironment.getApplication();
        // A resource lookup that only succeeds when the generated R ids match the resources
        // Robolectric loaded.
        assertEquals("MASC", context.getString(R.string.app_name));
        assertEquals("com.welvevia.MascApplication", context.getApplicationInfo().className);
    }
}
