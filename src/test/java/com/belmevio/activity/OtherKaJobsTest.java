/*
 * Exercises the sub-card screens opened from the personal hub: the list of cards linked to the
 * resident's own card, one card's detail page, and the form that links another member's card. The
 * form takes an account and an identity number. Its checks are run one after another on the same
 * open screen, each change of input leading to the next error toast, before a valid pair is saved.
 * Saved links are read from the server's otherKa array. The list is brought up to date by passing
 * the form's result back to it by hand.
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
import static com.belmevio.activity.CommunitySteps.lines;
import static com.belmevio.activity.CommunitySteps.list;
import static com.belmevio.activity.CommunitySteps.open;
import static com.belmevio.activity.CommunitySteps.personalHub;
import static com.belmevio.activity.CommunitySteps.pull;
import static com.belmevio.activity.CommunitySteps.refused;
import static com.belmevio.activity.CommunitySteps.tapRow;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubs.server.CommunityApi;

/** My sub-cards (我的副卡): the list, one card's details, and linking another member's card. */
@RunWith(RobolectricTestRunner.class)
public class OtherKaJobsTest {

    @Before
    public void setUp() {
        TestSupport.freshServer();
        TestSupport.setNetwork(true);
    }

    /**
     * Counts otherKa entries whose uid matches, so a test can show that refused links added
     * nothing.
     */
    private static int linkedCards(String uid) {
        int n = 0;
        for (JsonElement e : CommunityApi.data().getAsJsonArray("otherKa")) {
            n += uid.equals(e.getAsJsonObject().get("uid").getAsString()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void myCardsShowMyNumberAndOpenALinkedCard() {
        MyOtherKaActivity cards = open(personalHub("zhangsan"), R.id.personal_management_myOtherKa, MyOtherKaActivity.class);
        View root = cards.getWindow().getDecorView();
        assertEquals("我的副卡", text(root, R.id.tv_above_title));
        assertEquals("我的卡号:", text(root, R.id.list_balance_text));
        waitForRows(cards, 1);
        // The header shows the account's own card number, apart from the rows of linked cards.
        assertEquals("6222020200112233", text(root, R.id.list_balance));
        assertEquals("名称：赵六", column(cards, R.id.name).get(0));
        assertEquals("账号：zhaoliu", column(cards, R.id.account).get(0));
        assertEquals("卡号：6222020200117788", column(cards, R.id.ka).get(0));

        tapRow(cards, 0);
        CommonalityNewsPage card = follow(cards, CommonalityNewsPage.class);
        // The detail page lists six lines; the link time is stored in milliseconds and the
        // expected text is built with date in the same yyyy-MM-dd HH:mm:ss pattern.
        assertEquals(Arrays.asList("名称:赵六", "账号：zhaoliu", "卡号：6222020200117788", "身份证号：110105198205050044",
                "手机号码：13800000004", "关联时间：" + date("1712016000000", "yyyy-MM-dd HH:mm:ss")), lines(card));
    }

    @Test
    public void cardsNeedACommunity() {
        // An account without a community is refused at the hub with the join-community toast.
        refused(personalHub("lisi"), R.id.personal_management_myOtherKa, "请先加入社区");
    }

    @Test
    public void linkingACardNeedsBothFieldsAndTheMembersIdNumber() {
        MyOtherKaActivity cards = open(personalHub("zhangsan"), R.id.personal_management_myOtherKa, MyOtherKaActivity.class);
        waitForRows(cards, 1);
        click(cards.getWindow().getDecorView(), R.id.list_view_but);
        // The launch Intent is peeked, not taken, so follow can still open the form and the same
        // Intent can carry the result back to the list later.
        Intent started = shadowOf(cards).peekNextStartedActivity();
        MyOtherKaAddActivity add = follow(cards, MyOtherKaAddActivity.class);
        View form = add.getWindow().getDecorView();
        assertEquals("新增副卡", text(form, R.id.tv_above_title));

        click(form, R.id.list_view_but);
        waitForToast("输入的内容不能为空！");
        type(form, R.id.complain_title_edit, "wangwu");
        click(form, R.id.list_view_but);
        // An empty form and a form with only the account both give the empty-input toast.
        waitForToast("输入的内容不能为空！");
        type(form, R.id.complain_info_edit, "110105198503120011");
        click(form, R.id.list_view_but);
        // This identity number does not belong to the account typed, so the pair is refused.
        waitForToast("身份证号与账号不符");
        type(form, R.id.complain_title_edit, "nobody");
        click(form, R.id.list_view_but);
        waitForToast("该账号不存在");
        type(form, R.id.complain_title_edit, "zhangsan");
        click(form, R.id.list_view_but);
        // An unknown account and the user's own account are each refused with their own toast.
        waitForToast("不能添加自己的卡");
        type(form, R.id.complain_title_edit, "zhaoliu");
        type(form, R.id.complain_info_edit, "110105198205050044");
        click(form, R.id.list_view_but);
        // A member whose card is already linked is refused too.
        waitForToast("已经添加过该成员的卡");
        assertFalse(add.isFinishing());
        // After every refusal the form is still open and the server still holds only the one
        // existing link for user 1001.
        assertEquals(1, linkedCards("1001"));

        type(form, R.id.complain_title_edit, "wangwu");
        type(form, R.id.complain_info_edit, "110105197811200033");
        click(form, R.id.list_view_but);
        waitForToast("添加成功");
        assertTrue(add.isFinishing());
        // A valid pair is saved, and the form finishes with result code 1.
        assertEquals(1, shadowOf(add).getResultCode());
        JsonObject saved = CommunityApi.data().getAsJsonArray("otherKa").get(0).getAsJsonObject();
        assertEquals("1001", saved.get("uid").getAsString());
        assertEquals("1003", saved.get("otherid").getAsString());
        // The new link is at the front of otherKa and ties the user's id, the member's id and the
        // user's community.
        assertEquals("1", saved.get("communityid").getAsString());

        // The form's result is passed to the list by hand with the peeked Intent, which makes the
        // list reload.
        shadowOf(cards).receiveResult(started, 1, shadowOf(add).getResultIntent());
        // The new card is listed before the one linked earlier.
        waitFor("the new card", () -> column(cards, R.id.name).equals(Arrays.asList("名称：王五", "名称：赵六")));
        // The list has no pages: pulling up loads it again instead of adding it twice.
        ShadowToast.reset();
        // ShadowToast was reset just before, so the wait sees this pull's toast, and the count
        // must stay at two.
        pull(cards, false);
        waitForToast("加载成功");
        assertEquals(2, list(cards).getAdapter().getCount());
    }
}
