/*
 * Robolectric tests for the shop's cart, orders, receiving addresses and card payment, and for the
 * order and review lists in the member centre. Most screens are reached through the personal hub
 * and then the member centre. Every check reads the server's "cart", "orders" and "addresses"
 * arrays through CommunityApi.data(). Child screens are followed with follow, and their results
 * are handed back with returnResult. An order goes from the cart or the buy-now button, through
 * the order form with its shipping and address choices, to the result screen and the card payment
 * screen, which refuses the payment.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.follow;
import static com.belmevio.TestSupport.row;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.confirm;
import static com.belmevio.activity.CommunitySteps.count;
import static com.belmevio.activity.CommunitySteps.indexOf;
import static com.belmevio.activity.CommunitySteps.list;
import static com.belmevio.activity.CommunitySteps.openGoods;
import static com.belmevio.activity.CommunitySteps.personalHub;
import static com.belmevio.activity.CommunitySteps.pull;
import static com.belmevio.activity.CommunitySteps.returnResult;
import static com.belmevio.activity.CommunitySteps.root;
import static com.belmevio.activity.CommunitySteps.rowText;
import static com.belmevio.activity.CommunitySteps.rows;
import static com.belmevio.activity.CommunitySteps.shop;
import static com.belmevio.activity.CommunitySteps.stored;
import static com.belmevio.activity.CommunitySteps.storedCart;
import static com.belmevio.activity.CommunitySteps.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

import stubs.server.CommunityApi;

/** The community shop's cart, orders, receiving addresses, card payment and the member centre's lists. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartAndOrderTest {

    /**
     * The toast shown when the card payment is refused. The order stays unpaid.
     */
    private static final String UNPAID = "支付未完成：本服务暂不能付款，未支付";

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.setNetwork(true);
    }

    /** 个人管理 → 会员中心. */
    private static PersonalMemberActivity memberCentre(String account) {
        // Opens the personal hub for the account, then the member centre.
        PersonalManagementActivity personal = personalHub(account);
        click(root(personal), R.id.personal_management_member);
        return follow(personal, PersonalMemberActivity.class);
    }

    /**
     * row is the id of the member-centre entry to click, and screen is the activity that entry is
     * expected to start.
     */
    private static <T extends Activity> T fromMemberCentre(String account, int row, Class<T> screen) {
        PersonalMemberActivity member = memberCentre(account);
        click(root(member), row);
        return follow(member, screen);
    }

    private static ListView plainList(Activity screen) {
        return screen.findViewById(R.id.listView1);
    }

    /**
     * Returns the first order in the server's array with this userId, or null if the user has
     * none. The order tests expect the order just placed to be that first match.
     */
    private static JsonObject newestOrder(String userid) {
        for (com.google.gson.JsonElement e : CommunityApi.data().getAsJsonArray("orders")) {
            if (userid.equals(e.getAsJsonObject().get("userId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Counts the server's addresses whose user_id is the given id.
     */
    private static int addresses(String userid) {
        int n = 0;
        for (com.google.gson.JsonElement e : CommunityApi.data().getAsJsonArray("addresses")) {
            n += userid.equals(e.getAsJsonObject().get("user_id").getAsString()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void cartChangesACountAndDeletesALine() {
        // zhangsan's cart holds 2 apples and 1 laundry liquid, goods 1 and 6.
        ShoppingCarActivity cart = fromMemberCentre("zhangsan", R.id.persnal_member_shoppingR, ShoppingCarActivity.class);
        waitFor("the cart", () -> count(list(cart)) == 2);
        assertEquals("购物车", text(root(cart), R.id.tv_above_title));
        assertTrue(rowText(list(cart), 0), rowText(list(cart), 0).contains("红富士苹果|数量：2|单价(元)：12.80"));
        assertTrue(rowText(list(cart), 1), rowText(list(cart), 1).contains("洗衣液|数量：1|单价(元)：35.00"));

        // Ordering with no line checked gives a toast and starts nothing.
        click(root(cart), R.id.list_view_but);
        waitForToast("请选择商品");
        assertNull(shadowOf(cart).getNextStartedActivity());

        row(list(cart), 0).findViewById(R.id.goods_details).performClick();
        ShppingCarSumChange change = follow(cart, ShppingCarSumChange.class);
        View form = root(change);
        assertEquals("2", text(form, R.id.text_sum));
        // Both 0 and an empty count are refused, and the form stays open.
        type(form, R.id.text_sum, "0");
        click(form, R.id.list_view_but);
        waitForToast("商品数量不能为0");
        type(form, R.id.text_sum, "");
        click(form, R.id.list_view_but);
        waitForToast("数量不能为空！");
        // From the empty field, three pluses and one minus end at 2, so the buttons count from 0
        // when the field is empty.
        click(form, R.id.button_add);
        click(form, R.id.button_add);
        click(form, R.id.button_add);
        click(form, R.id.button_minus);
        assertEquals("2", text(form, R.id.text_sum));
        click(form, R.id.button_add);
        // One more plus gives 3. Saving closes the form with result code 1, and the cart and the
        // server then show 3 apples.
        click(form, R.id.list_view_but);
        waitFor("the change to be saved", change::isFinishing);
        assertEquals(1, shadowOf(change).getResultCode());
        returnResult(cart, change);
        waitFor("the new count", () -> rowText(list(cart), 0).contains("数量：3"));
        assertEquals(Arrays.asList("1x3", "6x1"), storedCart("1001"));

        // On row 1, the goods_evaluate button deletes the line after the confirm, leaving only the
        // apples.
        row(list(cart), 1).findViewById(R.id.goods_evaluate).performClick();
        confirm();
        waitFor("the line to go", () -> count(list(cart)) == 1);
        assertTrue(rowText(list(cart), 0).contains("红富士苹果|数量：3"));
        assertEquals(Collections.singletonList("1x3"), storedCart("1001"));
    }

    @Test
    public void aLongCartLoadsItsNextPageBelowTheFirst() {
        for (String goods : new String[] {"2", "3", "4", "5", "7", "8", "9", "10", "11"}) {
            JsonObject line = stored("cart", "recId", "1").deepCopy();
            line.addProperty("recId", "1" + goods);
            line.addProperty("goodsId", goods);
            CommunityApi.data().getAsJsonArray("cart").add(line);
        }
        ShoppingCarActivity cart = fromMemberCentre("zhangsan", R.id.persnal_member_shoppingR, ShoppingCarActivity.class);
        // The first page holds 10 lines. Pulling up adds the eleventh below them, so the apples
        // stay at row 0.
        waitFor("the first page", () -> count(list(cart)) == 10);
        pull(cart, false);
        waitFor("the second page below the first", () -> count(list(cart)) == 11);
        assertTrue(rowText(list(cart), 0), rowText(list(cart), 0).contains("红富士苹果"));
        assertTrue(rowText(list(cart), 10), rowText(list(cart), 10).contains("烫染套餐"));
    }

    @Test
    public void orderFromTheCartWithAChosenShippingThenTheCardPaymentIsRefused() {
        ShoppingCarActivity cart = fromMemberCentre("zhangsan", R.id.persnal_member_shoppingR, ShoppingCarActivity.class);
        waitFor("the cart", () -> count(list(cart)) == 2);
        View apples = row(list(cart), 0);
        View soap = row(list(cart), 1);
        // The two lines come from different shops, so the order screen shows a refusal dialog, and
        // confirming it closes the screen.
        apples.findViewById(R.id.check_goods).performClick();
        soap.findViewById(R.id.check_goods).performClick();
        click(root(cart), R.id.list_view_but);
        ShoppingAddOrderNews twoShops = follow(cart, ShoppingAddOrderNews.class);
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("暂不支持不同商家的商品同时下单，请重新下单", shadowOf(refusal).getMessage());
        confirm();
        assertTrue(twoShops.isFinishing());

        // Clicking the soap's check box again unchecks it, so only the apples go into the order.
        soap.findViewById(R.id.check_goods).performClick();
        click(root(cart), R.id.list_view_but);
        ShoppingAddOrderNews order = follow(cart, ShoppingAddOrderNews.class);
        View form = root(order);
        LinearLayout goods = order.findViewById(R.id.linearlayout_view);
        LinearLayout shops = order.findViewById(R.id.linearlayout_send_type);
        waitFor("the goods of the order", () -> goods.getChildCount() == 1 && shops.getChildCount() == 1);
        assertEquals("红富士苹果", text(goods.getChildAt(0), R.id.evaluate_text));
        assertEquals("商家：阳光超市", text(goods.getChildAt(0), R.id.shop_name));
        // The total is 2 × 12.80 = 25.6, shown with one decimal.
        assertEquals("总价(元)：25.6", text(goods.getChildAt(0), R.id.evaluate_money));
        assertEquals("订单总价(元)：25.6", text(form, R.id.all_money));
        assertEquals("阳光超市", text(shops.getChildAt(0), R.id.shop_name));
        assertEquals("默认配送方式", text(shops.getChildAt(0), R.id.send_type));
        waitFor("the first address", () -> text(form, R.id.send_address).contains("阳光路1号1号楼101室 （张三收）"));
        // No other dialog has been shown since the refusal, so this order passed the single-shop
        // check.
        assertSame(refusal, ShadowAlertDialog.getLatestAlertDialog());

        shops.getChildAt(0).findViewById(R.id.send_type_change).performClick();
        SelectSendGoodsType shipping = follow(order, SelectSendGoodsType.class);
        waitFor("the shop's shipping ways", () -> count(plainList(shipping)) == 2);
        assertEquals(Arrays.asList("快递配送 10元", "到店自提 0元"), rows(plainList(shipping)));
        tapItem(plainList(shipping), 0);
        // Choosing a shipping way returns result code 2. Express shipping adds 10, so the order
        // total is 25.6 + 10 = 35.6.
        assertEquals(2, shadowOf(shipping).getResultCode());
        returnResult(order, shipping);
        assertEquals("快递配送 10元", text(shops.getChildAt(0), R.id.send_type));
        assertEquals("订单总价(元)：35.6", text(form, R.id.all_money));

        click(form, R.id.change_address);
        SelectHaveGoodsAddress choose = follow(order, SelectHaveGoodsAddress.class);
        assertEquals("选择收货地址", text(root(choose), R.id.tv_above_title));
        waitFor("the addresses", () -> count(plainList(choose)) == 1);
        tapItem(plainList(choose), 0);
        returnResult(order, choose);
        assertEquals("中国北京市北京市辖区朝阳区 阳光路1号1号楼101室 （张三收）  13800000001  100020",
                text(form, R.id.send_address));

        // The order form requires a payment method before it submits.
        click(form, R.id.list_view_but);
        waitForToast("请选择支付方式");
        // radio0 is the payment shown as 一卡通支付 on the result screen.
        click(form, R.id.radio0);
        type(form, R.id.leave_word, "下午送");
        click(form, R.id.list_view_but);
        waitFor("the order result", () -> shadowOf(order).peekNextStartedActivity() != null);
        ShoppingAddOrderNewsResult result = follow(order, ShoppingAddOrderNewsResult.class);
        // The new order gets id 3. The stored goods amount has two decimals and excludes the 10
        // shipping fee.
        JsonObject stored = newestOrder("1001");
        String oId = stored.get("orderId").getAsString();
        assertEquals("3", oId);
        assertEquals("25.60", stored.get("goodsAmount").getAsString());
        assertEquals("10", stored.get("shippingFee").getAsString());
        assertEquals("1_21", stored.get("ships").getAsString());
        assertEquals("下午送", stored.get("postscript").getAsString());
        assertEquals("0", stored.get("payStatus").getAsString());
        // Ordering removes the apples' line from the cart, so only goods 6 is left.
        assertEquals(Collections.singletonList("6x1"), storedCart("1001"));
        assertEquals(Arrays.asList("订单提交成功", "订单号：3", "商品：红富士苹果", "订单总价：￥35.6", "支付方式：一卡通支付",
                "手机号码：13800000001"), rows(plainList(result)));

        click(root(result), R.id.personal_change_but);
        ShoppingOrderPayCardWsreduce pay = follow(result, ShoppingOrderPayCardWsreduce.class);
        View card = root(pay);
        assertEquals("金额：35.6", text(card, R.id.order_money));
        assertEquals("订单号：3", text(card, R.id.order_num));
        type(card, R.id.order_account, "zhangsan");
        type(card, R.id.order_ka, "6222020200112233");
        // Without the card password, the payment form refuses with the empty-input toast.
        click(card, R.id.order_but);
        waitForToast("输入内容不能为空");
        type(card, R.id.order_key, "123456");
        click(card, R.id.order_but);
        // With every field filled, the payment is refused. The button is enabled again, the screen
        // stays open, and the order's payStatus stays "0".
        waitForToast(UNPAID);
        assertTrue(card.findViewById(R.id.order_but).isEnabled());
        assertFalse(pay.isFinishing());
        assertEquals("0", stored("orders", "orderId", oId).get("payStatus").getAsString());
    }

    @Test
    public void buyNowOrdersOneItemAndNeedsAPayMethodAndAnAddress() {
        CommunityShoppingActivity shop = shop("zhangsan");
        ShoppingNewsActivity goods = openGoods(shop, "东北大米");
        // The count goes from 1 to 2, so the total is 2 × 59.00 = 118.0.
        click(root(goods), R.id.sum_add);
        click(root(goods), R.id.goods_pay_now);
        confirm();
        ShoppingAddOrderNewsBuyNow order = follow(goods, ShoppingAddOrderNewsBuyNow.class);
        View form = root(order);
        LinearLayout lines = order.findViewById(R.id.linearlayout_view);
        assertEquals(1, lines.getChildCount());
        assertEquals("数量：2", text(lines.getChildAt(0), R.id.evaluate_sum));
        assertEquals("订单总价(元)：118.0", text(form, R.id.all_money));
        waitFor("the first address", () -> text(form, R.id.send_address).contains("（张三收）"));
        click(form, R.id.list_view_but);
        waitForToast("请选择支付方式");
        // radio3 means no payment now. With it, the result screen hides the pay button, and the
        // order is stored with pay "5".
        click(form, R.id.radio3);
        click(form, R.id.list_view_but);
        waitFor("the order result", () -> shadowOf(order).peekNextStartedActivity() != null);
        ShoppingAddOrderNewsResult result = follow(order, ShoppingAddOrderNewsResult.class);
        assertEquals(Arrays.asList("订单提交成功", "订单号：3", "商品：东北大米", "订单总价：￥118.0", "支付方式：暂不支付",
                "手机号码：13800000001"), rows(plainList(result)));
        assertEquals(View.GONE, result.findViewById(R.id.personal_change_but).getVisibility());
        JsonObject stored = newestOrder("1001");
        assertEquals("118.00", stored.get("goodsAmount").getAsString());
        assertEquals("2", stored.get("goodsNumber").getAsString());
        assertEquals("5", stored.get("pay").getAsString());
        JsonArray lineItems = stored.getAsJsonArray("goods");
        // The one line item is goods 4, which is the rice.
        assertEquals("4", lineItems.get(0).getAsJsonObject().get("goodsId").getAsString());

        // lisi has no receiving address yet
        ShoppingNewsActivity rice = openGoods(shop("lisi"), "东北大米");
        click(root(rice), R.id.goods_pay_now);
        confirm();
        ShoppingAddOrderNewsBuyNow noAddress = follow(rice, ShoppingAddOrderNewsBuyNow.class);
        // With no address on file, the address button keeps its choose label, and submitting is
        // refused with a toast.
        waitFor("the address button", () -> "选择收货地址".equals(text(root(noAddress), R.id.change_address)));
        click(root(noAddress), R.id.radio1);
        click(root(noAddress), R.id.list_view_but);
        waitForToast("您还没有填写收货地址，请新增一条收货地址后重试!");
        assertNull(shadowOf(noAddress).getNextStartedActivity());
    }

    @Test
    public void addressesAreListedAddedThroughTheRegionLevelsAndDeleted() {
        SelectHaveGoodsAddress book = fromMemberCentre("zhangsan", R.id.persnal_member_Receiving_addressR,
                SelectHaveGoodsAddress.class);
        assertEquals("管理我的收货地址", text(root(book), R.id.tv_above_title));
        waitFor("the addresses", () -> count(plainList(book)) == 1);

        click(root(book), R.id.personal_change_but);
        ShoppingOrderAddRegion add = follow(book, ShoppingOrderAddRegion.class);
        View form = root(add);
        // As on the rent form, the region is the first thing checked.
        click(form, R.id.list_view_but);
        waitForToast("请选择地区");

        click(form, R.id.region);
        SelectAddressActivity region = follow(add, SelectAddressActivity.class);
        ListView levels = plainList(region);
        waitFor("the countries", () -> rows(levels).equals(Collections.singletonList("中国")));
        tapItem(levels, 0);
        waitFor("the provinces", () -> rows(levels).equals(Arrays.asList("北京市", "上海市")));
        // Position 1 on the province level is 上海市. Each of the next two levels has a single entry.
        tapItem(levels, 1);
        waitFor("the cities", () -> rows(levels).equals(Collections.singletonList("上海市辖区")));
        tapItem(levels, 0);
        waitFor("the districts", () -> rows(levels).equals(Collections.singletonList("浦东新区")));
        tapItem(levels, 0);
        returnResult(add, region);
        assertEquals(" 中国 上海市 上海市辖区 浦东新区", text(form, R.id.region));

        type(form, R.id.street, "世纪大道100号");
        type(form, R.id.zipCode, "200120");
        type(form, R.id.consignee, "张三");
        // The phone is still empty, so the form refuses. Then a 10-digit number is refused for not
        // having 11 digits.
        click(form, R.id.list_view_but);
        waitForToast("输入内容不能为空");
        type(form, R.id.phone, "1380000000");
        click(form, R.id.list_view_but);
        waitForToast("请输入11位数的手机号码");
        type(form, R.id.phone, "13800000009");
        click(form, R.id.list_view_but);
        waitForToast("添加成功");
        returnResult(book, add);
        waitFor("the new address", () -> count(plainList(book)) == 2);
        int added = indexOf(plainList(book), "世纪大道100号");
        assertEquals("中国上海市上海市辖区浦东新区 世纪大道100号 （张三收）  13800000009  200120", rowText(plainList(book), added));
        // The new address is found on the server by its mobile number, and is stored with district
        // "8" under user 1001.
        JsonObject stored = stored("addresses", "mobile", "13800000009");
        assertEquals("8", stored.get("district").getAsString());
        assertEquals("1001", stored.get("user_id").getAsString());

        // Tapping an address in the book asks for a confirm and then deletes it. This leaves the
        // new Shanghai address as zhangsan's only one.
        tapItem(plainList(book), indexOf(plainList(book), "阳光路1号"));
        confirm();
        waitForToast("删除成功");
        waitFor("one address left", () -> count(plainList(book)) == 1);
        assertTrue(rowText(plainList(book), 0).contains("世纪大道100号"));
        assertEquals(1, addresses("1001"));
    }

    @Test
    public void myOrdersFilterByStatusAndOpenTheirDetails() {
        PersonalGoodsActivity orders = fromMemberCentre("zhangsan", R.id.persnal_member_goodsR, PersonalGoodsActivity.class);
        // zhangsan has two orders, and the first row shows the not-yet-confirmed order.
        waitFor("my orders", () -> count(list(orders)) == 2);
        assertEquals("我的订单", text(root(orders), R.id.tv_above_title));
        assertEquals("订单号：202406010001|数量：3|金额：￥72.00|状态：未确认", rowText(list(orders), 0));

        // Each status button reloads the list. The cancelled filter gives one order, the confirmed
        // filter gives none with a toast, the unpaid filter gives one, and all gives two again.
        click(root(orders), R.id.goods_cancel);
        waitFor("the cancelled order", () -> count(list(orders)) == 1 && rowText(list(orders), 0).contains("已取消"));
        click(root(orders), R.id.goods_notarize);
        waitForToast("暂无数据");
        assertEquals(0, count(list(orders)));
        click(root(orders), R.id.goods_payment);
        waitFor("the unpaid order", () -> count(list(orders)) == 1);
        assertTrue(rowText(list(orders), 0).contains("202406010001"));
        click(root(orders), R.id.goods_all);
        waitFor("all orders", () -> count(list(orders)) == 2);

        // Row 1 is the cancelled order. Its details list the order number, its status and its
        // payment status.
        tapItem(list(orders), 1);
        GoodsOrderDetailsActivity details = follow(orders, GoodsOrderDetailsActivity.class);
        assertEquals("订单详情", text(root(details), R.id.tv_above_title));
        assertEquals(Arrays.asList("订单号：202405200002", "订单状态：已取消", "支付状态：未付款"), rows(plainList(details)));
    }

    @Test
    public void memberCentreListsTheReviewsTheUserWrote() {
        PersonalEvaluateActivity reviews = fromMemberCentre("zhangsan", R.id.persnal_member_evaluateR,
                PersonalEvaluateActivity.class);
        waitFor("my reviews", () -> count(list(reviews)) == 1);
        assertEquals("我的评价", text(root(reviews), R.id.tv_above_title));
        // The review row starts with the goods name, the text and the score, and only that prefix
        // is checked.
        assertTrue(rowText(list(reviews), 0), rowText(list(reviews), 0).startsWith("东北大米|米香浓郁|用户评分：5|"));
    }
}
