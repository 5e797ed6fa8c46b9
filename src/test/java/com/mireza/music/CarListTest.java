/*
 * Exercises the car list screens end to end against a local service. It covers the drop-down
 * filters, text search, the letter index and a brand's model list, and what choosing a car does
 * for a guest, a trial user and a paying user. Helpers build fresh row views through each
 * adapter's getView, so assertions read the adapters' data rather than what is on screen. Outcomes
 * are read from the next started activity, the latest dialog, the service's request log and files
 * on external storage.
 */
package com.mireza.music;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mireza.music.activity.MainActivity;
import com.mireza.music.filter.CarModelActivity;
import com.mireza.music.utils.SharedPreferencesUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CarListTest extends AppTestBase {
    /**
     * Names in the order the list shows them, duplicate included; the first three share the first
     * brand in the brand popup.
     */
    static final List<String> ALL = asList("宝马X5", "宝马X5", "宝马3系", "奥迪A6L", "奥迪Q5", "帕萨特", "330TSI");
    static final List<String> BMW = ALL.subList(0, 3);
    /**
     * Device id accepted for the paying account; eachRefusedSwitchShowsItsMessage uses a different
     * id to get a refusal.
     */
    static final String PAID = "860000000000001";

    private static MainActivity main() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // The search list's adapter is set only once the car list has arrived from the service.
        waitFor("the car list", () -> list(main, R.id.lv_main_search).getAdapter() != null);
        return main;
    }

    private static AdapterView<?> list(Activity activity, int id) {
        return (AdapterView<?>) activity.findViewById(id);
    }

    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh view for each position (convertView null) reads every row, not just the rows
            // that are laid out.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_name));
        }
        return names;
    }

    private static View row(AdapterView<?> list, String name) {
        // Picks the first row with this name, so for the duplicate name it is always the first
        // copy.
        return list.getAdapter().getView(names(list).indexOf(name), null, list);
    }

    private static ViewGroup menu(Activity main, int part) {
        ViewGroup menu = (ViewGroup) main.findViewById(R.id.dropDownMenu);
        // Part 0 is the menu's first child, which holds one header per tab. Any other part is the
        // second child's second child, which holds one popup list per tab in the same order.
        return (ViewGroup) (part == 0 ? menu.getChildAt(0) : ((ViewGroup) menu.getChildAt(1)).getChildAt(1));
    }

    private static AdapterView<?> popup(Activity main, int tab) {
        return (AdapterView<?>) menu(main, 1).getChildAt(tab);
    }

    private static void choose(Activity main, int tab, String name) {
        menu(main, 0).getChildAt(tab).performClick();
        // Tab 0 lists brands, tab 1 cars and tab 2 years, as the first test's assertions show.
        row(popup(main, tab), name).performClick();
    }

    private void select(Activity main, String name, String device) {
        // Sets the device id the phone reports before the select button is pressed; a confirmation
        // dialog, when shown, is accepted.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(device);
        row(list(main, R.id.lv_main_search), name).findViewById(R.id.btn_select).performClick();
        if (dialogShowing()) {
            confirm();
        }
    }

    private static void confirm() {
        assertEquals("确定选择此种车型?", messageOf(latestDialog()));
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    private static void search(Activity activity, String text) {
        ((TextView) activity.findViewById(R.id.et_search)).setText(text);
        // Idling runs the main-looper work that the text change triggers. Filtering may still
        // finish later, so callers wait for the count.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the activity started next, with the car it is given */
    private static String opened(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        String car = next.getStringExtra("VehicleName");
        // The greedy pattern drops everything up to the last dot of the class name, so PayActivity
        // given VehicleId 6 and name N yields PayActivity6N. Each call takes the next recorded
        // start.
        return next.getComponent().getClassName().replaceAll(".*\\.", "") + (car == null ? "" : next.getIntExtra("VehicleId", 0) + car);
    }

    /** touches the i-th of the index bar's four letters: the letter shown, then the top row's letter and name */
    private static String touch(Activity main, int i) {
        View bar = main.findViewById(R.id.index_bar);
        // y is the middle of cell i out of four equal cells: on a 400 px bar, i = 2 gives 250,
        // which IndexBar maps to position 2.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * (i + .5f) / 4, 0));
        shadowOf(Looper.getMainLooper()).idle();
        View top = ((ViewGroup) main.findViewById(R.id.rv)).getChildAt(0);
        return text(main.getWindow().getDecorView(), R.id.tv_letter) + text(top, R.id.tv_pinyin) + text(top, R.id.tv_name);
    }

    /** the index list's letter over each row, "" where none shows */
    private static List<String> letters(RecyclerView rv) {
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each position is bound into a new holder, so header visibility follows the adapter's
            // rule rather than the scroll state.
            RecyclerView.ViewHolder row = rv.getAdapter().createViewHolder(rv, 0);
            rv.getAdapter().bindViewHolder(row, i);
            TextView letter = (TextView) row.itemView.findViewById(R.id.tv_pinyin);
            letters.add(letter.getVisibility() == View.VISIBLE ? letter.getText().toString() : "");
        }
        return letters;
    }

    @Test
    public void aGuestFiltersSearchesAndBrowsesTheIndexButMustLogInToChoose() throws Exception {
        MainActivity main = main();
        AdapterView<?> cars = list(main, R.id.lv_main_search);
        assertEquals(asList("全部", "宝马", "奥迪", "大众"), names(popup(main, 0)));
        assertEquals(ALL, names(popup(main, 1)));
        assertEquals(ALL, names(cars));
        // Choosing a brand narrows both the list and the car popup and fills the year popup. A
        // year then narrows the list further, and each popup's first entry undoes its filter.
        choose(main, 0, "宝马");
        assertEquals(BMW, names(cars));
        assertEquals(BMW, names(popup(main, 1)));
        assertEquals(asList("全部", "2016", "2017"), names(popup(main, 2)));
        choose(main, 2, "2016");
        assertEquals(asList("宝马X5", "宝马3系"), names(cars));
        choose(main, 2, "全部");
        assertEquals(BMW, names(cars));
        choose(main, 0, "全部");
        assertEquals(ALL, names(cars));
        // With every brand shown again, the year popup is empty.
        assertEquals(0, popup(main, 2).getCount());

        AdapterView<?> found = list(main, R.id.lv_main);
        RecyclerView rv = (RecyclerView) main.findViewById(R.id.rv);
        search(main, "X5");
        // Both duplicate names match. Results show in lv_main while rv is hidden, and clearing the
        // text swaps them back.
        waitFor("the search", () -> found.getAdapter().getCount() == 2);
        assertEquals(asList("宝马X5", "宝马X5"), names(found));
        assertEquals(asList(View.VISIBLE, View.GONE), asList(found.getVisibility(), rv.getVisibility()));
        search(main, "");
        assertEquals(asList(View.GONE, View.VISIBLE), asList(found.getVisibility(), rv.getVisibility()));

        // A letter shows only on the first row of each group, so the seven rows form groups of 1,
        // 2, 3 and 1.
        assertEquals(asList("#", "A", "", "B", "", "", "P"), letters(rv));
        // Touching each letter brings its group's first row to the top and shows that letter in
        // the overlay.
        assertEquals(asList("##330TSI", "AA奥迪A6L", "BB宝马3系", "PP帕萨特"),
                asList(touch(main, 0), touch(main, 1), touch(main, 2), touch(main, 3)));
        // As a guest, tapping the last row asks the user to log in. Pressing the negative button
        // is followed by LoginActivity starting, and selecting a car leads there too.
        rv.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals("请先登录", messageOf(latestDialog()));
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("LoginActivity", opened(main));
        select(main, "奥迪A6L", PAID);
        assertEquals("LoginActivity", opened(main));

        logInWithWeChat("new-user");
        // Replays the return from the login screen, so MainActivity resumes with the stored login.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back on the list after the login
        shadowOf(Looper.getMainLooper()).idle();
        select(main, "奥迪A6L", PAID);
        assertEquals("PayActivity6奥迪A6L", opened(main));
    }

    @Test
    public void aTrialUserOpensAModelsSiblingsAndIsOfferedPayment() throws Exception {
        logInWithWeChat("new-user");
        MainActivity main = main();
        touch(main, 3);
        ((RecyclerView) main.findViewById(R.id.rv)).findViewHolderForAdapterPosition(6).itemView.performClick();
        CarModelActivity models = follow(main, CarModelActivity.class);
        assertEquals("帕萨特", models.getIntent().getStringExtra("carname"));
        AdapterView<?> list = list(models, R.id.rv);
        waitFor("the models", () -> list.getAdapter() != null);
        // The models screen lists the cars of the tapped car's brand and shows that brand's name.
        assertEquals(asList("帕萨特", "330TSI"), names(list));
        assertEquals("大众", text(models.getWindow().getDecorView(), R.id.tv_car_pp));
        search(models, "330");
        waitFor("the search", () -> list.getAdapter().getCount() == 1);
        assertEquals(asList("330TSI"), names(list));

        // A trial user is sent to payment both from the list and, after confirming, from the car
        // popup. The service never receives a VehicleModify request.
        select(main, "奥迪A6L", PAID);
        assertEquals("PayActivity6奥迪A6L", opened(main));
        choose(main, 1, "帕萨特");
        confirm();
        assertEquals("PayActivity9帕萨特", opened(main));
        assertFalse(service.requests.contains("POST VehicleModify"));
    }

    @Test
    public void aBrandsModelsAreListedAndWithoutACarNothingIsAsked() throws Exception {
        Intent brand = new Intent(app, CarModelActivity.class).putExtra("carname", "宝马")
                .putExtra("carname_id", "1").putExtra("carname_p_id", "0");
        CarModelActivity models = Robolectric.buildActivity(CarModelActivity.class, brand).setup().get();
        AdapterView<?> list = list(models, R.id.rv);
        waitFor("the models", () -> list.getAdapter() != null);
        assertEquals(BMW, names(list));
        assertEquals("宝马", text(models.getWindow().getDecorView(), R.id.tv_car_pp));

        // Without brand extras the screen sets no adapter. The pause gives any request it sends
        // time to reach the service, and the log then holds only the first screen's VehicleList.
        CarModelActivity none = Robolectric.buildActivity(CarModelActivity.class).setup().get();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(list(none, R.id.rv).getAdapter());
        assertEquals(asList("POST VehicleList"), service.requests);
    }

    @Test
    public void anUnreachableServiceIsToldOnTheCarListAndTheModels() throws Exception {
        service.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForToast("连接失败,请检查网络!");
        assertFalse(dialogShowing());
        // Clearing the toast keeps the first screen's message from satisfying the second wait.
        ShadowToast.reset();
        Intent brand = new Intent(app, CarModelActivity.class).putExtra("carname", "宝马")
                .putExtra("carname_id", "1").putExtra("carname_p_id", "0");
        Robolectric.buildActivity(CarModelActivity.class, brand).setup();
        waitForToast("连接失败,请检查网络!");
        assertFalse(dialogShowing());
    }

    @Test
    public void aPayingUserSwitchesCarAndGetsItsPluginInPlaceOfTheOld() throws Exception {
        File plugins = external("HibyMusic/Plugins");
        plugins.mkdirs();
        // Leftover files that the test later expects to be gone once the new plugin is in place.
        for (String old : asList("old.zip", "user.txt")) {
            assertTrue(new File(plugins, old).createNewFile());
        }
        logInWithWeChat("paid-user");
        // The paying user's login first brings in car 2's plugin; car2.txt appears once it is
        // extracted.
        waitFor("the old plugin", () -> new File(plugins, "car2.txt").exists());
        select(main(), "奥迪A6L", PAID);
        waitFor("the new plugin", () -> new File(plugins, "car6.txt").exists());
        // Switching to car 6 fetches its zip, leaves none of the old files, and stores the new car
        // and end date in preferences.
        assertTrue(service.requests.contains("GET /MobileAppService/files/plugins/6.zip"));
        assertFalse(new File(plugins, "old.zip").exists() || new File(plugins, "user.txt").exists()
                || new File(plugins, "car2.txt").exists());
        assertEquals("奥迪A6L", pref("yxcx"));
        assertEquals("2027-06-30", pref("Enddata"));
    }

    private void refused(Activity main, String device, String car, String message) throws InterruptedException {
        select(main, car, device);
        waitFor(message, AppTestBase::dialogShowing);
        assertEquals(message, messageOf(latestDialog()));
        // Dismissing the dialog keeps dialogShowing false before the next refusal, so each wait
        // sees its own dialog.
        latestDialog().dismiss();
    }

    @Test
    public void eachRefusedSwitchShowsItsMessage() throws Exception {
        logInWithWeChat("new-user");
        SharedPreferencesUtils.setParam(app, "IsTestUser", "false"); // 本地记为付费，服务端没有这笔付款
        MainActivity main = main();
        // Four refusals in turn: a user marked as paying only locally, a paying user on another
        // device, a car without a plugin file, and a token the restarted service no longer knows.
        refused(main, PAID, "奥迪A6L", "支付无效!");
        // Cleared so that logInWithWeChat's wait for IsLogin to become true waits for this new
        // login.
        SharedPreferencesUtils.setParam(app, "IsLogin", "false");
        logInWithWeChat("paid-user");
        refused(main, "860000000000002", "奥迪A6L", "禁止操作!");
        refused(main, PAID, "奥迪Q5", "无车型文件");
        serviceWith("service|1.0|1.0|98|6个月|7"); // 新的服务不认旧的token
        refused(main, PAID, "奥迪A6L", "二维码验证过期!");
        // None of the refused switches extracts a plugin folder for either car.
        assertFalse(external("HibyMusic/Plugins/car6").exists() || external("HibyMusic/Plugins/car7").exists());
    }
}
