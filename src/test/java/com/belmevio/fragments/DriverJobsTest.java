/*
 * Drives the chicken driver's screens end to end under Robolectric against a stub server whose
 * JSON store, ShopApi.data(), the tests seed and read directly. setUp resets that store, turns the
 * network on and logs in, so each test starts on the dashboard with the same seed data. Tests
 * reach screens through ShopSteps' card and drawer helpers, type into fields, and then check both
 * what the views show and which chalan lines the stub stored. Offline cases switch the network off
 * and check the local DBHandler tables that hold chalans until a later sync. Many results arrive
 * asynchronously, so assertions wait with waitFor or waitForToast instead of reading at once.
 */
package com.belmevio.fragments;

import static com.belmevio.TestSupport.answer;
import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.loginAs;
import static com.belmevio.TestSupport.recreatedWhileWaiting;
import static com.belmevio.TestSupport.row;
import static com.belmevio.TestSupport.setNetwork;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.TestSupport.withRefusal;
import static com.belmevio.fragments.ShopSteps.openCard;
import static com.belmevio.fragments.ShopSteps.openDrawer;
import static com.belmevio.fragments.ShopSteps.scan;
import static com.belmevio.fragments.ShopSteps.shown;
import static com.belmevio.fragments.ShopSteps.shownView;
import static com.belmevio.fragments.ShopSteps.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.activities.DriverDashboardActivity;
import com.belmevio.database.DBHandler;
import com.belmevio.utils.Prefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ShopApi;

/** The chicken driver's jobs (department 1), from login through DriverDashboardActivity's cards and drawer. */
@RunWith(RobolectricTestRunner.class)
public class DriverJobsTest {

    /**
     * Toast texts are matched exactly, so any change to the app's wording must be made here too.
     * SAVED_ONLINE follows a save the server accepted, and SAVED_OFFLINE follows one kept in the
     * local database.
     */
    private static final String SAVED_ONLINE = "व्यवस्थित रित्या save झाले आहे";
    private static final String SAVED_OFFLINE = "चलन सेव झाले आहे.";
    /**
     * Shown when a screen needs the server while setNetwork(false) is in force.
     */
    private static final String NO_INTERNET = "कृपया आपले इंटरनेट चालू करा.";
    /**
     * Toast the find screen gives when a query returns no chalans, as happens on first opening it
     * for today's date.
     */
    private static final String NO_CHALANS = "Failed to load chalan list";

    /**
     * Set by setUp for each test; the helpers below read this instance.
     */
    private DriverDashboardActivity dashboard;
    /**
     * Reads the app's local tables, where the branch list and the chalans saved offline are kept.
     */
    private DBHandler db;

    @Before
    public void setUp() {
        // freshServer comes first so that the login below and every seeded count (three branches,
        // the seed chalans) start from the same data in each test.
        TestSupport.freshServer();
        setNetwork(true);
        // This driver's saved lines carry EmployeeId 11, which is the value storedChalans("11",
        // ...) filters on.
        dashboard = loginAs("driver", "driver123", DriverDashboardActivity.class);
        db = new DBHandler(TestSupport.app());
    }

    // ---- Jobs

