/*
 * Tests, under Robolectric, how the player tab of MainActivity and DownLoadApkActivity fetch the
 * player APK and the car plugin from the test web service that AppTestBase holds. The helpers
 * register packages in the shadow package manager and pop started intents and services.
 * DownloadService is not started on its own, so tests run it by hand from the intent the fragment
 * sent. Each downloaded file in external storage is compared with the bytes the service serves. A
 * "paid-user" login fetches a plugin, which payingUserWithoutPlugin deletes so a later click must
 * fetch it again.
 */
package com.mireza.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mireza.music.activity.DownLoadApkActivity;
import com.mireza.music.activity.LoginActivity;
import com.mireza.music.activity.MainActivity;
import com.mireza.music.download.DownloadService;
import com.mireza.music.download.FileInfo;
import com.mireza.music.download.ThreadDAOImpl;
import com.mireza.music.download.ThreadInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

public class DownloadsTest extends AppTestBase {
    static final String PLAYER = "/MobileAppService/files/player.apk";
    static final String HIBY = "com.hiby.music";

    /** FileProvider keeps the roots it first found, but each test has a new external storage */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // The field is static, hence get(null); clearing the map in place makes FileProvider build
        // its roots again on its next use.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** MainActivity's player tab, Fragment_second */
    private View playerTab() {
        // setup runs create, start and resume, so every call builds a new MainActivity and returns
        // a fresh tab.
        return tab(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.rb_player);
    }

