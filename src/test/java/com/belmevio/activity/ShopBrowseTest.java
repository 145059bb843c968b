/*
 * Robolectric tests for browsing the community shop, both as a guest coming from the guidance
 * pages and as zhangsan. They cover the goods grids, their paging, the category and name searches,
 * and one goods item with its pictures, reviews, count buttons and cart. The paging checks go
 * through a pull helper that sends a real touch sequence to the PullToRefreshView. The paging only
 * loads when the grid has been scrolled to its top or its end first. Results from the search
 * screens are handed back with returnResult, and cart contents are read back from the server with
 * storedCart.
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
import static com.belmevio.activity.CommunitySteps.grid;
import static com.belmevio.activity.CommunitySteps.names;
import static com.belmevio.activity.CommunitySteps.openGoods;
import static com.belmevio.activity.CommunitySteps.returnResult;
import static com.belmevio.activity.CommunitySteps.root;
import static com.belmevio.activity.CommunitySteps.rowText;
import static com.belmevio.activity.CommunitySteps.rows;
import static com.belmevio.activity.CommunitySteps.shop;
import static com.belmevio.activity.CommunitySteps.storedCart;
import static com.belmevio.activity.CommunitySteps.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.widget.PullToRefreshView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The community shop: the goods grids, the goods search and one goods item with its pictures, reviews and cart button. */
@RunWith(RobolectricTestRunner.class)
public class ShopBrowseTest {

