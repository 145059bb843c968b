/*
 * Runs the collector's dashboard under Robolectric. Each test resets the server, goes online, logs
 * in as the collector and opens its own DBHandler on the app context, which shares the phone's
 * database with the screens. Tests open home cards through ShopSteps, drive views with
 * TestSupport's click, type and waitFor, and check both the screen and the server's collections,
 * read by collectionsOf. layout_one saves collections, layout_two lists and deletes them by date,
 * layout_three sums them by payment mode, and layout_four opens the announcements. Further tests
 * cover validation toasts, a down or refusing server, a save across activity recreation, and
 * offline saves synced when the list opens online.
 */
package com.belmevio.fragments;

import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.loginAs;
import static com.belmevio.TestSupport.row;
import static com.belmevio.TestSupport.setNetwork;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.fragments.ShopSteps.answerScan;
import static com.belmevio.fragments.ShopSteps.openCard;
import static com.belmevio.fragments.ShopSteps.openCardFromHome;
import static com.belmevio.fragments.ShopSteps.shown;
import static com.belmevio.fragments.ShopSteps.shownView;
import static com.belmevio.fragments.ShopSteps.tapScan;
import static com.belmevio.fragments.ShopSteps.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.activities.CollectionDashboardActivity;
import com.belmevio.database.DBHandler;
import com.belmevio.utils.Prefs;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ShopApi;

/** The collector's jobs (department 3), from the login through CollectionDashboardActivity's home cards. */
@RunWith(RobolectricTestRunner.class)
public class CollectionJobsTest {

    /**
     * Toast text of a successful online save; tests wait for it to know the save finished.
     */
    private static final String SAVED = "व्यवस्थित रित्या save झाले आहे";
    /**
     * Set once per test instance from ShopSteps.today; it is the date the collection field
     * defaults to and the DT that collectionsOf matches for saves left on the default.
     */
    private static final String TODAY = today();

    private CollectionDashboardActivity dashboard;
    private DBHandler db;

    @Before
    public void setUp() {
        TestSupport.freshServer();
        setNetwork(true);
        dashboard = loginAs("collector", "collect123", CollectionDashboardActivity.class);
        // A second handle on the app's database, used only to poll what the screens fetch and keep
        // (banks, branches, offline challans).
        db = new DBHandler(TestSupport.app());
    }

    // ---- Jobs

