/*
 * Drives the egg driver's home cards under Robolectric against the stub ShopApi store. It covers
 * egg chalans (product rows, tray counts, offline keeping and sync, listing and deleting) and egg
 * collections by payment mode. Login happens inside each test through login(), so server data can
 * be seeded or the branch list refreshed from LoginActivity first. The tests seed and read
 * ShopApi.data() under the ShopApi.class lock, and they skip the seed's own records through
 * newEggChalanLines and newEggCollections. Screens are reached from the home fragment with
 * openCard, and asynchronous results are awaited with waitFor and waitForToast.
 */
package com.belmevio.fragments;

import static com.belmevio.TestSupport.answer;
import static com.belmevio.TestSupport.click;
import static com.belmevio.TestSupport.loginAs;
import static com.belmevio.TestSupport.recreatedWhileWaiting;
import static com.belmevio.TestSupport.setNetwork;
import static com.belmevio.TestSupport.text;
import static com.belmevio.TestSupport.type;
import static com.belmevio.TestSupport.waitFor;
import static com.belmevio.TestSupport.waitForToast;
import static com.belmevio.TestSupport.withRefusal;
import static com.belmevio.fragments.ShopSteps.openCardFromHome;
import static com.belmevio.fragments.ShopSteps.pick;
import static com.belmevio.fragments.ShopSteps.scan;
import static com.belmevio.fragments.ShopSteps.shown;
import static com.belmevio.fragments.ShopSteps.shownView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belmevio.R;
import com.belmevio.TestSupport;
import com.belmevio.activities.EggsDriverDashboardActivity;
import com.belmevio.activities.LoginActivity;
import com.belmevio.database.DBHandler;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import stubs.server.ShopApi;

/** The egg driver's jobs (department 2), from LoginActivity through the home cards of EggsDriverDashboardActivity. */
@RunWith(RobolectricTestRunner.class)
public class EggsDriverJobsTest {

    /**
     * Exact toast texts for the egg screens. NOT_SAVED follows both a server that is down and one
     * that refuses, and SAVED follows an accepted upload.
     */
    private static final String SAVED = "व्यवस्थित रित्या save झाले आहे";
    private static final String NOT_SAVED = "Not save";
    private static final String DELETED = "व्यवस्थित रित्या delete झाले आहे";
    private static final String NO_INTERNET = "कृपया आपले इंटरनेट चालू करा.";

    /**
     * Stays null until login() runs, so every helper that uses dashboard must be called after it.
     */
    private EggsDriverDashboardActivity dashboard;
    private DBHandler db;

    @Before
    public void setUp() {
        // Login is left to each test, because some tests seed products or refresh branches before
        // the dashboard opens.
        TestSupport.freshServer();
        setNetwork(true);
        db = new DBHandler(TestSupport.app());
    }

    // ---- Egg chalans

