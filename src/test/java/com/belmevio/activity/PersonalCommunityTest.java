/*
 * Drives the personal-centre community and power-generation screens under Robolectric and checks
 * both what the screens show and what the server data holds afterwards. Each test opens a screen
 * from the personal hub, waits for its rows, taps rows or buttons, and follows the next started
 * screen through the CommunitySteps helpers, whose static started field holds the last launched
 * intent. applyForFirstHouse walks the two-level drill-down of buildings and then houses and
 * confirms the join dialog. generating opens the record list for the account that owns records.
 * Edits made on child screens appear on the list only after returnTo hands each child's result
 * back, innermost screen first.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.PNG;
import static com.belmevio.activity.CommunitySteps.cell;
import static com.belmevio.activity.CommunitySteps.line;
import static com.belmevio.activity.CommunitySteps.next;
import static com.belmevio.activity.CommunitySteps.open;
import static com.belmevio.activity.CommunitySteps.personalHub;
import static com.belmevio.activity.CommunitySteps.pickFromGallery;
import static com.belmevio.activity.CommunitySteps.returnTo;
import static com.belmevio.activity.CommunitySteps.root;
import static com.belmevio.activity.CommunitySteps.rowCount;
import static com.belmevio.activity.CommunitySteps.shown;
import static com.belmevio.activity.CommunitySteps.started;
import static com.belmevio.activity.CommunitySteps.stored;
import static com.belmevio.activity.CommunitySteps.tap;
import static com.belmevio.activity.CommunitySteps.waitForRows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

import stubs.server.CommunityApi;

/** Personal centre: joining a community, my power generation records (list, add with photos, open, change). */
@RunWith(RobolectricTestRunner.class)
public class PersonalCommunityTest {

    @Before
    public void setUp() {
        // Every test changes the server data (members, generating records, uploads), so it is
        // rebuilt before each one and no test depends on the order they run in.
        TestSupport.freshServer();
    }

    /** Drills from the community list into a community and down its first rows to a house, then applies. */
    private static PersonalCommunitAddyActivity applyForFirstHouse(PersonalCommunityActivity communities, int row) {
        // Tapping a community row starts the drill-down screen, and next() picks up that started
        // screen. Later taps reload the same instance in place rather than starting another
        // screen, so one reference serves every level.
        tap(communities, row);
        PersonalCommunitAddyActivity houses = next(communities, PersonalCommunitAddyActivity.class);
        // Rows are labelled with their type, so this assertion confirms the building level before
        // going deeper.
        waitFor("the buildings", () -> rowCount(houses) > 0);
        assertEquals("类型:楼盘", cell(houses, 0, R.id.community_name));
        tap(houses, 0);
        // Rows are already present from the building level, so it is the type assertion after this
        // wait that shows the list now holds houses.
        waitFor("the houses", () -> rowCount(houses) > 0);
        assertEquals("类型:房屋", cell(houses, 0, R.id.community_name));
        tap(houses, 0);
        // Tapping a house row does not apply at once. It raises a confirmation dialog, and only
        // its positive button sends the application.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否申请加入本社区?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The outcome toast is left to the caller because it differs between a first application
        // and a repeated one.
        return houses;
    }

    @Test
    public void aUserWithoutACommunityAppliesForAHouse() {
        // This account has no community yet, so the list offers communities to join.
        PersonalCommunityActivity communities = open(personalHub("lisi"), R.id.personal_management_community,
                PersonalCommunityActivity.class);
        waitForRows(communities, 3);
        assertEquals("社区列表", text(root(communities), R.id.tv_above_title));
        assertEquals("名称:阳光花园", cell(communities, 0, R.id.community_name));
        assertEquals("地址:北京市朝阳区阳光路1号", cell(communities, 0, R.id.community_address));
        assertEquals("是否认证:是", cell(communities, 0, R.id.community_attestation));
        // Row 2 is the community entered below, and its attestation shows the application-pending
        // value.
        assertEquals("是否认证:申请中", cell(communities, 2, R.id.community_attestation));

        PersonalCommunitAddyActivity houses = applyForFirstHouse(communities, 2);
        // The drill-down intent carries the chosen community's id. Row 2 maps to id 3, which
        // matches the communityid stored below.
        assertEquals("3", started.getStringExtra("id"));
        // After confirming, row 0 still shows the house, with its area in the attestation cell.
        assertEquals("面积（㎡）:75", cell(houses, 0, R.id.community_attestation));
        waitForToast("申请已提交，请等待审核");
        // A successful application closes the drill-down screen.
        assertTrue(houses.isFinishing());
        // The new member row is looked up by the applicant's user id. House 302 is the one reached
        // by tapping row 0 at both levels, and state 1 is what the application stores.
        JsonObject member = stored("members", "userid", "1002");
        assertEquals("302", member.get("houseid").getAsString());
        assertEquals("3", member.get("communityid").getAsString());
        assertEquals("1", member.get("state").getAsString());
    }

