/*
 * Robolectric tests of the community app's shell. They cover the intro pager and its dots, the
 * bottom bar that finishes one tab and opens another, and menu buttons that open screens or refuse
 * with a toast when logged out. Login validation and the preferences it stores, the community
 * spinners, logout from the personal hub and the double-back exit are tested too. Local steps wrap
 * the shadow's started-activity queue: tap returns what a click started, opens checks its class,
 * refuses checks that nothing started and which toast showed, and moveTo also requires the current
 * screen to finish.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.answer;
import static com.belmevio.TestSupport.app;
import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.follow;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.update.AdvertisingService;
import com.belmevio.update.uploadService;
import com.common.SharedPreferencesCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CommunityShellTest {

    /**
     * Preference keys a login fills, in the same order as the expected values in the login test.
     * Logout must empty all of them, and the exit test checks a few.
     */
    private static final String[] LOGIN_KEYS = {"userid", "useraccount", "userheadimg", "user_money", "user_name",
            "pay_points", "communityid", "communityName"};

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * Reads a preference from the application context, with an empty string when the key is
     * missing. The logout and exit checks rely on that default.
     */
    private static String pref(String key) {
        return SharedPreferencesCache.cacheGet(key, "", app());
    }

    /**
     * Returns the resource id the ImageView's drawable was created from, through Robolectric's
     * drawable shadow, so images compare as R.drawable ids.
     */
    private static int imageOf(Activity screen, int id) {
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Taps a view of the screen and returns the screen it started, or null. */
    private static Intent tap(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent opens(Activity screen, int id, Class<?> expected) {
        Intent started = tap(screen, id);
        // Fails with the view's resource entry name when the click started nothing, then compares
        // the started class and returns the intent for checks on its extras.
        assertNotNull("nothing started by " + screen.getResources().getResourceEntryName(id), started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void refuses(Activity screen, int id, String toast) {
        // A refusal is a click that starts nothing and leaves the given text as the latest toast.
        assertNull(tap(screen, id));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Taps a bottom-bar button: the screen closes and the next one opens. */
    private static <T extends Activity> T moveTo(Activity screen, int id, Class<T> next) {
        click(screen.getWindow().getDecorView(), id);
        assertTrue(screen.isFinishing());
        return follow(screen, next);
    }

    private static void assertSpinner(Spinner spinner, String selected, String... names) {
        // Compares the adapter's items with names in order, then the selected item.
        assertEquals(names.length, spinner.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], spinner.getAdapter().getItem(i));
        }
        assertEquals(selected, spinner.getSelectedItem());
    }

    @Test
    public void introPagesWithTheirDotsLeadToTheHome() {
        GuidanceActivity intro = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        ViewPager pages = intro.findViewById(R.id.vp1);
        // Three pages. The highlighted dot moves from the first image to the second and then the
        // third as the page changes, each time after idling the looper.
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(R.drawable.round, imageOf(intro, R.id.imageView11));

        pages.setCurrentItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.round_gray, imageOf(intro, R.id.imageView11));
        assertEquals(R.drawable.round, imageOf(intro, R.id.imageView22));
        pages.setCurrentItem(2);
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.round_gray, imageOf(intro, R.id.imageView22));
        assertEquals(R.drawable.round, imageOf(intro, R.id.imageView33));

        // The start button finishes the intro and opens a home in the guest state: top bar hidden
        // and the login title image.
        click(intro.getWindow().getDecorView(), R.id.toindexbt);
        assertTrue(intro.isFinishing());
        indexActivity home = follow(intro, indexActivity.class);
        assertEquals(View.GONE, home.findViewById(R.id.LinearLayout_top).getVisibility());
        assertEquals(R.drawable.login_title, imageOf(home, R.id.title_login));
    }

    @Test
    public void bottomBarMenusAndGatesWhenLoggedOut() {
        indexActivity home = Robolectric.buildActivity(indexActivity.class).setup().get();
        IFindServiceActivity service = moveTo(home, R.id.aplace_click, IFindServiceActivity.class);
        // The home's shopping and guide buttons are checked after moveTo, on the finishing home,
        // through that home's shadow.
        opens(home, R.id.index_home_shopping, IGoShoppingActivity.class);
        opens(home, R.id.index_home_guide, ILookGuideActivity.class);
        assertEquals(View.GONE, service.findViewById(R.id.LinearLayout_top).getVisibility());
        assertEquals("地图", opens(service, R.id.index_menu_map, DetailMoneyPage.class).getStringExtra("title"));
        Intent life = opens(service, R.id.index_menu_vitasphere, DetailMoneyPage.class);
        assertEquals("便民生活圈", life.getStringExtra("title"));
        assertEquals("http://map.baidu.com", life.getStringExtra("url"));
        assertEquals("0", opens(service, R.id.index_menu_sell, TenementSellListActivity.class).getStringExtra("Stype"));
        Intent rent = opens(service, R.id.index_menu_rent, TenementSellListActivity.class);
        assertEquals("1", rent.getStringExtra("Stype"));
        assertEquals("物业出租", rent.getStringExtra("title"));
        opens(service, R.id.index_menu_steward, StewardActivity.class);
        opens(service, R.id.index_rent_and_buy, NeedRentAndBuyActivity.class);
        opens(service, R.id.index_menu_seller, SellerActivity.class);
        opens(service, R.id.index_menu_care, CarePeopleActivity.class);
        // Logged out, notices, repairs and activities refuse with one toast text, and the
        // generating button refuses with a text lacking the exclamation mark.
        refuses(service, R.id.index_menu_inform, "请先登录！");
        refuses(service, R.id.index_menu_repairs, "请先登录！");
        refuses(service, R.id.index_menu_event, "请先登录！");
        refuses(service, R.id.personal_management_generatings, "请先登录");
        // The neighbour button starts nothing; instead an alert dialog appears, and its title is
        // checked.
        assertNull(tap(service, R.id.index_menu_neighbour));
        assertEquals("你没有安装‘名片全能王’软件",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Tapping the current tab's own bar button starts nothing and leaves the tab open.
        assertNull(tap(service, R.id.aplace_click));
        assertFalse(service.isFinishing());

        IGoShoppingActivity shopping = moveTo(service, R.id.ativity_click, IGoShoppingActivity.class);
        int[] kinds = {R.id.shopping_menu_food, R.id.shopping_menu_retail, R.id.shopping_menu_hairdressing,
                R.id.shopping_menu_service};
        for (int i = 0; i < kinds.length; i++) {
            // The four shopping kinds pass pid 40 to 43 in button order; for example the third,
            // hairdressing, gets 42.
            assertEquals(String.valueOf(40 + i),
                    opens(shopping, kinds[i], IGoShoppingGoodsActivity.class).getStringExtra("pid"));
        }

        ILookGuideActivity guide = moveTo(shopping, R.id.setting_click, ILookGuideActivity.class);
        opens(guide, R.id.index_menu_problem, GuideProblemActivity.class);
        opens(guide, R.id.index_menu_down, GuideDownActivity.class);
        opens(guide, R.id.index_menu_survey, GuideSurveyActivity.class);
        refuses(guide, R.id.index_menu_advisory, "请先登录！");
        refuses(guide, R.id.index_menu_complain, "请先登录！");
        refuses(guide, R.id.index_menu_help, "请先登录！");
        refuses(guide, R.id.index_menu_evaluate, "请先登录！");

        // From here every pair of tabs is crossed in both directions, and each tab's own button
        // does nothing.
        assertNull(tap(guide, R.id.setting_click));
        shopping = moveTo(guide, R.id.ativity_click, IGoShoppingActivity.class);
        assertNull(tap(shopping, R.id.ativity_click));
        service = moveTo(shopping, R.id.aplace_click, IFindServiceActivity.class);
        guide = moveTo(service, R.id.setting_click, ILookGuideActivity.class);
        service = moveTo(guide, R.id.aplace_click, IFindServiceActivity.class);
        home = moveTo(service, R.id.home_click, indexActivity.class);
        assertNull(tap(home, R.id.home_click));
        guide = moveTo(home, R.id.setting_click, ILookGuideActivity.class);
        home = moveTo(guide, R.id.home_click, indexActivity.class);
        shopping = moveTo(home, R.id.ativity_click, IGoShoppingActivity.class);
        home = moveTo(shopping, R.id.home_click, indexActivity.class);

        // The title image on a guest home opens the login screen, and the home finishes.
        moveTo(home, R.id.title_login, loginActivity.class);
    }

    @Test
    public void loginNeedsBothFieldsAndAStoredPasswordThenTabsShowHeadAndCommunities() {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        // Account and password are checked in that order before any request. A password alone asks
        // for the account; an account with an empty password asks for the password.
        type(root, R.id.login_password, "123456");
        refuses(login, R.id.login_but, "请输入账号");
        type(root, R.id.login_account, "zhangsan");
        type(root, R.id.login_password, "");
        refuses(login, R.id.login_but, "请输入密码");
        // A wrong password is refused by the server: the error toast appears, nothing starts and
        // no userid is stored.
        type(root, R.id.login_password, "654321");
        click(root, R.id.login_but);
        waitForToast("账号或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", pref("userid"));

        indexActivity home = loginAs("zhangsan", "123456");
        // Expected values parallel LOGIN_KEYS. The null entry skips userheadimg, whose value is
        // not checked.
        String[] stored = {"1001", "zhangsan", null, "128.50", "张三", "120", "1", "阳光花园"};
        for (int i = 0; i < LOGIN_KEYS.length; i++) {
            if (stored[i] != null) {
                assertEquals(LOGIN_KEYS[i], stored[i], pref(LOGIN_KEYS[i]));
            }
        }
        IFindServiceActivity service = moveTo(home, R.id.aplace_click, IFindServiceActivity.class);
        // Logged in, the top bar with the community spinner shows, and the join-community button
        // is hidden since this account has a community.
        assertEquals(View.VISIBLE, service.findViewById(R.id.LinearLayout_top).getVisibility());
        assertEquals(View.GONE, service.findViewById(R.id.but_addToCommunity).getVisibility());
        Spinner communities = service.findViewById(R.id.change_spinner);
        waitFor("the communities", () -> communities.getAdapter().getCount() == 2);
        assertSpinner(communities, "阳光花园", "阳光花园", "绿城小区");
        // The head image is waited for because it changes after the screen appears, ending as
        // button_user_help.
        waitFor("the head image", () -> imageOf(service, R.id.title_login) == R.drawable.button_user_help);
        Intent hub = opens(service, R.id.title_login, PersonalManagementActivity.class);
        // The hub receives the user id, and the community id under the key sqid.
        assertEquals("1001", hub.getStringExtra("userid"));
        assertEquals("1", hub.getStringExtra("sqid"));

        // Selecting the second community writes its id and name to the preferences. The guide
        // tab's spinner then shows that community as selected.
        communities.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals("2", pref("communityid"));
        assertEquals("绿城小区", pref("communityName"));
        opens(service, R.id.index_menu_inform, InformActivity.class);
        Spinner onGuide = moveTo(service, R.id.setting_click, ILookGuideActivity.class).findViewById(R.id.change_spinner);
        waitFor("the communities on the guide tab", () -> onGuide.getAdapter().getCount() == 2);
        assertEquals("绿城小区", onGuide.getSelectedItem());

        // This account has no community, so the spinner holds only the join prompt and evaluation
        // refuses. Advisory still opens, and the join button opens the community screen with
        // userid 1002.
        ILookGuideActivity guide = moveTo(loginAs("lisi", "123456"), R.id.setting_click, ILookGuideActivity.class);
        assertSpinner(guide.findViewById(R.id.change_spinner), "请先加入社区", "请先加入社区");
        refuses(guide, R.id.index_menu_evaluate, "请先加入社区!");
        opens(guide, R.id.index_menu_advisory, GuideConsultActivity.class);
        assertEquals("1002", opens(guide, R.id.but_addToCommunity, PersonalCommunityActivity.class)
                .getStringExtra("userid"));
    }

    @Test
    public void logoutFromThePersonalHubClearsTheLoginAndOpensTheLoginScreen() {
        IFindServiceActivity service = moveTo(loginAs("zhangsan", "123456"), R.id.aplace_click,
                IFindServiceActivity.class);
        Intent toHub = opens(service, R.id.title_login, PersonalManagementActivity.class);
        // The hub is built directly from the intent the tab started, so that the same intent can
        // carry the hub's result back to the tab below.
        PersonalManagementActivity hub = Robolectric.buildActivity(PersonalManagementActivity.class, toHub).setup().get();

        click(hub.getWindow().getDecorView(), R.id.personal_Out_login);
        // Confirming the logout dialog clears every LOGIN_KEYS preference and finishes the hub
        // with result code 89.
        answer("确定要退出登录吗?", DialogInterface.BUTTON_POSITIVE);

        for (String key : LOGIN_KEYS) {
            assertEquals(key, "", pref(key));
        }
        assertTrue(hub.isFinishing());
        assertEquals(89, shadowOf(hub).getResultCode());
        // Delivering result 89 to the tab makes it finish too. The hub then starts a login screen
        // whose account field is empty.
        shadowOf(service).receiveResult(toHub, 89, new Intent());
        assertTrue(service.isFinishing());
        loginActivity login = follow(hub, loginActivity.class);
        assertEquals("", TestSupport.text(login.getWindow().getDecorView(), R.id.login_account));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        IFindServiceActivity service = moveTo(loginAs("zhangsan", "123456"), R.id.aplace_click,
                IFindServiceActivity.class);
        // A back key-down event passed straight to onKeyDown, not dispatched through the window.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        SecurityManager before = System.getSecurityManager();
        // A SecurityManager whose checkExit throws turns System.exit into a catchable exception.
        // checkPermission allows everything else, so installing it and later restoring the
        // previous manager in the finally block both succeed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            service.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            // A back press more than two seconds after the first only shows the toast again.
            // settle(2200) passes that time, and the toast reset makes sure the next assertion
            // sees a new toast.
            TestSupport.settle(2200);
            ShadowToast.reset();
            service.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
            assertFalse(service.isFinishing());
            // A second back right after the previous one exits with status 0, seen as the
            // SecurityException message.
            try {
                service.onKeyDown(KeyEvent.KEYCODE_BACK, back);
                fail("the second back did not exit");
            } catch (SecurityException exited) {
                assertEquals("exit 0", exited.getMessage());
            }
        } finally {
            System.setSecurityManager(before);
        }
        // On exit the tab finishes and stops the upload service, then the advertising service. It
        // also clears userid and communityid but keeps the account name.
        assertTrue(service.isFinishing());
        assertEquals(uploadService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(AdvertisingService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals("", pref("userid"));
        assertEquals("", pref("communityid"));
        assertEquals("zhangsan", pref("useraccount"));
    }
}
