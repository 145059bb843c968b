/*
 * Drives the profile screen and its edit flows under Robolectric, checking each change on screen
 * and in the account's stored fields, which field() reads back. profile() opens the profile from
 * the hub and waits until the account name is filled in, which marks the asynchronous load as
 * done. Single-field edits go through PersonalInfoChange, whose layout varies by entry: a code row
 * appears for the mobile number and an old-password field for the password. Dialog choices,
 * gallery and crop results, and permission callbacks are driven by hand through Robolectric
 * shadows. returnTo delivers a child screen's result, and the profile then reloads.
 */
package com.belmevio.activity;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.activity.CommunitySteps.chooseDate;
import static com.belmevio.activity.CommunitySteps.field;
import static com.belmevio.activity.CommunitySteps.open;
import static com.belmevio.activity.CommunitySteps.personalHub;
import static com.belmevio.activity.CommunitySteps.pickFromGallery;
import static com.belmevio.activity.CommunitySteps.returnTo;
import static com.belmevio.activity.CommunitySteps.root;
import static com.belmevio.activity.CommunitySteps.shown;
import static com.belmevio.activity.CommunitySteps.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.belmevio.R;
import com.belmevio.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;

import stubs.server.CommunityApi;

/** Personal centre: my profile, one field, the password and the mobile number, the member centre. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    @Before
    public void setUp() {
        // Every test changes stored account fields, so the server data is rebuilt before each one.
        TestSupport.freshServer();
    }

    /**
     * Waits on the account text because the profile fills in after opening. Once the text matches,
     * the other fields can be asserted directly.
     */
    private static PersonalInfoActivity profile(String account) {
        PersonalInfoActivity info = open(personalHub(account), R.id.personal_management_news, PersonalInfoActivity.class);
        waitFor("the profile", () -> account.equals(text(root(info), R.id.persnal_info_account)));
        return info;
    }

    // ---- jobs ----

    @Test
    public void myProfileIsShownAndSexBirthdayAndHeadImageAreChanged() throws IOException {
        PersonalInfoActivity info = profile("zhangsan");
        View root = root(info);
        assertEquals("个人信息", text(root, R.id.tv_above_title));
        assertEquals("张三", text(root, R.id.persnal_info_tureName));
        assertEquals("110105198503120011", text(root, R.id.persnal_info_id));
        assertEquals("6222020200112233", text(root, R.id.persnal_info_card));
        assertEquals("1985-3-12", text(root, R.id.persnal_info_birthday));
        assertEquals("男", text(root, R.id.persnal_info_Sex));
        assertEquals("13800000001", text(root, R.id.persnal_info_phone));
        assertEquals("zhangsan@mail.example", text(root, R.id.persnal_info_mail));
        assertEquals("10001", text(root, R.id.persnal_info_QQ));
        assertEquals("北京市朝阳区阳光路1号1号楼101室", text(root, R.id.persnal_info_address));
        assertEquals("阳光花园", text(root, R.id.persnal_info_nowCommunity));

        // The sex picker is a list dialog. Item 2 stores the code 2, and the screen shows the
        // matching label rather than the code.
        click(root, R.id.persnal_info_SexR);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitForToast("修改成功");
        assertEquals("女", text(root, R.id.persnal_info_Sex));
        assertEquals("2", field("zhangsan", "sex"));

        click(root, R.id.persnal_info_birthdayR);
        // The month argument is zero-based: month 4 becomes 5 in the stored 1986-5-20, with no
        // zero padding.
        chooseDate(1986, 4, 20);
        waitFor("the birthday stored", () -> "1986-5-20".equals(field("zhangsan", "birthday")));
        assertEquals("1986-5-20", text(root, R.id.persnal_info_birthday));

        // Picking from the gallery makes the screen start a crop intent on the picked content URI.
        // The test answers it with an 80×80 bitmap in the data extra, which the screen uploads as
        // the new head image.
        click(root, R.id.persnal_info_headR);
        pickFromGallery(info, "head.png");
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://gallery/head.png", crop.getDataString());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
        waitForToast("获取个人信息成功");
        // The head image field must now hold a non-empty upload key whose stored bytes are not
        // empty.
        String head = field("zhangsan", "headimg");
        assertNotEquals("", head);
        assertTrue(CommunityApi.uploads().get(head).length > 0);

        // The camera path runs with external storage reported as mounted. Choosing item 0 requests
        // the camera permission instead of launching the camera straight away.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(root, R.id.persnal_info_headR);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertNotNull("the camera waits for its permission", shadowOf(info).getLastRequestedPermission());
        assertEquals(Manifest.permission.CAMERA, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        // Earlier started intents are cleared so that the next one read is the intent launched by
        // the permission callback.
        shadowOf(info).clearNextStartedActivities();
        shadowOf(TestSupport.app()).grantPermissions(Manifest.permission.CAMERA);
        // The permission callback is invoked by hand with request code 3. Once the permission is
        // granted, the screen launches the image capture intent.
        info.onRequestPermissionsResult(3, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).getNextStartedActivity().getAction());
    }

    @Test
    public void oneFieldAndTheMobileWithItsSmsCodeAreChanged() {
        PersonalInfoActivity info = profile("zhangsan");
        // The QQ entry opens the shared change screen, titled for that field and filled with its
        // current value. The verification code row stays hidden for plain fields.
        PersonalInfoChange qq = open(info, R.id.persnal_info_QQR, PersonalInfoChange.class);
        Intent toQq = started;
        assertEquals("修改QQ", text(root(qq), R.id.tv_above_title));
        assertEquals("10001", text(root(qq), R.id.personal_change_text));
        assertFalse(shown(qq, R.id.code_RelativeLayout));
        type(root(qq), R.id.personal_change_text, "20002");
        click(root(qq), R.id.personal_change_but);
        waitForToast("修改成功");
        // The form's result goes back to the profile, which reloads, so the new value is polled
        // for.
        returnTo(info, toQq, qq);
        waitFor("the profile again", () -> "20002".equals(text(root(info), R.id.persnal_info_QQ)));
        assertEquals("20002", field("zhangsan", "qq"));

        PersonalInfoChange mobile = open(info, R.id.persnal_info_phoneR, PersonalInfoChange.class);
        Intent toMobile = started;
        View form = root(mobile);
        // The mobile entry shows the code row. Sending a code first checks that the number has 11
        // digits, so the 7-digit number gets a toast.
        assertTrue(shown(mobile, R.id.code_RelativeLayout));
        type(form, R.id.personal_change_text, "1390000");
        click(form, R.id.need_code);
        waitForToast("请输入11位数的手机号码！");
        type(form, R.id.personal_change_text, "13900000009");
        // Submitting a valid number without a code is refused before any server check.
        click(form, R.id.personal_change_but);
        waitForToast("验证码不能为空！");
        click(form, R.id.need_code);
        waitForToast("验证码已发送");
        // The server's issued code is read from its vcodes map, keyed by number. The wrong code
        // keeps the first five characters and replaces the last one: an ending 0 becomes 1 and any
        // other ending becomes 0, so it never matches.
        String code = CommunityApi.data().getAsJsonObject("vcodes").get("13900000009").getAsString();
        type(form, R.id.verification_code, code.endsWith("0") ? code.substring(0, 5) + "1" : code.substring(0, 5) + "0");
        click(form, R.id.personal_change_but);
        waitForToast("验证码不正确！");
        // A rejected code leaves the stored mobile number unchanged.
        assertEquals("13800000001", field("zhangsan", "mobile"));
        type(form, R.id.verification_code, code);
        click(form, R.id.personal_change_but);
        waitForToast("修改成功");
        returnTo(info, toMobile, mobile);
        waitFor("the new mobile", () -> "13900000009".equals(text(root(info), R.id.persnal_info_phone)));
    }

    @Test
    public void thePasswordNeedsTheOldOneAndTheNewOneTwice() {
        PersonalInfoChange pwd = open(profile("lisi"), R.id.persnal_info_pwdR, PersonalInfoChange.class);
        View form = root(pwd);
        assertEquals("修改密码", text(form, R.id.tv_above_title));
        // The password entry shows an extra old-password field.
        assertTrue(shown(pwd, R.id.personal_change_oldpwd));
        // Checks run in order. A missing old password is refused first, then a mismatch between
        // the new password and its repeat, and only after that is the old password compared by the
        // server.
        type(form, R.id.personal_change_text, "654321");
        type(form, R.id.personal_change_pwd, "654321");
        click(form, R.id.personal_change_but);
        waitForToast("密码不能为空!");
        type(form, R.id.personal_change_oldpwd, "111111");
        type(form, R.id.personal_change_pwd, "654320");
        click(form, R.id.personal_change_but);
        waitForToast("两次输入密码不相同!");
        type(form, R.id.personal_change_pwd, "654321");
        click(form, R.id.personal_change_but);
        waitForToast("原密码错误");
        // A wrong old password keeps the form open, and success closes it.
        assertFalse(pwd.isFinishing());
        type(form, R.id.personal_change_oldpwd, "123456");
        click(form, R.id.personal_change_but);
        waitForToast("修改成功");
        assertTrue(pwd.isFinishing());
        assertEquals("654321", field("lisi", "password"));
        // The account then signs in with the new password.
        CommunitySteps.loginAs("lisi", "654321");
    }

    @Test
    public void theMemberCentreShowsMeAndOpensItsEntries() {
        PersonalManagementActivity hub = personalHub("zhangsan");
        PersonalMemberActivity member = open(hub, R.id.personal_management_member, PersonalMemberActivity.class);
        assertEquals("会员中心", text(root(member), R.id.tv_above_title));
        assertEquals("zhangsan", text(root(member), R.id.persnal_member_account));
        assertFalse(shown(member, R.id.persnal_member_mark));
        // The account name shows at once, and the rest of the profile loads afterwards, reporting
        // success with a toast.
        waitForToast("获取个人信息成功");

        int[] entries = {R.id.persnal_member_goodsR, R.id.persnal_member_evaluateR, R.id.persnal_member_shoppingR,
            R.id.persnal_member_Receiving_addressR};
        String[] screens = {PersonalGoodsActivity.class.getName(), PersonalEvaluateActivity.class.getName(),
            ShoppingCarActivity.class.getName(), SelectHaveGoodsAddress.class.getName()};
        String[] opened = new String[4];
        // Each entry is clicked in turn and the intent it starts is taken, so opened[i] records
        // the screen for entries[i]. Comparing the arrays checks all four targets at once.
        for (int i = 0; i < entries.length; i++) {
            click(root(member), entries[i]);
            // started is reassigned on each pass, so after the loop it holds the address-selection
            // intent, whose extras are checked last.
            started = shadowOf(member).getNextStartedActivity();
            opened[i] = started.getComponent().getClassName();
        }
        assertArrayEquals(screens, opened);
        assertEquals("1001", started.getStringExtra("thisUserid"));
        assertEquals("2", started.getStringExtra("doType"));
    }
}