    @Test
    public void submitCashSodexoAndChequeForAShopFromTheList() {
        View screen = openCard(dashboard, R.id.layout_one);
        // The card loads the bank list as it opens; waiting for all three makes the bank picker
        // ready before it is tapped.
        waitFor("the bank list", () -> db.getAllBanks().size() == 3);

        // No branch is kept on the phone yet: the first tap fetches them, the next one lists them.
        click(screen, R.id.edttxt_shop_name);
        waitFor("the branch list", () -> db.getBranchDatasCount() == 3);
        click(screen, R.id.edttxt_shop_name);
        // The branch picker is a dialog; typing "sai" into its search box filters the list before
        // the entry is picked.
        Dialog branches = dialogWith(R.id.listview_branch_name);
        type(branches.getWindow().getDecorView(), R.id.edttxt_search_branch_name, "sai");
        pick(branches, "(002)Sai Chicken Centre");
        // Picking a branch fills the name, its mobile number, a balance of "0.0" and today's date.
        assertEquals("(002)Sai Chicken Centre", text(screen, R.id.edttxt_shop_name));
        assertEquals("9876500002", text(screen, R.id.edttxt_mob_no));
        assertEquals("0.0", text(screen, R.id.edttxt_shillak));
        assertEquals(TODAY, text(screen, R.id.edttxt_collection_date));

        // A fixed date so the saved records can be found under a known DT.
        type(screen, R.id.edttxt_collection_date, "30/05/2024");
        type(screen, R.id.edttxt_interest, "25");
        type(screen, R.id.edttxt_by_cash, "700");
        type(screen, R.id.edttxt_by_sodexo, "150");
        ((CheckBox) screen.findViewById(R.id.checkbox_by_cheque)).setChecked(true);
        // Ticking the cheque box reveals the cheque fields.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_by_cheque).getVisibility());
        type(screen, R.id.edttxt_cheque_amount, "2500");
        type(screen, R.id.edttxt_cheque_no, "778899");
        click(screen, R.id.edttxt_bank_name);
        // The bank picker reuses the listview_branch_name list id, so the same pick helper serves
        // it.
        pick(dialogWith(R.id.listview_branch_name), "HDFC Bank");
        assertEquals("HDFC Bank", text(screen, R.id.edttxt_bank_name));

        click(screen, R.id.btn_save_collection);
        // Save first shows a confirm dialog listing each mode's amount; nothing is sent until
        // Confirm.
        View confirm = dialogWith(R.id.btn_confirm).getWindow().getDecorView();
        assertEquals("700", text(confirm, R.id.txt_by_cash));
        assertEquals("150", text(confirm, R.id.txt_by_SODEXO));
        assertEquals("2500", text(confirm, R.id.txt_by_cheque));
        click(confirm, R.id.btn_confirm);
        waitForToast(SAVED);

        // One save with three modes filled yields three server records in the order cash, SODEXO,
        // cheque.
        List<JsonObject> saved = collectionsOf("13", "30/05/2024");
        assertEquals(3, saved.size());
        // The interest of 25 goes only on the cash record; the SODEXO and cheque records carry
        // "0.0", and only the cheque record carries the cheque number and bank.
        assertRecord(saved.get(0), "By Cash", "700", "25", "", "");
        assertRecord(saved.get(1), "By SODEXO", "150", "0.0", "", "");
        assertRecord(saved.get(2), "By Cheque", "2500", "0.0", "778899", "HDFC Bank");
        for (JsonObject record : saved) {
            assertEquals("2", record.get("BranchId").getAsString());
        }
        // The screen opens afresh for the next shop.
        View fresh = shownView(dashboard);
        // After the save the card is shown afresh, so a new view is fetched and its fields are
        // empty.
        assertEquals("", text(fresh, R.id.edttxt_shop_name));
        assertEquals("", text(fresh, R.id.edttxt_by_cash));
    }

