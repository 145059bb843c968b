/*
 * Robolectric tests for property repairs, reached as a logged-in user through the services tab.
 * They cover the list, its status filters and ten-row paging, a repair's details, and adding a
 * repair with a type, a date and a photo. They also cover evaluating a finished repair and the
 * refusal for a user without a community. Child screens do not hand back results on their own, so
 * the tests keep the Intent from each open and hand the result back with returnTo. The checks then
 * read the server's "repairs" array and its uploads.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.settle;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.PNG;
import static com.belmevio.activity.CommunitySteps.cell;
import static com.belmevio.activity.CommunitySteps.chooseDate;
import static com.belmevio.activity.CommunitySteps.loginAs;
import static com.belmevio.activity.CommunitySteps.next;
import static com.belmevio.activity.CommunitySteps.open;
import static com.belmevio.activity.CommunitySteps.pickFromGallery;
import static com.belmevio.activity.CommunitySteps.returnTo;
import static com.belmevio.activity.CommunitySteps.root;
import static com.belmevio.activity.CommunitySteps.rowCount;
import static com.belmevio.activity.CommunitySteps.servicesTab;
import static com.belmevio.activity.CommunitySteps.shown;
import static com.belmevio.activity.CommunitySteps.started;
import static com.belmevio.activity.CommunitySteps.stored;
import static com.belmevio.activity.CommunitySteps.tap;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.widget.PullToRefreshView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubs.server.CommunityApi;

/** Property repairs: list by status and page, open, add with type, date and photos, evaluate a finished one. */
@RunWith(RobolectricTestRunner.class)
public class RepairsJobsTest {

    /**
     * The network state is not set here, so these tests keep whatever default TestSupport
     * provides.
     */
    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * Logs in with the given account and password "123456", opens repairs from the services tab,
     * and waits for the expected number of rows.
     */
    private static RepairsActivity repairs(String account, int count) {
        RepairsActivity list = open(servicesTab(loginAs(account, "123456")), R.id.index_menu_repairs, RepairsActivity.class);
        waitForRows(list, count);
        return list;
    }