    @Test
    public void aHouseIsAppliedForOnceAndALevelWithNothingBelowSaysSo() {
        // A copy of entry 301 with a new id and name adds a second entry at the building level, as
        // the two-row wait below confirms, and it has nothing beneath it.
        JsonObject empty = stored("houses", "id", "301").deepCopy();
        empty.addProperty("id", "303");
        empty.addProperty("name", "2号楼");
        CommunityApi.data().getAsJsonArray("houses").add(empty);
        PersonalCommunityActivity communities = open(personalHub("lisi"), R.id.personal_management_community,
                PersonalCommunityActivity.class);
        waitForRows(communities, 3);
        applyForFirstHouse(communities, 2);
        waitForToast("申请已提交，请等待审核");
        // The second application for the same house reaches the same dialog, but the server
        // refuses it as already applied, so the screen stays open.
        PersonalCommunitAddyActivity again = applyForFirstHouse(communities, 2);
        waitForToast("您已经申请过该房屋");
        assertFalse(again.isFinishing());

        // Entering community row 2 again opens a fresh drill-down, and its row 1 is the copied
        // building.
        tap(communities, 2);
        PersonalCommunitAddyActivity houses = next(communities, PersonalCommunitAddyActivity.class);
        waitForRows(houses, 2);
        tap(houses, 1);
        // A level with nothing below it shows a toast and empties the list instead of advancing.
        waitForToast("没有下级数据，不能加入");
        assertEquals(0, rowCount(houses));
    }

    /**
     * Opens the record list for the account that owns generating records and waits for its two
     * fixture rows, so each test starts from a loaded list.
     */
    private static PersonalGeneratingActivity generating() {
        PersonalGeneratingActivity list = open(personalHub("zhangsan"), R.id.personal_management_generating,
                PersonalGeneratingActivity.class);
        waitForRows(list, 2);
        return list;
    }

    @Test
    public void myGeneratingRecordsAreListedAndOneIsAddedWithTwoPhotos() throws IOException {
        PersonalGeneratingActivity list = generating();
        assertEquals("我的发电", text(root(list), R.id.tv_above_title));
        assertEquals("社区名称:阳光花园", cell(list, 0, R.id.payment_generating_cname));
        assertEquals("发电量:12.5kcal", cell(list, 0, R.id.payment_generating_sum));
        assertEquals("状态:退回", cell(list, 0, R.id.payment_generating_type));
        assertEquals("审核人:wuye01", cell(list, 0, R.id.payment_generating_appname));
        assertEquals("状态:通过", cell(list, 1, R.id.payment_generating_type));

        // The list's button starts the add form. Its intent is kept so that returnTo can later
        // deliver the form's result to the list.
        PersonalGeneratingAddActivity add = open(list, R.id.list_view_but, PersonalGeneratingAddActivity.class);
        Intent toAdd = started;
        assertEquals("新增发电", text(root(add), R.id.tv_above_title));
        // Validation runs in order: an empty amount is refused first, then a missing photo. Each
        // check shows a toast and submits nothing.
        click(root(add), R.id.list_view_but);
        assertEquals("发电量不能为空！", ShadowToast.getTextOfLatestToast());
        type(root(add), R.id.repairs_title, "20");
        click(root(add), R.id.list_view_but);
        assertEquals("图片不能为空！", ShadowToast.getTextOfLatestToast());
        LinearLayout previews = add.findViewById(R.id.linearlayout_img);
        // The preview strip may already have children, so the count is compared relative to its
        // starting size.
        int before = previews.getChildCount();
        // Each photo needs its own tap on the add button, followed by a gallery result.
        for (String name : new String[] {"panel1.png", "panel2.png"}) {
            click(root(add), R.id.img_add);
            pickFromGallery(add, name);
        }
        assertEquals(before + 2, previews.getChildCount());
        // A third tap is refused with a toast once two photos are chosen.
        click(root(add), R.id.img_add);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());

