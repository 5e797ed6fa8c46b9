/*
 * Tests WeChat login: LoginActivity sends an auth request through BaseApplication.api, answer()
 * plays the WeChat app's reply by opening WXEntryActivity with an error code and an auth code, and
 * the app then calls the service's WechatLogin and stores the user in preferences. The code passed
 * picks the user the service answers with: "paid-user" has a car and a plugin, "new-user" has none
 * until a Probation call gives a trial car, and an empty code gives no user. Tests check the
 * stored preferences, the activities started and the requests the service saw.
 */
package com.mireza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mireza.music.activity.LoginActivity;
import com.mireza.music.activity.MainActivity;
import com.mireza.music.application.BaseApplication;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.WebServiceUtil;
import com.mireza.music.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.time.LocalDate;

public class LoginTest extends AppTestBase {

    /** the answer the WeChat app gives to the auth request, as it opens WXEntryActivity */
    private WXEntryActivity answer(int errCode, String code) {
        // SendAuth.TYPE marks the reply as an answer to an auth request; errCode 0 means success,
        // and other codes send no login request.
        Intent intent = new Intent(app, WXEntryActivity.class)
                .putExtra(WXAPIFactory.StandIn.EXTRA_TYPE, SendAuth.TYPE)
                .putExtra(WXAPIFactory.StandIn.EXTRA_ERR_CODE, errCode)
                .putExtra(WXAPIFactory.StandIn.EXTRA_CODE, code);
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** logs in from LoginActivity, which is destroyed once it has returned to MainActivity */
    private WXEntryActivity logIn(String code) throws InterruptedException {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        WXEntryActivity entry = answer(0, code);
        // Waits until LoginActivity starts MainActivity; the entry is returned so callers can
        // check what WXEntryActivity itself started.
        follow(login.get(), MainActivity.class);
        login.destroy();
        return entry;
    }

    private static View selectButtonOfFirstCar(MainActivity main) throws InterruptedException {
        ListView cars = (ListView) main.findViewById(R.id.lv_main_search);
        waitFor("the car list", () -> cars.getAdapter() != null && cars.getAdapter().getCount() > 0);
        // The first row is built straight from the adapter instead of taken from the ListView's
        // children, and its select button is returned.
        return cars.getAdapter().getView(0, null, cars).findViewById(R.id.btn_select);
    }

    private long requests(String request) {
        // Requests are matched whole, as strings such as "POST WechatLogin" or "GET
        // /MobileAppService/files/plugins/2.zip".
        return service.requests.stream().filter(request::equals).count();
    }

    @Test
    public void aPayingUserLogsInFromTheCarListGetsTheCarsPluginAndSeesTheLoggedInTabs() throws Exception {
        MainActivity before = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = tab(before, R.id.rb_mycar);
        // Logged out, the tab shows btn_head; selecting a car then leads to LoginActivity.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.btn_head).getVisibility());
        selectButtonOfFirstCar(before).performClick();
        LoginActivity login = follow(before, LoginActivity.class);

        click(login.findViewById(R.id.btn_wechat));
        SendAuth.Req req = (SendAuth.Req) ((WXAPIFactory.StandIn) BaseApplication.api).sentRequests.get(0);
        assertEquals("snsapi_userinfo", req.scope);

        answer(0, "paid-user");
        // LoginActivity's return to the main screen and the plugin's DownLoadApkActivity, in either order
        Map<String, Intent> started = new HashMap<>();
        // Each poll pops at most one started intent and keys it by short class name, until both
        // activities have been seen.
        waitFor("MainActivity and DownLoadApkActivity", () -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            if (next != null) {
                started.put(next.getComponent().getShortClassName(), next);
            }
            return started.size() == 2;
        });
        // MainActivity is built from the very intent LoginActivity sent, so it starts as the app
        // would after login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started.get(".activity.MainActivity")).setup().get();
        assertTrue(started.containsKey(".activity.DownLoadApkActivity"));
        assertTrue(login.isFinishing());
        assertEquals("true", pref("IsLogin"));
        assertEquals("车主老王", pref("username"));
        assertEquals("http://" + service.address().substring(7) + "/MobileAppService/files/head.png", pref("Headurl"));
        assertEquals(36, pref("WeChatToken").length());
        assertEquals("WeChat", pref("Login_type"));
        assertEquals("false", pref("IsTestUser"));
        assertEquals("2027-06-30", pref("Enddata"));
        assertEquals("宝马X5", pref("yxcx"));
        assertEquals(service.address().substring(7) + "/MobileAppService/files/plugins/2.zip", pref("Pluginsurl"));
        assertEquals("", pref("yxcx_xh"));

        waitFor("the unpacked plugin", () -> external("HibyMusic/Plugins/car2.txt").exists());
        assertTrue(new String(Files.readAllBytes(external("HibyMusic/Plugins/car2.txt").toPath()), "UTF-8")
                .contains("VehicleName=宝马X5"));
        // Exactly one plugin fetch, so the login and DownLoadApkActivity do not both download it.
        assertEquals(1, requests("GET /MobileAppService/files/plugins/2.zip"));

        tab = tab(main, R.id.rb_mycar);
        assertEquals(View.VISIBLE, tab.findViewById(R.id.pll_frag3).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.btn_head).getVisibility());
        selectButtonOfFirstCar(main).performClick();
        // Idling the main looper lets the confirmation dialog that the click posts be shown.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("确定选择此种车型?", messageOf(latestDialog()));
        // Once logged in, selecting a car only asks for confirmation and starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aUserWithNoCarAndThenWithATrialCarLogInAsTestUsersWithoutAPluginDownload() throws Exception {
        WXEntryActivity entry = logIn("new-user");
        assertEquals("true", pref("IsLogin"));
        assertEquals("true", pref("IsTestUser"));
        assertEquals("", pref("yxcx"));
        assertEquals("", pref("Enddata"));
        assertEquals("", pref("yxcx_xh"));
        // A user without a car gets no DownLoadApkActivity from the login.
        assertNull(shadowOf(entry).getNextStartedActivity());

