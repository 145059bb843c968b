/*
 * Robolectric tests that drive the wanted-to-rent and wanted-to-buy board through its real
 * screens, starting from the home screen and the service tab. The paging test adds ads to the
 * "needs" array of CommunityApi.data() before the board loads, and then checks the row counts
 * across pages. The posting test follows the add form and the four-level region picker, and checks
 * what the server stored. Screen results are not passed back on their own, so the test keeps each
 * launch Intent and hands the result back itself.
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
import static com.belmevio.activity.CommunitySteps.home;
import static com.belmevio.activity.CommunitySteps.lines;
import static com.belmevio.activity.CommunitySteps.list;
import static com.belmevio.activity.CommunitySteps.open;
import static com.belmevio.activity.CommunitySteps.pull;
import static com.belmevio.activity.CommunitySteps.refused;
import static com.belmevio.activity.CommunitySteps.tapRow;
import static com.belmevio.activity.CommunitySteps.titles;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.List;

import stubs.server.CommunityApi;

/** The wanted-to-rent / wanted-to-buy board (求租求购): its pages, one ad, and posting an ad with its region. */
@RunWith(RobolectricTestRunner.class)
public class RentAndBuyJobsTest {

    /**
     * Each test starts from fresh server data with the network on, so the ads added in one test
     * never reach another.
     */
    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.setNetwork(true);
    }

    /**
     * Goes home, then to the service tab, then to the board. A null account opens it as a guest.
     */
    private static NeedRentAndBuyActivity board(String account) {
        IFindServiceActivity tab = open(home(account), R.id.index_home_service, IFindServiceActivity.class);
        return open(tab, R.id.index_rent_and_buy, NeedRentAndBuyActivity.class);
    }

    /** Waits for the next level of regions, then taps one. */
    private static void pick(SelectAddressActivity select, List<String> level, int position) {
        // The next region level is filled in after a load. Waiting until the rows are exactly the
        // expected level keeps the tap from landing on a row of the previous level.
        ListView regions = select.findViewById(R.id.listView1);
        waitFor("regions " + level, () -> regions.getAdapter() != null && lines(select).equals(level));
        regions.performItemClick(null, position, 0);
        // Runs the work the tap posted, so the next level starts loading or the picker finishes.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void boardListsTheAdsPageByPageAndOpensOne() {
        // Adds nine ads with ids 101 to 109 and older timestamps than the three ads already on the
        // server, giving 12 in all. The assertions below expect the three newer ads first and
        // "求租商铺9" last, at index 11.
        for (int i = 1; i <= 9; i++) {
            JsonObject ad = new JsonObject();
            ad.addProperty("id", String.valueOf(100 + i));
            ad.addProperty("title", "求租商铺" + i);
            ad.addProperty("renttype", "0");
            ad.addProperty("createtime", "1714521600000");
            CommunityApi.data().getAsJsonArray("needs").add(ad);
        }
        NeedRentAndBuyActivity board = board(null);
        View root = board.getWindow().getDecorView();
        assertEquals("求租求购", text(root, R.id.tv_above_title));
        assertEquals("添加", text(root, R.id.list_view_but));
        // The first page holds 10 of the 12 ads.
        waitForRows(board, 10);
        assertEquals(Arrays.asList("求租两居室", "求购底商", "求租车位"), titles(board).subList(0, 3));
        // The first row shows the newest ad's createtime, formatted in the test's local time zone.
        assertEquals("发布时间:" + date("1717113600000", "yyyy-MM-dd HH:mm:ss"), column(board, R.id.consult_answer).get(0));

        // A pull up loads the second page. It holds the last two ads, so the list reaches 12 rows.
        pull(board, false);
        waitForRows(board, 12);
        assertEquals("求租商铺9", titles(board).get(11));
        // A third page is empty, so the board shows a toast and keeps its 12 rows.
        pull(board, false);
        waitForToast("没有更多数据了");
        assertEquals(12, list(board).getAdapter().getCount());
        // A pull down reloads from the first page, so the list goes back to 10 rows.
        pull(board, true);
        waitForRows(board, 10);

        tapRow(board, 0);
        NeedRentAndBuylNewsActivity ad = follow(board, NeedRentAndBuylNewsActivity.class);
        assertEquals("求租求购详情", text(ad.getWindow().getDecorView(), R.id.tv_above_title));
        // The seeded ad has no email, so its label is followed by an empty value.
        assertEquals(Arrays.asList("标题：求租两居室", "地址：北京市朝阳区阳光路附近", "内容：预算5000元/月，近地铁。",
                "联系人：张三", "电话：13800000009", "邮箱：",
                "发布时间：" + date("1717113600000", "yyyy-MM-dd HH:mm:ss")), lines(ad));
    }

    @Test
    public void postingAnAdNeedsALoginARegionAndEveryField() {
        // A guest who taps the add button is refused with the login prompt.
        refused(board(null), R.id.list_view_but, "请先登录");

        NeedRentAndBuyActivity board = board("zhangsan");
        waitForRows(board, 3);
        click(board.getWindow().getDecorView(), R.id.list_view_but);
        // The launch Intent is kept so that the form's result can be delivered back to the board
        // at the end of the test.
        Intent started = shadowOf(board).peekNextStartedActivity();
        NeedRendAndBuyAddActivity add = follow(board, NeedRendAndBuyAddActivity.class);
        View form = add.getWindow().getDecorView();
        assertEquals("新增求租求购", text(form, R.id.tv_above_title));
        type(form, R.id.needrent_title_text, "求购学区房");
        // With only a title typed, the form first complains that no region is chosen.
        click(form, R.id.list_view_but);
        waitForToast("请选择地区");

        click(form, R.id.consult_type_but);
        // This Intent lets the picker's result be handed back to the form.
        Intent region = shadowOf(add).peekNextStartedActivity();
        SelectAddressActivity select = follow(add, SelectAddressActivity.class);
        assertEquals("选择地址", text(select.getWindow().getDecorView(), R.id.tv_above_title));
        // The levels are country, then province, then city, then district. Position 1 on the last
        // level is 海淀区.
        pick(select, Arrays.asList("中国"), 0);
        pick(select, Arrays.asList("北京市", "上海市"), 0);
        pick(select, Arrays.asList("北京市辖区"), 0);
        pick(select, Arrays.asList("朝阳区", "海淀区"), 1);
        assertTrue(select.isFinishing());
        // Picking the last level closes the picker with result code 1, and the test delivers that
        // result itself.
        assertEquals(1, shadowOf(select).getResultCode());
        shadowOf(add).receiveResult(region, 1, shadowOf(select).getResultIntent());
        // The label starts with a space and puts a space before each region name.
        assertEquals(" 中国 北京市 北京市辖区 海淀区", text(form, R.id.consult_type_but));

        type(form, R.id.address_info, "海淀区中关村附近");
        type(form, R.id.needrent_needInfo, "三居室，预算800万。");
        type(form, R.id.needrent_call_user, "张三");
        type(form, R.id.needrent_call_phone, "13800000001");
        // The email is still empty, so the form refuses and stays open.
        click(form, R.id.list_view_but);
        waitForToast("输入的内容不能为空！");
        assertFalse(add.isFinishing());
        type(form, R.id.needrent_email, "zhangsan@mail.example");
        ((RadioButton) form.findViewById(R.id.radio_gou)).setChecked(true);
        click(form, R.id.list_view_but);
        waitForToast("发布成功");
        assertTrue(add.isFinishing());
        assertEquals(1, shadowOf(add).getResultCode());

        // The new ad is expected at index 0 of the server's "needs" array.
        JsonObject saved = CommunityApi.data().getAsJsonArray("needs").get(0).getAsJsonObject();
        assertEquals("求购学区房", saved.get("title").getAsString());
        assertEquals("1", saved.get("renttype").getAsString());
        // Pairs of stored key and expected id, read two at a time. The key doubles as the
        // assertion message, so a failure names the region level.
        String[] region4 = {"coutryid", "1", "provinceid", "2", "cityid", "3", "townid", "6"};
        for (int i = 0; i < region4.length; i += 2) {
            assertEquals(region4[i], region4[i + 1], saved.get(region4[i]).getAsString());
        }
        assertEquals("zhangsan@mail.example", saved.get("emails").getAsString());
        assertEquals("zhangsan", saved.get("createaccount").getAsString());

        // Handing the form's result to the board makes it reload, with four ads and the new one
        // first.
        shadowOf(board).receiveResult(started, 1, shadowOf(add).getResultIntent());
        waitFor("the new ad first", () -> titles(board).size() == 4 && "求购学区房".equals(titles(board).get(0)));
    }
}