    /** Opens the parameter list (ConsultType) with the given button and picks the named entry. */
    private static void choose(Activity form, int button, String name) {
        ConsultType types = open(form, button, ConsultType.class);
        Intent toTypes = started;
        ListView entries = types.findViewById(R.id.listView1);
        // The loop below reads the adapter, so there must be an adapter with more than two entries
        // first.
        waitFor("the entries", () -> entries.getAdapter() != null && entries.getAdapter().getCount() > 2);
        // Clicks every entry whose item equals the name, without stopping at the first. If nothing
        // matches, nothing is clicked and the label check below fails.
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            if (name.equals(entries.getAdapter().getItem(i))) {
                entries.performItemClick(null, i, 0);
            }
        }
        returnTo(form, toTypes, types);
        assertEquals(name, text(root(form), button));
    }

    @Test
    public void myRepairsAreListedByStatusAndOpenWithTheirProgress() {
        // zhangsan starts with three repairs: not handled, finished, and closed, in that order.
        RepairsActivity list = repairs("zhangsan", 3);
        assertEquals("我的报修", text(root(list), R.id.tv_above_title));
        assertEquals("厨房水管漏水", cell(list, 0, R.id.consult_ask));
        // The date is the report time 1717113600000 formatted as yyyy-MM-dd in the local time
        // zone.
        assertEquals("报修时间：" + new SimpleDateFormat("yyyy-MM-dd").format(new Date(1717113600000L)),
                cell(list, 0, R.id.consult_answer));
        assertEquals("报修进度：未处理", cell(list, 0, R.id.consult_status));
        assertEquals("报修进度：维修完成", cell(list, 1, R.id.consult_status));
        assertEquals("报修进度：关闭", cell(list, 2, R.id.consult_status));

        // This filter leaves one row, and its details show the worker lines and the evaluate
        // button.
        click(root(list), R.id.repairs_do);
        waitForRows(list, 1);
        tap(list, 0);
        ReqairsNewsActivity done = next(list, ReqairsNewsActivity.class);
        assertEquals("报修详情", text(root(done), R.id.tv_above_title));
        assertEquals("卧室窗户关不严", text(root(done), R.id.community_title));
        assertEquals("报修类型：门窗维修", text(root(done), R.id.community_info));
        assertEquals("报修状态：维修完成", text(root(done), R.id.community_time));
        assertEquals("维修人员：李师傅\n\n联系方式：13900000001\n\n维修结果：已更换窗户密封条",
                text(root(done), R.id.community_dousername));
        assertTrue(shown(done, R.id.evaluate_butR));

        // Under this filter the one row is the kitchen leak. It has no worker section and cannot
        // be evaluated yet.
        click(root(list), R.id.repairs_no_accept);
        waitFor("the new repairs", () -> rowCount(list) == 1 && "厨房水管漏水".equals(cell(list, 0, R.id.consult_ask)));
        tap(list, 0);
        ReqairsNewsActivity fresh = next(list, ReqairsNewsActivity.class);
        assertFalse(shown(fresh, R.id.community_dousername));
        assertFalse(shown(fresh, R.id.evaluate_butR));
    }

    /**
     * Native graphics makes the text actually measured, so getLineCount reflects real wrapping at
     * a width of 411dp.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public void theStatusFilterLabelsReadInFullAt411dp() {
        RadioGroup filters = repairs("zhangsan", 3).findViewById(R.id.goods_group);
        for (int i = 0; i < filters.getChildCount(); i++) {
            RadioButton filter = (RadioButton) filters.getChildAt(i);
            assertEquals(filter.getText() + " on one line", 1, filter.getLineCount());
        }
    }

    @Test
    public void theListPagesByTen() {
        // Twelve copies of repair 1 get ids 100 to 111 and titles 报修0 to 报修11, which makes 15
        // repairs with the three already there.
        JsonObject first = stored("repairs", "id", "1");
        for (int i = 0; i < 12; i++) {
            JsonObject o = first.deepCopy();
            o.addProperty("id", String.valueOf(100 + i));
            o.addProperty("title", "报修" + i);
            CommunityApi.data().getAsJsonArray("repairs").add(o);
        }
        RepairsActivity list = repairs("zhangsan", 10);
        PullToRefreshView pull = list.findViewById(R.id.main_pull_refresh_view);
        // The footer refresh adds the remaining five rows. The last row, index 14, is expected to
        // be 报修11.
        list.onFooterRefresh(pull);
        waitForRows(list, 15);
        assertEquals("报修11", cell(list, 14, R.id.consult_ask));
        // There is no third page, so after letting the list settle for 500 ms the count is still
        // 15.
        list.onFooterRefresh(pull);
        settle(500);
        assertEquals(15, rowCount(list));
        // A header refresh starts from the first page again, so the list drops back to 10 rows.
        list.onHeaderRefresh(pull);
        waitForRows(list, 10);
    }

    @Test
    public void aRepairIsAddedWithItsTypeDateAndPhoto() throws Exception {
        RepairsActivity list = repairs("zhangsan", 3);
        RepairsAddActivity add = open(list, R.id.list_view_but, RepairsAddActivity.class);
        Intent toAdd = started;
        assertEquals("新增报修", text(root(add), R.id.tv_above_title));
        assertEquals("物业报修", text(root(add), R.id.repairs_title));
        // The form's date defaults to yesterday, computed as now minus 86400000 ms, which is one
        // day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L)),
                text(root(add), R.id.repairs_time));
        // The default type arrives after a load, so the test waits for it before choosing another
        // type.
        waitFor("the preset type", () -> "公共设施".equals(text(root(add), R.id.repairs_type_but)));

        choose(add, R.id.repairs_type_but, "门窗维修");
        click(root(add), R.id.repairs_time);
        // The month argument 6 appears as 7 in the label, the way Android's date picker counts
        // months from zero. The label is not zero-padded.
        chooseDate(2024, 6, 1);
        assertEquals("2024-7-1", text(root(add), R.id.repairs_time));
        type(root(add), R.id.repairs_title, "阳台推拉门卡住");
        click(root(add), R.id.list_view_but);
        // The missing-content toast is checked at once, with no wait, so it must be shown during
        // the click itself.
        assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
        type(root(add), R.id.repairs_info, "推拉门轨道变形，打不开。");
        click(root(add), R.id.img_add);
        pickFromGallery(add, "door.png");
        click(root(add), R.id.list_view_but);
        // With a photo attached, the success toast reports the image upload.
        waitForToast("图片上传成功");
        returnTo(list, toAdd, add);

        waitFor("the new repair", () -> rowCount(list) == 4 && "阳台推拉门卡住".equals(cell(list, 0, R.id.consult_ask)));
        assertEquals("报修进度：未处理", cell(list, 0, R.id.consult_status));
        // The new repair gets id 4, the one after the three existing repairs.
        JsonObject o = stored("repairs", "id", "4");
        assertEquals("2", o.get("type").getAsString());
        assertEquals("1", o.get("communityid").getAsString());
        assertEquals("1001", o.get("createuserid").getAsString());
        assertEquals("推拉门轨道变形，打不开。", o.get("contents").getAsString());
        // addDate is stored as the millisecond value of local midnight on 2024-07-01, so this
        // expected value depends on the time zone.
        assertEquals(String.valueOf(new SimpleDateFormat("yyyy-M-d").parse("2024-7-1").getTime()),
                o.get("addDate").getAsString());
        // The stored photo path is looked up in the server's uploads, and its bytes must equal the
        // PNG picked from the gallery.
        assertArrayEquals(PNG, CommunityApi.uploads().get(o.getAsJsonArray("photos").get(0).getAsString()));
    }

    /**
     * The list keeps its status filter after an add, so the new repair shows at the top next to
     * the one unhandled repair.
     */
    @Test
    public void aRepairAddedUnderAStatusFilterIsListedUnderIt() {
        RepairsActivity list = repairs("zhangsan", 3);
        click(root(list), R.id.repairs_no_accept);
        waitForRows(list, 1);
        RepairsAddActivity add = open(list, R.id.list_view_but, RepairsAddActivity.class);
        Intent toAdd = started;
        waitFor("the preset type", () -> "公共设施".equals(text(root(add), R.id.repairs_type_but)));
        type(root(add), R.id.repairs_title, "楼道灯不亮");
        type(root(add), R.id.repairs_info, "三楼楼道灯坏了。");
        click(root(add), R.id.list_view_but);
        // Without a photo, the success toast differs from the upload toast in the test above.
        waitForToast("报修已提交");
        returnTo(list, toAdd, add);
        waitFor("the new repair", () -> rowCount(list) > 0 && "楼道灯不亮".equals(cell(list, 0, R.id.consult_ask)));
        assertEquals(2, rowCount(list));
        assertEquals("报修进度：未处理", cell(list, 1, R.id.consult_status));
    }

    @Test
    public void aFinishedRepairIsEvaluatedOnceWithASatisfaction() {
        RepairsActivity list = repairs("zhangsan", 3);
        // Row 1 is the finished repair, with id 2, as the Intent extra below confirms.
        tap(list, 1);
        ReqairsNewsActivity news = next(list, ReqairsNewsActivity.class);
        ReqairsEvaluateInfo evaluate = open(news, R.id.evaluate_but, ReqairsEvaluateInfo.class);
        Intent toEvaluate = started;
        assertEquals("2", toEvaluate.getStringExtra("id"));
        assertEquals("选择满意度", text(root(evaluate), R.id.tv_above_title));
        // The form checks the text first and the satisfaction second, and both toasts appear
        // during the click.
        click(root(evaluate), R.id.list_view_but);
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());
        type(root(evaluate), R.id.evaluate_text, "师傅很专业");
        click(root(evaluate), R.id.list_view_but);
        assertEquals("请选择满意度", ShadowToast.getTextOfLatestToast());
        choose(evaluate, R.id.consult_type_but, "非常满意");
        click(root(evaluate), R.id.list_view_but);
        waitForToast("评价成功");
        returnTo(news, toEvaluate, evaluate);
        assertFalse(shown(news, R.id.evaluate_butR));
        JsonObject o = stored("repairs", "id", "2");
        // For the choice 非常满意, the server must store source "4" and rank "5".
        assertEquals("4", o.get("source").getAsString());
        assertEquals("5", o.get("rank").getAsString());
        assertEquals("师傅很专业", o.get("evaluate").getAsString());

        // After evaluating, this filter lists two repairs with the evaluated one first, and its
        // details show the rank and no evaluate button.
        click(root(list), R.id.goods_evaluate);
        waitFor("the closed repairs", () -> rowCount(list) == 2 && "卧室窗户关不严".equals(cell(list, 0, R.id.consult_ask)));
        tap(list, 0);
        ReqairsNewsActivity closed = next(list, ReqairsNewsActivity.class);
        assertEquals("满意度：非常满意", text(root(closed), R.id.community_rank));
        assertTrue(shown(closed, R.id.community_rank));
        assertFalse(shown(closed, R.id.evaluate_butR));
    }

    @Test
    public void repairsNeedACommunity() {
        // lisi belongs to no community, so the menu shows a toast and starts no activity.
        IFindServiceActivity tab = servicesTab(loginAs("lisi", "123456"));
        click(root(tab), R.id.index_menu_repairs);
        assertEquals("请先加入社区!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(tab).getNextStartedActivity());
    }
}
