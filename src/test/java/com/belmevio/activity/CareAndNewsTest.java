/*
 * Robolectric journeys through the community app's care hub, its per-category post lists, post
 * publishing, community activities and notices, community switching, and the generic detail list.
 * Tests seed or edit CommunityApi.data() where they need more rows. They then drive screens by
 * clicking views, taking each started screen with follow(), and waiting for rows or toasts through
 * CommunitySteps and TestSupport. Guest runs start from a home built without logging in; member
 * runs start from CommunitySteps.loginAs. Where a started intent's extras matter and the screen is
 * also followed, the intent is read with peekNextStartedActivity, which leaves it in the shadow's
 * queue.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.follow;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.column;
import static com.belmevio.activity.CommunitySteps.date;
import static com.belmevio.activity.CommunitySteps.list;
import static com.belmevio.activity.CommunitySteps.pull;
import static com.belmevio.activity.CommunitySteps.servicesTab;
import static com.belmevio.activity.CommunitySteps.stored;
import static com.belmevio.activity.CommunitySteps.tapRow;
import static com.belmevio.activity.CommunitySteps.titles;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.Common.Constants;
import com.belmevio.R;
import com.belmevio.TestSupport;
import com.common.SharedPreferencesCache;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.CommunityApi;

/** Special care, posts, community activities, notices, switching community and the generic detail list. */
@RunWith(RobolectricTestRunner.class)
public class CareAndNewsTest {

    @Before
    public void setUp() {
        // Runs before every test; the data edits inside the tests are made on top of what
        // freshServer() sets up.
        TestSupport.freshServer();
        TestSupport.setNetwork(true);
    }

    // ---- steps ----

    /** Taps a button of the tab's menu page. */
    private static void menu(IFindServiceActivity tab, int id) {
        click(tab.getWindow().getDecorView(), id);
    }

    /**
     * Opens the services tab of the given home, taps its care button and returns the
     * CarePeopleActivity that tap started. Guest and member tests both reach the hub this way.
     */
    private static CarePeopleActivity careHub(indexActivity home) {
        IFindServiceActivity tab = servicesTab(home);
        menu(tab, R.id.index_menu_care);
        return follow(tab, CarePeopleActivity.class);
    }

    /**
     * A home built directly, without any login, is the guest starting point.
     */
    private static indexActivity guestHome() {
        return Robolectric.buildActivity(indexActivity.class).setup().get();
    }