    /**
     * Each test starts from fresh server data with the network on.
     */
    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.setNetwork(true);
    }

    // ---- steps ----

    /** A finger drags down from the top of the list (refresh) or up at its end (more). */
    private static void pull(PullToRefreshView view, boolean down) {
        // the screen closes the previous pull's hint after a second
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // Starts 300 px down the view and drags 400 px, to 700 for a refresh or to -100 for more.
        // The first move is a 30 px step in the same direction, then a jump to the end point.
        float from = 300;
        float to = down ? from + 400 : from - 400;
        float step = down ? 30 : -30;
        // The events are stamped 10 ms apart from the same down time, so the view sees one
        // continuous gesture.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, from + step, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
        // Runs the work the gesture queued, so the load starts before the test waits on it.
        TestSupport.settle(0);
    }

    // ---- the jobs ----

    @Test
    public void guestReachesACategoryFromGuidanceAndIsAskedToLogInToSearchOrBuy() {
        // setCurrentItem(2, false) jumps to the third guidance page without animation, and the
        // settle after it lets the page lay out before its button is clicked.
        GuidanceActivity guidance = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        ((ViewPager) guidance.findViewById(R.id.vp1)).setCurrentItem(2, false);
        TestSupport.settle(0);
        click(root(guidance), R.id.toindexbt);
        indexActivity home = follow(guidance, indexActivity.class);
        click(root(home), R.id.index_home_shopping);
        IGoShoppingActivity tab = follow(home, IGoShoppingActivity.class);
        click(root(tab), R.id.shopping_menu_food);
        IGoShoppingGoodsActivity food = follow(tab, IGoShoppingGoodsActivity.class);

        // The food category lists five goods, and the first price is shown with two decimals after
        // the currency sign.
        waitFor("the food goods", () -> count(grid(food)) == 5);
        assertEquals(Arrays.asList("红富士苹果", "精品香蕉", "有机西红柿", "东北大米", "花生油"), names(food));
        assertEquals("￥12.80", text(row(grid(food), 0), R.id.shopping_money));

        // A guest who taps search gets the login toast, and no search popup appears.
        click(root(food), R.id.list_view_but);
        waitForToast("请先登录");
        assertNull(shadowOf(TestSupport.app()).getLatestPopupWindow());

        ShoppingNewsActivity goods = openGoods(food, "东北大米");
        click(root(goods), R.id.goods_add_car);
        waitForToast("请先登录");
        // Buying now is refused the same way: no confirm dialog is shown and no order screen is
        // started.
        click(root(goods), R.id.goods_pay_now);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(goods).getNextStartedActivity());
    }

    @Test
    public void shopGridPagesUpAndRefreshesDown() {
        CommunityShoppingActivity shop = shop("zhangsan");
        assertEquals("社区商城", text(root(shop), R.id.tv_above_title));
        // The first page holds 10 goods.
        assertEquals(10, count(grid(shop)));
        PullToRefreshView pull = shop.findViewById(R.id.pull_refresh_shopping_gridview);

        // The grid is scrolled to its last row first, so the upward pull counts as being at the
        // end.
        grid(shop).setSelection(9);
        TestSupport.settle(0);
        pull(pull, false);
        // The second page adds two goods, for 12 in all.
        waitFor("the second page", () -> count(grid(shop)) == 12);
        assertEquals("家庭保洁", names(shop).get(11));

        // With all 12 goods loaded, another pull up finds nothing more and the grid keeps 12.
        grid(shop).setSelection(11);
        TestSupport.settle(0);
        pull(pull, false);
        waitForToast("没有更多数据了");
        assertEquals(12, count(grid(shop)));

        // The grid is scrolled back to the top so the downward pull refreshes. The refresh reloads
        // the first 10 goods.
        grid(shop).setSelection(0);
        TestSupport.settle(0);
        pull(pull, true);
        waitFor("the first page again", () -> count(grid(shop)) == 10);
        assertEquals("红富士苹果", names(shop).get(0));
    }

    @Test
    public void searchByCategoryDrillsDownToALeafAndByNameFindsTheGoods() {
        CommunityShoppingActivity shop = shop("zhangsan");
        click(root(shop), R.id.list_view_but);
        PopupWindow popup = shadowOf(TestSupport.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // Choosing search by category closes the popup and opens the category list.
        click(popup.getContentView(), R.id.select_category);
        assertTrue(!popup.isShowing());
        GoodsSelectActivity categories = follow(shop, GoodsSelectActivity.class);
        ListView levels = categories.findViewById(R.id.listView1);
        waitFor("the top categories", () -> count(levels) == 5);
        assertEquals(Arrays.asList("全部", "食品生鲜", "日用百货", "美容美发", "生活服务"), rows(levels));

        // Tapping 日用百货 shows its two subcategories in the same list. Tapping a leaf closes the
        // list with result code 1.
        tapItem(levels, 2);
        waitFor("the second level", () -> rows(levels).equals(Arrays.asList("洗护用品", "厨房用具")));
        tapItem(levels, 1);
        waitFor("the leaf to close the list", categories::isFinishing);
        assertEquals(1, shadowOf(categories).getResultCode());
        returnResult(shop, categories);
        waitFor("the kitchen goods", () -> names(shop).equals(Arrays.asList("不粘炒锅", "保鲜盒套装")));
        // Pulling up keeps the category: its next page is empty.
        PullToRefreshView pull = shop.findViewById(R.id.pull_refresh_shopping_gridview);
        // The next page of the kitchen category is empty, so the two goods stay.
        pull(pull, false);
        waitForToast("没有更多数据了");
        assertEquals(Arrays.asList("不粘炒锅", "保鲜盒套装"), names(shop));

        click(root(shop), R.id.list_view_but);
        click(shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView(), R.id.select_category);
        GoodsSelectActivity all = follow(shop, GoodsSelectActivity.class);
        ListView top = all.findViewById(R.id.listView1);
        waitFor("the top categories", () -> count(top) == 5);
        // 全部 at position 0 closes the list at once, and the grid goes back to the first 10 goods.
        tapItem(top, 0);
        waitFor("全部 to close the list", all::isFinishing);
        returnResult(shop, all);
        waitFor("all goods", () -> count(grid(shop)) == 10);

        click(root(shop), R.id.list_view_but);
        click(shadowOf(TestSupport.app()).getLatestPopupWindow().getContentView(), R.id.select_name);
        GoodsSelectInputActivity byName = follow(shop, GoodsSelectInputActivity.class);
        type(root(byName), R.id.evaluate_text, "米");
        click(root(byName), R.id.personal_change_but);
        // The name search returns result code 2, where the category list returns 1.
        assertEquals(2, shadowOf(byName).getResultCode());
        returnResult(shop, byName);
        waitFor("the rice", () -> names(shop).equals(Arrays.asList("东北大米")));
        // Pulling down reloads the same search.
        ShadowToast.reset();
        pull(pull, true);
        waitForToast("加载成功");
        assertEquals(Arrays.asList("东北大米"), names(shop));
    }

    @Test
    public void goodsItemShowsItsPicturesAndReviewsAndPutsTheChosenCountInTheCart() {
        CommunityShoppingActivity shop = shop("zhangsan");
        ShoppingNewsActivity goods = openGoods(shop, "红富士苹果");
        View screen = root(goods);
        assertEquals("红富士苹果", text(screen, R.id.tv_above_title));
        assertEquals("店家售价：12.80 市场价：15.00", text(screen, R.id.money_text));
        assertEquals("商品编号：GS0001", text(screen, R.id.goods_number));

        Gallery gallery = goods.findViewById(R.id.gallery1);
        waitFor("the two pictures", () -> count(gallery) == 2);
        // Tapping the second picture opens the viewer with both picture paths. The viewer's label
        // still reads 1/2.
        gallery.performItemClick(row(gallery, 1), 1, 1);
        Intent viewer = shadowOf(goods).peekNextStartedActivity();
        assertEquals(2, viewer.getStringArrayListExtra("paths").size());
        assertTrue(viewer.getStringArrayListExtra("paths").get(1).endsWith("/upload/goods/1-2.png"));
        ViewPagerActivity pictures = follow(goods, ViewPagerActivity.class);
        assertEquals(2, ((ViewPager) pictures.findViewById(R.id.view_pager_images)).getAdapter().getCount());
        assertEquals("1/2  ", text(root(pictures), R.id.view_pager_text));

        // The reviews tab loads two reviews, each row showing the text and the score.
        click(screen, R.id.shop_evaluate);
        ListView reviews = goods.findViewById(R.id.mylist);
        waitFor("the reviews", () -> count(reviews) == 2);
        assertTrue(rowText(reviews, 0), rowText(reviews, 0).contains("很甜，很新鲜|用户评分：5"));
        assertTrue(rowText(reviews, 1), rowText(reviews, 1).contains("个头稍小|用户评分：4"));

        // Switching back to the details tab brings back the count buttons. The count goes from 1,
        // plus two, minus one, to 2.
        click(screen, R.id.shop_news);
        click(screen, R.id.sum_add);
        click(screen, R.id.sum_add);
        click(screen, R.id.sum_lose);
        assertEquals("2", text(screen, R.id.goods_pay_sum));
        click(screen, R.id.goods_add_car);
        confirm();
        waitForToast("已加入购物车");
        // Cart lines read as goodsId x count. The apples already had 2 in the cart, so adding 2
        // makes 4, and goods 6 is untouched.
        assertEquals(Arrays.asList("1x4", "6x1"), storedCart("1001"));

        // A count of 0 and a count above stock are each refused after the confirm, and the cart is
        // left as it was.
        type(screen, R.id.goods_pay_sum, "0");
        click(screen, R.id.goods_add_car);
        confirm();
        waitForToast("商品数量有误，请检查");
        type(screen, R.id.goods_pay_sum, "500");
        click(screen, R.id.goods_add_car);
        confirm();
        waitForToast("库存不足");
        assertEquals(Arrays.asList("1x4", "6x1"), storedCart("1001"));
    }
}
