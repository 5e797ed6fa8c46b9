/*
 * Tests LaunchActivity's start-up against the test service: an answer without an upgrade stores
 * the offer and saves the agreement PDF, an optional upgrade can be skipped, and a forced one
 * fetches update.apk and shows the dialog again if that fails. Refused permissions and a stopped
 * service are reported to the user. serviceWith, from AppTestBase, sets the service's answer, and
 * fetches counts requests for a file under /files/.
 */
package com.mireza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.mireza.music.activity.LaunchActivity;
import com.mireza.music.activity.MainActivity;
import com.mireza.music.utils.WebServiceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

public class LaunchTest extends AppTestBase {

    private LaunchActivity launch() {
        return Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    private long fetches(String file) {
        // Requests are matched only by their ending, so any method and any prefix count.
        return service.requests.stream().filter(r -> r.endsWith("/files/" + file)).count();
    }

    @Test
    public void launchWithoutUpgradeKeepsTheOfferFetchesTheAgreementOnceAndOpensMain() throws Exception {
        follow(launch(), MainActivity.class);
        assertEquals("98", pref("price"));
        assertEquals("6个月", pref("Duration"));
        assertEquals(service.address().substring(7) + "/MobileAppService/files/agreement.pdf", pref("pdfurl"));
        // The "%PDF" header shows a real PDF was saved, not an error page.
        assertTrue(new String(Files.readAllBytes(external("yymusic/mireza.pdf").toPath())).startsWith("%PDF"));
        assertTrue(external("HibyMusic/Plugins/user.txt").exists());

        follow(launch(), MainActivity.class);
        // The second launch adds no fetch, so the saved agreement is reused.
        assertEquals(1, fetches("agreement.pdf"));
    }

    @Test
    public void anOptionalUpgradeCanBeSkippedAndAForcedOneDownloadsButInstallsNoForeignApk() throws Exception {
        // Only the third '|'-separated field differs between the optional case (1.0) and the
        // forced one (2.0); 98 and 6个月 are the values the first test stores as price and Duration.
        serviceWith("service|2.0|1.0|98|6个月|7");
        LaunchActivity optional = launch();
        waitFor("the upgrade dialog", AppTestBase::dialogShowing);
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals("此版本需要更新", messageOf(dialog));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        follow(optional, MainActivity.class);
        // Skipping the optional upgrade fetches no update.apk.
        assertEquals(0, fetches("update.apk"));

        serviceWith("service|2.0|2.0|98|6个月|7");
        LaunchActivity forced = launch();
        waitFor("the forced upgrade dialog", AppTestBase::dialogShowing);
        AlertDialog forcedDialog = (AlertDialog) latestDialog();
        // The forced dialog cannot be cancelled, so its only way on is the update button.
        assertFalse(shadowOf(forcedDialog).isCancelable());
        assertEquals("更新", forcedDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(forcedDialog, DialogInterface.BUTTON_POSITIVE);
        // 64 KiB is the full file the service serves, so the download has finished.
        waitFor("the APK", () -> external("yyupdate.apk").length() == 64 * 1024);
        assertEquals(1, fetches("update.apk"));
        Intent next = shadowOf(forced).getNextStartedActivity();
        // The downloaded APK is not this app's package, so no install screen is started.
        assertNull("a foreign APK must not be installed", next);
    }

    @Test
    public void aFailedUpdateDownloadIsToldAndTheUpdateOfferedAgain() throws Exception {
        serviceWith("service|2.0|2.0|98|6个月|7");
        launch();
        waitFor("the forced upgrade dialog", AppTestBase::dialogShowing);
        Dialog first = latestDialog();
        serviceWith("service|2.0|2.0|98|6个月|7"); // the update's address, on the old port, is gone
        press(first, DialogInterface.BUTTON_POSITIVE);
        waitForToast("下载失败");
        // A new dialog instance must appear; the first one shown again would not pass.
        waitFor("the dialog again", () -> dialogShowing() && latestDialog() != first);
        assertEquals("此版本需要更新", messageOf(latestDialog()));
    }

    @Test
    public void refusedPermissionsAndAnUnreachableServiceAreTold() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        LaunchActivity refused = launch();
        // With the permission denied the dialog is already there after setup, without waiting.
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(refused).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.mireza.music", settings.getData().toString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        service.stop();
        // The property points the app at the stopped service's address, so the connection fails.
        System.setProperty(WebServiceUtil.SERVICE_ADDRESS, service.address());
        launch();
        waitFor("the toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("连接失败,请检查网络!", ShadowToast.getTextOfLatestToast());
    }
}
