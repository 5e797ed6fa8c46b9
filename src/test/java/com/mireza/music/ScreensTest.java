/*
 * Smoke tests: every activity the manifest declares is built through its lifecycle and must show a
 * content view. MainActivity's three tabs must show their fragments' views, and its three buttons
 * must start their screens.
 */
package com.mireza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.mireza.music.activity.MainActivity;
import com.mireza.music.activity.ProductManualActivity;
import com.mireza.music.activity.SelCarActivity;
import com.mireza.music.activity.UserMsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTestBase {

    @Test
    public void everyActivityOfTheManifestOpensWithItsViews() throws Exception {
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.mireza.music", PackageManager.GET_ACTIVITIES).activities;
        // Fourteen activities are declared; adding or removing one changes this count.
        assertEquals(14, activities.length);
        for (ActivityInfo info : activities) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
            Activity activity = Robolectric.buildActivity(type).setup().get();
            View content = activity.findViewById(android.R.id.content);
            assertNotNull(info.name, content);
            // WXEntryActivity is the only activity allowed an empty content view.
            assertTrue(info.name, activity.getClass().getSimpleName().equals("WXEntryActivity")
                    || ((android.view.ViewGroup) content).getChildCount() > 0);
        }
    }

    @Test
    public void mainActivityShowsItsThreeTabsAndOpensItsScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // each tab shows its fragment's layout: Fragment_carList, Fragment_second, Fragment_third
        int[] radios = {R.id.rb_carlist, R.id.rb_player, R.id.rb_mycar};
        int[] views = {R.id.dropDownMenu, R.id.gg_iewPager, R.id.btn_head};
        for (int i = 0; i < radios.length; i++) {
            assertNotNull(tab(main, radios[i]).findViewById(views[i]));
        }

        int[] buttons = {R.id.btn_selcar, R.id.btn_usermsg, R.id.btn_manual};
        Class<?>[] screens = {SelCarActivity.class, UserMsgActivity.class, ProductManualActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            click(main.findViewById(buttons[i]));
            // getNextStartedActivity removes what it returns, so each click is checked against its
            // own start.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
