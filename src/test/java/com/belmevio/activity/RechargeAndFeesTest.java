/*
 * Covers recharging the balance and viewing and paying fee bills under Robolectric against fresh
 * server data. Both payment attempts end with the message held in UNPAID, so the tests check that
 * the screen stays open and that the stored money or bill state has not changed. palystate reads a
 * bill's stored payment state straight from the server data for that check. The last test shows
 * the hub refusing the fee and arrears entries for an account outside any community.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.cell;
import static com.belmevio.activity.CommunitySteps.field;
import static com.belmevio.activity.CommunitySteps.line;
import static com.belmevio.activity.CommunitySteps.next;
import static com.belmevio.activity.CommunitySteps.open;
import static com.belmevio.activity.CommunitySteps.personalHub;
import static com.belmevio.activity.CommunitySteps.root;
import static com.belmevio.activity.CommunitySteps.shown;
import static com.belmevio.activity.CommunitySteps.started;
import static com.belmevio.activity.CommunitySteps.tap;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CommunityApi;

/** Personal centre: recharge from the balance, fee records and arrears with their payment; the payment stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeAndFeesTest {

    /**
     * The exact toast text that both payment attempts end with.
     */
    private static final String UNPAID = "支付未完成：本服务暂不能付款，未支付";

    @Before
    public void setUp() {
        // Payment attempts and lookups read shared server data, so it is rebuilt before each test.
        TestSupport.freshServer();
    }

    /** The stored payment state of a bill. */
    private static String palystate(String id) {
        // Each bill keeps its id and payment state inside a nested pc object. The first bill whose
        // id matches is used, and null is returned when none matches.
        for (JsonElement e : CommunityApi.data().getAsJsonArray("bills")) {
            JsonObject pc = e.getAsJsonObject().getAsJsonObject("pc");
            if (id.equals(pc.get("id").getAsString())) {
                return pc.get("palystate").getAsString();
            }
        }
        return null;
    }

    @Test
    public void aRechargeNeedsAnAmountAndIsRefusedAsUnpaid() {
        PersonalBalanceActivity balance = open(personalHub("zhangsan"), R.id.personal_management_balance,
                PersonalBalanceActivity.class);
        waitForRows(balance, 3);
        // The balance button opens a notice page first, and its pay button then opens the recharge
        // form.
        RechargeMoneyActivity notice = open(balance, R.id.list_view_but, RechargeMoneyActivity.class);
        assertEquals("温馨提示", text(root(notice), R.id.tv_above_title));
        RechargeMoneyAddActivity recharge = open(notice, R.id.pay_money, RechargeMoneyAddActivity.class);
        // A recharge starts with an empty id extra, unlike a bill payment, which passes the bill
        // id.
        assertEquals("", started.getStringExtra("id"));
        // Submitting with no amount is refused with a toast.
        click(root(recharge), R.id.recharge_but);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        type(root(recharge), R.id.recharge_money, "50");
        click(root(recharge), R.id.recharge_but);
        // With an amount, the payment is attempted and ends unpaid: the form stays open and the
        // stored money keeps its 128.50.
        waitForToast(UNPAID);
        assertFalse(recharge.isFinishing());
        assertEquals("128.50", field("zhangsan", "money"));
    }

    @Test
    public void aFeeRecordOpensItsDetailAndItsPaymentIsRefusedAsUnpaid() {
        PersonalPaymentActivity fees = open(personalHub("zhangsan"), R.id.personal_management_payment,
                PersonalPaymentActivity.class);
        waitForRows(fees, 3);
        assertEquals("缴费查询", text(root(fees), R.id.tv_above_title));
        // Row 0 is an unpaid bill, row 1 a paid one and row 2 one in arrears. Amounts show two
        // decimals.
        assertEquals("编号:2024001", cell(fees, 0, R.id.payment_number));
        assertEquals("类型:物业费", cell(fees, 0, R.id.payment_type));
        assertEquals("金额:667.50", cell(fees, 0, R.id.payment_money));
        assertEquals("状态:未缴费", cell(fees, 0, R.id.payment_status));
        assertEquals("状态:已缴费", cell(fees, 1, R.id.payment_status));
        assertEquals("状态:欠费", cell(fees, 2, R.id.payment_status));

        // The unpaid bill's detail shows a pay button, which opens the payment choice screen with
        // the bill id and the user id.
        tap(fees, 0);
        CommonalityNewsPage detail = next(fees, CommonalityNewsPage.class);
        assertEquals("收费名称：物业费", line(detail, 5));
        assertEquals("缴费状态：未缴费", line(detail, 11));
        assertTrue(shown(detail, R.id.personal_change_but));
        assertEquals("缴费", text(root(detail), R.id.personal_change_but));
        PaymentSelectActivity pay = open(detail, R.id.personal_change_but, PaymentSelectActivity.class);
        assertEquals("1", started.getStringExtra("id"));
        assertEquals("1001", started.getStringExtra("userid"));
        // The amount line on the payment screen repeats the bill total with a currency suffix.
        assertEquals("缴费金额：667.50元", line(pay, 1));
        click(root(pay), R.id.personal_change_but);
        // The payment ends unpaid, so the screen stays open and the bill's stored state remains 0.
        waitForToast(UNPAID);
        assertFalse(pay.isFinishing());
        assertEquals("0", palystate("1"));
    }

    @Test
    public void arrearsListOnlyTheBillsInArrears() {
        PersonalArrearageActivity arrears = open(personalHub("zhangsan"), R.id.personal_management_arrearage,
                PersonalArrearageActivity.class);
        waitForRows(arrears, 1);
        assertEquals("欠费查询", text(root(arrears), R.id.tv_above_title));
        // The row shown is bill 2024003, the bill in arrears.
        assertEquals("编号:2024003", cell(arrears, 0, R.id.payment_number));
        assertEquals("状态:欠费", cell(arrears, 0, R.id.payment_status));
        tap(arrears, 0);
        CommonalityNewsPage detail = next(arrears, CommonalityNewsPage.class);
        // A bill in arrears shows no pay button in its detail.
        assertEquals("收费金额：85.20", line(detail, 4));
        assertFalse(shown(detail, R.id.personal_change_but));
    }

    @Test
    public void feesAndArrearsNeedACommunity() {
        PersonalManagementActivity hub = personalHub("lisi");
        // This account has no community, so both entries show the not-a-resident toast. A null
        // next started activity shows that no screen was launched.
        for (int id : new int[] {R.id.personal_management_payment, R.id.personal_management_arrearage}) {
            click(root(hub), id);
            assertEquals("您不是居民身份，请先加入社区！", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(hub).getNextStartedActivity());
        }
    }
}
