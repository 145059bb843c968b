/*
 * Checks the personal-centre record lists (operation log, footprint, parking, consumption and
 * balance) under Robolectric against fresh server data, matching list cells and detail lines to
 * fixture records. Times are stored as millisecond strings, and day() formats them with the
 * pattern the lists show, so expected dates are computed rather than written out. The balance test
 * adds enough footprint records to need paging: ten rows per load, a second load appends the rest,
 * a third reports that no more data exists, and a header refresh returns to the first page.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.cell;
import static com.belmevio.activity.CommunitySteps.date;
import static com.belmevio.activity.CommunitySteps.line;
import static com.belmevio.activity.CommunitySteps.next;
import static com.belmevio.activity.CommunitySteps.open;
import static com.belmevio.activity.CommunitySteps.personalHub;
import static com.belmevio.activity.CommunitySteps.root;
import static com.belmevio.activity.CommunitySteps.rowCount;
import static com.belmevio.activity.CommunitySteps.shown;
import static com.belmevio.activity.CommunitySteps.stored;
import static com.belmevio.activity.CommunitySteps.tap;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.widget.PullToRefreshView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CommunityApi;

/** Personal centre: my operation log, footprint, parking, consumption and balance records, each paged. */
@RunWith(RobolectricTestRunner.class)
public class PersonalRecordsTest {

    @Before
    public void setUp() {
        // The balance test adds records to the server data, so the data is rebuilt before each
        // test.
        TestSupport.freshServer();
    }

    /**
     * Formats a millisecond timestamp string the way the list cells show dates.
     */
    private static String day(String millis) {
        return date(millis, "yyyy-MM-dd");
    }

    @Test
    public void myOperationLogListsMyLoginAndOpensADetail() {
        PersonalLogActivity log = open(personalHub("zhangsan"), R.id.personal_management_log, PersonalLogActivity.class);
        waitForRows(log, 3);
        assertEquals("个人日志", text(root(log), R.id.tv_above_title));
        assertEquals("内容:用户登录", cell(log, 0, R.id.log_text));
        assertEquals("操作类型:前台", cell(log, 0, R.id.log_type));
        assertEquals("操作人员:前台客户", cell(log, 0, R.id.log_man));
        assertEquals("账户:zhangsan", cell(log, 0, R.id.log_account));
        // Row 1's time is that record's stored millisecond value formatted by day().
        assertEquals("时间:" + day("1716768000000"), cell(log, 1, R.id.log_time));

        // The log detail reuses the generic news page, listing the record's fields line by line,
        // with its action button hidden.
        tap(log, 1);
        CommonalityNewsPage detail = next(log, CommonalityNewsPage.class);
        assertEquals("内容:修改个人信息", line(detail, 0));
        assertEquals("具体类型：修改", line(detail, 3));
        assertEquals("ip：127.0.0.1", line(detail, 5));
        assertFalse(shown(detail, R.id.personal_change_but));
    }

    @Test
    public void footprintParkingAndConsumptionShowTheirOwnRecords() {
        PersonalManagementActivity hub = personalHub("zhangsan");
        PersonalFootprintActivity footprint = open(hub, R.id.personal_management_footprint, PersonalFootprintActivity.class);
        waitForRows(footprint, 5);
        assertEquals("终端名称：阳光超市", cell(footprint, 0, R.id.find_name));
        assertEquals("内容：超市购物", cell(footprint, 0, R.id.find_text));
        assertEquals("时间：" + day("1717113600000"), cell(footprint, 0, R.id.find_time));
        assertEquals("金额：36.50", cell(footprint, 0, R.id.find_money));
        // The list button opens a web page screen titled as a map, with the map service URL passed
        // in the url extra.
        DetailMoneyPage map = open(footprint, R.id.list_view_but, DetailMoneyPage.class);
        assertEquals("http://map.baidu.com/", CommunitySteps.started.getStringExtra("url"));
        assertEquals("地图", text(root(map), R.id.tv_above_title));
        tap(footprint, 3);
        CommonalityNewsPage detail = next(footprint, CommonalityNewsPage.class);
        assertEquals("终端名称：东门停车场", line(detail, 2));
        assertEquals("流水号：SN000004", line(detail, 11));

        // The parking list holds the account's two parking records, and a charge shows as a
        // negative amount.
        PersonalStopCarActivity parking = open(hub, R.id.personal_management_stopCar, PersonalStopCarActivity.class);
        waitForRows(parking, 2);
        assertEquals("停车记录", text(root(parking), R.id.tv_above_title));
        assertEquals("终端名称：东门停车场", cell(parking, 0, R.id.find_name));
        assertEquals("金额：-10.00", cell(parking, 0, R.id.find_money));

        PersonalConsumptionActivity consumption = open(hub, R.id.personal_management_consumption,
                PersonalConsumptionActivity.class);
        // The consumption list's row 1 is the account recharge.
        waitForRows(consumption, 3);
        assertEquals("终端名称：物业服务中心", cell(consumption, 1, R.id.find_name));
        assertEquals("说明：账户充值", cell(consumption, 1, R.id.find_text));
    }

    @Test
    public void balanceShowsMyMoneyAndConsumeRecordsPagedByTen() {
        // Twelve copies of footprint 1, with ids 100 to 111 and numbered terminal names, push the
        // balance records past one page of ten, to 15 rows in all.
        JsonObject first = stored("footprints", "id", "1");
        for (int i = 0; i < 12; i++) {
            JsonObject o = first.deepCopy();
            o.addProperty("id", String.valueOf(100 + i));
            o.addProperty("terminalname", "自动售货机" + i);
            CommunityApi.data().getAsJsonArray("footprints").add(o);
        }
        PersonalBalanceActivity balance = open(personalHub("zhangsan"), R.id.personal_management_balance,
                PersonalBalanceActivity.class);
        assertEquals("余额查询", text(root(balance), R.id.tv_above_title));
        // The balance shows the account's stored money, and its list button leads to recharging.
        assertEquals("128.50", text(root(balance), R.id.list_balance));
        assertEquals("充值", text(root(balance), R.id.list_view_but));
        waitForRows(balance, 10);
        // Amounts are signed, with spending shown as minus and top-ups as plus, to two decimals.
        assertEquals("金额：-36.50", cell(balance, 0, R.id.find_money));
        assertEquals("金额：+200.00", cell(balance, 1, R.id.find_money));

        PullToRefreshView pull = balance.findViewById(R.id.main_pull_refresh_view);
        // A footer refresh loads the next page and appends it, giving 10 + 5 = 15 rows, with the
        // last copy (suffix 11) at index 14.
        balance.onFooterRefresh(pull);
        waitForRows(balance, 15);
        assertEquals("终端名称：自动售货机11", cell(balance, 14, R.id.find_name));
        // A further load finds nothing, shows a toast and leaves the count at 15.
        balance.onFooterRefresh(pull);
        waitForToast("没有更多数据了");
        assertEquals(15, rowCount(balance));
        // A header refresh starts again from the first page, dropping back to ten rows.
        balance.onHeaderRefresh(pull);
        waitForRows(balance, 10);
    }
}
