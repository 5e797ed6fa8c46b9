/*
 * Robolectric tests of choosing a car on MainActivity's rb_mycar tab, on SelCarActivity and on
 * ListCarActivity. Three cascading filters (brand, model, year) open as list popups and narrow the
 * list, and confirming a row leads to PayActivity. The helpers read rows as "brand model year",
 * pick one popup choice, select and confirm a row, and check the pay intent. The tests chain them
 * so that each pick narrows both the list and the next filter's choices.
 */
package com.mireza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mireza.music.activity.ListCarActivity;
import com.mireza.music.activity.LoginActivity;
import com.mireza.music.activity.MainActivity;
import com.mireza.music.activity.PayActivity;
import com.mireza.music.activity.SelCarActivity;
import com.mireza.music.activity.SelectPayActivity;
import com.mireza.music.bean.SharePerfenceBean;
import com.mireza.music.fragment.Fragment_third;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/** a tall screen, so that a list shows all its rows */
@Config(qualifiers = "h1000dp")
public class MyCarTest extends AppTestBase {

    /** the rows the list shows: "brand model year" */
    private static List<String> rows(ListView list) throws InterruptedException {
        // A ListView holds children only for rows on screen, so this wait ends once every adapter
        // item has a laid-out row; the h1000dp screen is what lets all seven cars fit.
        waitFor("the list's rows", () -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The fields are joined with single spaces, so brand 奥迪, model 奥迪Q5 and year 2017 read
            // "奥迪 奥迪Q5 2017".
            rows.add(text(row, R.id.tv_parid) + " " + text(row, R.id.tv_xh) + " " + text(row, R.id.tv_ccnf));
        }
        return rows;
    }

    /** opens a filter's popup and clicks the row that shows `choice`; returns what the popup offered */
    private static List<String> pick(View filter, String choice) throws InterruptedException {
        filter.performClick();
        // This is the most recently created popup, which is the one the click just opened.
        ListView popup = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        waitFor("the popup's rows", () -> popup.getChildCount() == popup.getAdapter().getCount());
        List<String> offered = new ArrayList<>();
        View chosen = null;
        for (int i = 0; i < popup.getChildCount(); i++) {
            offered.add(text(popup.getChildAt(i), R.id.tv_cpp));
            // The first match wins, so of the two "宝马X5" model rows the first is clicked. With no
            // match, chosen stays null and the click below throws, failing the test.
            if (chosen == null && offered.get(i).equals(choice)) chosen = popup.getChildAt(i).findViewById(R.id.tv_cpp);
        }
        chosen.performClick();
        // Runs what the click posted on the main looper, so the list is filtered before the caller
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return offered;
    }

    /** a filter with nothing to offer opens no popup */
    private static void assertOffersNothing(View filter) {
        filter.performClick();
        // A disabled filter is one whose click leaves the last popup closed.
        assertFalse(ShadowListPopupWindow.getLatestListPopupWindow().isShowing());
    }

