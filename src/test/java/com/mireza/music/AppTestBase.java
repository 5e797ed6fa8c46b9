package com.mireza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mireza.music.activity.MainActivity;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.mireza.music.utils.WebServiceUtil;
import com.mireza.music.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import mobileapp.MobileAppService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Each test runs the app's own code against a new MobileAppService stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final Path DATA = Paths.get("stubs/server/service-data.txt");

    protected MobileAppService service;
    protected Application app;

    @Before
    public void startService() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        useService(MobileAppService.start(0, DATA));
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** restarts the stand-in with its data file's line that starts as `line` does replaced by it */
    protected void serviceWith(String line) throws Exception {
        service.stop();
        String key = line.substring(0, line.indexOf('|') + 1);
        Path data = Files.createTempFile("service-data", ".txt");
        List<String> lines = Files.readAllLines(DATA, StandardCharsets.UTF_8);
        lines.replaceAll(l -> l.startsWith(key) ? line : l);
        Files.write(data, lines, StandardCharsets.UTF_8);
        useService(MobileAppService.start(0, data));
    }

    private void useService(MobileAppService service) {
        this.service = service;
        System.setProperty(WebServiceUtil.SERVICE_ADDRESS, service.address());
    }

    /** runs the main looper, with its clock, until the condition holds */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** xUtils drops a click that comes within 300 ms of the last one, as a user's double tap */
    protected static void click(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    protected static boolean dialogShowing() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** presses a button of a support AlertDialog */
    protected static void press(Dialog dialog, int which) {
        ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String messageOf(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected String pref(String key) {
        return SharedPreferencesUtils.getParam(app, key, "").toString();
    }

    protected static File external(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** waits until the activity starts another one, of this class */
    protected static Intent sentTo(Activity from, Class<?> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(type.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** waits until the activity starts another one, then opens that one as the system would */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, sentTo(from, type)).setup().get();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** shows a tab of MainActivity by its radio button; returns the tab's view */
    protected static View tab(MainActivity main, int radioId) {
        main.findViewById(radioId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no tab shown");
    }

    /** logs in through WXEntryActivity with the answer that the WeChat app gives for this code */
    protected void logInWithWeChat(String code) throws InterruptedException {
        Intent answer = new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.StandIn.EXTRA_TYPE, 1)
                .putExtra(WXAPIFactory.StandIn.EXTRA_CODE, code);
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        waitFor("login", () -> "true".equals(pref("IsLogin")));
        if ("false".equals(pref("IsTestUser"))) {
            // a paying user's login downloads his car's plugin, then opens DownLoadApkActivity
            waitFor("the paying user's plugin", () -> {
                Intent next = shadowOf(app).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().endsWith(".DownLoadApkActivity");
            });
        }
    }
}
