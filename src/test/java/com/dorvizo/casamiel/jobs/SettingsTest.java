/*
 * Drives the member's own screens under Robolectric: each test logs in, acts on views by id
 * through AppTest helpers, and calls settle() before checking anything that depends on a request
 * or a confirmed dialog. Opened screens are read with next() or from the shadow's queue of started
 * intents. Settings rows are picked by position, so these tests fix the order of both settings
 * lists.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.common.AppCommon;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.my.activity.AboutUsActivity;
import com.dorvizo.casamiel.main.ui.my.activity.FavoriteActivity;
import com.dorvizo.casamiel.main.ui.my.activity.ProjectOrderActivity;
import com.dorvizo.casamiel.main.ui.my.activity.SettingActivity;
import com.dorvizo.casamiel.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import unnamed.ProductApi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Favourites, settings (cache, about, hotline), the booking H5 and logging out. */
public class SettingsTest extends AppTest {
    /**
     * getChildAt indexes only the rows the list has laid out and gives null past them, so the
     * position must be of a row on screen.
     */
    static void item(Activity a, int list, int position) {
        ListView l = a.findViewById(list);
        tap(l.getChildAt(position));
        settle();
    }

    @Test
    public void removingAFavouriteEmptiesTheList() throws Exception {
        login();
        Map<String, Object> p = new HashMap<>();
        p.put("productBaseId", 101);
        // Favourites product 101 straight through the API, with a callback that does nothing, so
        // the favourites grid opens with exactly one cell.
        ProductApi.getInstance().addCollect(RuntimeEnvironment.getApplication(), p, new Call<Object>() {
            public void onSuccess(Object o) {
            }
        });
        settle();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.mTab4);
        click(main, R.id.ll_mine_like);
        Activity fav = next(main);
        assertTrue(fav instanceof FavoriteActivity);
        AdapterView<?> grid = fav.findViewById(R.id.grideView);
        assertEquals(1, grid.getAdapter().getCount());
        // The cell is long-pressed before its delete view is tapped, and the removal is confirmed
        // in a dialog before the grid is counted again.
        press(grid.getChildAt(0));
        tap(grid.getChildAt(0).findViewById(R.id.tv_delete));
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertEquals("已取消收藏", toast());
        assertEquals(0, grid.getAdapter().getCount());
    }

    @Test
    public void settingsClearCacheAboutAndHotline() throws Exception {
        login();
        Activity set = mine("设置");
        assertTrue(set instanceof SettingActivity);
        item(set, R.id.lv_top, 0);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertEquals("清理缓存成功", toast());
        // In the bottom list, row 0 opens About us, row 1 the booking page and row 2 the hotline.
        item(set, R.id.lv_bottom, 0);
        assertEquals(AboutUsActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
        item(set, R.id.lv_bottom, 2);
        // Each getNextStartedActivity call takes the next intent off the queue, so this one is the
        // hotline's call and not the About page's.
        Intent call = shadowOf(set).getNextStartedActivity();
        assertEquals("tel:4000-00-0000", call.getDataString());
    }

    @Test
    public void bookingPageGetsTheLoginToken() throws Exception {
        login();
        Activity set = mine("设置");
        item(set, R.id.lv_bottom, 1);
        Activity h5 = next(set);
        assertTrue(h5 instanceof ProjectOrderActivity);
        android.webkit.WebView web = h5.findViewById(R.id.mWebView);
        assertEquals("https://booking.example/bookingApp/index.html#/", shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView records the URL without running the page, so the test fires
        // onPageFinished itself before looking up the bridge.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("BridgeNative");
        // The bridge is held as Object, so send(String, String, String) is found and invoked by
        // reflection; setAccessible lets the call through even when the bridge class is not
        // public.
        java.lang.reflect.Method send = bridge.getClass().getMethod("send", String.class, String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "WebCallAppGetLoginToken", "", "cb1");
        settle();
        String token = PreferenceHelper.getInstance(h5).getLoginToken();
        assertNotNull(token);
        // JSONObject.quote gives the token as a JSON string literal, so the script handed back to
        // the page must carry the token in that quoted form.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains(org.json.JSONObject.quote(token)));
    }

    @Test
    public void loggingOutForgetsTheMember() throws Exception {
        login();
        Activity set = mine("设置");
        click(set, R.id.btn_logout);
        tap(dialog().findViewById(R.id.dialog_yes));
        settle();
        assertFalse(AppCommon.isLoggedIn(set));
        assertTrue(set.isFinishing());
    }
}
