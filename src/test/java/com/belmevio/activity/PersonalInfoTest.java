package com.belmevio.activity;

import static com.belmevio.TestSupport.app;
import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import stubs.server.CommunityApi;

/** Personal centre: my profile, one field, the password and the mobile number, the member centre. Its static steps serve the other personal-centre tests. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {

    /** A 1x1 PNG, the image the tests pick from the gallery. */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    /** The intent of the screen last opened with {@link #next}, for handing its result back. */
    static Intent started;

    @Before
    public void setUp() {
        TestSupport.freshServer();
    }

    // ---- steps shared by the personal-centre tests ----

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Logs in and opens the personal hub from the home's head image, as the user does. */
    static PersonalManagementActivity hub(String account) {
        indexActivity home = CommunitySteps.loginAs(account, "123456");
        return open(home, R.id.title_login, PersonalManagementActivity.class);
    }

    /** Taps a view and starts the screen it asked for. */
    static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        click(root(from), id);
        return next(from, expected);
    }

    /** Starts the screen the given one asked for, as the system would, and keeps its intent in {@link #started}. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        started = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started by " + from.getClass().getSimpleName(), started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup().get();
    }

    /** Hands the result of a finished screen back to the one that started it (with {@code intent}). */
    static void returnTo(Activity parent, Intent intent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static ListView list(Activity a) {
        return a.findViewById(R.id.mylist);
    }

    static int rows(Activity a) {
        return list(a).getAdapter().getCount();
    }

    static void waitForRows(Activity a, int n) {
        waitFor(n + " rows", () -> rows(a) == n);
    }

    /** The text of one view of a list row. */
    static String cell(Activity a, int row, int id) {
        ListView l = list(a);
        return ((TextView) l.getAdapter().getView(row, null, l).findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int row) {
        list(a).performItemClick(null, row, 0);
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** One line of a detail page's list (CommonalityNewsPage and the screens made like it). */
    static String line(Activity a, int i) {
        return String.valueOf(((ListView) a.findViewById(R.id.listView1)).getAdapter().getItem(i));
    }

    /** The stored record of the array whose key has the value. */
    static JsonObject stored(String array, String key, String value) {
        for (JsonElement e : CommunityApi.data().getAsJsonArray(array)) {
            if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String field(String account, String key) {
        return stored("users", "account", account).get(key).getAsString();
    }

    /** The phone's gallery: content://gallery/NAME is a PNG the test wrote, its _data column the file's path. */
    public static class Gallery extends ContentProvider {
        static File file(Uri uri) {
            return new File(app().getCacheDir(), uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {file(uri).getPath()});
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a PNG the user has in the gallery and returns its Uri. */
    static Uri galleryImage(String name) throws IOException {
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        Uri uri = Uri.parse("content://gallery/" + name);
        try (FileOutputStream out = new FileOutputStream(Gallery.file(uri))) {
            out.write(PNG);
        }
        return uri;
    }

    /** Chooses "从本地相册选择" in the open chooser and hands the picked image back as the gallery does; returns the picker's intent. */
    static Intent pickFromGallery(Activity a, String name) throws IOException {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("从本地相册选择", shadowOf(chooser).getItems()[1]);
        shadowOf(chooser).clickOnItem(1);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(galleryImage(name)));
        return pick;
    }

    static void chooseDate(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static PersonalInfoActivity profile(String account) {
        PersonalInfoActivity info = open(hub(account), R.id.personal_management_news, PersonalInfoActivity.class);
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

        click(root, R.id.persnal_info_SexR);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitForToast("修改成功");
        assertEquals("女", text(root, R.id.persnal_info_Sex));
        assertEquals("2", field("zhangsan", "sex"));

        click(root, R.id.persnal_info_birthdayR);
        chooseDate(1986, 4, 20);
        waitFor("the birthday stored", () -> "1986-5-20".equals(field("zhangsan", "birthday")));
        assertEquals("1986-5-20", text(root, R.id.persnal_info_birthday));

        click(root, R.id.persnal_info_headR);
        pickFromGallery(info, "head.png");
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("content://gallery/head.png", crop.getDataString());
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)));
        waitForToast("获取个人信息成功");
        String head = field("zhangsan", "headimg");
        assertNotEquals("", head);
        assertTrue(CommunityApi.uploads().get(head).length > 0);
    }

    @Test
    public void oneFieldAndTheMobileWithItsSmsCodeAreChanged() {
        PersonalInfoActivity info = profile("zhangsan");
        PersonalInfoChange qq = open(info, R.id.persnal_info_QQR, PersonalInfoChange.class);
        Intent toQq = started;
        assertEquals("修改QQ", text(root(qq), R.id.tv_above_title));
        assertEquals("10001", text(root(qq), R.id.personal_change_text));
        assertFalse(shown(qq, R.id.code_RelativeLayout));
        type(root(qq), R.id.personal_change_text, "20002");
        click(root(qq), R.id.personal_change_but);
        waitForToast("修改成功");
        returnTo(info, toQq, qq);
        waitFor("the profile again", () -> "20002".equals(text(root(info), R.id.persnal_info_QQ)));
        assertEquals("20002", field("zhangsan", "qq"));

        PersonalInfoChange mobile = open(info, R.id.persnal_info_phoneR, PersonalInfoChange.class);
        Intent toMobile = started;
        View form = root(mobile);
        assertTrue(shown(mobile, R.id.code_RelativeLayout));
        type(form, R.id.personal_change_text, "1390000");
        click(form, R.id.need_code);
        waitForToast("请输入11位数的手机号码！");
        type(form, R.id.personal_change_text, "13900000009");
        click(form, R.id.personal_change_but);
        waitForToast("验证码不能为空！");
        click(form, R.id.need_code);
        waitForToast("验证码已发送");
        String code = CommunityApi.data().getAsJsonObject("vcodes").get("13900000009").getAsString();
        type(form, R.id.verification_code, code.endsWith("0") ? code.substring(0, 5) + "1" : code.substring(0, 5) + "0");
        click(form, R.id.personal_change_but);
        waitForToast("验证码不正确！");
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
        assertTrue(shown(pwd, R.id.personal_change_oldpwd));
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
        assertFalse(pwd.isFinishing());
        type(form, R.id.personal_change_oldpwd, "123456");
        click(form, R.id.personal_change_but);
        waitForToast("修改成功");
        assertTrue(pwd.isFinishing());
        assertEquals("654321", field("lisi", "password"));
        CommunitySteps.loginAs("lisi", "654321");
    }

    @Test
    public void theMemberCentreShowsMeAndOpensItsEntries() {
        PersonalManagementActivity hub = hub("zhangsan");
        PersonalMemberActivity member = open(hub, R.id.personal_management_member, PersonalMemberActivity.class);
        assertEquals("会员中心", text(root(member), R.id.tv_above_title));
        assertEquals("zhangsan", text(root(member), R.id.persnal_member_account));
        assertFalse(shown(member, R.id.persnal_member_mark));
        waitForToast("获取个人信息成功");

        int[] entries = {R.id.persnal_member_goodsR, R.id.persnal_member_evaluateR, R.id.persnal_member_shoppingR,
            R.id.persnal_member_Receiving_addressR};
        String[] screens = {PersonalGoodsActivity.class.getName(), PersonalEvaluateActivity.class.getName(),
            ShoppingCarActivity.class.getName(), SelectHaveGoodsAddress.class.getName()};
        String[] opened = new String[4];
        for (int i = 0; i < entries.length; i++) {
            click(root(member), entries[i]);
            started = shadowOf(member).getNextStartedActivity();
            opened[i] = started.getComponent().getClassName();
        }
        assertArrayEquals(screens, opened);
        assertEquals("1001", started.getStringExtra("thisUserid"));
        assertEquals("2", started.getStringExtra("doType"));
    }
}
