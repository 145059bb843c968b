/*
 * Robolectric tests that drive the login screen. Each of seven departments' credentials must open
 * its own dashboard, with the matching home fragment and a name in the toolbar. Wrong or empty
 * input is refused, and an offline login works only for the credentials stored by the last online
 * login. The clear button empties both fields, and the branch refresh fills the local database
 * only while the network is on. TestSupport helpers do the typing, clicking, toast waiting and
 * logging in, while startLogin and assertHome are the two local steps most tests build on.
 */
package com.belmevio.activities;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.loginAs;
import static com.belmevio.TestSupport.setNetwork;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.admin.CollectionAdminDashboardActivity;
import com.belmevio.admin.DriverAdminDashboardActivity;
import com.belmevio.admin.HomeCollectionAdminFragment;
import com.belmevio.admin.HomeDriverAdminFragment;
import com.belmevio.admin.HomeSuperAdminFragment;
import com.belmevio.admin.SuperAdminDashboardActivity;
import com.belmevio.database.DBHandler;
import com.belmevio.fragments.HomeCollectionFragment;
import com.belmevio.fragments.HomeDriverFragment;
import com.belmevio.fragments.HomeEggsDriverFragment;
import com.belmevio.fragments.HomeShopkeeperFragment;
import com.belmevio.utils.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Toast text expected whenever credentials are refused. The online test uses it for a wrong
     * password and the offline test for credentials other than the stored ones.
     */
    private static final String WRONG = "युसर चे नाव किंवा पासवर्ड चुकीचा आहे";

    @Before
    public void setUp() {
        // Runs before every test, so each one starts from freshServer() with the network on; tests
        // that go offline switch it off themselves afterwards.
        TestSupport.freshServer();
        setNetwork(true);
    }

    /**
     * Builds and sets up a new LoginActivity and returns its decor view, the root under which
     * type, click and text look views up by id.
     */
    private static View startLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
    }

    /**
     * Checks a dashboard by the fragment currently in R.id.frame_container and by the toolbar
     * title. The shown fragment's simple class name is the failure message, so a wrong department
     * is named in the report. If no fragment is attached, the lookup yields null and the next line
     * throws instead of failing the assertion.
     */
    private static void assertHome(AppCompatActivity dashboard, Class<? extends Fragment> home, String name) {
        Fragment shown = dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown.getClass().getSimpleName(), home.isInstance(shown));
        assertEquals(name, text(dashboard.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void eachDepartmentLogsInOnlineToItsOwnDashboard() {
        // Each line logs in with one department's credentials, expects loginAs to reach the given
        // dashboard class, then checks that dashboard's home fragment and user name.
        assertHome(loginAs("driver", "driver123", DriverDashboardActivity.class), HomeDriverFragment.class, "Ramesh Patil");
        assertHome(loginAs("eggdriver", "egg123", EggsDriverDashboardActivity.class), HomeEggsDriverFragment.class, "Suresh Jadhav");
        assertHome(loginAs("collector", "collect123", CollectionDashboardActivity.class), HomeCollectionFragment.class, "Mahesh Pawar");
        assertHome(loginAs("superadmin", "super123", SuperAdminDashboardActivity.class), HomeSuperAdminFragment.class, "Anil Deshmukh");
        assertHome(loginAs("shopkeeper", "shop123", ShopkeeperDashboardActivity.class), HomeShopkeeperFragment.class, "Ganesh Traders");
        assertHome(loginAs("collectionadmin", "cadmin123", CollectionAdminDashboardActivity.class), HomeCollectionAdminFragment.class, "Vijay Shinde");
        assertHome(loginAs("driveradmin", "dadmin123", DriverAdminDashboardActivity.class), HomeDriverAdminFragment.class, "Prakash More");
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreRefused() {
        // A wrong password for a real user name must end in the refusal toast. The same screen is
        // then reused for the empty case.
        View root = startLogin();
        type(root, R.id.edttxt_username, "driver");
        type(root, R.id.edttxt_password, "nope");
        click(root, R.id.btn_login);
        waitForToast(WRONG);

        // Empty fields are refused before any request. Each field carries its own error message,
        // read right after the click without waiting.
        type(root, R.id.edttxt_username, "");
        type(root, R.id.edttxt_password, "");
        click(root, R.id.btn_login);
        assertEquals("Please insert username", ((EditText) root.findViewById(R.id.edttxt_username)).getError().toString());
        assertEquals("Please insert password", ((EditText) root.findViewById(R.id.edttxt_password)).getError().toString());
    }

    @Test
    public void offlineLoginOpensTheStoredDepartmentOnlyForTheStoredCredentials() {
        // A first online login stores the department and user name that the offline checks below
        // depend on.
        loginAs("eggdriver", "egg123", EggsDriverDashboardActivity.class);
        setNetwork(false);

        // With the network off, the same credentials still open the stored department's dashboard
        // and home fragment.
        assertHome(loginAs("eggdriver", "egg123", EggsDriverDashboardActivity.class), HomeEggsDriverFragment.class, "Suresh Jadhav");

        // A new login screen is built directly so its starting field values and the stored
        // preferences can be inspected.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // The stored user name is pre-filled into the username field, but the password field
        // starts empty.
        assertEquals("eggdriver", text(root, R.id.edttxt_username));
        assertEquals("the password is neither shown nor kept as typed", "", text(root, R.id.edttxt_password));
        // Whatever is kept under prefs_password must not contain the typed password. A missing key
        // also passes, because of the empty default.
        assertFalse(Prefs.getSharedPreferenceString(login, "prefs_password", "").contains("egg123"));
        // Credentials valid online for another department are refused offline: the refusal toast
        // appears and no activity is started.
        type(root, R.id.edttxt_username, "driver");
        type(root, R.id.edttxt_password, "driver123");
        click(root, R.id.btn_login);
        waitForToast(WRONG);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void clearEmptiesBothFields() {
        View root = startLogin();
        type(root, R.id.edttxt_username, "driver");
        type(root, R.id.edttxt_password, "driver123");
        // One click on btn_clear must empty both fields.
        click(root, R.id.btn_clear);
        assertEquals("", text(root, R.id.edttxt_username));
        assertEquals("", text(root, R.id.edttxt_password));
    }

    @Test
    public void refreshBranchesFillsTheLocalListOnlyWithNetwork() {
        View root = startLogin();
        // A DBHandler on the test application reads the same local database the screen writes, so
        // the counts below check what the refresh stored.
        DBHandler db = new DBHandler(TestSupport.app());
        click(root, R.id.btn_refresh_branch);
        waitForToast("सगळ्या ब्रांच अपडेट झाल्या आहेत.");
        // The online refresh leaves three branches. The expected name for branch id 12 starts with
        // (012).
        assertEquals(3, db.getBranchDatasCount());
        assertEquals("(012)Om Egg Mart", db.getBranchNameByBranchId("12"));

        // Offline, the refresh only shows the network toast, and the count stays at three, so
        // nothing is cleared or added.
        setNetwork(false);
        click(root, R.id.btn_refresh_branch);
        waitForToast("कृपया आपले इंटरनेट चालू करा.");
        assertEquals(3, db.getBranchDatasCount());
    }
}