    @Test
    public void listCollectionsFromADateAndDeleteOne() {
        View screen = openCard(dashboard, R.id.layout_two);
        // The list card first queries today, which has no records, hence the toast.
        waitForToast("No Record Found");

        type(screen, R.id.edttxt_chalan_date, "31/05/2024");
        click(screen, R.id.btn_find);
        ListView list = screen.findViewById(R.id.listview_collection_find_chalan);
        // The server holds two collections for 31/05/2024; the adapter is polled because the list
        // arrives asynchronously.
        waitFor("the collections", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        View cheque = row(list, 1);
        assertEquals("(001)Ganesh Traders", text(cheque, R.id.txt_branch_name));
        assertEquals("31/05/2024", text(cheque, R.id.txt_date));
        assertEquals("By Cheque", text(cheque, R.id.txt_payment_mode));
        assertEquals("State Bank of India", text(cheque, R.id.txt_bank_name));
        assertEquals("1200", text(cheque, R.id.txt_received_amount));
        assertEquals("004512", text(cheque, R.id.txt_cheque_no));
        assertEquals("0.0", text(cheque, R.id.txt_interest_amount));

        // Delete first asks in an AlertDialog; nothing is removed until the positive button is
        // pressed.
        cheque.findViewById(R.id.iv_delete_challan).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("तुम्हाला हे चलन डिलीट करायचे आहे का ?", shadowOf(ask).getMessage().toString());
        // Clearing earlier toasts so the wait below can only match one raised by the delete.
        ShadowToast.reset();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the delete", () -> ShadowToast.showedToast("व्यवस्थित रित्या delete झाले आहे"));
        assertEquals(1, collectionsOf("13", "31/05/2024").size());

        // The list opens again (from today); from the same date it shows the one left.
        waitFor("the list of today", () -> ShadowToast.showedToast("No Record Found"));
        // The list fragment is replaced after the delete, so the old view is stale and the new
        // fragment's view is used.
        Fragment reloaded = shown(dashboard);
        assertTrue(reloaded instanceof CollectionJamaShodhFragment);
        View again = reloaded.getView();
        type(again, R.id.edttxt_chalan_date, "31/05/2024");
        click(again, R.id.btn_find);
        ListView left = again.findViewById(R.id.listview_collection_find_chalan);
        waitFor("the list without it", () -> left.getAdapter() != null && left.getAdapter().getCount() == 1);
        assertEquals("By Cash", text(row(left, 0), R.id.txt_payment_mode));
    }

    @Test
    public void summaryByPaymentModeForADate() {
        View screen = openCard(dashboard, R.id.layout_three);
        waitForToast("No Record Found");
        // The summary table stays hidden while the chosen date has no records.
        assertEquals(View.GONE, screen.findViewById(R.id.table_jama_shodh_prkr).getVisibility());

        type(screen, R.id.edttxt_chalan_date, "31/05/2024");
        click(screen, R.id.btn_find);
        // With no SODEXO that day, the second row holds the cheque total of 1200 and the row with
        // the cheque id stays hidden.
        waitFor("the summary", () -> screen.findViewById(R.id.tbl_row_by_cash).getVisibility() == View.VISIBLE);
        assertEquals("By Cash", text(screen, R.id.txt_cash_pament_mode));
        assertEquals("500", text(screen, R.id.txt_cash_received_amount));
        assertEquals("By Cheque", text(screen, R.id.txt_sodexo_pament_mode));
        assertEquals("1200", text(screen, R.id.txt_sodexo_received_amount));
        assertEquals(View.GONE, screen.findViewById(R.id.tbl_row_by_cheque).getVisibility());
    }

    @Test
    public void announcementsCardShowsTheNotices() {
        openCard(dashboard, R.id.layout_four);
        assertTrue(shown(dashboard) instanceof DriverAnnouncementsFragment);
        // The card also changes the toolbar title.
        assertEquals("Sunrise Poultry", text(dashboard.getWindow().getDecorView(), R.id.toolbar_title));
    }

    // ---- Rules and error paths

    @Test
    public void saveNamesWhatIsMissing() {
        View screen = openCard(dashboard, R.id.layout_one);
        waitFor("the bank list", () -> db.getAllBanks().size() == 3);
        click(screen, R.id.edttxt_shop_name);
        // The branches are fetched, but none is picked before the first save.
        waitFor("the branch list", () -> db.getBranchDatasCount() == 3);

        type(screen, R.id.edttxt_by_cash, "100");
        click(screen, R.id.btn_save_collection);
        // An amount without a shop gets the same toast as, below, a shop without an amount.
        assertEquals("शॉप चे नाव आणि अमाऊंट व्यवस्थित टाका. ", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.edttxt_shop_name);
        pick(dialogWith(R.id.listview_branch_name), "(001)Ganesh Traders");
        // Clearing the cash field leaves a shop picked but no amount.
        type(screen, R.id.edttxt_by_cash, "");
        click(screen, R.id.btn_save_collection);
        assertEquals("शॉप चे नाव आणि अमाऊंट व्यवस्थित टाका. ", ShadowToast.getTextOfLatestToast());

        // With the cheque ticked, the bank and then the cheque amount are asked for on confirm.
        type(screen, R.id.edttxt_by_cash, "100");
        ((CheckBox) screen.findViewById(R.id.checkbox_by_cheque)).setChecked(true);
        confirmSave(screen);
        assertEquals("कृपया बँक चे नाव सिलेक्ट करा.", ShadowToast.getTextOfLatestToast());

        click(screen, R.id.edttxt_bank_name);
        pick(dialogWith(R.id.listview_branch_name), "State Bank of India");
        confirmSave(screen);
        assertEquals("कृपया चेक अमाऊंट टाका.", ShadowToast.getTextOfLatestToast());

        // A pause lets any stray request land; the server still holds only its two stored
        // collections, so none of these attempts saved.
        TestSupport.settle(300);
        assertEquals(2, ShopApi.data().getAsJsonArray("collections").size());
    }

    @Test
    public void collectionNotSavedSaysSoAndOneSavedWhileTheScreenIsRebuiltIsKept() {
        View screen = openCard(dashboard, R.id.layout_one);
        waitFor("the bank list", () -> db.getAllBanks().size() == 3);
        click(screen, R.id.edttxt_shop_name);
        waitFor("the branch list", () -> db.getBranchDatasCount() == 3);
        click(screen, R.id.edttxt_shop_name);
        pick(dialogWith(R.id.listview_branch_name), "(001)Ganesh Traders");
        type(screen, R.id.edttxt_by_cash, "300");

        // With the server down, the failure toast is already up when confirmSave returns; with a
        // refused Savecollection call it arrives later, hence the reset and wait.
        TestSupport.withServerDown(() -> confirmSave(screen));
        assertEquals("Not save", ShadowToast.getTextOfLatestToast());
        TestSupport.withRefusal("Savecollection", () -> {
            ShadowToast.reset();
            confirmSave(screen);
            waitForToast("Not save");
        });
        // Failed saves keep the typed amount so the collector can retry.
        assertEquals("300", text(screen, R.id.edttxt_by_cash));
        assertTrue(collectionsOf("13", TODAY).isEmpty());

        // The activity is rebuilt while the save request is pending; the test then waits for the
        // success toast and finds one record on the server.
        TestSupport.recreatedWhileWaiting(dashboard, () -> confirmSave(screen));
        waitForToast(SAVED);
        assertEquals(1, collectionsOf("13", TODAY).size());
    }

    @Test
    public void scannedShopCollectedOfflineIsListedThenSyncedWhenTheListOpensOnline() {
        View screen = openCard(dashboard, R.id.layout_one);
        waitFor("the bank list", () -> db.getAllBanks().size() == 3);

        // The first scan finds no branch on the phone and fetches them; a wrong code is refused.
        scan(screen, "http://shop.example/branch/012");
        waitFor("the branch list", () -> db.getBranchDatasCount() == 3);
        assertEquals("", text(screen, R.id.edttxt_shop_name));
        // A code that matches no kept branch is refused with a toast and fills nothing.
        scan(screen, "099");
        assertEquals("स्कॅन केलेला ब्रांच कोड चुकीचा आहे", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(screen, R.id.edttxt_shop_name));
        // A bare branch code and a scanned link both resolve to a branch.
        scan(screen, "001");
        assertEquals("(001)Ganesh Traders", text(screen, R.id.edttxt_shop_name));
        scan(screen, "http://shop.example/branch/012");
        assertEquals("(012)Om Egg Mart", text(screen, R.id.edttxt_shop_name));
        assertEquals("9876500012", text(screen, R.id.edttxt_mob_no));
        // The scanned branch code is also kept in shared preferences under prefs_branch_id.
        assertEquals("012", Prefs.getSharedPreferenceString(dashboard, "prefs_branch_id", ""));

        setNetwork(false);
        type(screen, R.id.edttxt_by_cash, "450");
        confirmSave(screen);
        // Offline, the save keeps the challan in the phone's database and tells the collector so.
        assertEquals("databse चलन सेव झाले आहे.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.getAllSavedCollectionChallans().size());

        // Offline the list comes from the phone.
        View list = openCardFromHome(dashboard, HomeCollectionFragment.class, R.id.layout_two);
        ListView offline = list.findViewById(R.id.listview_collection_find_chalan);
        // Offline, the list is built from the challans kept on the phone.
        waitFor("the kept collection", () -> offline.getAdapter() != null && offline.getAdapter().getCount() == 1);
        assertEquals("(012)Om Egg Mart", text(row(offline, 0), R.id.txt_branch_name));
        assertEquals("450", text(row(offline, 0), R.id.txt_received_amount));
        assertTrue(collectionsOf("13", TODAY).isEmpty());

        // Online, opening the list sends what was kept, empties the phone and lists it from the server.
        setNetwork(true);
        View synced = openCardFromHome(dashboard, HomeCollectionFragment.class, R.id.layout_two);
        // Opening the list online uploads what was kept and then empties the phone's table.
        waitFor("the phone emptied", () -> db.getAllSavedCollectionChallans().isEmpty());
        ListView online = synced.findViewById(R.id.listview_collection_find_chalan);
        waitFor("the synced collection", () -> online.getAdapter() != null && online.getAdapter().getCount() == 1);
        assertEquals("450", text(row(online, 0), R.id.txt_received_amount));
        List<JsonObject> saved = collectionsOf("13", TODAY);
        assertEquals(1, saved.size());
        // The synced record keeps the scanned code "012" as its BranchId.
        assertEquals("012", saved.get(0).get("BranchId").getAsString());
        assertEquals("By Cash", saved.get(0).get("PaymentMode").getAsString());
    }

    // ---- Helpers

    /** Taps the scan button, checks the dashboard asked zxing for a scan, and hands it the scanner's answer. */
    private void scan(View screen, String contents) {
        // tapScan gives the activity request started by the scan button; its request code shows it
        // was a zxing scan.
        ShadowActivity.IntentForResult started = tapScan(dashboard, screen);
        assertNotNull(started);
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        // answerScan hands the result back to the dashboard as the scanner's answer.
        answerScan(dashboard, started, contents);
    }

    /**
     * Only for saves that get past the first checks, since Confirm must be found; dialogWith fails
     * the test otherwise.
     */
    private static void confirmSave(View screen) {
        click(screen, R.id.btn_save_collection);
        click(dialogWith(R.id.btn_confirm).getWindow().getDecorView(), R.id.btn_confirm);
    }

    /** The latest dialog still showing that holds the view. */
    private static Dialog dialogWith(int id) {
        // Draining the looper first registers a dialog shown by the last tap.
        ShadowLooper.idleMainLooper();
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        // Searching from the newest back, and only among dialogs still showing, keeps a closed
        // picker that shares the list id from being returned.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
                return dialogs.get(i);
            }
        }
        // Fails the test rather than returning null, so callers can use the result directly.
        throw new AssertionError("no dialog with view " + id);
    }

