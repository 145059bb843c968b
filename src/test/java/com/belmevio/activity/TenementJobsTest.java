/*
 * Drives the services tab's directory screens through Robolectric against a stub community server.
 * Each test reaches a list through `open` from a home or services screen, waits until rows load,
 * reads cell text, then taps a row and follows the started intent to its detail screen. Some tests
 * change `CommunityApi.data()` before opening any screen, so the stub answers with the changed
 * fixture. `setUp` runs before each test and resets that shared server data and turns the network
 * on.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.follow;
import static com.belmevio.TestSupport.text;
import static com.belmevio.activity.CommunitySteps.column;
import static com.belmevio.activity.CommunitySteps.date;
import static com.belmevio.activity.CommunitySteps.home;
import static com.belmevio.activity.CommunitySteps.open;
import static com.belmevio.activity.CommunitySteps.row;
import static com.belmevio.activity.CommunitySteps.tapRow;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import stubs.server.CommunityApi;

/** The services tab's directories: property for sale or rent, merchant notices and life services. */
@RunWith(RobolectricTestRunner.class)
public class TenementJobsTest {

    @Before
    public void setUp() {
        // Starts from a new copy of the stub data, so the fixture changes made by one test (a
        // poster's member id, an extra steward) are gone before the next test runs.
        TestSupport.freshServer();
        // Turns the network on before each test, because a test may switch it off.
        TestSupport.setNetwork(true);
    }

    /** The services tab of a guest, opened from the home page. */
    private static IFindServiceActivity guestServicesTab() {
        // Passing null to `home` opens the home page with no user logged in, so every screen
        // reached from here is seen as a guest.
        return open(home(null), R.id.index_home_service, IFindServiceActivity.class);
    }