    /**
     * Builds a post in the shape of the stub server's posts array. The content wraps the title in
     * a paragraph tag, which is why detail screens later show the title again as body text.
     */
    private static JsonObject post(String id, String categoryId, String title, String createDate) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("categoryId", categoryId);
        o.addProperty("title", title);
        o.addProperty("content", "<p>" + title + "</p>");
        o.addProperty("createDate", createDate);
        return o;
    }

    /**
     * Reads a SharedPreferencesCache value for the screen, giving an empty string when the key is
     * absent.
     */
    private static String cache(Activity screen, String key) {
        return SharedPreferencesCache.cacheGet(key, "", screen);
    }

    // ---- jobs ----

    @Test
    public void careHubFromTheIntroOpensItsSixCategoriesAndServiceGuides() {
        GuidanceActivity intro = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.vp1);
        // The intro pager is moved to its last page, index 2, without animation, and the looper is
        // idled so the change is processed before the button is clicked.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        click(intro.getWindow().getDecorView(), R.id.toindexbt);
        CarePeopleActivity care = careHub(follow(intro, indexActivity.class));
        assertEquals("特殊人群关怀", text(care.getWindow().getDecorView(), R.id.tv_above_title));

        // The two arrays are parallel: button i must start CareInfoActivity with title
        // expected[i][0] and categoryId expected[i][1]. For example, the policy button carries
        // category 70, which the next test seeds posts under.
        int[] buttons = {R.id.care_people_info, R.id.care_people_file, R.id.care_people_study,
                R.id.care_people_work, R.id.care_people_policy, R.id.care_people_help};
        String[][] expected = {{"发布信息", "73"}, {"文件中心", "69"}, {"知识库", "81"}, {"工作动态", "68"},
                {"政策法规", "70"}, {"求助公告", "72"}};
        for (int i = 0; i < buttons.length; i++) {
            click(care.getWindow().getDecorView(), buttons[i]);
            // getNextStartedActivity removes the intent from the shadow's queue, so each loop pass
            // sees only the start caused by its own click.
            Intent it = shadowOf(care).getNextStartedActivity();
            assertEquals(CareInfoActivity.class.getName(), it.getComponent().getClassName());
            assertEquals(expected[i][0], it.getStringExtra("title"));
            assertEquals(expected[i][1], it.getStringExtra("categoryId"));
            assertEquals("guests see every post of the category", "1", it.getStringExtra("type"));
            assertEquals("", it.getStringExtra("communityid"));
        }

        // The four service-guide buttons (the `down` handler): consultation needs a login.
        click(care.getWindow().getDecorView(), R.id.service_guide_consult);
        // Consultation needs a login: a guest gets the login toast and nothing is started. The
        // other three guide buttons open their screens for guests.
        waitForToast("请先登录");
        assertNull(shadowOf(care).getNextStartedActivity());
        click(care.getWindow().getDecorView(), R.id.service_guide_problem);
        follow(care, GuideProblemActivity.class);
        click(care.getWindow().getDecorView(), R.id.service_guide_down);
        follow(care, GuideDownActivity.class);
        click(care.getWindow().getDecorView(), R.id.service_guide_survey);
        follow(care, GuideSurveyActivity.class);

        // A logged-in member reaches the consultation screen from the same button.
        CarePeopleActivity member = careHub(CommunitySteps.loginAs("zhangsan", "123456"));
        click(member.getWindow().getDecorView(), R.id.service_guide_consult);
        follow(member, GuideConsultActivity.class);
    }

    @Test
    public void categoryPostsPageDownRefreshAndOpen() {
        // Eleven extra posts in category 70 are appended, with ids 901 to 909, 9010 and 9011.
        // Together with the seeded post this makes twelve rows: ten on the first page and two on
        // the next.
        for (int i = 1; i <= 11; i++) {
            CommunityApi.data().getAsJsonArray("posts").add(post("90" + i, "70", "法规解读" + i, "1714521600000"));
        }
        CarePeopleActivity care = careHub(guestHome());
        click(care.getWindow().getDecorView(), R.id.care_people_policy);
        CareInfoActivity policy = follow(care, CareInfoActivity.class);
        assertEquals("政策法规", text(policy.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(policy, 10);
        // The first row is the seeded post, whose createDate is later than the added ones.
        assertEquals("标题:物业管理条例解读", titles(policy).get(0));
        // The expected date is built with date() from the same millisecond value and the pattern
        // the row shows.
        assertEquals("时间:" + date("1716595200000", "yyyy-MM-dd"), column(policy, R.id.consult_answer).get(0));
        // Guests get no publish button on a category list.
        assertEquals(View.GONE, policy.findViewById(R.id.list_view_but).getVisibility());

        // pull(false) loads the next page. The first pull brings in the remaining two rows; the
        // second finds none, shows the no-more-data toast, and the adapter keeps twelve rows.
        pull(policy, false);
        waitForRows(policy, 12);
        assertEquals("标题:法规解读11", titles(policy).get(11));
        pull(policy, false);
        waitForToast("没有更多数据了");
        assertEquals(12, list(policy).getAdapter().getCount());

        // A new post with a memberid is placed before all the existing posts by replacing the
        // server's array. A refresh, pull(true), must then reload just the first page of ten with
        // this post on top.
        JsonObject fresh = post("999", "70", "新版物业管理条例", "1717200000000");
        fresh.addProperty("memberid", "1003");
        JsonArray posts = new JsonArray();
        posts.add(fresh);
        posts.addAll(CommunityApi.data().getAsJsonArray("posts"));
        CommunityApi.data().add("posts", posts);
        pull(policy, true);
        waitFor("the refreshed first page", () -> titles(policy).size() == 10
                && "标题:新版物业管理条例".equals(titles(policy).get(0)));

        // Row 0 is the post with a memberid and row 1 one without it, and the publisher label
        // differs between them. Post details hide the requirements field.
        tapRow(policy, 0);
        View news = follow(policy, CommunityNewsActivity.class).getWindow().getDecorView();
        assertEquals("信息详情", text(news, R.id.tv_above_title));
        assertEquals("新版物业管理条例", text(news, R.id.community_title));
        assertEquals("新版物业管理条例", text(news, R.id.community_info).trim());
        assertEquals("发布人：会员", text(news, R.id.community_org));
        assertEquals("发布时间：" + date("1717200000000", "yyyy-MM-dd HH:mm:ss"), text(news, R.id.community_time));
        assertEquals(View.GONE, news.findViewById(R.id.community_need).getVisibility());
        tapRow(policy, 1);
        assertEquals("发布人：游客", text(follow(policy, CommunityNewsActivity.class).getWindow().getDecorView(),
                R.id.community_org));

        // 文件中心 opens its web page instead.
        click(care.getWindow().getDecorView(), R.id.care_people_file);
        // Rows of this category open DetailMoneyPage with a URL built from Constants.HTTP_WEB and
        // the row's id, instead of opening the news screen.
        CareInfoActivity files = follow(care, CareInfoActivity.class);
        waitForRows(files, 1);
        tapRow(files, 0);
        // The intent is peeked, not taken, because follow() is called on the same screen right
        // after.
        Intent page = shadowOf(files).peekNextStartedActivity();
        assertEquals(Constants.HTTP_WEB + "mobileFilesMsgDetail.jsp?id=25", page.getStringExtra("url"));
        assertEquals("信息详情", text(follow(files, DetailMoneyPage.class).getWindow().getDecorView(), R.id.tv_above_title));
    }

    @Test
    public void memberPublishesAPostAndSeesItListed() {
        // Ten older posts of category 73 in community 1 by member 1003 are added. This is enough
        // for a second page once the new post is published: thirteen rows after one page pull,
        // with the last added post at the end.
        for (int i = 1; i <= 10; i++) {
            JsonObject older = post("80" + i, "73", "邻里互助" + i, "1714521600000");
            older.addProperty("communityid", "1");
            older.addProperty("memberid", "1003");
            CommunityApi.data().getAsJsonArray("posts").add(older);
        }
        CarePeopleActivity care = careHub(CommunitySteps.loginAs("zhangsan", "123456"));
        click(care.getWindow().getDecorView(), R.id.care_people_info);
        // A member's hub passes memberId 1001, communityid 1 and type 0, unlike a guest's type 1
        // and empty community.
        Intent request = shadowOf(care).peekNextStartedActivity();
        assertEquals("1001", request.getStringExtra("memberId"));
        assertEquals("1", request.getStringExtra("communityid"));
        assertEquals("0", request.getStringExtra("type"));
        CareInfoActivity posts = follow(care, CareInfoActivity.class);
        waitForRows(posts, 10);
        // Members see the publish button on the list.
        assertEquals("发布", text(posts.getWindow().getDecorView(), R.id.list_view_but));

        click(posts.getWindow().getDecorView(), R.id.list_view_but);
        // The intent that opens the form is kept so the form's result can be delivered back to the
        // list further down.
        Intent addIntent = shadowOf(posts).peekNextStartedActivity();
        CareInfoAddActivity add = follow(posts, CareInfoAddActivity.class);
        View form = add.getWindow().getDecorView();
        // An empty title, and then a filled title with an empty body, each give the empty-content
        // toast. Only both fields filled lead to a publish.
        click(form, R.id.list_view_but);
        waitForToast("输入的内容不能为空！");
        type(form, R.id.care_info_title, "周末跳蚤市场");
        click(form, R.id.list_view_but);
        waitForToast("输入的内容不能为空！");
        type(form, R.id.care_info_send, "周六上午在小区广场，欢迎参加。");
        click(form, R.id.list_view_but);
        waitForToast("发布成功");
        // On success the form finishes with result code 1.
        assertTrue(add.isFinishing());
        assertEquals(1, shadowOf(add).getResultCode());

        // stored() finds the saved post on the stub server by title. Its category, member and
        // community are the ones the hub passed to the list.
        JsonObject saved = stored("posts", "title", "周末跳蚤市场");
        assertEquals("73", saved.get("categoryId").getAsString());
        assertEquals("1001", saved.get("memberid").getAsString());
        assertEquals("1", saved.get("communityid").getAsString());
        assertEquals("周六上午在小区广场，欢迎参加。", saved.get("content").getAsString());

        // The form's result is delivered to the list by hand, together with the intent that
        // started the form. On receiving it, the list reloads with the new post first.
        shadowOf(posts).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor("the new post first", () -> "标题:周末跳蚤市场".equals(titles(posts).get(0)));
        pull(posts, false);
        waitForRows(posts, 13);
        assertEquals("标题:邻里互助10", titles(posts).get(12));
        tapRow(posts, 0);
        View news = follow(posts, CommunityNewsActivity.class).getWindow().getDecorView();
        assertEquals("周六上午在小区广场，欢迎参加。", text(news, R.id.community_info).trim());
        assertEquals("发布人：会员", text(news, R.id.community_org));
    }

    @Test
    public void guestCannotPublishAPost() {
        CarePeopleActivity care = careHub(guestHome());
        click(care.getWindow().getDecorView(), R.id.care_people_info);
        CareInfoActivity posts = follow(care, CareInfoActivity.class);
        // The guest sees the two seeded posts of this category.
        waitForRows(posts, 2);
        click(posts.getWindow().getDecorView(), R.id.list_view_but);
        CareInfoAddActivity add = follow(posts, CareInfoAddActivity.class);
        View form = add.getWindow().getDecorView();
        type(form, R.id.care_info_title, "游客发布");
        type(form, R.id.care_info_send, "内容");
        // A guest can open the form, but publishing shows the login toast, leaves the form open
        // and stores nothing on the server.
        click(form, R.id.list_view_but);
        waitForToast("请先登录");
        assertFalse(add.isFinishing());
        assertNull(stored("posts", "title", "游客发布"));
    }

    @Test
    public void communityActivitiesAndNoticesOfTheCurrentCommunityOpen() {
        // Logged in as a member of community 1, the activities list shows that community's three
        // activities in the order checked.
        IFindServiceActivity tab = servicesTab(CommunitySteps.loginAs("zhangsan", "123456"));
        menu(tab, R.id.index_menu_event);
        CommunityActivity events = follow(tab, CommunityActivity.class);
        waitForRows(events, 3);
        assertEquals(Arrays.asList("端午节社区包粽子活动", "社区义诊活动通知", "亲子运动会报名"), titles(events));
        assertEquals("发布时间:" + date("1716940800000", "yyyy-MM-dd"), column(events, R.id.consult_answer).get(0));
        tapRow(events, 0);
        View news = follow(events, CommunityNewsActivity.class).getWindow().getDecorView();
        assertEquals("活动详情", text(news, R.id.tv_above_title));
        assertEquals("端午节社区包粽子活动，欢迎居民踊跃参加。", text(news, R.id.community_info).trim());
        // Activity details show the requirements field as visible, unlike the post details above,
        // and name the publishing organisation.
        assertEquals("其他要求：社区活动", text(news, R.id.community_need));
        assertEquals(View.VISIBLE, news.findViewById(R.id.community_need).getVisibility());
        assertEquals("发布机构：阳光花园居委会", text(news, R.id.community_org));
        assertEquals("发布时间：" + date("1716940800000", "yyyy-MM-dd HH:mm:ss"), text(news, R.id.community_time));

        // The notices menu opens the same news screen with a notice title and the publishing
        // organisation of the tapped notice.
        menu(tab, R.id.index_menu_inform);
        InformActivity notices = follow(tab, InformActivity.class);
        waitForRows(notices, 3);
        assertEquals(Arrays.asList("停水通知：6月5日9:00-15:00", "电梯年检通知", "物业费缴纳提醒"), titles(notices));
        tapRow(notices, 2);
        news = follow(notices, CommunityNewsActivity.class).getWindow().getDecorView();
        assertEquals("通知详情", text(news, R.id.tv_above_title));
        assertEquals("发布机构：阳光物业", text(news, R.id.community_org));
    }

    @Test
    public void activitiesAndNoticesNeedALoginAndACommunity() {
        // Guests get the login toast from both menus.
        IFindServiceActivity guest = servicesTab(guestHome());
        menu(guest, R.id.index_menu_event);
        waitForToast("请先登录！");
        menu(guest, R.id.index_menu_inform);
        waitForToast("请先登录！");
        assertNull(shadowOf(guest).getNextStartedActivity());

        // This account is logged in but belongs to no community, so both menus show the
        // join-community toast instead. In both cases nothing starts.
        IFindServiceActivity lisi = servicesTab(CommunitySteps.loginAs("lisi", "123456"));
        menu(lisi, R.id.index_menu_event);
        waitForToast("请先加入社区!");
        menu(lisi, R.id.index_menu_inform);
        waitForToast("请先加入社区!");
        assertNull(shadowOf(lisi).getNextStartedActivity());
    }

    @Test
    public void switchingTheCommunityChangesTheLabelTheCacheAndTheLists() {
        indexActivity home = CommunitySteps.loginAs("zhangsan", "123456");
        click(home.getWindow().getDecorView(), R.id.title_login);
        PersonalManagementActivity personal = follow(home, PersonalManagementActivity.class);
        click(personal.getWindow().getDecorView(), R.id.personal_management_ChangeCommunity);
        ChangeCommunityActivity change = follow(personal, ChangeCommunityActivity.class);
        View root = change.getWindow().getDecorView();
        assertEquals("当前社区：", text(root, R.id.list_balance_text));
        assertEquals("阳光花园", text(root, R.id.list_balance));
        // Both communities of the member are listed, in the order checked.
        waitForRows(change, 2);
        assertEquals(Arrays.asList("阳光花园", "绿城小区"), column(change, R.id.community_name));

        // Tapping another community asks for confirmation first. The negative button keeps
        // community 1 in both the cache and the label.
        tapRow(change, 1);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("1", cache(change, "communityid"));
        assertEquals("阳光花园", text(root, R.id.list_balance));

        // Confirming switches the label and the cache to community 2 and its name. The looper is
        // idled first so the work posted by the dialog runs.
        tapRow(change, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("绿城小区", text(root, R.id.list_balance));
        assertEquals("2", cache(change, "communityid"));
        assertEquals("绿城小区", cache(change, "communityName"));

        // A services tab opened after the switch reads the new community, so its activities list
        // shows only the other community's single activity.
        IFindServiceActivity tab = servicesTab(home);
        menu(tab, R.id.index_menu_event);
        CommunityActivity events = follow(tab, CommunityActivity.class);
        waitFor("the other community's activities", () -> titles(events).equals(Arrays.asList("绿城小区读书会")));
    }

    @Test
    public void detailListOffersPaymentOnlyForUnpaidRecords() {
        indexActivity home = CommunitySteps.loginAs("zhangsan", "123456");
        click(home.getWindow().getDecorView(), R.id.title_login);
        PersonalManagementActivity personal = follow(home, PersonalManagementActivity.class);
        click(personal.getWindow().getDecorView(), R.id.personal_management_payment);
        PersonalPaymentActivity bills = follow(personal, PersonalPaymentActivity.class);
        waitForRows(bills, 3);

        // Row 0 is an unpaid bill. Its detail lines start with the charge number and show the
        // payment state at index 11, and the pay button is visible.
        tapRow(bills, 0);
        CommonalityNewsPage unpaid = follow(bills, CommonalityNewsPage.class);
        View root = unpaid.getWindow().getDecorView();
        ListView lines = root.findViewById(R.id.listView1);
        assertEquals("收费编号：2024001", lines.getAdapter().getItem(0));
        assertEquals("缴费状态：未缴费", lines.getAdapter().getItem(11));
        TextView pay = root.findViewById(R.id.personal_change_but);
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertEquals("缴费", pay.getText().toString());
        click(root, R.id.personal_change_but);
        PaymentSelectActivity payment = follow(unpaid, PaymentSelectActivity.class);
        // The payment screen receives the bill id, the user id and the charge as string extras,
        // for example 667.50 for this bill.
        assertEquals("1", payment.getIntent().getStringExtra("id"));
        assertEquals("1001", payment.getIntent().getStringExtra("userid"));
        assertEquals("667.50", payment.getIntent().getStringExtra("charge"));
        click(payment.getWindow().getDecorView(), R.id.personal_change_but);
        // Paying against the stub is refused. waitFor holds until the button is enabled again and
        // the latest toast contains the unpaid text. The screen stays open, and the bill's
        // palystate on the server is still 0.
        waitFor("the refusal", () -> payment.findViewById(R.id.personal_change_but).isEnabled()
                && ShadowToast.getTextOfLatestToast().contains("未支付"));
        assertFalse(payment.isFinishing());
        JsonObject bill = CommunityApi.data().getAsJsonArray("bills").get(0).getAsJsonObject().getAsJsonObject("pc");
        assertEquals("1", bill.get("id").getAsString());
        assertEquals("0", bill.get("palystate").getAsString());

        // Row 1 is a paid bill, so its detail shows the paid state and hides the pay button.
        tapRow(bills, 1);
        View paid = follow(bills, CommonalityNewsPage.class).getWindow().getDecorView();
        assertEquals("缴费状态：已缴费",
                ((ListView) paid.findViewById(R.id.listView1)).getAdapter().getItem(11));
        assertEquals(View.GONE, paid.findViewById(R.id.personal_change_but).getVisibility());

        // A card's details (no payment state) show no button either.
        click(personal.getWindow().getDecorView(), R.id.personal_management_myOtherKa);
        MyOtherKaActivity cards = follow(personal, MyOtherKaActivity.class);
        // The member has one linked card. Its details carry no payment state, and the button stays
        // hidden there too.
        waitFor("the linked card", () -> list(cards).getAdapter().getCount() == 1);
        tapRow(cards, 0);
        View card = follow(cards, CommonalityNewsPage.class).getWindow().getDecorView();
        assertEquals(View.GONE, card.findViewById(R.id.personal_change_but).getVisibility());
    }
}
