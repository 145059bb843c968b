/*
 * Drives the consultation screens under Robolectric: the guide tab opens the consultation list, a
 * row opens its detail, and the new-question form takes a consult type picked on a ConsultType
 * screen that loads from the server. Screens are chained with next, and closed with returnTo,
 * which is given the launch Intent saved from CommunitySteps.started right after each launch.
 * After a submit, the tests read newest() from the server's consults array to check the
 * receive_id, subtype and user sent. An account with no consults and no community checks that the
 * type is required and the recipient falls back.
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
import static com.belmevio.activity.CommunitySteps.returnTo;
import static com.belmevio.activity.CommunitySteps.shown;
import static com.belmevio.activity.CommunitySteps.tap;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import stubs.server.CommunityApi;

/** Consultations: list, open with the answer, ask with a type from findParameter. */
@RunWith(RobolectricTestRunner.class)
public class ConsultJobsTest {

    @Before
    public void setUp() {
        // Each test adds consults and then counts rows, so the server is reset before every test.
        TestSupport.freshServer();
    }

    /**
     * Opens the guide tab for the given account, taps the advisory menu item and returns the
     * consultation list that the tap launched.
     */
    private static GuideConsultActivity consultations(String account) {
        ILookGuideActivity tab = guideTab(account);
        click(tab.getWindow().getDecorView(), R.id.index_menu_advisory);
        return next(tab, GuideConsultActivity.class);
    }

    /** Opens the new-question form from the list. */
    private static GuideConsultAddActivity ask(GuideConsultActivity list) {
        click(list.getWindow().getDecorView(), R.id.list_view_but);
        return next(list, GuideConsultAddActivity.class);
    }

    /**
     * Fills the title, info and explanation fields; the explanation is what the list later shows
     * after the 问: prefix.
     */
    private static void fill(View root) {
        type(root, R.id.consult_title, "宠物登记");
        type(root, R.id.consult_info, "养狗");
        type(root, R.id.consult_explain, "小区养狗需要去哪里登记？");
    }

    /**
     * Reads element 0 of the server's consults array; the tests expect a new submission to sit at
     * the front.
     */
    private static JsonObject newest() {
        return CommunityApi.data().getAsJsonArray("consults").get(0).getAsJsonObject();
    }

    @Test
    public void myConsultationsAreListedAndOpenWithTheAnswer() {
        GuideConsultActivity list = consultations("zhangsan");
        // The account has two stored consults; waiting for both rows keeps cell reads from running
        // on an empty adapter.
        waitForRows(list, 2);
        assertEquals("我的咨询", text(list.getWindow().getDecorView(), R.id.tv_above_title));
        assertEquals("问:请问业主办理停车证需要哪些材料？", cell(list, 0, R.id.consult_ask));
        assertEquals("答:携带行驶证、房产证复印件到物业中心办理。", cell(list, 0, R.id.consult_answer));
        // The second consult has no answer yet, so its cell holds only the 答: prefix.
        assertEquals("答:", cell(list, 1, R.id.consult_answer));

        tap(list, 0);
        // The detail screen shows the title, the answer and the replier's account, each after its
        // own label.
        View root = next(list, GuideConsultNewsActivity.class).getWindow().getDecorView();
        assertEquals("标题：如何办理停车证？", text(root, R.id.consult_news_title));
        assertEquals("内容：携带行驶证、房产证复印件到物业中心办理。", text(root, R.id.consult_answer_info));
        assertEquals("回复人：wuye01", text(root, R.id.consult_answer_man));
    }