    /** Taps the entry of a list dialog whose name is the given text; the dialog closes. */
    private static void pick(Dialog dialog, String name) {
        // ShopSteps.pick taps the entry matching the name; the assertion then checks that picking
        // closed the dialog.
        ShopSteps.pick(dialog.findViewById(R.id.listview_branch_name), name);
        assertFalse(dialog.isShowing());
    }

    /** The server's stored collections of an employee for a day (DT dd/MM/yyyy), in the order saved. */
    private static List<JsonObject> collectionsOf(String employee, String day) {
        List<JsonObject> found = new ArrayList<>();
        // The ShopApi class lock is held while the stored array is walked.
        synchronized (ShopApi.class) {
            for (JsonElement element : ShopApi.data().getAsJsonArray("collections")) {
                JsonObject record = element.getAsJsonObject();
                if (employee.equals(record.get("EmployeeID").getAsString()) && day.equals(record.get("DT").getAsString())) {
                    // Gson's deepCopy hands the caller records detached from the server's store.
                    found.add(record.deepCopy());
                }
            }
        }
        return found;
    }

    private static void assertRecord(JsonObject record, String mode, String amount, String interest, String chequeNo, String bank) {
        assertEquals(mode, record.get("PaymentMode").getAsString());
        assertEquals(amount, record.get("RecivedAmount").getAsString());
        assertEquals(interest, record.get("intrest").getAsString());
        assertEquals(chequeNo, record.get("ChequeNo").getAsString());
        assertEquals(bank, record.get("BankName").getAsString());
        // Every record saved in these tests carries a count of "0".
        assertEquals("0", record.get("count").getAsString());
    }
}