    @Test
    public void createEggChalanOnlineWithRowTotalsAndShopFromTheList() {
        // login() returns this, so the card can be opened in the same expression.
        View screen = login().openCard(R.id.layout_add_chalan);
        // The seed has two egg products, and only the Eggs row offers the tray take and give
        // fields.
        List<View> rows = productRows(screen, 2);
        assertEquals("Eggs", text(rows.get(0), R.id.tv_ItemName));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.layout_take_give_tray).getVisibility());
        assertEquals("Protein Eggs", text(rows.get(1), R.id.tv_ItemName));
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.layout_take_give_tray).getVisibility());

        // A row total is count times rate: 60 × 5.5 = 330.0 and 10 × 7 = 70.0, shown with one
        // decimal place.
        fillRow(rows.get(0), "60", "5.5");
        type(rows.get(0), R.id.edttxt_taken_tray, "2");
        fillRow(rows.get(1), "10", "7");
        assertEquals("330.0", text(rows.get(0), R.id.tv_ItemTotal));
        assertEquals("70.0", text(rows.get(1), R.id.tv_ItemTotal));

        // Picking (012)Om Egg Mart from the list stores BranchId "12", whereas the scan in the
        // collection test stores "012".
        click(screen, R.id.edttxt_shop_name);
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_branch_name), "(012)Om Egg Mart");
        assertEquals("(012)Om Egg Mart", text(screen, R.id.edttxt_shop_name));
        assertEquals("9876500012", text(screen, R.id.edttxt_mobile_no));

        click(screen, R.id.btn_save_chalan);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ViewGroup items = confirm.findViewById(R.id.layout_dialog_items);
        // The confirm dialog lists one child per filled product row.
        assertEquals(2, items.getChildCount());
        assertEquals("Eggs", text(items.getChildAt(0), R.id.txt_product_name));
        assertEquals("60", text(items.getChildAt(0), R.id.txt_qty));
        click(confirm.getWindow().getDecorView(), R.id.btn_confirm);
        waitForToast(SAVED);

        // Each filled row becomes its own line, and both lines share one ChalanId.
        List<JsonObject> saved = newEggChalanLines();
        assertEquals(2, saved.size());
        JsonObject eggs = saved.get(0);
        assertEquals("3", eggs.get("Id").getAsString());
        assertEquals("12", eggs.get("BranchId").getAsString());
        assertEquals("12", eggs.get("EmployeeId").getAsString());
        assertEquals("5.5", eggs.get("Rate").getAsString());
        assertEquals("330.0", eggs.get("Toral").getAsString());
        // Taketray holds the tray count typed on the Eggs row.
        assertEquals("2", eggs.get("Taketray").getAsString());
        assertEquals(eggs.get("ChalanId"), saved.get(1).get("ChalanId"));
        // An accepted save clears the shop field for the next chalan.
        assertEquals("", text(shownView(dashboard), R.id.edttxt_shop_name));
    }

    @Test
    public void eggChalanNotSavedSaysSoAndOneSavedWhileTheScreenIsRebuiltIsKept() {
        View screen = login().openCard(R.id.layout_add_chalan);
        fillRow(productRows(screen, 2).get(0), "60", "5.5");
        // Scanning code 012 fills the shop from the local branch list.
        scan(dashboard, screen, "012");

        // With the server down, the failure toast is already shown when withServerDown returns, so
        // it is checked without waiting.
        TestSupport.withServerDown(() -> confirmSave(screen));
        assertEquals(NOT_SAVED, ShadowToast.getTextOfLatestToast());
        withRefusal("SAVEDATAEGG", () -> {
            // Reset so the wait below cannot be satisfied by the earlier toast.
            ShadowToast.reset();
            confirmSave(screen);
            waitForToast(NOT_SAVED);
        });
        // Failed saves keep the shop and store nothing. The retry during the activity rebuild then
        // stores one line, for the one filled row.
        assertEquals("(012)Om Egg Mart", text(screen, R.id.edttxt_shop_name));
        assertTrue(newEggChalanLines().isEmpty());

        recreatedWhileWaiting(dashboard, () -> confirmSave(screen));
        waitForToast(SAVED);
        assertEquals(1, newEggChalanLines().size());
    }

    @Test
    public void eggChalanKeepsEveryProductsEntriesWhenTheListRunsPastTheScreenOffline() throws Exception {
        // Eight more egg products (ids 21 to 28, "Tray 1" to "Tray 8") make ten rows, more than
        // fit on screen, so row 9 has to be scrolled to before it can be filled.
        synchronized (ShopApi.class) {
            JsonArray products = ShopApi.data().getAsJsonArray("products");
            for (int i = 1; i <= 8; i++) {
                products.add(JsonParser.parseString("{'id':'" + (20 + i) + "','ItemName':'Tray " + i + "','MarathiName':'ट्रे',"
                        + "'Item_Reteal_Price':5.0,'AV_qty':100,'Iteam_Unit':'nos','Category':'Egg'}"));
            }
        }
        View screen = login().openCard(R.id.layout_add_chalan);
        ListView list = screen.findViewById(R.id.listview_eggs_dynamic);
        // Waits for rows to be laid out and for the three branches to reach the local table, which
        // the scan below needs.
        waitFor("the product list", () -> list.getAdapter() != null && list.getChildCount() > 0
                && new DBHandler(TestSupport.app()).getBranchDatasCount() == 3);
        assertTrue("the list runs past the screen", list.getChildCount() < 10);
        // The network is off from here on, so the save goes to the local table, where its JSON can
        // be read back.
        setNetwork(false);
        // setSelection scrolls row 9 (Tray 8) into view, so the row helper finds it among the
        // laid-out children.
        list.setSelection(9);
        fillRow(row(list, 9), "4", "6");
        type(row(list, 9), R.id.edttxt_taken_tray, "3");
        // Scrolling back recycles the row views; the test checks that Tray 8's figures survive
        // this.
        list.setSelection(0);
        fillRow(row(list, 0), "60", "5.5");
        scan(dashboard, shownView(dashboard), "012");

        click(screen, R.id.btn_save_chalan);
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.layout_dialog_items);
        assertEquals(2, items.getChildCount());
        assertEquals("Tray 8", text(items.getChildAt(1), R.id.txt_product_name));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_confirm);
        waitForToast("चलन सेव झाले आहे.");
        // The kept chalan is a single JSON array string with one object per filled product, in
        // list order: Eggs (Id 3) with no tray count typed, then Tray 8 (Id 28) with Qty 4 and
        // Taketray 3.
        JSONArray kept = new JSONArray(db.getAllSavedChallans().get(0));
        assertEquals("3", kept.getJSONObject(0).getString("Id"));
        assertEquals("", kept.getJSONObject(0).getString("Taketray"));
        assertEquals("28", kept.getJSONObject(1).getString("Id"));
        assertEquals("4", kept.getJSONObject(1).getString("Qty"));
        assertEquals("3", kept.getJSONObject(1).getString("Taketray"));
    }

    @Test
    public void eggChalanNeedsRateCountsAndAKnownScannedShop() {
        View screen = login().openCard(R.id.layout_add_chalan);
        List<View> rows = productRows(screen, 2);

        // A count entered with no shop is refused for the missing branch first.
        type(rows.get(0), R.id.edttxt_nag, "12");
        click(screen, R.id.btn_save_chalan);
        assertTrue(ShadowToast.showedToast("Please select branch"));

        // An unknown code (099) shows a toast and leaves the shop blank; code 012 then fills it.
        scan(dashboard, shownView(dashboard), "099");
        waitForToast("स्कॅन केलेला ब्रांच कोड चुकीचा आहे");
        assertEquals("", text(screen, R.id.edttxt_shop_name));
        scan(dashboard, shownView(dashboard), "012");
        assertEquals("(012)Om Egg Mart", text(screen, R.id.edttxt_shop_name));

        // Once the shop is set, a row with a count but no rate is refused next.
        click(screen, R.id.btn_save_chalan);
        waitForToast("रेट टाका");

        // Clearing the count produces the count refusal instead of the rate one, so a row with no
        // count is not asked for a rate.
        type(rows.get(0), R.id.edttxt_nag, "");
        click(screen, R.id.btn_save_chalan);
        waitForToast("नग टाकणे अनिवार्य आहे.");
        assertTrue(newEggChalanLines().isEmpty());
    }

    @Test
    public void eggChalanKeptOfflineIsListedThenSyncedFromTheFindScreen() {
        View screen = login().openCard(R.id.layout_add_chalan);
        List<View> rows = productRows(screen, 2);
        // Only the Protein Eggs row is filled: 24 at 6.5 makes 156.0, which is stored with Id 8.
        fillRow(rows.get(1), "24", "6.5");
        click(screen, R.id.edttxt_shop_name);
        // Sai is branch 2, which is the BranchId the synced line carries.
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_branch_name), "(002)Sai Chicken Centre");

        // The shop is picked while online; only the save happens offline.
        setNetwork(false);
        click(screen, R.id.btn_save_chalan);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_confirm);
        waitForToast("चलन सेव झाले आहे.");
        assertEquals(1, db.getAllSavedChallans().size());

        // Opened offline, the find card shows the network toast, the kept count on
        // chalan_db_count, and the kept chalan in its list.
        View find = openCard(R.id.layout_find_chalan);
        waitForToast(NO_INTERNET);
        assertEquals("1", text(find, R.id.chalan_db_count));
        ListView list = find.findViewById(R.id.listview_find_chalan);
        waitFor("the offline chalan", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Reset so the wait below needs a fresh toast from this tap.
        ShadowToast.reset();
        click(find, R.id.chalan_db_count);
        waitForToast(NO_INTERNET);

        setNetwork(true);
        // With the server down, a tapped sync keeps the chalan; the next tap uploads it and
        // empties the local table.
        TestSupport.withServerDown(() -> click(find, R.id.chalan_db_count));
        assertEquals("an upload that fails keeps the chalan", 1, db.getAllSavedChallans().size());
        ShadowToast.reset();
        click(find, R.id.chalan_db_count);
        waitForToast(SAVED);
        assertEquals(0, db.getAllSavedChallans().size());
        List<JsonObject> synced = newEggChalanLines();
        assertEquals(1, synced.size());
        assertEquals("8", synced.get(0).get("Id").getAsString());
        assertEquals("2", synced.get(0).get("BranchId").getAsString());
        assertEquals("156.0", synced.get(0).get("Toral").getAsString());

        // btn_find reloads from the server. The synced line shows as "count x rate" with its
        // total, and its product's name goes in the first product slot.
        click(find, R.id.btn_find_chalan);
        waitFor("the synced chalan", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1
                && "(002)Sai Chicken Centre".equals(text(row(list, 0), R.id.txt_branch_name)));
        assertEquals("प्रोटीन अंडी", text(row(list, 0), R.id.txt_product_mothe_pakshi));
        assertEquals("24 x 6.5", text(row(list, 0), R.id.txt_quantity_mothe_pakshi));
        assertEquals("156.0", text(row(list, 0), R.id.txt_weight_mothe_pakshi));
    }

    @Test
    public void eggChalansOfADateShowEveryLineAndOneCanBeDeleted() {
        // A chalan of three egg products, already on the server for today.
        JsonObject duckEggs = JsonParser.parseString("{\"id\":\"9\",\"ItemName\":\"Duck Eggs\",\"MarathiName\":\"बदकाची अंडी\","
                + "\"Item_Reteal_Price\":12.0,\"AV_qty\":100,\"Iteam_Unit\":\"nos\",\"Category\":\"Egg\"}").getAsJsonObject();
        // MobileDate is written in the same form the stub's records use, for today, so the find
        // screen's opening query for today returns this chalan.
        String now = new SimpleDateFormat("yyyy-MM-dd-hh:mma").format(new Date());
        synchronized (ShopApi.class) {
            ShopApi.data().getAsJsonArray("products").add(duckEggs);
            JsonArray lines = ShopApi.data().getAsJsonArray("eggChalans");
            // Each entry is product id, count and rate. All three share ChalanId 1500 and form one
            // card: 60 x 5.5 = 330.0, 10 x 7 = 70.0 and 5 x 12 = 60.0.
            String[][] items = {{"3", "60", "5.5"}, {"8", "10", "7"}, {"9", "5", "12"}};
            for (int i = 0; i < items.length; i++) {
                lines.add(JsonParser.parseString("{\"Recordid\":\"" + (1500 + i) + "\",\"ChalanId\":\"1500\",\"Id\":\"" + items[i][0]
                        + "\",\"BranchId\":\"1\",\"Qty\":\"" + items[i][1] + "\",\"weight\":\"" + items[i][1] + "\",\"EmployeeId\":\"12\","
                        + "\"MobileDate\":\"" + now + "\",\"Rate\":\"" + items[i][2] + "\"}"));
            }
        }

        // The find card opens on today's date, so the seeded chalan appears without a search.
        View find = login().openCard(R.id.layout_find_chalan);
        ListView list = find.findViewById(R.id.listview_find_chalan);
        waitFor("today's chalan", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View card = row(list, 0);
        // Branch 1 shows as (001)Ganesh Traders, and the three products fill the first, second and
        // third slots in order.
        assertEquals("(001)Ganesh Traders", text(card, R.id.txt_branch_name));
        assertEquals("1500", text(card, R.id.txt_challan_no));
        assertEquals("अंडी", text(card, R.id.txt_product_mothe_pakshi));
        assertEquals("60 x 5.5", text(card, R.id.txt_quantity_mothe_pakshi));
        assertEquals("330.0", text(card, R.id.txt_weight_mothe_pakshi));
        assertEquals("प्रोटीन अंडी", text(card, R.id.txt_product_chote_pakshi));
        assertEquals("10 x 7", text(card, R.id.txt_quantity_chote_pakshi));
        assertEquals("70.0", text(card, R.id.txt_weight_chote_pakshi));
        assertEquals("बदकाची अंडी", text(card, R.id.txt_product_badak));
        assertEquals("5 x 12", text(card, R.id.txt_quantity_badak));
        assertEquals("60.0", text(card, R.id.txt_weight_badak));
        // Going offline must not clear lines that are already shown; the row is read again while
        // offline to check this.
        setNetwork(false);
        assertEquals("the chalan's lines stay when the network goes", "अंडी", text(TestSupport.row(list, 0), R.id.txt_product_mothe_pakshi));
        setNetwork(true);

        // A confirmed delete removes every line of chalan 1500, not only the first line shown.
        card.findViewById(R.id.iv_delete_challan).performClick();
        answer("तुम्हाला हे चलन डिलीट करायचे आहे का ?", DialogInterface.BUTTON_POSITIVE);
        waitFor("the delete", () -> ShadowToast.showedToast(DELETED));
        for (JsonObject line : objects("eggChalans")) {
            assertFalse(line.get("ChalanId").getAsString().equals("1500"));
        }
        // The screen is then rebuilt and queries today again, which now has no chalans, so the new
        // view is a different one from find.
        waitForToast("Failed to load chalan list");
        assertNotSame(find, shownView(dashboard));
    }

    @Test
    public void eggSalesSummaryForADate() {
        // Opening queries today, which has no egg lines, so the table stays hidden. Searching
        // 31/05/2024 then gives the seed's Eggs line of 60 and no second row.
        View screen = login().openCard(R.id.layout_find_weight);
        waitForToast("Failed to load chalan weight");
        assertEquals(View.GONE, screen.findViewById(R.id.table_chalan_weight).getVisibility());

        type(screen, R.id.edttxt_from_date, "31/05/2024");
        click(screen, R.id.btn_find_weight);
        waitFor("the summary", () -> screen.findViewById(R.id.table_chalan_weight).getVisibility() == View.VISIBLE);
        assertEquals("अंडी", text(screen, R.id.txt_product_mothe_pakshi));
        assertEquals("60", text(screen, R.id.txt_quantity_mothe_pakshi));
        assertEquals(View.GONE, screen.findViewById(R.id.tbl_row_chote_pakshi).getVisibility());
    }

    // ---- Egg collections

    @Test
    public void submitEggCollectionByCashSodexoAndChequeWithAScannedShop() {
        // Branches are refreshed from LoginActivity before login so the collection screen has
        // shops to match; the bank list loads after the screen opens.
        refreshBranches();
        View screen = login().openCard(R.id.layout_one);
        waitFor("the bank list", () -> db.getAllBanks().size() == 3);

        // An https URL is accepted just like a bare code, and the shillak field reads 0.0 for this
        // shop.
        scan(dashboard, shownView(dashboard), "https://shop.example/branch/012");
        assertEquals("(012)Om Egg Mart", text(screen, R.id.edttxt_shop_name));
        assertEquals("9876500012", text(screen, R.id.edttxt_mob_no));
        assertEquals("0.0", text(screen, R.id.edttxt_shillak));

        type(screen, R.id.edttxt_by_cash, "500");
        type(screen, R.id.edttxt_by_sodexo, "200");
        // Ticking cheque reveals the cheque amount, number and bank fields.
        click(screen, R.id.checkbox_by_cheque);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_by_cheque).getVisibility());
        type(screen, R.id.edttxt_cheque_amount, "1000");
        type(screen, R.id.edttxt_cheque_no, "778899");
        click(screen, R.id.edttxt_bank_name);
        // The bank is chosen from a dialog that uses the same list id as the branch picker.
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_branch_name), "HDFC Bank");

        click(screen, R.id.btn_save_collection);
        View confirm = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("500", text(confirm, R.id.txt_by_cash));
        assertEquals("200", text(confirm, R.id.txt_by_SODEXO));
        assertEquals("1000", text(confirm, R.id.txt_by_cheque));
        click(confirm, R.id.btn_confirm);
        waitForToast(SAVED);

        // Each filled mode becomes its own record, in the order cash, SODEXO, cheque, and only the
        // cheque record carries bank and cheque number. BranchId is "012", as scanned.
        List<JsonObject> saved = newEggCollections();
        assertEquals(3, saved.size());
        assertEquals("By Cash", saved.get(0).get("PaymentMode").getAsString());
        assertEquals("012", saved.get(0).get("BranchId").getAsString());
        assertEquals("12", saved.get(0).get("EmployeeID").getAsString());
        assertEquals("By SODEXO", saved.get(1).get("PaymentMode").getAsString());
        assertEquals("By Cheque", saved.get(2).get("PaymentMode").getAsString());
        assertEquals("HDFC Bank", saved.get(2).get("BankName").getAsString());
        assertEquals("778899", saved.get(2).get("ChequeNo").getAsString());
        assertEquals("1000", saved.get(2).get("RecivedAmount").getAsString());
    }

    @Test
    public void eggCollectionSavedWhileTheScreenIsRebuiltIsKept() {
        refreshBranches();
        View screen = login().openCard(R.id.layout_one);
        waitFor("the bank list", () -> db.getAllBanks().size() == 3);
        scan(dashboard, screen, "012");
        type(screen, R.id.edttxt_by_cash, "500");

        // Both taps run while the activity is rebuilt, and the collection must still be stored
        // exactly once.
        recreatedWhileWaiting(dashboard, () -> {
            click(screen, R.id.btn_save_collection);
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_confirm);
        });
        waitForToast(SAVED);
        assertEquals(1, newEggCollections().size());
    }

    @Test
    public void eggCollectionNeedsShopAmountAndChequeBankAndAmount() {
        refreshBranches();
        View screen = login().openCard(R.id.layout_one);
        // The message ends with a space, and it must match exactly.
        String needed = "शॉप चे नाव आणि अमाऊंट व्यवस्थित टाका. ";
        // Cash with no shop, and later a shop with no cash, both give this refusal before any
        // dialog appears.
        type(screen, R.id.edttxt_by_cash, "100");
        click(screen, R.id.btn_save_collection);
        waitForToast(needed);

        click(screen, R.id.edttxt_shop_name);
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_branch_name), "(001)Ganesh Traders");
        type(screen, R.id.edttxt_by_cash, "");
        ShadowToast.reset();
        click(screen, R.id.btn_save_collection);
        waitForToast(needed);

        type(screen, R.id.edttxt_by_cash, "100");
        // With cheque ticked, the bank check comes only after the confirm dialog and is followed
        // by the cheque amount check; none of these refusals stores anything.
        click(screen, R.id.checkbox_by_cheque);
        click(screen, R.id.btn_save_collection);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_confirm);
        waitForToast("कृपया बँक चे नाव सिलेक्ट करा.");

        // A bank name typed straight into the field passes the bank check, since the next refusal
        // is about the cheque amount.
        type(screen, R.id.edttxt_bank_name, "State Bank of India");
        click(screen, R.id.btn_save_collection);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_confirm);
        waitForToast("कृपया चेक अमाऊंट टाका.");
        assertTrue(newEggCollections().isEmpty());
    }

    @Test
    public void eggCollectionKeptOfflineIsSyncedListedFromADateAndDeleted() {
        refreshBranches();
        View screen = login().openCard(R.id.layout_one);
        click(screen, R.id.edttxt_shop_name);
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview_branch_name), "(001)Ganesh Traders");
        type(screen, R.id.edttxt_by_cash, "250");
        // Saved offline, the collection goes to the local table, and its toast text is matched as
        // the app shows it.
        setNetwork(false);
        click(screen, R.id.btn_save_collection);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_confirm);
        waitForToast("databse चलन सेव झाले आहे.");
        assertEquals(1, db.getAllSavedCollectionChallans().size());

        // The layout_two card lists collections, here the one kept offline.
        View offline = openCard(R.id.layout_two);
        ListView offlineList = offline.findViewById(R.id.listview_collection_find_chalan);
        waitFor("the offline collection", () -> offlineList.getAdapter() != null && offlineList.getAdapter().getCount() == 1);
        assertEquals("(001)Ganesh Traders", text(row(offlineList, 0), R.id.txt_branch_name));
        assertEquals("250", text(row(offlineList, 0), R.id.txt_received_amount));

        setNetwork(true);
        // Online but with the server down, opening layout_two fails the upload and keeps the
        // collection; opening it again uploads it and lists today's one.
        TestSupport.withServerDown(() -> openCard(R.id.layout_two));
        assertEquals("an upload that fails keeps the collection", 1, db.getAllSavedCollectionChallans().size());
        View list = openCard(R.id.layout_two);
        ListView found = list.findViewById(R.id.listview_collection_find_chalan);
        waitFor("today's collection", () -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        assertEquals(0, db.getAllSavedCollectionChallans().size());
        assertEquals("250", newEggCollections().get(0).get("RecivedAmount").getAsString());

        // From 31/05/2024 the list has two rows, seed record 2003 and today's upload. The seed row
        // is found by its date, so the test does not depend on row order.
        type(list, R.id.edttxt_chalan_date, "31/05/2024");
        click(list, R.id.btn_find);
        waitFor("collections since 31/05/2024", () -> found.getAdapter().getCount() == 2);
        View seeded = null;
        for (int i = 0; i < 2; i++) {
            if ("31/05/2024".equals(text(row(found, i), R.id.txt_date))) {
                seeded = row(found, i);
            }
        }
        assertEquals("330", text(seeded, R.id.txt_received_amount));
        // Deleting the 330 seed row removes RecordId 2003 from the stub.
        seeded.findViewById(R.id.iv_delete_challan).performClick();
        answer("तुम्हाला हे चलन डिलीट करायचे आहे का ?", DialogInterface.BUTTON_POSITIVE);
        waitFor("the delete", () -> ShadowToast.showedToast(DELETED));
        for (JsonObject item : objects("eggCollections")) {
            assertFalse(item.get("RecordId").getAsString().equals("2003"));
        }
    }

    @Test
    public void eggCollectionSummaryByPaymentModeForADate() {
        synchronized (ShopApi.class) {
            // Adds a 900 cheque record for this driver on 31/05/2024, next to the seed's 330 paid
            // by cash.
            ShopApi.data().getAsJsonArray("eggCollections").add(JsonParser.parseString("{\"RecordId\":\"2100\",\"PaymentMode\":\"By Cheque\","
                    + "\"BranchId\":\"12\",\"RecivedAmount\":\"900\",\"count\":\"0\",\"DT\":\"31/05/2024\",\"intrest\":\"0.0\","
                    + "\"EmployeeID\":\"12\",\"ChequeNo\":\"1234\",\"BankName\":\"HDFC Bank\"}"));
        }
        View screen = login().openCard(R.id.layout_three);
        // Opening queries today, which has no records.
        waitForToast("No Record Found");

        type(screen, R.id.edttxt_chalan_date, "31/05/2024");
        click(screen, R.id.btn_find);
        waitFor("the summary", () -> screen.findViewById(R.id.table_jama_shodh_prkr).getVisibility() == View.VISIBLE);
        assertEquals("By Cash", text(screen, R.id.txt_cash_pament_mode));
        assertEquals("330", text(screen, R.id.txt_cash_received_amount));
        // Rows are filled by position: the second mode found goes in the second row.
        assertEquals("By Cheque", text(screen, R.id.txt_sodexo_pament_mode));
        assertEquals("900", text(screen, R.id.txt_sodexo_received_amount));
        // Only two modes have records, so the third row stays hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tbl_row_by_cheque).getVisibility());
    }

    @Test
    public void announcementsCardOpensTheAnnouncements() {
        login().openCard(R.id.layout_four);
        assertTrue(shown(dashboard) instanceof DriverAnnouncementsFragment);
    }

    // ---- Steps

    private EggsDriverJobsTest login() {
        // Logs in fresh and keeps the dashboard for the helpers, returning this so a card can be
        // opened in the same chain.
        dashboard = loginAs("eggdriver", "egg123", EggsDriverDashboardActivity.class);
        return this;
    }

    /** Goes home through the drawer header's home button and taps a card there; returns the screen it opened. */
    private View openCard(int card) {
        return openCardFromHome(dashboard, HomeEggsDriverFragment.class, card);
    }

    /** Fills the branch list once, as a user does from the login screen. */
    private static void refreshBranches() {
        // A separate LoginActivity is built only for its refresh button; the dashboard is not
        // involved.
        View root = Robolectric.buildActivity(LoginActivity.class).setup().get().getWindow().getDecorView();
        click(root, R.id.btn_refresh_branch);
        waitForToast("सगळ्या ब्रांच अपडेट झाल्या आहेत.");
    }

    /** The egg product rows once the product list has come and been laid out. */
    private static List<View> productRows(View screen, int count) {
        // Also waits for the branches, so shop picks and scans in the calling test find their
        // match.
        waitFor("the branch list", () -> new DBHandler(TestSupport.app()).getBranchDatasCount() == 3);
        ListView list = screen.findViewById(R.id.listview_eggs_dynamic);
        // Waits for exactly count laid-out children, so it suits only lists short enough to be
        // drawn whole; the ten-product test reads rows through row instead.
        waitFor(count + " product rows", () -> list.getChildCount() == count);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Save, then confirm in the dialog that save opens.
     */
    private static void confirmSave(View screen) {
        click(screen, R.id.btn_save_chalan);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.btn_confirm);
    }

    /**
     * Types the count and then the rate, and the row total updates from both.
     */
    private static void fillRow(View row, String nag, String rate) {
        type(row, R.id.edttxt_nag, nag);
        type(row, R.id.edttxt_rate, rate);
    }

    /** A list row as the list shows it (laid out, or made by its adapter when the list is not drawn). */
    private static View row(ListView list, int position) {
        // Runs pending layout first so getChildAt reflects the current scroll position.
        ShadowLooper.idleMainLooper();
        // Children are indexed from the first visible row: with first visible position 7, position
        // 9 is child 2.
        View child = list.getChildAt(position - list.getFirstVisiblePosition());
        return child != null ? child : TestSupport.row(list, position);
    }

    private static List<JsonObject> objects(String key) {
        List<JsonObject> items = new ArrayList<>();
        // Copies the objects under the ShopApi.class lock, so the caller iterates a list of its
        // own rather than the stub's array.
        synchronized (ShopApi.class) {
            ShopApi.data().getAsJsonArray(key).forEach(e -> items.add(e.getAsJsonObject()));
        }
        return items;
    }

    /** Egg chalan lines stored after the seed (the seed's only line is Recordid 1003). */
    private static List<JsonObject> newEggChalanLines() {
        List<JsonObject> lines = objects("eggChalans");
        // Dropping the seed's line leaves only lines the test caused or added itself; seeded lines
        // such as chalan 1500 are not removed.
        lines.removeIf(line -> line.get("Recordid").getAsString().equals("1003"));
        return lines;
    }

    /** Egg collections stored after the seed (RecordId 2003). */
    private static List<JsonObject> newEggCollections() {
        List<JsonObject> items = objects("eggCollections");
        // As with chalan lines, only the seed's own collection is dropped, so any record a test
        // adds or uploads remains.
        items.removeIf(item -> item.get("RecordId").getAsString().equals("2003"));
        return items;
    }
}
