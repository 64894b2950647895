/*
 * Checks that stores are ordered by distance from a device position set with here. The home map
 * card switches MainActivity to the nearby page, whose list is read from NearbyStoreFragment. A
 * store's detail offers navigation through an installed map app, and the resulting route URI is
 * checked. On the takeout store picker, choosing another place puts a different store first.
 */
package com.dorvizo.casamiel.jobs;

import android.app.Activity;
import android.content.pm.PackageInfo;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorvizo.casamiel.AppTest;
import com.dorvizo.casamiel.R;
import com.dorvizo.casamiel.main.ui.home.activity.MainActivity;
import com.dorvizo.casamiel.main.ui.home.activity.StoreDetailActivity;
import com.dorvizo.casamiel.main.ui.home.fragment.HomeFragment;
import com.dorvizo.casamiel.main.ui.home.fragment.NearbyStoreFragment;
import com.dorvizo.casamiel.main.ui.takeout.activity.SelectTakeOutStoreActivity;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Nearby stores on the map, a store's detail and navigation, changing the location. */
public class NearbyTest extends AppTest {

    @Test
    public void theNearbyTabListsStoresNearestFirstAndNavigatesToOne() throws Exception {
        // The device is placed at 陆家嘴店's coordinates, so that store should be nearest. The lists
        // live in fragments, so they are found by fragment type rather than on the activity.
        here(31.2397, 121.4998);
        Activity main = start(MainActivity.class);
        RecyclerView list = null;
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) list = f.getView().findViewById(R.id.mRecycleView);
        }
        tap(item(list, list.getAdapter().getItemCount() - 1)); // home's map card
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        main.findViewById(R.id.view_pager).computeScroll(); // the page slides in as the next frame is drawn
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof NearbyStoreFragment) list = f.getView().findViewById(R.id.mRecycleView);
        }
        assertEquals("陆家嘴店", text(item(list, 0), R.id.tv_name));
        // 人民广场店 must show 2.44Km from the device position.
        assertEquals("2.44Km", text(row(list, "人民广场店"), R.id.tv_distance));
        tap(row(list, "陆家嘴店").findViewById(R.id.iv_detail));
        Activity detail = next(main);
        assertTrue(detail instanceof StoreDetailActivity);
        assertEquals("上海市浦东新区世纪大道100号", text(detail, R.id.tv_address));
        // A map package is installed on the shadow package manager so the navigation popup can
        // offer it. Tapping the first option must start a route-plan URI to the store's name and
        // coordinates.
        PackageInfo map = new PackageInfo();
        map.packageName = "com.tencent.map";
        shadowOf(app().getPackageManager()).installPackage(map);
        click(detail, R.id.rl_navigation);
        tap(item((RecyclerView) popup().findViewById(R.id.mRecycleView), 0));
        String uri = shadowOf(detail).getNextStartedActivity().getDataString();
        assertTrue(uri, uri.startsWith("qqmap://map/routeplan?type=drive&to=陆家嘴店&tocoord=31.2397,121.4998"));
    }

    @Test
    public void changingTheLocationReordersTheTakeoutStores() throws Exception {
        // The device is placed at 人民广场店's coordinates, so that store lists first.
        here(31.2336, 121.4752);
        Activity select = tile("外卖");
        assertTrue(select instanceof SelectTakeOutStoreActivity);
        assertEquals("人民广场店", text(item((RecyclerView) select.findViewById(R.id.mRecycleView), 0), R.id.tv_name));
        assertEquals("外滩", text(select, R.id.tv_current_location)); // the place nearest the device
        click(select, R.id.tv_current_location);
        // Choosing 东方明珠 through the place search and resuming the picker must put 陆家嘴店 first.
        pickPlace(next(select), R.id.et_search, "东方明珠", select);
        resume(select);
        assertEquals("东方明珠", text(select, R.id.tv_current_location));
        assertEquals("陆家嘴店", text(item((RecyclerView) select.findViewById(R.id.mRecycleView), 0), R.id.tv_name));
    }
}
