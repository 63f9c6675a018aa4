/*
 * Checks that MainActivity's static device and app queries report what Robolectric's environment
 * provides, and that its PNG writer turns an RGBA byte buffer into the expected image. Each test
 * first boots a fresh MainActivity through GameRun.start. In the first test the memory figures are
 * set on that activity's ActivityManager shadow, and the opened URL is read back from the intents
 * it started. The default locale is process-wide, so the test restores it right after the language
 * checks.
 */
package com.alvora;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {

    @Test
    public void factsFollowTheDeviceAndTheManifest() throws Exception {
        MainActivity game = GameRun.start().get();
        Locale before = Locale.getDefault();
        // CANADA_FRENCH has language fr and country CA, so the short code is fr and the joined
        // form is fr_CA with an underscore.
        Locale.setDefault(Locale.CANADA_FRENCH);
        assertEquals("fr", MainActivity.getLanguageCodeShort());
        assertEquals("fr_CA", MainActivity.getLanguageCodeWithCountryCode());
        // Restored at once because the default locale is global to the JVM and would otherwise
        // carry into later checks and tests.
        Locale.setDefault(before);

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB (3,221,225,472 bytes) and 1L << 30 is 1 GiB; the two values differ, so
        // a swapped total and available would fail.
        info.totalMem = 3L << 30;
        info.availMem = 1L << 30;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        assertEquals(3L << 30, MainActivity.getTotalPhysicalMemory());
        assertEquals(1L << 30, MainActivity.getAvailablePhysicalMemory());
        assertEquals(Runtime.getRuntime().maxMemory(), MainActivity.getMaxJavaHeapMemory());

        // Expects the emulated Android API level to be 35.
        assertEquals(35, MainActivity.getSdkVersionNumber());
        // The expected count is worked out the same way from the host's /sys directory: entries
        // named cpu followed only by digits, so cpufreq or cpuidle are not counted.
        assertEquals(new File("/sys/devices/system/cpu/").listFiles((dir, name) -> name.matches("cpu[0-9]+")).length,
                MainActivity.getCpuCoresNumber());
        assertEquals("1.0", MainActivity.getAppVersion());
        assertEquals(1, MainActivity.getAppVersionCode());
        // A delta of 0.0 relies on Robolectric's simulated clock not moving between the two reads;
        // the result is in seconds as a double, so 1500 ms would give 1.5.
        assertEquals(ShadowSystem.currentTimeMillis() / 1000.0, MainActivity.getTimeSince1970(), 0.0);

        MainActivity.openURL("https://example.org/x");
        Intent view = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://example.org/x"), view.getData());
        // Only these four bits are compared, with any other flags on the intent masked off.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        assertEquals(flags, view.getFlags() & flags);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rgbaBytesAreSavedAsPng() throws Exception {
        GameRun.start();
        File png = File.createTempFile("shot", ".png");
        // Red and blue are equal in each pixel, since the host's native bitmaps may order them either way.
        byte[] rgba = {(byte) 255, 0, (byte) 255, (byte) 255, 0, (byte) 255, 0, (byte) 255, 7, 9, 7, (byte) 255, 0, 0, 0, (byte) 255};
        MainActivity.saveRGBA8ToPNGFile(png.getPath(), rgba, 2, 2);
        BufferedImage image = ImageIO.read(png);
        // getRGB returns ARGB ints row by row: the bytes (255,0,255,255) become 0xffff00ff and
        // (7,9,7,255) become 0xff070907.
        assertArrayEquals(new int[] {0xffff00ff, 0xff00ff00, 0xff070907, 0xff000000}, image.getRGB(0, 0, 2, 2, null, 0, 2));
        try {
            // 15 bytes is one short of the 16 that a 2 by 2 RGBA image needs (2 * 2 * 4).
            MainActivity.saveRGBA8ToPNGFile(png.getPath(), new byte[15], 2, 2);
            fail("a short buffer must throw");
        } catch (RuntimeException expected) {
            // The file from the first, successful call is still non-empty after the failing call.
            assertTrue(png.length() > 0);
        }
    }
}