    /** installs a package with its launcher activity */
    private void install(String pkg) {
        // Both a PackageInfo and a launcher ResolveInfo are registered, so the package counts as
        // installed and code asking for its launch intent resolves to pkg + ".Main".
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    private Intent started() {
        // getNextStartedActivity pops from the queue of started intents, so each call returns the
        // next one and null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    private byte[] served() throws Exception {
        // Fetches the player afresh from the test service, giving the expected bytes for a
        // downloaded file.
        return new URL(service.address() + PLAYER).openStream().readAllBytes();
    }

    /** the intent the fragment sent to start DownloadService */
    private Intent serviceStart() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it popped, since
        // getNextStartedService removes it and a second call would not return it again.
        Intent[] start = new Intent[1];
        waitFor("the service", () -> (start[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(DownloadService.class.getName(), start[0].getComponent().getClassName());
        return start[0];
    }

    /** the host runs DownloadService from it */
    private static FileInfo run(Intent start) {
        // Flags 0 and startId 1 run onStartCommand once; the FileInfo returned is read from the
        // same "fileinfo" extra the service got.
        Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        return (FileInfo) start.getSerializableExtra("fileinfo");
    }

    private static void waitForDone(View tab) throws InterruptedException {
        // The tab's btn_down label shows progress, and reaching "100%" marks the download as
        // finished.
        waitFor("100%", () -> "100%".equals(text(tab, R.id.btn_down)));
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(external(path).toPath());
    }

    /** logs the paying user in, then takes away the plugin that his login fetched */
    private void payingUserWithoutPlugin() throws Exception {
        logInWithWeChat("paid-user");
        waitForPlugin();
        // With && the second delete is skipped if the first fails, and the assertion fails if
        // either file could not be removed.
        assertTrue(external("HibyMusic/Plugins/123.zip").delete() && external("HibyMusic/Plugins/car2.txt").delete());
    }

    private static void waitForPlugin() throws Exception {
        String car = "HibyMusic/Plugins/car2.txt";
        // Waiting for a non-empty file rather than one that merely exists avoids reading car2.txt
        // before any content has been written.
        waitFor("the unpacked plugin", () -> external(car).length() > 0);
        assertTrue(new String(bytes(car), "UTF-8").startsWith("ID=2\n"));
    }

    private void assertInstalls(String fileName) {
        Intent install = started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The URI is the FileProvider authority, the root named external, then the bare file name,
        // so the APK sits at the top of external storage.
        assertEquals("content://com.mireza.music.fileprovider/external/" + fileName, install.getData().toString());
    }

    @Test
    public void thePlayerTabShowsThePlayersAndTellsWhichAreInstalled() throws Exception {
        install(HIBY);
        install("com.kugou.android");
        View tab = playerTab();
        ViewPager pager = tab.findViewById(R.id.gg_iewPager);
        assertEquals(3, pager.getAdapter().getCount());
        int[] pictures = {R.drawable.hiby_0, R.drawable.hiby_1, R.drawable.hiby_2};
        for (int i = 0; i < 3; i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            Bitmap shown = ((BitmapDrawable) page.getDrawable()).getBitmap();
            Bitmap picture = BitmapFactory.decodeResource(app.getResources(), pictures[i]);
            // The shown bitmap stacks the picture and a half-height reflection, so a 200-pixel
            // picture shows as 300 pixels; the pixel at (1, 1) shows the top is the picture
            // unchanged.
            assertEquals(picture.getHeight() * 3 / 2, shown.getHeight()); // with its reflection
            assertEquals(picture.getPixel(1, 1), shown.getPixel(1, 1));
            // Only the first, current page is at full scale; the other pages are shrunk to 0.85.
            assertEquals(i == 0 ? 1f : 0.85f, page.getScaleX(), 0.001f);
        }
        assertEquals("打开", text(tab, R.id.btn_down));
        assertEquals("下载", text(tab, R.id.btn_down2));
        assertEquals("打开", text(tab, R.id.btn_down3));
        assertEquals("下载", text(tab, R.id.btn_down4));
        // Each button except btn_down gives the same toast whatever its label; the reset stops a
        // toast from the previous round from passing the check.
        for (int button : new int[]{R.id.btn_down2, R.id.btn_down3, R.id.btn_down4}) {
            ShadowToast.reset();
            click(tab.findViewById(button));
            assertEquals("敬请期待!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void thePlayerDownloadsThroughTheServiceAfterLoginAndIsInstalled() throws Exception {
        View tab = playerTab();
        click(tab.findViewById(R.id.btn_down));
        var dialog = latestDialog();
        // Before login the first click only asks to log in, and its positive button opens
        // LoginActivity rather than downloading.
        assertEquals("请先登录", messageOf(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        logInWithWeChat("new-user");
        click(tab.findViewById(R.id.btn_down));
        FileInfo file = run(serviceStart());
        assertEquals(service.address() + PLAYER, file.getUrl());
        waitForDone(tab);
        assertArrayEquals(served(), bytes(file.getFileName()));
        assertInstalls(file.getFileName());
    }

    @Test
    public void anInterruptedDownloadResumesFromItsRecordButNotIntoANewFile() throws Exception {
        logInWithWeChat("new-user");
        View tab = playerTab();
        click(tab.findViewById(R.id.btn_down));
        Intent start = serviceStart();
        // The FileInfo is read before the service runs so a record and a partial file can be put
        // in place first.
        FileInfo file = (FileInfo) start.getSerializableExtra("fileinfo");
        // this download was stopped after 20000 bytes: its record, and its part (marked) on disk
        new ThreadDAOImpl(app).insertThread(new ThreadInfo(0, file.getUrl(), 0, 65535, 20000));
        byte[] part = new byte[20000];
        // The '#' bytes differ from the served ones, so the final file shows its first 20000 bytes
        // were kept and not downloaded again.
        Arrays.fill(part, (byte) '#');
        Files.write(external(file.getFileName()).toPath(), part);
        run(start);
        waitForDone(tab);
        byte[] resumed = served();
        // Expected content: the served file with its first 20000 bytes replaced by the part, e.g.
        // byte 19999 is '#' and byte 20000 comes from the server.
        System.arraycopy(part, 0, resumed, 0, part.length);
        assertArrayEquals(resumed, bytes(file.getFileName()));

        // an interrupted download's record is left, but the next click downloads to a new file name
        new ThreadDAOImpl(app).insertThread(new ThreadInfo(0, file.getUrl(), 0, 65535, 20000));
        click(tab.findViewById(R.id.btn_down));
        FileInfo next = run(serviceStart());
        waitForDone(tab);
        // Although the same record is inserted again, the next file matches the served bytes in
        // full, with no '#', so it was downloaded from the start.
        assertArrayEquals(served(), bytes(next.getFileName()));
    }

    @Test
    public void aPayingUserDownloadsAndUnpacksThePluginFromTheTab() throws Exception {
        // Before any login the plugin row is hidden.
        assertEquals(View.GONE, playerTab().findViewById(R.id.prl_downplugin).getVisibility());
        payingUserWithoutPlugin();
        View tab = playerTab();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.prl_downplugin).getVisibility());
        click(tab.findViewById(R.id.btn_downplugin));
        waitForPlugin();
    }

    @Test
    public void downLoadApkActivityDownloadsOrOpensThePlayerAndBackOpensMain() throws Exception {
        var controller = Robolectric.buildActivity(DownLoadApkActivity.class).setup();
        View screen = controller.get().getWindow().getDecorView();
        click(screen.findViewById(R.id.btn_down));
        // This activity marks completion with its own "下载完成" label rather than a percentage.
        waitFor("下载完成", () -> "下载完成".equals(text(screen, R.id.btn_down)));
        assertArrayEquals(served(), bytes("demo.apk"));
        assertInstalls("demo.apk");

        install(HIBY);
        // Pausing and resuming makes the activity check again whether HIBY is installed, which
        // turns the button into "打开".
        controller.pause().resume();
        assertEquals("打开", text(screen, R.id.btn_down));
        click(screen.findViewById(R.id.btn_down));
        assertEquals(HIBY, started().getComponent().getPackageName());

        // Back starts MainActivity and finishes this activity.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void downLoadApkActivityGetsThePluginOnceAndNeedsAnSdCard() throws Exception {
        payingUserWithoutPlugin();
        DownLoadApkActivity activity = Robolectric.buildActivity(DownLoadApkActivity.class).setup().get();
        View plugin = activity.findViewById(R.id.btn_downplugin);
        // The button's parent is the row whose visibility shows the plugin offer.
        assertEquals(View.VISIBLE, ((View) plugin.getParent()).getVisibility());
        click(plugin);
        waitForPlugin();
        // A second click with the plugin present fetches nothing, as the request count at the end
        // shows.
        click(plugin);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // no SD card
        click(plugin);
        assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(activity.findViewById(R.id.btn_down));
        // The player download reports the missing card later than the plugin click did, so its
        // toast is waited for.
        waitForToast("没有SD卡");
        // Two fetches: one from the login and one from the first click; the later clicks add none.
        assertEquals(2, service.requests.stream().filter(r -> r.endsWith("/files/plugins/2.zip")).count());
        assertFalse(service.requests.stream().anyMatch(r -> r.endsWith(PLAYER)));
    }
}