    /** clicks the select button of the row "brand model year" and confirms */
    private static void select(ListView list, String row) throws InterruptedException {
        list.getChildAt(rows(list).indexOf(row)).findViewById(R.id.btn_selectcar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("确定选择此种车型?", messageOf(latestDialog()));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static void assertPay(Activity from, int id, String name) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // start; a missing VehicleId reads as 0.
        Intent pay = shadowOf(from).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(id, pay.getIntExtra("VehicleId", 0));
        assertEquals(name, pay.getStringExtra("VehicleName"));
    }

    @Test
    public void loggedOutTheTabShowsOnlyTheLoginButtonWhichOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = tab(main, R.id.rb_mycar);
        assertEquals(View.GONE, tab.findViewById(R.id.pll_frag3).getVisibility());
        View login = tab.findViewById(R.id.btn_head);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTrialUserFiltersByBrandModelAndYearAndGetsPayForTheCar() throws Exception {
        logInWithWeChat("new-user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = tab(main, R.id.rb_mycar);
        ListView list = tab.findViewById(R.id.list_item_2);
        // The rows keep the service's order: three 宝马 cars, then two 奥迪, then two 大众.
        assertEquals(List.of("宝马 宝马X5 2016", "宝马 宝马X5 2017", "宝马 宝马3系 2016", "奥迪 奥迪A6L 2015",
                "奥迪 奥迪Q5 2017", "大众 帕萨特 2016", "大众 330TSI 2018"), rows(list));
        // Q5 is the fifth row, but its intent carries 7, the car's id, not its position.
        select(list, "奥迪 奥迪Q5 2017");
        assertPay(main, 7, "奥迪Q5");

        // Seven rows offer three brands, in order of first appearance.
        assertEquals(List.of("宝马", "奥迪", "大众"), pick(tab.findViewById(R.id.btn_frg3_pp), "宝马"));
        assertEquals(List.of("宝马 宝马X5 2016", "宝马 宝马X5 2017", "宝马 宝马3系 2016"), rows(list));
        // Models are not merged: there is one entry per remaining row, so 宝马X5 is offered twice.
        assertEquals(List.of("宝马X5", "宝马X5", "宝马3系"), pick(tab.findViewById(R.id.btn_frg3_xhh), "宝马X5"));
        assertEquals(List.of("宝马 宝马X5 2016", "宝马 宝马X5 2017"), rows(list));
        assertEquals(List.of("2016", "2017"), pick(tab.findViewById(R.id.btn_frg3_xh), "2017"));
        assertEquals(List.of("宝马 宝马X5 2017"), rows(list));
        select(list, "宝马 宝马X5 2017");
        assertPay(main, 3, "宝马X5");

        // A new brand clears the model and year buttons, and the year filter offers nothing until
        // a model is picked again. Meanwhile the list shows all of that brand's cars.
        pick(tab.findViewById(R.id.btn_frg3_pp), "大众");
        assertEquals("", text(tab, R.id.btn_frg3_xhh) + text(tab, R.id.btn_frg3_xh));
        assertOffersNothing(tab.findViewById(R.id.btn_frg3_xh));
        assertEquals(List.of("大众 帕萨特 2016", "大众 330TSI 2018"), rows(list));
    }

    @Test
    public void aPayingUserIsToldHisCarIsBoughtAndSwitchesToAnotherOnlyFromHisDevice() throws Exception {
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        logInWithWeChat("paid-user");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = tab(main, R.id.rb_mycar);
        ListView list = tab.findViewById(R.id.list_item_2);
        rows(list); // the cars are loaded
        pick(tab.findViewById(R.id.btn_frg3_pp), "宝马");
        pick(tab.findViewById(R.id.btn_frg3_xhh), "宝马X5");
        pick(tab.findViewById(R.id.btn_frg3_xh), "2016");
        // paid-user already owns 宝马X5 2016, so confirming it ends in "此车型已购买!" and sends no POST
        // VehicleModify.
        select(list, "宝马 宝马X5 2016");
        assertEquals("此车型已购买!", messageOf(latestDialog()));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(service.requests.contains("POST VehicleModify"));

        // The brand stays 宝马, but a new model clears the year, so the year is picked again.
        pick(tab.findViewById(R.id.btn_frg3_xhh), "宝马3系");
        pick(tab.findViewById(R.id.btn_frg3_xh), "2016");
        // The device ending in 2 goes first, then the one ending in 1. Both get the "车型需要付费!"
        // dialog, and only the second one switches the car.
        for (String device : new String[] {"860000000000002", "860000000000001"}) {
            shadowOf(phone).setDeviceId(device);
            select(list, "宝马 宝马3系 2016");
            assertEquals("车型需要付费!", messageOf(latestDialog()));
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            if (device.endsWith("2")) {
                // The refusal arrives from the service after the confirm, and the kept car stays
                // 宝马X5.
                waitFor("the refusal", () -> "禁止操作!".equals(messageOf(latestDialog())));
                assertEquals("宝马X5", pref(SharePerfenceBean.YXCX));
            }
        }
        // The switch ends with fetching the new car's plugin; only after that do YXCX and Enddata
        // hold the new car and its end date.
        waitFor("the plugin", () -> service.requests.contains("GET /MobileAppService/files/plugins/4.zip"));
        assertEquals("宝马3系", pref(SharePerfenceBean.YXCX));
        assertEquals("2027-06-30", pref(SharePerfenceBean.Enddata));
    }

    @Test
    public void selCarShowsTheSecondCarAndListCarFiltersHoldsBackAndGetsPay() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.findViewById(R.id.btn_selcar));
        SelCarActivity sel = follow(main, SelCarActivity.class);
        // tv_zt reading "已缴费" marks the second car, 宝马X5 2016, as arrived.
        waitFor("the second car", () -> "已缴费".equals(text(sel.findViewById(android.R.id.content), R.id.tv_zt)));
        View shown = sel.findViewById(android.R.id.content);
        assertEquals("宝马X5 2016", text(shown, R.id.tv_xh) + " " + text(shown, R.id.tv_ccnf));
        click(sel.findViewById(R.id.btn_jiaofei));
        Intent pay = sentTo(sel, SelectPayActivity.class);
        assertEquals("2宝马X5", pay.getIntExtra("VehicleId", 0) + pay.getStringExtra("VehicleName"));

        click(sel.findViewById(R.id.btn_xzcx));
        ListCarActivity cars = follow(sel, ListCarActivity.class);
        ListView list = (ListView) cars.findViewById(R.id.list_item_2);
        assertEquals(7, rows(list).size());
        assertEquals(List.of("宝马", "奥迪", "大众"), pick(cars.findViewById(R.id.btn_frg3_pp), "奥迪"));
        assertEquals(List.of("奥迪 奥迪A6L 2015", "奥迪 奥迪Q5 2017"), rows(list));
        pick(cars.findViewById(R.id.btn_frg3_xhh), "奥迪A6L");
        assertEquals(List.of("奥迪 奥迪A6L 2015"), rows(list));
        // Switching the brand back clears the model, so the year filter has nothing to offer.
        pick(cars.findViewById(R.id.btn_frg3_pp), "宝马");
        assertOffersNothing(cars.findViewById(R.id.btn_frg3_xh));
        pick(cars.findViewById(R.id.btn_frg3_xhh), "宝马X5");
        assertEquals(List.of("2016", "2017"), pick(cars.findViewById(R.id.btn_frg3_xh), "2016"));
        assertEquals(List.of("宝马 宝马X5 2016"), rows(list));

        // A full back press is sent, key down then key up. After idling, the screen is still open,
        // so ListCarActivity does not finish on back.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            cars.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cars.isFinishing());
        // Selecting a car, unlike back, starts PayActivity with the car's id and finishes the
        // screen.
        select(list, "宝马 宝马X5 2016");
        assertPay(cars, 2, "宝马X5");
        assertTrue(cars.isFinishing());
    }

    @Test
    public void selCarShowsNoCarFromAOneCarListAndListCarClosesWhenTheServiceIsUnreachable() throws Exception {
        // The service holds one car, and SelCarActivity shows the second car, so this answer
        // leaves tv_xh empty.
        serviceWith("car|2|1|宝马X5|2016|yes");
        SelCarActivity sel = Robolectric.buildActivity(SelCarActivity.class).setup().get();
        waitFor("the list", () -> service.requests.contains("POST VehicleList"));
        // Nothing marks the answer as handled, so one second of wall-clock time is allowed for it
        // to arrive.
        long until = System.currentTimeMillis() + 1000;
        waitFor("its answer", () -> System.currentTimeMillis() > until);
        assertEquals("", text(sel.findViewById(android.R.id.content), R.id.tv_xh));

        // With the service stopped, ListCarActivity toasts the connection failure and finishes.
        service.stop();
        ListCarActivity cars = Robolectric.buildActivity(ListCarActivity.class).setup().get();
        waitForToast("连接失败,请检查网络!");
        assertTrue(cars.isFinishing());
    }
}
