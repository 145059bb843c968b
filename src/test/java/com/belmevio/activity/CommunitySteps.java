package com.belmevio.activity;

import static com.belmevio.TestSupport.app;
import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.follow;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.widget.PullToRefreshView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.server.CommunityApi;

/** Shared steps of the community tests. */
public final class CommunitySteps {

    /** A 1x1 PNG, the image the tests pick from the gallery. */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==", 0);

    /** The intent of the screen last opened with {@link #next} or {@link #open}, for handing its result back. */
    static Intent started;

    private CommunitySteps() {
    }

    /** Logs in through loginActivity as a user does and returns the home (indexActivity) it opens. */
    public static indexActivity loginAs(String account, String password) {
        loginActivity login = Robolectric.buildActivity(loginActivity.class).setup().get();
        View root = login.getWindow().getDecorView();
        type(root, R.id.login_account, account);
        type(root, R.id.login_password, password);
        click(root, R.id.login_but);
        waitFor("the home after login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, indexActivity.class);
    }

    // ---- screens ----

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The home of a guest coming from the intro pages (account null), or of a user logged in through loginActivity. */
    static indexActivity home(String account) {
        if (account != null) {
            return loginAs(account, "123456");
        }
        GuidanceActivity intro = Robolectric.buildActivity(GuidanceActivity.class).setup().get();
        ((ViewPager) intro.findViewById(R.id.vp1)).setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        return open(intro, R.id.toindexbt, indexActivity.class);
    }

    /** The guide tab (看指南), opened from the home of a guest (account null) or of a logged-in user. */
    static ILookGuideActivity guideTab(String account) {
        return open(home(account), R.id.index_home_guide, ILookGuideActivity.class);
    }

    /** The services tab, reached from the home's bottom bar as a user goes. */
    static IFindServiceActivity servicesTab(indexActivity home) {
        return open(home, R.id.aplace_click, IFindServiceActivity.class);
    }

    /** Logs in and opens the personal hub from the home's head image, as the user does. */
    static PersonalManagementActivity personalHub(String account) {
        return open(loginAs(account, "123456"), R.id.title_login, PersonalManagementActivity.class);
    }

    /** Taps a view of a screen and starts the screen it asked for. */
    static <T extends Activity> T open(Activity from, int id, Class<T> expected) {
        click(root(from), id);
        return next(from, expected);
    }

    /** Starts the screen the given one asked for, as the system would, and keeps its intent in {@link #started}. */
    static <T extends Activity> T next(Activity from, Class<T> expected) {
        started = shadowOf(from).peekNextStartedActivity();
        return follow(from, expected);
    }

    /** Hands the result of a finished screen back to the one that started it (with {@code intent}). */
    static void returnTo(Activity parent, Intent intent, Activity child) {
        assertTrue(child.getClass().getSimpleName() + " finished", child.isFinishing());
        shadowOf(parent).receiveResult(intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Hands the result a finished screen set back to the screen that started it, with the intent it was started by. */
    static void returnResult(Activity caller, Activity called) {
        returnTo(caller, called.getIntent(), called);
        TestSupport.settle(0);
    }

    /** Taps a view of a screen that must start nothing, and checks its toast. */
    static void refused(Activity screen, int id, String toast) {
        click(root(screen), id);
        waitForToast(toast);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    // ---- the list (mylist) of a screen ----

    static ListView list(Activity a) {
        return a.findViewById(R.id.mylist);
    }

    static int rowCount(Activity a) {
        return list(a).getAdapter().getCount();
    }

    static void waitForRows(Activity a, int n) {
        waitFor(n + " rows", () -> rowCount(a) == n);
    }

    /** One row, built as the list shows it. */
    static View row(Activity a, int position) {
        return TestSupport.row(list(a), position);
    }

    /** The text of one view of a list row. */
    static String cell(Activity a, int position, int id) {
        return text(row(a, position), id);
    }

    /** The text of one view of every row. */
    static List<String> column(Activity screen, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rowCount(screen); i++) {
            out.add(cell(screen, i, id));
        }
        return out;
    }

    /** The titles (consult_ask) of every row. */
    static List<String> titles(Activity screen) {
        return column(screen, R.id.consult_ask);
    }

    /** Taps a list row (with no row view, as the screens of the personal centre and the complaints take it). */
    static void tap(Activity a, int position) {
        list(a).performItemClick(null, position, 0);
    }

    /** Taps a list row with its row view and lets the screen answer. */
    static void tapRow(Activity screen, int position) {
        list(screen).performItemClick(row(screen, position), position, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Drags the list's pull-to-refresh frame down (refresh) or up (more) as a finger does. */
    static void pull(Activity screen, boolean down) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the last pull's spinner closes after a second
        PullToRefreshView frame = screen.findViewById(R.id.main_pull_refresh_view);
        ListView l = list(screen);
        l.setSelection(down ? 0 : l.getAdapter().getCount() - 1);
        ShadowLooper.idleMainLooper();
        long t = SystemClock.uptimeMillis();
        float y = 300;
        float to = down ? y + 400 : y - 400;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (y + to) / 2, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, to, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, to, 0));
        ShadowLooper.idleMainLooper();
    }

    // ---- the lines (listView1) of a detail page ----

    /** One line of a detail page's list (CommonalityNewsPage and the screens made like it). */
    static String line(Activity a, int i) {
        return String.valueOf(((ListView) a.findViewById(R.id.listView1)).getAdapter().getItem(i));
    }

    /** Every line of a detail page's list. */
    static List<String> lines(Activity screen) {
        ListView l = screen.findViewById(R.id.listView1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < l.getAdapter().getCount(); i++) {
            out.add(line(screen, i));
        }
        return out;
    }

    // ---- any list (AdapterView), as the community shop uses them ----

    static int count(AdapterView<?> list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The text of every TextView of a row, joined by "|". */
    static String rowText(AdapterView<?> list, int position) {
        View view = TestSupport.row(list, position);
        Object item = list.getAdapter().getItem(position);
        if (item instanceof String) {
            return (String) item;
        }
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return String.join("|", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(list); i++) {
            out.add(rowText(list, i));
        }
        return out;
    }

    /** Taps a list row as the user does. */
    static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(TestSupport.row(list, position), position, position);
        TestSupport.settle(0);
    }

    static int indexOf(AdapterView<?> list, String text) {
        for (int i = 0; i < count(list); i++) {
            if (rowText(list, i).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    // ---- the community shop ----

    /** The community shop grid, as a logged-in user reaches it: personal page, then 去购物. */
    static CommunityShoppingActivity shop(String account) {
        PersonalManagementActivity personal = personalHub(account);
        click(root(personal), R.id.ativity_click);
        CommunityShoppingActivity shop = follow(personal, CommunityShoppingActivity.class);
        waitFor("the goods", () -> count(grid(shop)) > 0);
        return shop;
    }

    static GridView grid(Activity shop) {
        return shop.findViewById(R.id.shopping_gridview);
    }

    /** The goods names in a shop grid. */
    static List<String> names(Activity shop) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < count(grid(shop)); i++) {
            out.add(text(TestSupport.row(grid(shop), i), R.id.shopping_name));
        }
        return out;
    }

    /** Opens a goods item from a shop grid by tapping its picture. */
    static ShoppingNewsActivity openGoods(Activity shop, String name) {
        int at = names(shop).indexOf(name);
        assertTrue(name + " in " + names(shop), at >= 0);
        TestSupport.row(grid(shop), at).findViewById(R.id.shopping_img).performClick();
        return follow(shop, ShoppingNewsActivity.class);
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("a confirm dialog", dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle(0);
    }

    /** The user's cart as "goodsId x count" lines, from the server's store. */
    static List<String> storedCart(String userid) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : CommunityApi.data().getAsJsonArray("cart")) {
            JsonObject c = e.getAsJsonObject();
            if (userid.equals(c.get("userId").getAsString())) {
                out.add(c.get("goodsId").getAsString() + "x" + c.get("goodsNumber").getAsString());
            }
        }
        out.sort(null);
        return out;
    }

    // ---- the stand-in server's store ----

    /** The stored record of the array whose key has the value (records without the key are passed over). */
    static JsonObject stored(String array, String key, String value) {
        for (JsonElement e : CommunityApi.data().getAsJsonArray(array)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && value.equals(v.getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** One stored field of a user. */
    static String field(String account, String key) {
        return stored("users", "account", account).get(key).getAsString();
    }

    static String date(String millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(millis)));
    }

    // ---- the phone's pickers ----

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
}