        SoapObject soap = new SoapObject("http://tempuri.org/", "Probation");
        soap.addProperty("Token", pref("WeChatToken"));
        soap.addProperty("VehicleId", 3);
        soap.addProperty("OS_ID", "860000000000002");
        String[] trial = new String[1];
        // Both callbacks fill trial[0], so the wait ends on success or failure, and a failure's
        // text becomes the assertion message.
        WebServiceUtil.getInstance().GetString(service.address() + "/MobileAppService/?wsdl", "http://tempuri.org/",
                "Probation", soap, new NetworkCallBack() {
                    @Override
                    public void onSuccess(String s) {
                        trial[0] = s;
                    }

                    @Override
                    public void onFailure(String s) {
                        trial[0] = s;
                    }
                });
        waitFor("the trial", () -> trial[0] != null);
        assertTrue(trial[0], trial[0].contains("\"Code\":0"));

        entry = logIn("new-user");
        assertEquals("true", pref("IsTestUser"));
        assertEquals("3", pref("yxcx_xh"));
        assertEquals("宝马X5", pref("yxcx"));
        // The trial car's end date is seven days after today.
        assertEquals(LocalDate.now().plusDays(7).toString(), pref("Enddata"));
        assertEquals(service.address().substring(7) + "/MobileAppService/files/plugins/3.zip", pref("Pluginsurl"));
        assertNull(shadowOf(entry).getNextStartedActivity());
        // The trial user's plugin address is stored, but no plugin is fetched.
        assertTrue(service.requests.stream().noneMatch(r -> r.contains("/plugins/")));
    }

    @Test
    public void aRefusedOrCancelledAnswerAnAnswerWithoutAUserAndAnUnreachableServiceKeepNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        answer(-4, "paid-user");
        answer(-2, "paid-user");
        // Error codes -4 and -2 end the login without any request to the service.
        assertEquals(0, requests("POST WechatLogin"));

        answer(0, "");
        waitFor("the login request", () -> requests("POST WechatLogin") == 1);
        long until = System.currentTimeMillis() + 1000;
        // Waits a full second after the request so the app has handled the empty answer before the
        // preferences are checked.
        waitFor("its answer", () -> System.currentTimeMillis() > until);
        for (String key : new String[]{"IsLogin", "username", "WeChatToken", "IsTestUser", "yxcx"}) {
            assertEquals(key, "", pref(key));
        }
        assertNull(shadowOf(login).getNextStartedActivity());
        // With no user, LoginActivity stays open and nothing is started.
        assertFalse(login.isFinishing());

        service.stop();
        answer(0, "paid-user");
        waitForToast("连接失败,请检查网络!");
        // With the service stopped the user is told, and IsLogin stays empty.
        assertEquals("", pref("IsLogin"));
    }
}