    @Test
    public void aQuestionToTheCommunityWithAServerTypeIsStoredAndListed() {
        GuideConsultActivity list = consultations("zhangsan");
        waitForRows(list, 2);
        GuideConsultAddActivity add = ask(list);
        // The form's launch Intent is saved now because CommunitySteps.started is overwritten when
        // the type picker is launched, and returnTo needs this Intent at the end.
        Intent asked = CommunitySteps.started;
        View root = add.getWindow().getDecorView();
        // radio1, the community recipient, is visible only because this account has a community;
        // choosing it is what gives receive_id 1 below.
        assertTrue(shown(add, R.id.radio1));
        click(root, R.id.radio1);

        click(root, R.id.consult_type_but);
        ConsultType types = next(add, ConsultType.class);
        Intent picked = CommunitySteps.started;
        ListView rows = types.findViewById(R.id.listView1);
        // The picker fills its three types from the server, so the test waits for an adapter
        // holding all three before it reads or clicks.
        waitFor("the consult types", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        assertEquals("社区事务", rows.getAdapter().getItem(1));
        // Position 1 is 社区事务 and is stored as subtype 2; in the next test position 2 is stored as
        // subtype 3.
        rows.performItemClick(null, 1, 0);
        // Delivers the picker's result to the form, whose type button then shows the chosen label.
        returnTo(add, picked, types);
        assertEquals("社区事务", text(root, R.id.consult_type_but));

        fill(root);
        click(root, R.id.list_view_but);
        waitForToast("咨询已提交");
        // Closing the form reloads the list, which now has three rows with the new question first.
        returnTo(list, asked, add);
        waitForRows(list, 3);
        assertEquals("问:小区养狗需要去哪里登记？", cell(list, 0, R.id.consult_ask));
        JsonObject o = newest();
        assertEquals("1", o.get("receive_id").getAsString());
        assertEquals("2", o.get("subtype").getAsString());
        assertEquals("consult", o.get("type").getAsString());
        // createuserid is the account's user id, sent along with the community recipient and the
        // consult type.
        assertEquals("1001", o.get("createuserid").getAsString());
    }

    @Test
    public void theTypeIsRequiredAndANonResidentAsksThePlatform() {
        GuideConsultActivity list = consultations("lisi");
        // This account has no consults, so the list shows the no-data toast instead of rows.
        waitForToast("暂无数据");
        GuideConsultAddActivity add = ask(list);
        View root = add.getWindow().getDecorView();
        fill(root);
        click(root, R.id.list_view_but);
        waitForToast("输入的内容不能为空！");
        // Without a type the submit is refused and the form stays open.
        assertFalse(add.isFinishing());

        // 社区物管 is hidden without a community; should it still get checked, the user is put back on 平台运营商.
        assertFalse(shown(add, R.id.radio1));
        ((RadioButton) add.findViewById(R.id.radio1)).setChecked(true);
        waitForToast("您不是居民，不能选择此对象！");
        assertTrue(((RadioButton) add.findViewById(R.id.radio0)).isChecked());
        assertFalse(((RadioButton) add.findViewById(R.id.radio1)).isChecked());

        click(root, R.id.consult_type_but);
        ConsultType types = next(add, ConsultType.class);
        Intent picked = CommunitySteps.started;
        ListView rows = types.findViewById(R.id.listView1);
        waitFor("the consult types", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        // Position 2 is the third type and is stored as subtype 3.
        rows.performItemClick(null, 2, 0);
        returnTo(add, picked, types);
        click(root, R.id.list_view_but);
        waitForToast("咨询已提交");
        // Once a type is set the submit succeeds and the form finishes itself.
        assertTrue(add.isFinishing());
        assertEquals("0", newest().get("receive_id").getAsString());
        // With no community the recipient is the platform, receive_id 0, and communityid is sent
        // as an empty string.
        assertEquals("", newest().get("communityid").getAsString());
        assertEquals("3", newest().get("subtype").getAsString());
    }

    @Test
    public void aRejectedQuestionCanBeSentAgainToTheShownRecipient() {
        GuideConsultActivity list = consultations("zhangsan");
        waitForRows(list, 2);
        GuideConsultAddActivity add = ask(list);
        View root = add.getWindow().getDecorView();
        // radio0, the platform recipient, is checked by default even when the account belongs to a
        // community.
        assertTrue(((RadioButton) add.findViewById(R.id.radio0)).isChecked());

        click(root, R.id.consult_type_but);
        ConsultType types = next(add, ConsultType.class);
        Intent picked = CommunitySteps.started;
        ListView rows = types.findViewById(R.id.listView1);
        waitFor("the consult types", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        rows.performItemClick(null, 1, 0);
        returnTo(add, picked, types);
        fill(root);
        // A title holding only a space is refused with its own title-and-content toast rather than
        // the empty-input one.
        type(root, R.id.consult_title, " ");
        click(root, R.id.list_view_but);
        waitForToast("标题和内容不能为空");
        // The submit button stays enabled after that refusal, so the same form can be sent again.
        assertTrue(add.findViewById(R.id.list_view_but).isEnabled());

        type(root, R.id.consult_title, "宠物登记");
        click(root, R.id.list_view_but);
        waitForToast("咨询已提交");
        // The resend goes to the recipient still checked, radio0, so receive_id is 0 although the
        // account has a community.
        assertEquals("0", newest().get("receive_id").getAsString());
    }
}
