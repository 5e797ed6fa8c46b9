/*
 * Calls public entry points that no screen uses, as a caller would: WcfLoginUtils.GetString
 * against the base class's service, ObserverUninstall's init and updateData, and a QuickAdapter
 * with two row layouts. call() turns the asynchronous callback into one string, "ok " or "failed "
 * plus the reply, so success and failure are checked the same way.
 */
package com.mireza.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlanix.test.jniclass.ObserverUninstall;
import com.mireza.music.adapter.BaseAdapterHelper;
import com.mireza.music.adapter.MultiItemTypeSupport;
import com.mireza.music.adapter.QuickAdapter;
import com.mireza.music.listener.NetworkCallBack;
import com.mireza.music.utils.WcfLoginUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.Collections;

/** The calls that the code offers and no screen makes, each called as a caller would. */
public class PublicCallsTest extends AppTestBase {

    private String call(String method, String key, String value) throws InterruptedException {
        // A one-slot array is used because the anonymous callback can only capture effectively
        // final locals; whichever callback fires writes the answer into it.
        String[] answer = new String[1];
        WcfLoginUtils.getInstance().GetString(method, Collections.singletonMap(key, value), new NetworkCallBack() {
            public void onSuccess(String result) { answer[0] = "ok " + result; }
            public void onFailure(String errMsg) { answer[0] = "failed " + errMsg; }
        });
        waitFor(method, () -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void getStringCallsTheOperationWithTheMapAndTellsWhenTheServiceIsUnreachable() throws Exception {
        // an unsent Version would be answered as older than the current one
        String answer = call("VersionCheck", "Version", "1.0");
        // The reply doubles as the failure message, so a mismatch shows it in full. Price 98 is
        // the price PayActivity shows as 98元.
        assertTrue(answer, answer.startsWith("ok {\"Force\":false,\"NeedUpgrade\":false,\"Price\":98,"));
        // The method name becomes the operation posted, and exactly one request is made.
        assertEquals(Arrays.asList("POST VersionCheck"), service.requests);

        service.stop();
        // With the service stopped, the call ends in onFailure with "request data err".
        assertEquals("failed request data err", call("VersionCheck", "Version", "1.0"));
    }

    @Test
    public void observerUninstallKeepsWhatInitSawAndRefusesAnUnknownPackage() {
        ObserverUninstall observer = new ObserverUninstall();
        // init answers 0. Afterwards, updateData answers 0 for the package given to init but not
        // for a package it never saw.
        assertEquals(0, observer.init("onSuccess", "http://example.invalid/uninstalled", "com.mireza.music"));
        assertEquals(0, observer.updateData("user=1", "com.mireza.music", "onSuccess"));
        assertNotEquals(0, observer.updateData("user=1", "com.never.seen", "onSuccess"));
    }

    @Test
    public void aMultiItemQuickAdapterShowsEachRowWithItsOwnLayoutAlsoWhenRowsAreReused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView list = new ListView(activity);
        activity.setContentView(list);
        // brands (marked "*") as item_cpp, models as caritem
        QuickAdapter<String> adapter = new QuickAdapter<String>(activity, Arrays.asList("*宝马", "宝马X5", "宝马3系", "*奥迪"),
                new MultiItemTypeSupport<String>() {
                    // There are two types, 0 for brands and 1 for models. ListView requires each
                    // type to be below getViewTypeCount, and it reuses a row only for an item of
                    // the same type.
                    public int getViewTypeCount() { return 2; }
                    public int getItemViewType(int position, String item) { return item.startsWith("*") ? 0 : 1; }
                    public int getLayoutId(int position, String item) {
                        return item.startsWith("*") ? R.layout.item_cpp : R.layout.caritem;
                    }
                }) {
            protected void convert(BaseAdapterHelper helper, String item) {
                // Each layout has its own text view, so the id follows the item's type.
                helper.setText(item.startsWith("*") ? R.id.tv_cpp : R.id.tv_xh, item);
            }
        };
        list.setAdapter(adapter);
        assertRows(list, "*宝马", "宝马X5", "宝马3系", "*奥迪");

        // In the new items, the first two positions swap types, so a row reused from the wrong
        // layout would lack the id and fail the assertNotNull below.
        adapter.clear();
        for (String item : Arrays.asList("奥迪A6L", "*大众", "帕萨特", "*宝马")) {
            adapter.add(item);
        }
        assertRows(list, "奥迪A6L", "*大众", "帕萨特", "*宝马");
    }

    private static void assertRows(ListView list, String... items) {
        shadowOf(Looper.getMainLooper()).idle();
        // A layout pass at 480 by 800 pixels builds a row for every item, with all four fitting,
        // so the children reflect the adapter's current data.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(items.length, list.getChildCount());
        for (int i = 0; i < items.length; i++) {
            View row = list.getChildAt(i);
            TextView text = row.findViewById(items[i].startsWith("*") ? R.id.tv_cpp : R.id.tv_xh);
            assertNotNull(items[i] + " shown with the other layout", text);
            assertEquals(items[i], text.getText().toString());
        }
    }
}
