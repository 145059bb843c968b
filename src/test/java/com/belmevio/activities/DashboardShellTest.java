/*
 * Robolectric tests that take each of seven dashboards through the same shell behavior, logging in
 * through LoginActivity with each row's user name and password so that the login itself picks the
 * dashboard. The tests check three things. A drawer item must open its fragment, and the header's
 * home button must restore the first one. Logout must ask and then start LoginActivity. Back from
 * a screen must restart the dashboard, and back on the restarted one's first screen must ask to
 * quit and finish it. setUp resets the server data and reports a connected network before each
 * test.
 */
package com.belmevio.activities;

import static com.belmevio.TestSupport.answer;
import static com.belmevio.TestSupport.loginAs;
import static com.belmevio.TestSupport.setNetwork;
import static com.belmevio.fragments.ShopSteps.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.admin.CollectionAdminDashboardActivity;
import com.belmevio.admin.CollectionAdminJamaShodhFragment;
import com.belmevio.admin.DriverAdminDashboardActivity;
import com.belmevio.admin.DriverAdminTotalWeightFragment;
import com.belmevio.admin.SuperAdminDashboardActivity;
import com.belmevio.admin.CollectionAdminTotalJamaFragment;
import com.belmevio.fragments.CollectionJamaShodhPrakarNusarFragment;
import com.belmevio.fragments.DriverFindWeightFragment;
import com.belmevio.fragments.EggsDriverFindWeightFragment;
import com.belmevio.fragments.ShopkeeperReportsFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardShellTest {

    /** user, password, dashboard, a drawer item and the fragment it opens. */
    private static final Object[][] DASHBOARDS = {
            {"driver", "driver123", DriverDashboardActivity.class, R.id.nav_driver_find_weight, DriverFindWeightFragment.class},
            {"eggdriver", "egg123", EggsDriverDashboardActivity.class, R.id.nav_egg_driver_find_weight, EggsDriverFindWeightFragment.class},
            {"collector", "collect123", CollectionDashboardActivity.class, R.id.nav_collection_jama_prakar_nusar, CollectionJamaShodhPrakarNusarFragment.class},
            {"superadmin", "super123", SuperAdminDashboardActivity.class, R.id.nav_super_admin_ekun_jama, CollectionAdminTotalJamaFragment.class},
            {"shopkeeper", "shop123", ShopkeeperDashboardActivity.class, R.id.nav_shopkeeper_report, ShopkeeperReportsFragment.class},
            {"collectionadmin", "cadmin123", CollectionAdminDashboardActivity.class, R.id.nav_collection_admin_jama_shodh, CollectionAdminJamaShodhFragment.class},
            {"driveradmin", "dadmin123", DriverAdminDashboardActivity.class, R.id.nav_driver_admin_total_vajan, DriverAdminTotalWeightFragment.class},
    };

    @Before
    public void setUp() {
        // Fresh server data for every test, so logins or changes from one test do not carry into
        // the next.
        TestSupport.freshServer();
        // Gives Connectivity.isNetworkConnected an active, connected Wi-Fi network for the whole
        // test.
        setNetwork(true);
    }

    @Test
    public void drawerItemOpensItsScreenAndHomeButtonReturns() {
        for (Object[] row : DASHBOARDS) {
            @SuppressWarnings("unchecked")
            AppCompatActivity dashboard = loginAs((String) row[0], (String) row[1], (Class<AppCompatActivity>) row[2]);
            // The first fragment after login is kept as the home screen to compare against later.
            Fragment home = shown(dashboard);
            NavigationView nav = dashboard.findViewById(R.id.nav_view);
            // Fires the item as a tap would, reaching the dashboard's onNavigationItemSelected.
            nav.getMenu().performIdentifierAction((Integer) row[3], 0);
            assertTrue(row[2] + " opens " + row[4], ((Class<?>) row[4]).isInstance(shown(dashboard)));

            nav.getHeaderView(0).findViewById(R.id.btn_home).performClick();
            // Compared by class, not identity, since at least SuperAdminDashboardActivity builds a
            // new fragment instance on each switch.
            assertEquals(home.getClass(), shown(dashboard).getClass());
        }
    }

    @Test
    public void logoutAsksAndReturnsToLogin() {
        for (Object[] row : DASHBOARDS) {
            @SuppressWarnings("unchecked")
            AppCompatActivity dashboard = loginAs((String) row[0], (String) row[1], (Class<AppCompatActivity>) row[2]);
            // Sends the toolbar logout item through onOptionsItemSelected.
            shadowOf(dashboard).clickMenuItem(R.id.toolbar_logout);
            answer("Do you want to logout?", DialogInterface.BUTTON_POSITIVE);
            assertTrue(dashboard.isFinishing());
            assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void backFromAScreenReturnsHomeAndBackOnHomeAsksToQuit() {
        for (Object[] row : DASHBOARDS) {
            @SuppressWarnings("unchecked")
            AppCompatActivity dashboard = loginAs((String) row[0], (String) row[1], (Class<AppCompatActivity>) row[2]);
            ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction((Integer) row[3], 0);
            // Called so the drawer item's fragment is in place before back is pressed; back from a
            // screen other than home must finish and restart the dashboard.
            shown(dashboard);
            dashboard.onBackPressed();
            assertTrue(dashboard.isFinishing());
            @SuppressWarnings("unchecked")
            AppCompatActivity again = TestSupport.follow(dashboard, (Class<AppCompatActivity>) row[2]);
            // The restarted dashboard opens on home, so this back press asks to quit instead of
            // restarting again.
            again.onBackPressed();
            answer("Want to quit?", DialogInterface.BUTTON_POSITIVE);
            // Only this activity's finishing is checked, not the closing of the rest of the task.
            assertTrue(again.isFinishing());
        }
    }
}
