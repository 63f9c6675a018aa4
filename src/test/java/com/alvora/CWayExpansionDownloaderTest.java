/*
 * Robolectric tests of CWayExpansionDownloader. Each test writes expansion obb files under
 * external storage, registers their expected versions and sizes, and brings up MainActivity's
 * surface through GameRun. It then waits for and checks the calls Engine records. The registered
 * list is a static field reached by reflection and cleared before and after each test, since it
 * outlives each activity.
 */
package com.alvora;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import java.util.zip.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class CWayExpansionDownloaderTest {
    private ActivityController<MainActivity> run;
    private MainActivity game;
    private String obb;

    /** A zip of STORED entries: name, text, name, text... */
    static File zip(File f, String... entries) throws Exception {
        // Creates the obb directory first, since FileOutputStream fails when the parent is
        // missing.
        f.getParentFile().mkdirs();
        ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
        // Arguments come in pairs: entries[i] is the name and entries[i + 1] the text. An odd
        // count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < entries.length; i += 2) {
            byte[] b = entries[i + 1].getBytes("UTF-8");
            ZipEntry e = new ZipEntry(entries[i]);
            CRC32 crc = new CRC32();
            crc.update(b);
            // ZipOutputStream requires size and CRC on a STORED entry before putNextEntry and
            // throws without them.
            e.setMethod(ZipEntry.STORED);
            e.setSize(b.length);
            e.setCrc(crc.getValue());
            z.putNextEntry(e);
            z.write(b);
        }
        z.close();
        return f;
    }

    @Before
    public void setUp() throws Exception {
        registered().clear();
        run = GameRun.start();
        game = run.get();
        String p = game.getPackageName();
        // %s takes kind and version; for example, "main.3" gives
        // .../Android/obb/<package>/main.3.<package>.obb.
        obb = Environment.getExternalStorageDirectory() + "/Android/obb/" + p + "/%s." + p + ".obb";
    }

    @After
    public void tearDown() throws Exception {
        // Takes the activity through the rest of its lifecycle so the next test starts from a
        // fresh one.
        run.pause().stop().destroy();
        registered().clear();
    }

    private static List<?> registered() throws Exception {
        // Static field, so get(null) reads it without an instance.
        Field f = CWayExpansionDownloader.class.getDeclaredField("xAPKS");
        f.setAccessible(true);
        return (List<?>) f.get(null);
    }

    private static String read(ZipResourceFile z, String name) throws Exception {
        AssetFileDescriptor d = z.getAssetFileDescriptor(name);
        // The buffer is sized from the descriptor's length, so one entry's bytes are read.
        byte[] b = new byte[(int) d.getLength()];
        try (InputStream in = d.createInputStream()) {
            in.read(b);
        }
        return new String(b, "UTF-8");
    }

    @Test
    public void deliveredFilesOpenAsOneZipWithPatchOverMain() throws Exception {
        File main = zip(new File(String.format(obb, "main.3")), "a.ogg", "main-a", "b.ogg", "main-b");
        File patch = zip(new File(String.format(obb, "patch.4")), "a.ogg", "patch-a");
        CWayExpansionDownloader.registerXAPKFile(true, 3, main.length());
        // With only a main file registered, no patch path is known yet.
        assertNull(CWayExpansionDownloader.getRegisteredXAPKFilePath(false));
        CWayExpansionDownloader.registerXAPKFile(false, 4, patch.length());
        assertEquals(main.getPath(), CWayExpansionDownloader.getRegisteredXAPKFilePath(true));

        GameRun.surface(game, 640, 480);
        // The expected call names the main and patch files by path, in that order.
        String ready = "apkExpansionFilesReady(false, " + main + ", " + patch + ")";
        GameRun.waitFor(ready);
        assertTrue(Engine.calls().toString(), Engine.calls().contains(ready));
        // a.ogg is in both files and the patch's copy wins; b.ogg exists only in main, so main
        // still supplies it.
        assertEquals("patch-a", read(game.expansionDownloader.zipResurceFile, "a.ogg"));
        assertEquals("main-b", read(game.expansionDownloader.zipResurceFile, "b.ogg"));
    }

    @Test
    public void deliveredFileThatIsNoZipIsReportedAsFailure() throws Exception {
        File main = new File(String.format(obb, "main.3"));
        main.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(main)) {
            w.write("not a zip");
        }
        // Registered with its true size so the size check passes and only opening it as a zip
        // fails.
        CWayExpansionDownloader.registerXAPKFile(true, 3, main.length());
        GameRun.surface(game, 640, 480);
        GameRun.waitFor("apkExpansionFilesReady(true, null, null)");
        assertTrue(Engine.calls().toString(), Engine.calls().contains("apkExpansionFilesReady(true, null, null)"));
    }

    @Test
    public void fileOfOtherSizeStartsDownloadWhoseRefusalIsReportedOnce() throws Exception {
        File main = zip(new File(String.format(obb, "main.3")), "a.ogg", "x");
        // One byte more than the file's length makes the size check fail, so a download starts
        // although the file exists.
        CWayExpansionDownloader.registerXAPKFile(true, 3, main.length() + 1);
        CWayDownloaderService service = Robolectric.buildService(CWayDownloaderService.class).create().get();
        ShadowApplication app = shadowOf(game.getApplication());
        // Binding the downloader intent hands back the built service's binder, so the client
        // connects to that service.
        app.setComponentNameAndServiceForBindServiceForIntent(new Intent(game, CWayDownloaderService.class),
                new ComponentName(game, CWayDownloaderService.class), service.onBind(null));
        // Cleared so getNextStartedService returns the service the downloader starts.
        app.clearStartedServices();

        GameRun.surface(game, 640, 480);
        GameRun.waitFor("apkExpansionFilesDownloadStart()");
        Intent started = app.getNextStartedService();
        assertEquals(CWayDownloaderService.class.getName(), started.getComponent().getClassName());
        // Two start commands, with ids 1 and 2, reach the same service.
        service.onStartCommand(started, 0, 1);
        service.onStartCommand(started, 0, 2);
        GameRun.waitFor("apkExpansionFilesReady(true, null, null)");
        // Total 100000000 bytes, progress 25000000, 3000 ms remaining, speed 1.5. 25000000 /
        // 100000000 × 100 gives the expected 25.0 percent.
        game.expansionDownloader.onDownloadProgress(new DownloadProgressInfo(100000000L, 25000000L, 3000L, 1.5f));
        String progress = "apkExpansionFilesDownloadProgress(25.0, 1.5, 3000.0)";
        GameRun.waitFor(progress);
        assertTrue(Engine.calls().toString(), Engine.calls().contains(progress));
        // Exactly one refusal report, despite the two start commands.
        assertEquals(1, Collections.frequency(Engine.calls(), "apkExpansionFilesReady(true, null, null)"));
        // The file of the wrong size is left in place.
        assertTrue(main.exists());

        // The alarm receiver starts the downloader service again.
        new CWayAlarmReceiver().onReceive(game, new Intent());
        assertEquals(CWayDownloaderService.class.getName(), app.getNextStartedService().getComponent().getClassName());
    }
}
