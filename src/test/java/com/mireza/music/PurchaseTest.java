/*
 * Tests of trying and buying a car through PayActivity, SelectPayActivity, DownLoadApkActivity and
 * the two success screens. The helpers open PayActivity with the extras the car list sends, set
 * the phone's device id and count recorded service requests. They also click 试用 (btn_shiyong) and
 * expect either a local toast or the service's dialog. Each test checks outcomes through saved
 * preferences (yxcx, Enddata, IsLogin, order numbers), files on external storage and how often an
 * operation was requested.
 */
package com.mireza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.mireza.music.activity.*;
import com.mireza.music.utils.SharedPreferencesUtils;
import com.tencent.mm.sdk.modelpay.WXPayStandIn;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class PurchaseTest extends AppTestBase {
    static final String PLAYER = "com.hiby.music";

    @After
    public void unpaid() {
        // answerPaid is called on the class, so whatever it sets outlives a test. It is set back
        // to unpaid after each test so that a paid answer cannot reach the next one.
        WXPayStandIn.answerPaid(false);
    }

    private void device(String id) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
    }

    /** opens PayActivity for a car as the car list does */
    private PayActivity pay(int id, String name) {
        Intent i = new Intent(app, PayActivity.class).putExtra("VehicleId", id).putExtra("VehicleName", name);
        return Robolectric.buildActivity(PayActivity.class, i).setup().get();
    }

    private long asked(String request) {
        // Requests are recorded as a method plus an operation or path, so a suffix such as "POST
        // Probation" counts every trial asked of the service.
        return service.requests.stream().filter(r -> r.endsWith(request)).count();
    }

    /** clicks 试用: the user is told so and sent to MainActivity */
    private void refused(PayActivity pay, String toast) throws Exception {
        click(pay.findViewById(R.id.btn_shiyong));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        sentTo(pay, MainActivity.class);
    }

    /** clicks 试用: the service's refusal shows this message */
    private Dialog refusedByService(PayActivity pay, String message) throws Exception {
        click(pay.findViewById(R.id.btn_shiyong));
        // The service answers asynchronously, so this waits for a showing dialog with exactly that
        // message.
        waitFor(message, () -> dialogShowing() && message.equals(messageOf(ShadowDialog.getLatestDialog())));
        return latestDialog();
    }

    @Test
    public void tryingACarDownloadsItsPluginKeepsItAndOpensDownLoadSuccess() throws Exception {
        follow(Robolectric.buildActivity(LaunchActivity.class).setup().get(), MainActivity.class);
        logInWithWeChat("new-user");
        PayActivity pay = pay(6, "奥迪A6L");
        assertEquals("98元", text(pay.getWindow().getDecorView(), R.id.btn_paymoney));
        assertEquals("6个月", text(pay.getWindow().getDecorView(), R.id.btn_qixian));
        click(pay.findViewById(R.id.btn_shiyong));
        sentTo(pay, DownLoadSuccessActivity.class);
        assertEquals("奥迪A6L", pref("yxcx"));
        // A trial runs seven days: for a trial made today, Enddata is today plus 7.
        assertEquals(LocalDate.now().plusDays(7).toString(), pref("Enddata"));
        // The plugin is kept under the car's id, so car 6 gives car6.txt.
        waitFor("the plugin", () -> external("HibyMusic/Plugins/car6.txt").exists());
        assertEquals(1, asked("POST Probation"));
    }

    @Test
    public void theServicesRefusalsAndATriedCarAreTold() throws Exception {
        logInWithWeChat("first-user");
        device("860000000000003");
        // A token the service never gave makes it answer that the login has expired.
        SharedPreferencesUtils.setParam(app, "WeChatToken", "a-token-never-given");
        PayActivity stale = pay(6, "奥迪A6L");
        Dialog relogin = refusedByService(stale, "验证过期,请重新登录再试!");
        // PayActivity has already gone to MainActivity. Pressing the dialog's OK logs out (IsLogin
        // "false") and opens LaunchActivity.
        sentTo(stale, MainActivity.class);
        press(relogin, DialogInterface.BUTTON_POSITIVE);
        assertEquals("false", pref("IsLogin"));
        sentTo(stale, LaunchActivity.class);

        logInWithWeChat("first-user");
        PayActivity q5 = pay(7, "奥迪Q5");
        refusedByService(q5, "无车型文件");
        sentTo(q5, MainActivity.class);
        click(pay(9, "帕萨特").findViewById(R.id.btn_shiyong));
        waitForToast("数据加载成功"); // the trial's plugin
        assertEquals("帕萨特", pref("yxcx"));
        // These two refusals stay local. Of the five Probation requests counted below, one each
        // went to the stale token, 奥迪Q5, the 帕萨特 trial, the second user and the other phone.
        refused(pay(9, "帕萨特"), "你已试用此车型!");
        refused(pay(6, "奥迪A6L"), "你已有试用此车型,如想体验,请购买!");

        // the app's data cleared: another user on the same phone
        app.getSharedPreferences("share_data", 0).edit().clear().commit();
        // Clearing the prefs removes the local record of the trial, but the service still refuses
        // the same phone. From the device ending in 4, the trial goes through.
        logInWithWeChat("second-user");
        refusedByService(pay(6, "奥迪A6L"), "订单无效!");
        device("860000000000004");
        click(pay(6, "奥迪A6L").findViewById(R.id.btn_shiyong));
        waitFor("a trial on another phone", () -> "奥迪A6L".equals(pref("yxcx")));
        assertEquals(5, asked("POST Probation"));
    }

    @Test
    public void anInvalidCarARefusedPermissionAndAPayingUserAskNoTrial() throws Exception {
        // An id of 0 counts as no car, which gives a toast and a return to MainActivity.
        refused(pay(0, "宝马"), "所选车型无效,请返回重选!");
        // Without READ_PHONE_STATE, 试用 shows a dialog, and its OK starts an intent whose data
        // names this package.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PayActivity denied = pay(9, "帕萨特");
        click(denied.findViewById(R.id.btn_shiyong));
        Dialog settings = latestDialog();
        assertEquals("请在-应用设置-权限-中，允许乐悦动听获取手机信息来保存用户数据", messageOf(settings));
        press(settings, DialogInterface.BUTTON_POSITIVE);
        assertEquals("package:com.mireza.music", shadowOf(denied).getNextStartedActivity().getDataString());

        logInWithWeChat("paid-user");
        PayActivity x5 = pay(2, "宝马X5");
        // A paying user gets no trial button. 缴费 on his own car 2 answers "此车型已购买!!", while on 帕萨特
        // it goes on to SelectPayActivity.
        assertEquals(View.GONE, x5.findViewById(R.id.btn_shiyong).getVisibility());
        assertEquals("我要缴费", text(x5.getWindow().getDecorView(), R.id.btn_jiaofei));
        click(x5.findViewById(R.id.btn_jiaofei));
        assertEquals("此车型已购买!!", messageOf(latestDialog()));
        PayActivity other = pay(9, "帕萨特");
        click(other.findViewById(R.id.btn_jiaofei));
        Intent select = sentTo(other, SelectPayActivity.class);
        assertEquals(9, select.getIntExtra("VehicleId", 0));
        assertEquals("帕萨特", select.getStringExtra("VehicleName"));
        // Neither the invalid car, the denied permission nor the paying user asked the service for
        // a trial.
        assertEquals(0, asked("POST Probation"));

        // Without external storage, DownLoadApkActivity stops at the 没有SD卡 toast and requests no
        // VehicleList.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        Robolectric.buildActivity(DownLoadApkActivity.class, new Intent().putExtra("ISPay", "true")).setup();
        assertEquals("没有SD卡", ShadowToast.getTextOfLatestToast());
        assertEquals(0, asked("POST VehicleList"));
    }

    @Test
    public void payingKeepsTheOrderDownloadsThePaidPluginAndThePlayer() throws Exception {
        logInWithWeChat("new-user");
        PayActivity pay = pay(9, "帕萨特");
        click(pay.findViewById(R.id.btn_jiaofei));
        // Robolectric does not start the sent intent, so SelectPayActivity is built from it to
        // carry the flow on.
        SelectPayActivity select = Robolectric.buildActivity(SelectPayActivity.class,
                sentTo(pay, SelectPayActivity.class)).setup().get();
        assertEquals("车型：帕萨特", text(select.getWindow().getDecorView(), R.id.tv_vehicle));
        click(select.findViewById(R.id.btn_wxpay));
        // An unpaid answer leaves no order saved, and the user stays a test user.
        assertEquals("支付未完成", text(select.getWindow().getDecorView(), R.id.tv_paystate));
        assertEquals("", pref("out_trade_no") + pref("transaction_id") + pref("yxcx") + pref("yxcx_xh"));
        assertEquals("true", pref("IsTestUser"));

        WXPayStandIn.answerPaid(true);
        click(select.findViewById(R.id.btn_wxpay));
        // The order number starts with the car id and an underscore: 9_ for 帕萨特.
        assertTrue(pref("out_trade_no").startsWith("9_"));
        assertFalse(pref("transaction_id").isEmpty());
        assertEquals("false", pref("IsTestUser"));
        assertEquals("帕萨特", pref("yxcx"));
        assertEquals("9", pref("yxcx_xh"));
        DownLoadApkActivity downloads = follow(select, DownLoadApkActivity.class);
        assertEquals("true", downloads.getIntent().getStringExtra("ISPay"));
        PaySuccessActivity success = follow(downloads, PaySuccessActivity.class);
        waitFor("the plugin", () -> external("HibyMusic/Plugins/car9.txt").exists());
        // The saved URL is the service address without its first seven characters, plus the car's
        // plugin path: 9.zip for car 9.
        assertEquals(service.address().substring(7) + "/MobileAppService/files/plugins/9.zip", pref("Pluginsurl"));
        waitForToast("下载成功"); // the player
        // The player download is 64 KiB, or 65536 bytes, and the next activity is started on its
        // FileProvider content URI.
        assertEquals(64 * 1024, external("demo.apk").length());
        assertEquals("content://com.mireza.music.fileprovider/external/demo.apk",
                shadowOf(success).getNextStartedActivity().getData().toString());
        // The player list was requested once. Now that the user has paid, the earlier PayActivity
        // refuses a trial.
        assertEquals(1, asked("POST AppDownloadList"));
        // back on the car's screen, the user now pays
        refused(pay, "你已有购买车型!");
    }

    @Test
    public void bothSuccessScreensGoHomeAndOpenOrDownloadThePlayer() throws Exception {
        DownLoadSuccessActivity tried = Robolectric.buildActivity(DownLoadSuccessActivity.class).setup().get();
        // With nothing installed, 试用 goes home and 缴费 fetches the player.
        click(tried.findViewById(R.id.btn_shiyong));
        sentTo(tried, MainActivity.class);
        click(tried.findViewById(R.id.btn_jiaofei));
        waitFor("the player", () -> external("demo.apk").length() == 64 * 1024);
        assertEquals(1, asked("POST AppDownloadList"));

        // Registers the player with a MAIN/LAUNCHER activity, so the package manager can resolve a
        // launch intent for it.
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo player = new PackageInfo();
        player.packageName = PLAYER;
        pm.installPackage(player); // the player is installed
        ComponentName main = new ComponentName(PLAYER, PLAYER + ".MainActivity");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        PaySuccessActivity paid = Robolectric.buildActivity(PaySuccessActivity.class).setup().get();
        // Once the player is installed, both screens start its activity and make no second
        // AppDownloadList request.
        for (Activity screen : new Activity[]{tried, paid}) {
            click(screen.findViewById(R.id.btn_jiaofei));
            assertEquals(PLAYER + ".MainActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        click(paid.findViewById(R.id.btn_shiyong));
        sentTo(paid, MainActivity.class);
        assertEquals(1, asked("POST AppDownloadList"));
    }
}
