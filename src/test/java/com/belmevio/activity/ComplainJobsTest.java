/*
 * Tests the complaint screens end to end: each test reaches ComplainActivity from the guide tab,
 * then checks list rows, detail pages, filing and evaluating, and compares what the screens show
 * with the records in CommunityApi's store. Screens are chained by clicking a view and then
 * calling next, which builds the screen that was asked for and keeps its intent in
 * CommunitySteps.started. A test that hands a result back must read that field right after the
 * matching next, because the next call overwrites it. Stored records are looked up by id through
 * the local stored helper.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.cell;
import static com.belmevio.activity.CommunitySteps.guideTab;
import static com.belmevio.activity.CommunitySteps.list;
import static com.belmevio.activity.CommunitySteps.next;
import static com.belmevio.activity.CommunitySteps.pull;
import static com.belmevio.activity.CommunitySteps.returnTo;
import static com.belmevio.activity.CommunitySteps.shown;
import static com.belmevio.activity.CommunitySteps.tap;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CommunityApi;

/** Complaints: list and page, open, file, evaluate. */
@RunWith(RobolectricTestRunner.class)
public class ComplainJobsTest {

    @Before
    public void setUp() {
        // The row counts of 4, the new id 7 and the null check for id 7 all assume the store
        // starts over for each test, so nothing added by tenMore or by filing carries into the
        // next test.
        TestSupport.freshServer();
    }

    /**
     * With a null account the guide tab is reached as a guest through the intro pages; with an
     * account it is reached after logging in with the shared password.
     */
    private static ComplainActivity complaints(String account) {
        ILookGuideActivity tab = guideTab(account);
        click(tab.getWindow().getDecorView(), R.id.index_menu_complain);
        return next(tab, ComplainActivity.class);
    }

    /** The stored complaint of the id. */
    private static JsonObject stored(String id) {
        // Returns null when no consult has this id, which the required-fields test relies on.
        return CommunitySteps.stored("consults", "id", id);
    }

