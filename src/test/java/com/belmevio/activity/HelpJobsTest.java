/*
 * Covers the help-request screens for one resident account: the list reached from the guide tab,
 * the detail screen, the application form, and the evaluation of a handled request. The form's
 * rescue type is chosen on a ConsultType screen. Forms are followed with next and closed with
 * returnTo, using the launch Intent saved from CommunitySteps.started right after each launch.
 * What reaches the server is checked by reading the helps array through help(index), where index 0
 * is the newest entry. The server is reset before each test, since tests add and change requests
 * and then count rows.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.cell;
import static com.belmevio.activity.CommunitySteps.guideTab;
import static com.belmevio.activity.CommunitySteps.next;
import static com.belmevio.activity.CommunitySteps.pull;
import static com.belmevio.activity.CommunitySteps.returnTo;
import static com.belmevio.activity.CommunitySteps.rowCount;
import static com.belmevio.activity.CommunitySteps.shown;
import static com.belmevio.activity.CommunitySteps.tap;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.CommunityApi;

/** Help requests: list, open, apply with a rescue type, evaluate. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    /**
     * Opens the list for the resident account and waits for its three stored requests, so each
     * test starts from a loaded list.
     */
    private static HelpApplyActivity helpRequests() {
        ILookGuideActivity tab = guideTab("zhangsan");
        click(tab.getWindow().getDecorView(), R.id.index_menu_help);
        HelpApplyActivity list = next(tab, HelpApplyActivity.class);
        waitForRows(list, 3);
        return list;
    }

    /**
     * Taps the list's add button and returns the application form it starts.
     */
    private static HelpApplyAddActivity apply(HelpApplyActivity list) {
        click(list.getWindow().getDecorView(), R.id.list_view_but);
        return next(list, HelpApplyAddActivity.class);
    }

    /**
     * Reads one request from the server's helps array; a new application is expected at index 0.
     */
    private static JsonObject help(int index) {
        JsonArray helps = CommunityApi.data().getAsJsonArray("helps");
        return helps.get(index).getAsJsonObject();
    }

    @Test
    public void myHelpRequestsAreListedAndOpen() {
        HelpApplyActivity list = helpRequests();
        assertEquals("我的救助", text(list.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals("标题:老人就医需要陪护", cell(list, 0, R.id.community_name));
        // The three stored requests are in the applied, handled and completed states, in that
        // order.
        assertEquals("处理结果:已申请", cell(list, 0, R.id.community_attestation));
        assertEquals("处理结果:已处理", cell(list, 1, R.id.community_attestation));
        assertEquals("处理结果:已完成", cell(list, 2, R.id.community_attestation));
        // The list has no pages: pulling up loads it again instead of adding it twice.
        ShadowToast.reset();
        // ShadowToast was reset just before, so the wait below sees the toast from this pull and
        // not one left over from the first load.
        pull(list, false);
        waitForToast("加载成功");
        assertEquals(3, rowCount(list));

        tap(list, 2);
        HelpApplyNewsActivity news = next(list, HelpApplyNewsActivity.class);
        View root = news.getWindow().getDecorView();
        // The completed request shows title, type, state, reply and rating after their labels;
        // help_type holds the title and help_title holds the type.
        assertEquals("标题：租房合同纠纷咨询", text(root, R.id.help_type));
        assertEquals("申请类型：法律援助", text(root, R.id.help_title));
        assertEquals("处理状态：处理完成", text(root, R.id.textView3));
        assertEquals("回复内容：已安排社区律师提供咨询。", text(root, R.id.textView4));
        assertEquals("满意度：非常满意", text(root, R.id.textView6));
        // A completed request shows no evaluate area.
        assertFalse(shown(news, R.id.evaluate_butR));
    }

    @Test
    public void anApplicationWithARescueTypeIsStoredAndListed() {
        HelpApplyActivity list = helpRequests();
        HelpApplyAddActivity add = apply(list);
        Intent applied = CommunitySteps.started;
        View root = add.getWindow().getDecorView();
        type(root, R.id.help_title, "独居老人需要送餐");
        type(root, R.id.help_info, "腿脚不便，无法买菜做饭。");
        type(root, R.id.help_man, "张三");
        type(root, R.id.help_phone, "13800000001");
        type(root, R.id.help_mail, "zhangsan@mail.example");
        type(root, R.id.help_address, "阳光花园1号楼101室");
        click(root, R.id.list_view_but);
        // Every text field is filled, but without a rescue type the submit is still refused with
        // the empty-input toast.
        waitForToast("输入的内容不能为空！");

        click(root, R.id.help_type_but);
        ConsultType types = next(add, ConsultType.class);
        Intent picked = CommunitySteps.started;
        ListView rows = types.findViewById(R.id.listView1);
        waitFor("the rescue types", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("医疗救助", rows.getAdapter().getItem(1));
        // Position 1 is 医疗救助 and is stored below as type 2.
        rows.performItemClick(null, 1, 0);
        returnTo(add, picked, types);
        assertEquals("医疗救助", text(root, R.id.help_type_but));

        click(root, R.id.list_view_but);
        waitForToast("求助申请已提交");
        returnTo(list, applied, add);
        // Closing the form reloads the list, which now has four rows with the new application
        // first in the applied state.
        waitForRows(list, 4);
        assertEquals("标题:独居老人需要送餐", cell(list, 0, R.id.community_name));
        assertEquals("处理结果:已申请", cell(list, 0, R.id.community_attestation));
        JsonObject o = help(0);
        // The stored request keeps the chosen type, the creating account and the phone typed in.
        assertEquals("2", o.get("type").getAsString());
        assertEquals("zhangsan", o.get("createaccount").getAsString());
        assertEquals("13800000001", o.get("phone").getAsString());
    }

    @Test
    public void onlyHandledHelpIsEvaluatedAndThenListedAsDone() {
        HelpApplyActivity list = helpRequests();
        tap(list, 0);
        // Row 0 is only applied, so its detail has no evaluate area.
        assertFalse(shown(next(list, HelpApplyNewsActivity.class), R.id.evaluate_butR));

        tap(list, 1);
        HelpApplyNewsActivity news = next(list, HelpApplyNewsActivity.class);
        Intent opened = CommunitySteps.started;
        View root = news.getWindow().getDecorView();
        assertEquals("回复内容：社区已联系志愿者上门维修暖气。", text(root, R.id.textView4));
        // Row 1 is handled, so its detail shows the reply and the evaluate area.
        assertTrue(shown(news, R.id.evaluate_butR));
        click(root, R.id.evaluate_but);
        HelpApplyEvaluateActivity evaluate = next(news, HelpApplyEvaluateActivity.class);
        Intent started = CommunitySteps.started;
        View form = evaluate.getWindow().getDecorView();
        // radio0 is stored as rank 1, which the detail later shows as 满意.
        click(form, R.id.radio0);
        type(form, R.id.evaluate_text, "志愿者很热心");
        click(form, R.id.personal_change_but);
        waitForToast("评价成功");
        // The evaluation screen is closed first and the detail second, each with its own launch
        // Intent, so the list gets its result last.
        returnTo(news, started, evaluate);
        returnTo(list, opened, news);

        // The list reloads and the evaluated request moves from handled to completed.
        waitFor("the evaluated request", () -> cell(list, 1, R.id.community_attestation).equals("处理结果:已完成"));
        assertEquals("1", help(1).get("rank").getAsString());
        assertEquals("志愿者很热心", help(1).get("comments").getAsString());
        tap(list, 1);
        HelpApplyNewsActivity rated = next(list, HelpApplyNewsActivity.class);
        assertEquals("满意度：满意", text(rated.getWindow().getDecorView(), R.id.textView6));
        // Once completed, the request no longer offers evaluation.
        assertFalse(shown(rated, R.id.evaluate_butR));
    }
}