    @Test
    public void chalanSavedOnlineIsSentAndListedByFindChalans() {
        // openCard returns the root view of the screen the card opened; the toolbar title lives on
        // the activity's decor view, not inside that view.
        View chalan = openCard(dashboard, R.id.layout_add_chalan);
        assertEquals("Sunrise Poultry", text(dashboard.getWindow().getDecorView(), R.id.toolbar_title));
        assertEquals(today(), text(chalan, R.id.edttxt_chalan_date));
        // The branch list reaches the local database after the screen opens; picking a shop before
        // all three rows are in would find nothing.
        waitFor("the branch list", () -> db.getBranchDatasCount() == 3);
        pickFromList(chalan, "sai");

        // Counts and weights may be typed as sums: "5+6" adds to 11 and "10.5+12" to 22.5, and the
        // running totals below show these at once.
        type(chalan, R.id.edttxt_nag_mothe_pakshi, "5+6");
        type(chalan, R.id.edttxt_weight_mothe_pakshi, "10.5+12");
        type(chalan, R.id.edttxt_nag_chote_pakshi, "3");
        type(chalan, R.id.edttxt_weight_chote_pakshi, "4.25");
        assertEquals("11", text(chalan, R.id.txt_nag_count_mothe_pakshi));
        assertEquals("22.5", text(chalan, R.id.txt_weight_count_mothe_pakshi));
        assertEquals("3", text(chalan, R.id.txt_nag_count_chote_pakshi));

        // Save first opens a confirm dialog; nothing is sent until btn_confirm is tapped.
        click(chalan, R.id.btn_save_chalan);
        View confirm = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("11", text(confirm, R.id.txt_quantity_mothe_pakshi));
        assertEquals("22.5", text(confirm, R.id.txt_weight_mothe_pakshi));
        assertEquals("4.25", text(confirm, R.id.txt_weight_chote_pakshi));
        // No badak figures were typed, so the badak row is hidden both in the dialog and later in
        // the found list.
        assertEquals(View.GONE, confirm.findViewById(R.id.layout_badak).getVisibility());
        click(confirm, R.id.btn_confirm);
        waitForToast(SAVED_ONLINE);

        // One chalan becomes one stored line per filled bird type, here product Id 1 and Id 2,
        // both for branch 2 (Sai).
        List<JsonObject> stored = storedChalans("11", "2");
        assertEquals(2, stored.size());
        assertEquals("1", str(stored.get(0), "Id"));
        assertEquals("11", str(stored.get(0), "Qty"));
        assertEquals("22.5", str(stored.get(0), "weight"));
        // StringQty and StringWt keep the sums exactly as typed, while Qty and weight hold their
        // totals.
        assertEquals("5+6", str(stored.get(0), "StringQty"));
        assertEquals("10.5+12", str(stored.get(0), "StringWt"));
        assertEquals("2", str(stored.get(1), "Id"));
        // An accepted save clears the form for the next chalan.
        assertEquals("", text(shownView(dashboard), R.id.edttxt_nag_mothe_pakshi));

        // The two stored lines share one ChalanId, so the find screen groups them into a single
        // row.
        View find = openDrawer(dashboard, R.id.nav_driver_find_chalan);
        List<View> rows = rows(find);
        assertEquals(1, rows.size());
        assertEquals("(002)Sai Chicken Centre", text(rows.get(0), R.id.txt_branch_name));
        assertEquals(str(stored.get(0), "ChalanId"), text(rows.get(0), R.id.txt_challan_no));
        assertEquals("11", text(rows.get(0), R.id.txt_quantity_mothe_pakshi));
        assertEquals("22.5", text(rows.get(0), R.id.txt_weight_mothe_pakshi));
        assertEquals("4.25", text(rows.get(0), R.id.txt_weight_chote_pakshi));
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.tbl_row_badak).getVisibility());
    }

    @Test
    public void chalanTheServerRefusesSaysNotSaveAndOneSavedWhileTheScreenIsRebuiltIsKept() {
        View chalan = openCard(dashboard, R.id.layout_add_chalan);
        waitFor("the branch list", () -> db.getBranchDatasCount() == 3);
        pickFromList(chalan, "sai");
        type(chalan, R.id.edttxt_nag_mothe_pakshi, "5");
        type(chalan, R.id.edttxt_weight_mothe_pakshi, "10.5");

        // The stub refuses SAVEDATA inside this block; the retry further down is accepted.
        withRefusal("SAVEDATA", () -> {
            confirmSave(chalan);
            waitForToast("Not save");
        });
        // A refused save keeps what was typed and stores nothing.
        assertEquals("5", text(chalan, R.id.edttxt_nag_mothe_pakshi));
        assertTrue(storedChalans("11", "2").isEmpty());

        // The activity is rebuilt while the save is in flight. The result must still be stored
        // exactly once, and no copy may be left in getAllSavedChallans.
        recreatedWhileWaiting(dashboard, () -> confirmSave(chalan));
        waitForToast(SAVED_ONLINE);
        // Only the big-bird count and weight were typed, so the save makes a single line.
        assertEquals(1, storedChalans("11", "2").size());
        assertTrue(db.getAllSavedChallans().isEmpty());
    }

    @Test
    public void shopIsPickedFromTheLocalListByNameOrByScanning() {
        View chalan = openCard(dashboard, R.id.layout_add_chalan);
        waitFor("the branch list", () -> db.getBranchDatasCount() == 3);

        click(chalan, R.id.edttxt_shop_name);
        Dialog list = ShadowDialog.getLatestDialog();
        ListView names = list.findViewById(R.id.listview_branch_name);
        // The seed has three branches. The search keeps only names matching "OM egg" whatever
        // their case, which leaves one.
        assertEquals(3, names.getAdapter().getCount());
        type(list.findViewById(android.R.id.content), R.id.edttxt_search_branch_name, "OM egg");
        assertEquals(1, names.getAdapter().getCount());
        View row = names.getAdapter().getView(0, null, names);
        // A list row's mobile text carries a "$12" suffix that the chalan's mobile field never
        // shows after a pick or a scan.
        assertEquals("9876500012$12", text(row, R.id.txt_branch_mob_no));
        // Closing the dialog picks nothing.
        list.findViewById(R.id.btn_close).performClick();
        assertFalse(list.isShowing());

        pickFromList(chalan, "ganesh");
        assertEquals("(001)Ganesh Traders", text(chalan, R.id.edttxt_shop_name));
        assertEquals("9876500001", text(chalan, R.id.edttxt_mobile_no));
        // The shop field shows the code as "(001)", but a pick stores "1" in prefs_branch_id,
        // while the scan below stores "012" exactly as scanned.
        assertEquals("1", Prefs.getSharedPreferenceString(dashboard, "prefs_branch_id", ""));

        // A scanned URL counts by its trailing code: "012" is stored as the scanned shop id and
        // then matched against the local branch list.
        scan(dashboard, chalan, "http://shop.example/branch/012");
        assertEquals("012", Prefs.getSharedPreferenceString(dashboard, "prefs_scanned_shop_id", ""));
        assertEquals("(012)Om Egg Mart", text(chalan, R.id.edttxt_shop_name));
        assertEquals("9876500012", text(chalan, R.id.edttxt_mobile_no));
        assertEquals("012", Prefs.getSharedPreferenceString(dashboard, "prefs_branch_id", ""));

        // An unknown code shows a toast and clears both fields, rather than keeping the last shop.
        scan(dashboard, chalan, "077");
        assertEquals("स्कॅन केलेला ब्रांच कोड चुकीचा आहे", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(chalan, R.id.edttxt_shop_name));
        assertEquals("", text(chalan, R.id.edttxt_mobile_no));
    }

    @Test
    public void findChalansShowsTheDaysOwnChalansOnePerChalan() {
        // This line is for the same day and branch 1 but carries EmployeeId 12 and ChalanId 1050,
        // and it must not appear among this driver's rows.
        ShopApi.data().getAsJsonArray("chalans").add(line("1002", "1050", "4", "12", "2", "3.5"));
        View find = openCard(dashboard, R.id.layout_find_chalan);
        // On opening, the screen queries today's date, which has no chalans in the seed, so it
        // shows the toast and hides the list.
        waitForToast(NO_CHALANS);
        assertEquals(View.GONE, find.findViewById(R.id.listview_find_chalan).getVisibility());

        // 31/05/2024 is the seed's date; its chalan 1001 gives the single row checked below.
        type(find, R.id.edttxt_from_date, "31/05/2024");
        click(find, R.id.btn_find_chalan);
        List<View> rows = rows(find);
        assertEquals(1, rows.size());
        View row = rows.get(0);
        assertEquals("(001)Ganesh Traders", text(row, R.id.txt_branch_name));
        assertEquals("1001", text(row, R.id.txt_challan_no));
        assertEquals("31/05/2024", text(row, R.id.txt_date));
        assertEquals("10", text(row, R.id.txt_quantity_mothe_pakshi));
        assertEquals("21.5", text(row, R.id.txt_weight_mothe_pakshi));
        assertEquals("4", text(row, R.id.txt_quantity_chote_pakshi));
        assertEquals("6", text(row, R.id.txt_weight_chote_pakshi));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_delete_challan).getVisibility());
    }

    @Test
    public void chalanKeptOfflineIsListedLocallyAndSyncedOnTappingTheCount() {
        // Saved with no network, the chalan goes to the local table and never reaches the stub.
        saveChalanOffline("012", "7", "14.5");
        assertEquals(1, db.getDriverChalanCount());
        assertTrue(storedChalans("11", "012").isEmpty());

        View find = openDrawer(dashboard, R.id.nav_driver_find_chalan);
        // Opening find offline shows the network toast but still lists the kept chalan from the
        // local table, with the kept count shown on chalan_db_count.
        assertEquals(NO_INTERNET, ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(find, R.id.chalan_db_count));
        List<View> rows = rows(find);
        assertEquals(1, rows.size());
        assertEquals("(012)Om Egg Mart", text(rows.get(0), R.id.txt_branch_name));
        assertEquals("मोठे पक्षी", text(rows.get(0), R.id.txt_product_mothe_pakshi));
        assertEquals("7", text(rows.get(0), R.id.txt_quantity_mothe_pakshi));
        assertEquals("14.5", text(rows.get(0), R.id.txt_weight_mothe_pakshi));

        // Reset so the check below sees only the toast that this tap makes.
        ShadowToast.reset();
        // Tapping the count is what triggers the sync; offline it only shows the toast and keeps
        // the chalan.
        click(find, R.id.chalan_db_count);
        assertEquals(NO_INTERNET, ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getDriverChalanCount());

        setNetwork(true);
        assertEquals("the kept chalan's line stays once the network is back", "मोठे पक्षी",
                text(rows(find).get(0), R.id.txt_product_mothe_pakshi));
        // With the server down the upload fails, and the local copy must stay for the next try.
        TestSupport.withServerDown(() -> click(find, R.id.chalan_db_count));
        assertEquals("an upload that fails keeps the chalan", 1, db.getDriverChalanCount());
        click(find, R.id.chalan_db_count);
        waitForToast(SAVED_ONLINE);
        assertEquals(0, db.getDriverChalanCount());
        // After a successful sync the local table is empty, and the line is stored under branch
        // "012", the code as it was scanned.
        List<JsonObject> stored = storedChalans("11", "012");
        assertEquals(1, stored.size());
        assertEquals("7", str(stored.get(0), "Qty"));
    }

    @Test
    public void openingFindChalansOnlineSyncsTheChalansKeptOffline() {
        saveChalanOffline("002", "9", "18");
        setNetwork(true);

        // With the network back, simply opening find uploads the kept chalans before the list is
        // read; no tap on the count is needed.
        View find = openDrawer(dashboard, R.id.nav_driver_find_chalan);
        waitForToast(SAVED_ONLINE);
        assertEquals(0, db.getDriverChalanCount());
        List<View> rows = rows(find);
        assertEquals(1, rows.size());
        assertEquals("(002)Sai Chicken Centre", text(rows.get(0), R.id.txt_branch_name));
        assertEquals("9", text(rows.get(0), R.id.txt_quantity_mothe_pakshi));
    }

    @Test
    public void deletingAChalanAsksFirstThenRemovesItAndReloadsTheList() {
        // Seed chalan 1001 for 31/05/2024 holds two of this driver's lines for branch 1.
        View find = openCard(dashboard, R.id.layout_find_chalan);
        waitForToast(NO_CHALANS);
        type(find, R.id.edttxt_from_date, "31/05/2024");
        click(find, R.id.btn_find_chalan);
        View row = rows(find).get(0);
        // Kept so the test can show that a delete replaces the fragment instead of refreshing it.
        Fragment before = shown(dashboard);

        row.findViewById(R.id.iv_delete_challan).performClick();
        // answer taps the negative button of the dialog with this message; declining keeps both
        // lines.
        answer("तुम्हाला हे चलन डिलीट करायचे आहे का ?", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, storedChalans("11", "1").size());

        row.findViewById(R.id.iv_delete_challan).performClick();
        // This time the positive button is tapped directly on the latest alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete toast", () -> ShadowToast.showedToast("व्यवस्थित रित्या delete झाले आहे"));
        assertTrue(storedChalans("11", "1").isEmpty());
        // After the delete, a new DriverFindChalanFragment is shown, so the steps that follow must
        // use its view, not find or row.
        assertTrue(shown(dashboard) instanceof DriverFindChalanFragment);
        assertNotSame(before, shown(dashboard));

        View reloaded = shownView(dashboard);
        // The new screen starts on today's date, which has no chalans, so its list ends up hidden.
        waitFor("today's empty list", () -> reloaded.findViewById(R.id.listview_find_chalan).getVisibility() == View.GONE);
        type(reloaded, R.id.edttxt_from_date, "31/05/2024");
        ShadowToast.reset();
        click(reloaded, R.id.btn_find_chalan);
        waitForToast(NO_CHALANS);
        // With 1001 gone the date has nothing left, and the list is given no adapter at all rather
        // than an empty one.
        assertNull(((ListView) reloaded.findViewById(R.id.listview_find_chalan)).getAdapter());
    }

    @Test
    public void weightSummarySumsTheDaysChalansPerTypeForThisDriver() {
        ShopApi.data().getAsJsonArray("chalans").add(line("1002", "1050", "1", "11", "6", "12.25"));
        ShopApi.data().getAsJsonArray("chalans").add(line("1003", "1051", "1", "12", "50", "99"));
        View weight = openCard(dashboard, R.id.layout_find_weight);
        waitForToast("Failed to load chalan weight");
        // The table stays hidden until a date that has data is searched.
        assertEquals(View.GONE, weight.findViewById(R.id.table_chalan_weight).getVisibility());

        type(weight, R.id.edttxt_from_date, "31/05/2024");
        click(weight, R.id.btn_find_weight);
        waitFor("the summary", () -> weight.findViewById(R.id.table_chalan_weight).getVisibility() == View.VISIBLE
                && weight.findViewById(R.id.tbl_row_mothe_pakshi).getVisibility() == View.VISIBLE);
        assertEquals("मोठे पक्षी", text(weight, R.id.txt_product_mothe_pakshi));
        assertEquals("16", text(weight, R.id.txt_quantity_mothe_pakshi));
        assertEquals("33.75", text(weight, R.id.txt_weight_mothe_pakshi));
        assertEquals("छोटे पक्षी", text(weight, R.id.txt_product_chote_pakshi));
        assertEquals("4", text(weight, R.id.txt_quantity_chote_pakshi));
        assertEquals("6", text(weight, R.id.txt_weight_chote_pakshi));
        // No badak lines exist for this driver on that date.
        assertEquals(View.GONE, weight.findViewById(R.id.tbl_row_badak).getVisibility());

        // Lines for products 4 to 7 (Recordid 1104 to 1107) fill the remaining types, so after a
        // fresh search every row down to bater is visible.
        for (String product : new String[] {"4", "5", "6", "7"}) {
            ShopApi.data().getAsJsonArray("chalans").add(line("110" + product, "1052", product, "11", "1", "2"));
        }
        click(weight, R.id.btn_find_weight);
        waitFor("all six types", () -> weight.findViewById(R.id.tbl_row_bater).getVisibility() == View.VISIBLE);
        assertEquals("बटेर", text(weight, R.id.txt_product_bater));
    }

    @Test
    public void chosenCategoriesAreTheOnlyOnesTheChalanScreenShowsUntilReset() {
        // Each tap toggles a category. chote_pakshi is tapped twice and ends unselected, leaving
        // big birds and bater chosen; a chosen tile turns btn_color and an unchosen one white.
        View categories = openCard(dashboard, R.id.layout_pakshi);
        click(categories, R.id.layout_mothe_pakshi);
        click(categories, R.id.layout_bater);
        click(categories, R.id.layout_chote_pakshi);
        click(categories, R.id.layout_chote_pakshi);
        assertEquals(color(R.color.btn_color), background(categories, R.id.layout_mothe_pakshi));
        assertEquals(color(R.color.white), background(categories, R.id.layout_chote_pakshi));
        // Submit stores the choice in preferences, which the chalan screen follows when it is next
        // opened.
        click(categories, R.id.btn_submit);
        assertEquals("category सेव झाली आहेत.", ShadowToast.getTextOfLatestToast());

        View chalan = openDrawer(dashboard, R.id.nav_driver_add_chalan);
        assertEquals(View.VISIBLE, chalan.findViewById(R.id.layout_mothe_pakshi).getVisibility());
        assertEquals(View.VISIBLE, chalan.findViewById(R.id.layout_bater).getVisibility());
        assertEquals(View.GONE, chalan.findViewById(R.id.layout_chote_pakshi).getVisibility());
        // kadaknath was never chosen, so it is hidden like the deselected small birds.
        assertEquals(View.GONE, chalan.findViewById(R.id.layout_kadaknath).getVisibility());

        // Reopening the screen shows the saved choice, and reset then clears it.
        categories = openDrawer(dashboard, R.id.nav_driver_pakshi);
        assertEquals(color(R.color.btn_color), background(categories, R.id.layout_bater));
        click(categories, R.id.btn_reset);
        assertEquals(color(R.color.white), background(categories, R.id.layout_bater));
        // Read with a default of true, prefs_mothe returns false, so reset stores false instead of
        // removing the key.
        assertFalse(Prefs.getSharedPreferenceBoolean(dashboard, "prefs_mothe", true));

        chalan = openDrawer(dashboard, R.id.nav_driver_add_chalan);
        // With nothing chosen, the chalan screen shows all six types rather than none.
        for (int id : new int[] {R.id.layout_mothe_pakshi, R.id.layout_chote_pakshi, R.id.layout_badak,
                R.id.layout_gavran_pakshi, R.id.layout_kadaknath, R.id.layout_bater}) {
            assertEquals(View.VISIBLE, chalan.findViewById(id).getVisibility());
        }
    }

    // ---- Rules and error paths

    @Test
    public void mismatchedOrEmptyCountsAreRefusedWithoutTheConfirmDialog() {
        View chalan = openCard(dashboard, R.id.layout_add_chalan);
        waitFor("the branch list", () -> db.getBranchDatasCount() == 3);
        pickFromList(chalan, "sai");
        // Held so the test can show that neither refusal below opens a dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        // Saving with no counts at all is refused first.
        click(chalan, R.id.btn_save_chalan);
        assertEquals("पक्ष्यांचे नग आणि वजन टाकणे अनिवार्य आहे.", ShadowToast.getTextOfLatestToast());

        // Badak has three count parts (2+2+1 = 5) but only two weight parts (3+3). The parts must
        // pair up, so the save is refused even though both totals exist.
        type(chalan, R.id.edttxt_nag_badak, "2+2+1");
        type(chalan, R.id.edttxt_weight_badak, "3+3");
        assertEquals("5", text(chalan, R.id.txt_nag_count_badak));
        click(chalan, R.id.btn_save_chalan);
        assertTrue(ShadowToast.showedToast("जेवढे पक्षी तेवढे वजन व्यवस्थित टाका."));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertTrue(storedChalans("11", "2").isEmpty());

        // Typing a bater count copies it into the weight field, whose total then reads "4.0".
        type(chalan, R.id.edttxt_nag_bater, "4");
        assertEquals("4", text(chalan, R.id.edttxt_weight_bater));
        assertEquals("4.0", text(chalan, R.id.txt_weight_count_bater));
        // Each bater part weighs as many as it counts, so the parts still match.
        type(chalan, R.id.edttxt_nag_bater, "5+5");
        assertEquals("5+5", text(chalan, R.id.edttxt_weight_bater));
    }

    @Test
    public void withoutABranchListOfflineTheChalanScreenAsksForInternet() {
        // The network is off before the screen ever loaded the branch list, so no shops are held
        // locally; opening and scanning both show the network toast and leave the shop blank.
        setNetwork(false);
        View chalan = openCard(dashboard, R.id.layout_add_chalan);
        assertEquals(NO_INTERNET, ShadowToast.getTextOfLatestToast());
        scan(dashboard, chalan, "001");
        assertEquals(NO_INTERNET, ShadowToast.getTextOfLatestToast());
        assertEquals("", text(chalan, R.id.edttxt_shop_name));
    }

    // ---- Helpers

    /** Taps the shop field, searches the list dialog and taps the first name left. */
    private void pickFromList(View chalan, String search) {
        // Opens the branch dialog; the getLatestDialog call below relies on this being the last
        // dialog shown.
        click(chalan, R.id.edttxt_shop_name);
        Dialog list = ShadowDialog.getLatestDialog();
        type(list.findViewById(android.R.id.content), R.id.edttxt_search_branch_name, search);
        ListView names = list.findViewById(R.id.listview_branch_name);
        // Clicks the first name left after the search, so a search that matches several shops
        // takes the first of them.
        names.performItemClick(row(names, 0), 0, 0);
        // Runs the posted main-thread work so the picked shop is already in the chalan fields when
        // this method returns.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Save, then confirm in the dialog that save opens: the two taps every accepted chalan needs.
     */
    private static void confirmSave(View chalan) {
        click(chalan, R.id.btn_save_chalan);
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.btn_confirm);
    }

    /** Opens the chalan screen online (it fills the branch list), then saves one big-bird line offline for a scanned shop. */
    private void saveChalanOffline(String shopCode, String count, String weight) {
        openCard(dashboard, R.id.layout_add_chalan);
        waitFor("the branch list", () -> db.getBranchDatasCount() == 3);
        // The network goes off only after the branch list is in, so the scan can still match the
        // shop locally.
        setNetwork(false);
        View chalan = shownView(dashboard);
        scan(dashboard, chalan, shopCode);
        type(chalan, R.id.edttxt_nag_mothe_pakshi, count);
        type(chalan, R.id.edttxt_weight_mothe_pakshi, weight);
        confirmSave(chalan);
        waitForToast(SAVED_OFFLINE);
    }

    private static List<View> rows(View find) {
        ListView list = find.findViewById(R.id.listview_find_chalan);
        // Waits for at least one row, so this helper cannot check an empty list; those tests look
        // at the list's visibility or adapter instead.
        waitFor("the chalan list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(row(list, i));
        }
        return rows;
    }

    private static List<JsonObject> storedChalans(String employee, String branch) {
        List<JsonObject> lines = new ArrayList<>();
        // Reads under the ShopApi.class lock, the same lock the egg tests take when they change
        // the stub's data.
        synchronized (ShopApi.class) {
            for (JsonElement element : ShopApi.data().getAsJsonArray("chalans")) {
                JsonObject line = element.getAsJsonObject();
                // Both ids are compared as strings, so branch "012" and branch "1" or "12" are
                // distinct keys here.
                if (str(line, "EmployeeId").equals(employee) && str(line, "BranchId").equals(branch)) {
                    lines.add(line);
                }
            }
        }
        return lines;
    }

    /** A chalan line as SAVEDATA stores it, for branch 1 on 31/05/2024. */
    private static JsonObject line(String recordId, String chalanId, String product, String employee, String qty, String weight) {
        JsonObject line = new JsonObject();
        // Recordid and ChalanId differ: several lines with one ChalanId make a single chalan on
        // the find screen.
        line.addProperty("Recordid", recordId);
        line.addProperty("ChalanId", chalanId);
        line.addProperty("Id", product);
        line.addProperty("BranchId", "1");
        line.addProperty("Qty", qty);
        line.addProperty("weight", weight);
        // The "as typed" sums are just the plain totals here.
        line.addProperty("StringQty", qty);
        line.addProperty("StringWt", weight);
        line.addProperty("EmployeeId", employee);
        line.addProperty("MobileDate", "2024-05-31-09:00AM");
        return line;
    }

    private static String str(JsonObject object, String key) {
        // A missing key reads as an empty string, so filters can compare values without null
        // checks.
        return object.has(key) ? object.get(key).getAsString() : "";
    }

    private int color(int id) {
        // Resolves a colour resource to the int that the tile backgrounds are compared against.
        return ContextCompat.getColor(dashboard, id);
    }

    private static int background(View root, int id) {
        // Expects the tile's background to be a plain ColorDrawable; any other drawable fails the
        // test with a ClassCastException.
        return ((ColorDrawable) root.findViewById(id).getBackground()).getColor();
    }
}