    @Test
    public void myComplaintsAreListedWithTheirStatusAndOpenWithTheReply() {
        ComplainActivity list = complaints("zhangsan");
        // In a fresh store zhangsan has four complaints, and the loop below shows their statuses
        // run from 已申请 to 已完成 in row order.
        waitForRows(list, 4);
        assertEquals("我的投诉", text(list.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals("标题:楼道灯坏了", cell(list, 0, R.id.community_name));
        // SimpleDateFormat uses the default time zone, so the expected date is formatted the same
        // way the screen formats it rather than written as fixed text.
        assertEquals("发起时间:" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(1717027200000L)),
                cell(list, 0, R.id.community_address));
        String[] status = {"已申请", "已受理", "已处理", "已完成"};
        for (int i = 0; i < status.length; i++) {
            assertEquals("处理结果:" + status[i], cell(list, i, R.id.community_attestation));
        }

        tap(list, 3);
        ComplainNewsActivity done = next(list, ComplainNewsActivity.class);
        View root = done.getWindow().getDecorView();
        assertEquals("投诉对象：商铺服务", text(root, R.id.complain_who));
        assertEquals("受理状态：受理通过", text(root, R.id.complain_status));
        assertEquals("处理状态：处理完成", text(root, R.id.complain_title1));
        assertEquals("回复内容：已责令商铺下架整改。", text(root, R.id.complain_info1));
        assertEquals("满意度：满意", text(root, R.id.complain_time1));
        assertTrue(shown(done, R.id.complain_info1));
        // A completed and rated complaint shows its reply but no evaluate button.
        assertFalse(shown(done, R.id.evaluate_butR));

        tap(list, 0);
        ComplainNewsActivity applied = next(list, ComplainNewsActivity.class);
        assertEquals("受理状态：未受理", text(applied.getWindow().getDecorView(), R.id.complain_status));
        // A complaint only applied for hides the processing lines; the accepted one (row 1) shows
        // the processing state but no reply yet.
        assertFalse(shown(applied, R.id.complain_title1));
        assertFalse(shown(applied, R.id.evaluate_butR));

        tap(list, 1);
        ComplainNewsActivity accepted = next(list, ComplainNewsActivity.class);
        assertTrue(shown(accepted, R.id.complain_title1));
        assertFalse(shown(accepted, R.id.complain_info1));
        assertFalse(shown(accepted, R.id.complain_status1));
    }

    /** Ten more complaints of zhangsan (投诉0 … 投诉9), listed after the four he has. */
    private static void tenMore() {
        for (int i = 0; i < 10; i++) {
            // deepCopy keeps each copy separate from record 1, so only id and title differ and the
            // other fields, including its owner, are kept; ids from 100 to 109 stay clear of the
            // stored ones.
            JsonObject o = stored("1").deepCopy();
            o.addProperty("id", String.valueOf(100 + i));
            o.addProperty("title", "投诉" + i);
            CommunityApi.data().getAsJsonArray("consults").add(o);
        }
    }

    @Test
    public void theListPagesByTenAndStopsAtTheEnd() {
        tenMore();
        ComplainActivity list = complaints("zhangsan");
        // With 14 records the first page holds 10.
        waitForRows(list, 10);
        list.onFooterRefresh(list.findViewById(R.id.main_pull_refresh_view));
        // The footer refresh adds the other 4, and row 13 being 投诉9 shows the copies are listed
        // after the originals, in the order they were added.
        waitForRows(list, 14);
        assertEquals("标题:投诉9", cell(list, 13, R.id.community_name));
        list.onFooterRefresh(list.findViewById(R.id.main_pull_refresh_view));
        // A third page is empty, so the screen shows a toast and keeps its 14 rows.
        waitForToast("没有更多数据了");
        assertEquals(14, list(list).getAdapter().getCount());
        // A header refresh reloads from the first page, so the list drops back to 10 rows.
        list.onHeaderRefresh(list.findViewById(R.id.main_pull_refresh_view));
        waitForRows(list, 10);
    }

    @Test
    public void aFiledComplaintIsStoredAndListed() {
        ComplainActivity list = complaints("zhangsan");
        waitForRows(list, 4);
        click(list.getWindow().getDecorView(), R.id.list_view_but);
        ComplainAddActivity add = next(list, ComplainAddActivity.class);
        // Read now, since returnTo needs the intent the form was started with and any later next
        // call replaces it.
        Intent started = CommunitySteps.started;
        View root = add.getWindow().getDecorView();
        Spinner who = add.findViewById(R.id.complain_who_spinner);
        // zhangsan's form has three complaint targets, while lisi's has two (see
        // everyFieldIsRequired…).
        assertEquals(3, who.getCount());
        // Position 2 is stored as subtype "2", as checked below.
        who.setSelection(2);
        type(root, R.id.complain_title_edit, "电梯故障");
        type(root, R.id.complain_info_edit, "2号楼电梯");
        type(root, R.id.complain_news_edit, "电梯经常停在半层。");
        click(root, R.id.list_view_but);
        waitForToast("投诉已提交");
        // returnTo first asserts the form has finished, then delivers its result to the list,
        // which reloads with the new complaint on top: 5 rows.
        returnTo(list, started, add);

        waitForRows(list, 5);
        assertEquals("标题:电梯故障", cell(list, 0, R.id.community_name));
        assertEquals("处理结果:已申请", cell(list, 0, R.id.community_attestation));
        // In a fresh store the new complaint gets id 7; descc comes from complain_info_edit and
        // subtype from the spinner position.
        JsonObject o = stored("7");
        assertEquals("2", o.get("subtype").getAsString());
        assertEquals("1", o.get("communityid").getAsString());
        assertEquals("1001", o.get("createuserid").getAsString());
        assertEquals("2号楼电梯", o.get("descc").getAsString());
    }

    @Test
    public void afterFilingAComplaintPullingUpBringsTheSecondPage() {
        tenMore();
        ComplainActivity list = complaints("zhangsan");
        waitForRows(list, 10);
        click(list.getWindow().getDecorView(), R.id.list_view_but);
        ComplainAddActivity add = next(list, ComplainAddActivity.class);
        Intent started = CommunitySteps.started;
        View root = add.getWindow().getDecorView();
        type(root, R.id.complain_title_edit, "电梯故障");
        type(root, R.id.complain_info_edit, "2号楼电梯");
        type(root, R.id.complain_news_edit, "电梯经常停在半层。");
        click(root, R.id.list_view_but);
        waitForToast("投诉已提交");
        returnTo(list, started, add);
        // The row count cannot be waited on here: the reload shows the first 10 of the 15 records,
        // the same count as before filing.
        waitFor("the new complaint on top", () -> cell(list, 0, R.id.community_name).equals("标题:电梯故障"));

        pull(list, false);
        // Pulling up loads the second page, 15 rows in all, and the last one is the last copy.
        waitForRows(list, 15);
        assertEquals("标题:投诉9", cell(list, 14, R.id.community_name));
    }

    @Test
    public void everyFieldIsRequiredAndPropertyServiceNeedsACommunity() {
        ComplainActivity list = complaints("lisi");
        // lisi has no complaints in a fresh store, so the list only shows a toast.
        waitForToast("暂无数据");
        click(list.getWindow().getDecorView(), R.id.list_view_but);
        ComplainAddActivity add = next(list, ComplainAddActivity.class);
        View root = add.getWindow().getDecorView();
        Spinner who = add.findViewById(R.id.complain_who_spinner);
        assertEquals(2, who.getCount());
        assertEquals("商铺服务", who.getItemAtPosition(1));
        type(root, R.id.complain_title_edit, "网站打不开");
        type(root, R.id.complain_news_edit, "首页一直加载。");
        click(root, R.id.list_view_but);
        // complain_info_edit was left empty, so the form refuses: it stays open and no record 7 is
        // stored.
        waitForToast("输入的内容不能为空！");
        assertFalse(add.isFinishing());
        assertNull(stored("7"));
    }

    @Test
    public void aHandledComplaintIsEvaluatedOnceAndThenListedAsDone() {
        ComplainActivity list = complaints("zhangsan");
        waitForRows(list, 4);
        tap(list, 2);
        ComplainNewsActivity news = next(list, ComplainNewsActivity.class);
        View root = news.getWindow().getDecorView();
        assertEquals("回复内容：已安排保洁人员每日清运两次，感谢监督。", text(root, R.id.complain_info1));
        assertTrue(shown(news, R.id.complain_info1));
        assertTrue(shown(news, R.id.evaluate_butR));

        click(root, R.id.evaluate_but);
        ComplaintEvaluateInfo evaluate = next(news, ComplaintEvaluateInfo.class);
        Intent started = CommunitySteps.started;
        View form = evaluate.getWindow().getDecorView();
        // radio2 is stored as assess "3" and is later shown as 不满意.
        click(form, R.id.radio2);
        type(form, R.id.evaluate_text, "还是有点慢");
        click(form, R.id.personal_change_but);
        waitForToast("评价成功");
        returnTo(news, started, evaluate);
        // Receiving the evaluation result makes the detail screen finish and start a new complaint
        // list, which is built next.
        assertTrue(news.isFinishing());
        assertEquals("3", stored("3").get("assess").getAsString());
        assertEquals("还是有点慢", stored("3").get("assessdetail").getAsString());

        ComplainActivity again = next(news, ComplainActivity.class);
        waitForRows(again, 4);
        // The new list reads from the store again, so row 2 now shows 已完成 and no longer offers
        // evaluation.
        assertEquals("处理结果:已完成", cell(again, 2, R.id.community_attestation));
        tap(again, 2);
        ComplainNewsActivity rated = next(again, ComplainNewsActivity.class);
        assertEquals("满意度：不满意", text(rated.getWindow().getDecorView(), R.id.complain_time1));
        assertFalse(shown(rated, R.id.evaluate_butR));
    }

    @Test
    public void complaintsNeedALogin() {
        GuidanceActivity intro = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        ((ViewPager) intro.findViewById(R.id.vp1)).setCurrentItem(2);
        click(intro.getWindow().getDecorView(), R.id.toindexbt);
        indexActivity home = next(intro, indexActivity.class);
        click(home.getWindow().getDecorView(), R.id.index_home_guide);
        ILookGuideActivity tab = next(home, ILookGuideActivity.class);
        click(tab.getWindow().getDecorView(), R.id.index_menu_complain);
        // Without a login the complaint menu shows a toast and starts no screen.
        waitForToast("请先登录！");
        assertNull(shadowOf(tab).getNextStartedActivity());
    }
}
