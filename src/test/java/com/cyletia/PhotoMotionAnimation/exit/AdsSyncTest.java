/*
 * Runs the promotion sync against a server process that is started once for the class and reset to
 * the sample files before each test. It then polls the files the sync leaves in .Glauncherads on
 * external storage: appsnumbers.txt, allapps.txt, mainAds.txt, exitAds.txt and the icons under
 * apps. The first test goes through LaunchActivity; the others call AdsFunctionality.run directly
 * through sync(). Because the files are written on other threads, every check goes through await,
 * which retries until its condition holds or 15 s pass. File modification times, set to a fixed
 * old value, show which files a later sync rewrote.
 */
package com.cyletia.PhotoMotionAnimation.exit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.Environment;

import com.cyletia.PhotoMotionAnimation.LaunchActivity;
import com.cyletia.PhotoMotionAnimation.Splash;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The promotion-ads sync against the stand-in server of stubs/promo-server, started on the loopback
 * port of the promo.server setting (pom.xml); each test starts with that folder's sample data (main
 * 1,2,3; exit 4,5; version 1).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsSyncTest {

    private static final File STUB = new File("stubs/promo-server");
    private static final String ONE = "Sample App One", TWO = "Sample App Two", THREE = "Sample App Three",
            FOUR = "Sample App Four", FIVE = "Sample App Five", SIX = "Sample App Six";
    private static Process server;
    private static File serverDir;

    @BeforeClass
    public static void startServer() throws Exception {
        serverDir = Files.createTempDirectory("promo").toFile();
        // Runs the source file PromoServer.java with a separate java launcher. The port is the
        // promo.server value with everything through its last colon removed, and the temporary
        // folder is passed as the folder the server serves.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                new File(STUB, "PromoServer.java").getPath(), System.getProperty("promo.server").replaceAll(".*:", ""),
                serverDir.getPath())
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // readLine blocks until the server prints its first line; null means the server exited
        // first, and its errors show through the inherited stderr.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue("stand-in server did not start: " + line, line != null && line.contains("localhost:"));
    }

    @AfterClass
    public static void stopServer() {
        // Ends the process started in startServer.
        server.destroy();
    }

    @Before
    public void serveSampleData() throws Exception {
        // REPLACE_EXISTING restores the sample catalogue and numbers that a previous test changed
        // in place.
        for (String name : new String[]{"all_ads.json", "app_numbers.json"}) {
            Files.copy(new File(STUB, name).toPath(), new File(serverDir, name).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
        File icons = new File(serverDir, "exitpage/webp");
        // The first test creates this folder; later tests find it already in place.
        assertTrue(icons.isDirectory() || icons.mkdirs());
        for (File icon : new File(STUB, "exitpage/webp").listFiles()) {
            Files.copy(icon.toPath(), new File(icons, icon.getName()).toPath(),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void launchWritesServerListsAndRelaunchRewritesOnlyWhatChanged() throws Exception {
        // Setting up LaunchActivity starts Splash and finishes at once, while the sync carries on
        // and is awaited below.
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Splash.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        awaitSampleSync();
        // appsnumbers.txt keeps the two id lists as served, and allapps.txt keeps the whole
        // catalogue: six apps at version 1.
        JSONObject numbers = new JSONObject(read("appsnumbers.txt"));
        assertEquals("4,5", numbers.getJSONObject("exit_ads").getString("app_numbers"));
        assertEquals("1,2,3", numbers.getJSONObject("main_ads").getString("app_numbers"));
        JSONObject allApps = new JSONObject(read("allapps.txt"));
        assertEquals(1, allApps.getJSONObject("version").getInt("number"));
        assertEquals(6, allApps.getJSONArray("all_ads").length());
        // Each entry in exitAds.txt carries the icon's file name, the store link and the local
        // icon path.
        JSONObject four = new JSONObject(read("exitAds.txt")).getJSONArray("exit_ads").getJSONObject(0);
        assertEquals("4.webp", four.getString(LaunchActivity.KEY_APP_ICON_LINK));
        assertEquals("https://play.google.com/store/apps/details?id=org.example.four",
                four.getString(LaunchActivity.KEY_APP_PLAY_STORE_LINK));
        // each listed app's icon is fetched from the server's icon folder and its path stored
        File icon = file("apps/4.webp");
        assertEquals(icon.getAbsolutePath(), four.getString(LaunchActivity.KEY_LOCAL_PATH_FOR_APP_ICON));
        assertTrue(icon.length() > 0);
        JSONObject one = new JSONObject(read("mainAds.txt")).getJSONArray("main_ads").getJSONObject(0);
        assertTrue(new File(one.getString(LaunchActivity.KEY_LOCAL_PATH_FOR_APP_ICON)).length() > 0);

        // same count, one other id in the exit list: only exitAds and the numbers are rewritten
        long old = 1_000_000_000_000L;
        // Every file is dated far back, so a rewrite shows as a changed modification time.
        for (String name : new String[]{"appsnumbers.txt", "allapps.txt", "mainAds.txt", "exitAds.txt"}) {
            assertTrue(file(name).setLastModified(old));
        }
        serveNumbers("1,2,3", "4,6");
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // The condition reads both files together, since they are written on separate threads.
        await(() -> names("exitAds.txt", "exit_ads").equals(Arrays.asList(FOUR, SIX))
                && read("appsnumbers.txt").contains("4,6"));
        // Unchanged main ids and an unchanged catalogue must leave those two files with the old
        // time.
        assertEquals(old, file("mainAds.txt").lastModified());
        assertEquals(old, file("allapps.txt").lastModified());
    }

    @Test
    public void moreOrFewerServerNumbersGrowOrShrinkTheListInServerOrder() throws Exception {
        // The first sync writes the sample lists before anything on the server is changed.
        sync();
        awaitSampleSync();

        // app 6's icon can't be fetched yet: no empty file is left, so the next sync fetches it
        File six = new File(serverDir, "exitpage/webp/6.webp"), hidden = new File(serverDir, "6.webp");
        // Moving the icon to the served root means it can no longer be found under exitpage/webp.
        assertTrue(six.renameTo(hidden));
        serveNumbers("1,2,3,6", "4,5");
        sync();
        // Adding id 6 appends app Six after 1, 2 and 3, following the server's order.
        await(() -> names("mainAds.txt", "main_ads").equals(Arrays.asList(ONE, TWO, THREE, SIX)));
        assertFalse(file("apps/6.webp").exists());
        assertTrue(hidden.renameTo(six));
        sync();
        // Once the icon is back, the next sync fetches it.
        await(() -> file("apps/6.webp").length() > 0);

        // Fewer ids shrink the main list to Six then One, while the exit list keeps 4,5.
        serveNumbers("6,1", "4,5");
        sync();
        await(() -> names("mainAds.txt", "main_ads").equals(Arrays.asList(SIX, ONE)));
        assertEquals(Arrays.asList(FOUR, FIVE), names("exitAds.txt", "exit_ads"));
    }

    @Test
    public void aBrokenNumbersFileIsRebuiltFromTheServerWithoutDoublingTheLists() throws Exception {
        sync();
        awaitSampleSync();
        // Waiting for the numbers file before overwriting it keeps the sync's own later write from
        // replacing the broken content.
        await(() -> read("appsnumbers.txt").contains("4,5"));
        // The content is cut off mid-key, so it is not valid JSON.
        Files.write(file("appsnumbers.txt").toPath(), "{\"exit_ads\":{\"app_num".getBytes(StandardCharsets.UTF_8));
        long old = 1_000_000_000_000L;
        assertTrue(file("mainAds.txt").setLastModified(old) && file("exitAds.txt").setLastModified(old));
        sync();
        // Both lists must be rewritten and hold each served app exactly once, so broken numbers
        // lead to a rebuild rather than entries added to the old lists.
        await(() -> file("mainAds.txt").lastModified() != old && file("exitAds.txt").lastModified() != old
                && read("appsnumbers.txt").contains("1,2,3")
                && names("mainAds.txt", "main_ads").equals(Arrays.asList(ONE, TWO, THREE))
                && names("exitAds.txt", "exit_ads").equals(Arrays.asList(FOUR, FIVE)));
    }

    @Test
    public void allAppsIsReplacedOnlyWhenTheServerVersionIsHigher() throws Exception {
        sync();
        awaitSampleSync();
        // Renames app One in the served catalogue while its version stays 1.
        String renamed = read(new File(serverDir, "all_ads.json")).replace(ONE, "Renamed App One");
        Files.write(new File(serverDir, "all_ads.json").toPath(), renamed.getBytes(StandardCharsets.UTF_8));

        // same version: the phone's catalogue is kept and used to rebuild the reordered list
        serveNumbers("3,2,1", "4,5");
        sync();
        // Waiting for Three at the head shows the reordered list has been written before the full
        // order and the old name are checked.
        await(() -> names("mainAds.txt", "main_ads").get(0).equals(THREE));
        assertEquals(Arrays.asList(THREE, TWO, ONE), names("mainAds.txt", "main_ads"));
        assertTrue(read("allapps.txt").contains(ONE));

        // higher version: the catalogue is replaced and the renamed app reaches the list
        Files.write(new File(serverDir, "all_ads.json").toPath(),
                renamed.replace("\"number\":1", "\"number\":2").getBytes(StandardCharsets.UTF_8));
        sync();
        await(() -> names("mainAds.txt", "main_ads").equals(Arrays.asList(THREE, TWO, "Renamed App One"))
                && new JSONObject(read("allapps.txt")).getJSONObject("version").getInt("number") == 2);
        assertTrue(read("allapps.txt").contains("Renamed App One"));
    }

    /** One sync as the launcher runs it, on this thread; the files are written on threads of their own. */
    private static void sync() {
        // Both completion callbacks are ignored, so tests learn of the written files only through
        // await.
        new AdsFunctionality(RuntimeEnvironment.getApplication(), new ThreadCompleteListener() {
            @Override
            public void notifyOfExitThreadComplete() {
            }

            @Override
            public void notifyOfMainThreadComplete() {
            }
        }).run();
    }

    private static void awaitSampleSync() throws Exception {
        // Waits for the sample lists in server order and for both other files to exist.
        await(() -> names("mainAds.txt", "main_ads").equals(Arrays.asList(ONE, TWO, THREE))
                && names("exitAds.txt", "exit_ads").equals(Arrays.asList(FOUR, FIVE))
                && file("appsnumbers.txt").exists() && file("allapps.txt").exists());
    }

    private static void serveNumbers(String main, String exit) throws Exception {
        // For example, serveNumbers("1,2,3", "4,6") writes
        // {"exit_ads":{"app_numbers":"4,6"},"main_ads":{"app_numbers":"1,2,3"}}.
        String json = "{\"exit_ads\":{\"app_numbers\":\"" + exit + "\"},\"main_ads\":{\"app_numbers\":\"" + main + "\"}}";
        Files.write(new File(serverDir, "app_numbers.json").toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private static File file(String name) {
        // The folder name starts with a dot and lies directly in external storage.
        return new File(Environment.getExternalStorageDirectory(), ".Glauncherads/" + name);
    }

    private static String read(String name) throws Exception {
        return read(file(name));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static List<String> names(String name, String list) throws Exception {
        // Names come back in list order, so comparing with a list checks order as well as members.
        JSONArray ads = new JSONObject(read(name)).getJSONArray(list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ads.length(); i++) {
            names.add(ads.getJSONObject(i).getString(LaunchActivity.KEY_APP_NAME));
        }
        return names;
    }

    /** Polls for up to 15 s; a file being written reads as not ready yet. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Tries about every 50 ms; a false result and an exception both mean another try. The
        // condition is not called again once the deadline has passed.
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            try {
                if (done.call()) {
                    return;
                }
            } catch (Exception notYet) {
                // missing or half-written file
            }
        }
        fail("the sync did not write the expected files in time");
    }
}
