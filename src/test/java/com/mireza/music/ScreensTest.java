package com.mireza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.mireza.music.activity.MainActivity;
import com.mireza.music.activity.ProductManualActivity;
import com.mireza.music.activity.SelCarActivity;
import com.mireza.music.activity.UserMsgActivity;
import com.mireza.music.fragment.Fragment_carList;
import com.mireza.music.fragment.Fragment_second;
import com.mireza.music.fragment.Fragment_third;
import com.mireza.music.utils.WebServiceUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @BeforeClass
    public static void noFixedAddress() {
        // nothing listens there: requests fail at once instead of reaching the code's fixed address
        System.setProperty(WebServiceUtil.SERVICE_ADDRESS, "http://127.0.0.1:9");
    }

    /** xUtils drops a click that comes within 300 ms of the last one, as a user's double tap */
    static void click(View view) throws InterruptedException {
        Thread.sleep(310);
        view.performClick();
    }

    @Test
    public void everyActivityOfTheManifestOpensWithItsViews() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.mireza.music", PackageManager.GET_ACTIVITIES).activities;
        assertEquals(14, activities.length);
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            View content = activity.findViewById(android.R.id.content);
            assertNotNull(info.name, content);
            assertTrue(info.name, activity.getClass().getSimpleName().equals("WXEntryActivity")
                    || ((android.view.ViewGroup) content).getChildCount() > 0);
        }
    }

    @Test
    public void mainActivityShowsItsThreeTabsAndOpensItsScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_player).performClick();
        main.findViewById(R.id.rb_mycar).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Class<?>[] tabs = {Fragment_carList.class, Fragment_second.class, Fragment_third.class};
        for (int i = 0; i < tabs.length; i++) {
            Fragment tab = main.getSupportFragmentManager().getFragments().get(i);
            assertEquals(tabs[i], tab.getClass());
            assertNotNull(tab.getView());
            assertEquals(i == 2, tab.isVisible());
        }
        assertNotNull(main.findViewById(R.id.dropDownMenu));
        assertNotNull(main.findViewById(R.id.gg_iewPager));
        assertNotNull(main.findViewById(R.id.btn_head));

        int[] buttons = {R.id.btn_selcar, R.id.btn_usermsg, R.id.btn_manual};
        Class<?>[] screens = {SelCarActivity.class, UserMsgActivity.class, ProductManualActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