    @Test
    public void propertyForSaleAndForRentListByTypeAndOpenOne() {
        // The sale and rent lists below are both opened from this one tab instance.
        IFindServiceActivity tab = guestServicesTab();
        // Sale and rent open the same list activity, and only the title and the rows tell them
        // apart.
        TenementSellListActivity sale = open(tab, R.id.index_menu_sell, TenementSellListActivity.class);
        assertEquals("物业出售", text(sale.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals(View.VISIBLE, sale.findViewById(R.id.list_view_but).getVisibility());
        assertEquals("咨询", text(sale.getWindow().getDecorView(), R.id.list_view_but));
        // The consult button is checked first, before the rows load, so it works while the list is
        // still empty.
        click(sale.getWindow().getDecorView(), R.id.list_view_but);
        assertEquals("咨询", text(follow(sale, GuideConsultAddActivity.class).getWindow().getDecorView(), R.id.tv_above_title));
        // Blocks until the adapter holds two rows, because the list loads from the stub server
        // after the screen opens.
        waitForRows(sale, 2);
        assertEquals(Arrays.asList("阳光花园两居室出售", "阳光花园三居室出售"), column(sale, R.id.tenement_name));
        View first = row(sale, 0);
        assertEquals("地址:阳光花园1号楼", text(first, R.id.tenement_address));
        assertEquals("楼层：6/18", text(first, R.id.tenement_storey));
        assertEquals("建成年代:2008", text(first, R.id.tenement_time));
        assertEquals("2室1厅1卫", text(first, R.id.tenement_stlye));
        assertEquals("320万元", text(first, R.id.tenement_money));

        // Tapping a row starts the detail activity, and `follow` picks up that started intent.
        tapRow(sale, 0);
        TenementSellNewsActivity house = follow(sale, TenementSellNewsActivity.class);
        View root = house.getWindow().getDecorView();
        assertEquals("出售", text(root, R.id.tv_above_title));
        assertEquals("名称：阳光花园两居室出售", text(root, R.id.text_name));
        assertEquals("报价：320万元", text(root, R.id.text_money));
        // The expected unit price is 3,200,000 divided by 89 square metres, rounded to two
        // decimals: 35955.06.
        assertEquals("单价：35955.06元/㎡", text(root, R.id.text_price));
        assertEquals("面积：89㎡", text(root, R.id.text_area));
        assertEquals("房型：2室1厅1卫", text(root, R.id.text_housetype));
        assertEquals("朝向：南北", text(root, R.id.text_orientation));
        assertEquals("装修：精装修", text(root, R.id.text_decorate));
        assertEquals("联系人：王经理", text(root, R.id.text_contact));
        assertEquals("电话号码：13800000010", text(root, R.id.text_phone));
        // The detail screen gets its picture address as the "headurl" intent extra, not as a view,
        // so the check reads the intent.
        assertEquals("http://www.tenement.example/upload/house/1.png", house.getIntent().getStringExtra("headurl"));

        // Same activity class as the sale list, opened from the rent menu item, with the rent
        // title and rent rows.
        TenementSellListActivity rent = open(tab, R.id.index_menu_rent, TenementSellListActivity.class);
        assertEquals("物业出租", text(rent.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(rent, 2);
        assertEquals(Arrays.asList("阳光花园一居室出租", "底商出租"), column(rent, R.id.tenement_name));
        // Rent rows show a monthly amount in the money column, where sale rows show a total price.
        assertEquals("3500元/月", text(row(rent, 0), R.id.tenement_money));
        tapRow(rent, 0);
        root = follow(rent, TenementSellNewsActivity.class).getWindow().getDecorView();
        assertEquals("出租", text(root, R.id.tv_above_title));
        assertEquals("租金：3500元/月", text(root, R.id.text_money));
        // For rent, the `text_price` view holds the floor instead of a unit price, so the same id
        // carries different text in each mode.
        assertEquals("楼层：3/6", text(root, R.id.text_price));
        assertEquals("装修：普通装修", text(root, R.id.text_decorate));
    }

    @Test
    public void merchantNoticesOpenOneWithItsPoster() {
        // Gives notice 22 a member id before any screen loads, so the two notices have different
        // posters. The second row's detail then shows the member label and the first shows the
        // guest label.
        for (JsonElement e : CommunityApi.data().getAsJsonArray("posts")) {
            JsonObject post = e.getAsJsonObject();
            if ("22".equals(post.get("id").getAsString())) {
                post.addProperty("memberid", "1004");
            }
        }
        SellerActivity seller = open(guestServicesTab(), R.id.index_menu_seller, SellerActivity.class);
        assertEquals("招商信息", text(seller.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(seller, 2);
        assertEquals(Arrays.asList("阳光花园底商招租", "社区便利店招商"), column(seller, R.id.consult_ask));
        // The expected date is built from the same millisecond value and pattern, so the check
        // does not depend on a hard-coded rendering. The list uses a date-only pattern and the
        // detail uses date and time.
        assertEquals("发布时间:" + date("1716681600000", "yyyy-MM-dd"), column(seller, R.id.consult_answer).get(0));

        tapRow(seller, 0);
        View news = follow(seller, CommunityNewsActivity.class).getWindow().getDecorView();
        assertEquals("招商信息详情", text(news, R.id.tv_above_title));
        assertEquals("阳光花园底商招租", text(news, R.id.community_title));
        // `trim()` drops the whitespace around the body text before it is compared.
        assertEquals("阳光花园底商招租，有意者请联系物业招商部。", text(news, R.id.community_info).trim());
        assertEquals("发布人：游客", text(news, R.id.community_org));
        assertEquals("发布时间：" + date("1716681600000", "yyyy-MM-dd HH:mm:ss"), text(news, R.id.community_time));
        // Merchant notices hide the `community_need` view on their detail screen.
        assertEquals(View.GONE, news.findViewById(R.id.community_need).getVisibility());
        // Taps the second row on the same list screen without reopening it, and follows the new
        // intent.
        tapRow(seller, 1);
        assertEquals("发布人：会员",
                text(follow(seller, CommunityNewsActivity.class).getWindow().getDecorView(), R.id.community_org));
    }

    @Test
    public void lifeServicesOfMyCommunityListAndOneOpensItsSiteAndPhone() {
        // Adds a steward that belongs to community 2. The list still shows exactly three rows,
        // which checks that only the logged-in user's community is listed.
        JsonObject elsewhere = new JsonObject();
        elsewhere.addProperty("id", "9");
        elsewhere.addProperty("communityId", "2");
        elsewhere.addProperty("name", "绿城干洗店");
        CommunityApi.data().getAsJsonArray("stewards").add(elsewhere);
        // Logs in a user this time, because the steward list is filtered by that user's community.
        IFindServiceActivity tab = open(home("zhangsan"), R.id.index_home_service, IFindServiceActivity.class);
        StewardActivity steward = open(tab, R.id.index_menu_steward, StewardActivity.class);
        assertEquals("生活管家", text(steward.getWindow().getDecorView(), R.id.tv_above_title));
        waitForRows(steward, 3);
        assertEquals(Arrays.asList("机构名称:阳光家政", "机构名称:便民维修部", "机构名称:好邻居餐厅"),
                column(steward, R.id.log_type));
        View first = row(steward, 0);
        assertEquals("从事业务:家政保洁", text(first, R.id.log_text));
        assertEquals("机构电话:010-65002001", text(first, R.id.log_man));
        assertEquals("联系人:刘女士", text(first, R.id.log_account));
        // The list uses a date-only pattern and the detail below uses date and time, both from the
        // same timestamp.
        assertEquals("时间:" + date("1716336000000", "yyyy-MM-dd"), text(first, R.id.log_time));

        tapRow(steward, 0);
        StewardNewsActivity entry = follow(steward, StewardNewsActivity.class);
        View root = entry.getWindow().getDecorView();
        assertEquals("信息明细", text(root, R.id.tv_above_title));
        assertEquals("名称：阳光家政", text(root, R.id.steward_name));
        assertEquals("地址：朝阳区", text(root, R.id.steward_address));
        assertEquals("详细地址：阳光花园周边", text(root, R.id.steward_address_news));
        assertEquals("从事业务：家政保洁", text(root, R.id.steward_work));
        assertEquals("介绍：十年老店", text(root, R.id.steward_introduce));
        assertEquals("详细：保洁、月嫂、育儿嫂", text(root, R.id.steward_details));
        assertEquals("类型：家政服务", text(root, R.id.steward_type));
        assertEquals("时间：" + date("1716336000000", "yyyy-MM-dd HH:mm:ss"), text(root, R.id.steward_time));

        // Tapping the site row starts an `ACTION_VIEW` intent with the entry's address as its
        // data.
        click(root, R.id.steward_url);
        Intent site = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.yangguang-jiazheng.example", site.getDataString());
        // The phone row asks for confirmation in a dialog first, and only the positive button
        // places the call.
        click(root, R.id.steward_phone);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否打电话？", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted to the main looper, so the call intent has
        // been started before it is read.
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(entry).getNextStartedActivity();
        assertEquals("android.intent.action.CALL", call.getAction());
        // The call intent's data is "tel:" followed by the phone number shown on the list row.
        assertEquals("tel:010-65002001", call.getDataString());

        // An entry with no site does nothing when its URL row is tapped.
        tapRow(steward, 1);
        // The second entry has no site, so tapping its URL row leaves no started activity behind.
        StewardNewsActivity other = follow(steward, StewardNewsActivity.class);
        click(other.getWindow().getDecorView(), R.id.steward_url);
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