        click(root(add), R.id.list_view_but);
        waitForToast("提交成功，请等待审核");
        returnTo(list, toAdd, add);
        // Row 0 is polled because the list reloads asynchronously after the form returns. The
        // amount 20 is shown without decimals.
        waitFor("the new record", () -> "发电量:20kcal".equals(cell(list, 0, R.id.payment_generating_sum)));
        assertEquals("状态:提交", cell(list, 0, R.id.payment_generating_type));
        // The new record gets id 3, after the two fixture records, and belongs to community 1.
        // Both stored image paths are keys in the upload store, and the bytes under each must
        // equal the PNG given to the gallery picker.
        JsonObject o = stored("generatings", "id", "3");
        assertEquals("1", o.get("community_id").getAsString());
        assertArrayEquals(PNG, CommunityApi.uploads().get(o.get("imgurl1").getAsString()));
        assertArrayEquals(PNG, CommunityApi.uploads().get(o.get("imgurl2").getAsString()));
    }

    @Test
    public void aReturnedRecordShowsItsPhotosAndIsChanged() {
        PersonalGeneratingActivity list = generating();
        tap(list, 1);
        PersonalGeneratingUpdateActivity passed = next(list, PersonalGeneratingUpdateActivity.class);
        assertEquals("状态：通过", line(passed, 3));
        assertFalse(shown(passed, R.id.personal_change_but));

        // Row 0 is the returned record, and the rest of the test edits it.
        tap(list, 0);
        PersonalGeneratingUpdateActivity detail = next(list, PersonalGeneratingUpdateActivity.class);
        Intent toDetail = started;
        assertEquals("详情", text(root(detail), R.id.tv_above_title));
        assertEquals("发电量：12.5kcal", line(detail, 2));
        assertEquals("说明：照片不清晰，请重新上传", line(detail, 6));
        // Tapping the first image opens the photo pager with the record's image paths. The stored
        // relative path ends the first full path.
        ViewPagerActivity photos = open(detail, R.id.ImageVs1, ViewPagerActivity.class);
        ArrayList<String> paths = started.getStringArrayListExtra("paths");
        assertTrue(paths.get(0).endsWith("/upload/generating/1-a.jpg"));
        assertEquals("1/2  图片1", text(root(photos), R.id.view_pager_text));

        assertEquals("修改", text(root(detail), R.id.personal_change_but));
        // The returned record offers the change button, which opens an edit form filled with the
        // current amount.
        PersonalGeneratingUpdatetoActivity change = open(detail, R.id.personal_change_but,
                PersonalGeneratingUpdatetoActivity.class);
        Intent toChange = started;
        assertEquals("12.5", text(root(change), R.id.generating_text));
        // Clearing the amount triggers the same empty-amount check as the add form.
        type(root(change), R.id.generating_text, "");
        click(root(change), R.id.list_view_but);
        assertEquals("发电量不能为空！", ShadowToast.getTextOfLatestToast());
        type(root(change), R.id.generating_text, "13");
        click(root(change), R.id.list_view_but);
        waitForToast("修改成功，请等待审核");
        // Results go back innermost first, from the edit form to the detail and then from the
        // detail to the list, mirroring the launch order.
        returnTo(detail, toChange, change);
        returnTo(list, toDetail, detail);
        // Editing resets the record to the submitted state and clears its reviewer, while its
        // first image path stays as it was.
        waitFor("the changed record", () -> "发电量:13kcal".equals(cell(list, 0, R.id.payment_generating_sum)));
        assertEquals("状态:提交", cell(list, 0, R.id.payment_generating_type));
        assertEquals("审核人:", cell(list, 0, R.id.payment_generating_appname));
        assertEquals("generating/1-a.jpg", stored("generatings", "id", "1").get("imgurl1").getAsString());
    }
}
